#!/usr/bin/env python3
"""Rebuilds the placeholder resources under src/main/resources: PNG art, .irf packs
(int count, per entry {UTF name, int offset, int size}, then the data), sounds and
/lang/en.lang (writeUTF key/value pairs) from tools/en.lang.txt. Standard library only."""
import math, os, random, struct, zlib

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, '..', 'src', 'main', 'resources')
GAMES = [1, 2]  # game numbers in /data/m_games.irf

# 3x5 pixel glyphs, rows top to bottom
GLYPHS = {
    'A': '010101111101101', 'B': '110101110101110', 'C': '011100100100011',
    'D': '110101101101110', 'E': '111100110100111', 'G': '011100101101011',
    'I': '111010010010111', 'K': '101101110101101', 'L': '100100100100111',
    'M': '101111111101101', 'N': '110101101101101', 'O': '010101101101010',
    'S': '011100010001110', 'T': '111010010010010', 'U': '101101101101111',
    'X': '101101010101101', 'Y': '101101010010010', 'R': '110101110101101',
    '1': '010110010010111', '2': '110001010100111', '<': '001010100010001',
    '.': '000000000000010', ' ': '000000000000000',
}


class Canvas:
    def __init__(self, w, h, rgb=None):
        self.w, self.h = w, h
        self.px = [[(0, 0, 0, 0) if rgb is None else rgb + (255,)] * w for _ in range(h)]

    def set(self, x, y, rgb):
        if 0 <= x < self.w and 0 <= y < self.h:
            self.px[y][x] = rgb + (255,)

    def fill(self, x, y, w, h, rgb):
        for j in range(y, y + h):
            for i in range(x, x + w):
                self.set(i, j, rgb)

    def rect(self, x, y, w, h, rgb):
        for i in range(x, x + w):
            self.set(i, y, rgb); self.set(i, y + h - 1, rgb)
        for j in range(y, y + h):
            self.set(x, j, rgb); self.set(x + w - 1, j, rgb)

    def text(self, x, y, s, rgb, scale=1):
        for ch in s:
            g = GLYPHS[ch]
            for k, bit in enumerate(g):
                if bit == '1':
                    self.fill(x + (k % 3) * scale, y + (k // 3) * scale, scale, scale, rgb)
            x += 4 * scale

    def png(self):
        raw = b''.join(b'\0' + b''.join(struct.pack('4B', *p) for p in row) for row in self.px)
        chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
        return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', self.w, self.h, 8, 6, 0, 0, 0))
                + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def text_width(s, scale=1):
    return (4 * len(s) - 1) * scale


NAVY, WATER, GRID, WHITE = (0x10, 0x20, 0x40), (0x20, 0x60, 0xa0), (0x50, 0x90, 0xd0), (255, 255, 255)
GREY, DARK, RED, ORANGE, YELLOW = (0x98, 0x98, 0x98), (0x40, 0x40, 0x40), (0xe0, 0x10, 0x10), (0xff, 0x90, 0x20), (0xff, 0xe0, 0x40)


def board(c, x0, y0):
    c.fill(x0, y0, 90, 90, WATER)
    for k in range(11):
        c.fill(x0 + 9 * k, y0, 1, 91, GRID)
        c.fill(x0, y0 + 9 * k, 91, 1, GRID)


def field():
    c = Canvas(128, 128, NAVY)
    board(c, 18, 13)
    return c


def title_image(caption):
    c = Canvas(128, 128, NAVY)
    c.text((128 - text_width('SEA BATTLE', 2)) // 2, 20, 'SEA BATTLE', YELLOW, 2)
    c.fill(34, 60, 60, 10, GREY)  # a ship
    c.rect(34, 60, 60, 10, DARK)
    c.fill(54, 52, 16, 8, GREY)
    c.fill(10, 70, 108, 20, WATER)
    c.text((128 - text_width(caption)) // 2, 100, caption, WHITE)
    return c


def cells():
    c = Canvas(54, 36)
    # row 0: blank, shot water dot, cursor frame, unused, aim, unused
    c.fill(9 + 3, 3, 3, 3, NAVY)
    c.rect(18, 0, 9, 9, YELLOW)
    c.rect(18 + 1, 1, 7, 7, YELLOW)
    c.rect(36, 0, 9, 9, RED)
    c.fill(36 + 4, 2, 1, 5, RED); c.fill(36 + 2, 4, 5, 1, RED)
    for f in range(6):
        x = 9 * f
        for k in range(1, 8):  # row 1: burning ship, red cross with a moving flame
            c.set(x + k, 9 + k, RED); c.set(x + 8 - k, 9 + k, RED)
        c.set(x + 1 + f, 9 + 1, ORANGE); c.set(x + 7 - f, 9 + 7, YELLOW)
        r = [1, 2, 3, 4, 3, 1][f]  # row 2: miss splash rings
        for a in range(16):
            c.set(x + 4 + round(r * math.cos(a * math.pi / 8)), 18 + 4 + round(r * math.sin(a * math.pi / 8)), WHITE)
        n = f + 1  # row 3: hit, growing cross
        for k in range(4 - min(n, 4), 5 + min(n, 4)):
            c.set(x + k, 27 + k, RED if f > 2 else ORANGE); c.set(x + 8 - k, 27 + k, RED if f > 2 else ORANGE)
    return c


def ships():
    c = Canvas(63, 9)
    # (left, top, right, bottom) insets: horizontal head/middle/tail, vertical tail/middle/head, single
    insets = [(1, 1, 0, 1), (0, 1, 0, 1), (0, 1, 1, 1), (2, 0, 1, 1), (2, 0, 1, 0), (2, 1, 1, 0), (2, 1, 1, 1)]
    for f, (l, t, r, b) in enumerate(insets):
        x0, x1, y0, y1 = 9 * f + l, 9 * f + 8 - r, t, 8 - b
        c.fill(x0, y0, x1 - x0 + 1, y1 - y0 + 1, GREY)
        if l: c.fill(x0, y0, 1, y1 - y0 + 1, DARK)
        if r: c.fill(x1, y0, 1, y1 - y0 + 1, DARK)
        if t: c.fill(x0, y0, x1 - x0 + 1, 1, DARK)
        if b: c.fill(x0, y1, x1 - x0 + 1, 1, DARK)
    return c


def soft():
    # game key, back, ok, no, exit, link, menu, wait (lock), next, buy
    labels = ['<<', 'BCK', 'OK', 'NO', 'EXT', 'LNK', 'MNU', '...', 'NXT', 'BUY']
    c = Canvas(15 * len(labels), 8)
    for f, s in enumerate(labels):
        c.fill(15 * f, 0, 15, 8, (0x30, 0x30, 0x50))
        c.rect(15 * f, 0, 15, 8, GREY)
        c.text(15 * f + (15 - text_width(s)) // 2 + (15 - text_width(s)) % 2, 2 - 1, s, WHITE)
    return c


def selector():
    c = Canvas(118, 36)
    for row, (fill, border) in enumerate([((0x20, 0x38, 0x58), (0x50, 0x70, 0xa0)),
                                          ((0x30, 0x60, 0xa0), YELLOW), ((0x30, 0x30, 0x30), (0x60, 0x60, 0x60))]):
        c.fill(0, 12 * row, 118, 12, fill)
        c.rect(0, 12 * row, 118, 12, border)
    return c


def irf(entries):
    table, data = b'', b''
    for name, blob in entries:
        n = name.encode('utf-8')
        table += struct.pack('>H', len(n)) + n + struct.pack('>ii', len(data), len(blob))
        data += blob
    return struct.pack('>i', len(entries)) + table + data


def wav(seconds, noise, freq):
    rate, n = 8000, int(8000 * seconds)
    rnd = random.Random(freq)
    pcm = bytes(int(128 + 100 * (1 - i / n) * (rnd.uniform(-1, 1) if noise else math.sin(2 * math.pi * freq * i / rate)))
                for i in range(n))
    fmt = struct.pack('<HHIIHH', 1, 1, rate, rate, 1, 8)
    body = b'WAVE' + b'fmt ' + struct.pack('<I', len(fmt)) + fmt + b'data' + struct.pack('<I', len(pcm)) + pcm
    return b'RIFF' + struct.pack('<I', len(body)) + body


def utf(s):
    b = s.encode('utf-8')  # Java modified UTF-8 equals UTF-8 for these texts (no NUL, BMP only)
    return struct.pack('>H', len(b)) + b


def write(rel, data):
    path = os.path.join(OUT, rel)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)
    print(rel, len(data))


def main():
    write('img/field.png', field().png())
    write('img/logo.png', title_image('').png())
    write('img/intro.png', title_image('LOADING...').png())
    write('img/splash.png', title_image('').png())
    write('img/cells.png', cells().png())
    write('img/ships.png', ships().png())
    write('img/soft.png', soft().png())
    write('img/selector.png', selector().png())
    games = [('indexes', bytes(GAMES))]
    for g in GAMES:
        c = Canvas(100, 40, NAVY)
        c.rect(0, 0, 100, 40, YELLOW)
        c.text((100 - text_width('GAME %d' % g, 2)) // 2, 15, 'GAME %d' % g, WHITE, 2)
        games.append(('game_%d' % g, c.png()))
    write('data/m_games.irf', irf(games))
    sounds = b''
    for w in (wav(0.12, False, 300), wav(0.3, True, 1)):  # 0 miss (short tone), 1 hit (noise burst)
        sounds += struct.pack('>bbi', 2, 1, len(w)) + w
    write('data/sounds.irf', irf([('sounds', sounds)]))
    lang = b''
    with open(os.path.join(HERE, 'en.lang.txt'), encoding='utf-8') as f:
        for line in f:
            line = line.rstrip('\n')
            if line and not line.startswith('#'):
                key, value = line.split('=', 1)
                lang += utf(key) + utf(value.replace('\\n', '\n'))
    write('lang/en.lang', lang)


if __name__ == '__main__':
    main()
