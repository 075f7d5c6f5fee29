package game.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import galrotix.Phone;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class SpriteSheetTest
{
    @Test
    public void createTilesNumbersTilesRowByRowAndRefusesBadRegions() throws Exception {
        Phone.start();
        Image image = Image.createImage(50, 40);
        SpriteSheet sheet = SpriteSheet.createTiles(image, 10, 10, 40, 30, 10, 15);
        assertArrayEquals(new int[] {10, 20, 30, 40, 10, 20, 30, 40}, sheet.xOffsets);
        assertArrayEquals(new int[] {10, 10, 10, 10, 25, 25, 25, 25}, sheet.yOffsets);
        int[][] bad = {{20, 10, 40, 30, 10, 15}, {0, 0, 50, 40, 15, 10}, {-10, 0, 20, 20, 10, 10}};
        for (int[] region : bad) {
            try {
                SpriteSheet.createTiles(image, region[0], region[1], region[2], region[3], region[4], region[5]);
                fail("accepted " + region[0] + "," + region[1] + " " + region[2] + "x" + region[3]);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
