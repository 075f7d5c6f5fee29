/*
 * Drives whole games through the shared GameCanvas. Phone starts the canvas once per JVM, so state
 * carries between tests, and each test sets the fields it relies on instead of assuming defaults.
 * setUp pauses the game loop, so frames advance only when a test calls Phone.paint. Keys go in
 * through Phone, and private fields are read and written by reflection. Helpers put the canvas
 * into a known state first: playStage for a running story stage, atMenu for the menu. Each test
 * then follows one path, such as menu to intro, scoring, bombs, power-ups, continues, bosses, the
 * challenge, results, high scores or hiding.
 */
package galrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import game.core.HighScores;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

/** The jobs of a game, from the menu's 开始游戏 and 绝对挑战 to the result and the name form. */
public class GameTest
{
    // Screen ids of GameCanvas
    private static final int MENU = 1, CHARACTER = 2, CONTINUE = 3, GAME = 4, SKILLS = 5, BOSS_DIALOG = 6,
        WIN = 7, GAME_OVER = 8, INTRO = 17, DIFFICULTY = 18;
    // Colours of the placeholder art
    private static final int BULLET = 0x8cffd4, NUMBER = 0x4d6c8c, FAILWIN = 0xff269b;
    /**
     * Raw key codes passed straight to keyPressed, so tests send them with Phone.key rather than
     * Phone.action.
     */
    private static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;

    private GameCanvas canvas;
    private Hero hero;

    @Before
    public void setUp() throws Exception {
        canvas = Phone.start();
        // Without this pause the loop would repaint on its own and frame counts in the tests would
        // drift.
        Phone.pause();
        hero = (Hero) Phone.get(canvas, "hero");
    }

    /** A story stage as the intro or a stage change starts it, with the hero in place and firing. */
    private void playStage(int stage) throws Exception {
        Phone.set(canvas, "mode", (byte) 15);
        Phone.set(canvas, "character", 1);
        canvas.resetLevel();
        canvas.startStage(stage);
        Phone.screen(GAME);
        // With wipeY at -192, ascending off and finished on, the stage's opening is past.
        // stageSpawnsWavesFiresAndScoresHits shows that the hero fires no shots until finished
        // turns true.
        Phone.set(canvas, "wipeY", -192);
        hero.ascending = false;
        hero.finished = true;
        hero.setPosition(64, 100);
    }

    /** The menu as the game enters it, with its sheets loaded, on the given entry. */
    private void atMenu(int index) throws Exception {
        // Loads the menu sheets before the screen id changes, so the first menu paint has them.
        canvas.loadMenuImages();
        Phone.screen(MENU);
        Phone.set(canvas, "menuIndex", index);
    }

    private Object field(String name) throws Exception {
        return Phone.get(canvas, name);
    }

    private int intField(String name) throws Exception {
        return ((Number) Phone.get(canvas, name)).intValue();
    }

    private static int active(Sprite[] sprites) {
        int count = 0;
        for (Sprite sprite : sprites) {
            count += sprite.active ? 1 : 0;
        }
        return count;
    }

    private static void deactivate(Sprite[] sprites) {
        for (Sprite sprite : sprites) {
            sprite.active = false;
        }
    }

    /**
     * Returns null when none is active. Callers use the result straight away, so they rely on at
     * least one being active.
     */
    private static <T extends Sprite> T firstActive(T[] sprites) {
        for (T sprite : sprites) {
            if (sprite.active) {
                return sprite;
            }
        }
        return null;
    }

    /** Leaves the enemy one point and puts a hero shot on it; the next paint kills it. */
    private void hitLastPoint(Enemy enemy) {
        enemy.setPosition(64, 30);
        enemy.hitPoints = 1;
        // The shot is placed on the enemy's own position, so the next frame's hit test finds the
        // two together and takes the last point.
        canvas.addHeroShot(0, 64, 30, 0, 0);
    }

