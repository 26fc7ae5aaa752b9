/*
 * Launches whatever activity the manifest declares as launcher, runs its delayed main-thread work,
 * then prints the loaded URL, whether the cover view is gone, and every captured log line.
 */
package selroria.game.dice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

// Starts the app under Robolectric as Android would (mvn -q test -Dtest=StartApp); it asserts nothing and is no test.
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws ClassNotFoundException {
        // The launch intent comes from the package manager, so the run follows the manifest rather
        // than naming an activity class; getLaunchIntentForPackage gives null when no launcher is
        // declared, and getComponent would then throw.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // 1600 ms is long enough for the cover to be hidden: WViewAtyTest shows it is still
        // visible after 1500 ms and gone by 1600 ms.
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);

        WebView webView = activity.findViewById(R.id.wview_page_wview);
        System.out.println("opened: " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("cover gone: " + (activity.findViewById(R.id.wview_page_view).getVisibility() == View.GONE));
        // ShadowLog keeps the lines logged during the run, including the Adjust lines for tracked
        // events.
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
            System.out.println("log " + log.tag + ": " + log.msg);
        }
    }
}
