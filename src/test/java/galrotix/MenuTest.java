/*
 * Checks the main menu and the screens it opens that hold no game: stepping through entries, the
 * ranking's five lines, and the two pages each of help and contact. Each test starts from the
 * shared canvas, paused on the menu at entry 0. Screens are checked by comparing whole 176 by 208
 * frames drawn by Phone.paint, and the screen tests leave with SOFT_RIGHT back to the menu.
 */
package galrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** The main menu and the screens it opens that hold no game. */
public class MenuTest
{
    private static final int MENU = 1, HELP = 10, RANKING = 11, CONTACT = 12;
    private static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;

    private GameCanvas canvas;

    @Before
    public void setUp() throws Exception {
        canvas = Phone.start();
        Phone.pause();
        Phone.screen(MENU);
        Phone.set(canvas, "menuIndex", 0);
    }

    private int menuIndex() throws Exception {
        return (Integer) Phone.get(canvas, "menuIndex");
    }

    /**
     * Copies the whole frame row by row with a stride of 176, so pixel x, y sits at y * 176 + x.
     */
    private static int[] pixels(Image image) {
        int[] rgb = new int[176 * 208];
        image.getRGB(rgb, 0, 176, 0, 0, 176, 208);
        return rgb;
    }

    @Test
    public void menuStepsWrapsAndOpensTheChosenEntry() throws Exception {
        // UP from entry 0 wraps to 7, so the menu has eight entries, and DOWN from 7 wraps back to
        // 0.
        Phone.action(Canvas.UP);
        assertEquals(7, menuIndex());
        Phone.action(Canvas.DOWN);
        assertEquals(0, menuIndex());
        Phone.action(Canvas.DOWN);
        Phone.action(Canvas.DOWN);
        assertEquals(2, menuIndex());
        Phone.paint();
        // Entry 2 opens the ranking.
        Phone.action(Canvas.FIRE);
        assertEquals(RANKING, Phone.screen());
        Phone.screen(MENU);
        Phone.action(Canvas.DOWN);
        // SOFT_LEFT opens help even though entry 1, not the help entry 3, is highlighted.
        Phone.key(SOFT_LEFT);
        assertEquals(HELP, Phone.screen());
    }

    @Test
    public void rankingShowsTheFiveStoredLines() throws Exception {
        Phone.set(canvas, "menuIndex", 2);
        Phone.action(Canvas.FIRE);
        assertEquals(RANKING, Phone.screen());
        int[] shown = pixels(Phone.paint());
        // A frame holding only the backdrop is the reference: a line band that differs from it has
        // something drawn on it.
        Image backdrop = Image.createImage(176, 208);
        backdrop.getGraphics().fillRect(0, 0, 176, 208);
        canvas.paintBackdrop(backdrop.getGraphics());
        int[] plain = pixels(backdrop);
        for (int line = 0; line < 6; line++) {
            // Bands start two line heights down. Bands 0 to 4 must differ and band 5 must match,
            // so exactly five lines are drawn.
            int top = canvas.lineHeight * (line + 2);
            boolean drawn = !Arrays.equals(Arrays.copyOfRange(shown, top * 176, (top + canvas.lineHeight) * 176),
                                           Arrays.copyOfRange(plain, top * 176, (top + canvas.lineHeight) * 176));
            assertEquals("line " + line, line < 5, drawn);
        }
        Phone.key(SOFT_RIGHT);
        assertEquals(MENU, Phone.screen());
    }

    @Test
    public void helpAndContactHaveTwoPagesEach() throws Exception {
        // Entries 3 and 4 open help and contact. DOWN turns to a page that differs, and UP brings
        // back the first page pixel for pixel.
        for (int entry : new int[] {3, 4}) {
            Phone.screen(MENU);
            Phone.set(canvas, "menuIndex", entry);
            Phone.action(Canvas.FIRE);
            assertEquals(entry == 3 ? HELP : CONTACT, Phone.screen());
            int[] first = pixels(Phone.paint());
            Phone.action(Canvas.DOWN);
            int[] second = pixels(Phone.paint());
            assertFalse(Arrays.equals(first, second));
            Phone.action(Canvas.UP);
            assertTrue(Arrays.equals(first, pixels(Phone.paint())));
            Phone.key(SOFT_RIGHT);
            assertEquals(MENU, Phone.screen());
        }
    }
}
