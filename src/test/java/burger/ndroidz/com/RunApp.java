package burger.ndroidz.com;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start: runs Main under Robolectric as Android would (create, start, resume) on an 800x480
 * landscape display, lets the splash finish and writes the screen that opened to
 * target/run/start.png. Surefire's default includes skip it: mvn -B -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BitmapSurfaceShadow.class)
public class RunApp {
    @Test
    public void run() throws Exception {
        Main main = Player.start().get();
        String screen = Player.name(main);
        String file = Player.snap(main, "start.png");
        System.out.println("RunApp: screen opened: " + screen + ", screenshot: " + file);
    }
}
