package com.app.bfb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;

/** Starts the stand-in server and waits for the app's answers on the main looper. */
public final class TestSupport {

    /** Starts the stand-in server at the port of the base_domain setting. */
    public static void startServer() throws Exception {
        String domain = RuntimeEnvironment.getApplication().getString(R.string.base_domain);
        StubServer.start(Integer.parseInt(domain.substring(domain.indexOf(':') + 1)));
        StubServer.reload();
    }

    /** Idles the main looper until the condition holds; requests run on real threads. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == 750) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Idles the main looper for the given real time, while requests run on real threads. */
    public static void quietFor(long millis) throws InterruptedException {
        long quiet = System.currentTimeMillis() + millis;
        waitUntil(() -> System.currentTimeMillis() > quiet);
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The intent the activity started next, checked to open the given screen. */
    public static Intent assertStarted(Activity activity, Class<? extends Activity> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
