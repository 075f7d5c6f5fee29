/*
 * Checks how a sprite sheet cuts a region of an image into numbered tiles, which regions it
 * refuses, and that loading a resource makes one tile from the whole image and paints only that
 * tile's area.
 */
package game.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import galrotix.Phone;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class SpriteSheetTest
{
    @Test
    public void createTilesNumbersTilesRowByRowAndRefusesBadRegions() throws Exception {
        Phone.start();
        Image image = Image.createImage(50, 40);
        // The region 40 by 30 at (10, 10) with 10 by 15 tiles gives 4 columns and 2 rows; tiles
        // are numbered along the first row, so x runs 10 to 40 twice and y is 10, then 25.
        SpriteSheet sheet = SpriteSheet.createTiles(image, 10, 10, 40, 30, 10, 15);
        assertArrayEquals(new int[] {10, 20, 30, 40, 10, 20, 30, 40}, sheet.xOffsets);
        assertArrayEquals(new int[] {10, 10, 10, 10, 25, 25, 25, 25}, sheet.yOffsets);
        // Each bad region fails: 20 plus 40 runs past the 50-pixel width, a 50-pixel width is not
        // a whole number of 15-pixel tiles, and x is negative.
        int[][] bad = {{20, 10, 40, 30, 10, 15}, {0, 0, 50, 40, 15, 10}, {-10, 0, 20, 20, 10, 10}};
        for (int[] region : bad) {
            try {
                SpriteSheet.createTiles(image, region[0], region[1], region[2], region[3], region[4], region[5]);
                fail("accepted " + region[0] + "," + region[1] + " " + region[2] + "x" + region[3]);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void loadMakesOneFrameOfTheWholeImage() throws Exception {
        Phone.start();
        SpriteSheet star = SpriteSheet.load("/pic/star.png");
        assertEquals(1, star.getTileCount());
        Image shown = Image.createImage(30, 30);
        star.paintCurrent(shown.getGraphics(), 0, 0, Graphics.TOP | Graphics.LEFT);
        int[] corners = new int[2];
        // Reads the pixels at (23, 23) and (23, 24): the last row of the 24-pixel frame and the
        // first row below it, which keeps the blank image's white.
        shown.getRGB(corners, 0, 1, 23, 23, 1, 2);
        // The star placeholder's colour fills the 24 x 24 frame and no more.
        assertArrayEquals(new int[] {0x8c3c15, 0xffffff},
                          new int[] {corners[0] & 0xffffff, corners[1] & 0xffffff});
    }
}
