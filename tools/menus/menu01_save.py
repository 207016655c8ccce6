# Save part of /menu01.bin: popup 33, shown over the current screen while LeagueManager.updateTick
# (state 3, needsRefresh) saves the career; it closes itself once saved. Screen 4 (continue or a
# new career when a save exists) is in menu01.py.

ELEMENTS = {
    'save_box': rect(104, 28, 0x0A2A14, border=0x5FA060),
    'save_text': text(820, palette=1),  # "Saving..."
}

SCREENS = {
    33: screen(group(12, 66, 104, 28,
                     leaf(0, 8, 104, 12, 'save_text', align='center'),
                     elem='save_box')),
}
