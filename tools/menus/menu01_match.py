# Match part of /menu01.bin: the preview 50, the match 21 with its menu (the carousel of
# counters[19], actions 114-116) and the pause popup 32; the screens that menu opens:
# substitutions 28 with the confirm popup 35, ratings 29, stats 20 and 22, events 30; and the
# career end 31. Text ids 760-819.
#
# Flow (ScreenManager2.handleCommand): the preview kicks off with action 28 (state 5, then action
# 50 enters 21). On 21 left/right move the menu (115/116; off its first entry the match waits)
# and select runs 114: the entry's screen; on the first entry it resumes, or once play has
# stopped (half or full time) it runs 126: the round's results 15 (club part), where action 58
# plays the second half and at full time action 95 opens the table. The other match screens go
# back to 21 with the menu on its first entry. Action 75 is not bound: it would send a drawn
# league match into extra time.

MENU = 40  # flags[MENU] = counters[19] on 21: the menu entry shown (stepped with 115/116)

# Screen 21 draws sprite slot 5 (the ball on the bar of the pitch panel, hook 22). Slots the code
# names belong in menu01.py's SPRITES; until it holds slot 5 it is set here.
while len(SPRITES) < 6:
    SPRITES.append(None)
if SPRITES[5] is None:
    SPRITES[5] = ('/match_arrow.spr', '')

ELEMENTS = {
    'match_headbg': rect(128, 21, 0x0A2A14),
    'match_theadbg': rect(128, 26, 0x0A2A14),
    'match_home': text(POOL0),
    'match_away': text(POOL0),
    'match_centre': text(BLANK, palette=1),
    'match_mark': rect(1, 1, 0, visible=False),  # only carries a hook
    'match_pitch': rect(120, 22, 0x2E8B3A, border=0xC0E0C0),
    'match_line': rect(1, 1, 0xC0E0C0),
    'match_period': text(760, palette=3),
    'match_clock': number(digits=3),
    'match_minute': text(767),
    'match_box': rect(124, 50, 0x29551D, border=0x5FA060),
    'match_comment': scroll_text(POOL0),
    'match_menu': text(770, palette=1),
    'match_popup': rect(112, 60, 0x0A2A14, border=0xFFE040, shadow=0),
    'match_bar': rect(124, 12, 0x2E6B3A, border=0x5FA060, visible=False),
    'match_label': text(805, palette=5),  # a text id (+ sub): place, stats label, event kind
    'match_name': text(POOL0),
    'match_pos': text(805, palette=3),
    'match_rating': text(POOL0, palette=3),
    'match_num': number(digits=3),
    'match_numb': number(digits=3),
    'match_kit': widget(14, 8, 8),
    'match_kit2': widget(15, 8, 8),
    'match_text': scroll_text(BLANK),
}

