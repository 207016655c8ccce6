#!/usr/bin/env python3
"""Writes src/main/resources/hdr, the text store, from tools/text.txt.

/hdr (big-endian): [0] language count, [1] default language, then one 32-bit offset per
language of its table. A table: 16-bit N, then N+1 16-bit offsets from the table start;
string id i is the UTF-16 chars between offsets i and i+1 (ids missing from text.txt are empty).
A placeholder {n} is written as a backslash and the char 48 + n.
"""
import os
import re
import struct

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
LANGUAGES = 3  # _en, _br, _co
DEFAULT = 0


def encode(text):
    if text == '""':
        return ''
    text = text.replace('\\n', '\n')
    return re.sub(r'\{(\d+)\}', lambda m: '\\' + chr(48 + int(m.group(1))), text)


def main():
    strings = {}
    with open(os.path.join(ROOT, 'tools', 'text.txt'), encoding='utf-8') as f:
        for line in f:
            line = line.rstrip('\n')
            if not line or line.startswith('#'):
                continue
            fields = line.split('\t')
            assert len(fields) == LANGUAGES + 1, line
            strings[int(fields[0])] = [encode(t) for t in fields[1:]]
    n = max(strings) + 1
    tables = []
    for lang in range(LANGUAGES):
        offsets, data = [], b''
        start = 2 + 2 * (n + 1)
        for i in range(n):
            offsets.append(start + len(data))
            data += strings.get(i, [''] * LANGUAGES)[lang].encode('utf-16-be')
        offsets.append(start + len(data))
        assert offsets[-1] < 0x10000
        tables.append(struct.pack('>H%dH' % (n + 1), n, *offsets) + data)
    out = bytes([LANGUAGES, DEFAULT])
    pos = 2 + 4 * LANGUAGES
    for t in tables:
        out += struct.pack('>I', pos)
        pos += len(t)
    out += b''.join(tables)
    with open(os.path.join(ROOT, 'src', 'main', 'resources', 'hdr'), 'wb') as f:
        f.write(out)


if __name__ == '__main__':
    main()