    /**
     * Stops as soon as the screen id changes, or after most paints. The caller then asserts the
     * screen, so a stuck screen fails instead of looping forever.
     */
    private void paintWhile(int screen, int most) throws Exception {
        for (int i = 0; i < most && Phone.screen() == screen; i++) {
            Phone.paint();
        }
    }

    private Displayable waitForCurrent(Class<?> type) throws Exception {
        // Polls up to 200 times at 10 ms and then returns whatever is current, which may be
        // another type if the wait ran out. The name form and the return to the canvas come after
        // the triggering call returns.
        for (int i = 0; i < 200 && !type.isInstance(Display.getDisplay(Phone.midlet).getCurrent()); i++) {
            Thread.sleep(10);
        }
        return Display.getDisplay(Phone.midlet).getCurrent();
    }

    @Test
    public void storyStartsThroughDifficultyCharacterAndIntro() throws Exception {
        atMenu(0);
        Phone.set(canvas, "difficulty", 0);
        Phone.set(canvas, "character", 1);
        Phone.action(Canvas.FIRE);
        assertEquals(DIFFICULTY, Phone.screen());
        // UP from difficulty 0 wraps to 2, and the two DOWNs go 2, 0, 1, so difficulty runs 0 to 2
        // and wraps both ways.
        Phone.action(Canvas.UP);
        assertEquals(2, intField("difficulty"));
        Phone.action(Canvas.DOWN);
        Phone.action(Canvas.DOWN);
        assertEquals(1, intField("difficulty"));
        Phone.paint();
        Phone.action(Canvas.FIRE);
        assertEquals(CHARACTER, Phone.screen());
        // RIGHT moves the character from 1 to 2.
        Phone.action(Canvas.RIGHT);
        assertEquals(2, intField("character"));
        Phone.paint();
        Phone.action(Canvas.FIRE);
        assertEquals(INTRO, Phone.screen());
        Vector<?> lines = (Vector<?>) field("textLines");
        // The intro wraps introLines[1] into textLines. Joining them gives that entry back
        // unchanged, and it takes more than two lines.
        assertEquals(((String[]) field("introLines"))[1], String.join("", (Vector<String>) lines));
        assertTrue(lines.size() > 2);
        Phone.paint();
        // One DOWN scrolls the open dialog so firstLine is 2. FIRE then closes it.
        Phone.action(Canvas.DOWN);
        assertEquals(2, intField("firstLine"));
        assertTrue((Boolean) field("dialogOpen"));
        Phone.action(Canvas.FIRE);
        assertFalse((Boolean) field("dialogOpen"));
        // Once the dialog is closed, frames alone carry the intro into play on stage 1.
        paintWhile(INTRO, 200);
        assertEquals(GAME, Phone.screen());
        assertEquals(1, intField("stage"));
    }

    @Test
    public void stageSpawnsWavesFiresAndScoresHits() throws Exception {
        playStage(1);
        // Puts the hero back into its opening, ascending and unfinished, so its firing can be
        // watched from the start.
        hero.ascending = true;
        hero.finished = false;
        Enemy[] enemies = (Enemy[]) field("enemies");
        Projectile[] shots = (Projectile[]) field("heroShots");
        // With stageTimer and lastTimer both at 2, one paint moves stageTimer to 3 with no enemy
        // yet, and the next paint brings a wave of four.
        Phone.set(canvas, "stageTimer", 2);
        Phone.set(canvas, "lastTimer", 2);
        Phone.set(canvas, "survivalTicks", 30);
        Phone.paint();
        assertEquals(3, intField("stageTimer"));
        assertEquals(0, active(enemies));
        Phone.paint();
        assertEquals(4, active(enemies));
        Enemy target = firstActive(enemies);
        // Keeps the wave's first enemy as a later target, then clears all of them so nothing else
        // can be hit.
        deactivate(enemies);
        // No hero shot may appear while the opening runs, for at most 30 frames.
        for (int i = 0; i < 30 && !hero.finished; i++) {
            assertEquals(0, active(shots));
            Phone.paint();
        }
        assertTrue(hero.finished);
        // Five frames after the opening ends are enough for the hero's first shots.
        for (int i = 0; i < 5; i++) {
            Phone.paint();
        }
        assertTrue(active(shots) > 0);

        deactivate(shots);
        target.active = true;
        // With delay 1000, speed zero and a shot placed on it at 60, 60, the target dies on the
        // next frame and scores exactly 100.
        target.delay = 1000;
        target.setSpeed(0, 0);
        target.setPosition(60, 60);
        canvas.addHeroShot(0, 60, 60, 0, 0);
        int score = hero.score;
        Phone.paint();
        assertFalse(target.active);
        assertEquals(score + 100, hero.score);

        // On one frame, a spray shot at 120, 150 shows the placeholder bullet colour, and 12, 17
        // shows the number colour.
        canvas.addSprayShot(0, 120, 150, 0, 0);
        Image shown = Phone.paint();
        assertEquals(BULLET, Phone.rgb(shown, 120, 150));
        assertEquals(NUMBER, Phone.rgb(shown, 12, 17));
    }

