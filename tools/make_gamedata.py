#!/usr/bin/env python3
"""Writes the game data into src/main/resources (all names invented):

/leagueandteamdata.bin  leagues and clubs, the layout LeagueManager.loadTeamData reads:
                        u8 leagues; per league u8 len, name, u8 clubs,
                        u8 0; per club u8 len, name (<= 8), u8 colour 1, 3 x 0, u8 colour 2,
                        3 x 0, u8 stadium (thousands), u8 formation, u8 rating, u8 0, u8 0,
                        u8 k = 14 + spares, k x u16 player ids (14 squad, then spares for the
                        transfer list), 4 x u8 squad index of the captain, penalty, free-kick
                        and corner taker.
/treedata.fmx           u16 n, then n records of 28 bytes (PlayerDatabase.loadTree).
/misc.bin               the fixed tables, as PlayerDatabase.loadMisc reads them: sponsor and
                        prize money scales, month lengths, weekly round dates from 6 Aug 2011,
                        kit colours, band of each position code, formations, ordinal suffixes.
/export_xx.fmx          match commentary of region xx: 4-byte header (byte 3 = 0: one byte
                        a character, ISO-8859-1), then per line a s32 length and the text.
/country_xx.bin         nationality names of region xx: per code a u8 length and the name
                        (ISO-8859-1).
Big-endian throughout. Players are generated from the club lists below with a fixed seed.
Position codes: 0 GK, 1 LB, 2 CB, 3 RB, 4 LM, 5 CM, 6 RM, 7 AM, 8 LW, 9 CF, 10 RW; 11 bench.
"""
import datetime
import os
import struct

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources")

# (name, rating) per club; league 0 is the largest, and in it every club has another club
# rated above its rating - 5 (LeagueManager.pickScoutTarget looks for one). The challenge
# fixtures (LeagueManager.startupData) name league-0 clubs up to 19.
LEAGUES = [
    ("Crown League", [
        ("Ashvale", 90), ("Brenmoor", 87), ("Caldwyn", 85), ("Dunmere", 84), ("Elmstow", 82),
        ("Farrowby", 80), ("Glenwold", 79), ("Harrowen", 78), ("Ivybank", 76), ("Kestow", 75),
        ("Lowbury", 74), ("Marrick", 72), ("Norwold", 71), ("Pellmoor", 70), ("Quarrow", 68),
        ("Redmarsh", 67), ("Stowfell", 66), ("Tarnby", 64), ("Umberly", 63), ("Wyvale", 61)]),
    ("Shield League", [
        ("Axmoor", 74), ("Belstow", 72), ("Corrick", 70), ("Deverby", 69), ("Eastholm", 67),
        ("Fulwyn", 66), ("Garnford", 65), ("Hollinby", 63), ("Irnsby", 62), ("Jessmere", 61),
        ("Kirwold", 60), ("Lanmere", 58), ("Mossby", 57), ("Nettlow", 56), ("Orvale", 55),
        ("Pryford", 53), ("Ravenby", 52), ("Selwold", 50)]),
]

# Kit colours (index 0..11); no two share a family under & 0xC0C0C0 (ScreenManager2.sameColourFamily).
COLOURS = [0xFFFFFF, 0x101010, 0xD01010, 0x1030D0, 0x10A030, 0xF0E020,
           0xF08010, 0x60B0F0, 0x801030, 0x102060, 0x7020A0, 0x909090]
KITS = [(2, 0), (3, 0), (0, 1), (5, 9), (4, 0), (8, 7), (6, 1), (7, 9), (10, 0), (1, 5), (9, 0), (11, 2)]

# Position code of the 11 places of each formation; places 11..19 are the bench (code 11).
FORMATIONS = [
    [0, 1, 2, 2, 3, 4, 5, 5, 6, 9, 9],    # 4-4-2
    [0, 1, 2, 2, 3, 5, 5, 7, 8, 9, 10],   # 4-3-3
    [0, 2, 2, 2, 4, 5, 5, 7, 6, 9, 9],    # 3-5-2
    [0, 1, 2, 2, 2, 3, 5, 5, 7, 9, 9],    # 5-3-2
    [0, 1, 2, 2, 3, 4, 5, 5, 7, 6, 9],    # 4-5-1
    [0, 2, 2, 2, 4, 5, 5, 6, 8, 9, 10],   # 3-4-3
]
BENCH = [0, 5, 9]    # squad places 11..13
SPARES = [2, 6]      # each club's two spare players, for the transfer list
BAND = [0, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3]    # LeagueManager.skillTable: band of codes 0..10
# Record bytes each band is judged by (PlayerDatabase.computeRating)
JUDGED = {0: [20], 1: [19, 22, 17], 2: [18, 20, 21], 3: [16, 22, 17]}

