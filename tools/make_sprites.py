#!/usr/bin/env python3
"""Writes the placeholder art into src/main/resources: the logos and the sprites the menus and
the menu loading use. No real art exists: every image is a plain colour.

Formats (read by Sprite and ScreenManager2.enterState):
  /x.spr  a frame count byte, then per frame the big-endian 16-bit x, y, width, height of its
          rectangle in /x.png, an 8-bit palette PNG.
  /x.pal  8-byte header (bytes 4-5 little-endian = P, bytes per palette; the rest 0), then
          palettes of P/3 RGB triples; each replaces the first P/3 entries of the PNG's PLTE.
          Entry 0 is the background, entry 1 the ink: a font's text colour.
Rebuild with: python3 tools/make_sprites.py
"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def chunk(kind, data):
    return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))


def png(w, h, colours, index=lambda x, y: 0):
    """An 8-bit palette PNG of w x h pixels; pixel (x, y) is colours[index(x, y)]."""
    rows = b''.join(b'\0' + bytes(index(x, y) for x in range(w)) for y in range(h))
    plte = b''.join(struct.pack('>I', c)[1:] for c in colours)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 3, 0, 0, 0))
            + chunk(b'PLTE', plte) + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b''))


def spr(frames):
    return bytes([len(frames)]) + b''.join(struct.pack('>4H', *f) for f in frames)


def pal(palettes):
    p = len(palettes[0]) * 3
    return struct.pack('<4xH2x', p) + b''.join(struct.pack('>I', c)[1:] for c in sum(palettes, []))


def write(name, data):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)


def strip(name, widths, height, colours, index=lambda x, y: 0):
    """A sprite whose frames stand side by side in one row."""
    frames, x = [], 0
    for w in widths:
        frames.append((x, 0, w, height))
        x += w
    write(name + '.png', png(x, height, colours, index))
    write(name + '.spr', spr(frames))


# Logos: logo0 and logo1 are shown 2 s each, logo2 is the background of the game-menu loading.
for n, colour in enumerate((0x1A3C8C, 0x1A7C3C, 0x000000)):
    write('logo%d.png' % n, png(128, 160, [colour]))

# The font sheet: text is drawn with the phone's font, so its one frame is never drawn; its
# palettes give the text colours (ink, entry 1). Palette n is text colour n of the menu files.
FONT_INKS = [
    0xFFFFFF,  # 0 white
    0xFFE040,  # 1 yellow (highlight)
    0x000000,  # 2 black
    0xC0E0C0,  # 3 pale green
    0xFF4040,  # 4 red
    0xA0A0A0,  # 5 grey
    0x208040,  # 6 green
    0x80C0FF,  # 7 light blue
    0xFFA040,  # 8 orange
    0x404040,  # 9 dark grey
    0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF,  # 10-15 white
]
write('font.png', png(8, 8, [0x000000, 0xFFFFFF]))
write('font.spr', spr([(0, 0, 8, 8)]))
write('font.pal', pal([[0x000000, ink] for ink in FONT_INKS]))

# Loaded twice each when the game menus load and re-tinted per team for the match screens:
# the bar's frames are left cap, middle (tiled), right cap; the arrow has a left and a right frame.
strip('match_colour_bar', (3, 4, 3), 6, [0x000000, 0x808080, 0xFFFFFF],
      lambda x, y: 0 if y in (0, 5) else (2 if y == 1 else 1))
strip('match_arrow', (5, 5), 5, [0x000000, 0xFFFFFF], lambda x, y: 1 if abs(y - 2) <= (x % 5) // 2 else 0)
