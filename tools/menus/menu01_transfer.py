# Transfers part of /menu01.bin: the scouting search 12 (popups 34 "searching" and 38 "none
# found"), its results 19, a player's profile 9 (also opened for other clubs' squads) and the bid
# screen 8. Offers for the user's own players go through the inbox screens 6, 7 and 10 (club part).
# Text ids 700-759 (and the ids the code names: 328 "All", inbox subjects 113/114, messages 38,
# 342-346, 363); drawPanel fills pool-0 cells: 4 currency, 5 balance, 6 the search's maximum value,
# 7 the player's value, 19 the bid; the per-screen cells are named by flags (below).

BAND = 710  # + flags[9]: position band searched (LeagueManager.getBandForPlayer)
POSITION = 720  # + flags[20]: position code of the player (record byte 24)
ATTRIBUTE = 727  # + flags[10 + i]: attribute label 4..10 (outfield) or 11..17 (keeper)

ELEMENTS = {
    'xfer_box': rect(112, 40, 0x0A2A14, border=0x5FA060),
    'xfer_searching': text(704, palette=1),
    'xfer_none': text(705, palette=1),
    'xfer_num': number(digits=3),
}

BLOCKS = {
    'xfer_keys': block(group(0, 0, 0, 0)),  # no drawing: an item that only carries keys
    # A result row: name (cell flags[1 + 2r]) and club (flags[2 + 2r]); hook 42 hides the rows
    # past the list.
    'xfer_result': block(group(0, 0, 128, 16,
                               leaf(2, 0, 124, 16, 'hibar'),
                               leaf(4, 2, 72, 12, 'item', hook=42),
                               leaf(76, 2, 48, 12, 'value', align='right', hook=42)),
                         show('hibar'), set_palette('item', 1)),
    # A 60-pixel attribute cell: label and number.
    'xfer_attr': block(group(0, 0, 60, 12,
                             leaf(0, 0, 44, 12, 'label'),
                             leaf(44, 0, 16, 12, 'xfer_num', align='right'))),
}


def cell(elem, flag):
    """Patches: elem shows the pool-0 cell whose number is in flags[flag]."""
    return set_text(elem, POOL0), patch_flag(elem, 5, flag, 1)


def pair(y, label, *value):
    return call(4, y, 'pair', set_text('label', label), *value)


def popup(elem, *children, **kw):
    """A box over the screen underneath, with the text element elem."""
    return screen(group(8, 60, 112, 40, leaf(0, 8, 112, 12, elem, align='center'), *children,
                        elem='xfer_box'), **kw)


def named_page(*children, **kw):
    """A page titled with the player's name (cell flags[3])."""
    return screen(group(0, 0, 128, 160, call(0, 0, 'titlebar', *cell('title', 3)), *children, elem='bg'),
                  bottom='softbar', **kw)


def search():
    """Screen 12: band (flags[9], 4 states), maximum value in millions - 1 (flags[10]), club of
    league 0 or all of it (handler 32); the entry code restores the last search's choice. Select
    anywhere searches (action 7)."""
    keys = (action(LSOFT, 7), goto(RSOFT, 5))
    return page(700,
                pair(18, 701),
                call(0, 29, 'pick', set_text('item', BAND), patch_flag('item', 5, 9, 1),
                     item=item(dec(LEFT, 9), inc(RIGHT, 9), *keys, up=3, down=1)),
                pair(47, 702),
                call(0, 58, 'pick', set_text('item', 715),
                     item=item(dec(LEFT, 10), inc(RIGHT, 10), *keys, up=-1, down=1)),
                pair(78, 537, *cell('value', 87)),
                pair(92, 538),
                call(0, 103, 'pick', *cell('item', 88), item=item(*keys, up=-1, down=1, handler=32)),
                call(0, 124, 'row', set_text('item', 703), item=item(*keys, up=-1, down=-3)),
                softkeys=(703, 5), cursor=True,
                registers=(preset(9, 0, states=4, wrap=True), preset(10, 9, states=30)))


def results():
    """Screen 19: seven rows a page (pageSize = rows); left/right page (actions 30/31); select
    opens the player (action 21, screen 9)."""
    rows = []
    for r in range(7):
        rows.append(call(0, 30 + 16 * r, 'xfer_result', *(cell('item', 1 + 2 * r) + cell('value', 2 + 2 * r)),
                         item=item(action(LSOFT, 21), goto(LSOFT, 9), action(LEFT, 30), action(RIGHT, 31),
                                   goto(RSOFT, 12), up=0 if r == 0 else -1, down=0 if r == 6 else 1)))
    return page(706, pair(17, 707), *rows, softkeys=(507, 5), cursor=True, rows=(0, 7))


def player_head():
    """Club (flags[4]), position, value."""
    return (pair(18, 538, *cell('value', 4)),
            pair(30, 701, set_text('value', POSITION), patch_flag('value', 5, 20, 1)),
            pair(42, 708, set_text('value', 716)))


def profile():
    """Screen 9: a player of another club. Bid (action 94: screen 8 unless he has no club), back
    to where he was opened from (action 93)."""
    attrs = [call(4 + 62 * (i % 2), 80 + 12 * (i // 2), 'xfer_attr',
                  set_text('label', ATTRIBUTE), patch_flag('label', 5, 10 + i, 1), flag_value('xfer_num', 5, 210 + i))
             for i in range(7)]
    return named_page(*player_head(),
                      pair(54, 709, set_text('value', POOL0, 30)),
                      pair(66, 714, *cell('value', 19)),
                      *attrs,
                      call(0, 0, 'xfer_keys', item=item(action(LSOFT, 94), action(RSOFT, 93))),
                      softkeys=(394, 5))


def bid():
    """Screen 8: the bid, from the player's value up or down in 250,000s (actions 3/4, wrapping
    within 250,000 .. 30,000,000). Bid (action 22), then the hub, where its message arrives."""
    return named_page(*player_head(),
                      pair(54, 535, set_text('value', 536)),
                      pair(72, 718),
                      call(0, 84, 'pick', set_text('item', 717),
                           item=item(action(LEFT, 3), action(RIGHT, 4), action(LSOFT, 22), goto(LSOFT, 5),
                                     goto(RSOFT, 9))),
                      pair(106, 719),
                      softkeys=(394, 5))


SCREENS = {
    8: bid(),
    9: profile(),
    12: search(),
    19: results(),
    34: popup('xfer_searching'),  # while LeagueManager state 9 searches
    38: popup('xfer_none', call(0, 0, 'xfer_keys', item=item(action(LSOFT, 5))), softkeys=(507, BLANK)),
}
