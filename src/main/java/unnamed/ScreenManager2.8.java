package unnamed;

final class ScreenManager2 {

	public static byte[] rawData;
	private static int[][] indexTable;
	private static boolean flagA;
	private static int counter;
	private static boolean secondaryActive;
	private static boolean active = false;
	private static int[] bufferCounts;
	private static int dataPos;
	private static int bankOffset;
	private static short[] hudValues = new short[2];
	private static short[] altShorts = new short[2];
	public static int[] flags;
	public static int currentPos;
	private static int[] coordinates = new int[8];
	private static String statusText;
	private static int gold;
	private static int pageSize;
	private static int selectedIndex;
	private static int baseIndex;
	private static int itemCount;
	public static int lastMenuX;
	public static int lastCount;
	private static byte activeIndex;
	private static short lastCellIndex;
	private static char[] charLabel;
	private static short[][] cachedRows;
	private static byte menuSlot;
	private static byte[][] animFrames;
	private static byte[] animData;
	private static int[] keyMap;

	private static void drawPanel(int screenId, int mode) {
		int showMatchHeader = 0;
		// Budget is one million per step above flags[10], e.g. flags[10] = 2 gives 3,000,000. It
		// is read before cases 50 and 25 overwrite flags[10].
		int budget = (flags[10] + 1) * 1000000;
		try {
			bufferCounts[0] = 0;
			showText("", 0, 0);
			showText("", 0, 1);
			if(GameState.userTeamId < GameState.teamCount) {
				int nameLen = 0;
				// Slot records start at byte 18 of a team's data and are 72 bytes each. The first
				// up to 8 bytes are the name, ended by a zero byte or by the limit.
				int nameOffset = 18 + 72 * GameState.userSlot;

                while (GameState.teamData[GameState.userTeamId][nameOffset + nameLen] != 0 && nameLen < 8) {
                    ++nameLen;
                }

				appendBytes(GameState.teamData[GameState.userTeamId], nameOffset, nameLen, 0, 2, false);
				// Moves 23 bytes past the slot record start, the same byte that case 17 reads at
				// recordOffset + 23.
				nameOffset = nameOffset + 18 + 5;
				flags[245] = GameState.teamData[GameState.userTeamId][nameOffset];
			} else {
				showNumber(328, 0, 2);
			}

			int yearWidth = digitWidth(GameState.getYear(GameState.currentEventId));
			showNumber(336, yearWidth, 3);
			showNumber(309, 0, 4);

            // The balance is recomputed from its parts on every draw and stored back into
            // GameState, so case 13 shows this value.
            GameState.bankBalance = GameState.sponsorIncome + GameState.gateIncome + GameState.prizeIncome + GameState.transferIncome - GameState.costsPaid - GameState.wagesPaid;
			showChars(formatGrouped(GameState.bankBalance, charLabel), 0, 5);
			showChars(formatGrouped(budget, charLabel), 0, 6);
			// Units of 250,000, e.g. 4 gives 1,000,000.
			showChars(formatGrouped(GameState.playerBuffer[27] * 250000, charLabel), 0, 7);
			String label = "";
			showText("", 0, 8);
			// Months are stored zero-based here, e.g. a getMonth of 1 gives 0.
			keyMap[1] = GameState.getMonth(GameState.currentEventId) - 1;
			flags[1] = TimeUtil.clampTo(flags[1], 0);
			int month = GameState.getMonth(GameState.currentEventId) - 1;
			flags[248] = month;
			int year = GameState.getYear(GameState.currentEventId);
			flags[230] = year;

			flags[231] = GameState.getDay(GameState.currentEventId) + 2000;

            if (GameState.spareShort >= 0) {
				byte[] buffer = GameState.playerBuffer;
				int bufferLen;

                for (bufferLen = 0; buffer[bufferLen] != 0 && bufferLen < 16; ++bufferLen) {
                }

				appendBytes(buffer, 0, bufferLen, 0, 9, true);
			} else {
				showText(" ", 0, 9);
			}

            int otherLen = 0;
			int otherOffset = 18 + 72 * GameState.spareByteN;

			while (GameState.teamData[GameState.spareByteM][otherOffset + otherLen] != 0 && otherLen < 8) {
                ++otherLen;
            }

			appendBytes(GameState.teamData[GameState.spareByteM], otherOffset, otherLen, 0, 10, false);
			char[] amountChars = formatGrouped(GameState.spareIntI * 250000, charLabel);
			showChars(amountChars, 0, 11);

            for (int line = 0; line < 5; ++line) {
				showText("", 0, line + 12);
			}

            int position = GameState.getCurrentPosition();
			showNumber(336, digitWidth(position), 17);
			if(GameState.teamData != null && GameState.userTeamId < GameState.teamCount) {
				int teamLen = 0;

				while (GameState.teamData[GameState.userTeamId][teamLen] != 0 && teamLen < 16) {
                    ++teamLen;
                }

				appendBytes(GameState.teamData[GameState.userTeamId], 0, teamLen, 0, 18, false);
			} else {
				showNumber(328, 0, 18);
			}

			showChars(formatGrouped((flags[7] + 1) * 250000, charLabel), 0, 19);
			showText(" ", 0, 20);
			// Rows 21 and 22 are filled only when both menu indices are non-negative and a lineup
			// exists. Otherwise both are blanked.
			if(lastMenuX >= 0 && lastCount >= 0 && GameState.lineupOrder != null) {
				short firstId = GameState.getPlayerId(GameState.userTeamId, GameState.userSlot, lastCount);
				int firstIdsOffset = 18 + 72 * GameState.userSlot + 24;
				int firstFound = 0;
				int secondFound = 0;

				for(int slot = 0; slot < 20; ++slot) {
					// Player ids are 20 shorts, 2 bytes apart, starting 24 bytes into the slot
					// record. Every matching slot appends to row 21, and the blank is written only
					// when none matched.
					if(TimeUtil.readShortAt(GameState.teamData[GameState.userTeamId], firstIdsOffset + (slot << 1)) == firstId) {
						int nameLength = stringLength(GameState.playerStats[slot], 0, 16);
						appendBytes(GameState.playerStats[slot], 0, nameLength, 0, 21, true);
						firstFound = 1;
					}
				}

				short secondId = GameState.getPlayerId(GameState.userTeamId, GameState.userSlot, lastMenuX);
				int secondIdsOffset = 18 + 72 * GameState.userSlot + 24;

				for(int slot = 0; slot < 20; ++slot) {
					if(TimeUtil.readShortAt(GameState.teamData[GameState.userTeamId], secondIdsOffset + (slot << 1)) == secondId) {
						int nameLength = stringLength(GameState.playerStats[slot], 0, 16);
						appendBytes(GameState.playerStats[slot], 0, nameLength, 0, 22, true);
						secondFound = 1;
					}
				}

                if (firstFound == 0) {
                    showText("", 0, 21);
                }

                if (secondFound == 0) {
                    showText("", 0, 22);
                }
            } else {
				showText("", 0, 21);
				showText("", 0, 22);
			}

			showValue(flags[230], 23);
			showValue(flags[231], 24);
			showValue(position, 25);
			showValue(flags[7], 27);
			showText("", 0, -1);
			showChars(formatGrouped(gold, charLabel), 0, 29);
			// Moves the count past the fixed rows 0-29 filled above, so the per-screen entries
			// passed row -1 start at index 30 and do not land on them.
			bufferCounts[0] = 30;
			int passCount = 1;
			if(flagA) {
				++passCount;
			}

			if(secondaryActive) {
				++passCount;
			}

            // Up to three passes draw overlays before the base screen. With both flags set the
            // order is counter, indexTable[1][5], screenId. With only secondaryActive set, pass 0
            // falls through to screenId and pass 1 draws indexTable[1][5].
            for (int pass = 0; pass < passCount; ++pass) {
				int screen;
                if (pass == 0 && flagA) {
                    screen = counter;
                } else if (pass == 1 && secondaryActive) {
                    screen = indexTable[1][5];
                } else {
                    screen = screenId;
                }

                // showsHeader starts from the previous pass's value and is only ever set to 1, so
                // the header is drawn if any pass's screen asks for it.
                int showsHeader = showMatchHeader;
                switch (screen) {
                    case -123:
                    case 50: {
                        int homeOffset = 18 + 72 * GameState.matchSetup[3];
                        int homeLen;

                        for(homeLen = 0; GameState.teamData[GameState.matchSetup[6]][homeOffset + homeLen] != 0 && homeLen < 8; ++homeLen) {
                        }

                        appendBytes(GameState.teamData[GameState.matchSetup[6]], homeOffset, homeLen, 0, -1, false);
                        flags[10] = bufferCounts[0] - 1;
                        int awayOffset = 18 + 72 * GameState.matchSetup[4];
                        int awayLen;

                        for(awayLen = 0; GameState.teamData[GameState.matchSetup[7]][awayOffset + awayLen] != 0 && awayLen < 8; ++awayLen) {
                        }

                        appendBytes(GameState.teamData[GameState.matchSetup[7]], awayOffset, awayLen, 0, -1, false);
                        flags[11] = bufferCounts[0] - 1;
                        // Keeps only the low two bits, so the value is 0-3.
                        flags[12] = GameState.matchSetup[5] & 3;
                        break;
                    }
                    case 22:
                        showValue(flags[187], 30);
                    // Case 22 has no break, so after writing flags[187] to row 30 it also sets
                    // showsHeader.
                    case -118:
                    case 20:
                    case 23:
                    case 32:
                    case 35:
                    case 36:
                    case 37:
                        showsHeader = 1;
                        break;
                    case -117:
                    case 25:
                    case 26:
                    case 28:
                    case 29:
                        showsHeader = 1;
                        if(GameState.teamData != null) {
                            showValue(0, 30);
                            if(screen == 25) {
                                int slotLen = 0;
                                int slotOffset = 18 + 72 * GameState.previousSlot;

                                while(GameState.teamData[GameState.previousTeam][slotOffset + slotLen] != 0 && slotLen < 8) {
                                    ++slotLen;
                                }

                                appendBytes(GameState.teamData[GameState.previousTeam], slotOffset, slotLen, 0, -1, false);
                                flags[10] = bufferCounts[0] - 1;
                            }

                            int recordOffset = 18 + GameState.previousSlot * 72;
                            short fourthRoleId;
                            short secondRoleId;
                            short thirdRoleId;
                            short firstRoleId;
                            // Screens 25 and 26 take the four role holders from the team record.
                            // The others take them from the match engine's rowStats for the
                            // current side.
                            if(screen != 25 && screen != 26) {
                                int side = MatchEngine.currentSide;
                                fourthRoleId = MatchEngine.rowStats[side][3];
                                secondRoleId = MatchEngine.rowStats[side][1];
                                firstRoleId = MatchEngine.rowStats[side][0];
                                thirdRoleId = MatchEngine.rowStats[side][2];
                            } else {
                                // Role holders are stored as big-endian shorts in the team record
                                fourthRoleId = (short)((GameState.teamData[GameState.previousTeam][recordOffset + 70] & 255) << 8 | GameState.teamData[GameState.previousTeam][recordOffset + 71] & 255);
                                secondRoleId = (short)((GameState.teamData[GameState.previousTeam][recordOffset + 66] & 255) << 8 | GameState.teamData[GameState.previousTeam][recordOffset + 67] & 255);
                                thirdRoleId = (short)((GameState.teamData[GameState.previousTeam][recordOffset + 68] & 255) << 8 | GameState.teamData[GameState.previousTeam][recordOffset + 69] & 255);
                                firstRoleId = (short)((GameState.teamData[GameState.previousTeam][recordOffset + 64] & 255) << 8 | GameState.teamData[GameState.previousTeam][recordOffset + 65] & 255);
                            }

                            int formationOffset = 18 + GameState.previousSlot * 72;
                            byte formation = GameState.teamData[GameState.previousTeam][formationOffset + 20];
                            new StringBuffer().append("Formation: ").append(formation).toString();
                            animFrames = GameState.tempStats;
                            animData = GameState.lineupOrder[1];
                            // Only the user's own team and slot use the live stats and
                            // lineupOrder[0]. Every other team gets a record built by
                            // MatchEngine.buildRecord, with the status, duration and flag values
                            // zeroed.
                            if(GameState.previousTeam == GameState.userTeamId && GameState.previousSlot == GameState.userSlot) {
                                animFrames = GameState.playerStats;
                                animData = GameState.lineupOrder[0];
                            }

                            // The bound row + baseIndex < baseIndex + pageSize is the same as row
                            // < pageSize. Per-row values sit in 11-wide blocks (17, 28, 61, 72
                            // through 193), so a page of more than 11 rows would spill into the
                            // next block.
                            for(int row = 0; row + baseIndex < baseIndex + pageSize && row + baseIndex < itemCount; ++row) {
                                flags[row + 61] = MatchEngine.lookup[formation][row + baseIndex];
                                byte statsIndex = 0;
                                byte[] record;
                                short playerId;
                                if(GameState.previousTeam == GameState.userTeamId && GameState.previousSlot == GameState.userSlot) {
                                    // Screens 28, 29 and -117 reach the record through the lineup
                                    // order, so statsIndex is a real row. Other screens take
                                    // records in list order and leave statsIndex at -1.
                                    if(screen != 28 && screen != 29 && screen != -117) {
                                        record = animFrames[row + baseIndex];
                                        statsIndex = -1;
                                    } else {
                                        byte lineupIndex = animData[row + baseIndex];
                                        record = animFrames[lineupIndex];
                                        statsIndex = lineupIndex;
                                    }

                                    playerId = GameState.getPlayerId(GameState.userTeamId, GameState.userSlot, row + baseIndex);
                                    if(currentPos == 28) {
                                        flags[row + 72] = record[31];
                                        flags[row + 193] = MatchEngine.attributes[statsIndex][5];
                                    } else {
                                        flags[row + 72] = record[31];
                                        flags[row + 193] = GameState.getStatusDuration(record[30]);
                                    }

                                    flags[row + 94] = 0;
                                    if((record[30] & 4) != 0) {
                                        flags[row + 94] = 1;
                                    }
                                } else {
                                    record = MatchEngine.buildRecord(playerId = GameState.getPlayerId(GameState.previousTeam, GameState.previousSlot, row + baseIndex), GameState.playerBuffer);
                                    flags[row + 72] = 0;
                                    flags[row + 193] = 0;
                                    flags[row + 94] = 0;
                                }

                                appendTruncated(record, 0, 16, 11, 0, -1, true);
                                flags[row + 83] = bufferCounts[0] - 1;
                                byte shirtNumber = record[24];
                                flags[row + 17] = shirtNumber;
                                int average = averagePixel(record, flags[row + 61]);
                                flags[row + 182] = average;
                                if(statsIndex >= 0) {
                                    flags[row + 206] = MatchEngine.attributes[statsIndex][2];
                                } else {
                                    // With no stats row, the value is record[28] shifted up a
                                    // byte, e.g. 3 becomes 768.
                                    flags[row + 206] = record[28] << 8;
                                }

                                if(screen != 29) {
                                    flags[row + 138] = fourthRoleId == playerId?1:0;
                                    flags[row + 149] = secondRoleId == playerId?1:0;
                                    flags[row + 160] = thirdRoleId == playerId?1:0;
                                    flags[row + 171] = firstRoleId == playerId?1:0;
                                } else if(screen == 29) {
                                    // Integer division truncates toward zero, so -250 gives -2 and
                                    // 199 gives 1. The sign of the raw value picks the text
                                    // variant added next.
                                    flags[row + 127] = MatchEngine.attributes[statsIndex][0] / 100;
                                    showValue(flags[row + 127], 30);
                                    if(MatchEngine.attributes[statsIndex][0] < 0) {
                                        showNumber(373, 1, -1);
                                        flags[row + 116] = bufferCounts[0] - 1;
                                    } else {
                                        showNumber(373, 0, -1);
                                        flags[row + 116] = bufferCounts[0] - 1;
                                    }
                                }

                                // The active row is marked 1. Other rows get 5 when any of the low
                                // three bits of record[31] is set, and 0 otherwise.
                                if(activeIndex != row + baseIndex) {
                                    if((record[31] & 7) == 0) {
                                        flags[row + 28] = 0;
                                    } else {
                                        flags[row + 28] = 5;
                                    }
                                } else {
                                    flags[row + 28] = 1;
                                }

                                // Each skill band maps to a fixed value. A band outside 0-4 leaves
                                // the previous flags entry unchanged.
                                switch(GameState.getSkillBand(formation, row + baseIndex)) {
                                    case 0:
                                        flags[row + 105] = 12355349;
                                        break;
                                    case 1:
                                        flags[row + 105] = 1094478;
                                        break;
                                    case 2:
                                        flags[row + 105] = 2663930;
                                        break;
                                    case 3:
                                        flags[row + 105] = 15478582;
                                        break;
                                    case 4:
                                        flags[row + 105] = 1118240;
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        break;
                    case 6: {
                        cachedRows = new short[20][];
                        int eventSlot = GameState.eventIndex - 1;

                        // Populate array from newest to oldest
                        for (int row = 0; row < 20; row++) {
                            if (eventSlot < 0) {
                                eventSlot = 19;
                            }
                            cachedRows[row] = GameState.recentEvents[eventSlot];
                            eventSlot--;
                        }

                        flags[46] = 0;
                        for (int row = 0; row < pageSize; row++) {
                            if (row + baseIndex < itemCount) {
                                short[] event = cachedRows[row + baseIndex];
                                // Four flags per row: a state value, lowered by 2 for the selected
                                // row, then the indices of the three entries added for that row.
                                flags[0 + (row << 2)] = event[7] + 2;
                                if (baseIndex + row == selectedIndex) {
                                    flags[0 + (row << 2)] -= 2;
                                }

                                showNumber(112, event[3], -1);
                                flags[1 + (row << 2)] = bufferCounts[0] - 1;

                                // flags[164..166] are shared scratch values that showTime reads,
                                // so they must be set right before each call.
                                flags[164] = GameState.getYear(event[1]);
                                flags[165] = GameState.getMonth(event[1]);
                                flags[166] = GameState.getDay(event[1]);
                                showTime();
                                flags[2 + (row << 2)] = bufferCounts[0] - 1;

                                if (baseIndex + row == selectedIndex) {
                                    flags[45] = bufferCounts[0] - 1;
                                    flags[46] = 1;
                                }

                                showNumber(125, event[4], -1);
                                flags[3 + (row << 2)] = bufferCounts[0] - 1;
                            }
                        }
                        break;
                    }
                    case 7: {
                        flags[7] = 112;
                        // Reads cachedRows as left by an earlier case 6 pass. Before any case 6 it
                        // is still null, and the exception ends the build in the catch.
                        flags[8] = cachedRows[selectedIndex][3];

                        short eventDate = cachedRows[selectedIndex][1];
                        flags[164] = GameState.getYear(eventDate);
                        flags[165] = GameState.getMonth(eventDate);
                        flags[166] = GameState.getDay(eventDate);
                        showTime();
                        flags[11] = bufferCounts[0] - 1;
                        break;
                    }
                    case 8:
                    case 9:
                    case 10: {
                        showValue(flags[232], -1);
                        showValue(flags[218], -1);
                        showValue(flags[219], -1);
                        showValue(flags[222], -1);
                        int nameLen;

                        for(nameLen = 0; GameState.playerBuffer[nameLen] != 0 && nameLen < 16; ++nameLen) {
                        }

                        appendBytes(GameState.playerBuffer, 0, nameLen, 0, -1, true);
                        flags[3] = bufferCounts[0] - 1;
                        // The low byte of the location is the team and the next byte is the slot.
                        // A negative value means not found and shows placeholder text instead.
                        int location = GameState.findPlayerLocation(lastCellIndex);
                        int locationTeam = location & 255;
                        int locationOffset = 18 + 72 * (location >> 8 & 255);
                        if(location >= 0) {
                            int teamNameLen;
                            for(teamNameLen = 0; GameState.teamData[locationTeam][locationOffset + teamNameLen] != 0 && teamNameLen < 8; ++teamNameLen) {
                            }

                            appendBytes(GameState.teamData[locationTeam], locationOffset, teamNameLen, 0, -1, false);
                            flags[4] = bufferCounts[0] - 1;
                        } else {
                            hudValues[0] = (short)4;
                            showNumber(405, 0, -1);
                            flags[4] = bufferCounts[0] - 1;
                        }

                        int labelIndex = MatchEngine.indexOfCode(GameState.playerBuffer[25]);
                        // labelBytes is length-prefixed: the byte at labelIndex gives the length,
                        // and the text follows it.
                        appendBytes(MatchEngine.labelBytes, labelIndex + 1, MatchEngine.labelBytes[labelIndex], 0, -1, false);
                        flags[19] = bufferCounts[0] - 1;
                        break;
                    }
                    case 12: {
                        int teamLen = 0;

                        while(GameState.teamData[GameState.previousTeam][teamLen] != 0 && teamLen < 16) {
                            ++teamLen;
                        }

                        appendBytes(GameState.teamData[GameState.previousTeam], 0, teamLen, 0, -1, false);
                        flags[87] = bufferCounts[0] - 1;
                        // Byte 16 of a team's data is compared against the slot. The matching slot
                        // shows fixed text instead of its own name.
                        short ownerSlot = (short)GameState.teamData[GameState.previousTeam][16];
                        if(GameState.previousSlot == ownerSlot) {
                            showNumber(328, 0, -1);
                            flags[88] = bufferCounts[0] - 1;
                        } else {
                            int slotOffset = 18 + 72 * GameState.previousSlot;
                            int slotLen;

                            for(slotLen = 0; GameState.teamData[GameState.previousTeam][slotOffset + slotLen] != 0 && slotLen < 8; ++slotLen) {
                            }

                            appendBytes(GameState.teamData[GameState.previousTeam], slotOffset, slotLen, 0, -1, false);
                            flags[88] = bufferCounts[0] - 1;
                        }
                        break;
                    }
                    case 13:
                        showChars(formatGrouped(GameState.bankBalance, charLabel), 0, 30);
                        flags[0] = 0;
                        showChars(formatGrouped(GameState.gateIncome, charLabel), 0, 31);
                        flags[1] = 1;
                        showChars(formatGrouped(GameState.prizeIncome, charLabel), 0, 32);
                        flags[2] = 2;
                        showChars(formatGrouped(GameState.transferIncome, charLabel), 0, 33);
                        flags[3] = 3;
                        showChars(formatGrouped(GameState.wagesPaid, charLabel), 0, 34);
                        flags[4] = 4;
                        showChars(formatGrouped(GameState.costsPaid, charLabel), 0, 35);
                        flags[5] = 5;
                        break;
                    case 14: {
                        flags[3] = menuSlot;
                        showText(label, 0, -1);
                        flags[0] = bufferCounts[0] - 1;
                        int slotLen;

                        for(slotLen = 0; GameState.teamData[GameState.userTeamId][18 + 72 * GameState.userSlot + slotLen] != 0 && slotLen < 8; ++slotLen) {
                        }

                        appendBytes(GameState.teamData[GameState.userTeamId], 18 + 72 * GameState.userSlot, slotLen, 0, -1, false);
                        flags[2] = bufferCounts[0] - 1;
                        byte[] history;
                        // Only menu slots 0-4 are looked up. A stored -1 is shown as 24.
                        if(menuSlot < 5 && (history = GameState.managerHistory[menuSlot]) != null) {
                            if(history[0] == -1) {
                                flags[4] = 24;
                            } else {
                                flags[4] = history[0];
                            }
                        }
                        break;
                    }
                    case 15: {
                        byte team = GameState.userTeamId;

                        for(int row = 0; row < pageSize && row + baseIndex < itemCount; ++row) {
                            short[] fixture;
                            // Six flags per row. Shorts 0 and 1 are slots, 3 and 4 are the two
                            // numbers shown, with -1 meaning none yet, and 6 and 7 are the teams
                            // checked against the user.
                            short homeSlot = (fixture = GameState.teamFixtures[team][row + baseIndex])[0];
                            short awaySlot = fixture[1];
                            int homeOffset = 18 + homeSlot * 72;
                            int homeLen;

                            for(homeLen = 0; GameState.teamData[team][homeOffset + homeLen] != 0 && homeLen < 8; ++homeLen) {
                            }

                            appendBytes(GameState.teamData[team], homeOffset, homeLen, 0, -1, false);
                            flags[0 + row * 6] = bufferCounts[0] - 1;
                            int awayOffset = 18 + awaySlot * 72;
                            int awayLen;

                            for(awayLen = 0; GameState.teamData[team][awayOffset + awayLen] != 0 && awayLen < 8; ++awayLen) {
                            }

                            appendBytes(GameState.teamData[team], awayOffset, awayLen, 0, -1, false);
                            flags[0 + row * 6 + 1] = bufferCounts[0] - 1;
                            if(fixture[3] != -1 && fixture[4] != -1) {
                                flags[162] = fixture[3];
                                showValue(flags[162], -1);
                                flags[0 + row * 6 + 2] = bufferCounts[0] - 1;
                                flags[163] = fixture[4];
                                showValue(flags[163], -1);
                                flags[0 + row * 6 + 3] = bufferCounts[0] - 1;
                            } else {
                                showText("", 0, -1);
                                flags[0 + row * 6 + 2] = bufferCounts[0] - 1;
                                showText("", 0, -1);
                                flags[0 + row * 6 + 3] = bufferCounts[0] - 1;
                            }

                            if(fixture[6] == GameState.userTeamId && fixture[0] == GameState.userSlot) {
                                flags[0 + row * 6 + 4] = 1;
                            } else {
                                flags[0 + row * 6 + 4] = 0;
                            }

                            if(fixture[7] == GameState.userTeamId && fixture[1] == GameState.userSlot) {
                                flags[0 + row * 6 + 5] = 1;
                            } else {
                                flags[0 + row * 6 + 5] = 0;
                            }
                        }
                        break;
                    }
                    case 16: {
                        byte ownSlot = GameState.userSlot;

                        for(int row = 0; row < pageSize && row + baseIndex < itemCount; ++row) {
                            short[] fixture;
                            short opponentSlot = (fixture = GameState.userFixtures[row + baseIndex])[0];
                            short opponentTeam = fixture[6];
                            // When the first slot is the user's own, the opponent is taken from
                            // the second side and the row gets 261 instead of 262. Five flags per
                            // row.
                            if(opponentSlot == ownSlot) {
                                opponentTeam = fixture[7];
                                opponentSlot = fixture[1];
                                flags[0 + row * 5 + 2] = 261;
                            } else {
                                flags[0 + row * 5 + 2] = 262;
                            }

                            flags[0 + row * 5 + 4] = fixture[8];
                            // The name is appended at a fixed 8 bytes without scanning for a zero
                            // byte.
                            appendBytes(GameState.teamData[opponentTeam], 18 + opponentSlot * 72, 8, 0, -1, false);
                            flags[0 + row * 5] = bufferCounts[0] - 1;
                            if(fixture[3] != -1 && fixture[4] != -1) {
                                flags[228] = fixture[3];
                                flags[229] = fixture[4];
                                showCounter(-1);
                                flags[0 + row * 5 + 1] = bufferCounts[0] - 1;
                                flags[row + 70] = 1;
                            } else {
                                showNumber(4, 0, -1);
                                flags[0 + row * 5 + 1] = bufferCounts[0] - 1;
                                flags[row + 70] = 0;
                            }

                            flags[164] = GameState.getYear(fixture[2]);
                            flags[165] = GameState.getMonth(fixture[2]);
                            flags[166] = GameState.getDay(fixture[2]);
                            showTime();
                            flags[0 + row * 5 + 3] = bufferCounts[0] - 1;
                        }
                        break;
                    }
                    case 17: {
                        int teamLen = 0;
                        while(GameState.teamData[GameState.previousTeam][teamLen] != 0 && teamLen < 16) {
                            ++teamLen;
                        }

                        appendBytes(GameState.teamData[GameState.previousTeam], 0, teamLen, 0, -1, false);
                        flags[87] = bufferCounts[0] - 1;
                        int slotOffset = 18 + 72 * GameState.previousSlot;
                        int slotLen;

                        for(slotLen = 0; GameState.teamData[GameState.previousTeam][slotOffset + slotLen] != 0 && slotLen < 8; ++slotLen) {
                        }

                        appendBytes(GameState.teamData[GameState.previousTeam], slotOffset, slotLen, 0, -1, false);
                        flags[88] = bufferCounts[0] - 1;
                        int recordOffset = 18 + 72 * GameState.previousSlot;
                        flags[245] = GameState.teamData[GameState.previousTeam][recordOffset + 23];
                        break;
                    }
                    case 18: {
                        byte team = GameState.previousTeam;
                        int statsRow = 0;

                        int teamLen;
                        for(teamLen = 0; GameState.teamData[team][teamLen] != 0 && teamLen < 16; ++teamLen) {
                        }

                        appendBytes(GameState.teamData[team], 0, teamLen, 0, -1, false);
                        flags[0] = bufferCounts[0] - 1;

                        for(int row = 0; row < pageSize && row + baseIndex < itemCount; ++row) {
                            short[] standing = GameState.teamStandings[team][row + baseIndex];
                            int slotOffset = 18 + 72 * standing[0];
                            appendBytes(GameState.teamData[team], slotOffset, 8, 0, -1, false);
                            flags[1 + (row << 1)] = bufferCounts[0] - 1;
                            if(standing[0] == (short)GameState.userSlot && team == GameState.userTeamId) {
                                flags[1 + (row << 1) + 1] = 1;
                            } else if(row + baseIndex >= itemCount - 3 && row + baseIndex < itemCount) {
                                flags[1 + (row << 1) + 1] = 5;
                            } else {
                                flags[1 + (row << 1) + 1] = 0;
                            }

                            flags[102 + statsRow * 7] = row + baseIndex + 1;
                            flags[102 + statsRow * 7 + 1] = standing[1];
                            flags[102 + statsRow * 7 + 2] = standing[2];
                            flags[102 + statsRow * 7 + 3] = standing[3];
                            flags[102 + statsRow * 7 + 4] = standing[4];
                            flags[102 + statsRow * 7 + 5] = standing[5];
                            // The seventh value is standing[2] * 3 + standing[3], e.g. 10 and 4
                            // give 34.
                            flags[102 + statsRow * 7 + 6] = standing[2] * 3 + standing[3];
                            ++statsRow;
                        }
                        break;
                    }
                    case 19:
                        flags[226] = selectedIndex + 1;
                        showValue(flags[226], 30);
                        flags[227] = itemCount;
                        showValue(flags[227], 31);
                        for(int row = 0; row < pageSize && row + baseIndex < itemCount; ++row) {
                            int nameLength = stringLength(GameState.managerInfo[row], 0, 16);
                            appendTruncated(GameState.managerInfo[row], 0, nameLength, 12, 0, -1, true);
                            flags[1 + (row << 1)] = bufferCounts[0] - 1;
                            int managerTeam = GameState.managerInfo[row][19] & 255;
                            int managerSlot = GameState.managerInfo[row][18] & 255;
                            // A team or slot byte of 255 means no club, and fixed text is shown
                            // instead.
                            if(managerTeam != 255 && managerSlot != 255) {
                                int slotOffset = 18 + managerSlot * 72;
                                int slotLen = stringLength(GameState.teamData[managerTeam], slotOffset, 8);
                                appendBytes(GameState.teamData[managerTeam], slotOffset, slotLen, 0, -1, false);
                            } else {
                                showNumber(405, 0, -1);
                            }

                            flags[1 + (row << 1) + 1] = bufferCounts[0] - 1;
                        }
                        break;
                    case 21:
                        showsHeader = 1;
                        if(GameState.messageData != null) {
                            // Entries are length-prefixed; skip to the current one
                            int messagePos = 4;
                            for(int entry = 0; entry < MatchEngine.messageIndex; ++entry) {
                                messagePos += TimeUtil.readIntAt(GameState.messageData, messagePos) + 4;
                            }

                            int messageLength = TimeUtil.readIntAt(GameState.messageData, messagePos);
                            messagePos += 4;
                            appendSlice(GameState.messageData, messagePos, messageLength, 0, -1);
                        } else {
                            showText("", 0, -1);
                        }

                        flags[16] = bufferCounts[0] - 1;
                        flags[17] = 4;
                        break;
                    case 30:
                        showsHeader = 1;
                        if(GameState.teamData != null) {
                            new StringBuffer().append("Dynamic: ").append(baseIndex).append(",").append(pageSize).append(",").append(itemCount).toString();

                            for(int row = 0; row < pageSize && row + baseIndex < itemCount; ++row) {
                                int entry = baseIndex + row;
                                short[] sponsors = MatchEngine.sponsorData;
                                // sponsorData holds five shorts per entry: marker, two id bytes,
                                // side and an extra value. Entry 3 uses shorts 15 to 19, and the
                                // id is rebuilt from the low bytes of shorts 16 and 17.
                                int idIndex = entry * 5 + 1;
                                short playerId = (short)((sponsors[idIndex] & 255) << 8 | sponsors[idIndex + 1] & 255);
                                short side = MatchEngine.sponsorData[entry * 5 + 3];
                                int extraValue = MatchEngine.sponsorData[entry * 5 + 4] & 255;
                                short marker = MatchEngine.sponsorData[entry * 5];
                                int rowIndex;
                                if(side == 0) {
                                    rowIndex = GameState.findPlayerPosition(GameState.fixtureTeamA, GameState.fixtureSlotA, playerId);
                                } else {
                                    rowIndex = GameState.findPlayerPosition(GameState.fixtureTeamB, GameState.fixtureSlotB, playerId);
                                }

                                flags[row + 42] = 0;
                                // For the side currently in play, the found position is mapped
                                // through lineupOrder[0] before picking the row to show.
                                if(side == MatchEngine.currentSide) {
                                    rowIndex = GameState.lineupOrder[0][rowIndex];
                                    flags[row + 42] = 1;
                                }

                                appendBytes(MatchEngine.rowsFor(side)[rowIndex], 0, 16, 0, -1, true);
                                flags[19 + (row << 1)] = bufferCounts[0] - 1;
                                flags[18 + (row << 1)] = marker;
                                flags[row + 233] = extraValue;
                            }
                        }
                        break;
                    case 39: {
                        flags[232] = GameState.playerBuffer[26];
                        showValue(flags[232], 30);
                        int nameLen;

                        for(nameLen = 0; GameState.playerBuffer[nameLen] != 0 && nameLen < 16; ++nameLen) {
                        }

                        appendBytes(GameState.playerBuffer, 0, nameLen, 0, -1, true);
                        flags[11] = bufferCounts[0] - 1;
                        showNumber(156, GameState.playerBuffer[24], -1);
                        flags[12] = bufferCounts[0] - 1;
                        int labelIndex = MatchEngine.indexOfCode(GameState.playerBuffer[25]);
                        appendBytes(MatchEngine.labelBytes, labelIndex + 1, MatchEngine.labelBytes[labelIndex], 0, -1, false);
                        flags[13] = bufferCounts[0] - 1;
                        break;
                    }
                    case 40:
                        for(int row = 0; row < 5; ++row) {
                            if(GameState.playerBuffer[24] == 0) {
                                // When playerBuffer[24] is 0, the five values are shifted up by 7,
                                // e.g. 7 to 11.
                                flags[row + 39] = row + 7;
                            } else {
                                flags[row + 39] = row;
                            }

                            flags[row + 45] = GameState.playerBuffer[row + 16];
                        }
                        break;
                    case 47:
                        showText(statusText, 0, -1);
                        break;
                    default:
                        break;
                }

                showMatchHeader = showsHeader;
            }

            short[] setup;
            // This runs after all passes, so flags[0] and flags[1] are written last and override
            // any value a screen stored there. Only a matchSetup whose first value is 2 gets the
            // header.
            if(showMatchHeader == 1 && (setup = GameState.matchSetup) != null && setup[0] == 2) {
                int homeLen = 0;
                int homeOffset = 18 + 72 * setup[3];

                while(GameState.teamData[setup[6]][homeOffset + homeLen] != 0 && homeLen < 8) {
                    ++homeLen;
                }

                appendBytes(GameState.teamData[setup[6]], homeOffset, homeLen, 0, -1, false);
                flags[0] = bufferCounts[0] - 1;
                int awayLen = 0;
                int awayOffset = 18 + 72 * setup[4];

                while(GameState.teamData[setup[7]][awayOffset + awayLen] != 0 && awayLen < 8) {
                    ++awayLen;
                }

                appendBytes(GameState.teamData[setup[7]], awayOffset, awayLen, 0, -1, false);
                flags[1] = bufferCounts[0] - 1;
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
            new StringBuffer().append("Index = ").append(bufferCounts[0]).toString();
            return;
        }
    }
}
