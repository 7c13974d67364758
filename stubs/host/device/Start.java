package device;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The start: boots the phone stand-in with the stand-in API server, launches the app from its
 * launcher activity and then reads commands from standard input, one a line. After each step it
 * prints the screen's text and writes a PNG of it (target/phone/NNN.png). Not a test: it asserts
 * nothing, JUnit's runner only hosts Robolectric.
 *
 *   tap <text or id name>[#n]       type <id name> <text>        swipe <id name> left|right|up|down
 *   flick <id name> left|right|up|down (a quick swipe across 40% of the screen)    lock    unlock
 *   back    wait <ms>    shot <file>    push <json>    launch    quit (or end of input)
 *   wifi on|off      mobile (wifi off, mobile data on)      open <link>      notification <text>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @BeforeClass
    public static void boot() throws Exception {
        Phone.boot();
    }

    @AfterClass
    public static void halt() {
        Phone.halt();
    }

    @Test
    public void run() throws Exception {
        Phone phone = new Phone();
        int step = 0;
        phone.launch();
        show(phone, step++);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] words = line.split("\\s+", 3);
            try {
                switch (words[0]) {
                    case "quit": return;
                    case "tap": phone.tap(line.substring(4).trim()); break;
                    case "type": phone.type(words[1], words.length > 2 ? words[2] : ""); break;
                    case "swipe": phone.swipe(words[1], words[2]); break;
                    case "flick": phone.flick(words[1], words[2]); break;
                    case "lock": phone.lock(); break;
                    case "unlock": phone.unlock(); break;
                    case "back": phone.back(); break;
                    case "wait": phone.waitMs(Long.parseLong(words[1])); break;
                    case "shot": phone.shot(new File(words[1])); continue;
                    case "push": phone.push(line.substring(5).trim()); break;
                    case "launch": phone.launch(); break;
                    case "wifi": phone.wifi("on".equals(words[1])); break;
                    case "mobile": phone.mobileData(); break;
                    case "open": phone.open(android.net.Uri.parse(words[1])); break;
                    case "notification": phone.tapNotification(line.substring(13).trim()); break;
                    default: System.out.println("? unknown command"); continue;
                }
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            show(phone, step++);
        }
    }

    private static void show(Phone phone, int step) throws Exception {
        System.out.print(phone.screenText());
        File file = new File(String.format("target/phone/%03d.png", step));
        phone.shot(file);
        System.out.println("(" + file + ")");
    }
}
