package galrotix;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GalroTix once per JVM in MicroEmulator's in-process host, as the phone does, and reaches
 * the canvas's private state for the tests.
 */
public final class Phone
{
    static GalroTix midlet;
    static GameCanvas canvas;
    /** The screens seen, in order, while the MIDlet started, each painted once as it showed. */
    static String startScreens = "";

    /** Starts the MIDlet if needed and waits until the splash screens have led to the menu. */
    public static synchronized GameCanvas start() throws Exception {
        if (canvas == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                "--propertiesjad", "GalroTix.jad", "--resizableDevice", "176", "208", "galrotix.GalroTix"});
            for (int i = 0; i < 1000 && canvas == null; i++) {
                midlet = (GalroTix) MIDletBridge.getCurrentMIDlet();
                if (midlet != null && Display.getDisplay(midlet).getCurrent() instanceof GameCanvas) {
                    canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
                }
                Thread.sleep(20);
            }
            for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end
                     && !startScreens.endsWith(" 1"); Thread.sleep(5)) {
                int shown = screen();
                if (!startScreens.endsWith(" " + shown)) {
                    // The phone paints each screen first; this paint follows it on that screen.
                    Thread.sleep(300);
                    if (screen() == shown) {
                        paint();
                    }
                    startScreens += " " + shown;
                }
            }
        }
        return canvas;
    }

    /** Stops the game loop from repainting, so that the test alone paints, and lets a queued paint end. */
    static void pause() throws Exception {
        canvas.hideNotify();
        Thread.sleep(200);
    }

    static Object get(Object owner, String name) throws Exception {
        return field(owner, name).get(owner);
    }

    static void set(Object owner, String name, Object value) throws Exception {
        field(owner, name).set(owner, value);
    }

    private static Field field(Object owner, String name) throws Exception {
        for (Class<?> type = owner.getClass(); ; type = type.getSuperclass()) {
            try {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                if (type.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    static int screen() throws Exception {
        return ((Byte) get(canvas, "screen")).intValue();
    }

    static void screen(int value) throws Exception {
        set(canvas, "screen", (byte) value);
    }

    static Image paint() {
        Image shown = Image.createImage(176, 208);
        canvas.paint(shown.getGraphics());
        return shown;
    }

    static int rgb(Image image, int x, int y) {
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        return pixel[0] & 0xffffff;
    }

    /** Presses and releases the key of a game action such as Canvas.FIRE. */
    static void action(int gameAction) {
        key(canvas.getKeyCode(gameAction));
    }

    static void key(int keyCode) {
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
    }
}