BLOCKS = {
    # The two clubs (cells flags[0], flags[1] of drawPanel's match header) and their colour
    # bars (hooks 6 and 7), with a centre text set by the caller.
    'match_head': block(group(0, 0, 128, 21,
                              leaf(2, 1, 60, 12, 'match_home'),
                              leaf(66, 1, 60, 12, 'match_away', align='right'),
                              leaf(0, 1, 128, 12, 'match_centre', align='center'),
                              leaf(2, 13, 56, 8, 'match_mark', hook=6),
                              leaf(70, 13, 56, 8, 'match_mark', hook=7),
                              elem='match_headbg')),
    # The same with a title (the caller's centre text) on a line of its own under the clubs,
    # between their colour bars.
    'match_thead': block(group(0, 0, 128, 26,
                               leaf(2, 1, 62, 12, 'match_home'),
                               leaf(64, 1, 62, 12, 'match_away', align='right'),
                               leaf(0, 13, 128, 12, 'match_centre', align='center'),
                               leaf(2, 15, 38, 8, 'match_mark', hook=6),
                               leaf(88, 15, 38, 8, 'match_mark', hook=7),
                               elem='match_theadbg')),
    # Period (760 + flags[6]) and minute (flags[7]).
    'match_clock': block(group(0, 0, 128, 12,
                               leaf(4, 0, 80, 12, 'match_period'),
                               leaf(0, 0, 117, 12, 'match_clock', align='right'),
                               leaf(118, 0, 8, 12, 'match_minute'))),
    # The commentary: cell flags[16] in a box of colour flags[18] (brown on a goal).
    'match_comm': block(group(0, 0, 124, 50, leaf(4, 3, 116, 44, 'match_comment'), elem='match_box')),
    # The menu entry between arrows.
    'match_carousel': block(group(0, 0, 128, 14,
                                  leaf(14, 1, 10, 12, 'larrow'),
                                  leaf(0, 1, 128, 12, 'match_menu', align='center'),
                                  leaf(104, 1, 10, 12, 'rarrow', align='right'))),
    # A popup: a title and two lines.
    'match_pop': block(group(0, 0, 112, 60,
                             leaf(0, 6, 112, 12, 'match_centre', align='center'),
                             leaf(0, 24, 112, 12, 'match_name', align='center'),
                             leaf(0, 38, 112, 12, 'match_rating', align='center'),
                             elem='match_popup')),
    # A squad row (28, 29): place in the formation, name, a right-hand column. 8 hook-42 leaves a
    # row (the screens' columns), which hide the rows past the squad.
    'match_prow': block(group(0, 0, 128, 12,
                              leaf(2, 0, 124, 12, 'match_bar', hook=42),
                              leaf(4, 0, 22, 12, 'match_label', hook=42),
                              leaf(26, 0, 80, 12, 'match_name', hook=42),
                              leaf(0, 0, 124, 12, 'match_pos', align='right', hook=42),
                              leaf(0, 0, 124, 12, 'match_rating', align='right', hook=42),
                              *[leaf(0, 0, 1, 1, 'match_mark', hook=42)] * 3),
                        show('match_bar')),
    # An event row (30): minute and kind, the player on a second line (a kind word and a name
    # do not fit one line together); 5 hook-42 leaves a row (the screen's columns).
    'match_erow': block(group(0, 0, 128, 24,
                              leaf(2, 0, 124, 24, 'match_bar', hook=42),
                              leaf(0, 0, 20, 12, 'match_num', align='right', hook=42),
                              leaf(24, 0, 102, 12, 'match_label', hook=42),
                              leaf(24, 12, 102, 12, 'match_name', hook=42),
                              leaf(0, 0, 1, 1, 'match_mark', hook=42)),
                        show('match_bar')),
    # A stats line: club A's number, the label, club B's number.
    'match_stat': block(group(0, 0, 128, 12,
                              leaf(4, 0, 20, 12, 'match_num'),
                              leaf(0, 0, 128, 12, 'match_label', align='center'),
                              leaf(104, 0, 20, 12, 'match_numb', align='right'))),
    # The preview: competition (777 + flags[12]), date, the clubs (cells flags[10], flags[11])
    # with their kit colours.
    'match_preview': block(group(0, 0, 128, 100,
                                 leaf(0, 0, 128, 12, 'match_period', align='center'),
                                 leaf(0, 14, 128, 12, 'label', align='center'),
                                 leaf(14, 46, 8, 8, 'match_kit'),
                                 leaf(0, 44, 128, 12, 'match_name', align='center'),
                                 leaf(0, 62, 128, 12, 'match_label', align='center'),
                                 leaf(14, 82, 8, 8, 'match_kit2'),
                                 leaf(0, 80, 128, 12, 'match_rating', align='center'))),
    # Free text (text id from a flag), wrapped.
    'match_textbox': block(group(0, 0, 120, 80, leaf(0, 0, 120, 80, 'match_text'))),
}

BACK = [set_counter(RSOFT, 19, 0), goto(RSOFT, 21)]  # back to the match, its menu on 'Match'


def head(*patches, item=None, block='match_head'):
    """The header call: the clubs, and the centre text patches ('match_thead': a title)."""
    return call(0, 0, block, patch_flag('match_home', 5, 0, 1), patch_flag('match_away', 5, 1, 1),
                *patches, item=item)


def match_screen(*children, softkeys=(BLANK, 5), **kw):
    """A match screen: background, the children, the softkey strip; right: back (5)."""
    return screen(group(0, 0, 128, 160, *children, elem='bg'), softkeys=softkeys, bottom='softbar', **kw)


ROWS = 10  # squad rows a page (the squad screens' row flags come in blocks of 11)
EVENT_ROWS = 5  # event rows (two lines each) a page
TOP = 26  # the first line under the titled header


def squad(title, right, keys):
    """28 and 29: the header and the user's squad in lineup order (the first 11 on the pitch),
    one item a row; right(r): the patches of row r's right-hand column."""
    return [head(set_text('match_centre', title), block='match_thead')] + [
        call(0, TOP + 12 * r, 'match_prow',
             patch_flag('match_label', 5, 61 + r, 1), patch_flag('match_name', 5, 83 + r, 1),
             patch_flag('match_name', 7, 28 + r, 1), *right(r),
             item=item(*keys, up=-1 if r else 0, down=1 if r < ROWS - 1 else 0))
        for r in range(ROWS)]


STATS = [(168, 169), (170, 171), (172, 173), (174, 175), (176, 177), (178, 179), (182, 183), (180, 181)]

