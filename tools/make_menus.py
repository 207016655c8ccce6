#!/usr/bin/env python3
"""Menu assembler: writes src/main/resources/menuNN.bin from each description tools/menus/menuNN.py.

A description is Python that uses the functions below (no imports needed) and sets:
  SPRITES   list, one per sprite slot: ('/x.spr', '/x.pal') or ('/x.spr', '') or None (empty)
  FONTS     list of font(sprite, height, adjust): font n of text elements and softkeys
  ELEMENTS  dict name -> element (rect, text, ...); numbered in the order written (max 255)
  BLOCKS    dict name -> block(root, *selected_patches); numbered in the order written
  SCREENS   dict number -> screen(root, ...); numbers missing below the highest get a blank screen
  DEFAULT   the screen entered when the game asks for the default one (header byte 16)

Byte layout (as ScreenManager2 reads it; LE = little-endian, BE = big-endian):
  header    [0-1] 0, [2-3] LE screen table, [4-5] LE block table, [6-7] LE element area start,
            [8-9] LE element area end = font table, [10-11] 0, [12-13] LE sprite table, [14-15] 0,
            [16] default screen
  sprites   count, then per slot three NUL-terminated strings: sprite, palette file, (unused)
  elements  LE16 offset of each element from the area start, then the elements
  fonts     6 bytes each: sprite slot, height, 0, 0, signed adjust, 0
  screens   count, then LE16 address of each screen entry
  blocks    LE16 address of each block
  screen    softkey font, softkey palette, BE16 left and right softkey text ids, bottom-bar
            element (255 none), softkey position (x inset | distance from bottom << 4), cursor
            mode, register bytes L and L/6 registers, list rows first and end, horizontal and
            vertical scroller (0, or length, max, LE16 value, LE16 table), root node
  node      flags, LE16 x, y, w, h, then by flags & 3: 0 group [count][elem if bit 7][alt if
            bit 6][0 if bit 5: scroll area] children; 2 leaf [elem][op]; 3 call [block]
            [patches] and, if bit 7 (a selectable item), [LE32 moves][length][key entries]
  block     0, patches applied while the calling item is selected, root node
  patches   count, then [elem][offset][n | 0x80 and a flag index, or n literal bytes]: writes n
            bytes at element byte 1 + offset (offset 0 = the visible byte), literals or the flag's
            low n bytes high first
A description may be split: each tools/menus/menuNN_*.py part adds its ELEMENTS, BLOCKS and
SCREENS to menuNN, and sees what menuNN.py (and the parts before it) define.
Rebuild with: python3 tools/make_menus.py
"""
import glob
import os
import runpy
import struct

TOOLS = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(TOOLS, '..', 'src', 'main', 'resources')

# Key bits of key entries (handleKeys): FIRE also presses LSOFT, so bind "select" to LSOFT.
LEFT, RIGHT, UP, DOWN, FIRE, RSOFT, LSOFT, KEY7 = range(8)
# Text id of dynamic cell pool 0 / 1 (the cell number is the text's sub).
POOL0, POOL1 = 0x8000, 0x8001
BLANK = 4  # text id of the empty string (blank softkey)


def u8(v):
    assert 0 <= v < 256, v
    return bytes([v])


def le16(v):
    assert 0 <= v < 0x10000, v
    return struct.pack('<H', v)


def rgb(c):
    return struct.pack('>I', c)[1:]


def be32(v):
    return struct.pack('>i' if v < 0 else '>I', v)


# ----- Elements (bytes; +1 is the visible byte) -----

def rect(w, h, fill, border=None, shadow=None, visible=True, border_only=False, inset=False):
    """Type 5. w, h are used only when the node's op is exactly 2 (centred, own size)."""
    f = (1 if visible else 0) | (2 if border_only else 0) | (4 if inset else 0)
    return (u8(5) + u8(f) + u8(w) + u8(h) + rgb(fill) + rgb(fill if border is None else border)
            + rgb(shadow or 0) + u8(0x80 if shadow is not None else 0) + u8(0))


def text(id, font=0, palette=0, sub=0, w=0, h=0, visible=True):
    """Type 7: text id (+sub) of the text store, or POOL0/POOL1 with sub = cell. w, h: measure only."""
    return u8(7) + u8(visible) + u8(w) + u8(h) + struct.pack('>H', id) + u8(sub) + u8(font) + u8(palette)


