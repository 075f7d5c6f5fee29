/*
 * Sprite that carries an extra point value alongside its position and frame.
 */
package galrotix;

public class Score extends Sprite
{
    private int points;
    
    public Score() {
    }
    
    public Score(final int baseFrame, final boolean active) {
        super(baseFrame, active);
    }
    
    public int getPoints() {
        return this.points;
    }
    
    public void setPoints(final int points) {
        this.points = points;
    }
}
