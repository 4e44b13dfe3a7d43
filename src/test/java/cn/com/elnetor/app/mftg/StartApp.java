/*
 * Walks the app from launch and prints what each screen shows. It launches SplashNewActivity with
 * a launcher intent, clicks agree, ends the splash video, then follows each intent the current
 * activity started, building that activity and printing it. The walk stops when nextStarted yields
 * null. show prints the activity's simple name, then each screen text indented.
 */
package cn.com.elnetor.app.mftg;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.com.elnetor.app.mftg.activity.SplashNewActivity;

/**
 * The start command (see README): the launcher activity under Robolectric against the stand-in
 * server, printing what each screen shows. Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        System.out.println("stand-in game server at " + server().url());
        SplashNewActivity splash = launch(SplashNewActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        show(splash);
        System.out.println("-- the user agrees");
        shownView(R.id.tv_agree).performClick();
        settle();
        show(splash);
        System.out.println("-- the splash video ends");
        videoEnded(splash);
        Intent next = nextStarted(splash);
        while (next != null) {
            // The started component's class name is loaded with Class.forName, and asSubclass
            // throws ClassCastException if it is not an Activity. setup() takes the activity
            // through create, start and resume before settle runs.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            settle();
            show(activity);
            next = nextStarted(activity);
        }
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        for (String text : screen(activity)) {
            System.out.println("   " + text);
        }
    }
}
