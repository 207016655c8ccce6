# Game menus (screenMode 1). Written by make_menus.py; text ids: tools/text.txt.
# This base holds the front end (main menu 0/2, quit 46, new-career pickers 3/4, hub 5, options
# popup 36, language 41) and the common style the parts menu01_*.py reuse:
#
#   ELEMENTS  'bg'       full-screen background rect (a screen root's elem)
#             'hibar'    highlight bar, hidden; the 'row' block shows it on the selected item
#             'item'     row text (white, yellow while selected): set_text('item', id)
#             'title'    title text (yellow): set_text('title', id), drawn by block 'titlebar'
#             'titlebg'  the title strip's rect
#             'label'    left-aligned white text: set_text('label', id [, sub])
#             'value'    right-aligned pale-green text: set_text('value', POOL0, cell)
#             'num'      a number: flag_value('num', 5, flag)
#             'softbar'  the softkey strip (a screen's bottom=)
#   BLOCKS    'row'      a selectable 128x16 list row, text centred: call(x, y, 'row', set_text('item', id), item=...)
#             'lrow'     the same, text left at x+4 (for list rows of names)
#             'titlebar' 128x16 strip with the title centred: call(0, 0, 'titlebar', set_text('title', id))
#             'pair'     a 120x12 line: 'label' left, 'value' right
#             'hrow'     a selectable 64x16 half row, text centred (two-column menus)
#             'pick'     a selectable row '<  item  >' for a value stepped with left/right
#   FONTS     0 is menu text and softkeys; palettes (text colours, tools/make_sprites.py FONT_INKS):
#             0 white, 1 yellow, 2 black, 3 pale green, 4 red, 5 grey, 6 green, 7 light blue
#   page(title_id, *children, **screen_kw)  a screen: background, title strip, children, softkey
#             strip; screen_kw as screen() (softkeys=, cursor=, registers=, rows=, ...)
#   menu_list(x, y, step, 'row', 'item', [(id, [keys]), ...])  (make_menus.py) a column of items
#
# Taken here: counter 31 (the screen the options popup returns to: 0 main menu, 5 hub), flags 241
# (sound off) and 242 (counter 31) on screens 36 and 41.
# Screen numbers are fixed by the code (enterScreen / drawPanel / handleCommand cases).

SPRITES = [
    ('/font.spr', '/font.pal'),  # 0: text colours (palettes 0 and 1 also go to the overlay)
]

FONTS = [
    font(0, 12),  # 0: menu text and softkeys
    font(0, 12),  # 1
    font(0, 12),  # 2: loading caption (initMenu(2, 2))
]

ELEMENTS = {
    'bg': rect(128, 160, 0x104020),
    'hibar': rect(104, 16, 0x2E6B3A, border=0x5FA060, visible=False),
    'item': text(0),
    'title': text(BLANK, palette=1),
    'titlebg': rect(128, 16, 0x0A2A14),
    'label': text(BLANK),
    'value': text(BLANK, palette=3),
    'num': number(),
    'softbar': rect(128, 14, 0x0A2A14),
    'larrow': text(555, palette=1),
    'rarrow': text(556, palette=1),
}

BLOCKS = {
    'row': block(group(0, 0, 128, 16,
                       leaf(12, 0, 104, 16, 'hibar'),
                       leaf(0, 2, 128, 12, 'item', align='center')),
                 show('hibar'), set_palette('item', 1)),
    'lrow': block(group(0, 0, 128, 16,
                        leaf(2, 0, 124, 16, 'hibar'),
                        leaf(4, 2, 120, 12, 'item')),
                  show('hibar'), set_palette('item', 1)),
    'hrow': block(group(0, 0, 64, 16,
                        leaf(2, 0, 60, 16, 'hibar'),
                        leaf(0, 2, 64, 12, 'item', align='center')),
                  show('hibar'), set_palette('item', 1)),
    # A value stepped with left/right: the row with '<' and '>' at its ends.
    'pick': block(group(0, 0, 128, 16,
                        leaf(12, 0, 104, 16, 'hibar'),
                        leaf(14, 2, 10, 12, 'larrow'),
                        leaf(0, 2, 128, 12, 'item', align='center'),
                        leaf(104, 2, 10, 12, 'rarrow', align='right')),
                  show('hibar'), set_palette('item', 1)),
    'titlebar': block(group(0, 0, 128, 16, elem='titlebg',
                            *[leaf(0, 2, 128, 12, 'title', align='center')])),
    'pair': block(group(0, 0, 120, 12,
                        leaf(0, 0, 120, 12, 'label'),
                        leaf(0, 0, 120, 12, 'value', align='right'))),
}


def page(title, *children, **kw):
    """A screen: background, title strip (text id title), the children, the softkey strip."""
    kw.setdefault('bottom', 'softbar')
    return screen(group(0, 0, 128, 160, call(0, 0, 'titlebar', set_text('title', title)), *children,
                        elem='bg'), **kw)


OPTIONS_RETURN = 31  # counter: the screen the options popup returns to
SOUND_OFF = 241  # flag of counters[1] (0 = sound on) that handler 55 reads
RETURN_FLAG = 242  # flag of counters[OPTIONS_RETURN] on the options screens


def main_menu():
    return page(512, *menu_list(0, 36, 20, 'row', 'item', [
        (215, [action(LSOFT, 77), action(LSOFT, 26)]),  # Play: reset the career data, 3 or 4
        (508, [set_counter(LSOFT, OPTIONS_RETURN, 0), action(LSOFT, 19)]),  # Options: popup 36
        (509, [action(LSOFT, 111)]),  # More games: the overlay (state 8)
        (510, [goto(LSOFT, 46)]),  # Quit
    ]), softkeys=(507, BLANK), cursor=True)


