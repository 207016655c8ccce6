#!/usr/bin/env python3
"""Writes src/main/resources/moregames, the text of the overlay state 8 opens
with open("mnu") (see Screen.java): ASCII lines ending in '\\n'; a line
"[name]" starts a section, whose rows run to the next line starting with '['.
The titles are invented."""
import os

LINES = [
    "[mnu]",
    "MORE GAMES",
    "",
    "Pocket Striker",
    "Goalpost Rally",
    "Midfield Maestro",
    "Penalty Shootout",
    "Sunday League Cup",
    "Touchline Tactics",
    "Keeper Reflex",
    "",
    "Press a softkey",
    "to go back",
]

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources", "moregames")

if __name__ == "__main__":
    os.makedirs(os.path.dirname(OUT), exist_ok=True)
    with open(OUT, "wb") as f:
        f.write("".join(line + "\n" for line in LINES).encode("ascii"))
