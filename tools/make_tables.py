#!/usr/bin/env python3
"""Writes the tables GameController reads in state 10 into src/main/resources.

/data0.bin  the resource index read through new DataStream(0): big-endian
            ints, multiple of 4 bytes. Every resource is a file of its own, so
            the index has no entries and the file is empty.
/sintab.bin quarter sine wave: 128 big-endian u16, entry j = sin(j*pi/256)
            scaled by 65536 (state 10 mirrors and negates it into 512 entries,
            with 0x10000 at entry 128).
/atan.bin   angles of a full turn = 256, delta coded in 32 bytes:
            [0..15]  8 rows (one per octant) of (start, step), signed bytes;
            [16..23] 64 bits, highest bit first, shared by all rows: entry k
                     of a row is start + step * (bits set among bits 0..k-1),
                     so bit k is set when atan((k+1)/64) rounds one unit
                     higher than atan(k/64);
            [24..31] each row's value at ratio 64/64 (the diagonal).
"""
import math
import os
import struct

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources")


def sintab():
    return b"".join(struct.pack(">H", round(65536 * math.sin(j * math.pi / 256))) for j in range(128))


def atan():
    # angle of ratio k/64 in units of 1/256 turn
    a = [round(math.atan(k / 64) * 128 / math.pi) for k in range(65)]
    rows = [(0, 1), (64, -1), (64, 1), (128, -1), (128, 1), (192, -1), (192, 1), (256, -1)]
    bits = 0
    for k in range(64):
        bits = bits << 1 | (a[k + 1] - a[k])
    out = bytearray()
    for start, step in rows:
        out += struct.pack("bb", (start + 128) % 256 - 128, step)
    out += bits.to_bytes(8, "big")
    for start, step in rows:
        out.append((start + step * a[64]) % 256)
    return bytes(out)


def main():
    os.makedirs(OUT, exist_ok=True)
    for name, data in (("data0.bin", b""), ("sintab.bin", sintab()), ("atan.bin", atan())):
        with open(os.path.join(OUT, name), "wb") as f:
            f.write(data)


if __name__ == "__main__":
    main()
