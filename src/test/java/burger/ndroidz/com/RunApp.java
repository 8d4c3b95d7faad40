package burger.ndroidz.com;

import org.junit.Test;

/**
 * The start: runs Main under Robolectric as Android would (create, start, resume) on an 800x480
 * landscape display, lets the splash finish and writes the screen that opened to
 * target/run/start.png. Surefire's default includes skip it: mvn -B -q test -Dtest=RunApp
 */
public class RunApp extends AppDriver {
    @Test
    public void run() throws Exception {
        Main main = start().get();
        System.out.println("RunApp: screen opened: " + name(main) + ", screenshot: "
                + snap(main, "start.png"));
    }
}