    @Test
    public void bombClearsTheScreenAndHurtsTheBoss() throws Exception {
        playStage(1);
        // One bomb, with fired cleared before the press, as it is again before the second press.
        hero.bombs = 1;
        hero.fired = false;
        Enemy[] enemies = (Enemy[]) field("enemies");
        Projectile[] bullets = (Projectile[]) field("sprayShots");
        Enemy boss = (Enemy) field("boss");
        // Four enemies, one spray shot and the stage-one boss are on screen when 5 is pressed.
        canvas.attackTopLeft(4);
        canvas.addSprayShot(0, 100, 100, 0, 0);
        canvas.startStageOneBoss();
        Phone.key(Canvas.KEY_NUM5);
        assertEquals(0, hero.bombs);
        assertEquals(0, active(enemies));
        assertEquals(0, active(bullets));
        // The bomb clears the enemies and the spray shots and takes 101 of the boss's 400 hit
        // points.
        assertEquals(400 - 101, boss.hitPoints);

        hero.fired = false;
        canvas.attackTopLeft(4);
        // With no bombs left, the press leaves the new wave of four and the boss untouched.
        Phone.key(Canvas.KEY_NUM5);
        assertEquals(4, active(enemies));
        assertEquals(400 - 101, boss.hitPoints);
    }

    /** Kills the enemy with a hero shot and returns the one power-up it leaves. */
    private Score killForPowerUp(Enemy enemy) throws Exception {
        Score[] powerUps = (Score[]) field("powerUps");
        // Clearing first makes the only active power-up afterwards the drop of this kill.
        deactivate(powerUps);
        hitLastPoint(enemy);
        Phone.paint();
        assertFalse(enemy.active);
        assertEquals(1, active(powerUps));
        return firstActive(powerUps);
    }

    /** Puts the hero on the power-up and runs the frame's power-up collision test. */
    private void take(Score powerUp) {
        powerUp.active = true;
        hero.setPosition(powerUp.getX(), powerUp.getY());
        canvas.checkPowerUpHits();
        assertFalse(powerUp.active);
    }

