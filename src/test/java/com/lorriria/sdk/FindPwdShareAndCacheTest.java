/*
 * Robolectric tests of three behaviours. The first two cover the three-step find-password flow:
 * the next button on each step leads to the following screen, the left icon finishes only the
 * current step, and the right icon also finishes the earlier steps. The third test checks that
 * ShareUtil.share shows a toast that follows the outcome set on ShareAction. The last test checks
 * FileCacheUtil's user cache file: it gives null when absent and the last stored ModoUserinfo once
 * written. Screens are driven by clicking views found by id, and each test starts after
 * Host.setUp().
 */
package com.lorriria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.Gson;
import com.lorriria.Host;
import com.lorriria.sdk.activity.ModoFindPwdFirActivity;
import com.lorriria.sdk.activity.ModoFindPwdSecActivity;
import com.lorriria.sdk.activity.ModoFindPwdThirActivity;
import com.lorriria.sdk.bean.ModoUserinfo;
import com.lorriria.sdk.contents.ShareUtil;
import com.lorriria.sdk.util.FileCacheUtil;
import com.umeng.socialize.ShareAction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FindPwdShareAndCacheTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test; these tests do no other setup, so the state they start from is
        // whatever this call leaves.
        Host.setUp();
    }

    /**
     * Clicks the view with the given id and hands back the same activity, so a test can open a
     * screen, press a button and keep the handle for a later isFinishing check in one expression.
     */
    private static Activity click(Activity screen, int button) {
        screen.findViewById(button).performClick();
        return screen;
    }

    @Test
    public void findPasswordStepsGoOnBackAndClose() {
        // The entry point only needs some running activity to start from; Host.open then yields
        // the first step it launched.
        ModoFindPwdFirActivity.open(Robolectric.buildActivity(Activity.class).setup().get());
        Activity first = Host.open(ModoFindPwdFirActivity.class);
        assertEquals("找回密码", Host.text(first, R.id.modo_title_tv));
        click(first, R.id.modo_next_btn);
        Activity second = Host.open(ModoFindPwdSecActivity.class);
        click(second, R.id.modo_next_btn);
        // The left icon on the third step finishes only that step, so the second step must still
        // be open afterwards.
        Activity third = click(Host.open(ModoFindPwdThirActivity.class), R.id.modo_left_iv);
        assertTrue(third.isFinishing());
        assertFalse(second.isFinishing());
        // The third step is reached again, this time to check that its right icon finishes both
        // earlier steps as well.
        click(second, R.id.modo_next_btn);
        click(Host.open(ModoFindPwdThirActivity.class), R.id.modo_right_iv);
        assertTrue(first.isFinishing() && second.isFinishing());
    }

    @Test
    public void findPasswordFirstAndSecondStepsBackAndClose() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ModoFindPwdFirActivity.open(host);
        Activity first = click(Host.open(ModoFindPwdFirActivity.class), R.id.modo_left_iv);
        assertTrue(first.isFinishing());
        // Each retry calls open again on the same host, because the previous first step has
        // already finished.
        ModoFindPwdFirActivity.open(host);
        first = click(Host.open(ModoFindPwdFirActivity.class), R.id.modo_next_btn);
        Activity second = click(Host.open(ModoFindPwdSecActivity.class), R.id.modo_left_iv);
        assertTrue(second.isFinishing());
        assertFalse(first.isFinishing());
        click(first, R.id.modo_next_btn);
        second = click(Host.open(ModoFindPwdSecActivity.class), R.id.modo_right_iv);
        assertTrue(first.isFinishing() && second.isFinishing());
        ModoFindPwdFirActivity.open(host);
        assertTrue(click(Host.open(ModoFindPwdFirActivity.class), R.id.modo_right_iv).isFinishing());
    }

    @Test
    public void shareToastsTheBoardsOutcome() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // The finally block resets the outcome to null so later tests get ShareAction's default,
        // which is the case that produces the first, cancelled toast.
        try {
            ShareUtil.share(game);
            // Idles the main looper so queued callbacks run before the latest toast is read;
            // without it the check could see an older toast.
            ShadowLooper.idleMainLooper();
            assertEquals("取消了", ShadowToast.getTextOfLatestToast());
            ShareAction.setOutcome(ShareAction.Outcome.RESULT);
            ShareUtil.share(game);
            ShadowLooper.idleMainLooper();
            assertEquals("成功了", ShadowToast.getTextOfLatestToast());
            ShareAction.setOutcome(ShareAction.Outcome.ERROR);
            ShareUtil.share(game);
            ShadowLooper.idleMainLooper();
            // For ERROR the expected text is the failure word followed directly by the error's
            // message naming the Facebook share, with no separator.
            assertEquals("失败share to FACEBOOK failed", ShadowToast.getTextOfLatestToast());
        } finally {
            ShareAction.setOutcome(null);
        }
    }

    @Test
    public void guestCacheFileRoundTrips() {
        File file = new File(FileCacheUtil.userCachePath);
        // Both the file and its parent directory are removed so the null check starts with no
        // cache; File.delete on a directory only succeeds when it is empty.
        file.delete();
        file.getParentFile().delete();
        assertNull(FileCacheUtil.getUserinfo());
        Gson gson = new Gson();
        String json = "{\"nickName\":\"游客一号\",\"username\":\"" + Host.unique("guest")
                + "\",\"password\":\"pw123456\",\"isNameAuth\":0,\"token\":\"tok\",\"loginType\":\"modo\"}";
        // A longer username is written first, so the shorter second write must fully replace the
        // file; leftover bytes from the first write would break the round trip.
        FileCacheUtil.putUserinfo(gson.fromJson("{\"username\":\"a much longer name than the next one\"}", ModoUserinfo.class));
        FileCacheUtil.putUserinfo(gson.fromJson(json, ModoUserinfo.class));
        assertTrue(file.isFile());
        // Both sides go through the same Gson serialisation, so the check compares field values
        // without depending on equals in ModoUserinfo.
        assertEquals(gson.toJson(gson.fromJson(json, ModoUserinfo.class)), gson.toJson(FileCacheUtil.getUserinfo()));
    }
}
