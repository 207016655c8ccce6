#!/usr/bin/env python3
"""Writes the placeholder art of the sprite slots the squad and match widgets draw from
(ScreenManager2.drawCommand kind 16; the game menus' SPRITES 11, 26, 27, 28), in the formats of
tools/make_sprites.py: /x.spr frame rectangles over the 8-bit palette PNG /x.png, whose palette
entry 0 is transparent here.
  /mark   the transfer-list mark
  /bars   two attribute bars: 0 the selected player, 1 the one picked to compare him with
  /meters 0 the fitness frame, 1 the form scale (filled by the code)
  /icons  7x7: 0 booked, 1 sent off, 2 injured, 3-6 and 8-9 nothing, 7 goal, 10 on, 11 off,
          12-14 morale high, low, middling
Rebuild with: python3 tools/make_widget_sprites.py
"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def chunk(kind, data):
    return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))


def png(w, h, colours, index):
    """An 8-bit palette PNG, entry 0 transparent; pixel (x, y) is colours[index(x, y)]."""
    rows = b''.join(b'\0' + bytes(index(x, y) for x in range(w)) for y in range(h))
    plte = b''.join(struct.pack('>I', c)[1:] for c in colours)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 3, 0, 0, 0))
            + chunk(b'PLTE', plte) + chunk(b'tRNS', b'\0') + chunk(b'IDAT', zlib.compress(rows))
            + chunk(b'IEND', b''))


def write(name, image, frames):
    with open(os.path.join(OUT, name + '.png'), 'wb') as f:
        f.write(image)
    with open(os.path.join(OUT, name + '.spr'), 'wb') as f:
        f.write(bytes([len(frames)]) + b''.join(struct.pack('>4H', *r) for r in frames))


def icon(n, x, y):
    """Pixel (x, y) of icon n, an entry of INKS."""
    if n in (0, 1):  # a card
        return (1 if n == 0 else 2) if 2 <= x <= 4 and 1 <= y <= 5 else 0
    if n == 2:  # a cross
        return 2 if x == 3 or y == 3 else 0
    if n == 7:  # a ball
        return 3 if (x - 3) ** 2 + (y - 3) ** 2 <= 6 else 0
    if n in (10, 11):  # an arrow up (on) or down (off)
        t = y if n == 10 else 6 - y
        return (6 if n == 10 else 2) if abs(x - 3) <= t // 2 and t < 6 else 0
    if n < 12:  # nothing: a dot
        return 4 if x == 3 and y == 3 else 0
    if (x - 3) ** 2 + (y - 3) ** 2 > 9:  # a face, its mouth up, down or flat
        return 0
    mouth = {12: (5, 4, 5), 13: (4, 5, 4), 14: (5, 5, 5)}[n]
    return 0 if (y == 1 and x in (2, 4)) or (2 <= x <= 4 and y == mouth[x - 2]) else 5


INKS = [0x000000, 0xFFE040, 0xFF4040, 0xFFFFFF, 0x608060, 0x60A060, 0x40C040]
write('mark', png(7, 7, [0, 0xF08010], lambda x, y: 1 if 1 <= x <= 5 and 1 <= y <= 5 else 0), [(0, 0, 7, 7)])
write('bars', png(62, 6, [0, 0xF0F0F0, 0xF08010], lambda x, y: 1 + y // 3), [(0, 0, 62, 3), (0, 3, 62, 3)])
write('meters', png(92, 8, [0, 0xC0C0C0], lambda x, y: 1 if y in (0, 7) or x in (0, 39, 40, 91) else 0),
      [(0, 0, 40, 8), (40, 0, 52, 8)])
write('icons', png(105, 7, INKS, lambda x, y: icon(x // 7, x % 7, y)), [(7 * n, 0, 7, 7) for n in range(15)])
