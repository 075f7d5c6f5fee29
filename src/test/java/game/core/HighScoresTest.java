/*
 * Checks that the high-score table seeds five default records into an empty record store and that
 * added scores are ranked, stored and read back by a new table on the same store name. Each test
 * uses its own store name.
 */
package game.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import galrotix.Phone;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class HighScoresTest
{
    @Before
    public void setUp() throws Exception {
        // Starts the phone emulation so RecordStore calls have a running MIDlet.
        Phone.start();
    }

    @Test
    public void anEmptyStoreGetsTheDefaultTableInFiveRecords() throws Exception {
        HighScores table = new HighScores("defaults");
        RecordStore store = RecordStore.openRecordStore("defaults", false);
        assertEquals(5, store.getNumRecords());
        store.closeRecordStore();
        assertArrayEquals(new String[] {"老大   100", "老二   80", "老三   60", "老四   40", "小五   20"},
                          table.getDisplayLines());
    }

    @Test
    public void newScoresTakeTheirRankAndSurviveReopening() throws Exception {
        HighScores table = new HighScores("ranks");
        table.addEntry("A", 80);
        table.addEntry("B", 90);
        table.addEntry("C", 60);
        HighScores reopened = new HighScores("ranks");
        // B's 90 goes above 老二; A's 80 ties 老二 and lands below it; C's 60 ties 老三, ranks below it
        // and falls off the five shown lines.
        assertArrayEquals(new String[] {"老大   100", "B   90", "老二   80", "A   80", "老三   60"},
                          reopened.getDisplayLines());
    }
}
