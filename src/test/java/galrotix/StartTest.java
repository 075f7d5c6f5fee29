package galrotix;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest
{
    @Test
    public void showsSplashThenLogoThenMenu() throws Exception {
        Phone.start();
        // 13 is the operator splash, 14 the logo, 1 the main menu; each painted as it showed.
        assertEquals(" 13 14 1", Phone.startScreens);
        Phone.paint();
    }
}