def picker(y, handler, flag, up, down):
    """A row of the new-career picker: the name in pool-0 cell flags[flag], stepped by handler
    with left/right; select starts the career at the club shown (action 12), then the hub (78)."""
    return call(0, y, 'pick', set_text('item', POOL0), patch_flag('item', 5, flag, 1),
                item=item(action(LSOFT, 12), action(LSOFT, 78), goto(RSOFT, 0), up=up, down=down, handler=handler))


def hub():
    """Screen 5: club (cell 2) with the unread-mail mark (flags[249]), date (text 520 + month, with
    cells 23 day, 3 its suffix, 24 year), balance (cells 4, 5), two columns of six items."""
    left = [
        (540, [action(LSOFT, 10)]),  # Continue (540 + flags[18]: 'Match' while one waits)
        (541, [goto(LSOFT, 6)]),  # Inbox
        (542, [goto(LSOFT, 26)]),  # Squad
        (543, [goto(LSOFT, 24)]),  # Tactics
        (546, [goto(LSOFT, 16)]),  # Fixtures
        (409, [action(LSOFT, 68), goto(LSOFT, 18)]),  # Table, on the user's league and row
    ]
    right = [
        (547, [goto(LSOFT, 12)]),  # Transfers: the search
        (544, [goto(LSOFT, 13)]),  # Finances
        (545, [goto(LSOFT, 14)]),  # History
        (548, [action(LSOFT, 27)]),  # Save
        (508, [set_counter(LSOFT, OPTIONS_RETURN, 5), action(LSOFT, 19)]),  # Options: popup 36
        (552, [goto(LSOFT, 0)]),  # Main menu
    ]
    items = []
    for col, entries in enumerate((left, right)):
        for i, (id, keys) in enumerate(entries):
            sub = [patch_flag('item', 5, 18, 1)] if id == 540 else []
            items.append(call(64 * col, 46 + 16 * i, 'hrow', set_text('item', id), *sub,
                              item=item(*keys, up=5 if i == 0 else -1, down=-5 if i == 5 else 1,
                                        left=6 - 12 * col, right=6 - 12 * col)))
    return screen(group(0, 0, 128, 160,
                        call(0, 0, 'titlebar', set_text('title', POOL0, 2)),
                        call(4, 2, 'pair', set_text('label', BLANK), set_text('value', 534), set_palette('value', 4),
                             patch_flag('value', 0, 249, 1)),
                        call(4, 18, 'pair', set_text('label', 520), patch_flag('label', 5, 248, 1)),
                        call(4, 30, 'pair', set_text('label', 535), set_text('value', 536)),
                        *items, elem='bg'),
                  softkeys=(507, BLANK), bottom='softbar', cursor=True)


def options_done(key):
    """Leaving the options: store and save the settings (action 20), close the popup (102), back
    to the screen of counters[OPTIONS_RETURN] (5, or 0 when it is 0)."""
    return [leave(key, 5, when=(RETURN_FLAG, 0)), action(key, 20), action(key, 102)]


SCREENS = {
    0: main_menu(),
    2: main_menu(),  # the twin the code enters instead of 0 while the phone pauses the game
    # New career, no saved one: the league (handler 31) and club (handler 30) of
    # /leagueandteamdata.bin, names from drawPanel's cells flags[87] and flags[88].
    3: page(532, call(4, 24, 'pair', set_text('label', 537)),
            picker(38, 31, 87, 1, 1),
            call(4, 62, 'pair', set_text('label', 538)),
            picker(76, 30, 88, -1, -1),
            softkeys=(398, 5), cursor=True),
    # A saved career exists: continue it (action 11: load, then the hub), start a new one, or
    # delete the save (action 82 clears the marker; Play then offers only a new career).
    4: page(551, *menu_list(0, 48, 20, 'row', 'item', [
        (533, [action(LSOFT, 11), goto(RSOFT, 0)]),
        (532, [goto(LSOFT, 3), goto(RSOFT, 0)]),
        (557, [action(LSOFT, 82), goto(LSOFT, 0), goto(RSOFT, 0)]),
    ]), softkeys=(507, 5), cursor=True),
    5: hub(),
    # Options (popup 36 over the main menu or the hub): sound on/off with left/right (handler 55
    # on flags[241]), the language list 41, done.
    36: page(508,
             call(0, 40, 'pick', set_text('item', 549), patch_flag('item', 5, SOUND_OFF, 1),
                  item=item(inc(LEFT, SOUND_OFF), inc(RIGHT, SOUND_OFF), *options_done(RSOFT),
                       up=2, down=1, handler=55)),
             call(0, 60, 'row', set_text('item', 503), item=item(leave(LSOFT, 41), *options_done(RSOFT), up=-1, down=1)),
             call(0, 80, 'row', set_text('item', 507), item=item(*options_done(LSOFT), *options_done(RSOFT), up=-1, down=-2)),
             softkeys=(507, 5), cursor=True,
             registers=(bind(SOUND_OFF, 1, states=2, wrap=True), bind(RETURN_FLAG, OPTIONS_RETURN))),
    # Languages: the choice goes to counters[0]; leaving 41 applies it (enterScreen).
    41: page(503, *menu_list(0, 36, 20, 'row', 'item', [
        (500 + n, [set_counter(LSOFT, 0, n), goto(LSOFT, 36), goto(RSOFT, 36)]) for n in range(3)
    ]), softkeys=(507, 5), cursor=True),
    46: page(511, *menu_list(0, 56, 20, 'row', 'item', [
        (505, [exit(LSOFT, 1)]),  # exit code 1 ends the MIDlet
        (506, [goto(LSOFT, 0)]),
    ]), softkeys=(507, BLANK), cursor=True),
}

DEFAULT = 0
