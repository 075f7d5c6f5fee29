/*
 * Player ship. Direction input sets held flags through pressDirection, releaseDirection or the
 * setters, and update turns those flags into a single 7-pixel move per tick, picking the frame
 * below or above baseFrame for left or right moves. While ascending is set, update instead rises 2
 * pixels per tick and blinks through stepIdle until finished becomes true. centerHorizontally is a
 * separate per-tick step that drifts the ship to mid-screen and then upward.
 */
package galrotix;

public class Hero extends Sprite
{
    private int idleTicks;
    /**
     * These are the direction codes read by pressDirection and releaseDirection; any other value
     * changes nothing.
     */
    public static final int DIR_UP = 1;
    public static final int DIR_LEFT = 2;
    public static final int DIR_DOWN = 6;
    public static final int DIR_RIGHT = 5;
    public int lives;
    public int bombs;
    public int weaponLevel;
    public int score;
    public boolean ascending;
    public boolean finished;
    public boolean fired;
    private boolean rightHeld;
    private boolean leftHeld;
    private boolean upHeld;
    private boolean downHeld;
    
    public Hero() {
        this.idleTicks = 0;
    }
    
    public Hero(final int baseFrame, final boolean active) {
        super(baseFrame, active);
        this.idleTicks = 0;
    }
    
    public void update() {
        if (this.ascending) {
            this.setSpeed(0, -2);
            this.stepIdle();
        }
        else if (this.leftHeld && super.x > 10) {
            this.usePrevFrame();
            this.setSpeed(-7, 0);
        }
        else if (this.rightHeld && super.x < super.maxX - 10) {
            this.useNextFrame();
            this.setSpeed(7, 0);
        }
        else if (this.upHeld && super.y > 20) {
            this.useBaseFrame();
            this.setSpeed(0, -7);
        }
        else if (this.downHeld && super.y < super.maxY - 20) {
            this.useBaseFrame();
            this.setSpeed(0, 7);
        }
        else {
            this.useBaseFrame();
            this.setSpeed(0, 0);
        }
        this.move();
    }
    
    public void centerHorizontally() {
        // The ship steers toward x = maxX/2 (64 by default) in steps of 4; once x is within 64 to
        // 69, it climbs 4 pixels per call instead.
        if (super.x < super.maxX >> 1) {
            this.setSpeed(4, 0);
        }
        else if (super.x > (super.maxX >> 1) + 5) {
            this.setSpeed(-4, 0);
        }
        else {
            this.setSpeed(0, -4);
        }
        this.move();
    }
    
    // Blinks the sprite while ascending, then marks it finished.
    public void stepIdle() {
        ++this.idleTicks;
        // The ship is hidden on every fifth tick; on tick 26 it is shown again, ascending ends and
        // the counter restarts.
        if (this.idleTicks % 5 == 0) {
            super.active = false;
        }
        else {
            super.active = true;
        }
        if (this.idleTicks > 25) {
            super.active = true;
            this.ascending = false;
            this.finished = true;
            this.idleTicks = 0;
        }
    }
    
    public void pressDirection(final int dir) {
        if (dir == DIR_UP) {
            this.upHeld = true;
        }
        else if (dir == DIR_DOWN) {
            this.downHeld = true;
        }
        else if (dir == DIR_RIGHT) {
            this.rightHeld = true;
        }
        else if (dir == DIR_LEFT) {
            this.leftHeld = true;
        }
    }
    
    public void releaseDirection(final int dir) {
        if (dir == DIR_UP) {
            this.upHeld = false;
        }
        else if (dir == DIR_DOWN) {
            this.downHeld = false;
        }
        else if (dir == DIR_RIGHT) {
            this.rightHeld = false;
        }
        else if (dir == DIR_LEFT) {
            this.leftHeld = false;
        }
    }
    
    public void releaseAll() {
        this.upHeld = false;
        this.downHeld = false;
        this.rightHeld = false;
        this.leftHeld = false;
    }
    
    public void onIdle() {
    }
    
    public void setLeftHeld(final boolean leftHeld) {
        this.leftHeld = leftHeld;
    }
    
    public void setRightHeld(final boolean rightHeld) {
        this.rightHeld = rightHeld;
    }
    
    public void setUpHeld(final boolean upHeld) {
        this.upHeld = upHeld;
    }
    
    public void setDownHeld(final boolean downHeld) {
        this.downHeld = downHeld;
    }
}
