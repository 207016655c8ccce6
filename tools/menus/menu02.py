# Boot menu (screenMode 2): the language list on first start, then the sound prompt, whose exit
# (code 0) sets sound from counters[1] and goes on to the logos. Written by make_menus.py.
# Text ids: tools/text.txt. Counters: 0 = language, 1 = sound off (0 = on).

SPRITES = [
    ('/font.spr', '/font.pal'),  # 0: text colours
]

FONTS = [
    font(0, 12),  # 0: menu text and softkeys
    font(0, 12),  # 1: loading caption while the logos show (initMenu(1, 2))
    font(0, 12),  # 2: loading caption (initMenu(2, 2))
]

ELEMENTS = {
    'bg': rect(128, 160, 0x104020),
    'hibar': rect(104, 16, 0x2E6B3A, border=0x5FA060, visible=False),
    'item': text(0),
    'language': text(503, palette=1),
    'sound': text(504, palette=1),
}

BLOCKS = {
    # A list row: the text, on a bar and in yellow while selected.
    'row': block(group(0, 0, 128, 16,
                       leaf(12, 0, 104, 16, 'hibar'),
                       leaf(0, 2, 128, 12, 'item', align='center')),
                 show('hibar'), set_palette('item', 1)),
}

SCREENS = {
    # Language list: the choice goes to counters[0]; leaving screen 0 applies it.
    0: screen(group(0, 0, 128, 160,
                    leaf(0, 28, 128, 14, 'language', align='center'),
                    *menu_list(0, 56, 18, 'row', 'item', [
                        (500, [set_counter(LSOFT, 0, 0), leave(LSOFT, 1)]),
                        (501, [set_counter(LSOFT, 0, 1), leave(LSOFT, 1)]),
                        (502, [set_counter(LSOFT, 0, 2), leave(LSOFT, 1)]),
                    ]),
                    elem='bg'),
              softkeys=(507, BLANK), cursor=True),
    # Sound prompt: yes / no sets counters[1], then the boot menu exits with code 0.
    1: screen(group(0, 0, 128, 160,
                    leaf(0, 44, 128, 14, 'sound', align='center'),
                    *menu_list(0, 72, 18, 'row', 'item', [
                        (505, [set_counter(LSOFT, 1, 0), exit(LSOFT, 0)]),
                        (506, [set_counter(LSOFT, 1, 1), exit(LSOFT, 0)]),
                    ]),
                    elem='bg'),
              softkeys=(507, BLANK), cursor=True),
}

DEFAULT = 1  # later starts (language already chosen) open on the sound prompt
