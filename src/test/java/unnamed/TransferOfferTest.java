package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.day;
import static unnamed.Phone.go;
import static unnamed.Phone.pause;
import static unnamed.Phone.press;
import static unnamed.Phone.select;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * An offer for a listed player, taken as a player takes it with the phone's keys: the player put
 * on the transfer list in the squad, the offer's message opened in the inbox, its link followed to
 * the player and the sale made. The purchase that makes room for a sale (more than 14 players)
 * and the days until the offer run through the game's own calls while the game loop is paused.
 */
public class TransferOfferTest
{
	private static final String LM = "unnamed.LeagueManager", PD = "unnamed.PlayerDatabase";
	private static final int RIGHT = -4, FIRE = -5, SOFT_L = -6, BACK = -7;

	/** First start (English, sound off), Play, the picker's first club: the hub. */
	@BeforeClass
	public static void start() throws Exception
	{
		Phone.hub();
	}

	@Test(timeout = 120000)
	public void offerAccepted() throws Exception
	{
		pause(true);
		byte[][] teams = (byte[][]) Phone.get(LM, "teamData");
		// 18 + 72 + 24 + 10 = 124 in league 0's data.
		int seller = 18 + 72 + 24 + 10; // the second club's sixth player
		int bought = (teams[0][seller] & 0xff) << 8 | teams[0][seller + 1] & 0xff;
		int fee = ((byte[]) Phone.call(PD, "loadPlayer", bought, new byte[34]))[27] + 14; // more than any club asks
		Phone.call(LM, "makeTransferBid", bought, 0, 1, 0, fee); // step 22
		// Location 0 is the picker's first club, the user's; days run until the player has joined,
		// bounded only by the test's timeout.
		while (((Number) Phone.call(LM, "findPlayerLocation", bought)).intValue() != 0)
			day();
		pause(false);
		assertEquals(5, Phone.settled());
		select(2); // Squad, view 4 (for sale): the new player on the list
		go(FIRE, 26);
		// Four right presses, each until flags[16] shows the next view, ending on view 4.
		for (int v = 1; v <= 4; v++) {
			int view = v;
			press(RIGHT, () -> Phone.flag(16) == view);
		}
		select((Integer) Phone.call(LM, "findPlayerPosition", 0, 0, bought));
		// The array the game writes, so the check below sees bit 0 as soon as the player is
		// listed.
		byte[] listed = (byte[]) Phone.get(LM, "playerFlags");
		press(FIRE, () -> (listed[bought] & 1) == 1);
		go(BACK, 5);
		pause(true);
		short[] offer;
		// Days run until an offer, message 363, arrives.
		while ((offer = message(363)) == null)
			day();
		pause(false);
		assertEquals(5, Phone.settled());
		int income = Phone.getInt(LM, "transferIncome");
		select(1); // Inbox: the offer's row, newest first
		go(FIRE, 6);
		short[][] events = (short[][]) Phone.get(LM, "recentEvents");
		int row = 0;
		// Inbox rows start at slot eventIndex - 1, newest first; + 20 keeps the modulo
		// non-negative. The match is by identity with the array message returned.
		while (events[(Phone.getInt(LM, "eventIndex") - 1 - row + 20) % 20] != offer)
			row++;
		select(row);
		go(FIRE, 7);
		go(SOFT_L, 10); // the link: the player
		assertEquals(bought, offer[8]);
		go(FIRE, 5); // sell
		assertEquals(offer[9] << 8, ((Number) Phone.call(LM, "findPlayerLocation", bought)).intValue());
		// Club 0's squad-size byte: 14 once the bought player is sold again.
		assertEquals(14, teams[0][18 + 19]);
		// The high byte of offer[10] in units of 250,000, e.g. 60 gives 15,000,000.
		assertEquals(income + (offer[10] >> 8 & 0xff) * 250000, Phone.getInt(LM, "transferIncome"));
	}

	/** The newest message of text id code, or null */
	private static short[] message(int code) throws Exception
	{
		short[][] events = (short[][]) Phone.get(LM, "recentEvents");
		int newest = Phone.getInt(LM, "eventIndex") - 1;
		for (int k = 0; k < 20; k++) {
			short[] m = events[(newest - k + 20) % 20];
			if (m[5] == code)
				return m;
		}
		return null;
	}
}
