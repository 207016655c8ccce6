#!/usr/bin/env python3
"""Writes the two whistle sounds as minimal valid MIDI files (format 0, one track, one note)."""
import os, struct

OUT = os.path.join(os.path.dirname(__file__), '..', 'src', 'main', 'resources')


def midi(note, ticks):
    # program change to whistle (78), note on, note off after `ticks`, end of track
    events = bytes([0x00, 0xC0, 78, 0x00, 0x90, note, 100]) + bytes([ticks, 0x80, note, 0, 0x00, 0xFF, 0x2F, 0x00])
    return (b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96)
            + b'MTrk' + struct.pack('>I', len(events)) + events)


for name, note, ticks in (('whistle1.mid', 84, 48), ('whistle2.mid', 88, 120)):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(midi(note, ticks))
