/*
 * Checks that FIRE on menu entry 6 ends the MIDlet, by polling up to about two seconds until the
 * emulator's current MIDlet is no longer GalroTix.
 */
package galrotix;

import static org.junit.Assert.assertNotSame;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest
{
    @Test
    public void exitEndsTheMidlet() throws Exception {
        Phone.start();
        Phone.pause();
        Phone.set(Phone.canvas, "menuIndex", 6);
        Phone.action(Canvas.FIRE);
        for (int i = 0; i < 200 && MIDletBridge.getCurrentMIDlet() == Phone.midlet; i++) {
            Thread.sleep(10);
        }
        // The phone has destroyed GalroTix and gone back to its launcher.
        assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