def scroll_text(id, font=0, palette=0, sub=0, w=0, h=0, visible=True):
    """Type 8: text wrapped to the node's width, paged by the node's height."""
    return u8(8) + text(id, font, palette, sub, w, h, visible)[1:] + bytes(4)


def number(value=0, digits=0, zeros=0, font=0, palette=0, visible=True):
    """Type 12: value (patch it from a flag: flag_value(elem, 5, flag)), low `digits` digits."""
    return u8(12) + u8(visible) + u8(digits) + u8(zeros) + u8(font) + u8(palette) + be32(value)


def frame(sprite, frame=0, palette=0, visible=True):
    """Type 1: one frame of a sprite slot (unclipped)."""
    return u8(1) + u8(visible) + u8(sprite) + u8(frame) + u8(palette)


def image(sprite, palette=0, visible=True):
    """Type 3: frame 0 of a sprite slot."""
    return u8(3) + u8(visible) + u8(sprite) + u8(palette)


def bar(sprite, count, max, value=0, palette=0, visible=True):
    """Type 6: frame 0 repeated count times, clipped to value * w / max."""
    return u8(6) + u8(visible) + u8(sprite) + u8(count) + struct.pack('b', max) + be32(value) + u8(palette)


def widget(kind, w=0, h=0, value=0, slot=0, palette=0, variant=0, visible=True):
    """Type 16: a game-bound widget (see drawCommand)."""
    return (u8(16) + u8(visible) + u8(w) + u8(h) + u8(kind)
            + be32(value) + be32(slot) + be32(palette) + be32(variant))


def grid(*children, visible=True):
    """Type 4 (9 children: 3x3), 10 (3 children: 3x1) or 11 ('column' 1x3, see grid_column)."""
    return u8({9: 4, 3: 10}[len(children)]) + u8(visible) + b''.join(children)


def grid_column(top, middle, bottom, visible=True):
    return u8(11) + u8(visible) + top + middle + bottom


# ----- Fonts, registers, scrollers -----

def font(sprite, height, adjust=0):
    return u8(sprite) + u8(height) + bytes(2) + struct.pack('b', adjust) + bytes(1)


def bind(flag, counter, states=0, wrap=False):
    """flags[flag] <-> counters[counter]: loaded on entry, stored by leave/exit commands."""
    return u8(flag) + u8(states | 0x40 | (0x80 if wrap else 0)) + struct.pack('<I', counter)


def preset(flag, value, states=0, wrap=False):
    """flags[flag] = value on entry; states/wrap are what inc/dec use."""
    return u8(flag) + u8(states | (0x80 if wrap else 0)) + struct.pack('<i', value)


def scroller(max, value, table):
    """A scroller block: max top index, LE16 value (visible height for the vertical one), table
    of LE16 positions."""
    return u8(max) + le16(value) + b''.join(le16(t) for t in table)


# ----- Key entries (bytes) -----

def _key(cmd, key, value, when=None, counter=None):
    b = u8(cmd | key << 4 | (0x80 if when else 0)) + u8(value)
    if when:
        b += u8(when[0]) + u8(when[1])  # value = when[1] while flags[when[0]] == 0
    if counter is not None:
        b += u8(counter)
    return b


def leave(key, screen, when=None):
    """Command 0: store bound registers, go to screen (the current one becomes the return point)."""
    return _key(0, key, screen, when)


def goto(key, screen, when=None):
    """Command 1: go to screen (the current one becomes the return point)."""
    return _key(1, key, screen, when)


def leave_back(key):
    """Command 2: store bound registers, go back to the return point."""
    return _key(2, key, 0)


def back(key):
    """Command 3: go back to the return point."""
    return _key(3, key, 0)


def inc(key, flag):
    """Command 4: flags[flag] + 1, clamped or wrapped by its register's states."""
    return _key(4, key, flag)


def dec(key, flag):
    return _key(5, key, flag)


def exit(key, code, when=None):
    """Command 6: store bound registers, leave the menu with an exit code."""
    return _key(6, key, code, when)


def set_counter(key, counter, value, when=None):
    """Command 7: counters[counter] = value."""
    return _key(7, key, value, when, counter)


def action(key, n, when=None):
    """Command 10: run menu action n (ScreenManager2.handleCommand)."""
    return _key(10, key, n, when)


