#!/usr/bin/env python3
"""Writes the game's placeholder resources into src/main/resources: plain one-colour PNG images,
the image packs (each image a 4-byte big-endian length and its PNG bytes), silent MIDI files and
the 20 level maps. Run it from anywhere: python3 tools/make_resources.py"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def png(w, h, rgb):
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    rows = b''.join(b'\0' + bytes(rgb) * w for _ in range(h))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b''))


def write(name, data):
    path = os.path.join(OUT, name)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


def pack(name, images):
    write(name, b''.join(struct.pack('>I', len(p)) + p for p in (png(*i) for i in images)))


BLACK, WHITE, GREY, YELLOW = (0, 0, 0), (255, 255, 255), (120, 120, 120), (253, 197, 1)
PLAYER, GOLD, SKY, TILE = (220, 30, 30), (250, 220, 40), (120, 190, 240), (140, 90, 40)

# single images
write('title.png', png(176, 204, (20, 40, 120)))
write('start.png', png(176, 204, (20, 120, 60)))
write('jindu1.png', png(142, 8, GREY))
write('jindu2.png', png(1, 8, YELLOW))
write('gameover1.png', png(120, 30, (200, 0, 0)))
write('gameover2.png', png(24, 24, (0, 100, 110)))
for theme, colour in ((1, (230, 200, 120)), (2, (60, 150, 215)), (3, (90, 90, 80))):
    write('G%d.png' % theme, png(96, 56, colour))
write('paused.png', png(120, 40, GREY))
write('baoji.png', png(176, 150, GOLD))

# menu.bin in call order: rows 8-2 (8 is row 0 highlighted), decor 1, 5, 4, row 1, decor 3, 2, 0, rows 15-9, row 0;
# rows 0-7 plain, 8-15 highlighted
ROW, LIT, SPARK = (100, 14, (90, 90, 160)), (100, 14, YELLOW), (8, 8, WHITE)
pack('menu.bin', [LIT] + [ROW] * 6 + [(120, 30, (200, 60, 20)), SPARK, SPARK, ROW, SPARK, SPARK,
                  (24, 24, (0, 100, 110))] + [LIT] * 7 + [ROW])
pack('num.bin', [(8, 10, WHITE)] * 11)
pack('shu.bin', [(40, 40, YELLOW)] * 4)
# all.bin by slot, in call order
ALL = {80: (12, 12, GREY), 79: (12, 12, GREY), 78: (12, 12, GREY), 81: (12, 12, GREY),
       42: (6, 8, WHITE), 69: (12, 12, WHITE), 68: (12, 12, WHITE), 67: (12, 12, WHITE),
       41: (16, 16, PLAYER), 65: (8, 8, GOLD), 64: (12, 12, GOLD), 39: (4, 6, YELLOW),
       40: (60, 6, GREY), 199: (6, 8, PLAYER), 49: (8, 8, WHITE), 48: (8, 8, WHITE),
       47: (8, 8, WHITE), 9: (24, 24, (40, 120, 40)), 30: (24, 24, (40, 120, 40)),
       10: (24, 24, (40, 120, 40)), 11: (24, 24, (40, 120, 40))}
for slot in (1, 2, 4, 5, 3, 6, 7, 8):
    ALL[slot] = (16, 16, GOLD if slot != 6 else BLACK)
    ALL[slot + 30] = (16, 16, WHITE)
pack('all.bin', [ALL[s] for s in (80, 79, 78, 81, 42, 69, 68, 67, 33, 3, 35, 5, 38, 8, 37, 7, 34,
                                  4, 32, 2, 31, 1, 36, 6, 41, 65, 64, 39, 40, 199, 49, 48, 47,
                                  9, 30, 10, 11)])
# back1-3.bin: the far strip images[0], the middle strip images[89] and the near strip
# images[200] are 192 wide, the follower 24x32, every other image a 24x24 tile
FAR, MID, NEAR = (192, 150, SKY), (192, 40, (70, 110, 70)), (192, 20, (110, 80, 50))
FOLLOWER, T = (24, 32, (240, 140, 0)), (24, 24, TILE)
pack('back1.bin', [FOLLOWER, T, T, T, T, FOLLOWER, FOLLOWER, T, T, T, T, T, T, T, T, T, T, T,
                   T, MID, FAR, T, T, T, NEAR, T])
pack('back2.bin', [FOLLOWER, T, T, T, T, MID, T, FOLLOWER, FOLLOWER, FOLLOWER, FOLLOWER, T, T, T,
                   T, T, T, T, T, T, T, FAR, T, NEAR, T])
pack('back3.bin', [T, T, FOLLOWER, T, T, T, FOLLOWER, FOLLOWER, FOLLOWER, FOLLOWER, T, T, T, T, T,
                   T, T, T, T, T, MID, FAR, T, T, T, T, NEAR, T])
pack('mm.bin', [(24, 32, PLAYER)] * 28)
for name in ('ren1.bin', 'ren2.bin'):
    pack(name, [(24, 32, PLAYER)] * 3)
pack('wudi.bin', [(24, 24, WHITE)] * 3)

# silent MIDI: one track holding only its end
for track in ('menu', 'start', 'go', 'blast', 'win', 'gameover', 'gamecomplete'):
    write('music/%s.mid' % track, b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96)
          + b'MTrk' + struct.pack('>I', 4) + b'\0\xff\x2f\0')


# levels: 40 unused bytes, title and subtitle (50 bytes each) and, after 2 unused bytes, the story
# (200 bytes), all UTF-16LE; theme, width 200, height 1 (8 rows); the rows; lives, goal, difficulty
def text(s, size):
    return s.encode('utf-16-le').ljust(size, b'\0')


PLACES = {1: 'Beach', 2: 'Harbour', 3: 'Old town'}
WIDTH = 200
for level in range(1, 21):
    theme = (level - 1) % 3 + 1
    grid = [[0] * WIDTH for _ in range(8)]
    # obstacles on row 5, each followed by a flag on the ground that recovers its stumble
    count = 9 if level == 1 else 3 + level // 3
    step = 170 // count
    for i in range(count):
        col = 14 + i * step
        grid[5][col] = 18 + (i + level - 1) % 9
        grid[3][col + 3] = 3
    # pickups on the ground, then some up high for a jump or a high jump, and a bomb in the air
    goal = 0
    for col in range(8, 186, 3):
        if all(grid[r][c] == 0 for r in (3, 5) for c in (col - 1, col, col + 1)):
            grid[3][col] = (1, 2, 4, 5)[goal % 4]
            goal += 1
    for col in range(20, 186, 12):
        if grid[5][col] == 0:
            grid[6 + col // 12 % 2][col] = (2, 4, 5, 1)[col // 24 % 4]
    grid[6][100] = 6
    if level % 5 == 1:
        grid[6][60] = 8
    if level % 4 == 1:
        grid[3][184] = 7
    # scenery behind and in front, and on level 1 a hint shown over the player
    for col in range(4, 190, 9):
        grid[4][col] = 12 + col // 9 % 6
    for col in range(10, 190, 15):
        grid[1 + col % 2][col] = 9 + col // 15 % 3
    if level == 1:
        grid[0][10] = 1
    story = 'Run through the %s, pick up what you can and keep clear of what stands in your way.'
    data = (bytes(40) + text(PLACES[theme], 50) + text('Part %d' % level, 50) + bytes(2)
            + text(story % PLACES[theme].lower(), 200) + bytes([theme, WIDTH, 1])
            + b''.join(bytes(row) for row in grid) + bytes([3, goal, 1]))
    assert len(data) == 1948
    write('level%d.map' % level, data)
