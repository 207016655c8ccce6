# Club part of /menu01.bin: inbox 6/7, squad 26 (its panels 39/40, roles popup 11), a player of
# the club 10, tactics 24 (hub) and 23 (match), finances 13, history 14, round results 15,
# fixtures 16, table 18, another club's squad 25 and the league menu 49. Text ids 600-699.
# Each screen shows what enterScreen and drawPanel leave in flags[] and in the pool-0 cells they
# name (a text with id POOL0 and the cell number as its sub); "cell f" below means the pool-0
# cell whose number is flags[f]. Right softkey: back.

# The squad views and panel 40 draw from sprite slots 11, 26, 27 and 28 (drawCommand kind 16;
# art: tools/make_widget_sprites.py). Slots the code names belong in menu01.py's SPRITES; until it
# holds these they are set here.
while len(SPRITES) < 29:
    SPRITES.append(None)
for _slot, _name in ((11, 'mark'), (26, 'bars'), (27, 'meters'), (28, 'icons')):
    if SPRITES[_slot] is None:
        SPRITES[_slot] = ('/%s.spr' % _name, '')

ELEMENTS = {
    'club_sqbar': rect(128, 12, 0xFFFF00, visible=False),  # squad row bar, colour flags[205]
    'club_band': rect(3, 10, 0),  # position band colour of a squad row
    'club_sqname': text(POOL0),
    'club_sqw': widget(5, w=60, h=12),  # the view of flags[16] (drawCommand kind 5)
    'club_cmp': widget(4, w=30, h=5),  # panel 40: picked player's bar against the selected one's
    'club_a': text(POOL0),
    'club_b': text(POOL0),
    'club_c': text(POOL0),
    'club_d': text(POOL0),
    'club_e': text(POOL0),
    'club_n1': number(digits=3),
    'club_n2': number(digits=3),
    'club_n3': number(digits=3),
    'club_n4': number(digits=3),
    'club_n5': number(digits=3),
    'club_n6': number(digits=3),
    'club_up': rect(5, 3, 0xFFE040, visible=False),  # scroll arrows, shown by flags[253]/[254]
    'club_down': rect(5, 3, 0xFFE040, visible=False),
    'club_box': rect(112, 96, 0x0A2A14, border=0x5FA060),
    'club_body': scroll_text(BLANK),
}


def cell(elem, flag):
    """Patches: elem shows cell flags[flag]."""
    return set_text(elem, POOL0), patch_flag(elem, 5, flag, 1)


def sub(elem, id, flag):
    """Patches: elem shows text id + flags[flag]."""
    return set_text(elem, id), patch_flag(elem, 5, flag, 1)


def pal(elem, flag):
    return patch_flag(elem, 7, flag, 1)


def rows_item(r, n, *keys, handler=255):
    """The item of list row r of n: up/down stay inside the list (the code scrolls it)."""
    return item(*keys, up=0 if r == 0 else -1, down=0 if r == n - 1 else 1, handler=handler)


def keys_only(*keys, handler=255):
    """An item that draws nothing and only carries keys (a screen without a list)."""
    return call(0, 0, 'club_keys', item=item(*keys, handler=handler))


def cpage(head, *children, **kw):
    """A screen: background, head (a title strip call), the children, the softkey strip."""
    return screen(group(0, 0, 128, 160, head, *children, elem='bg'), bottom='softbar', **kw)


def title(*patches):
    return call(0, 0, 'titlebar', *patches)


def line(y, label, *value):
    """The base 'pair' line at y: label text id, value patches."""
    return call(4, y, 'pair', set_text('label', label), *value)


