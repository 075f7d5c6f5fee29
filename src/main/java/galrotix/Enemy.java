/*
 * Enemy sprite that adds hit points, attack, movement, drop and score fields, a two-frame
 * animation, and looser screen bounds than the base sprite.
 */
package galrotix;

public class Enemy extends Sprite
{
    public int hitPoints;
    public int attackPattern;
    public int moveType;
    public int drop;
    public int waitTicks;
    public int scoreValue;
    public boolean phaseChanged;
    private int frameCounter;
    
    public Enemy() {
        this.scoreValue = 0;
    }
    
    public Enemy(final int baseFrame, final boolean active) {
        super(baseFrame, active);
        this.scoreValue = 0;
    }
    
    // Toggles between frame 0 and 1 every few ticks.
    public void advanceAnimation() {
        this.frameCounter += 1;
        // The frame flips on every fourth call, when the counter reaches 4.
        if (this.frameCounter > 3) {
            this.frame = ((this.frame == 0) ? 1 : 0);
            this.frameCounter = 0;
        }
    }
    
    public boolean isOutOfBounds() {
        // There is no top limit, so an enemy may wait above the screen; it is dropped only 90
        // pixels past either side or 10 below the bottom.
        return this.x < -90 || this.x > super.maxX + 90 || this.y > super.maxY + 10;
    }
    
    public boolean isActive() {
        // This overrides Sprite.isActive, so advanceTimer fires only while the enemy is inside the
        // play area, for example x 31 to 97 at width 128.
        return this.x > 30 && this.x < super.maxX - 30 && this.y > 0 && this.y < super.maxY;
    }
    
    @Override
    public void reset() {
        super.reset();
        this.hitPoints = 0;
        this.attackPattern = 0;
        this.frameCounter = 0;
        this.waitTicks = 0;
        this.phaseChanged = false;
        this.moveType = 0;
        this.drop = 0;
    }
}
