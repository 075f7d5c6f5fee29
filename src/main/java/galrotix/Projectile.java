/*
 * Sprite that is removed once it is more than 30 pixels beyond any edge, for example x below -30
 * or above 158.
 */
package galrotix;

public class Projectile extends Sprite
{
    public Projectile() {
    }
    
    public Projectile(final int baseFrame, final boolean active) {
        super(baseFrame, active);
    }
    
    @Override
    public boolean isOutOfBounds() {
        return this.x < -30 || this.x > super.maxX + 30 || this.y > super.maxY + 30 || this.y < -30;
    }
}