INITIALS = "ABCDEFGHJKLMNPRST"
STEMS = ["Bar", "Cal", "Dun", "Fen", "Gar", "Hal", "Kel", "Lor", "Mar", "Nor", "Pel", "Quin",
         "Ros", "Sal", "Tor", "Val", "Wen", "Yar", "Zel", "Bro", "Cor", "Dal", "Esk", "Fal",
         "Gil", "Hob", "Ing", "Jor", "Lam", "Mor"]
ENDS = ["ley", "ton", "wick", "ford", "mere", "by", "ham", "son", "well", "more", "dale",
        "ston", "holt", "cott", "field", "brook", "worth", "man", "ridge", "ell"]

# Nationality names by code, per region (English, Portuguese, Spanish)
COUNTRIES = {
    "_en": ["England", "Brazil", "Colombia", "Spain", "Portugal", "France", "Germany", "Italy",
            "Netherlands", "Argentina", "Scotland", "Ireland"],
    "_br": ["Inglaterra", "Brasil", "Colômbia", "Espanha", "Portugal", "França", "Alemanha",
            "Itália", "Holanda", "Argentina", "Escócia", "Irlanda"],
    "_co": ["Inglaterra", "Brasil", "Colombia", "España", "Portugal", "Francia", "Alemania",
            "Italia", "Holanda", "Argentina", "Escocia", "Irlanda"],
}

# Commentary lines, in entry order. PLAYER stands for the player the line is about, KEEPER for
# a side's keeper; "2-" before one of them means the other side (ScreenManager2.drawWrappedText).
COMMENTARY = {
    "_en": ["The referee blows and the match is under way.", "GOAL! PLAYER scores!",
            "PLAYER shoots, but 2-KEEPER saves.", "PLAYER shoots wide.",
            "PLAYER fouls 2-PLAYER. Free kick.", "PLAYER is booked.", "PLAYER is sent off!",
            "Corner kick, taken by PLAYER.", "PLAYER is hurt.", "PLAYER comes on.",
            "PLAYER is caught offside.", "Penalty! PLAYER steps up.", "Half time.",
            "The second half is under way.", "Extra time.", "Penalty shoot-out.", "Full time."],
    "_br": ["O árbitro apita e a partida começa.", "GOL! PLAYER marca!",
            "PLAYER chuta, mas 2-KEEPER defende.", "PLAYER chuta para fora.",
            "PLAYER derruba 2-PLAYER. Falta.", "PLAYER leva cartão amarelo.",
            "PLAYER é expulso!", "Escanteio, cobrado por PLAYER.", "PLAYER está machucado.",
            "PLAYER entra em campo.", "PLAYER está impedido.", "Pênalti! PLAYER vai cobrar.",
            "Intervalo.", "Começa o segundo tempo.", "Prorrogação.", "Disputa de pênaltis.",
            "Fim de jogo."],
    "_co": ["El árbitro pita y empieza el partido.", "¡GOL! Marca PLAYER.",
            "PLAYER dispara, pero 2-KEEPER ataja.", "PLAYER dispara desviado.",
            "PLAYER derriba a 2-PLAYER. Tiro libre.", "PLAYER ve la amarilla.",
            "¡Expulsado PLAYER!", "Tiro de esquina, lo cobra PLAYER.",
            "PLAYER está lesionado.", "Entra PLAYER.", "PLAYER está en fuera de juego.",
            "¡Penal! PLAYER se prepara.", "Descanso.", "Empieza el segundo tiempo.",
            "Prórroga.", "Tanda de penales.", "Final del partido."],
}

seed = 20110725


