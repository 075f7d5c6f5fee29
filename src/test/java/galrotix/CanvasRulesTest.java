/*
 * Checks three GameCanvas rules on the shared started phone. wrapText must fit text into a pixel
 * width and break at newlines. collides must compare two sprites by position against the sum of
 * their radii, and a pair at the top edge must not collide. checkBossPhase must move the pattern
 * row once at each hit-point threshold of the mid-boss and then the boss. The boss test pauses the
 * loop first, so only its own calls change the fields it reads and writes through Phone.
 */
package galrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Font;

import org.junit.Test;

/** Rules of GameCanvas that the stages and dialogs rest on. */
public class CanvasRulesTest
{
    /**
     * Sets only position and radius, the two values the collision cases vary.
     */
    private static Sprite sprite(int x, int y, int halfSize) {
        Sprite sprite = new Sprite();
        sprite.setPosition(x, y);
        sprite.radius = halfSize;
        return sprite;
    }

    @Test
    public void wrapTextKeepsLinesWithinTheWidthAndHonoursNewlines() throws Exception {
        GameCanvas canvas = Phone.start();
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // The text mixes wide characters, punctuation and a long unbroken run of digits with two
        // newlines, so wrapping has to break inside words as well as at the newlines.
        String text = "可恶，菲利浦叔父，竟然对父王……！我要马上赶回王都！\n客服电话:8000000000\nok";
        Vector<String> lines = (Vector<String>) canvas.wrapText(text, font, 110, "");
        for (String line : lines) {
            assertTrue(line, font.stringWidth(line) <= 110);
        }
        // At least four lines: the first paragraph alone cannot fit in 110 pixels.
        assertTrue(lines.size() > 3);
        // Joining the lines gives the text minus its newlines, so wrapping drops nothing but the
        // newline characters and adds nothing of its own.
        assertEquals(text.replace("\n", ""), String.join("", lines));
        // The newlines force breaks: the last line is exactly the text after the second newline,
        // and the line before ends with the digits just before it.
        assertEquals("ok", lines.lastElement());
        assertTrue(lines.elementAt(lines.size() - 2).endsWith("8000000000"));
    }

    @Test
    public void collidesWithinTheSumOfHalfSizesAndOnlyBelowTheTop() throws Exception {
        GameCanvas canvas = Phone.start();
        // The radii sum to 5: dx 5 and dy -5 both stay within it, so the sprites collide.
        assertTrue(canvas.collides(sprite(50, 50, 2), sprite(55, 45, 3)));
        // dx 6 exceeds 5 on one axis, and that alone is enough to miss.
        assertFalse(canvas.collides(sprite(50, 50, 2), sprite(56, 50, 3)));
        assertFalse(canvas.collides(sprite(50, 50, 2), sprite(50, 56, 3)));
        // dy is 5 and the second sprite is at y 1, so they collide even though the first sprite
        // sits above the top.
        assertTrue(canvas.collides(sprite(50, -4, 2), sprite(50, 1, 3)));
        // At the same point with both at y 0 there is no collision, which is the
        // only-below-the-top rule.
        assertFalse(canvas.collides(sprite(50, 0, 2), sprite(50, 0, 3)));
    }

    @Test
    public void bossesChangePatternOnceAtEachThreshold() throws Exception {
        GameCanvas canvas = Phone.start();
        Phone.pause();
        Enemy midBoss = (Enemy) Phone.get(canvas, "midBoss");
        Enemy boss = (Enemy) Phone.get(canvas, "boss");
        // Difficulty 0 and stage 1 fix which thresholds apply. The mid-boss check starts from row
        // 0.
        Phone.set(canvas, "difficulty", 0);
        Phone.set(canvas, "stage", 1);
        Phone.set(canvas, "patternRow", 0);
        midBoss.reset();
        midBoss.active = true;
        // Hit points at which each check runs, and the pattern row after it: 400 for the mid-boss.
        int[][] midSteps = {{201, 0}, {200, 1}, {100, 1}};
        // At 201 nothing changes, at 200 the row moves to 1, and at 100 it stays at 1, so the
        // threshold fires once and not again below it.
        for (int[] step : midSteps) {
            midBoss.hitPoints = step[0];
            canvas.checkBossPhase();
            assertEquals(step[1], Phone.get(canvas, "patternRow"));
        }
        assertEquals(3, midBoss.attackPattern);
        // Deactivated so the boss checks below see the boss alone.
        midBoss.active = false;

        Phone.set(canvas, "stage", 2);
        Phone.set(canvas, "patternRow", 2);
        boss.reset();
        boss.active = true;
        // From row 2 the boss moves to 3 at 533 and to 4 at 265, each once. 534 and 266 sit one
        // point above each threshold, and 300 and 100 show the row holding in between.
        int[][] bossSteps = {{534, 2}, {533, 3}, {300, 3}, {266, 3}, {265, 4}, {100, 4}};
        for (int[] step : bossSteps) {
            boss.hitPoints = step[0];
            canvas.checkBossPhase();
            assertEquals("at " + step[0], step[1], Phone.get(canvas, "patternRow"));
        }
        assertEquals(18, boss.attackPattern);
        boss.active = false;
    }
}
