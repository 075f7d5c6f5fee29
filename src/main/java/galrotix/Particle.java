/*
 * Sprite that is removed only once it is 10 pixels past the right or bottom edge.
 */
package galrotix;

public class Particle extends Sprite
{
    @Override
    public boolean isOutOfBounds() {
        return this.x > super.maxX + 10 || this.y > super.maxY + 10;
    }
}