def rnd(n):
    """A number in 0..n-1 from a fixed linear congruential sequence"""
    global seed
    seed = (seed * 1103515245 + 12345) & 0x7FFFFFFF
    return (seed >> 8) % n


def player(code, rating, names):
    """A 28-byte record of a player of position code and about this rating"""
    while True:
        name = INITIALS[rnd(len(INITIALS))] + "." + STEMS[rnd(len(STEMS))] + ENDS[rnd(len(ENDS))]
        if name not in names:
            names.add(name)
            break
    rating = max(35, min(95, rating))
    attrs = [max(20, rating - 8 - rnd(16)) for _ in range(7)]
    judged = JUDGED[BAND[code]]
    for i, d in zip(judged, [3, -2, -1] if len(judged) == 3 else [0]):
        attrs[i - 16] = rating + d
    value = sum(attrs[i - 16] for i in judged) // len(judged)
    nation = 0 if rnd(2) else rnd(len(COUNTRIES["_en"]))
    return name.encode("ascii").ljust(16, b"\0") + bytes(attrs) + bytes([0, code, nation, 17 + rnd(18), value])


def build():
    teams, tree, names = bytes([len(LEAGUES)]), [], set()
    for league, (name, clubs) in enumerate(LEAGUES):
        teams += bytes([len(name)]) + name.encode("ascii") + bytes([len(clubs), 0])
        for c, (club, rating) in enumerate(clubs):
            formation = (c * 5 + league) % len(FORMATIONS)
            codes = FORMATIONS[formation] + BENCH + SPARES
            first = len(tree)
            for place, code in enumerate(codes):
                tree.append(player(code, rating - (0 if place < 11 else 5) + rnd(11) - 5, names))
            roles = []  # the best starter of the bands not yet given a role
            for bands in [(1, 2), (3,), (2,), (2, 3)]:
                roles.append(max((i for i in range(1, 11) if BAND[codes[i]] in bands and i not in roles),
                                 key=lambda i: tree[first + i][27]))
            kit = KITS[c % len(KITS)]
            teams += bytes([len(club)]) + club.encode("ascii") + bytes([kit[0], 0, 0, 0, kit[1], 0, 0, 0])
            teams += bytes([(rating - 40) * 2, formation, rating, 0, 0, len(codes)])
            teams += b"".join(struct.pack(">H", i) for i in range(first, first + len(codes)))
            teams += bytes(roles)
    return teams, struct.pack(">H", len(tree)) + b"".join(tree)


def misc():
    day = datetime.date(2011, 8, 6)
    rounds = [day + datetime.timedelta(weeks=w) for w in range(2 * max(len(c) for _, c in LEAGUES) - 2)]
    # millions for a club rated > 79, > 69, lower: sponsor (salaryScale), prize (transferScale);
    # buildSchedule's salary * rating must stay within an int, so a sponsor scale is at most 23
    out = bytes([23, 22, 16, 15, 12, 10, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31])
    out += bytes([len(rounds)]) + b"".join(struct.pack(">H", d.day << 10 | d.month << 5 | d.year - 2000) for d in rounds)
    out += bytes([len(COLOURS)]) + b"".join(struct.pack(">I", c)[1:] for c in COLOURS)
    out += bytes([len(BAND)]) + bytes(BAND)
    out += bytes([len(FORMATIONS)]) + b"".join(bytes(f + [11] * 9) for f in FORMATIONS)
    # ordinal suffix of each last digit: text 336 "st", 337 "nd", 338 "rd", 339 "th"
    out += bytes([3, 0, 1, 2, 3, 3, 3, 3, 3, 3])
    return out


def write(name, data):
    with open(os.path.join(OUT, name), "wb") as f:
        f.write(data)


if __name__ == "__main__":
    teams, tree = build()
    write("leagueandteamdata.bin", teams)
    write("treedata.fmx", tree)
    write("misc.bin", misc())
    for region in COUNTRIES:
        write("country%s.bin" % region, b"".join(bytes([len(n)]) + n.encode("latin-1") for n in COUNTRIES[region]))
        write("export%s.fmx" % region, bytes(4) + b"".join(
            struct.pack(">i", len(t.encode("latin-1"))) + t.encode("latin-1") for t in COMMENTARY[region]))
