package galrotix;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GalroTix extends MIDlet
{
    private GameCanvas canvas;
    private boolean destroyed;
    
    /**
     * The platform calls this again when it resumes the application, for example after a call; the
     * canvas, and the game in it, is made and shown only on the first start.
     */
    public void startApp() {
        if (canvas == null) {
            canvas = new GameCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
        }
    }
    
    public void destroyApp(final boolean unconditional) {
    }
    
    @Override
    public void pauseApp() {
    }
    
    /**
     * Runs the MIDlet's own cleanup first, then tells the platform the application has ended.
     */
    public void exitApp() {
        destroyApp(true);
        this.notifyDestroyed();
    }
}
