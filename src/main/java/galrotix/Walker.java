/*
 * Sprite that plays a one-shot frame sequence on its own timer and then disables itself.
 */
package galrotix;

public class Walker extends Sprite
{
    // Steps through frames 0 to 5, then deactivates.
    @Override
    public void update() {
        // The timer rises first, so starting from 0 the calls show frames 1 to 5 and the sixth
        // call deactivates; frame 0 is reached only if the timer starts negative.
        super.timer += 1;
        if (super.timer < 1) {
            this.setBaseFrame(0);
        }
        else if (super.timer < 2) {
            this.setBaseFrame(1);
        }
        else if (super.timer < 3) {
            this.setBaseFrame(2);
        }
        else if (super.timer < 4) {
            this.setBaseFrame(3);
        }
        else if (super.timer < 5) {
            this.setBaseFrame(4);
        }
        else if (super.timer < 6) {
            this.setBaseFrame(5);
        }
        else if (super.timer < 7) {
            super.timer = 0;
            super.active = false;
        }
    }
}