BLOCKS = {
    'club_keys': block(group(0, 0, 0, 0)),
    # A squad row: band colour flags[105+r], name cell flags[83+r] in palette flags[28+r], and the
    # view widget (value flags[16], slot r); while selected on the bar of colour flags[205].
    'club_sq': block(group(0, 0, 128, 12,
                           leaf(0, 0, 128, 12, 'club_sqbar'),
                           leaf(1, 1, 3, 10, 'club_band'),
                           leaf(6, 0, 60, 12, 'club_sqname'),
                           leaf(66, 0, 60, 12, 'club_sqw')),
                     show('club_sqbar'), patch_flag('club_sqbar', 3, 205, 3), patch_flag('club_sqbar', 6, 205, 3),
                     set_palette('club_sqname', 2), patch('club_sqw', 12, 0, 0, 0, 2)),
    # Inbox row: unread mark (text 600 + flags[4r]), headline cell, date cell.
    'club_mail': block(group(0, 0, 128, 16,
                             leaf(2, 0, 124, 16, 'hibar'),
                             leaf(4, 2, 8, 12, 'club_a'),
                             leaf(12, 2, 70, 12, 'club_b'),
                             leaf(82, 2, 42, 12, 'club_c', align='right')),
                       show('hibar'), set_palette('club_b', 1)),
    # Round results row (hook 42 hides the rows past the round): home, goals, away.
    'club_res': block(group(0, 0, 128, 12,
                            leaf(0, 0, 50, 12, 'club_a', align='right', hook=42),
                            leaf(52, 0, 8, 12, 'club_b', align='right', hook=42),
                            leaf(60, 0, 8, 12, 'club_e', align='center', hook=42),
                            leaf(68, 0, 8, 12, 'club_c', hook=42),
                            leaf(78, 0, 50, 12, 'club_d', hook=42))),
    # Fixtures row: date cell, home/away text, opponent cell, score cell.
    'club_fix': block(group(0, 0, 128, 16,
                            leaf(2, 0, 124, 16, 'hibar'),
                            leaf(3, 2, 43, 12, 'club_a'),
                            leaf(46, 2, 9, 12, 'club_b'),
                            leaf(55, 2, 49, 12, 'club_c'),
                            leaf(103, 2, 22, 12, 'club_d', align='right')),
                      show('hibar'), set_palette('club_c', 1)),
    # Table row: position, club, played, won, drawn, lost, points, in palette flags[2+2r]. The
    # numbers (two digits, three for points) end 3 px apart; the club name is cut to the room left.
    'club_tab': block(group(0, 0, 128, 12,
                            leaf(0, 0, 128, 12, 'hibar'),
                            leaf(0, 0, 12, 12, 'club_n1', align='right'),
                            leaf(14, 0, 32, 12, 'club_a'),
                            leaf(47, 0, 14, 12, 'club_n2', align='right'),
                            leaf(62, 0, 14, 12, 'club_n3', align='right'),
                            leaf(77, 0, 14, 12, 'club_n4', align='right'),
                            leaf(92, 0, 14, 12, 'club_n5', align='right'),
                            leaf(107, 0, 20, 12, 'club_n6', align='right')),
                      show('hibar')),
    'club_tabhead': block(group(0, 0, 128, 12,
                                leaf(14, 0, 32, 12, 'club_b'),
                                leaf(47, 0, 14, 12, 'club_c', align='right'),
                                leaf(62, 0, 14, 12, 'club_d', align='right'),
                                leaf(77, 0, 14, 12, 'club_e', align='right'),
                                leaf(92, 0, 14, 12, 'club_a', align='right'),
                                leaf(107, 0, 20, 12, 'value', align='right'))),
    # Panel 40 cell: attribute label, its bar (widget 4 on attribute `value`).
    'club_attr': block(group(0, 0, 64, 11,
                             leaf(0, 0, 32, 11, 'club_a'),
                             leaf(32, 3, 30, 5, 'club_cmp'))),
    # Profile cell: attribute label and value.
    'club_attrn': block(group(0, 0, 60, 12,
                              leaf(0, 0, 44, 12, 'club_a'),
                              leaf(44, 0, 16, 12, 'club_n1', align='right'))),
    # Match header: home cell flags[0], score cell 26, away cell flags[1].
    'club_matchhead': block(group(0, 0, 128, 16, elem='titlebg',
                                  *[leaf(2, 2, 48, 12, 'club_a'),
                                    leaf(50, 2, 28, 12, 'club_b', align='center'),
                                    leaf(78, 2, 48, 12, 'club_c', align='right')])),
}


