package com.lorriria;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lorriria.sdk.util.AccountHistoryUtil;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * What the tests need of the screens' host: the platform replacement, the main looper run until
 * an answer arrives, and the screen an activity started opened as Android would open it.
 */
public final class Host {

    /** Starts the platform replacement; the SDK's subscribers and history of earlier tests go. */
    public static void setUp() throws Exception {
        StubServer.start();
        reset(EventBus.class, "defaultInstance");
        reset(AccountHistoryUtil.class, "accountHistoryUtil");
    }

    private static void reset(Class<?> owner, String field) throws Exception {
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("no answer in 10 s", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The intent of the screen started last, or null. */
    public static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The intent of the next screen started, once started. */
    public static Intent next() {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = started()) != null);
        return next[0];
    }

    /** Opens the next started screen, once started, which must be of the given class. */
    public static <T extends Activity> T open(Class<T> screen) {
        Intent intent = next();
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(screen.getName()));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** A GET on the platform replacement, e.g. "/stub/sms?phone=..." */
    public static String stub(String path) throws Exception {
        try (InputStream in = new URL("http://dev.platform.example" + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A name no earlier run has registered. */
    public static String unique(String prefix) {
        return prefix + (System.nanoTime() % 100000000L);
    }
}
