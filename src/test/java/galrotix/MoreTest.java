/*
 * Checks the menu's eighth entry against a local HTTP server bound to the port named in the
 * GalroTix-Server property. A reply is split into textLines on screen 19. Once the server is
 * stopped, the same entry shows a single fixed message line.
 */
package galrotix;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MoreTest
{
    @Test
    public void moreShowsTheServerLinesOrTheBusyMessage() throws Exception {
        Phone.start();
        Phone.pause();
        String base = Phone.midlet.getAppProperty("GalroTix-Server");
        HttpServer server = HttpServer.create(
            new InetSocketAddress("127.0.0.1", Integer.parseInt(base.substring(base.lastIndexOf(':') + 1))), 0);
        server.createContext("/common/connect.jsp", exchange -> {
            // The body mixes CRLF and LF and ends in a newline, and the expected two lines show
            // that neither ending leaves an empty line or a stray carriage return.
            byte[] body = "第一行\r\n第二行\n".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            chooseMore();
            assertEquals(19, Phone.screen());
            assertEquals(Arrays.asList("第一行", "第二行"), Phone.get(Phone.canvas, "textLines"));
            Phone.paint();
        } finally {
            server.stop(0);
        }
        // -7 is the right soft key, which goes back to the menu, screen 1.
        Phone.key(-7);
        assertEquals(1, Phone.screen());
        chooseMore();
        assertEquals(Arrays.asList("网络忙，请稍候再试!"), Phone.get(Phone.canvas, "textLines"));
    }

    /** UP from the first menu entry wraps to the eighth, 更多精彩. */
    private static void chooseMore() throws Exception {
        // Setting the screen and entry directly makes each call start from the same place,
        // whatever screen came before.
        Phone.screen(1);
        Phone.set(Phone.canvas, "menuIndex", 0);
        Phone.action(Canvas.UP);
        Phone.action(Canvas.FIRE);
    }
}