def scroll_marks(x, top, bottom):
    """Small marks at x: above the list while flags[253], below it while flags[254]."""
    return (call(x, top, 'club_mark', patch_flag('club_up', 0, 253, 1)),
            call(x, bottom, 'club_mark2', patch_flag('club_down', 0, 254, 1)))


BLOCKS['club_mark'] = block(group(0, 0, 5, 3, leaf(0, 0, 5, 3, 'club_up')))
BLOCKS['club_mark2'] = block(group(0, 0, 5, 3, leaf(0, 0, 5, 3, 'club_down')))


# ----- Inbox -----

def inbox():
    """Screen 6: the messages newest first (drawPanel: per row r flags[4r] unread mark, 4r+1
    headline, 4r+2 date). Select opens one (7); with none, flags[36] = 0 keeps it here."""
    n = 8
    rows = [call(0, 18 + 16 * r, 'club_mail', *(sub('club_a', 600, 4 * r) + cell('club_b', 4 * r + 1)
                                                  + cell('club_c', 4 * r + 2)),
                 item=rows_item(r, n, goto(LSOFT, 7, when=(36, 6)), goto(RSOFT, 5)))
            for r in range(n)]
    return page(541, *rows, call(4, 60, 'pair', *sub('label', 604, 36)), *scroll_marks(120, 18, 143),
                softkeys=(507, 5), cursor=True, rows=(0, n))


def message():
    """Screen 7: headline (text flags[7] + flags[8]), sender 125, date (cell flags[11]), the text
    (id flags[12], variant flags[13]) paged with up/down. Left (364 when it links): follow the
    link (action 46: a transfer offer opens the player, 10)."""
    return cpage(title(patch_flag('title', 3, 7, 2), patch_flag('title', 5, 8, 1)),
                line(18, 606, set_text('value', 125)),
                line(30, BLANK, *cell('value', 11)),
                call(4, 44, 'club_text', patch_flag('club_body', 3, 12, 2), patch_flag('club_body', 5, 13, 1)),
                *scroll_marks(120, 44, 143),
                keys_only(action(LSOFT, 46), back(RSOFT)),
                softkeys=(BLANK, 5))


BLOCKS['club_text'] = block(group(0, 0, 120, 96, leaf(0, 0, 120, 96, 'club_body')))


# ----- Squads -----

SQ_ROWS = 8


def squad_rows(n, keys, handler):
    return [call(0, 16 + 12 * r, 'club_sq', *(cell('club_sqname', 83 + r) + (pal('club_sqname', 28 + r),)),
                 patch_flag('club_band', 3, 105 + r, 3), patch_flag('club_band', 6, 105 + r, 3),
                 flag_value('club_sqw', 4, 16), patch('club_sqw', 8, 0, 0, 0, r),
                 item=rows_item(r, n, *keys, handler=handler))
            for r in range(n)]


def squad():
    """Screen 26: the club's squad (starters first), viewed by flags[16] with left/right (actions
    113/112): 0 status, 1 form, 2 fitness, 3 roles, 4 for sale, 5 ratings. Select (action 23):
    in view 3 a starter's roles (popup 11), in view 4 put him on or off the transfer list, else
    pick two players to swap (panel 40 compares them, 39 shows the selected one). Key 0
    (handler 34): his profile, 10."""
    keys = (action(LSOFT, 23), action(RIGHT, 112), action(LEFT, 113), goto(RSOFT, 5))
    return cpage(title(*sub('title', 608, 16)),
                *squad_rows(SQ_ROWS, keys, 34), *scroll_marks(122, 17, 109),
                softkeys=(202, 5), cursor=True, rows=(0, SQ_ROWS))