SCREENS = {
    # Preview: competition, date, the clubs with their kit colours; kick off (28) or the hub.
    50: page(776,
             call(0, 22, 'match_preview',
                  set_text('match_period', 777), patch_flag('match_period', 5, 12, 1),
                  set_text('label', 520), patch_flag('label', 5, 248, 1),
                  patch_flag('match_name', 5, 10, 1), set_text('match_label', 781), set_palette('match_label', 0),
                  set_palette('match_rating', 0), patch_flag('match_rating', 5, 11, 1),
                  item=item(action(LSOFT, 28), goto(RSOFT, 5))),
             softkeys=(782, 5)),
    # The match: clubs and score (cell 26), period and minute, the pitch panel whose bar shows
    # where the ball is (hook 22), the commentary, the menu. Right: pause.
    21: match_screen(
        head(set_text('match_centre', POOL0, 26)),
        call(0, 23, 'match_clock', patch_flag('match_period', 5, 6, 1), flag_value('match_clock', 5, 7)),
        group(4, 38, 120, 22, leaf(0, 0, 1, 1, 'match_mark', hook=22), elem='match_pitch'),
        call(2, 64, 'match_comm', patch_flag('match_box', 3, 18, 3), patch_flag('match_comment', 5, 16, 1)),
        call(0, 118, 'match_carousel', patch_flag('match_menu', 5, MENU, 1),
             item=item(dec(LEFT, MENU), action(LEFT, 115), inc(RIGHT, MENU), action(RIGHT, 116),
                       action(LSOFT, 114), action(RSOFT, 2))),
        softkeys=(BLANK, 190), registers=(bind(MENU, 19, states=6, wrap=True),)),
    # Paused (action 2 on a match screen, or the phone resuming the game on 21): the score;
    # resume returns to the screen underneath (action 6).
    32: screen(group(8, 50, 112, 60,
                     call(0, 0, 'match_pop', set_text('match_centre', 783), set_text('match_name', POOL0, 26),
                          set_text('match_rating', BLANK), item=item(action(LSOFT, 6)))),
               softkeys=(216, BLANK), bottom='softbar'),
    # Substitutions: select a player, then another (action 60); on and off the pitch, popup 35
    # asks; within the eleven or the bench, the two swap places. Right: each row's own position.
    28: match_screen(*squad(771, lambda r: [patch_flag('match_pos', 5, 17 + r, 1), hide('match_rating')],
                            [action(LSOFT, 60)] + BACK),
                     softkeys=(202, 5), cursor=True, rows=(0, ROWS)),
    # The substitution (cells 21 off, 22 on): yes runs action 91; either closes the popup (5).
    35: screen(group(8, 50, 112, 60,
                     call(0, 0, 'match_pop', set_text('match_centre', 784), set_text('match_name', 785),
                          set_text('match_rating', 786), set_palette('match_rating', 0),
                          item=item(action(LSOFT, 91), action(LSOFT, 5), action(RSOFT, 5)))),
               softkeys=(505, 506), bottom='softbar'),
    # Ratings: each player's mark in this match (cell flags[116 + r]; '-' not played).
    29: match_screen(*squad(772, lambda r: [patch_flag('match_rating', 5, 116 + r, 1), hide('match_pos')],
                            BACK),
                     cursor=True, rows=(0, ROWS)),
    # Stats: shots, on target, wide, corners, offsides, fouls, bookings, possession %; down: the
    # thirds of the pitch.
    20: match_screen(head(set_text('match_centre', 774), item=item(goto(DOWN, 22), goto(RIGHT, 22), *BACK),
                          block='match_thead'),
                     *[call(0, TOP + 4 + 14 * i, 'match_stat', flag_value('match_num', 5, a),
                            set_text('match_label', 790 + i), set_palette('match_label', 3),
                            flag_value('match_numb', 5, b))
                       for i, (a, b) in enumerate(STATS)]),
    # Possession by third of the pitch (hook 23: the code draws the arrows and the percentages).
    22: match_screen(head(set_text('match_centre', 787), item=item(goto(UP, 20), goto(LEFT, 20), *BACK),
                          block='match_thead'),
                     group(4, TOP + 4, 120, 112,
                           leaf(0, 0, 1, 1, 'match_mark', hook=23),
                           leaf(40, 1, 1, 110, 'match_line'),
                           leaf(80, 1, 1, 110, 'match_line'),
                           elem='match_pitch')),
    # Events: minute, kind (800 + flags[18 + 2r]) and player (cell flags[19 + 2r]), in yellow
    # for the user's club (flags[42 + r]).
    30: match_screen(head(set_text('match_centre', 775), block='match_thead'),
                     *[call(0, TOP + 24 * r, 'match_erow', flag_value('match_num', 5, 233 + r),
                            set_text('match_label', 800), patch_flag('match_label', 5, 18 + 2 * r, 1),
                            patch_flag('match_label', 7, 42 + r, 1), patch_flag('match_name', 5, 19 + 2 * r, 1),
                            patch_flag('match_name', 7, 42 + r, 1),
                            item=item(*BACK, up=-1 if r else 0, down=1 if r < EVENT_ROWS - 1 else 0))
                       for r in range(EVENT_ROWS)],
                     cursor=True, rows=(0, EVENT_ROWS)),
    # Career over (text flags[58]: 31 after five seasons, 32 relegated): the save is dropped
    # (action 82), then the main menu.
    31: page(817, call(4, 30, 'match_textbox', patch_flag('match_text', 3, 58, 2),
                       item=item(action(LSOFT, 82), goto(LSOFT, 0))),
             softkeys=(507, BLANK)),
}
