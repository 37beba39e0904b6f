/*
 * Robolectric tests for the feedback conversation screen opened from settings, which talks to
 * StandInServer on the UGC host. Messages are sent by typing into edit_comment and clicking send.
 * Each test waits on SuggestActivity's isRequesting, feedList and pendingList fields, then checks
 * the list text, the recorded request paths and the send status. Adding UGC to
 * StandInServer.failingHosts makes sends fail, and tearDown clears that set and AppSupport's
 * state. The layout helpers measure and lay out the window at a fixed 720 pixel width, so list
 * children exist without a real screen.
 */
package com.dradenix.tcl.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dradenix.tcl.AppSupport;
import com.dradenix.tcl.Gl;
import com.dradenix.tcl.R;
import com.dradenix.tcl.data.liveview.FeedBackData;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stub.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class SuggestActivityTest {
    /**
     * The host of every feedback endpoint, used for each request check and each failure toggle
     * here.
     */
    private static final String UGC = "ugc.weatherapp2.example";

    @After
    public void tearDown() {
        StandInServer.failingHosts().clear();
        AppSupport.tearDown();
    }

    /** A message typed and sent shows in the list, followed by the service's reply. */
    @Test
    public void sentMessageGetsAReply() {
        SuggestActivity screen = openFeedback();
        // The empty-conversation view is shown before anything is sent.
        assertTrue(screen.findViewById(R.id.ll_owner_no_msg).isShown());

        send(screen, "下雨天的提醒来得太晚");
        // One send gives two entries, the message and its reply, once no request is still running.
        AppSupport.waitFor("the reply", () -> screen.feedList.size() == 2 && !screen.isRequesting);

        String shown = SettingsSupport.text(layout(screen));
        assertTrue(shown, shown.contains("下雨天的提醒来得太晚"));
        assertTrue(shown, shown.contains("已收到您的反馈“下雨天的提醒来得太晚”"));
        assertEquals("1", screen.feedList.get(1).reply_type);
        assertNotNull(StandInServer.requests().last(UGC, "/sns/json/feedback/new_feedback"));

        // Requests are cleared so the check below sees only what the refresh button asked for.
        StandInServer.requests().clear();
        SettingsSupport.click(screen.findViewById(R.id.btn_feed_refresh));
        AppSupport.waitFor("the refresh", () -> !screen.isRequesting);
        assertNotNull(StandInServer.requests().last(UGC, "/sns/json/feedback/get"));
        // The refresh reloads the conversation without adding duplicate entries.
        assertEquals(2, screen.feedList.size());
    }

    /** Coming back to a long conversation shows its newest message at the bottom. */
    @Test
    public void aLongConversationOpensAtTheNewestMessage() {
        SuggestActivity screen = openFeedback();
        for (int i = 1; i <= 4; i++) {
            AppSupport.passClickGate(); // the app takes one tap a second
            send(screen, "第" + i + "条");
            // Each message finishes sending before the next, so none is pending when the screen is
            // left.
            AppSupport.waitFor("the message sent", () -> screen.pendingList.isEmpty() && !screen.isRequesting);
        }
        SettingsSupport.click(screen.findViewById(R.id.iv_title_back));

        SuggestActivity again = (SuggestActivity) AppSupport.open(SuggestActivity.class, screen.getIntent());
        AppSupport.waitFor("the list", () -> !again.isRequesting);
        // A 640 pixel height is used instead of the 1280 default; the last visible position must
        // then be the last entry, e.g. 7 of 8 entries.
        ListView list = (ListView) layout(again, 640).findViewById(R.id.lv_suggest);
        assertEquals(again.feedList.size() - 1, list.getLastVisiblePosition());
    }

    /** A message that fails to send stays with its fail icon; tapping the icon sends it, and polling brings the reply. */
    @Test
    public void failedMessageIsResentAndItsReplyPolled() {
        SuggestActivity screen = openFeedback();
        send(screen, "第一条");
        AppSupport.waitFor("the first reply", () -> screen.feedList.size() == 2 && !screen.isRequesting);

        StandInServer.failingHosts().add(UGC);
        send(screen, "第二条");
        AppSupport.waitFor("the failure", () -> !screen.isRequesting);
        // Index 2 is the second message, after the first message and its reply; send_status 1 is
        // what the failed send leaves, and 2 after the resend below.
        FeedBackData failed = screen.feedList.get(2);
        assertEquals(1, failed.send_status);
        ListView list = (ListView) layout(screen).findViewById(R.id.lv_suggest);
        // The failed message is the list's last child, and its fail icon must be visible.
        View icon = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.iv_send_failed);
        assertTrue(icon.isShown());

        StandInServer.failingHosts().clear();
        SettingsSupport.click(icon);
        AppSupport.waitFor("the resend", () -> screen.pendingList.isEmpty() && !screen.isRequesting);
        assertEquals(2, failed.send_status);
        // Moving the main looper on by 10 seconds lets the screen's polling run, which brings the
        // reply to the resent message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Four entries: two messages and two replies, the last of which came through the unread
        // poll.
        AppSupport.waitFor("the polled reply", () -> screen.feedList.size() == 4);
        assertEquals("1", screen.feedList.get(3).reply_type);
        assertNotNull(StandInServer.requests().last(UGC, "/sns/json/feedback/unread"));
    }

    /** Leaving with a failed message keeps it; a long press on it in the next visit deletes it. */
    @Test
    public void failedMessageIsKeptAndDeleted() {
        SuggestActivity screen = openFeedback();
        StandInServer.failingHosts().add(UGC);
        send(screen, "发不出去");
        AppSupport.waitFor("the failure", () -> !screen.isRequesting);
        SettingsSupport.click(screen.findViewById(R.id.iv_title_back));
        assertTrue(screen.isFinishing());
        // Leaving the screen stores the unsent message through Gl.
        assertEquals("发不出去", Gl.loadFailedFeedBacks().get(0).content);

        StandInServer.failingHosts().clear();
        SuggestActivity again = (SuggestActivity) AppSupport.open(SuggestActivity.class, screen.getIntent());
        AppSupport.waitFor("the list", () -> !again.isRequesting);
        // On the next visit the stored failed message is the only entry.
        assertEquals(1, again.feedList.size());
        ListView list = (ListView) layout(again).findViewById(R.id.lv_suggest);
        // performLongClick returns true only if a long-click handler took it; the handler's dialog
        // OK removes the message from both lists.
        assertTrue(list.getChildAt(0).findViewById(R.id.tv_chatcontent).performLongClick());
        SettingsSupport.click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok));
        assertTrue(again.feedList.isEmpty());
        assertTrue(again.pendingList.isEmpty());
        assertFalse(SettingsSupport.text(layout(again)).contains("发不出去"));
    }

    private static SuggestActivity openFeedback() {
        SuggestActivity screen = (SuggestActivity) SettingsSupport.open(
                SettingsSupport.openSettings(SettingsSupport.startApp(340, "上海")), R.id.rl_suggestion);
        AppSupport.waitFor("the first page", () -> !screen.isRequesting);
        return screen;
    }

    private static void send(SuggestActivity screen, String message) {
        ((EditText) screen.findViewById(R.id.edit_comment)).setText(message);
        SettingsSupport.click(screen.findViewById(R.id.btn_send));
    }

    private static View layout(SuggestActivity screen) {
        return layout(screen, 1280);
    }

    /**
     * Measuring with EXACTLY specs and then calling layout makes the list create and position its
     * children without a real screen.
     */
    private static View layout(SuggestActivity screen, int height) {
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, height);
        return root;
    }
}