def other_squad():
    """Screen 25: another club's squad (name cell flags[10]), view 5 ratings or 3 roles; select
    (handler 34) opens a player (9); back with action 97."""
    n = 10
    keys = (action(RIGHT, 112), action(LEFT, 113), action(RSOFT, 97))
    return cpage(title(*cell('title', 10)),
                *squad_rows(n, keys, 34), *scroll_marks(122, 17, 133),
                softkeys=(202, 5), cursor=True, rows=(0, n))


def panel_info():
    """Panel 39, drawn under the squad list: the selected player's name (cell flags[11]),
    position (flags[12]), nationality (flags[13]) and age (cell 30)."""
    return screen(group(0, 112, 128, 34,
                        call(4, 2, 'pair', *(cell('label', 11) + cell('value', 12))),
                        call(4, 16, 'pair', *(cell('label', 13)), set_text('value', 614)),
                        elem='titlebg'))


def panel_compare():
    """Panel 40, while a player is picked to swap: five attributes (labels 731 + flags[39+i]),
    the picked player's bar against the selected one's."""
    cells = [call(2 + 64 * (i % 2), 1 + 11 * (i // 2), 'club_attr', *sub('club_a', 731, 39 + i),
                  patch('club_cmp', 4, 0, 0, 0, i))
             for i in range(5)]
    return screen(group(0, 112, 128, 34, *cells, elem='titlebg'))


BLOCKS['club_role'] = block(group(0, 0, 112, 16,
                                  leaf(2, 0, 108, 16, 'hibar'),
                                  leaf(6, 2, 100, 12, 'label'),
                                  leaf(6, 2, 100, 12, 'value', align='right')),
                            show('hibar'), set_palette('label', 1))
BLOCKS['club_roletitle'] = block(group(0, 0, 112, 16, leaf(0, 2, 112, 12, 'title', align='center')))


def roles():
    """Popup 11 over a squad: give the selected starter a role (actions 37-40: captain, penalties,
    free kicks, corners); a mark (flags[57+k]) shows the roles he holds. Back closes (42)."""
    items = [call(0, 20 + 16 * k, 'club_role', set_text('label', 616 + k), *sub('value', 620, 57 + k),
                  item=item(action(LSOFT, 37 + k), action(RSOFT, 42),
                            up=3 if k == 0 else -1, down=-3 if k == 3 else 1))
             for k in range(4)]
    return screen(group(8, 30, 112, 88, call(0, 2, 'club_roletitle', set_text('title', 615)), *items,
                        elem='club_box'),
                  softkeys=(507, 5), cursor=True)


def profile():
    """Screen 10: a player of the club (name cell flags[3]): club (flags[4]), position
    (720 + flags[20]), age (cell 30), nationality (flags[19]), value (cell 7), form and fitness
    (cells 31, 32), rating (cell 33), on the transfer list (flags[9]) and the seven attributes
    (labels 727 + flags[10+i], values flags[210+i]). Left (365 on an offer from the inbox):
    sell (action 35); back to where it was opened (93)."""
    attrs = [call(4 + 62 * (i % 2), 86 + 11 * (i // 2), 'club_attrn', *sub('club_a', 727, 10 + i),
                  flag_value('club_n1', 5, 210 + i))
             for i in range(7)]
    return cpage(title(*cell('title', 3)),
                 line(17, 538, *cell('value', 4)),
                 line(28, 701, *sub('value', 720, 20)),
                 halves(39, (709, set_text('value', POOL0, 30)), (BLANK,) + cell('club_e', 19)),
                 line(50, 708, set_text('value', 716)),
                 halves(61, (697, set_text('value', POOL0, 31)), (698, set_text('club_e', POOL0, 32))),
                 halves(72, (699, set_text('value', POOL0, 33)), (BLANK,) + sub('club_e', 695, 9)),
                 *attrs,
                 keys_only(action(LSOFT, 35), action(RSOFT, 93)),
                 softkeys=(BLANK, 5))


def halves(y, left, right):
    """A line of two halves, each (label id, value patches): 'label'/'value' on the left,
    'club_d'/'club_e' on the right."""
    return call(4, y, 'club_halves', set_text('label', left[0]), *left[1:], set_text('club_d', right[0]),
                *right[1:])


# Two label/value halves of a 120-pixel line.
BLOCKS['club_halves'] = block(group(0, 0, 120, 12,
                                    leaf(0, 0, 58, 12, 'label'),
                                    leaf(0, 0, 58, 12, 'value', align='right'),
                                    leaf(62, 0, 58, 12, 'club_d'),
                                    leaf(62, 0, 58, 12, 'club_e', align='right')))


# ----- Tactics -----

def tactics(match):
    """Screens 24 (from the hub) and 23 (from the match's menu, under the match header): formation
    flags[16] and the three options flags[17..19], stepped with left/right. Leaving writes them to
    the club record (enterScreen) and keeps formation and style in counters[4] and [5], which a
    match restores at its end. 23 goes back to the match with its menu on 'Match' (counters[19]
    is 3, Tactics, when the menu opened it; from the hub it is 0, and 23 goes back there)."""
    back = 21 if match else 5
    done = [k for key in (LSOFT, RSOFT)
            for k in (leave(key, back, when=(20, 5)), set_counter(key, 19, 0))]
    rows = []
    for i, (label, first) in enumerate(((622, 623), (629, 630), (633, 634), (637, 638))):
        f = 16 + i
        rows.append(call(4, 18 + 32 * i, 'pair', set_text('label', label)))
        rows.append(call(0, 29 + 32 * i, 'pick', *sub('item', first, f),
                         item=item(dec(LEFT, f), inc(RIGHT, f), *done, up=3 if i == 0 else -1,
                                   down=-3 if i == 3 else 1)))
    if match:
        head = call(0, 0, 'club_matchhead', *(cell('club_a', 0) + (set_text('club_b', POOL0, 26),)
                                              + cell('club_c', 1)))
    else:
        head = call(0, 0, 'titlebar', set_text('title', 543))
    regs = (bind(16, 4, states=6, wrap=True), bind(17, 5, states=3, wrap=True),
            preset(18, 0, states=3, wrap=True), preset(19, 0, states=3, wrap=True), bind(20, 19))
    return screen(group(0, 0, 128, 160, head, *rows, elem='bg'), softkeys=(507, 5), bottom='softbar',
                  cursor=True, registers=regs)


# ----- Finances, history -----

def finances():
    """Screen 13: this season's gate money, prize money, sales (cells 31-33), wages and costs
    (34, 35) and the balance (cell 30, in palette flags[6]: 5 when negative)."""
    lines = [line(20 + 14 * i, 641 + i, set_text('value', 647 + i)) for i in range(5)]
    return page(544, *lines,
                line(96, 535, set_text('value', 646), pal('value', 6)),
                keys_only(goto(RSOFT, 5)),
                softkeys=(BLANK, 5))


def history():
    """Screen 14: a season at a time (handler 39 with up/down over 0..actionCount): season
    (652 + flags[3]), club (cell flags[2]) and final position (658 + flags[4]; 24 while it is
    played)."""
    return page(545,
                line(30, 652, set_text('value', 653), patch_flag('value', 5, 3, 1)),
                line(48, 538, *cell('value', 2)),
                line(66, 658, set_text('value', 659), patch_flag('value', 5, 4, 1)),
                *scroll_marks(120, 20, 84),
                keys_only(goto(RSOFT, 5), handler=39),
                softkeys=(BLANK, 5))


# ----- League: results, fixtures, table -----

def league():
    """Screen 49: fixtures (16), the latest round's results (15, which returns here: action 104)
    and the table (18, on the club's row: action 68)."""
    return page(537, *menu_list(0, 40, 20, 'row', 'item', [
        (546, [goto(LSOFT, 16), goto(RSOFT, 5)]),
        (688, [action(LSOFT, 104), goto(LSOFT, 15), goto(RSOFT, 5)]),
        (409, [action(LSOFT, 68), goto(LSOFT, 18), goto(RSOFT, 5)]),
    ]), softkeys=(507, 5), cursor=True)


def results():
    """Screen 15: the round of the club's league (title 684 + flags[84]: 2 half time, 3 full
    time); per row r the cells flags[6r] home, 6r+1 away, 6r+2 and 6r+3 goals, the club's side in
    palette 1 (flags[6r+4], [6r+5]). Left (in a match): play on (58); right: the table after a
    match (95 with 409), else back to counters[17]."""
    rows = [call(0, 18 + 12 * r, 'club_res', *(cell('club_a', 6 * r) + (pal('club_a', 6 * r + 4),)
                                               + cell('club_b', 6 * r + 2) + cell('club_c', 6 * r + 3)
                                               + cell('club_d', 6 * r + 1) + (pal('club_d', 6 * r + 5),)),
                 set_text('club_e', 225))
            for r in range(10)]
    return cpage(title(*sub('title', 684, 84)), *rows,
                keys_only(action(LSOFT, 58), action(RSOFT, 95)),
                softkeys=(554, 5))


def fixtures():
    """Screen 16: the club's season, a round a row (flags[5r+3] date, 5r+2 home/away text,
    5r opponent, 5r+1 score); select shows the opponent's squad (actions 48, 45: 25)."""
    n = 8
    rows = [call(0, 16 + 16 * r, 'club_fix', *(cell('club_a', 5 * r + 3) + cell('club_c', 5 * r)
                                               + cell('club_d', 5 * r + 1)),
                 patch_flag('club_b', 3, 5 * r + 2, 2),
                 item=rows_item(r, n, action(LSOFT, 48), action(LSOFT, 45), back(RSOFT)))
            for r in range(n)]
    return page(546, *rows, *scroll_marks(122, 17, 143), softkeys=(507, 5), cursor=True, rows=(0, n))


def table():
    """Screen 18: the league (name cell flags[0]) in order; per row r club cell flags[1+2r] in
    palette flags[2+2r] (1 the club, 5 the bottom three), and flags[102+7r..]: position, played,
    won, drawn, lost, (goal difference,) points. Select shows that club's squad (action 96: 25)."""
    n = 9
    rows = []
    for r in range(n):
        f = 102 + 7 * r
        nums = [flag_value('club_n%d' % (k + 1), 5, f + c) for k, c in enumerate((0, 1, 2, 3, 4, 6))]
        pals = [pal('club_a', 2 + 2 * r)] + [patch_flag('club_n%d' % (k + 1), 4, 2 + 2 * r, 1) for k in range(6)]
        rows.append(call(0, 30 + 12 * r, 'club_tab', *cell('club_a', 1 + 2 * r), *nums, *pals,
                         item=rows_item(r, n, action(LSOFT, 96), back(RSOFT))))
    head = call(0, 17, 'club_tabhead', set_text('club_b', 538), set_text('club_c', 689), set_text('club_d', 690),
                set_text('club_e', 691), set_text('club_a', 692), set_text('value', 693))
    return cpage(title(*cell('title', 0)), *rows, head,
                *scroll_marks(61, 27, 139), softkeys=(507, 5), cursor=True, rows=(0, n))


SCREENS = {
    6: inbox(),
    7: message(),
    10: profile(),
    11: roles(),
    13: finances(),
    14: history(),
    15: results(),
    16: fixtures(),
    18: table(),
    23: tactics(True),
    24: tactics(False),
    25: other_squad(),
    26: squad(),
    39: panel_info(),
    40: panel_compare(),
    49: league(),
}