def item(*keys, up=0, down=0, left=0, right=0, handler=255):
    """The selectable-item part of a call: cursor moves per direction (-32..31) and key entries."""
    moves = (up & 63) | (down & 63) << 6 | (left & 63) << 12 | (right & 63) << 18 | handler << 24
    k = b''.join(keys)
    return struct.pack('<I', moves) + u8(len(k)) + k


# ----- Patches -----

def patch(elem, offset, *values):
    return ('lit', elem, offset, bytes(values))


def patch_flag(elem, offset, flag, n=4):
    return ('flag', elem, offset, n, flag)


def show(elem):
    return patch(elem, 0, 1)


def hide(elem):
    return patch(elem, 0, 0)


def set_text(elem, id, sub=None):
    """Text id of a text element (and its sub)."""
    return patch(elem, 3, id >> 8, id & 255) if sub is None else patch(elem, 3, id >> 8, id & 255, sub)


def set_palette(elem, palette):
    """Palette (text colour) of a text element."""
    return patch(elem, 7, palette)


def flag_value(elem, offset, flag):
    """The 32-bit value at element byte 1 + offset from flags[flag] (number: offset 5)."""
    return patch_flag(elem, offset, flag, 4)


# ----- Nodes -----

class Node:
    def __init__(self, kind, x, y, w, h, **kw):
        self.kind, self.box, self.kw = kind, (x, y, w, h), kw

    def encode(self, m):
        kw, head = self.kw, b''.join(le16(v) for v in self.box)
        if self.kind == 'group':
            f = (0x80 if kw['elem'] else 0) | (0x40 if kw['alt'] else 0) | (0x20 if kw['scroll'] else 0) \
                | (0x10 if kw['hshift'] else 0)
            b = u8(f) + head + u8(len(kw['children']))
            b += u8(m.elem(kw['elem'])) if kw['elem'] else b''
            b += u8(m.elem(kw['alt'])) if kw['alt'] else b''
            b += u8(0) if kw['scroll'] else b''
            return b + b''.join(c.encode(m) for c in kw['children'])
        if self.kind == 'leaf':
            op = {'left': 0, 'right': 1, 'center': 2}[kw['align']] | kw['hook'] << 2
            return u8(2) + head + u8(m.elem(kw['elem'])) + u8(op)
        b = u8(3 | (0x80 if kw['item'] else 0)) + head + u8(m.block(kw['block'])) + m.patches(kw['patches'])
        return b + (kw['item'] or b'')


def group(x, y, w, h, *children, elem=None, alt=None, scroll=False, hshift=False):
    """A container: draws elem (alt instead while the calling item is selected), then its children
    at x, y relative to it. scroll: children move with the scrollers; hshift: with the horizontal."""
    return Node('group', x, y, w, h, children=children, elem=elem, alt=alt, scroll=scroll, hshift=hshift)


def leaf(x, y, w, h, elem, align='left', hook=0):
    """An element in the box. align: left, right, center ('center' with hook 0 = op 2: a rect then
    keeps its own size). hook: the game hook of the op's bits 2-7."""
    return Node('leaf', x, y, w, h, elem=elem, align=align, hook=hook)


def call(x, y, block, *patches, item=None):
    """Runs a block at x, y with patches; with item=item(...) it is a selectable item."""
    return Node('call', x, y, 0, 0, block=block, patches=patches, item=item)


def menu_list(x, y, step, block, elem, entries):
    """A column of selectable items, one call of block per entry (text id, [key entries]) every
    step pixels down, its text element elem set to the id; up and down wrap around."""
    n = len(entries)
    return [call(x, y + i * step, block, set_text(elem, id),
                 item=item(*keys, up=n - 1 if i == 0 else -1, down=1 - n if i == n - 1 else 1))
            for i, (id, keys) in enumerate(entries)]


def block(root, *selected):
    """A block: its root node, and the patches applied when the calling item is selected."""
    return (root, selected)


def screen(root, softkeys=(BLANK, BLANK), font=0, palette=0, bottom=None, softkey_pos=(2, 2),
           cursor=False, registers=(), rows=(0, 0), hscroll=None, vscroll=None):
    """A screen. cursor: items are chosen by the cursor (else all are live); rows: list rows
    [first, end) of the list screens; registers: bind()/preset() entries."""
    return dict(root=root, softkeys=softkeys, font=font, palette=palette, bottom=bottom,
                softkey_pos=softkey_pos, cursor=cursor, registers=registers, rows=rows,
                hscroll=hscroll, vscroll=vscroll)