    @Test
    public void dropsAndMidBossLeavePowerUpsForWeaponAndBombsUpToTheCaps() throws Exception {
        playStage(1);
        Enemy[] enemies = (Enemy[]) field("enemies");
        deactivate(enemies);
        // The first enemy of this attack drops the weapon power-up worth 1. The mid-boss drops the
        // bomb power-up worth 2, drawn with frame 12.
        canvas.attackCenterDrop();
        Score weapon = killForPowerUp(firstActive(enemies));
        assertEquals(1, weapon.getPoints());
        canvas.startMidBoss();
        Score bomb = killForPowerUp((Enemy) field("midBoss"));
        assertEquals(2, bomb.getPoints());
        assertEquals(12, bomb.frame);

        // One below each cap; only the bomb is still active, so each take touches one power-up.
        hero.weaponLevel = 2;
        hero.bombs = 1;
        int score = hero.score;
        // Below the caps each pickup raises its stock, weapon 2 to 3 and bombs 1 to 2, and leaves
        // the score as it was.
        take(bomb);
        take(weapon);
        assertEquals(3, hero.weaponLevel);
        assertEquals(2, hero.bombs);
        assertEquals(score, hero.score);
        // At the caps of 3 and 2 the stocks hold, and each pickup adds scoreValues[1] instead,
        // twice in all.
        take(bomb);
        take(weapon);
        assertEquals(3, hero.weaponLevel);
        assertEquals(2, hero.bombs);
        assertEquals(score + 2 * ((int[]) field("scoreValues"))[1], hero.score);
    }

    @Test
    public void heroHitCostsALifeThenOffersToContinue() throws Exception {
        playStage(1);
        // No earlier continues, so a continue is offered on the first game over.
        Phone.set(canvas, "retries", 0);
        hero.lives = 1;
        hero.score = 500;
        // The shot costs the last life but no score, and the hero restarts its ascending entry.
        canvas.addSprayShot(0, 64, 100, 0, 0);
        Phone.paint();
        assertEquals(0, hero.lives);
        assertEquals(500, hero.score);
        assertTrue(hero.ascending);

        hitWithNoLivesLeft();
        // SOFT_RIGHT accepts the continue: play resumes with 3 lives and the score reset to 0.
        Phone.key(SOFT_RIGHT);
        assertEquals(GAME, Phone.screen());
        assertEquals(3, hero.lives);
        assertEquals(0, hero.score);
        hero.lives = 0;
        hitWithNoLivesLeft();
        // On the second offer, SOFT_LEFT declines and the game goes over.
        Phone.key(SOFT_LEFT);
        assertEquals(GAME_OVER, Phone.screen());
    }

    private void hitWithNoLivesLeft() throws Exception {
        // Makes the hero an active, settled target again so the shot hits. The extra paint draws
        // the continue screen before any key arrives.
        hero.ascending = false;
        hero.active = true;
        hero.setPosition(64, 100);
        canvas.addSprayShot(0, 64, 100, 0, 0);
        Phone.paint();
        assertEquals(CONTINUE, Phone.screen());
        Phone.paint();
    }

    @Test
    public void bossesOpenDialogsAndLeadThroughTheStages() throws Exception {
        playStage(1);
        hero.setPosition(64, 190);
        Enemy midBoss = (Enemy) field("midBoss");
        Enemy boss = (Enemy) field("boss");
        // From stageTimer 34 the mid-boss arrives within 100 frames and opens the boss dialog. By
        // then it is below a quarter of the 208-pixel height, and the hero's entry has restarted.
        Phone.set(canvas, "stageTimer", 34);
        paintWhile(GAME, 100);
        assertEquals(BOSS_DIALOG, Phone.screen());
        assertTrue(midBoss.getY() > 208 / 4);
        assertFalse(hero.finished);
        // The dialog shows dialogsKind0[0][0], wrapped into lines.
        assertEquals(((String[][]) field("dialogsKind0"))[0][0],
                     String.join("", (Vector<String>) field("textLines")));
        Phone.paint();
        // FIRE steps through the dialog. Within ten presses play must return, with the hero's
        // entry finished.
        for (int i = 0; i < 10 && Phone.screen() == BOSS_DIALOG; i++) {
            Phone.action(Canvas.FIRE);
        }
        assertEquals(GAME, Phone.screen());
        assertTrue(hero.finished);

        hitLastPoint(midBoss);
        Phone.paint();
        assertFalse(midBoss.active);
        // Killing the mid-boss sets stageEnding. When it clears, the stage is still 1,
        // afterMidBoss is set and stageTimer resumes at 35.
        for (int i = 0; i < 100 && (Boolean) field("stageEnding"); i++) {
            Phone.paint();
        }
        assertEquals(1, intField("stage"));
        assertTrue((Boolean) field("afterMidBoss"));
        assertEquals(35, intField("stageTimer"));

        // At stageTimer 80 the stage-one boss is active on the next frame. Its kill moves play to
        // stage 2 and clears afterMidBoss.
        Phone.set(canvas, "stageTimer", 80);
        Phone.paint();
        assertTrue(boss.active);
        hitLastPoint(boss);
        for (int i = 0; i < 100 && intField("stage") == 1; i++) {
            Phone.paint();
        }
        assertEquals(2, intField("stage"));
        assertFalse((Boolean) field("afterMidBoss"));

        // The stage 2 boss comes at stageTimer 90, and its kill ends the story on the win screen.
        Phone.set(canvas, "stageTimer", 90);
        Phone.paint();
        assertTrue(boss.active);
        // A score that stays out of the table, so the result shows rather than the name form.
        hero.score = 0;
        // The boss kill adds no score, so the score stays 0.
        boss.scoreValue = 0;
        hitLastPoint(boss);
        paintWhile(GAME, 100);
        assertEquals(WIN, Phone.screen());
    }

