/*
 * Walks the app's screens as a JUnit test: starting from the launcher intent, it builds each
 * activity fully, lets its main looper run, records any newly shown dialog, and then follows the
 * next activity that screen started. The walk ends when a screen starts nothing or after eight
 * screens.
 */
package com.app.bfb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (see README): runs the stand-in server, launches the app from its launcher intent under
 * Robolectric and follows the screens it opens, printing each screen and dialog it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        TestSupport.startServer();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Dialog shown = null;
        for (int step = 0; intent != null && step < 8; step++) {
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup drives the activity through create, start, postCreate, resume and visible.
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            System.out.println("screen: " + screen.getSimpleName());
            // Advances the looper's clock by 3.5 seconds so work posted with a delay up to then
            // runs.
            TestSupport.idleFor(3500);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only a dialog not printed before and still showing is reported, so one dialog kept
            // across screens prints once.
            if (dialog != null && dialog != shown && dialog.isShowing()) {
                shown = dialog;
                System.out.println("dialog: " + dialog.getClass().getSimpleName() + text(dialog.getWindow().getDecorView()));
            }
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    /**
     * Collects TextView texts depth-first through the view tree, each in brackets, e.g. " [OK]
     * [Cancel]".
     */
    private static String text(View view) {
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView) {
            text.append(" [").append(((TextView) view).getText()).append(']');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
