/*
 * Base sprite on a 128 by 128 area. setSpeed stores a per-tick velocity, move adds it to the
 * position, and update moves and then deactivates the sprite once isOutOfBounds is true.
 * Subclasses override isOutOfBounds and isActive to change those limits. The shown frame is
 * baseFrame or one of its neighbours.
 */
package galrotix;

public class Sprite
{
    protected int baseFrame;
    protected int frame;
    public boolean active;
    protected int maxX;
    protected int maxY;
    protected int x;
    protected int y;
    protected int dx;
    protected int dy;
    public int radius;
    public int delay;
    public int timer;
    
    public Sprite() {
        this.maxX = 128;
        this.maxY = 128;
    }
    
    public Sprite(final int baseFrame, final boolean active) {
        this.maxX = 128;
        this.maxY = 128;
        this.baseFrame = baseFrame;
        this.frame = this.baseFrame;
        this.active = active;
    }
    
    public void setPosition(final int x, final int y) {
        this.x = x;
        this.y = y;
    }
    
    public void setSpeed(final int dx, final int dy) {
        this.dx = dx;
        this.dy = dy;
    }
    
    public void move() {
        this.x += this.dx;
        this.y += this.dy;
    }
    
    public void update() {
        this.move();
        if (this.isOutOfBounds()) {
            this.active = false;
        }
    }
    
    public boolean isOutOfBounds() {
        // The base bounds keep a 30-pixel side margin, so at width 128 a sprite stays in only
        // while x is 30 to 98 and y is -10 to 138.
        return this.x < 30 || this.x > this.maxX - 30 || this.y < -10 || this.y > this.maxY + 10;
    }
    
    public int getDx() {
        return this.dx;
    }
    
    public int getX() {
        return this.x;
    }
    
    public int getDy() {
        return this.dy;
    }
    
    public int getY() {
        return this.y;
    }
    
    public int getBaseFrame() {
        return this.baseFrame;
    }
    
    public void setBaseFrame(final int baseFrame) {
        // This also resets the shown frame, undoing any neighbour frame chosen earlier.
        this.baseFrame = baseFrame;
        this.frame = baseFrame;
    }
    
    public void useNextFrame() {
        this.frame = this.baseFrame + 1;
    }
    
    public void usePrevFrame() {
        this.frame = this.baseFrame - 1;
    }
    
    public void useBaseFrame() {
        this.frame = this.baseFrame;
    }
    
    public boolean advanceTimer() {
        // timer rises on every call; with delay 2, the fourth call returns true (timer was 3) and
        // the timer restarts at 0.
        if (this.timer++ > this.delay && this.isActive()) {
            this.timer = 0;
            return true;
        }
        return false;
    }
    
    public boolean isActive() {
        return true;
    }
    
    public void reset() {
        this.active = false;
        this.radius = 0;
        this.baseFrame = 0;
        this.delay = 0;
        this.timer = 0;
    }
}