    @Test
    public void challengeFightsTheChosenSkillsBossWithoutScore() throws Exception {
        // Menu entry 1 opens the skills list.
        atMenu(1);
        Phone.action(Canvas.FIRE);
        assertEquals(SKILLS, Phone.screen());
        // UP from skill 0 wraps to 14, and three DOWNs go 14, 0, 1, 2, so skills run 0 to 14.
        Phone.action(Canvas.UP);
        assertEquals(14, intField("selectedSkill"));
        Phone.action(Canvas.DOWN);
        Phone.action(Canvas.DOWN);
        Phone.action(Canvas.DOWN);
        assertEquals(2, intField("selectedSkill"));
        Phone.paint();
        Phone.action(Canvas.FIRE);
        assertEquals(CHARACTER, Phone.screen());
        // In the challenge, FIRE on the character screen goes straight to play, with no intro.
        Phone.action(Canvas.FIRE);
        assertEquals(GAME, Phone.screen());
        Enemy boss = (Enemy) field("boss");
        assertTrue(boss.active);
        // Skill 2's boss starts active with 800 hit points, delay 60 and attack pattern 11.
        assertEquals(800, boss.hitPoints);
        assertEquals(60, boss.delay);
        assertEquals(11, boss.attackPattern);
        Phone.paint();
        hitLastPoint(boss);
        paintWhile(GAME, 200);
        assertEquals(WIN, Phone.screen());
        // The kill leads to the win screen with the score still 0.
        assertEquals(0, hero.score);
    }

    @Test
    public void resultScreensShowFailwinAndReturnToTheMenu() throws Exception {
        // A score of 0 keeps the name form away, so the result screen is what shows.
        hero.score = 0;
        canvas.finishStage();
        assertEquals(WIN, Phone.screen());
        // 88, 104 shows the result art's colour on both the win and game-over screens.
        assertEquals(FAILWIN, Phone.rgb(Phone.paint(), 88, 104));
        // The win screen leaves on LEFT, and the game-over screen on FIRE.
        Phone.action(Canvas.LEFT);
        assertEquals(MENU, Phone.screen());
        Phone.paint();
        canvas.gameOver();
        assertEquals(GAME_OVER, Phone.screen());
        assertEquals(FAILWIN, Phone.rgb(Phone.paint(), 88, 104));
        Phone.action(Canvas.FIRE);
        assertEquals(MENU, Phone.screen());
        Phone.paint();
    }

