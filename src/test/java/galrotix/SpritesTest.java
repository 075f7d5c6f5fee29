/*
 * Checks the sprite rules tick by tick: hero movement with four held directions and the screen
 * margins, the ascending hero's drift and blink, the walker's frame run, the sprite timer's delay
 * and the enemy's frame cycle. Each test builds a fresh object, calls its update or advance method
 * in a loop and asserts public fields or getters after every call.
 */
package galrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The movement and animation rules of the hero, explosions, enemies and sprites. */
public class SpritesTest
{
    /**
     * Places a new hero at (x, y) through setPosition, so each case starts from a known spot.
     */
    private static Hero heroAt(int x, int y) {
        Hero hero = new Hero(1, true);
        hero.setPosition(x, y);
        return hero;
    }

    @Test
    public void heroMovesOneDirectionPerTickInOrderWithinTheMargins() {
        Hero hero = heroAt(50, 50);
        for (int dir : new int[] {Hero.DIR_UP, Hero.DIR_DOWN, Hero.DIR_RIGHT, Hero.DIR_LEFT}) {
            hero.pressDirection(dir);
        }
        // With all four held, each tick moves 7 pixels in only the first held direction of left,
        // right, up, down; releasing it after the tick lets the next act. Tick 0 goes left, x 50
        // to 43; tick 1 right, back to 50; then up and down on y.
        int[][] expected = {{43, 50}, {50, 50}, {50, 43}, {50, 50}};
        int[] released = {Hero.DIR_LEFT, Hero.DIR_RIGHT, Hero.DIR_UP, Hero.DIR_DOWN};
        for (int i = 0; i < 4; i++) {
            hero.update();
            assertEquals("tick " + i, expected[i][0], hero.getX());
            assertEquals("tick " + i, expected[i][1], hero.getY());
            hero.releaseDirection(released[i]);
        }
        // Bounds are 128 by 128: margins of 10 at the sides, 20 at top and bottom.
        int[][] edges = {{10, 50, Hero.DIR_LEFT}, {118, 50, Hero.DIR_RIGHT}, {50, 20, Hero.DIR_UP},
                         {50, 108, Hero.DIR_DOWN}};
        // A hero already on a margin that presses outward must stay put; one position per edge,
        // for example x 10 pressing left.
        for (int[] edge : edges) {
            hero = heroAt(edge[0], edge[1]);
            hero.pressDirection(edge[2]);
            hero.update();
            assertEquals(edge[0], hero.getX());
            assertEquals(edge[1], hero.getY());
        }
    }

    @Test
    public void ascendingHeroDriftsUpBlinksAndFinishesAfter26Ticks() {
        Hero hero = heroAt(60, 200);
        hero.ascending = true;
        // Each tick lifts the hero 2 pixels and hides it on every fifth tick, so ticks 5, 10, 15,
        // 20 and 25 see active false; tick 26 shows it again, sets finished and clears ascending.
        for (int tick = 1; tick <= 25; tick++) {
            hero.update();
            assertEquals("tick " + tick, tick % 5 != 0, hero.active);
            assertEquals(200 - 2 * tick, hero.getY());
            assertFalse(hero.finished);
        }
        hero.update();
        assertTrue(hero.active);
        assertTrue(hero.finished);
        assertFalse(hero.ascending);
    }

    @Test
    public void animationsAndTimers() {
        Walker walker = new Walker();
        walker.active = true;
        // Five updates step the frame 1 to 5; the sixth switches the walker off.
        for (int frame = 1; frame <= 5; frame++) {
            walker.update();
            assertEquals(frame, walker.frame);
        }
        walker.update();
        assertFalse(walker.active);

        Sprite sprite = new Sprite();
        sprite.delay = 2;
        // With delay 2 the timer reports true on calls 4 and 8 only.
        for (int call = 1; call <= 8; call++) {
            assertEquals("call " + call, call % 4 == 0, sprite.advanceTimer());
        }

        Enemy enemy = new Enemy(0, true);
        // The enemy holds frame 0 for three advances, frame 1 for four, then wraps to 0.
        int[] frames = {0, 0, 0, 1, 1, 1, 1, 0};
        for (int frame : frames) {
            enemy.advanceAnimation();
            assertEquals(frame, enemy.frame);
        }
    }
}
