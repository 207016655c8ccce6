# Game menus (screenMode 1). Written by make_menus.py; text ids: tools/text.txt.
# So far only the main menu: screen 0 (and 2, its twin while the phone is paused) and the
# quit prompt 46, which the back key swaps with them.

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
    'title': text(512, palette=1),
    'quit': text(511, palette=1),
}

BLOCKS = {
    'row': block(group(0, 0, 128, 16,
                       leaf(12, 0, 104, 16, 'hibar'),
                       leaf(0, 2, 128, 12, 'item', align='center')),
                 show('hibar'), set_palette('item', 1)),
}


def main_menu():
    return screen(group(0, 0, 128, 160,
                        leaf(0, 20, 128, 14, 'title', align='center'),
                        *menu_list(0, 48, 18, 'row', 'item', [
                            (215, []),  # Play
                            (508, []),  # Options
                            (509, [action(LSOFT, 111)]),  # More games: the overlay (state 8)
                            (510, [goto(LSOFT, 46)]),  # Quit
                        ]),
                        elem='bg'),
                  softkeys=(507, BLANK), cursor=True)


SCREENS = {
    0: main_menu(),
    2: main_menu(),
    46: screen(group(0, 0, 128, 160,
                     leaf(0, 44, 128, 14, 'quit', align='center'),
                     *menu_list(0, 72, 18, 'row', 'item', [
                         (505, [exit(LSOFT, 1)]),  # exit code 1 ends the MIDlet
                         (506, [goto(LSOFT, 0)]),
                     ]),
                     elem='bg'),
               softkeys=(507, BLANK), cursor=True),
}

DEFAULT = 0