    @Test
    public void leavingAStageForTheMenuAndResuming() throws Exception {
        playStage(1);
        // SOFT_LEFT during play opens the menu on entry 5, and FIRE there resumes the game.
        Phone.key(SOFT_LEFT);
        assertEquals(MENU, Phone.screen());
        assertEquals(5, intField("menuIndex"));
        Phone.paint();
        Phone.action(Canvas.FIRE);
        assertEquals(GAME, Phone.screen());
        Phone.paint();
        Phone.key(SOFT_LEFT);
        // SOFT_RIGHT from a menu opened in play also goes back to the game.
        Phone.key(SOFT_RIGHT);
        assertEquals(GAME, Phone.screen());
        Phone.paint();

        hero.score = 0;
        canvas.gameOver();
        Phone.action(Canvas.FIRE);
        // After game over and FIRE to the menu, SOFT_RIGHT brings back the game-over screen, not
        // play.
        Phone.key(SOFT_RIGHT);
        assertEquals(GAME_OVER, Phone.screen());
        Phone.paint();

        // Stars of character 2's bomb still flying when the menu opens are gone from the next
        // game, whose character 1 has no star sheet.
        playStage(1);
        Phone.set(canvas, "character", 2);
        // Switching to character 2 and reloading gives the bomb its star sheet, so the bomb leaves
        // particles.
        canvas.reloadImages();
        hero.bombs = 1;
        hero.fired = false;
        Phone.key(Canvas.KEY_NUM5);
        for (int i = 0; i < 5; i++) {
            Phone.paint();
        }
        assertTrue(active((Particle[]) field("particles")) > 0);
        Phone.key(SOFT_LEFT);
        Phone.set(canvas, "menuIndex", 0);
        // From entry 0, FIRE goes through the menu and the difficulty, RIGHT changes the
        // character, and FIRE opens the intro. The final paint is the check that leftover stars
        // draw without their sheet.
        Phone.action(Canvas.FIRE);
        Phone.action(Canvas.FIRE);
        Phone.action(Canvas.RIGHT);
        Phone.action(Canvas.FIRE);
        assertEquals(INTRO, Phone.screen());
        Phone.paint();
    }

    @Test
    public void highScoreGoesThroughTheNameFormIntoTheTable() throws Exception {
        playStage(1);
        // One above the score at index 2, so the new score enters the table there.
        int score = canvas.getHighScores().getScore(2) + 1;
        hero.score = score;
        canvas.gameOver();
        // gameOver shows the name form for a qualifying score, and the test waits for it.
        NameEntryForm form = (NameEntryForm) waitForCurrent(NameEntryForm.class);
        ((TextField) form.get(0)).setString("ABC");
        form.commandAction((Command) Phone.get(form, "saveCommand"), form);
        // A fresh HighScores on the same record store name reads back the saved name and score, so
        // saving wrote them to storage.
        HighScores stored = new HighScores("FenWu");
        assertEquals("ABC", stored.getName(2));
        assertEquals(score, stored.getScore(2));
        // Saving hands the display back to the canvas on the character screen. It is paused again
        // because showing restarted the loop.
        assertSame(canvas, waitForCurrent(GameCanvas.class));
        Phone.pause();
        assertEquals(CHARACTER, Phone.screen());
        Phone.paint();
    }

    @Test
    public void hidingReleasesHeldKeysAndStopsTheLoop() throws Exception {
        playStage(1);
        // hideNotify drops the held LEFT, so the next update leaves the hero at x 64.
        canvas.keyPressed(canvas.getKeyCode(Canvas.LEFT));
        canvas.hideNotify();
        hero.update();
        assertEquals(64, hero.getX());

        canvas.loadMenuImages();
        Phone.screen(MENU);
        // With menuIdle false, buttonOffset stays 0 for 300 ms while hidden and grows once
        // showNotify restarts the loop. The pause then stops it again.
        Phone.set(canvas, "menuIdle", false);
        Phone.set(canvas, "buttonOffset", 0);
        Thread.sleep(300);
        assertEquals(0, intField("buttonOffset"));
        canvas.showNotify();
        Thread.sleep(300);
        Phone.pause();
        assertTrue(intField("buttonOffset") > 0);
    }
}
