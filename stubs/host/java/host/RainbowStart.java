// The start: does the host's part under Robolectric and starts the app as a user does from the
// launcher. The device has Bluetooth LE and Bluetooth is on, the stand-in bulbs are in range
// (-Drainbow7.bulbs=N, default 2), the news server stand-in serves stubs/host/news-data and the
// JVM proxy setting points the app's host name at it. It prints the texts on the screen and saves
// target/rainbow7-start.png.
//   mvn -B test -Dtest=RainbowStart -Drainbow7.bulbs=2
package host;

import android.view.View;

import com.lanvoto.ActivityRainbow;

import java.io.File;

import newsserver.NewsServer;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RainbowStart {

    /** Starts the news server stand-in on a copy of its data, and points the app's host name at it. */
    public static NewsServer startNewsServer() throws Exception {
        File data = new File("target/news-data");
        FileUtils.deleteDirectory(data);
        FileUtils.copyDirectory(new File("stubs/host/news-data"), data);
        NewsServer news = NewsServer.start(data, 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(news.port()));
        return news;
    }

    @Test
    public void start() throws Exception {
        NewsServer news = startNewsServer();
        AppHost.prepare();
        int bulbs = Integer.getInteger("rainbow7.bulbs", 2);
        for (int i = 0; i < bulbs; i++) {
            BulbStandIn.inRange(i % 2 == 0 ? "Rainbow7" : "RGBLightOne", String.format("C0:FF:EE:00:00:%02X", i + 1));
        }
        ActivityController<ActivityRainbow> app = AppHost.startApp();

        View screen = app.get().getWindow().getDecorView();
        System.out.println("== Rainbow7, " + bulbs + " stand-in bulb(s) in range ==");
        System.out.print(AppHost.screenTexts(screen));
        File png = new File("target/rainbow7-start.png");
        AppHost.savePng(screen, png);
        System.out.println("== screen saved as " + png.getPath() + " ==");
        news.stop();
    }
}
