/*
 * Runs the whole game on one full-screen canvas. A background thread repaints at a fixed delay,
 * and paint dispatches on the screen byte to menus, text screens, dialogs, result screens and the
 * two play loops, so game logic advances once per repaint inside paint. Shots, enemies,
 * explosions, power-ups, clouds, particles and attack pattern slots live in fixed pools of objects
 * allocated once, and each pool is refilled through a wrapping index that overwrites its oldest
 * entry. keyPressed runs on the event thread and changes the screen, the selections and the hero's
 * held directions. Most screen changes release every sprite sheet and load only the ones the next
 * screen paints.
 */
package galrotix;

import com.nokia.mid.ui.FullCanvas;

import game.core.HighScores;
import game.core.SpriteSheet;
import game.core.TextResourceReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The main game canvas: menus, stages, bullets and dialogs.
 */
public class GameCanvas extends FullCanvas implements Runnable {

    /**
     * Owning MIDlet, used to reach the Display, to read the server application property and to
     * exit the application.
     */
    private GalroTix midlet;
    //游戏的线程
    private Thread gameThread;
    //随机数
    private Random random;
    //设置字体
    private final Font font = Font.getFont(Font.FACE_SYSTEM,
                                           Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Row pitch for every text list: the small system font's height plus 2 px of spacing.
     */
    public int lineHeight = font.getHeight() + 2;

    /** Red color */
    public int redColor = 0xff0000;
    /**
     * Soft keys are matched against the raw keyCode, not against getGameAction, because they have
     * no game action.
     */
    private int softLeftKey = -6;
    private int softRightKey = -7;

    // Screen ids
    private final byte SCREEN_MENU = 1;
    /**
     * Screen ids stored in screen and lastScreen. All values from 1 to 19 are distinct, so any of
     * them fits in a byte and one switch in paint or keyPressed can tell them apart.
     */
    private final byte SCREEN_CHARACTER_SELECT = 2;
    private final byte SCREEN_CONTINUE = 3;
    private final byte SCREEN_GAME = 4;
    private final byte SCREEN_SKILL_SELECT = 5;
    private final byte SCREEN_BOSS_DIALOG = 6;
    private final byte SCREEN_WIN = 7;
    private final byte SCREEN_GAME_OVER = 8;
    private final byte SCREEN_OPTIONS = 9;
    private final byte SCREEN_HELP = 10;
    private final byte SCREEN_RANKING = 11;
    private final byte SCREEN_CONTACT = 12;
    private final byte SCREEN_CMCC = 13;
    private final byte SCREEN_LOGO = 14;
    // Game modes
    private final byte MODE_STORY = 15;
    private final byte MODE_CHALLENGE = 16;
    private final byte SCREEN_INTRO = 17;
    private final byte SCREEN_DIFFICULTY = 18;
    private final byte SCREEN_MORE = 19;

    //游戏的高分榜
    private HighScores highScores = new HighScores("FenWu");
    /**
     * Shown in place of this canvas by finishStage and gameOver when the run's score beats the
     * lowest stored score.
     */
    private NameEntryForm nameEntryForm = null;

    /**
     * Index into mainMenuItems. UP and DOWN wrap it within menuSize, and the soft keys pass it to
     * selectMenuItem.
     */
    private int menuIndex;
    /**
     * Equals the length of mainMenuItems. The wrap in keyPressed relies on this, so both must
     * change together.
     */
    private int menuSize = 8;
    /**
     * The current level
     */
    private int stage = 0;
    /**
     * Set when a boss or mid-boss dies. While it is true, updateEntities stops updating the hero
     * and starts the next stage once the hero has left the top of the screen.
     */
    private boolean stageEnding;
    /**
     * True between a mid-boss kill and the boss kill. startStage and loadBackgroundImages read it
     * to replay the same stage from after the mid-boss, using the second map.
     */
    private boolean afterMidBoss = false;
    private byte screen;
    /**
     * Records where a run was when the player left for the menu, so the menu's return item can
     * resume the game or reshow the result screen.
     */
    private byte lastScreen;
    private byte mode;
    /**
     * Vertical shift of the menu arrows, from 0 to 5. It is driven by updateMenuOffset and
     * menuIdle.
     */
    private int buttonOffset;
    boolean menuIdle = true;
    public int width;
    public int height;
    /**
     * Page shown on the contact screen. It toggles between 0 and 1 on UP and DOWN and returns to 0
     * whenever the main menu paints.
     */
    private int infoPage = 0;
    private int helpPage = 0;

    /**
     * Pool sizes. The arrays below are sized from these at field initialisation, so changing a
     * count resizes its pool. walkers shares enemyCount with enemies.
     */
    private int sprayShotCount = 160;
    private int heroShotCount = 60;
    private int powerUpCount = 5;
    private int enemyCount = 15;
    private int particleCount = 30;
    /**
     * Set by hideNotify. run() then spins in 100 ms sleeps and stops repainting, which freezes
     * every game update because updates only happen inside paint.
     */
    private boolean paused;
    private long frameStart;
    /**
     * Milliseconds between repaints. It starts at 3000 so that each splash screen stays up for
     * about three seconds, and run() drops it to 80 when the menu appears.
     */
    private int frameDelay = 3000;
    /**
     * Frame counter for updateSurvivalTimer. stageTimer advances by one each time this passes 3 *
     * survivalPeriod, that is every 31 frames.
     */
    private int survivalTicks = 0;
    private int survivalPeriod = 10;
    /**
     * Schedule clock that scheduleAttacks switches on. lastTimer holds the value already handled,
     * so each schedule entry fires only once even though scheduleAttacks runs every frame.
     */
    private int stageTimer = 0;
    private int lastTimer = 0;

    /**
     * Scratch reference that each loader reuses for the PNG it is slicing. It is nulled between
     * loads so the decoded image can be collected.
     */
    private Image image;
    /**
     * Splash images are loaded lazily by their paint methods and nulled by run() once their screen
     * has passed. releaseImages does not touch them.
     */
    private Image cmccImage;
    private Image logoImage;
    private Image weixunImage;
    private Image backgroundImage;
    /**
     * Stage overlay map. It is null on stage 1 before the mid-boss, and paintBackground avoids
     * drawing it in that case.
     */
    private Image mapImage;

    /**
     * Each sheet is null after releaseImages until a loader sets it again. A screen therefore has
     * to load every sheet it paints, and painting with a released sheet would fail.
     */
    private SpriteSheet playerSprite;
    private SpriteSheet bulletSprite;
    private SpriteSheet reserveSprite;
    private SpriteSheet backupSprite;
    private SpriteSheet auxSprite;
    private SpriteSheet extraSprite;
    private SpriteSheet enemySprite;
    private SpriteSheet starSprite;
    private SpriteSheet midSprite;
    private SpriteSheet blastSprite;
    private SpriteSheet bossSprite;
    private SpriteSheet talkSprite;
    private SpriteSheet titleSprite;
    private SpriteSheet bgSprite;
    private SpriteSheet menu1Sprite;
    private SpriteSheet menu2Sprite;
    private SpriteSheet failSprite;
    private SpriteSheet cloudSprite;
    private SpriteSheet numberSprite;

    /**
     * Flipped by UP and DOWN on SCREEN_OPTIONS. Nothing shown here reads it.
     */
    private boolean toggleOn = true;
    private String introText = "一款卡通风格射击游戏." +
            "玩家控制王子或卡通妹妹进行战斗." +
            "游戏追求华丽的弹幕." +
            "方向键或数字2/4/6/8键控制移动," +
            "数字5键放保险.选择“绝对挑战”可以直接挑战关底人物.";
    private String serviceText =
            "客服电话:8000000000\nEmail:support@developer.example";
    /**
     * Position in this array is the index handed to selectMenuItem: 0 starts story mode, 5 returns
     * to the game and 7 fetches the server text.
     */
    private String[] mainMenuItems = {
            "开始游戏", "绝对挑战", "游戏排行", "游戏帮助", "客服信息",
            "返回游戏", "退出游戏", "更多精彩"};
    /**
     * Labels indexed by difficulty, which runs from DIFFICULTY_EASY to DIFFICULTY_HARD.
     */
    private String[] difficultyNames =
            {"简单", "普通", "困难"};
    private String blank = "";
    /**
     * Background row phase from 0 to 47, increased once per painted frame. Tiles are drawn 48 px
     * apart, so the backdrop seems to scroll without limit.
     */
    private int scrollTicks;
    private int spawnCounter;
    /**
     * Slide of the boss-section map, counted up by one per frame once bossBackdrop is set and
     * stopped at 56.
     */
    private int scrollOffset;
    private int spareCounter;
    /**
     * Number of skill rows scrolled off the top of the skill list. keyPressed adjusts it so the
     * selected row stays inside the clipped area.
     */
    private int skillScroll;
    private boolean scrolling = true;
    /**
     * Latched true at the end of a 48-frame scroll cycle while a boss or mid-boss is active. It
     * switches paintBackground to the branch that draws the map.
     */
    private boolean bossBackdrop = false;
    private int cloudCount = 10;
    private int nextCloud = 0;
    /**
     * Cloud pool, filled by addCloud through the wrapping nextCloud index. One cloud is added per
     * stage timer step.
     */
    private Sprite[] clouds = new Sprite[cloudCount];

    public static final int STEP_10 = 10;
    public static final int STEP_7 = 7;
    public static final int STEP_4 = 4;
    public static final int STEP_2 = 2;
    public static final int STEP_1 = 1;

    /**
     * The number of lives the player starts with.
     */
    private int initialLives = 3;
    /**
     * The most bombs the player can hold.
     */
    private int maxBombs = 2;
    /**
     * Selected hero, 1 or 2. It picks the player sheet, the firing pattern, the bomb effect, the
     * portrait frame, and the dialog row at index character - 1.
     */
    private int character = 1;
    /**
     * Continues allowed per story run. onHeroHit counts them in retries, and resetLevel sets
     * retries back to zero.
     */
    private int maxRetries = 3;
    private int retries;
    /**
     * Scratch copy of the score that paintScore consumes digit by digit.
     */
    private int displayScore;
    /**
     * Frame count of the current bomb effect. paintFlash or paintParticles increases it and sets
     * it back to zero when the effect ends.
     */
    private int effectTimer;
    private Hero hero;
    /**
     * Next hero shot slot to overwrite. It wraps at heroShotCount, so a shot still in flight is
     * reused once 60 newer shots have been fired.
     */
    private int heroShotIndex;
    private Projectile[] heroShots = new Projectile[heroShotCount];
    private int powerUpIndex;
    private Score[] powerUps = new Score[powerUpCount];
    private int particleIndex;
    private Particle[] particles = new Particle[particleCount];
    /**
     * Row of skillData and skillNames picked on the skill screen, always between 0 and 14.
     */
    private int selectedSkill = 0;
    /**
     * Current row of the pattern tables. The boss start methods set it and checkBossPhase advances
     * it. The mid-boss and the boss share it.
     */
    private int patternRow = 0;
    private int difficulty = 0;
    /**
     * x of the scrolling attack name. It is reset to width on each boss start and phase change,
     * and paintEnemies moves it 3 px left per frame until it passes -50.
     */
    private int bossNameX;
    private int enemyIndex;
    /**
     * Single reusable objects for the two bosses. spawnMidBoss and spawnBoss reset them, so at
     * most one of each exists at a time.
     */
    private Enemy boss = new Enemy();
    private Enemy midBoss = new Enemy();
    private Enemy[] enemies = new Enemy[enemyCount];
    private int sprayIndex;
    private Projectile[] sprayShots = new Projectile[sprayShotCount];
    private int walkerIndex;
    /**
     * Explosion pool. explodeEnemies and killEnemy add one at each destroyed enemy, and
     * paintEnemies draws them with blastSprite.
     */
    private Walker[] walkers = new Walker[enemyCount];
    private int slotIndex;
    /**
     * Ten concurrent attack pattern runners. startSlotPattern cycles through them, and updateSlot
     * advances each occupied one once per frame.
     */
    private Slot[] slots = new Slot[10];
    /**
     * Hit points: index 0 for the formation enemies, 1 for the drop carriers, 2 for the mid-boss
     * and the stage 1 boss, 3 for the stage 2 and challenge bosses. paintEnemies uses the same
     * entries as the full length of the health bar.
     */
    private int[] hitPoints = {1, 20, 400, 800};
    /**
     * Score per kill, in the same tiers as hitPoints, with index 4 for the stage 2 and challenge
     * bosses. checkPowerUpHits also pays index 1 for a capped power-up.
     */
    private int[] scoreValues = {100, 500, 2000, 3000, 5000};

    private static final int PHASE_0 = 0;
    private static final int PHASE_1 = 1;
    private static final int PHASE_2 = 2;

    /**
     * Same numbers as the attack pattern codes that spawnPatternFor and updateSlot switch on: 0
     * and 1 fire directly, and 2 to 20 run as slot patterns.
     */
    public static final int PATTERN_0 = 0;
    public static final int PATTERN_1 = 1;
    public static final int PATTERN_2 = 2;
    public static final int PATTERN_3 = 3;
    public static final int PATTERN_4 = 4;
    public static final int PATTERN_5 = 5;
    public static final int PATTERN_6 = 6;
    public static final int PATTERN_7 = 7;
    public static final int PATTERN_8 = 8;
    public static final int PATTERN_9 = 9;
    public static final int PATTERN_10 = 10;
    public static final int PATTERN_11 = 11;
    public static final int PATTERN_12 = 12;
    public static final int PATTERN_13 = 13;
    public static final int PATTERN_14 = 14;
    public static final int PATTERN_15 = 15;
    public static final int PATTERN_16 = 16;
    public static final int PATTERN_17 = 17;
    public static final int PATTERN_18 = 18;
    public static final int PATTERN_19 = 19;
    public static final int PATTERN_20 = 20;

    /**
     * Values match column 0 of the pattern and skill tables, which becomes Enemy.delay.
     */
    public static final int FIRE_DELAY_20 = 20;
    public static final int FIRE_DELAY_20_ALT = 20;
    public static final int FIRE_DELAY_60 = 60;
    public static final int FIRE_DELAY_80 = 80;
    public static final int FIRE_DELAY_100 = 100;
    public static final int FIRE_DELAY_120 = 120;

    /**
     * Values match the moveType cases in updateEnemy. 0 and 5 have no case there, so such an enemy
     * keeps the speed it was spawned with.
     */
    public static final int MOVE_TYPE_0 = 0;
    public static final int MOVE_TYPE_1 = 1;
    public static final int MOVE_TYPE_2 = 2;
    public static final int MOVE_TYPE_3 = 3;
    public static final int MOVE_TYPE_4 = 4;
    public static final int MOVE_TYPE_5 = 5;

    /**
     * Order of the difficulty menu. getPattern maps any other value to the hard table.
     */
    public static final int DIFFICULTY_EASY = 0;
    public static final int DIFFICULTY_NORMAL = 1;
    public static final int DIFFICULTY_HARD = 2;

    private String[] skillNames = {
            "爆烈红炎", "冰迫斩", "真空斩", "小夜曲", "亲王威仪", "爆乱之炎", "冰魄剑",
            "两断斩", "圆舞曲", "王者之怒", "爆炎地狱", "乱舞冰华", "舞风环斩", "交响曲",
            "怒王神威"};
    /**
     * Indexed by attack pattern code 0 to 20, as stored in Enemy.attackPattern. Codes with no boss
     * name are left empty.
     */
    private String[] attackNames = {
            "", "", "", "爆烈红炎", "爆乱之炎", "爆炎地狱", "", "冰迫斩", "冰魄剑",
            "乱舞冰华", "", "真空斩", "两断斩", "舞风环斩", "", "小夜曲", "圆舞曲",
            "交响曲", "亲王威仪", "王者之怒", "怒王神威 "};
    /**
     * Each row is {fire delay, moveType, attack pattern code, boss sheet 1-4} for one entry of
     * skillNames. Column 2 indexes attackNames, and skillNames[i] equals
     * attackNames[skillData[i][2]]. For example, row 0 has code 3, and attackNames[3] matches
     * skillNames[0].
     */
    int[][] skillData = {
            {80, 2, 3, 1}, {60, 2, 7, 2}, {60, 2, 11, 3}, {100, 2, 15, 4},
            {60, 2, 18, 4}, {60, 2, 4, 1}, {100, 2, 8, 2}, {60, 2, 12, 3},
            {100, 2, 16, 4}, {60, 2, 19, 4}, {60, 2, 5, 1}, {100, 2, 9, 2},
            {100, 2, 13, 3}, {100, 2, 17, 4}, {60, 2, 20, 4}};
    /**
     * Stage 1 has four rows and stage 2 has five, one per pattern row that checkBossPhase can
     * reach. Rows 0 and 2 have moveType 2, which is what makes the mid-boss and the boss stop at
     * a quarter of the screen height and open their dialog.
     */
    int[][][] easyPatterns = {
            {{60, 2, 2}, {80, 3, 3}, {120, 2, 6}, {60, 3, 7}},
            {{60, 2, 10}, {60, 3, 11}, {100, 2, 14}, {100, 3, 15}, {60, 3, 18}}};
    int[][][] normalPatterns = {
            {{60, 2, 2}, {60, 3, 4}, {120, 2, 6}, {100, 3, 8}},
            {{60, 2, 10}, {60, 3, 12}, {100, 2, 14}, {100, 3, 16}, {60, 3, 19}}};
    int[][][] hardPatterns = {
            {{60, 2, 2}, {60, 3, 5}, {120, 2, 6}, {100, 3, 9}},
            {{60, 2, 10}, {100, 3, 13}, {100, 2, 14}, {100, 3, 17}, {60, 3, 20}}};

    /**
     * Position of the diamond wipe. startStage sets it to 208 and paintWipe lowers it by 10 per
     * frame while it is above -192, which gives 40 wipe frames.
     */
    private int wipeY;
    /**
     * Step of the square wipe. keyPressed sets it to 0 when a character is chosen, and
     * paintSquareWipe counts it up to 28.
     */
    private int wipeStep;
    /**
     * While true the intro text box is shown. After keys close it, paintDialog waits for the hero
     * to leave the top of the screen before stage 1 starts.
     */
    private boolean dialogOpen = true;
    /**
     * Chooses which dialogsKind table showDialog and advanceDialog read and which sheet
     * paintBossDialog uses: 0 and 2 for the mid-bosses, 1 and 3 for the bosses.
     */
    private byte bossType;
    /**
     * Shared line list. wrapText clears and refills this same Vector and returns it, so every
     * caller ends up holding the same object.
     */
    private Vector textLines;
    /**
     * Position in the current dialog row. Its parity also decides which portrait paintPortrait
     * shows.
     */
    private int textIndex;
    /**
     * Visible window of textLines, from firstLine up to but not including lastLine. resetTextPage
     * and the DOWN key in keyPressed set it.
     */
    private int firstLine;
    private int lastLine;
    /**
     * Two lines fit in the 40 px text box that paintTextBox draws.
     */
    private int linesPerPage = 2;
    /**
     * Parity that shows the player portrait, indexed by the portrait number minus one. Character 2
     * speaks on even textIndex values and character 1 on odd ones.
     */
    private int[] talkFlip = {0, 1};
    String currentLine = "";
    /**
     * Intro text, one line per character, read as introLines[character - 1] by resetLevel.
     */
    private String[] introLines = {
            "可恶，菲利浦叔父，竟然对父王……！我要马上赶回王都！",
            "威廉王子，竟然丢下我赶回王都了……等我！我也能帮上忙啊！"};

    /**
     * Indexed [character - 1][textIndex]. The length of each row sets how many lines are shown
     * before advanceDialog runs past the end and play resumes.
     */
    private String[][] dialogsKind1 = {
            {
            "哼，看来派出的刺客失手了。", "将军，请让开道。我现在必须赶回王都。",
            "抱歉，王子。为了菲利浦大人，你必须死在这里！",
            "那么，我也不留情了！"},
            {
            "你们就是拦截王子的叛军一伙吗？", "之前的刺客是被你干掉了啊。不过是个小姑娘，还蛮厉害的呢。",
            "为了王子，我要在这里打倒你们！", "好大的口气。能办到的话就试试吧。"}
    };

    private String[][] dialogsKind0 = {
            {"死！", "是菲利浦的爪牙吗？来的正好！"},
            {"是什么人？出来！ ", "……", "你是想对王子不利吗？站住！",
            "挡路者……死！"}
    };
    private String[][] dialogsKind2 = {
            {"冲入王城的无谋者，站住!", "我和你这种小角色没话说，让开！",
            "你对菲利浦大人来说是个麻烦。死吧!"},
            {"威廉王子！你在哪里？", "侵入者！你是威廉的同伙吗？", "果然，威廉已经来到这里了……",
            "威廉的同伙……死！"}
    };
    private String[][] dialogsKind3 = {
            {"啊，这不是我可爱的小威廉吗？", "菲利浦叔父……为什么要掀起叛乱！为什么要杀死父王！",
            "因为我才该是国王！威廉。抛下武器投降吧，我会留下你的命的。",
            "菲利浦！我以我的剑发誓，我会为父亲报仇！"},
            {"你就是菲利浦吧。打倒你，王子就能夺回国家了！", "你是谁？为什么要帮助王子？是为了钱的话，我给你双倍！",
            "才不是！为了我对王子的爱，我要代替王子制裁你！", "为爱盲目的小丫头啊。去地狱后悔你的作为吧！"}
    };

    /**
     * Connection state for requestServerText. It is kept in fields only for the duration of that
     * call.
     */
    HttpConnection connection;
    InputStream inputStream;
    OutputStream outputStream;
    TextResourceReader reader;

    /**
     * Builds a canvas without a MIDlet, thread, pools or sheets. Only the constructor below starts
     * the game.
     */
    public GameCanvas() {
        try {
            initialize();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the screen size first, because the pool setup, sprite positions and wipes all depend
     * on width and height.
     */
    public GameCanvas(GalroTix midlet) {
        height = getHeight();
        width = getWidth();
        nameEntryForm = new NameEntryForm(this);
        this.midlet = midlet;
        this.random = new Random();
        this.textLines = new Vector();
        // Starts the game thread before the pools exist. Its first loop sleeps frameDelay, 3000
        // ms, before the first repaint.
        this.gameThread = new Thread(this);
        this.gameThread.start();
        this.initPools();
        this.loadMenuImages();
        // Starting on SCREEN_CMCC begins the splash sequence that run() advances to SCREEN_LOGO
        // and then to SCREEN_MENU.
        screen = SCREEN_CMCC;
        mode = MODE_STORY;
    }

    /**
     * Allocates every pooled object once. The add and spawn methods later only reset and reuse
     * these objects, so nothing is allocated during play.
     */
    public void initPools() {
        hero = new Hero(0, false);
        for (int i = 0; i < heroShotCount; i++) {
            heroShots[i] = new Projectile(0, false);
        }
        for (int i = 0; i < sprayShotCount; i++) {
            sprayShots[i] = new Projectile(0, false);
        }
        for (int i = 0; i < powerUpCount; i++) {
            powerUps[i] = new Score(0, false);
        }
        for (int i = 0; i < enemyCount; i++) {
            enemies[i] = new Enemy(0, false);
            walkers[i] = new Walker();
        }
        for (int i = 0; i < slots.length; i++) {
            slots[i] = new Slot();
        }
        for (int i = 0; i < cloudCount; i++) {
            clouds[i] = new Sprite();
        }
        for (int i = 0; i < particleCount; i++) {
            particles[i] = new Particle();
        }
    }

    public HighScores getHighScores() {
        return this.highScores;
    }

    public int getScore() {
        return hero.score;
    }

    public void showCanvas() {
        Display.getDisplay(this.midlet).setCurrent(this);
    }

    public void saveHighScores() {
        // The store is opened, written and closed in that order on every call.
        highScores.openStore();
        highScores.saveRecords();
        highScores.closeStore();
    }

    /**
     * Sets the screen and loads the menu sheets it paints with; after a game the stage's sheets are
     * loaded instead.
     */
    public void setState(int state) {
        screen = (byte) state;
        loadMenuImages();
    }

    /**
     * The hero's collision radius in collides is 2.
     */
    public void setHero(int lives, int score, int x, int y, int bombs,
                        int weaponLevel) {
        hero.lives = lives;
        hero.setPosition(x, y);
        hero.active = true;
        hero.ascending = true;
        hero.finished = false;
        hero.setBaseFrame(1);
        hero.delay = 2;
        hero.bombs = bombs;
        hero.radius = 2;
        hero.score = score;
        hero.weaponLevel = weaponLevel;
        // Clears every held direction, so a key that was held when the hero was hit or reset does
        // not keep it moving.
        hero.setDownHeld(false);
        hero.setLeftHeld(false);
        hero.setRightHeld(false);
        hero.setUpHeld(false);
    }

    public void openDialog() {
        dialogOpen = true;
    }

    /**
     * Starts a new run in the current mode. It clears all pools, leaves stage at 0, which the
     * loaders treat like stage 1, and reloads the stage sheets before mode decides where play
     * begins.
     */
    public void resetLevel() {
        stage = 0;
        afterMidBoss = false;
        clearShots();
        explodeEnemies();
        clearBosses();
        clearWalkers();
        clearSlots();
        for (int index = 0; index < particleCount; index++) {
            particles[index].active = false;
        }

        reloadImages();
        switch (mode) {
            case MODE_STORY:
                // Story mode puts the hero at the bottom with initialLives, maxBombs and weapon
                // level 1, wraps the intro for the hero to 110 px, and opens SCREEN_INTRO, whose
                // end calls startStage(1).
                setHero(initialLives, 0, width / 2, height - playerSprite.frameHeight, maxBombs, 1);
                textLines = wrapText(introLines[character - 1], font, 110, "");
                resetTextPage();
                retries = 0;
                screen = SCREEN_INTRO;
                // lastScreen is set to SCREEN_GAME so that the menu's return item resumes this
                // run.
                lastScreen = SCREEN_GAME;
                break;
            case MODE_CHALLENGE:
                // Challenge mode starts the hero below the screen with no spare lives, no bombs
                // and weapon level 3. The first hit therefore goes straight to gameOver, because
                // continues exist only in story mode.
                setHero(0, 0, width / 2, height + 20, 0, 3);
                // The boss takes fire delay, moveType and attack code from the chosen skill row
                // and has 800 hit points. For example, row 0 gives delay 80, moveType 2 and code
                // 3. It starts at y = -50 and falls 1 px per frame.
                spawnBoss(0, width >> 1, -50, 0, 1, hitPoints[3],
                          skillData[selectedSkill][0], 0, skillData[selectedSkill][1], skillData[selectedSkill][2],
                          scoreValues[4]);
                screen = SCREEN_GAME;
                lastScreen = SCREEN_GAME;
                break;
            default:
                break;
        }
        System.gc();
    }

    /**
     * Prepares one run through a stage. It clears the ending flag, scroll state, wipe, name banner
     * and schedule clock, then either finishes the game or reloads the sheets and flies the hero
     * in from below.
     */
    public void startStage(int newStage) {
        dialogOpen = true;
        lastScreen = SCREEN_GAME;
        stageEnding = false;
        scrolling = true;
        bossBackdrop = false;
        spawnCounter = 0;
        scrollTicks = 0;
        scrollOffset = 0;
        bossNameX = width;
        // 208 restarts the diamond wipe from a fully covered screen.
        wipeY = 208;
        stageTimer = 0;
        survivalTicks = 0;
        lastTimer = 0;
        // afterMidBoss means the mid-boss has just died, so the same stage restarts rather than
        // the game finishing. newStage can then be 3 without ending the run. Challenge mode always
        // goes straight to the result.
        if ((newStage > 2 && !afterMidBoss) || mode == MODE_CHALLENGE) {
            finishStage();
            return;
        }
        stage = newStage;
        // updateEntities calls startStage(++stage). After the mid-boss this decrement undoes that
        // increment, so the stage number stays the same. The timer jumps past the mid-boss entry
        // (34 on stage 1, 50 on stage 2), so the mid-boss is not scheduled again.
        if (afterMidBoss) {
            stage--;
            if (stage == 1) {
                // The stageTimer value replaces the 0 set above only in the run after the
                // mid-boss.
                stageTimer = 35;
            } else {
                stageTimer = 51;
            }
        }
        // Sheets are reloaded after stage and afterMidBoss are final, because loadBackgroundImages
        // and the boss loaders choose their files from those two values.
        reloadImages();
        hero.setPosition(width / 2, height + 20);
        hero.active = true;
        hero.ascending = true;
        hero.finished = false;
        System.gc();
    }

    /**
     * Result screen sheet. Frame 0 is painted for game over and frame 1 for a win. The null check
     * skips reloading when the sheet is already held.
     */
    public void loadFailImage() {
        if (failSprite == null) {
            /** Release all other memory-expensive images */
            releaseImages();
            try {
                image = null;
                image = Image.createImage("/pic/failwin.png");
                failSprite = SpriteSheet.createTiles(image, 0, 0, image.getWidth(),
                                                     image.getHeight(), 91, 23);
                System.gc();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            } catch (OutOfMemoryError oome) {
                oome.printStackTrace();
            }
        }
    }

    /**
     * Loads the five sheets that the menus, character select, skill list and difficulty screen
     * paint. talkSprite is included because character select draws both portraits.
     */
    public void loadMenuImages() {
        /** Release all other memory-expensive images */
        releaseImages();
        try {
            image = Image.createImage("/pic/bg.png");
            bgSprite = SpriteSheet.createTiles(image, 0, 0, image.getWidth(),
                                               image.getHeight(), 128, 128);
            image = null;
            image = Image.createImage("/pic/player_talk.png");
            talkSprite = SpriteSheet.createTiles(image, 0, 0, image.getWidth(),
                                                 image.getHeight(), 30, 40);
            image = null;

            image = Image.createImage("/pic/menu1.png");
            menu1Sprite = SpriteSheet.createTiles(image, 0, 0, image.getWidth(),
                                                  image.getHeight(), 73, 34);
            image = null;

            image = Image.createImage("/pic/menu2.png");
            menu2Sprite = SpriteSheet.createTiles(image, 0, 0, image.getWidth(),
                                                  image.getHeight(), 21, 20);
            image = null;

            image = Image.createImage("/pic/title.png");
            titleSprite = SpriteSheet.createTiles(image, 0, 0, image.getWidth(),
                                                  image.getHeight(), 102, 62);
            image = null;
            System.gc();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (OutOfMemoryError oome) {
            oome.printStackTrace();
        }
    }

    /**
     * Order matters: releaseImages nulls everything, then each loader adds its sheets.
     */
    public void reloadImages() {
        releaseImages();
        loadPlayerImages();
        loadBackgroundImages();
        loadEnemyImages();
        // Returning from the menu during the stage 2 boss fight drops the mid-boss and enemy
        // sheets again, as startStageTwoBoss did.
        if (this.boss.active && this.stage == 2) {
            releaseMidImages();
        }
    }

    /**
     * The player sheet file is chosen by character. star.png is loaded only for character 2, whose
     * bomb effect is the only one that spawns particles, the only things painted with starSprite.
     */
    public void loadPlayerImages() {
        try {
            image = Image.createImage("/pic/player" + character + ".png");
            playerSprite = SpriteSheet.createTiles(image, 0, 0, image.getWidth(),
                                                   image.getHeight(), 20, 31);
            image = null;

            image = Image.createImage("/pic/player_talk.png");
            talkSprite = SpriteSheet.createTiles(image, 0, 0, image.getWidth(),
                                                 image.getHeight(), 30, 40);
            image = null;

            if (character == 2) {
                image = Image.createImage("/pic/star.png");
                starSprite = SpriteSheet.createTiles(image, 0, 0, image.getWidth(),
                                                     image.getHeight(), 24, 24);
            }
            image = null;
            System.gc();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (OutOfMemoryError oome) {
            oome.printStackTrace();
        }
    }

    /**
     * Loads what the play screens paint apart from the player and the bosses: backdrop, map,
     * bullets, enemies, explosions, digits and clouds.
     */
    public void loadBackgroundImages() {
        try {
            /** Load the background image */
            if (stage == 0 || stage == 1) {
                backgroundImage = Image.createImage("/pic/bg1.png");
            } else {
                backgroundImage = Image.createImage("/pic/bg2.png");
            }

            /** Load the map image */
            if ((stage == 0 || stage == 1) && !afterMidBoss) {
                mapImage = null;
            } else if (stage == 1 && afterMidBoss) {
                mapImage = Image.createImage("/pic/map2.png");
            } else if (stage == 2 && !afterMidBoss) {
                mapImage = Image.createImage("/pic/map3.png");
            } else if (stage == 2 && afterMidBoss) {
                mapImage = Image.createImage("/pic/map4.png");
            }

            image = null;
            image = Image.createImage("/pic/bullet.png");
            bulletSprite = SpriteSheet.createTiles(image, 0, 0, image.getWidth(),
                                                   image.getHeight(), 10, 15);
            image = null;

            image = Image.createImage("/pic/enemy.png");
            enemySprite = SpriteSheet.createTiles(image, 0, 0, image.getWidth(),
                                                  image.getHeight(), 25, 32);
            image = null;

            image = Image.createImage("/pic/blast.png");
            blastSprite = SpriteSheet.createTiles(image, 0, 0, image.getWidth(),
                                                  image.getHeight(), 28, 41);
            image = null;

            image = Image.createImage("/pic/number.png");
            numberSprite = SpriteSheet.createTiles(image, 0, 0, image.getWidth(),
                                                   image.getHeight(), 5, 6);
            image = null;

            image = Image.createImage("/pic/cloud.png");
            cloudSprite = SpriteSheet.createTiles(image, 0, 0, image.getWidth(),
                                                  image.getHeight(), 50, 21);
            image = null;
            System.gc();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (OutOfMemoryError oome) {
            oome.printStackTrace();
        }
    }

    /**
     * Challenge mode loads only the sheet that column 3 of the chosen skill row names, into
     * bossSprite. Story mode loads the stage's boss and mid-boss sheets.
     */
    public void loadEnemyImages() {
        if (mode == MODE_CHALLENGE) {
            loadBossImage(skillData[selectedSkill][3]);
        } else {
            loadBossImages();
            loadMidImages();
        }
    }

    /**
     * Stages 0 and 1 use boss1.png with 20 by 37 frames, and any later stage uses BOSS2.png with
     * 34 by 42 frames.
     */
    public void loadBossImages() {
        try {
            if (stage != 1 && stage != 0) {
                image = Image.createImage("/pic/BOSS2.png");
                bossSprite = SpriteSheet.createTiles(image, 0, 0, image.getWidth(),
                                                     image.getHeight(), 34, 42);
                image = null;
            } else {
                image = Image.createImage("/pic/boss1.png");
                bossSprite = SpriteSheet.createTiles(image, 0, 0, image.getWidth(),
                                                     image.getHeight(), 20, 37);
                image = null;
            }
            System.gc();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (OutOfMemoryError oome) {
            oome.printStackTrace();
        }
    }

    /**
     * Drops both the mid-boss and the regular enemy sheets. paintEnemies paints them only for
     * active objects.
     */
    public void releaseMidImages() {
        midSprite = null;
        enemySprite = null;
        System.gc();
        image = null;
    }

    /**
     * Stages 0 and 1 use mid1.png and later stages use mid2.png, each sliced to its own frame
     * size.
     */
    public void loadMidImages() {
        try {
            if (stage != 1 && stage != 0) {
                image = Image.createImage("/pic/mid2.png");
                midSprite = SpriteSheet.createTiles(image, 0, 0, image.getWidth(),
                                                    image.getHeight(), 28, 37);
                image = null;
            } else {
                image = Image.createImage("/pic/mid1.png");
                midSprite = SpriteSheet.createTiles(image, 0, 0, image.getWidth(),
                                                    image.getHeight(), 25, 43);
                image = null;
            }
            System.gc();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (OutOfMemoryError oome) {
            oome.printStackTrace();
        }
    }

    /**
     * Maps skillData column 3 to a sheet: 1 is mid1, 2 is boss1, 3 is mid2 and 4 is BOSS2. Any
     * other value leaves bossSprite as it was before the call.
     */
    public void loadBossImage(int sheet) {
        try {
            switch (sheet) {
                case 1:
                    image = Image.createImage("/pic/mid1.png");
                    bossSprite = SpriteSheet.createTiles(image, 0, 0, image.getWidth(),
                                                         image.getHeight(), 25, 43);
                    break;
                case 2:
                    image = Image.createImage("/pic/boss1.png");
                    bossSprite = SpriteSheet.createTiles(image, 0, 0, image.getWidth(),
                                                         image.getHeight(), 20, 37);
                    break;
                case 3:
                    image = Image.createImage("/pic/mid2.png");
                    bossSprite = SpriteSheet.createTiles(image, 0, 0, image.getWidth(),
                                                         image.getHeight(), 28, 37);
                    break;
                case 4:
                    image = Image.createImage("/pic/BOSS2.png");
                    bossSprite = SpriteSheet.createTiles(image, 0, 0, image.getWidth(),
                                                         image.getHeight(), 34, 42);
                    break;
                default:
                    break;
            }
            image = null;
            System.gc();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (OutOfMemoryError oome) {
            oome.printStackTrace();
        }
    }

    /**
     * Nulls every sheet plus the backdrop and map, then asks for collection. The splash images are
     * not touched.
     */
    public void releaseImages() {
        playerSprite = null;
        bulletSprite = null;
        backgroundImage = null;
        mapImage = null;
        enemySprite = null;
        starSprite = null;
        midSprite = null;
        blastSprite = null;
        bossSprite = null;
        talkSprite = null;
        titleSprite = null;
        bgSprite = null;
        menu1Sprite = null;
        menu2Sprite = null;
        failSprite = null;
        cloudSprite = null;
        numberSprite = null;
        System.gc();
    }

    /**
     * Story frames update, paint, then test collisions. Hits found this frame therefore appear on
     * the next paint. The boss phase check and the timer come last. A frame whose update ends the
     * run on the result screen stops there, as that screen has released the stage's sheets.
     */
    public void paintStage(Graphics g) {
        updateFrame();
        updateEntities();
        if (screen == SCREEN_WIN) {
            return;
        }
        paintSprites(g);
        updateCollisions();
        checkBossPhase();
        updateSurvivalTimer();
    }

    /**
     * Challenge mode has no schedule, no survival timer and no phase check, so the boss keeps the
     * single pattern it was spawned with. As in paintStage, a frame that ends on the result screen
     * paints no further.
     */
    public void paintBossStage(Graphics g) {
        fireHero();
        spawnEnemyPatterns();
        updateEntities();
        if (screen == SCREEN_WIN) {
            return;
        }
        paintScroll(g);
        paintShots(g);
        paintHud(g);
        paintEnemies(g);
        // In challenge mode the square wipe counts its own steps, which keyPressed reset when the
        // character was chosen.
        paintSquareWipe(g);
        updateCollisions();
    }

    /**
     * Intro screen before stage 1. The backdrop and hero are drawn without any update while the
     * text box is open.
     */
    public void paintDialog(Graphics g) {
        paintScroll(g);
        paintShots(g);
        if (dialogOpen) {
            int portrait = 0;
            // Portrait frame: character 2 uses frame 0 and character 1 uses frame 1, because
            // portrait - 1 is passed to paint.
            if (this.character == 2) {
                portrait = 1;
            } else {
                portrait = 2;
            }
            talkSprite.paint(g, portrait - 1, 0, height - 40,
                             Graphics.LEFT | Graphics.BOTTOM);
            paintTextBox(g, textLines);
        } else {
            // Once the text is closed, the hero is kept centred, and its y below -20 counts as
            // having flown off the top.
            hero.centerHorizontally();
            if (hero.getY() < -20) {
                screen = SCREEN_GAME;
                // startStage(1) moves stage from the 0 left by resetLevel to 1, so the stage 1
                // schedule and tables apply.
                this.startStage(1);
            }
        }
        paintSquareWipe(g);
    }

    /**
     * White background with the splash image centred. run() nulls cmccImage when it moves on to
     * the logo.
     */
    public void paintCmccSplash(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, width, height);

        if (cmccImage == null) {
            try {
                cmccImage = Image.createImage("/pic/cmcc.png");
            } catch (IOException ex) {
            }
        }
        g.drawImage(cmccImage, width / 2, height / 2, Graphics.HCENTER |
                    Graphics.VCENTER);
    }

    /**
     * Two images are stacked and the pair is centred vertically. For example, with a height of
     * 208, a 60 px logo and a 20 px second image, the logo's top is at (208 - 60 - 20) / 2 = 64
     * and the second image starts at 124.
     */
    public void paintLogo(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, width, height);

        if (logoImage == null) {
            try {
                logoImage = Image.createImage("/pic/logo2.png");
                weixunImage =
                        Image.createImage("/pic/weixun.png");
            } catch (IOException ex) {
            }
        }
        g.drawImage(logoImage, (width - logoImage.getWidth()) / 2,
                    (height - logoImage.getHeight() - weixunImage.getHeight()) / 2,
                    Graphics.LEFT | Graphics.TOP);
        g.drawImage(weixunImage, (width - weixunImage.getWidth()) / 2,
                    (height - logoImage.getHeight() - weixunImage.getHeight()) / 2 +
                    logoImage.getHeight(),
                    Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Entries are numbered from 1 and start on the third text row, below the title on row 0.
     */
    public void paintRanking(Graphics g) {
        paintBackdrop(g);
        g.setFont(font);
        g.setClip(0, 0, width, height);
        g.setColor(0);
        g.drawString("排行榜", width / 2, 0, Graphics.HCENTER | Graphics.TOP);
        String[] scores = getHighScores().getDisplayLines();

        for (int index = 0; index < scores.length; index++) {
            g.drawString((index + 1) + " : " + scores[index], 15,
                         lineHeight * (index + 2), Graphics.LEFT |
                         Graphics.TOP);
        }
    }

    /**
     * What appears depends only on helpPage, which UP and DOWN toggle in keyPressed.
     */
    public void paintHelp(Graphics g) {
        paintTextScreen(g, "游戏帮助", textLines);
    }

    public void paintMore(Graphics g) {
        paintMoreScreen(g, "更多精彩", textLines);
    }

    public void paintContact(Graphics g) {
        paintContactScreen(g, "客服信息", textLines);
    }

    public void paintContactScreen(Graphics g, String title, Vector text) {
        paintBackdrop(g);
        paintContactText(g, title, text);
    }

    /**
     * Each line sits at lineHeight * n - 10. For example, with a lineHeight of 14 the rows land at
     * 4, 18, 32 and so on. Page 0 has eight lines and page 1 has three.
     */
    public void paintHelpText(Graphics g, String title, Vector text) {
        int lineOffset = 0;
        g.setClip(0, 0, width, height);
        g.setColor(0);
        g.setFont(font);
        if (helpPage == 0) {
            g.drawString("游戏帮助", width / 2, lineHeight * (++lineOffset) - 10,
                         Graphics.HCENTER | Graphics.TOP);
            g.drawString("一款卡通风格射击游", width / 2,
                         lineHeight * (++lineOffset) - 10,
                         Graphics.HCENTER | Graphics.TOP);
            g.drawString("戏.玩家控制王子或", width / 2,
                         lineHeight * (++lineOffset) - 10,
                         Graphics.HCENTER | Graphics.TOP);
            g.drawString("卡通妹妹进行战斗.", width / 2,
                         lineHeight * (++lineOffset) - 10,
                         Graphics.HCENTER | Graphics.TOP);
            g.drawString(" 游戏追求华丽的弹幕. ", width / 2,
                         lineHeight * (++lineOffset) - 10,
                         Graphics.HCENTER | Graphics.TOP);
            g.drawString("方向键或数字2/4/6/8 ", width / 2,
                         lineHeight * (++lineOffset) - 10,
                         Graphics.HCENTER | Graphics.TOP);
            g.drawString("键控制移动,数字5键", width / 2,
                         lineHeight * (++lineOffset) - 10,
                         Graphics.HCENTER | Graphics.TOP);
            g.drawString("放保险.选择“绝对挑", width / 2,
                         lineHeight * (++lineOffset) - 10,
                         Graphics.HCENTER | Graphics.TOP);
        } else {
            g.drawString("战可以直接挑战关底 ", width / 2,
                         lineHeight * (++lineOffset) - 10,
                         Graphics.HCENTER | Graphics.TOP);
            g.drawString("人物.游戏中可以连续", width / 2,
                         lineHeight * (++lineOffset) - 10,
                         Graphics.HCENTER | Graphics.TOP);
            g.drawString("续关3次.", width / 2,
                         lineHeight * (++lineOffset) - 10,
                         Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * Same layout as the help text. Which block of lines is drawn depends on infoPage.
     */
    public void paintContactText(Graphics g, String title, Vector text) {
        int lineOffset = 0;
        g.setClip(0, 0, width, height);
        g.setColor(0);
        g.setFont(font);
        if (infoPage == 0) {
            g.drawString("星游", width / 2, lineHeight * (++lineOffset) - 10,
                         Graphics.HCENTER | Graphics.TOP);
            g.drawString("精彩生活-娱乐无限", width / 2,
                         lineHeight * (++lineOffset) - 10,
                         Graphics.HCENTER | Graphics.TOP);
            g.drawString("中国地区独家发行", width / 2,
                         lineHeight * (++lineOffset) - 10,
                         Graphics.HCENTER | Graphics.TOP);
            g.drawString("网址：", width / 2,
                         lineHeight * (++lineOffset) - 10,
                         Graphics.HCENTER | Graphics.TOP);
            g.drawString("www.publisher.example ", width / 2,
                         lineHeight * (++lineOffset) - 10,
                         Graphics.HCENTER | Graphics.TOP);
            g.drawString("wap.publisher.example ", width / 2,
                         lineHeight * (++lineOffset) - 10,
                         Graphics.HCENTER | Graphics.TOP);
            g.drawString("客服电话：", width / 2,
                         lineHeight * (++lineOffset) - 10,
                         Graphics.HCENTER | Graphics.TOP);
            g.drawString("010-00000000", width / 2,
                         lineHeight * (++lineOffset) - 10,
                         Graphics.HCENTER | Graphics.TOP);
            g.drawString("13800000000", width / 2,
                         lineHeight * (++lineOffset) - 10,
                         Graphics.HCENTER | Graphics.TOP);
        } else {
            g.drawString("电子邮件： ", width / 2,
                         lineHeight * (++lineOffset) - 10,
                         Graphics.HCENTER | Graphics.TOP);
            g.drawString("cs@publisher.example", width / 2,
                         lineHeight * (++lineOffset) - 10,
                         Graphics.HCENTER | Graphics.TOP);
        }
    }

    public void paintMoreScreen(Graphics g, String title, Vector text) {
        paintBackdrop(g);
        paintList(g, title, text);
    }

    public void paintTextScreen(Graphics g, String title, Vector text) {
        paintBackdrop(g);
        paintHelpText(g, title, text);
    }

    /**
     * White title on row 0, then one line per element from row 1 at x = 8. There is no paging, so
     * lines past the bottom edge are not seen.
     */
    public void paintList(Graphics g, String title, Vector text) {
        g.setFont(font);
        g.setClip(0, 0, width, height);
        g.setColor(255, 255, 255);
        g.drawString(title, width / 2, 0, Graphics.HCENTER | Graphics.TOP);

        for (int i = 0; i < text.size(); i++) {
            g.drawString((String) text.elementAt(i), 8,
                         lineHeight * (i + 1), Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Win and game over share this screen and differ only in the failSprite frame.
     */
    public void paintResult(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, width, height);
        failSprite.paint(g, (screen == SCREEN_WIN) ? 1 : 0, width / 2,
                         height / 2, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * The labels sit at the corners of the soft keys that keyPressed reads on this screen: right
     * continues and left gives up.
     */
    public void paintContinuePrompt(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, width, height);

        g.setColor(255, 255, 255);
        g.drawString("是否续关？", width / 2, height / 2,
                     Graphics.HCENTER | Graphics.BOTTOM);

        g.drawString("继续", width - 8, height - 8,
                     Graphics.BOTTOM | Graphics.RIGHT);
        g.drawString("放弃", 8, height - 8,
                     Graphics.BOTTOM | Graphics.LEFT);
    }

    /**
     * Frozen frame with the talking heads on top. paintSprites draws without updating anything,
     * and releaseAll stops any held direction from resuming when play continues.
     */
    public void paintBossDialog(Graphics g) {
        hero.releaseAll();
        paintSprites(g);
        switch (bossType) {
            case 0:
                paintPortrait(g, midSprite);
                paintTextBox(g, textLines);
                break;
            case 1:
            case 3:
                paintPortrait(g, bossSprite);
                paintTextBox(g, textLines);
                break;
            case 2:
                paintPortrait(g, midSprite);
                paintTextBox(g, textLines);
                break;
            default:
                break;
        }
    }

    /**
     * whichPortrait is 1 for character 2 and 2 for character 1. When textIndex has the parity in
     * talkFlip the player portrait is drawn, otherwise frame 0 of the given enemy sheet. For
     * example, character 1 with textIndex 0 gives 0 % 2 = 0, which is not talkFlip[1] = 1, so the
     * enemy is shown first.
     */
    public void paintPortrait(Graphics g, SpriteSheet sprite) {
        int whichPortrait = 0;
        if (character == 2) {
            whichPortrait = 1;
        } else {
            whichPortrait = 2;
        }
        if (character == 2) {
            if (textIndex % 2 == talkFlip[whichPortrait - 1]) {
                talkSprite.paint(g, whichPortrait - 1, 0, height - 40,
                                 Graphics.LEFT | Graphics.BOTTOM);
            } else {
                sprite.paint(g, 0, 0, height - 40,
                             Graphics.LEFT | Graphics.BOTTOM);
            }
        } else {
            if (textIndex % 2 == talkFlip[whichPortrait - 1]) {
                talkSprite.paint(g, whichPortrait - 1, 0, height - 40,
                                 Graphics.LEFT | Graphics.BOTTOM);
            } else {
                sprite.paint(g, 0, 0, height - 40,
                             Graphics.LEFT | Graphics.BOTTOM);
            }
        }
    }

    /**
     * Black 40 px band along the bottom. Lines firstLine to lastLine - 1 are drawn from 35 px
     * above the bottom, 5 px in from the left.
     */
    public void paintTextBox(Graphics g, Vector text) {
        g.setFont(font);
        g.setClip(0, 0, width, height);
        g.setColor(0, 0, 0);
        g.fillRect(0, height - 40, width, 40);

        g.setColor(255, 255, 255);
        for (int index = firstLine, line = 0; index < lastLine;
             index++, line++) {
            g.drawString((String) text.elementAt(index),
                         5, height - 35 + (line * lineHeight),
                         Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Firing and enemy volleys are spawned before updateEntities, so new shots move in the same
     * frame they appear.
     */
    public void updateFrame() {
        fireHero();
        spawnEnemyPatterns();
        scheduleAttacks();
    }

    /**
     * The hero is not updated while the stage is ending. Once it has left above y = -20, the next
     * stage, or the rerun after the mid-boss, starts.
     */
    public void updateEntities() {
        if (stageEnding) {
            hero.centerHorizontally();
            if (hero.getY() < -20) {
                // The pre-increment passes the next stage number. After a mid-boss kill startStage
                // subtracts one again.
                startStage(++stage);
            }
        } else {
            if (hero.active || hero.ascending) {
                hero.update();
            }
        }
        if (midBoss.active) {
            // updateEnemy sets the speed from moveType before update applies it, so a halt or turn
            // takes effect in the same frame.
            updateEnemy(midBoss);
            midBoss.update();
            midBoss.advanceAnimation();
        }
        if (boss.active) {
            updateEnemy(boss);
            boss.update();
            boss.advanceAnimation();
        }
        for (int index = 0; index < heroShotCount; index++) {
            if (heroShots[index].active) {
                heroShots[index].update();
            }
        }
        for (int index = 0; index < sprayShotCount; index++) {
            if (sprayShots[index].active) {
                sprayShots[index].update();
            }
        }
        for (int index = 0; index < enemyCount; index++) {
            if (walkers[index].active) {
                walkers[index].update();
            }
        }
        for (int index = 0; index < enemyCount; index++) {
            if (enemies[index].active) {
                updateEnemy(enemies[index]);
                enemies[index].update();
            }
        }
        for (int index = 0; index < powerUpCount; index++) {
            if (powerUps[index].active) {
                powerUps[index].update();
            }
        }
        for (int index = 0; index < cloudCount; index++) {
            if (clouds[index].active) {
                clouds[index].update();
            }
        }
        for (int index = 0; index < particleCount; index++) {
            if (particles[index].active) {
                particles[index].update();
            }
        }
        // Each occupied slot advances its attack pattern by one tick per frame, independently of
        // the enemy that started it.
        for (int index = 0; index < slots.length; index++) {
            if (slots[index].occupied) {
                updateSlot(slots[index]);
            }
        }
    }

    /**
     * moveType 1 halts at a quarter of the height, waits 30 frames, then leaves right at 4.
     * moveType 4 does the same but waits 20 frames and leaves left. moveType 2 starts the
     * side-to-side sweep of moveType 3 and opens the boss dialog.
     */
    public void updateEnemy(Enemy enemy) {
        switch (enemy.moveType) {
            case 1:
                if (enemy.getY() > height / 4) {
                    if (++enemy.waitTicks > 30) {
                        enemy.setSpeed(4, 0);
                    } else {
                        enemy.setSpeed(0, 0);
                    }
                }
                break;
            case 2:
                // Switching moveType to 3 here makes the dialog open only once per boss.
                if (enemy.getY() > height / 4) {
                    enemy.setSpeed(-2, 0);
                    enemy.moveType = 3;
                    if (mode != MODE_CHALLENGE) {
                        showDialog();
                    }
                }
                break;
            case 3:
                // moveType 3 sweeps between 6/17 and 12/17 of the width at 2 px per frame. For
                // example, at width 176 it turns at x below 62 and x above 124. In between it
                // keeps its current speed.
                if (enemy.getX() < (6 * width / 17)) {
                    enemy.setSpeed(2, 0);
                } else if (enemy.getX() > (12 * width / 17)) {
                    enemy.setSpeed(-2, 0);
                } else {
                    enemy.setSpeed(enemy.getDx(), enemy.getDy());
                }
                break;
            case 4:
                if (enemy.getY() > height / 4) {
                    if (++enemy.waitTicks > 20) {
                        enemy.setSpeed(-4, 0);
                    } else {
                        enemy.setSpeed(0, 0);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens the first line of the current bossType dialog for this character. SCREEN_BOSS_DIALOG
     * paints without updating, so the fight pauses until advanceDialog runs past the last line.
     */
    public void showDialog() {
        textIndex = 0;
        switch (bossType) {
            case 0:
                currentLine = dialogsKind0[character - 1][textIndex];
                break;
            case 1:
                currentLine = dialogsKind1[character - 1][textIndex];
                break;
            case 2:
                currentLine = dialogsKind2[character - 1][textIndex];
                break;
            case 3:
                currentLine = dialogsKind3[character - 1][textIndex];
                break;
            default:
                break;
        }
        textLines = wrapText(currentLine, font, 110, "");
        this.resetTextPage();
        this.screen = SCREEN_BOSS_DIALOG;
    }

    /**
     * hero.fired blocks a second bomb until paintFlash or paintParticles clears it at the end of
     * the effect. Bombs are spent only when at least one is held.
     */
    public void useBomb() {
        if (!hero.fired && hero.bombs > 0) {
            hero.bombs--;
            hero.fired = true;
            clearShots();
            explodeEnemies();
            if (midBoss.active) {
                // The defeat method then subtracts one more point, so a bomb costs a boss 101
                // points. For example, 400 becomes 299.
                midBoss.hitPoints -= 100;
                defeatMidBoss(midBoss);
            }
            if (boss.active) {
                boss.hitPoints -= 100;
                defeatBoss(boss);
            }
        }
    }

    /**
     * Only story mode calls this, where stage is 1 or 2. getPattern indexes stage - 1, and
     * challenge mode leaves stage at 0. phaseChanged marks that a phase change has already
     * happened, so each threshold switches the attack pattern only once.
     */
    public void checkBossPhase() {
        if (midBoss.active && !midBoss.phaseChanged) {
            // The mid-boss changes pattern once, at half of 400, that is 200 points or fewer,
            // moving from row 0 to row 1.
            if (midBoss.hitPoints <= hitPoints[2] / 2) {
                patternRow++;
                midBoss.phaseChanged = true;
                applyPattern(midBoss);
                bossNameX = width;
            }
        }
        if (boss.active) {
            switch (stage) {
                case 1:
                    // The stage 1 boss starts on row 2 and moves to row 3 at 200 points or fewer.
                    if (!boss.phaseChanged && boss.hitPoints <= hitPoints[2] / 2) {
                        boss.phaseChanged = true;
                    } else {
                        return;
                    }
                    break;
                case 2:
                    // The stage-2 boss has 800 points and changes pattern twice. Entering (266,
                    // 533] sets phaseChanged and moves to one row; dropping below 266 clears it
                    // and moves to the next. 800 / 3 = 266 and 2 * 800 / 3 = 533 in integer
                    // division.
                    if (boss.phaseChanged && boss.hitPoints < hitPoints[3] / 3) {
                        boss.phaseChanged = false;
                    } else if (!boss.phaseChanged && boss.hitPoints > hitPoints[3] / 3 &&
                               boss.hitPoints <= 2 * hitPoints[3] / 3) {
                        boss.phaseChanged = true;
                    } else {
                        return;
                    }
                    break;
                default:
                    break;
            }
            // Shared by both stage 1 and stage 2 cases. The stage 2 boss goes from row 2 to row 3
            // and then to row 4, which is why stage 2 has five rows.
            patternRow++;
            applyPattern(boss);
            bossNameX = width;
        }
    }

    /**
     * Deactivating is enough, because every pool loop skips inactive entries.
     */
    public void clearShots() {
        for (int index = 0; index < sprayShotCount; index++) {
            if (sprayShots[index].active) {
                sprayShots[index].active = false;
            }
        }
        for (int index = 0; index < heroShotCount; index++) {
            if (heroShots[index].active) {
                heroShots[index].active = false;
            }
        }
    }

    public void clearSlots() {
        for (int index = 0; index < slots.length; index++) {
            if (slots[index].occupied) {
                slots[index].occupied = false;
            }
        }
    }

    public void clearWalkers() {
        for (int index = 0; index < enemyCount; index++) {
            if (walkers[index].active) {
                walkers[index].active = false;
            }
        }
    }

    /**
     * Every active enemy is removed and leaves an explosion at its position. No score is awarded
     * this way.
     */
    public void explodeEnemies() {
        for (int index = 0; index < enemyCount; index++) {
            if (enemies[index].active) {
                addWalker(0, enemies[index].getX(),
                          enemies[index].getY(), 0, 0);
                enemies[index].active = false;
            }
        }
    }

    public void clearBosses() {
        if (midBoss.active) {
            midBoss.active = false;
        }
        if (boss.active) {
            boss.active = false;
        }
    }

    /**
     * Codes 0 and 1 never reach a slot, because spawnPatternFor fires them at once. Any code
     * outside 2 to 20 leaves the slot occupied without doing anything.
     */
    public void updateSlot(Slot slot) {
        switch (slot.pattern) {
            case 2:
                updatePattern2(slot);
                break;
            case 3:
                updatePattern3(slot);
                break;
            case 4:
                updatePattern4(slot);
                break;
            case 5:
                updatePattern5(slot);
                break;
            case 6:
                updatePattern6(slot);
                break;
            case 7:
                updatePattern7(slot);
                break;
            case 8:
                updatePattern8(slot);
                break;
            case 9:
                updatePattern9(slot);
                break;
            case 10:
                updatePattern10(slot);
                break;
            case 11:
                updatePattern11(slot);
                break;
            case 12:
                updatePattern12(slot);
                break;
            case 13:
                updatePattern13(slot);
                break;
            case 14:
                updatePattern14(slot);
                break;
            case 15:
                updatePattern15(slot);
                break;
            case 16:
                updatePattern16(slot);
                break;
            case 17:
                updatePattern17(slot);
                break;
            case 18:
                updatePattern18(slot);
                break;
            case 19:
                updatePattern19(slot);
                break;
            case 20:
                updatePattern20(slot);
                break;
            default:
                break;
        }
    }

    public void selectMenuItem(int index) {
        switch (index) {
            case 0:
                // Story mode goes through difficulty, then character select, then resetLevel.
                screen = SCREEN_DIFFICULTY;
                mode = MODE_STORY;
                break;
            case 1:
                // Challenge mode goes through the skill list, then character select, then
                // resetLevel.
                screen = SCREEN_SKILL_SELECT;
                mode = MODE_CHALLENGE;
                break;
            case 2:
                screen = SCREEN_RANKING;
                break;
            case 3:
                screen = SCREEN_HELP;
                break;
            case 4:
                screen = SCREEN_CONTACT;
                break;
            case 5: // return to the game
                // If lastScreen is none of the three values, for example before any game, this
                // item does nothing.
                if (lastScreen == SCREEN_GAME) {
                    reloadImages();
                    hero.releaseAll();
                    screen = SCREEN_GAME;
                } else if (lastScreen == SCREEN_GAME_OVER) {
                    loadFailImage();
                    screen = SCREEN_GAME_OVER;
                } else if (lastScreen == SCREEN_WIN) {
                    loadFailImage();
                    screen = SCREEN_WIN;
                    for (int i = 0; i < particleCount; i++) {
                        particles[i].active = false;
                    }
                }
                break;
            case 6:
                midlet.exitApp();
                break;
            case 7:
                // Wrapped to width - 16 to match the 8 px margin that paintList uses.
                textLines = wrapText(requestServerText(), font, width - 16, "");
                screen = SCREEN_MORE;
                break;
            default:
                break;
        }
    }

    /**
     * The tables are indexed [stage - 1][patternRow][column]. Column 0 is the fire delay, column 1
     * the moveType, and column 2 the attack pattern code. Any difficulty other than 0 or 1 reads
     * the hard table.
     */
    public int getPattern(int index) {
        switch (difficulty) {
            case DIFFICULTY_EASY:
                return easyPatterns[stage - 1][patternRow][index];
            case DIFFICULTY_NORMAL:
                return normalPatterns[stage - 1][patternRow][index];
            default:
                return hardPatterns[stage - 1][patternRow][index];
        }
    }

    /**
     * Loads the current row's pattern, delay and moveType into the enemy. Rows with moveType 2
     * start another approach that ends in a dialog.
     */
    public void applyPattern(Enemy enemy) {
        enemy.attackPattern = getPattern(2);
        enemy.delay = getPattern(0);
        enemy.moveType = getPattern(1);
    }

    /**
     * Shows the first page of textLines. If the text has fewer lines than linesPerPage, lastLine
     * stops at the end.
     */
    public void resetTextPage() {
        firstLine = 0;
        lastLine = pageEnd(firstLine, linesPerPage, textLines);
    }

    /**
     * Clamps the page end to the list. For example, start 2, count 2 and size 3 give 3. When start
     * is already at the size the result equals start, and keyPressed treats that empty page as the
     * end of the text.
     */
    public int pageEnd(int start, int count, Vector lines) {
        int end = start + count;
        if (end > lines.size()) {
            end = lines.size();
        }
        return end;
    }

    /**
     * Only a score strictly above the lowest stored score opens name entry. Either way lastScreen
     * becomes SCREEN_WIN for the menu's return item.
     */
    public void finishStage() {
        if (hero.score > highScores.getLowestScore()) {
            Display.getDisplay(midlet).setCurrent(nameEntryForm);
        } else {
            loadFailImage();
            screen = SCREEN_WIN;
        }
        lastScreen = SCREEN_WIN;
    }

    /**
     * Same test as finishStage. On the fail screen all particles are cleared so no bomb stars are
     * left over.
     */
    public void gameOver() {
        if (hero.score > highScores.getLowestScore()) {
            Display.getDisplay(midlet).setCurrent(nameEntryForm);
        } else {
            loadFailImage();
            for (int index = 0; index < particleCount; index++) {
                particles[index].active = false;
            }
            screen = SCREEN_GAME_OVER;
        }
        for (int index = 0; index < particleCount; index++) {
            particles[index].active = false;
        }
        lastScreen = SCREEN_GAME_OVER;
    }

    /**
     * hero.finished gates firing. The weapon level runs from 1 to 3.
     */
    public void fireHero() {
        // The hero's own advanceTimer sets the firing rate, and hero.finished must be true before
        // anything is fired.
        if (hero.finished && hero.advanceTimer()) {
            if (character == 1) {
                switch (hero.weaponLevel) {
                    case 1:
                        // Character 1 at level 1 fires two shots 10 px apart, at x - 5 and x + 5,
                        // moving up 7 px per frame.
                        this.spawnSpread(8, hero.getX(),
                                         hero.getY() - playerSprite.frameHeight / 2,
                                         0, -7, 2, 10);
                        break;
                    // Level 2 fires four shots, at x - 15, x - 5, x + 5 and x + 15.
                    case 2:
                        this.spawnSpread(8, hero.getX(),
                                         hero.getY() - playerSprite.frameHeight / 2,
                                         0, -7, 4, 10);
                        break;
                    case 3:
                        this.spawnSpread(8, hero.getX(),
                                         hero.getY() - playerSprite.frameHeight / 2,
                                         0, -7, 4, 10);
                        // Level 3 adds two frame 3 shots moving 7 px sideways and 10 px up.
                        spawnShot(3, hero.getX(),
                                  hero.getY() - playerSprite.frameHeight / 2, -7, -10);
                        spawnShot(3, hero.getX(),
                                  hero.getY() - playerSprite.frameHeight / 2, 7, -10);
                        break;
                    default:
                        break;
                }
            } else if (character == 2) {
                // Character 2 always fires the two frame 4 shots. Level 1 returns through default
                // without any extras, while levels 2 and 3 continue to the diagonal pair below.
                this.spawnSpread(4, hero.getX(),
                                 hero.getY() - playerSprite.frameHeight / 2, 0,
                                 -7, 2, 10);
                switch (hero.weaponLevel) {
                    case 2:
                        break;
                    case 3:
                        // At level 3, single shots also leave from one frame width either side of
                        // the hero, half a frame below its centre.
                        this.spawnSpread(5,
                                         hero.getX() - playerSprite.frameWidth,
                                         hero.getY() + playerSprite.frameHeight / 2,
                                         0, -7, 1, 10);
                        this.spawnSpread(5,
                                         hero.getX() + playerSprite.frameWidth,
                                         hero.getY() + playerSprite.frameHeight / 2,
                                         0, -7, 1, 10);
                        break;
                    default:
                        return;
                }
                spawnShot(3, hero.getX(),
                          hero.getY() - playerSprite.frameHeight / 2, -7, -10);
                spawnShot(3, hero.getX(),
                          hero.getY() - playerSprite.frameHeight / 2, 7, -10);
            }
        }
    }

    /**
     * An enemy fires its pattern each time its advanceTimer returns true, so the delay it was
     * spawned with sets how often it fires.
     */
    public void spawnEnemyPatterns() {
        for (int index = 0; index < enemies.length; index++) {
            if (enemies[index].active && enemies[index].advanceTimer()) {
                spawnPatternFor(enemies[index]);
            }
        }
        if (midBoss.active && midBoss.advanceTimer()) {
            spawnPatternFor(midBoss);
        }
        if (boss.active && boss.advanceTimer()) {
            spawnPatternFor(boss);
        }
    }

    /**
     * Code 0 fires one aimed shot and code 1 a three-shot triangle. Every other code starts a slot
     * pattern that plays out over later frames.
     */
    public void spawnPatternFor(Enemy enemy) {
        switch (enemy.attackPattern) {
            case 0:
                this.spawnAimed(enemy.getX(), enemy.getY(), 2);
                break;
            case 1:
                this.spawnTriangle(enemy.getX(), enemy.getY(), 2);
                break;
            default:
                this.startSlotPattern(enemy.attackPattern);
                break;
        }
    }

    /**
     * The frame is 0 or 1 and x runs from 20 to 139, because the absolute remainders fall in 0..1
     * and 0..119. The cloud starts at y = -10 and falls 4 px per frame.
     */
    public void spawnClouds() {
        if (stage == 1) {
            this.addCloud(Math.abs(random.nextInt() % 2),
                          Math.abs(random.nextInt() % 120) + 20, -10,
                          0, 4);
        } else {
            this.addCloud(Math.abs(random.nextInt() % 2),
                          Math.abs(random.nextInt() % 120) + 20, -10, 0,
                          4);
        }
    }

    public void scheduleAttacks() {
        // Runs once for each new timer value. While a boss lives updateSurvivalTimer holds the
        // timer, so nothing else is scheduled during the fight.
        if (lastTimer != stageTimer) {
            spawnClouds();
            switch (stage) {
                case 1:
                    switch (stageTimer) {
                        case 3:
                        case 20:
                            this.attackTopLeft(4);
                            break;
                        case 5:
                        case 23:
                            this.attackTopRight(4);
                            break;
                        case 7:
                        case 36:
                            this.attackLeftDiagonal(4);
                            break;
                        case 9:
                        case 38:
                            this.attackRightDiagonal(4);
                            break;
                        case 11:
                        case 40:
                            this.attackLeftRow(4);
                            break;
                        case 13:
                        case 42:
                            this.attackRightRow(4);
                            break;
                        case 18:
                            this.attackCenterDrop();
                            break;
                        case 25:
                        case 47:
                        case 63:
                            this.attackLeftDiagonal(4);
                            this.attackRightDiagonal(4);
                            break;
                        case 27:
                        case 49:
                        case 58:
                        case 68:
                            this.attackLeftRow(4);
                            this.attackRightRow(4);
                            break;
                        case 30:
                        case 45:
                        case 53:
                            this.attackTwoDrops();
                            break;
                        case 34:
                            // The stage-1 timer stops at 34 while the mid-boss lives. Killing it
                            // restarts the stage after the mid-boss with the timer at 35, so the
                            // schedule picks up right after this entry.
                            this.startMidBoss();
                            break;
                        case 75:
                            this.attackThreeDrops();
                            break;
                        case 80:
                            // At 80 the stage 1 boss arrives. Entries after it, such as 75's
                            // drops, happen only if the timer gets there first.
                            this.startStageOneBoss();
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    switch (stageTimer) {
                        case 5:
                            this.attackTopLeft(6);
                            break;
                        case 8:
                            this.attackTopRight(6);
                            break;
                        case 12:
                        case 25:
                        case 33:
                        case 61:
                        case 65:
                        case 82:
                            this.attackLeftDiagonal(6);
                            this.attackRightDiagonal(6);
                            break;
                        case 15:
                        case 27:
                        case 36:
                        case 54:
                        case 57:
                        case 76:
                            this.attackLeftRow(6);
                            this.attackRightRow(6);
                            break;
                        case 18:
                        case 42:
                        case 53:
                        case 59:
                            this.attackCenterDrop();
                            break;
                        case 23:
                        case 39:
                        case 55:
                        case 63:
                            this.attackTwoDrops();
                            break;
                        case 50:
                            // The stage-2 mid-boss appears at 50, and the restart after its death
                            // resumes the timer at 51.
                            this.startMidBoss();
                            break;
                        case 68:
                        case 74:
                        case 80:
                            this.attackFiveDrops();
                            break;
                        case 90:
                            // 90 is the last stage-2 entry, so nothing later in the schedule
                            // spawns regular enemies. startStageTwoBoss releases the mid-boss and
                            // enemy sheets.
                            this.startStageTwoBoss();
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            lastTimer = stageTimer;
        }
    }

    /**
     * A column at a third of the width, stacked 30 px apart above the screen and falling 2 px per
     * frame. For example, count 4 gives y = -30, -60, -90 and -120 with fire delays 30 to 60.
     * moveType 0 leaves their speed alone, and code 0 aims each shot at the hero.
     */
    public void attackTopLeft(int count) {
        for (int iIndex = 1; iIndex <= count; iIndex++) {
            this.spawnEnemy(1, width / 3, -30 * iIndex, 0, 2, hitPoints[0],
                            20 + iIndex * 10, 0, 0, 0, scoreValues[0]);
        }
    }

    /**
     * Same column as attackTopLeft, placed at three quarters of the width.
     */
    public void attackTopRight(int count) {
        for (int iIndex = 1; iIndex <= count; iIndex++) {
            this.spawnEnemy(1, 3 * width / 4, -30 * iIndex, 0, 2,
                            hitPoints[0], 20 + iIndex * 10, 0, 0, 0, scoreValues[0]);
        }
    }

    /**
     * Enemies start at x 0, -20, -40 and so on with y stepping by -30, and move 2 px right and 4
     * px down per frame, so they enter from the top left corner in a diagonal line.
     */
    public void attackLeftDiagonal(int count) {
        for (int iIndex = 0; iIndex < count; iIndex++) {
            this.spawnEnemy(2, -20 * iIndex, -30 * iIndex, 2, 4,
                            hitPoints[0], 7 + iIndex * 10, 0, 0, 0, scoreValues[0]);
        }
    }

    /**
     * Mirror of attackLeftDiagonal, starting past the right edge and moving 2 px left per frame.
     */
    public void attackRightDiagonal(int count) {
        for (int iIndex = 0; iIndex < count; iIndex++) {
            this.spawnEnemy(0, 20 * iIndex + width,
                            -30 * iIndex, -2, 4, hitPoints[0], 7 + iIndex * 10,
                            0, 0, 0, scoreValues[0]);
        }
    }

    /**
     * A horizontal line at a fifth of the height, entering from the left at 2 px per frame, 30 px
     * apart.
     */
    public void attackLeftRow(int count) {
        for (int iIndex = 0; iIndex < count; iIndex++) {
            this.spawnEnemy(2, -30 * iIndex, height / 5, 2, 0, hitPoints[0],
                            20 + iIndex * 10, 0, 0, 0, scoreValues[0]);
        }
    }

    /**
     * Mirror of attackLeftRow, entering from the right.
     */
    public void attackRightRow(int count) {
        for (int iIndex = 0; iIndex < count; iIndex++) {
            this.spawnEnemy(0, 30 * iIndex + width, height / 5, -2, 0,
                            hitPoints[0], 20 + iIndex * 10, 0, 0, 0, scoreValues[0]);
        }
    }

    /**
     * One sturdier carrier with 20 hit points that drops a weapon power-up. moveType 1 halts it at
     * a quarter of the height and then sends it right, and code 1 fires triangles.
     */
    public void attackCenterDrop() {
        this.spawnEnemy(3, width / 2, -30, 0, 2, hitPoints[1], 20, 1, 1, 1,
                        scoreValues[1]);
    }

    /**
     * The left drop uses moveType 4 and leaves to the left; the right one uses 1 and leaves to
     * the right.
     */
    public void attackTwoDrops() {
        this.spawnEnemy(3, 6 * width / 17, -30, 0, 2, hitPoints[1], 20, 1,
                        4, 1, scoreValues[1]);
        this.spawnEnemy(3, 11 * width / 17, -30, 0, 2, hitPoints[1], 20, 1,
                        1, 1, scoreValues[1]);
    }

    /**
     * Carriers at 4/17 of the width, which leaves left, and at 8/17 and 12/17, which leave right,
     * since iIndex * 4 gives 8 and 12.
     */
    public void attackThreeDrops() {
        this.spawnEnemy(3, 4 * width / 17, -30, 0, 2, hitPoints[1], 20, 1,
                        4, 1, scoreValues[1]);
        for (int iIndex = 2; iIndex < 4; iIndex++) {
            this.spawnEnemy(3, iIndex * 4 * width / 17, -30, 0, 2, hitPoints[1],
                            20, 1, 1, 1, scoreValues[1]);
        }
    }

    /**
     * Four carriers: at 4/17 and 7/17 of the width they leave left, at 10/17 and 13/17 they leave
     * right.
     */
    public void attackFiveDrops() {
        for (int iIndex = 0; iIndex < 2; iIndex++) {
            this.spawnEnemy(3, (4 + iIndex * 3) * width / 17, -30, 0, 2,
                            hitPoints[1], 20, 1, 4, 1, scoreValues[1]);
        }
        for (int iIndex = 2; iIndex < 4; iIndex++) {
            this.spawnEnemy(3, (4 + iIndex * 3) * width / 17, -30, 0, 2,
                            hitPoints[1], 20, 1, 1, 1, scoreValues[1]);
        }
    }

    /**
     * hero.finished is cleared so the hero cannot fire until the dialog that this boss's moveType
     * 2 opens is finished.
     */
    public void startMidBoss() {
        patternRow = 0;
        hero.finished = false;
        if (stage == 1) {
            bossType = 0;
        } else {
            bossType = 2;
        }
        this.spawnMidBoss(0, width >> 1, -60, 0, 2, hitPoints[2], getPattern(0),
                          2, getPattern(1), getPattern(2), scoreValues[2]);
    }

    /**
     * The stage 1 boss has 400 points, like the mid-boss, and uses row 2, whose moveType 2 opens
     * the dialog.
     */
    public void startStageOneBoss() {
        patternRow = 2;
        bossType = 1;
        hero.finished = false;
        this.spawnBoss(0, width >> 1, -100, 0, 1, hitPoints[2], getPattern(0),
                       0, getPattern(1), getPattern(2), scoreValues[3]);
    }

    /**
     * The stage 2 boss has 800 points. The mid-boss and enemy sheets are dropped before it spawns.
     */
    public void startStageTwoBoss() {
        releaseMidImages();
        patternRow = 2;
        bossType = 3;
        hero.finished = false;
        this.spawnBoss(0, width >> 1, -50, 0, 1, hitPoints[3], getPattern(0),
                       0, getPattern(1), getPattern(2),
                       scoreValues[4]);
    }

    public void spawnSpread(int frame, int x, int y, int dx, int dy, int count,
                            int spacing) {
        for (int iIndex = 0; iIndex < count; iIndex++) {
            // Centres the spread on x. For example, count 4 with spacing 10 starts at x - ((40 -
            // 10) >> 1), which is x - 15, then steps 10 px.
            addHeroShot(frame,
                        x - (((count * 10) - spacing) >> 1) + iIndex * spacing, y, dx,
                        dy);
        }
    }

    /**
     * Sixteen shots around the centre at distance stepS. Twelve use 80 percent and 20 percent
     * offsets and four use 50 percent diagonals. For example, stepS 20 gives offsets 16 and 4,
     * then 10. With dx and dy of 2, the axis shots move 3 px per frame.
     */
    public void spawnRing(int frame, int x, int y, int dx, int dy, int stepS) {
        int horizontalS = (80 * stepS) / 100;
        int verticalS = (20 * stepS) / 100;
        addSprayShot(frame, x + stepS, y, dx + 1, 0);
        addSprayShot(frame, x - stepS, y, -dx - 1, 0);
        addSprayShot(frame, x, y + stepS, 0, dy + 1);
        addSprayShot(frame, x, y - stepS, 0, -dy - 1);
        addSprayShot(frame, x + horizontalS, y - verticalS, dx + 1, -dy + 1);
        addSprayShot(frame, x + verticalS, y - horizontalS, dx, -dy - 1);
        addSprayShot(frame, x - verticalS, y - horizontalS, -dx, -dy - 1);
        addSprayShot(frame, x - horizontalS, y - verticalS, -dx - 1, -dy + 1);
        addSprayShot(frame, x - horizontalS, y + verticalS, -dx - 1, dy - 1);
        addSprayShot(frame, x - verticalS, y + horizontalS, -dx, dy + 1);
        addSprayShot(frame, x + verticalS, y + horizontalS, dx, dy + 1);
        addSprayShot(frame, x + horizontalS, y + verticalS, dx + 1, dy - 1);
        horizontalS = (50 * stepS) / 100;
        verticalS = (50 * stepS) / 100;
        addSprayShot(frame, x + horizontalS, y + verticalS, dx + 1, dy);
        addSprayShot(frame, x - horizontalS, y - verticalS, -dx - 1, -dy);
        addSprayShot(frame, x - horizontalS, y + verticalS, -dx - 1, dy);
        addSprayShot(frame, x + horizontalS, y - verticalS, dx + 1, -dy);
    }

    public void spawnShot(int frame, int x, int y, int dx, int dy) {
        addHeroShot(frame, x, y, dx, dy);
    }

    /**
     * Three shots below the point: one falling straight at 7 px per frame, two angled out at 2 px
     * sideways and 4 px down.
     */
    public void spawnTriangle(int x, int y, int frame) {
        addSprayShot(frame, x - 10, y + 10, -2, 4);
        addSprayShot(frame, x, y + 15, 0, 7);
        addSprayShot(frame, x + 10, y + 10, 2, 4);
    }

    /**
     * Three speeds times three directions, nine shots from one point. For example, hSpeed 1 gives
     * (-2, 3), (0, 5) and (2, 3).
     */
    public void spawnBurst(int x, int y, int frame) {
        for (int hSpeed = 1; hSpeed < 4; hSpeed++) {
            addSprayShot(frame, x, y, -1 - hSpeed * 1, 2 + hSpeed * 1);
            addSprayShot(frame, x, y, 0, 4 + hSpeed * 1);
            addSprayShot(frame, x, y, 1 + hSpeed * 1, 2 + hSpeed * 1);
        }
    }

    /**
     * Twelve slow shots in four arcs around the point, one arc on each side.
     */
    public void spawnMixed(int x, int y, int frame) {
        spawnUpArc(x, y, frame);
        spawnDownArc(x, y, frame);
        spawnLeftArc(x, y, frame);
        spawnRightArc(x, y, frame);
    }

    /**
     * Six shots in a downward triangle, falling 2 px per frame together so the shape holds.
     */
    public void spawnRowDown(int x, int y, int frame) {
        addSprayShot(frame, x - 20, y, 0, 2);
        addSprayShot(frame, x, y, 0, 2);
        addSprayShot(frame, x + 20, y, 0, 2);
        addSprayShot(frame, x - 10, y + 10, 0, 2);
        addSprayShot(frame, x + 10, y + 10, 0, 2);
        addSprayShot(frame, x, y + 20, 0, 2);
    }

    /**
     * Six shots in a triangle pointing right, all moving right at 2 px per frame.
     */
    public void spawnColumnRight(int x, int y, int frame) {
        addSprayShot(frame, x, y - 20, 2, 0);
        addSprayShot(frame, x, y, 2, 0);
        addSprayShot(frame, x, y + 20, 2, 0);
        addSprayShot(frame, x + 10, y - 10, 2, 0);
        addSprayShot(frame, x + 10, y + 10, 2, 0);
        addSprayShot(frame, x + 20, y, 2, 0);
    }

    /**
     * Mirror of spawnColumnRight, moving left.
     */
    public void spawnColumnLeft(int x, int y, int frame) {
        addSprayShot(frame, x, y - 20, -2, 0);
        addSprayShot(frame, x, y, -2, 0);
        addSprayShot(frame, x, y + 20, -2, 0);
        addSprayShot(frame, x - 10, y - 10, -2, 0);
        addSprayShot(frame, x - 10, y + 10, -2, 0);
        addSprayShot(frame, x - 20, y, -2, 0);
    }

    /**
     * Eighteen shots: nine from above the top left corner moving down and right, and nine mirrored
     * from the top right. For example, iIndex 0 and origX 3 give (12, -27).
     */
    public void spawnGrid(int frame) {
        for (int iIndex = 0; iIndex < 3; iIndex++) {
            for (int origX = 3; origX > 0; origX--) {
                addSprayShot(frame, -30 + (origX * 14) + iIndex * 5,
                             30 - (origX * 19) + iIndex * 50, 2, 2);
            }
        }
        for (int iIndex = 0; iIndex < 3; iIndex++) {
            for (int origX = 3; origX > 0; origX--) {
                addSprayShot(frame, width + 30 - (origX * 14) - iIndex * 5,
                             30 - (origX * 19) + iIndex * 50, -2, 2);
            }
        }
    }

    /**
     * Three shots below the point, falling 1 px per frame.
     */
    public void spawnUpArc(int x, int y, int frame) {
        addSprayShot(frame, x - 10, y + 10, 0, 1);
        addSprayShot(frame, x, y + 20, 0, 1);
        addSprayShot(frame, x + 10, y + 10, 0, 1);
    }

    /**
     * Three shots above the point, rising 1 px per frame.
     */
    public void spawnDownArc(int x, int y, int frame) {
        addSprayShot(frame, x - 10, y - 10, 0, -1);
        addSprayShot(frame, x, y - 20, 0, -1);
        addSprayShot(frame, x + 10, y - 10, 0, -1);
    }

    /**
     * Three shots left of the point, moving left 1 px per frame.
     */
    public void spawnLeftArc(int x, int y, int frame) {
        addSprayShot(frame, x - 10, y - 10, -1, 0);
        addSprayShot(frame, x - 20, y, -1, 0);
        addSprayShot(frame, x - 10, y + 10, -1, 0);
    }

    /**
     * Three shots right of the point, moving right 1 px per frame.
     */
    public void spawnRightArc(int x, int y, int frame) {
        addSprayShot(frame, x + 10, y - 10, 1, 0);
        addSprayShot(frame, x + 20, y, 1, 0);
        addSprayShot(frame, x + 10, y + 10, 1, 0);
    }

    /**
     * Nine shots fanning down and to the right at rising speeds.
     */
    public void spawnStarBurst(int x, int y, int frame) {
        for (int iIndex = 0; iIndex < 3; iIndex++) {
            addSprayShot(frame, x, y, 0, 2 + iIndex * 2);
        }
        for (int iIndex = 0; iIndex < 3; iIndex++) {
            addSprayShot(frame, x, y, 2 + iIndex * 1, 4 + iIndex * 2);
        }
        for (int iIndex = 0; iIndex < 3; iIndex++) {
            addSprayShot(frame, x, y, 2 + iIndex * 2, 2 + iIndex * 2);
        }
    }

    /**
     * Mirror of spawnStarBurst, fanning down and to the left.
     */
    public void spawnFan(int x, int y, int frame) {
        for (int iIndex = 0; iIndex < 3; iIndex++) {
            addSprayShot(frame, x, y, 0, 2 + iIndex * 2);
        }
        for (int iIndex = 0; iIndex < 3; iIndex++) {
            addSprayShot(frame, x, y, -2 - iIndex * 1, 4 + iIndex * 2);
        }
        for (int iIndex = 0; iIndex < 3; iIndex++) {
            addSprayShot(frame, x, y, -2 - iIndex * 2, 2 + iIndex * 2);
        }
    }

    /**
     * Six shots in an upward triangle, rising 2 px per frame.
     */
    public void spawnBottomRow(int x, int y, int frame) {
        addSprayShot(frame, x - 20, y, 0, -2);
        addSprayShot(frame, x, y, 0, -2);
        addSprayShot(frame, x + 20, y, 0, -2);
        addSprayShot(frame, x - 10, y - 10, 0, -2);
        addSprayShot(frame, x + 10, y - 10, 0, -2);
        addSprayShot(frame, x, y - 20, 0, -2);
    }

    /** Fires a shot roughly towards the hero. */
    public void spawnAimed(int x, int y, int frame) {
        // The divisor is 13 to 17, from a remainder of -2 to 2 plus 15, so a distant hero draws
        // faster shots. For example, a hero 100 px to the right with divisor 15 gives dx 6. The
        // extra 2 on dy keeps the shot moving down.
        addSprayShot(frame, x,
                     y, (hero.getX() - x) / Math.abs(random.nextInt() % 3 + 15),
                     ((hero.getY() - y) / Math.abs(random.nextInt() % 3 + 15)) + 2);
    }

    public void spawnCross(int x, int y, int frame) {
        addSprayShot(frame, x, y, -2, 0);
        addSprayShot(frame, x, y, 2, 0);
        addSprayShot(frame, x, y, 0, -2);
        addSprayShot(frame, x, y, 0, 2);
    }

    public void spawnDiagCross(int x, int y, int frame) {
        addSprayShot(frame, x, y, -2, 2);
        addSprayShot(frame, x, y, -2, -2);
        addSprayShot(frame, x, y, 2, -2);
        addSprayShot(frame, x, y, 2, 2);
    }

    /**
     * Each slot counts frames in ticks from 0. The last event of a pattern resets ticks to 0 and
     * frees the slot.
     */
    public void updatePattern2(Slot slot) {
        // Bursts at tick 10 and tick 20. The slot is free after 20 frames.
        slot.ticks++;
        if (slot.ticks == 10) {
            this.spawnBurst(width / 2, height / 4, 0);
        } else if (slot.ticks == 20) {
            this.spawnBurst(width / 4, height / 2, 0);
            this.spawnBurst(3 * width / 4, height / 2, 0);
            slot.ticks = 0;
            slot.occupied = false;
        }
    }

    /**
     * A mixed burst every 30 ticks, moving left to right across the upper quarter, finishing at
     * tick 100.
     */
    public void updatePattern3(Slot slot) {
        slot.ticks++;
        if (slot.ticks == 10) {
            this.spawnMixed(4 * width / 17, height / 4, 0);
        } else if (slot.ticks == 40) {
            this.spawnMixed(7 * width / 17, height / 4, 1);
        } else if (slot.ticks == 70) {
            this.spawnMixed(10 * width / 17, height / 4, 2);
        } else if (slot.ticks == 100) {
            this.spawnMixed(13 * width / 17, height / 4, 0);
            slot.ticks = 0;
            slot.occupied = false;
        }
    }

    /**
     * Two pairs of mixed bursts, at ticks 20 and 50.
     */
    public void updatePattern4(Slot slot) {
        slot.ticks++;
        if (slot.ticks == 20) {
            this.spawnMixed(4 * width / 17, height / 4, 0);
            this.spawnMixed(10 * width / 17, height / 4, 0);
        } else if (slot.ticks == 50) {
            this.spawnMixed(7 * width / 17, height / 4, 2);
            this.spawnMixed(13 * width / 17, height / 4, 2);
            slot.ticks = 0;
            slot.occupied = false;
        }
    }

    /**
     * Three pairs of mixed bursts 20 ticks apart, the last pair in the lower quarter.
     */
    public void updatePattern5(Slot slot) {
        slot.ticks++;
        if (slot.ticks == 20) {
            this.spawnMixed(4 * width / 17, height / 4, 0);
            this.spawnMixed(10 * width / 17, height / 4, 0);
        } else if (slot.ticks == 40) {
            this.spawnMixed(7 * width / 17, height / 4, 1);
            this.spawnMixed(13 * width / 17, height / 4, 1);
        } else if (slot.ticks == 60) {
            this.spawnMixed(4 * width / 17, 3 * height / 4, 2);
            this.spawnMixed(13 * width / 17, 3 * height / 4, 2);
            slot.ticks = 0;
            slot.occupied = false;
        }
    }

    /**
     * A falling triangle every 30 ticks from above the screen, ending at tick 120.
     */
    public void updatePattern6(Slot slot) {
        slot.ticks++;
        if (slot.ticks == 30) {
            this.spawnRowDown(12 * width / 17, -30, 2);
        } else if (slot.ticks == 60) {
            this.spawnRowDown(8 * width / 17, -30, 2);
        } else if (slot.ticks == 90) {
            this.spawnRowDown(5 * width / 17, -30, 2);
        } else if (slot.ticks == 120) {
            this.spawnRowDown(8 * width / 17, -30, 2);
            slot.ticks = 0;
            slot.occupied = false;
        }
    }

    /**
     * Fires the grid on the first tick and frees the slot at once.
     */
    public void updatePattern7(Slot slot) {
        slot.ticks++;
        if (slot.ticks == 1) {
            this.spawnGrid(0);
            slot.ticks = 0;
            slot.occupied = false;
        }
    }

    /**
     * Alternates falling rows and sideways columns every 20 ticks, ending at tick 110.
     */
    public void updatePattern8(Slot slot) {
        slot.ticks++;
        if (slot.ticks == 10) {
            this.spawnRowDown(width / 2, -30, 0);
        } else if (slot.ticks == 30) {
            this.spawnColumnRight(-30, 7 * height / 10, 1);
        } else if (slot.ticks == 50) {
            this.spawnColumnLeft(width + 30, 6 * height / 10, 2);
        } else if (slot.ticks == 70) {
            this.spawnRowDown(12 * width / 17, -30, 0);
            this.spawnRowDown(5 * width / 17, -30, 0);
        } else if (slot.ticks == 90) {
            this.spawnColumnLeft(width + 30, 8 * height / 10, 1);
        } else if (slot.ticks == 110) {
            this.spawnColumnRight(-30, 2 * height / 10, 2);
            slot.ticks = 0;
            slot.occupied = false;
        }
    }

    /**
     * Composite patterns run the inner pattern first and then check ticks after its increment.
     * Their own events therefore have to fall before the inner pattern's final tick, where ticks
     * returns to 0.
     */
    public void updatePattern9(Slot slot) {
        // Adds a grid at tick 60, between pattern 8's events at ticks 50 and 70.
        this.updatePattern8(slot);
        if (slot.ticks == 60) {
            this.spawnGrid(2);
        }
    }

    /**
     * Two pairs of falling rows, at ticks 10 and 40.
     */
    public void updatePattern10(Slot slot) {
        slot.ticks++;
        if (slot.ticks == 10) {
            this.spawnRowDown(12 * width / 17, -30, 0);
            this.spawnRowDown(8 * width / 17, -30, 0);
        } else if (slot.ticks == 40) {
            this.spawnRowDown(9 * width / 17, -30, 2);
            this.spawnRowDown(5 * width / 17, -30, 2);
            slot.ticks = 0;
            slot.occupied = false;
        }
    }

    /**
     * Arcs cross from both sides at ticks 10 and 40, at staggered heights.
     */
    public void updatePattern11(Slot slot) {
        slot.ticks++;
        if (slot.ticks == 10) {
            this.spawnRightArc(-40, 5 * height / 20, 0);
            this.spawnRightArc(-40, 13 * height / 20, 0);
            this.spawnLeftArc(width + 40, 7 * height / 20, 2);
            this.spawnLeftArc(width + 40, 15 * height / 20, 2);
        } else {
            if (slot.ticks == 40) {
                this.spawnLeftArc(width + 40, 2 * height / 20, 1);
                this.spawnLeftArc(width + 40, 11 * height / 20, 1);
                this.spawnRightArc(-40, 9 * height / 20, 0);
                this.spawnRightArc(-40, 18 * height / 20, 0);
                slot.ticks = 0;
                slot.occupied = false;
            }
        }
    }

    /**
     * Arcs rise from below the screen and fall from above it, at ticks 10 and 40.
     */
    public void updatePattern12(Slot slot) {
        slot.ticks++;
        if (slot.ticks == 10) {
            this.spawnDownArc(4 * width / 13, height + 30, 0);
            this.spawnDownArc(8 * width / 13, height + 30, 0);
            this.spawnUpArc(2 * width / 13, -30, 1);
            this.spawnUpArc(6 * width / 13, -30, 1);
            this.spawnUpArc(11 * width / 13, -30, 1);
        } else if (slot.ticks == 40) {
            this.spawnUpArc(4 * width / 13, -30, 1);
            this.spawnUpArc(5 * width / 13, -30, 1);
            this.spawnDownArc(2 * width / 13, height + 30, 0);
            this.spawnDownArc(6 * width / 13, height + 30, 0);
            this.spawnDownArc(11 * width / 13, height + 30, 0);
            slot.ticks = 0;
            slot.occupied = false;
        }
    }

    /**
     * Pattern 12 with side arcs added at tick 10 and on its final tick.
     */
    public void updatePattern13(Slot slot) {
        this.updatePattern12(slot);
        if (slot.ticks == 10) {
            this.spawnRightArc(-40, 5 * height / 20, 0);
            this.spawnRightArc(-40, 13 * height / 20, 1);
            this.spawnLeftArc(width + 40, 7 * height / 20, 2);
            this.spawnLeftArc(width + 40, 15 * height / 20, 0);
        } else {
            // updatePattern12 has just fired its tick-40 volley and set ticks back to 0.
            if (slot.ticks == 0) {
                this.spawnLeftArc(width + 40, 2 * height / 20, 1);
                this.spawnLeftArc(width + 40, 11 * height / 20, 2);
                this.spawnRightArc(-40, 9 * height / 20, 0);
                this.spawnRightArc(-40, 18 * height / 20, 1);
            }
        }
    }

    /**
     * Three bursts at tick 10, then two falling rows at tick 25.
     */
    public void updatePattern14(Slot slot) {
        slot.ticks++;
        if (slot.ticks == 10) {
            this.spawnBurst(width / 2, height / 4, 0);
            this.spawnBurst(width / 4, height / 2, 0);
            this.spawnBurst(3 * width / 4, height / 2, 0);
        } else if (slot.ticks == 25) {
            this.spawnRowDown(5 * width / 17, -30, 2);
            this.spawnRowDown(12 * width / 17, -30, 2);
            slot.ticks = 0;
            slot.occupied = false;
        }
    }

    /**
     * Four mixed bursts at tick 15, staggered down the screen, then the slot frees.
     */
    public void updatePattern15(Slot slot) {
        slot.ticks++;
        if (slot.ticks == 15) {
            this.spawnMixed(5 * width / 17, 4 * height / 20, 0);
            this.spawnMixed(11 * width / 17, 7 * height / 20, 0);
            this.spawnMixed(8 * width / 17, 9 * height / 20, 2);
            this.spawnMixed(13 * width / 17, 11 * height / 20, 2);
            slot.ticks = 0;
            slot.occupied = false;
        }
    }

    public void updatePattern16(Slot slot) {
        // Pattern 15 plus three falling arcs at tick 10, which comes before pattern 15 resets at
        // 15.
        this.updatePattern15(slot);
        if (slot.ticks == 10) {
            this.spawnUpArc(4 * width / 17, -30, 2);
            this.spawnUpArc(8 * width / 17, -30, 2);
            this.spawnUpArc(12 * width / 17, -30, 2);
        }
    }

    public void updatePattern17(Slot slot) {
        // Pattern 16 plus a grid at tick 10.
        this.updatePattern16(slot);
        if (slot.ticks == 10) {
            this.spawnGrid(0);
        }
    }

    /**
     * A star burst and a fan at tick 30, then rows from above and below at tick 70.
     */
    public void updatePattern18(Slot slot) {
        slot.ticks++;
        if (slot.ticks == 30) {
            this.spawnStarBurst(3 * width / 17, 3 * height / 17, 0);
            this.spawnFan(14 * width / 17, 3 * height / 17, 0);
        } else if (slot.ticks == 70) {
            this.spawnRowDown(5 * width / 17, -30, 1);
            this.spawnRowDown(12 * width / 17, -30, 1);
            this.spawnBottomRow(width / 2, height + 30, 2);
            slot.ticks = 0;
            slot.occupied = false;
        }
    }

    public void updatePattern19(Slot slot) {
        // Adds a ring at ticks 10, 35 and 60, all before pattern 18's final tick at 70.
        this.updatePattern18(slot);
        if (slot.ticks == 10 || slot.ticks == 35 || slot.ticks == 60) {
            this.spawnRing(0, width / 2, 50, 2, 2, 20);
        }
    }

    public void updatePattern20(Slot slot) {
        // Pattern 19 plus mixed bursts at ticks 25 and 55.
        this.updatePattern19(slot);
        if (slot.ticks == 25 || slot.ticks == 55) {
            this.spawnMixed(width / 2, height / 4, 0);
            this.spawnMixed(7 * width / 20, 3 * height / 4, 1);
            this.spawnMixed(13 * width / 20, 3 * height / 4, 1);
        }
    }

    /**
     * Overwrites the oldest hero shot. The radius is half the bullet frame width, 5 px for the 10
     * px frames loaded here.
     */
    public void addHeroShot(int frame, int x, int y, int dx, int dy) {
        Projectile shot = heroShots[heroShotIndex];
        shot.active = true;
        shot.radius = bulletSprite.frameWidth / 2;
        shot.setPosition(x, y);
        shot.setSpeed(dx, dy);
        shot.setBaseFrame(frame);
        if (++heroShotIndex == heroShotCount) {
            heroShotIndex = 0;
        }
    }

    /**
     * Enemy bullets always get radius 2, so with the hero's radius of 2 they hit within 4 px on
     * each axis.
     */
    public void addSprayShot(int frame, int x, int y, int dx, int dy) {
        Projectile shot = sprayShots[sprayIndex];
        shot.active = true;
        shot.radius = 2;
        shot.setPosition(x, y);
        shot.setSpeed(dx, dy);
        shot.setBaseFrame(frame);
        if (++sprayIndex == sprayShotCount) {
            sprayIndex = 0;
        }
    }

    /**
     * hitPoints is decremented by damageEnemy, attackPattern is read by spawnPatternFor, killEnemy
     * awards scoreValue and drops the power-up that drop names, and moveType selects the
     * updateEnemy behaviour. The ring index reuses the oldest slot, even if it is still active.
     * enemySprite must be loaded, because its half width becomes the collision radius.
     */
    public synchronized void spawnEnemy(int frame, int x, int y, int dx, int dy,
                                        int hitPoints, int delay, int drop,
                                        int moveType, int attackPattern, int scoreValue) {
        Enemy enemy = enemies[enemyIndex];
        enemy.reset();
        enemy.active = true;
        enemy.radius = enemySprite.frameWidth / 2;
        enemy.hitPoints = hitPoints;
        enemy.setPosition(x, y);
        enemy.setSpeed(dx, dy);
        enemy.setBaseFrame(frame);
        enemy.delay = delay;
        enemy.drop = drop;
        enemy.moveType = moveType;
        enemy.attackPattern = attackPattern;
        enemy.scoreValue = scoreValue;
        if (++enemyIndex == enemyCount) {
            enemyIndex = 0;
        }
    }

    /**
     * Takes its radius from midSprite, so the mid-boss sheet must be loaded before this runs.
     */
    public void spawnMidBoss(int frame, int x, int y, int dx, int dy, int hitPoints,
                             int delay, int drop, int moveType, int attackPattern,
                             int scoreValue) {
        midBoss.reset();
        midBoss.active = true;
        midBoss.radius = midSprite.frameWidth / 2;
        midBoss.hitPoints = hitPoints;
        midBoss.setPosition(x, y);
        midBoss.setSpeed(dx, dy);
        midBoss.setBaseFrame(frame);
        midBoss.delay = delay;
        midBoss.drop = drop;
        midBoss.moveType = moveType;
        midBoss.attackPattern = attackPattern;
        midBoss.scoreValue = scoreValue;
    }

    /**
     * Takes its radius from bossSprite, so a boss sheet must be loaded first. In challenge mode
     * that sheet is the one loadBossImage chose.
     */
    public void spawnBoss(int frame, int x, int y, int dx, int dy, int hitPoints,
                          int delay, int drop, int moveType, int attackPattern,
                          int scoreValue) {
        boss.reset();
        boss.active = true;
        boss.radius = bossSprite.frameWidth / 2;
        boss.hitPoints = hitPoints;
        boss.setPosition(x, y);
        boss.setSpeed(dx, dy);
        boss.setBaseFrame(frame);
        boss.delay = delay;
        boss.drop = drop;
        boss.moveType = moveType;
        boss.attackPattern = attackPattern;
        boss.scoreValue = scoreValue;
    }

    /**
     * points selects the effect in checkPowerUpHits: 1 for weapon and 2 for bomb. The fixed radius
     * of 5 makes pickups easier to touch than bullets.
     */
    public synchronized void addPowerUp(int frame, int points, int x, int y,
                                        int dx, int dy) {
        Score powerUp = powerUps[powerUpIndex];
        powerUp.reset();
        powerUp.active = true;
        powerUp.radius = 5;
        powerUp.setPoints(points);
        powerUp.setPosition(x, y);
        powerUp.setSpeed(dx, dy);
        powerUp.setBaseFrame(frame);
        if (++powerUpIndex == powerUpCount) {
            powerUpIndex = 0;
        }
    }

    /**
     * Explosion left where an enemy died. It has no collision and only updates and paints.
     */
    public synchronized void addWalker(int frame, int x, int y, int dx, int dy) {
        Walker walker = walkers[walkerIndex];
        walker.reset();
        walker.active = true;
        walker.setPosition(x, y);
        walker.setSpeed(dx, dy);
        walker.setBaseFrame(frame);
        if (++walkerIndex == enemyCount) {
            walkerIndex = 0;
        }
    }

    public synchronized void addCloud(int frame, int x, int y, int dx, int dy) {
        Sprite cloud = clouds[nextCloud];
        cloud.reset();
        cloud.active = true;
        cloud.setPosition(x, y);
        cloud.setSpeed(dx, dy);
        cloud.setBaseFrame(frame);
        if (++nextCloud == cloudCount) {
            nextCloud = 0;
        }
    }

    /**
     * Star particle used by character 2's bomb effect.
     */
    public synchronized void addParticle(int frame, int x, int y, int dx, int dy) {
        Particle particle = particles[particleIndex];
        particle.reset();
        particle.active = true;
        particle.setPosition(x, y);
        particle.setSpeed(dx, dy);
        particle.setBaseFrame(frame);
        if (++particleIndex == particleCount) {
            particleIndex = 0;
        }
    }

    /**
     * Restarts the slot at tick 0 with the new code. With more than ten patterns running, the
     * oldest one is replaced mid-run.
     */
    public void startSlotPattern(int patternType) {
        slots[slotIndex].ticks = 0;
        slots[slotIndex].occupied = true;
        slots[slotIndex].pattern = patternType;
        if (++slotIndex == slots.length) {
            slotIndex = 0;
        }
    }

    /**
     * Advances the stage clock once every 31 frames while no boss or mid-boss is active. At the 80
     * ms frame delay that is about 2.5 seconds per step.
     */
    public void updateSurvivalTimer() {
        if (!midBoss.active && !boss.active) {
            if (++survivalTicks > 3 * survivalPeriod) {
                stageTimer++;
                survivalTicks = 0;
            }
        }
    }

    /**
     * Body contact is checked first, then enemy bullets, then hero shots, then pickups.
     */
    public void updateCollisions() {
        checkEnemyHits();
        checkEnemyShotHits();
        checkShotHits();
        checkPowerUpHits();
    }

    public void checkEnemyHits() {
        if (!hero.active) {
            return;
        }
        for (int index = 0; index < enemyCount; index++) {
            // Contact costs the hero a life and the enemy one hit point. onHeroHit has already
            // exploded every enemy, so later ones in this loop are inactive.
            if (enemies[index].active && collides(hero, enemies[index])) {
                onHeroHit();
                damageEnemy(enemies[index]);
            }
        }
        if (midBoss.active && collides(hero, midBoss)) {
            onHeroHit();
            // Touching a boss also counts as one hit against the boss.
            defeatMidBoss(midBoss);
        }
        if (boss.active && collides(hero, boss)) {
            onHeroHit();
            defeatBoss(boss);
        }
    }

    public void checkEnemyShotHits() {
        if (!hero.active) {
            return;
        }
        for (int index = 0; index < sprayShotCount; index++) {
            // onHeroHit clears every bullet, so later iterations find none active and bullets cost
            // at most one life per frame.
            if (sprayShots[index].active && collides(hero, sprayShots[index])) {
                onHeroHit();
                sprayShots[index].active = false;
            }
        }
    }

    /**
     * Each hero shot is tested against every regular enemy and both bosses until it hits one. A
     * boss loses one point per hit.
     */
    public void checkShotHits() {
        for (int index = 0; index < heroShotCount; index++) {
            if (heroShots[index].active) {
                for (int iIndex = 0; iIndex < enemyCount; iIndex++) {
                    if (heroShots[index].active && enemies[iIndex].active
                            && collides(heroShots[index], enemies[iIndex])) {
                        heroShots[index].active = false;
                        damageEnemy(enemies[iIndex]);
                    }
                }
                if (heroShots[index].active && midBoss.active
                        && collides(heroShots[index], midBoss)) {
                    heroShots[index].active = false;
                    defeatMidBoss(midBoss);
                }
                if (heroShots[index].active && boss.active
                        && collides(heroShots[index], boss)) {
                    heroShots[index].active = false;
                    defeatBoss(boss);
                }
            }
        }
    }

    /**
     * A power-up with points 1 raises the weapon level up to 3. A power-up with points 2 adds a
     * bomb up to maxBombs. Once at the cap, either kind awards scoreValues[1] instead.
     */
    public void checkPowerUpHits() {
        for (int index = 0; index < powerUpCount; index++) {
            if (powerUps[index].active && hero.active && collides(powerUps[index], hero)) {
                switch (powerUps[index].getPoints()) {
                    case 1:
                        if (hero.weaponLevel < 3) {
                            hero.weaponLevel++;
                            break;
                        }
                        addScore(scoreValues[1]);
                        break;
                    case 2:
                        if (hero.bombs < maxBombs) {
                            hero.bombs++;
                            break;
                        }
                        addScore(scoreValues[1]);
                        break;
                    default:
                        break;
                }
                powerUps[index].active = false;
            }
        }
    }

    /**
     * Any hit on the hero clears the screen of enemies, bullets and running patterns. If lives
     * remain, the hero respawns below the screen with bombs refilled to maxBombs and weapon
     * level back to 1; the score is kept. Starting with 3 lives, the fourth hit reaches the branch
     * below.
     */
    public void onHeroHit() {
        this.explodeEnemies();
        this.clearShots();
        this.clearSlots();
        if (hero.lives > 0) {
            this.setHero(hero.lives - 1, hero.score, width / 2,
                         height + 20, maxBombs, 1);
        } else if ((mode == MODE_STORY) && (retries < maxRetries)) {
            retries++;
            screen = SCREEN_CONTINUE;
        } else {
            gameOver();
        }
    }

    public void damageEnemy(Enemy enemy) {
        // One point per hit. Formation enemies with 1 point die to a single shot, and carriers
        // need 20.
        if (--enemy.hitPoints <= 0) {
            killEnemy(enemy);
        }
    }

    /**
     * Killing the boss clears afterMidBoss, so the next startStage moves to the next stage. After
     * stage 2 it moves to finishStage.
     */
    public void defeatBoss(Enemy enemy) {
        if (--enemy.hitPoints <= 0) {
            killEnemy(enemy);
            this.clearShots();
            this.clearSlots();
            stageEnding = true;
            afterMidBoss = false;
            hero.finished = false;
        }
    }

    /**
     * Killing the mid-boss ends the current run of the stage with afterMidBoss set. startStage then
     * replays the same stage from the point after the mid-boss, instead of moving to the next
     * stage.
     */
    public void defeatMidBoss(Enemy enemy) {
        if (--enemy.hitPoints <= 0) {
            killEnemy(enemy);
            this.clearShots();
            this.clearSlots();
            stageEnding = true;
            afterMidBoss = true;
            hero.finished = false;
            midBoss.active = false;
        }
    }

    /**
     * Awards enemy.scoreValue as score and leaves an explosion sprite behind. An enemy with drop 1
     * drops a weapon power-up and one with drop 2 a bomb power-up; both fall at 2 px per frame.
     */
    public void killEnemy(Enemy enemy) {
        // Score is added through addScore, so kills in challenge mode earn nothing.
        addScore(enemy.scoreValue);
        addWalker(0, enemy.getX(), enemy.getY(), 0, 0);
        enemy.active = false;
        if (enemy.drop == 1) {
            this.addPowerUp(10, 1, enemy.getX(), enemy.getY(), 0, 2);
        } else if (enemy.drop == 2) {
            this.addPowerUp(12, 2, enemy.getX(), enemy.getY(), 0, 2);
        }
    }

    /**
     * Reads a text message from the game server, whose base address is the MIDlet's GalroTix-Server
     * attribute.
     */
    public String requestServerText() {
        try {
            // The response is read as UTF-8 text. Any failure, including a missing property,
            // returns a fixed busy message instead.
            connection = (HttpConnection) Connector.open(midlet.getAppProperty("GalroTix-Server")
                                                         + "/common/connect.jsp?gameid=YOUR_GAME_ID");
            inputStream = connection.openInputStream();
            reader = new TextResourceReader(inputStream, "UTF8");
            String text = reader.readAll();
            inputStream.close();
            connection.close();
            return text;
        } catch (Exception e) {
            e.printStackTrace();
            return "网络忙，请稍候再试!";
        }
    }

    public void addScore(int points) {
        // Only story mode adds points. A challenge run always ends with score 0.
        if (mode == MODE_STORY) {
            hero.score += points;
        }
    }

    /** Checks whether two sprites are close enough to count as a collision. */
    public boolean collides(Sprite spriteA, Sprite spriteB) {
        // Treats radius as a half-size. Two sprites hit when they are within the sum of both
        // radii on each axis. For example, the hero (2) and an enemy bullet (2) collide within 4
        // px. Nothing at or above y = 0 on the second sprite counts as a hit.
        if (spriteB.getY() > 0
                && Math.abs(spriteA.getY() - spriteB.getY()) <= spriteA.radius + spriteB.radius
                && Math.abs(spriteA.getX() - spriteB.getX()) <= spriteA.radius + spriteB.radius) {
            return true;
        }
        return false;
    }

    /**
     * Draw order: backdrop, hero and its shots, enemy layer, HUD, then the wipe on top.
     */
    public void paintSprites(Graphics g) {
        paintBackground(g);
        paintShots(g);
        paintEnemies(g);
        paintHud(g);
        paintWipe(g);
    }

    public void paintMainMenu(Graphics g) {
        // Sets both info pages back to 0 so help and contact always open on their first page.
        infoPage = 0;
        helpPage = 0;
        paintBackdrop(g);
        paintMenuButtons(g);
        g.setFont(font);
        g.setClip(0, 0, width, width);
        g.setColor(255, 255, 255);
        // The label is 45 px above the bottom, inside the menu button drawn at height - 40.
        g.drawString(mainMenuItems[menuIndex], width / 2, height - 45,
                     Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * The arrows sit either side of the menu button and are shifted vertically by buttonOffset.
     */
    public void paintMenuButtons(Graphics g) {
        titleSprite.paint(g, 0, width / 2, 35, Graphics.VCENTER |
                          Graphics.HCENTER);
        updateMenuOffset();
        menu1Sprite.paint(g, 0, width >> 1, height - 40,
                          Graphics.VCENTER | Graphics.HCENTER);
        menu2Sprite.paint(g, 0, (width >> 1) - (menu1Sprite.frameWidth >> 1),
                          height - 40 + buttonOffset,
                          Graphics.RIGHT | Graphics.VCENTER);
        menu2Sprite.paint(g, 1, (width >> 1) + (menu1Sprite.frameWidth >> 1),
                          height - 40 + buttonOffset,
                          Graphics.LEFT | Graphics.VCENTER);
    }

    /**
     * A key press clears menuIdle, so the offset climbs by one per frame up to 5, then falls back
     * to 0 and menuIdle is set again. That is a 10-frame bounce.
     */
    public void updateMenuOffset() {
        if (menuIdle || buttonOffset >= 5) {
            if (buttonOffset > 0) {
                buttonOffset--;
                menuIdle = true;
            }
        } else {
            buttonOffset++;
        }
    }

    public void paintBackdrop(Graphics g) {
        bgSprite.paint(g, 0, width >> 1, height >> 1,
                       Graphics.VCENTER | Graphics.HCENTER);
    }

    /**
     * Both portraits are drawn, and the arrows mark the chosen one. Character 1 gives column 2, so
     * the arrows are at x = 90; character 2 gives column 1, so they are at x = 40.
     */
    public void paintCharacterSelect(Graphics g) {
        paintBackdrop(g);
        talkSprite.paint(g, 0, 40, height / 2,
                         Graphics.VCENTER | Graphics.HCENTER);
        talkSprite.paint(g, 1, width - 40, height / 2,
                         Graphics.VCENTER | Graphics.HCENTER);
        int column = 0;
        if (character == 1) {
            column = 2;
        } else {
            column = 1;
        }
        menu2Sprite.paint(g, 0, 40 + (column - 1) * 50, 30,
                          Graphics.BOTTOM | Graphics.RIGHT);
        menu2Sprite.paint(g, 1, 40 + (column - 1) * 50, 30,
                          Graphics.BOTTOM | Graphics.LEFT);
    }

    public void paintSkillMenu(Graphics g) {
        paintBackdrop(g);
        g.setFont(font);
        // The clip from y 14 to 84 shows about four rows, and skillScroll shifts the list up by
        // whole rows.
        g.setClip(0, 14, width, 70);
        for (int i = 0; i < skillNames.length; i++) {
            if (i == selectedSkill) {
                g.setColor(0, 255, 0);
            } else {
                g.setColor(0);
            }
            g.drawString(skillNames[i], 5, (i + 1) * lineHeight - skillScroll * lineHeight,
                         Graphics.LEFT | Graphics.TOP);
        }
    }

    public void paintDifficultyMenu(Graphics g) {
        paintBackdrop(g);
        paintMenuButtons(g);
        g.setFont(font);
        g.setClip(0, 0, width, width);
        g.setColor(255, 255, 255);
        g.drawString(difficultyNames[difficulty], width / 2, height - 45,
                     Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * The HUD shows one digit each for the remaining lives and bombs.
     */
    public void paintHud(Graphics g) {
        paintScore(g);
        bulletSprite.paint(g, 9, 5, 15, Graphics.VCENTER | Graphics.HCENTER);
        bulletSprite.paint(g, 12, 20, 15, Graphics.VCENTER | Graphics.HCENTER);
        g.setColor(255, 255, 255);
        g.setClip(0, 0, width, height);
        numberSprite.paint(g, hero.lives, 10, 15,
                           Graphics.LEFT | Graphics.TOP);
        numberSprite.paint(g, hero.bombs, 25, 15,
                           Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Seven digits drawn right to left from x = 35 in 5 px steps, leading zeros included. For
     * example, 1234 shows as 0001234, and scores above 9999999 lose their top digits.
     */
    public void paintScore(Graphics g) {
        displayScore = hero.score;
        for (int iIndex = 0; iIndex < 7; iIndex++) {
            numberSprite.paint(g, displayScore % 10, 35 - iIndex * 5, 5,
                               Graphics.VCENTER | Graphics.HCENTER);
            displayScore /= 10;
        }
    }

    public void paintBackground(Graphics g) {
        // A boss seen at the end of a 48-frame cycle latches bossBackdrop, so the map starts
        // sliding in on a row boundary.
        if (scrolling && ++scrollTicks >= 48) {
            if ((midBoss.active || boss.active) && !bossBackdrop) {
                bossBackdrop = true;
            }
            scrollTicks = 0;
        }

        if (bossBackdrop) {
            // On stage 1 below timer 40 this branch does not draw mapImage, which is null on stage
            // 1 before the run after the mid-boss.
            if ((stage == 1) && (stageTimer < 40)) {
                for (int i = 0; i < 4; i++) {
                    g.setClip(0, height - i * 48 + scrollOffset - 48, width, 49);
                    g.drawImage(backgroundImage, width / 2,
                                height - i * 48 + scrollOffset + 48,
                                Graphics.HCENTER | Graphics.BOTTOM);
                }
                g.setClip(0, 0, width, height);
            } else if ((stage == 2) && (stageTimer < 60)) {
                for (int i = 0; i < 3; i++) {
                    g.setClip(0, height - i * 48 + scrollOffset - 48, width, 49);
                    g.drawImage(backgroundImage, width / 2,
                                height - i * 48 + scrollOffset,
                                Graphics.HCENTER | Graphics.BOTTOM);
                }
                g.setClip(0, 0, width, height);
                // The map's bottom edge sits at scrollOffset.
                g.drawImage(mapImage, 0, -mapImage.getHeight() + scrollOffset,
                            Graphics.TOP | Graphics.LEFT);
            } else if ((stage == 2) && (stageTimer > 60)) {
                for (int i = 0; i < 4; i++) {
                    g.setClip(0, height - i * 48 + scrollOffset - 48, width, 49);
                    g.drawImage(backgroundImage, width / 2,
                                height - i * 48 + scrollOffset + 48,
                                Graphics.HCENTER | Graphics.BOTTOM);
                }
                g.setClip(0, 0, width, height);
                g.drawImage(mapImage, 0, -mapImage.getHeight() + scrollOffset,
                            Graphics.TOP | Graphics.LEFT);
            } else {
                for (int i = 0; i < 4; i++) {
                    g.setClip(0, height - i * 48 + scrollOffset - 48, width, 49);
                    g.drawImage(backgroundImage, width / 2,
                                height - i * 48 + scrollOffset,
                                Graphics.HCENTER | Graphics.BOTTOM);
                }
                g.setClip(0, 0, width, height);
                g.drawImage(mapImage, 0, -mapImage.getHeight() + scrollOffset,
                            Graphics.TOP | Graphics.LEFT);
            }
            // The map slides in until scrollOffset reaches 56 and then stays there.
            if (scrollOffset >= 56) {
                scrolling = false;
            }
            if (scrolling) {
                scrollOffset++;
            }
            g.setClip(0, 0, width, height);
        } else {
            // Without a boss the tiles are drawn at scrollTicks, and the +48 variants shift the
            // pattern one row for some stage halves.
            if ((stage == 1) && (!afterMidBoss)) {
                for (int i = 0; i < 4; i++) {
                    g.setClip(0, height - i * 48 + scrollTicks - 48, width, 49);
                    g.drawImage(backgroundImage, width / 2,
                                height - i * 48 + scrollTicks + 48,
                                Graphics.HCENTER | Graphics.BOTTOM);
                }
            } else if ((stage == 2) && (!afterMidBoss)) {
                for (int i = 0; i < 4; i++) {
                    g.setClip(0, height - i * 48 + scrollTicks - 48, width, 49);
                    g.drawImage(backgroundImage, width / 2,
                                height - i * 48 + scrollTicks,
                                Graphics.HCENTER | Graphics.BOTTOM);
                }
            } else if ((stage == 2) && (afterMidBoss)) {
                for (int i = 0; i < 4; i++) {
                    g.setClip(0, height - i * 48 + scrollTicks - 48, width, 49);
                    g.drawImage(backgroundImage, width / 2,
                                height - i * 48 + scrollTicks + 48,
                                Graphics.HCENTER | Graphics.BOTTOM);
                }
            } else {
                for (int i = 0; i < 4; i++) {
                    g.setClip(0, height - i * 48 + scrollTicks - 48, width, 49);
                    g.drawImage(backgroundImage, width / 2,
                                height - i * 48 + scrollTicks,
                                Graphics.HCENTER | Graphics.BOTTOM);
                }
            }
            g.setClip(0, 0, width, height);
        }
        // Clouds are drawn last so they cover the backdrop and map.
        for (int i = 0; i < cloudCount; i++) {
            if (clouds[i].active) {
                cloudSprite.paint(g, clouds[i].frame, clouds[i].x, clouds[i].y,
                                  Graphics.VCENTER | Graphics.HCENTER);
            }
        }
    }

    public void paintWipe(Graphics g) {
        if (wipeY > -192) {
            this.paintDiamondWipe(g, wipeY);
            wipeY -= 10;
        }
    }

    /**
     * Each step shrinks a 7 by 7 grid of black 35 px squares by one pixel on every side. At step 1
     * the squares are 33 px, at step 17 they are 1 px, and from step 18 the size is negative and
     * nothing is drawn, though the counter runs to 28.
     */
    public void paintSquareWipe(Graphics g) {
        if (wipeStep < 28) {
            this.paintSquareGrid(g, ++wipeStep);
        }
    }

    /** Diagonal transition made of 16 pixel blocks that uncovers the screen. */
    public void paintDiamondWipe(Graphics g, int s) {
        // s / 16 * 16 snaps the position to a 16 px block. fillS, from 0 to 7, is the partial fill
        // inside the current block. A negative s is shifted by 16 first; for example, s = -10
        // becomes -26, and -26 % 16 = -10, so fillS = 3.
        int fillS;
        if (s >= 0) {
            fillS = s % 16 / 2;
        } else {
            s -= 16;
            fillS = (16 + s % 16) / 2;
        }
        g.setColor(0);
        g.setClip(0, 0, width, height);
        // At s = 208 this block covers y 0 to 208. Its height shrinks by 16 each time s passes a
        // block boundary.
        g.fillRect(0, 208 - s / 16 * 16, width, s / 16 * 16);
        for (int row = 0; row < (208 - s) / 16 + 1; row++) {
            if (s > 0 || row > -s / 16 && row < 14) {
                g.fillRect(0, row * 16, row * 16 + s / 16 * 16 - 32, 208 - row * 16);
                g.fillRect(s / 16 * 16 - 32 + row * 16, row * 16, fillS, 16);
                g.fillRect(s / 16 * 16 - 16 - fillS + row * 16, row * 16, fillS, 16);
                g.fillRect(row * 16 + s / 16 * 16 - 32, row * 16, 16, fillS);
                g.fillRect(row * 16 + s / 16 * 16 - 32, row * 16 + 16 - fillS, 16, fillS);
            }
        }
    }

    public void paintSquareGrid(Graphics g, int ins) {
        g.setColor(0);
        g.setClip(0, 0, width, height);
        for (int row = 0; row < 7; row++) {
            for (int column = 0; column < 7; column++) {
                g.fillRect(column * 35 + ins, row * 35 + ins, 35 - ins * 2,
                           35 - ins * 2);
            }
        }
    }

    /**
     * Fixed backdrop without scrolling, used by the intro and challenge screens.
     */
    public void paintScroll(Graphics g) {
        for (int i = 0; i < 4; i++) {
            g.setClip(0, height - i * 48 - 48, width, 49);
            g.drawImage(backgroundImage, width / 2, height - i * 48 + 48,
                        Graphics.HCENTER | Graphics.BOTTOM);
        }
    }

    /**
     * The bomb effect is chosen by character: a flash for 1 and star particles for 2. It runs
     * while hero.fired is set.
     */
    public void paintShots(Graphics g) {
        if (hero.active) {
            playerSprite.paint(g, hero.frame, hero.x, hero.y,
                               Graphics.VCENTER | Graphics.HCENTER);
            if (hero.fired) {
                switch (character) {
                    case 1:
                        paintFlash(g);
                        break;
                    case 2:
                        paintParticles(g);
                        break;
                    default:
                        break;
                }
            }
        }
        for (int index = 0; index < heroShotCount; index++) {
            if (heroShots[index].active) {
                bulletSprite.paint(g, heroShots[index].frame,
                                   heroShots[index].x,
                                   heroShots[index].y,
                                   Graphics.VCENTER | Graphics.HCENTER);
            }
        }
        for (int index = 0; index < particleCount; index++) {
            if (particles[index].active) {
                starSprite.paint(g, particles[index].frame,
                                 particles[index].x,
                                 particles[index].y,
                                 Graphics.VCENTER | Graphics.HCENTER);
            }
        }
    }

    /**
     * Runs for 15 frames and ends on the 16th. Each frame has about even odds of flashing the
     * whole screen white.
     */
    public void paintFlash(Graphics g) {
        if (++effectTimer > 15) {
            hero.fired = false;
            effectTimer = 0;
        } else {
            if (Math.abs(random.nextInt() % 2) == 1) {
                g.setClip(0, 0, width, height);
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, width, height);
            }
        }
    }

    /**
     * Every fifth frame four stars start above and left of the screen, moving 10 px right and
     * down. Frames 5, 10, 15 and 20 give 16 stars, and the effect ends after frame 20.
     */
    public void paintParticles(Graphics g) {
        ++effectTimer;
        if (effectTimer % 5 == 0) {
            for (int i = 0; i < 4; i++) {
                this.addParticle(0, -Math.abs(random.nextInt() % 120),
                                 -Math.abs(random.nextInt() % 120), 10, 10);
            }
        }
        if (effectTimer > 20) {
            hero.fired = false;
            effectTimer = 0;
        }
    }

    /**
     * Enemy bullets are drawn first, so enemies, pickups, explosions and bosses cover them.
     */
    public void paintEnemies(Graphics g) {
        for (int index = 0; index < sprayShotCount; index++) {
            if (sprayShots[index].active) {
                bulletSprite.paint(g, sprayShots[index].frame,
                                   sprayShots[index].x,
                                   sprayShots[index].y,
                                   Graphics.VCENTER | Graphics.HCENTER);
            }
        }
        for (int index = 0; index < enemyCount; index++) {
            if (enemies[index].active) {
                enemySprite.paint(g, enemies[index].frame,
                                  enemies[index].x,
                                  enemies[index].y,
                                  Graphics.VCENTER | Graphics.HCENTER);
            }
        }
        for (int index = 0; index < powerUpCount; index++) {
            if (powerUps[index].active) {
                bulletSprite.paint(g, powerUps[index].frame,
                                   powerUps[index].x,
                                   powerUps[index].y,
                                   Graphics.VCENTER | Graphics.HCENTER);
            }
        }
        for (int index = 0; index < enemyCount; index++) {
            if (walkers[index].active) {
                blastSprite.paint(g, walkers[index].frame,
                                  walkers[index].x,
                                  walkers[index].y,
                                  Graphics.VCENTER | Graphics.HCENTER);
            }
        }

        if (midBoss.active) {
            paintBossBar(g, hitPoints[2], midBoss.hitPoints);
            // Shares bossNameX with the boss. Each phase change resets it to width so the new
            // attack name scrolls past again.
            if (bossNameX > -50) {
                bossNameX -= 3;
                paintBossName(g, midBoss.attackPattern, bossNameX);
            }
            midSprite.paint(g, midBoss.frame, midBoss.x,
                            midBoss.y, Graphics.VCENTER | Graphics.HCENTER);
        }
        if (boss.active) {
            if (mode == MODE_CHALLENGE) {
                paintBossBar(g, hitPoints[3], boss.hitPoints);
            } else {
                // stage + 1 selects 400 on stage 1 and 800 on stage 2, the same values the bosses
                // spawn with.
                paintBossBar(g, hitPoints[stage + 1], boss.hitPoints);
            }
            if (bossNameX > -50) {
                bossNameX -= 3;
                paintBossName(g, boss.attackPattern, bossNameX);
            }
            bossSprite.paint(g, boss.frame, boss.x,
                             boss.y, Graphics.VCENTER | Graphics.HCENTER);
        }
    }

    /**
     * The bar is scaled to 80 px. For example, 200 of 400 points gives 40 px.
     */
    public void paintBossBar(Graphics g, int maxPoints, int points) {
        g.setClip(0, 0, width, height);
        g.setColor(255, 255, 0);
        g.fillRect(40, 5, points * 80 / maxPoints, 3);
    }

    public void paintBossName(Graphics g, int attackPattern, int xPosition) {
        g.setClip(0, 0, width, height);
        g.setColor(255, 255, 255);
        // Codes with no name have an empty string, so nothing visible is drawn for them.
        g.drawString(attackNames[attackPattern], xPosition, 10,
                     Graphics.TOP | Graphics.LEFT);
    }

    /**
     * For SCREEN_GAME the game logic runs inside these calls, so the game advances once per
     * repaint that run() requests.
     */
    public void paint(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, width, height);
        switch (screen) {
            case SCREEN_MENU:
                paintMainMenu(g);
                break;
            case SCREEN_CHARACTER_SELECT:
                paintCharacterSelect(g);
                break;
            case SCREEN_CONTINUE:
                paintContinuePrompt(g);
                break;
            case SCREEN_GAME:
                switch (mode) {
                    case MODE_STORY:
                        paintStage(g);
                        break;
                    case MODE_CHALLENGE:
                        paintBossStage(g);
                        break;
                    default:
                        break;
                }
                break;
            case SCREEN_SKILL_SELECT:
                paintSkillMenu(g);
                break;
            case SCREEN_BOSS_DIALOG:
                paintBossDialog(g);
                break;
            case SCREEN_WIN:
            case SCREEN_GAME_OVER:
                paintResult(g);
                break;
            case SCREEN_HELP:
                paintHelp(g);
                break;
            case SCREEN_RANKING:
                paintRanking(g);
                break;
            case SCREEN_CONTACT:
                paintContact(g);
                break;
            case SCREEN_CMCC:
                paintCmccSplash(g);
                break;
            case SCREEN_LOGO:
                paintLogo(g);
                break;
            case SCREEN_INTRO:
                paintDialog(g);
                break;
            case SCREEN_DIFFICULTY:
                paintDifficultyMenu(g);
                break;
            case SCREEN_MORE:
                paintMore(g);
                break;
            default:
                break;
        }
    }

    /**
     * The next line of the current dialog row. Running past the end throws the array exception,
     * which closes the dialog, resumes play and lets the hero fire. For example, a two-line row
     * ends when textIndex reaches 2.
     */
    public void advanceDialog() {
        textIndex++;
        try {
            switch (bossType) {
                case 0:
                    currentLine = dialogsKind0[character - 1][textIndex];
                    break;
                case 1:
                    currentLine = dialogsKind1[character - 1][textIndex];
                    break;
                case 2:
                    currentLine = dialogsKind2[character - 1][textIndex];
                    break;
                case 3:
                    currentLine = dialogsKind3[character - 1][textIndex];
                    break;
                default:
                    break;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            screen = SCREEN_GAME;
            hero.finished = true;
            return;
        }
        textLines = wrapText(currentLine, font, 110, "");
    }

    /**
     * Splits the text into lines no wider than deviceWidth, honouring
     * newlines and, if given, preferred break characters.
     */
    public Vector wrapText(String input, // text to be wrapped
                           Font font, // font chosen for rendering
                           int deviceWidth, // maximum length of line
                           String breaks) // selected break characters
    {
        // The shared Vector is emptied first, so the previous contents of textLines are lost.
        textLines.removeAllElements();
        // Holds the previous line's length as the starting guess for the next line's fit search,
        // which saves steps when line lengths are similar.
        int offset = 1;
        try {
            while (!input.equals("")) {
                int lineEnd = input.indexOf("\n");
                // A newline is used as the break only if the text before it fits. Otherwise the
                // line is fitted by width.
                if (lineEnd > 0 &&
                    font.stringWidth(input.substring(0, lineEnd - 1)) >= deviceWidth) {
                    lineEnd = -1;
                }
                search:
                if (lineEnd == -1) {
                    if (offset > input.length()) {
                        lineEnd = input.length();
                    } else {
                        lineEnd = offset;
                        // Steps back when the guess is too wide and forward when it fits. The
                        // search stops at the longest prefix that fits with one more character not
                        // fitting. For example, with 12 px characters and 110 px, 9 characters fit
                        // at 108 px.
                        int step = (font.stringWidth(input.substring(0, lineEnd)) >
                                    deviceWidth) ? -1 : 1;
                        if (lineEnd < input.length()) {
                            do {
                                if (font.stringWidth(input.substring(0, lineEnd)) <= deviceWidth
                                    && font.stringWidth(input.substring(0, lineEnd + 1)) > deviceWidth) {
                                    break;
                                }
                                lineEnd += step;
                            } while (lineEnd != input.length());
                        }
                    }

                    // With break characters given, the end moves back to just after the last break
                    // inside the fitted line. If none is found, the width fit is kept.
                    if (!breaks.equals("")) {
                        int fitEnd = lineEnd;
                        if (lineEnd < input.length()) {
                            do {
                                if (breaks.indexOf(input.substring(lineEnd - 1, lineEnd)) != -1) {
                                    break search;
                                }
                            } while (--lineEnd != 0);
                            lineEnd = fitEnd;
                        }
                    }
                }
                offset = lineEnd;

                textLines.addElement(input.substring(0, lineEnd));
                if (lineEnd == input.length()) {
                    input = "";
                } else {
                    input = input.substring(lineEnd);
                    // A newline that ended the line is dropped so the next line does not start
                    // with it.
                    if (input.substring(0, 1).equals("\n")) {
                        input = input.substring(1);
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("getSubsection:" + e);
        }
        return textLines;
    }

    public void run() {
        // Each loop waits out the rest of frameDelay, repaints, then advances the splash screens.
        // Exceptions are swallowed so the loop keeps running.
        while (true) {
            frameStart = System.currentTimeMillis();
            try {
                while (paused) {
                    Thread.sleep(100L);
                }
                if (System.currentTimeMillis() - frameStart < frameDelay) {
                    Thread.sleep(frameDelay - (System.currentTimeMillis() - frameStart));
                }
                repaint();
                switch (screen) {
                    case SCREEN_CMCC:
                        screen = SCREEN_LOGO;
                        cmccImage = null;
                        break;
                    case SCREEN_LOGO:
                        screen = SCREEN_MENU;
                        // 80 ms is the frame delay for the menus and play. The splash images are
                        // dropped once the menu is shown.
                        frameDelay = 80;
                        cmccImage = null;
                        logoImage = null;
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
            }
        }
    }

    public void keyPressed(int keyCode) {
        int key = this.getGameAction(keyCode);

        // return skips the memory log. break handled skips the shared right-soft-key check below.
        // A plain break out of the switch, used by SCREEN_OPTIONS, SCREEN_RANKING and SCREEN_MORE,
        // reaches that check, which sends the right soft key to the menu.
        handled:
        {
            switch (this.screen) {
                case SCREEN_MENU:
                    if (key == UP) {
                        menuIdle = false;
                        if (--menuIndex < 0) {
                            menuIndex = menuSize - 1;
                        }
                        return;
                    }
                    if (key == DOWN) {
                        menuIdle = false;
                        if (++menuIndex == menuSize) {
                            menuIndex = 0;
                        }
                        return;
                    }
                    // FIRE or the left soft key selects the highlighted item. The right soft key
                    // is a shortcut to item 5, return to the game.
                    if (key != FIRE && keyCode != softLeftKey) {
                        if (keyCode == softRightKey) {
                            selectMenuItem(5);
                        }
                        break handled;
                    }
                    selectMenuItem(menuIndex);
                    return;

                case SCREEN_CHARACTER_SELECT:
                    if (key != FIRE && keyCode != softLeftKey) {
                        // Any other key swaps between the two characters.
                        if (++character > 2) {
                            character = 1;
                        }
                        break handled;
                    }
                    // Starting the run also restarts the square wipe used in challenge mode.
                    resetLevel();
                    wipeStep = 0;
                    return;

                case SCREEN_CONTINUE:
                    if (keyCode == softLeftKey) {
                        gameOver();
                        return;
                    }
                    if (keyCode == softRightKey) {
                        // Continuing refills lives and bombs but sets the score back to 0.
                        this.setHero(initialLives, 0, width / 2,
                                     height + playerSprite.frameHeight / 2, maxBombs, 1);
                        this.screen = SCREEN_GAME;
                    }
                    break handled;

                case SCREEN_GAME:
                    // Every key is also passed to the hero as a direction, including the bomb and
                    // soft keys.
                    hero.pressDirection(key);
                    if (keyCode == KEY_NUM5) {
                        useBomb();
                        return;
                    }
                    if (keyCode == softLeftKey) {
                        // Leaving for the menu loads the menu sheets and preselects return to the
                        // game. That item calls reloadImages to rebuild the stage sheets.
                        screen = SCREEN_MENU;
                        loadMenuImages();
                        menuIndex = 5;
                    }
                    break handled;

                case SCREEN_SKILL_SELECT:
                    if (key != FIRE && keyCode != softLeftKey) {
                        if (keyCode == softRightKey) {
                            return;
                        }
                        // The list shows about four rows. skillScroll moves only once the
                        // selection passes row 3 going up or row 4 going down, keeping it visible.
                        // Going up from 0 wraps to 14 with scroll 11; going down from 14 wraps to
                        // 0 with scroll 0.
                        if (key == UP) {
                            if (--selectedSkill < 0) {
                                selectedSkill = 14;
                                skillScroll = skillNames.length - 4;
                            }
                            if (selectedSkill > 3) {
                                skillScroll--;
                            }
                        }
                        if (key == DOWN) {
                            if (++selectedSkill > 14) {
                                selectedSkill = 0;
                                skillScroll = 0;
                            }
                            if (selectedSkill > 4) {
                                skillScroll++;
                            }
                        }
                        break handled;
                    }
                    screen = SCREEN_CHARACTER_SELECT;
                    return;

                case SCREEN_BOSS_DIALOG:
                    // DOWN shows the next page. On an empty page, or on FIRE or the left soft key,
                    // the dialog moves to its next line.
                    if (key == DOWN) {
                        firstLine = lastLine;
                        lastLine = pageEnd(firstLine, linesPerPage, textLines);
                    }
                    if (firstLine != lastLine && key != FIRE && keyCode != softLeftKey) {
                        break handled;
                    }
                    advanceDialog();
                    this.resetTextPage();
                    return;

                case SCREEN_WIN:
                case SCREEN_GAME_OVER:
                    // Any key leaves the result screen, and the menu sheets replace failSprite.
                    screen = SCREEN_MENU;
                    loadMenuImages();
                    break handled;

                case SCREEN_OPTIONS:
                    if (key != UP && key != DOWN) {
                        break;
                    }
                    menuIdle = false;
                    toggleOn = !toggleOn;
                    break;

                case SCREEN_HELP:
                    // The right soft key returns to the menu, and UP or DOWN flips between the two
                    // help pages.
                    if (keyCode != softLeftKey && keyCode == softRightKey) {
                        screen = SCREEN_MENU;
                    }
                    if (key != UP && key != DOWN) {
                        break handled;
                    }
                    if (helpPage == 0) {
                        helpPage = 1;
                    } else {
                        helpPage = 0;
                    }
                    break handled;

                case SCREEN_RANKING:
                case SCREEN_MORE:
                    break;

                case SCREEN_CONTACT:
                    // The right soft key returns to the menu, and UP or DOWN flips between the two
                    // contact pages.
                    if (keyCode != softLeftKey && keyCode == softRightKey) {
                        screen = SCREEN_MENU;
                    }
                    if (key != UP && key != DOWN) {
                        break handled;
                    }
                    if (infoPage == 0) {
                        infoPage = 1;
                    } else {
                        infoPage = 0;
                    }
                    break handled;

                case SCREEN_INTRO:
                    if (key != FIRE && keyCode != softLeftKey) {
                        // DOWN shows the next page, and paging past the last one closes the intro
                        // just as FIRE does.
                        if (key == DOWN) {
                            firstLine = lastLine;
                            lastLine = pageEnd(firstLine, linesPerPage, textLines);
                            if (firstLine == lastLine) {
                                dialogOpen = false;
                            }
                        }
                        break handled;
                    }
                    dialogOpen = false;
                    return;

                case SCREEN_DIFFICULTY:
                    // UP and DOWN cycle the difficulty with wraparound, and FIRE or the left soft
                    // key moves on to character select.
                    if (key != FIRE && keyCode != softLeftKey) {
                        if (key == UP) {
                            menuIdle = false;
                            if (--difficulty < DIFFICULTY_EASY) {
                                difficulty = DIFFICULTY_HARD;
                            }
                        }
                        if (key == DOWN) {
                            menuIdle = false;
                            if (++difficulty > DIFFICULTY_HARD) {
                                difficulty = DIFFICULTY_EASY;
                            }
                        }
                        break handled;
                    }
                    screen = SCREEN_CHARACTER_SELECT;
                    return;

                default:
                    break handled;
            }
            // The right soft key leaves these screens for the main menu
            if (keyCode != softLeftKey && keyCode == softRightKey) {
                screen = SCREEN_MENU;
            }
        }
        System.gc();
        this.logMemory();
    }

    /**
     * Only the play screen passes releases to the hero, so directions held elsewhere are cleared
     * by releaseAll instead.
     */
    public void keyReleased(int keyCode) {
        int key = getGameAction(keyCode);
        switch (this.screen) {
            case SCREEN_GAME:
                System.out.println("1111111111111111111111111111111111");
                hero.releaseDirection(key);
                break;
            default:
                break;
        }
    }

    /**
     * Held directions are cleared on hide so the hero is not still moving when the canvas is shown
     * again.
     */
    public void hideNotify() {
        hero.releaseAll();
        paused = true;
    }

    public void showNotify() {
        paused = false;
    }

    /**
     * Prints the free heap after each handled key press.
     */
    public void logMemory() {
        System.out.println(Runtime.getRuntime().freeMemory());
    }

    private void initialize() throws Exception {
    }
}
