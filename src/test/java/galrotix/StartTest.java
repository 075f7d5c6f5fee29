package galrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest
{
    @Test
    public void showsSplashThenLogoThenMenu() throws Exception {
        Phone.start();
        // 13 is the operator splash, 14 the logo, 1 the main menu; each painted as it showed.
        assertEquals(" 13 14 1", Phone.startScreens);
        Phone.paint();
        // A pause, as for a call, and the resume go on with the same canvas.
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        Thread.sleep(200);
        assertSame(Phone.canvas, Phone.get(Phone.midlet, "canvas"));
        assertSame(Phone.canvas, Display.getDisplay(Phone.midlet).getCurrent());
    }
}