# ----- Assembler -----

class Menu:
    def __init__(self, d):
        self.d = d
        self.elems = list(d['ELEMENTS'])
        self.blocks = list(d.get('BLOCKS', {}))

    def elem(self, name):
        return self.elems.index(name)

    def block(self, name):
        return self.blocks.index(name)

    def patches(self, ps):
        b = u8(len(ps))
        for p in ps:
            if p[0] == 'lit':
                b += u8(self.elem(p[1])) + u8(p[2]) + u8(len(p[3])) + p[3]
            else:
                b += u8(self.elem(p[1])) + u8(p[2]) + u8(0x80 | p[3]) + u8(p[4])
        return b

    def screen(self, s):
        regs = b''.join(s['registers'])
        scr = lambda v: u8(len(v)) + v if v else u8(0)
        return (u8(s['font']) + u8(s['palette']) + struct.pack('>hh', *s['softkeys'])
                + u8(255 if s['bottom'] is None else self.elem(s['bottom']))
                + u8(s['softkey_pos'][0] | s['softkey_pos'][1] << 4) + u8(1 if s['cursor'] else 0)
                + u8(len(regs)) + regs + u8(s['rows'][0]) + u8(s['rows'][1])
                + scr(s['hscroll']) + scr(s['vscroll']) + s['root'].encode(self))

    def build(self):
        d = self.d
        sprites = u8(len(d['SPRITES'])) + b''.join(
            (s[0] + '\0' + s[1] + '\0\0' if s else '\0\0\0').encode('latin-1') for s in d['SPRITES'])
        els = list(d['ELEMENTS'].values())
        assert len(els) < 255
        table, body = b'', b''
        for e in els:
            table += le16(2 * len(els) + len(body))
            body += e
        area = table + body
        fonts = b''.join(d['FONTS'])
        numbers = d['SCREENS']
        blank = screen(group(0, 0, 0, 0))
        screens = [self.screen(numbers.get(n, blank)) for n in range(max(numbers) + 1)]
        blocks = [u8(0) + self.patches(sel) + root.encode(self) for root, sel in d.get('BLOCKS', {}).values()]

        pos = 17
        sprite_at = pos
        pos += len(sprites)
        area_at = pos
        pos += len(area)
        fonts_at = pos
        pos += len(fonts)
        screen_table_at = pos
        pos += 1 + 2 * len(screens)
        block_table_at = pos
        pos += 2 * len(blocks)
        at = []
        for s in screens + blocks:
            at.append(pos)
            pos += len(s)
        header = (bytes(2) + le16(screen_table_at) + le16(block_table_at) + le16(area_at) + le16(fonts_at)
                  + bytes(2) + le16(sprite_at) + bytes(2) + u8(d['DEFAULT']))
        out = (header + sprites + area + fonts + u8(len(screens)) + b''.join(le16(a) for a in at[:len(screens)])
               + b''.join(le16(a) for a in at[len(screens):]) + b''.join(screens) + b''.join(blocks))
        assert len(out) == pos < 0x10000
        return out


API = {k: v for k, v in globals().items()
       if not k.startswith('_') and k not in ('Menu', 'main', 'glob', 'os', 'runpy', 'struct', 'TOOLS', 'OUT')}


def main():
    for path in sorted(glob.glob(os.path.join(TOOLS, 'menus', 'menu[0-9][0-9].py'))):
        d = runpy.run_path(path, init_globals=API)
        # menuNN_*.py parts add screens (and their elements and blocks) to menuNN; each part
        # sees the names set before it
        for part in sorted(glob.glob(path[:-3] + '_*.py')):
            p = runpy.run_path(part, init_globals=dict(API, **d))
            for table in ('ELEMENTS', 'BLOCKS', 'SCREENS'):
                if p[table] is d[table]:
                    continue  # the part sets none of its own
                for k, v in p[table].items():
                    assert k not in d[table], (part, k)
                    d[table][k] = v
        name = os.path.basename(path)[:-3] + '.bin'
        with open(os.path.join(OUT, name), 'wb') as f:
            f.write(Menu(d).build())


if __name__ == '__main__':
    main()
