package com.lorriria.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lorriria.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * Plays the example under Robolectric, the screens' host: starts the platform replacement, opens
 * GameActivity, which inits the SDK and logs in; prints the login screen's texts, plays as a guest
 * and prints the greeting. Run it with the README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayExample {
    private static int pauses;

    @Test
    public void play() throws Exception {
        StubServer.start();
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        Activity main = next();
        print(main, R.id.login_state_tv, R.id.login_modo_btn, R.id.account_register_btn, R.id.on_play_btn);

        main.findViewById(R.id.on_play_btn).performClick();
        while (ShadowDialog.getLatestDialog() == null) pause();
        Dialog dialog = ShadowDialog.getLatestDialog();
        print(dialog.findViewById(R.id.txt_title), dialog.findViewById(R.id.txt_msg), dialog.findViewById(R.id.btn_pos));
        dialog.findViewById(R.id.btn_pos).performClick();
        while (game.user == null) pause();
        print(main, R.id.modo_login_welcome_tv, R.id.login_state_tv);
    }

    /** Opens the screen the activity started last, as Android would. */
    private static Activity next() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null) pause();
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Lets the platform's answers reach the main thread. */
    private static void pause() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
        if (++pauses > 1000) throw new IllegalStateException("no answer in 20 s");
    }

    private static void print(Activity screen, int... ids) {
        for (int id : ids) print(screen.findViewById(id));
    }

    private static void print(android.view.View... views) {
        for (android.view.View view : views) {
            System.out.println("[screen] " + view.getResources().getResourceEntryName(view.getId()) + ": " + ((TextView) view).getText());
        }
    }
}
