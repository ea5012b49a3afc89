/*
 * Tests SendPostActivity for new threads and replies. start() starts the server, routes a
 * SendPostModel through CommonConfig.skipToSendPostDetail from a bare host activity, and builds
 * the activity from the intent that was started. click() searches a view tree for TextViews with a
 * given text and clicks them. The tests post a thread from a board's list, reply to a floor from a
 * thread, check refusals for empty content and locked pictures, and check that drafts saved on
 * destroy are restored through the offer dialog.
 */
package com.lanrivik.hdao.activity;

import static com.lanrivik.hdao.activity.PostDetailActivityTest.list;
import static com.lanrivik.hdao.activity.PostDetailActivityTest.row;
import static com.lanrivik.hdao.activity.PostDetailActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrivik.hdao.R;
import com.lanrivik.hdao.TestSupport;
import com.lanrivik.hdao.base.CommonConfig;
import com.lanrivik.hdao.model.Island;
import com.lanrivik.hdao.model.PostReplyCacheModel;
import com.lanrivik.hdao.model.PostSendCacheModel;
import com.lanrivik.hdao.model.SendPostModel;
import com.lanrivik.library.views.pickimage.AddImageFragment;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A new thread or a reply, from CommonConfig.skipToSendPostDetail, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SendPostActivityTest {

    private static ActivityController<SendPostActivity> start(SendPostModel model) {
        TestSupport.server();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CommonConfig.skipToSendPostDetail(host, model);
        // Returns the controller rather than the activity so tests can drive pause, stop and
        // destroy.
        return Robolectric.buildActivity(SendPostActivity.class, shadowOf(host).getNextStartedActivity()).setup();
    }

    private static TextView text(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static void click(View root, String label) {
        // Depth-first over the whole tree: every TextView with the label is clicked, not just the
        // first.
        if (root instanceof TextView && label.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                click(((ViewGroup) root).getChildAt(i), label);
            }
        }
    }

    @Test
    public void newThreadFromTheBoardReachesTheStandInAndIsListed() {
        TestSupport.server();
        // Removing board 2's draft key lets the end of the test show that a sent post leaves no
        // draft.
        Hawk.delete("HAWK_CACHE_SEND_POST_BY_ID2");
        Hawk.delete("HAWK_KEY_WORD_FILTER");
        Island.ForumsEntity board = new Island.ForumsEntity();
        board.setId(2);
        board.setName("技术宅");
        PostListActivity threads = Robolectric.buildActivity(PostListActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), PostListActivity.class).putExtra("PASS_DATA", board)).setup().get();
        threads.findViewById(R.id.iv_send_post).performClick();
        ActivityController<SendPostActivity> controller = Robolectric.buildActivity(SendPostActivity.class,
                shadowOf(threads).getNextStartedActivity()).setup();
        SendPostActivity send = controller.get();
        // the board's first sub-board is chosen
        TestSupport.await("the sub-boards", () -> "编程".equals(text(send, R.id.tv_board_type).getText().toString()));
        String title = "new thread " + System.nanoTime();
        text(send, R.id.et_subject_words).setText(title);
        text(send, R.id.et_body_words).setText("body of the new thread");
        send.findViewById(R.id.sb_commit).performClick();
        // isFinishing turns true once the send succeeds and the screen closes itself.
        TestSupport.await("the answer", send::isFinishing);
        assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
        // Destroying after a successful send stores no draft, so the key stays null.
        controller.pause().stop().destroy();
        assertNull(Hawk.get("HAWK_CACHE_SEND_POST_BY_ID2"));

        threads.findViewById(R.id.iv_refresh).performClick();
        // After the refresh, the new thread sits at adapter position 1, right after the header.
        TestSupport.await("the new thread listed first", () -> {
            RecyclerView.ViewHolder first = list(threads).findViewHolderForAdapterPosition(1);
            return first != null && title.equals(((TextView) first.itemView.findViewById(R.id.tv_subject)).getText().toString());
        });
    }

    @Test
    public void replyToAFloorReachesTheThreadAndIsShownThere() throws Exception {
        // Three replies give header, topic and floors 1 to 3, so position 3 is floor 2.
        String tid = PostDetailActivityTest.newThread(4, 3);
        Hawk.delete("HAWK_CACHE_REPLY_POST_BY_ID" + tid);
        PostDetailActivity detail = PostDetailActivityTest.open(4, tid);
        // adapter position 3: header, topic, floor 1, floor 2
        row(detail, 3).findViewById(R.id.tv_post_detail_replay).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        SendPostModel model = (SendPostModel) intent.getSerializableExtra("PASS_DATA");
        assertTrue(model.isReply());
        // For a reply, getFid carries the thread id, so it equals the parsed tid.
        assertEquals(Integer.parseInt(tid), model.getFid());
        // newThread wrote floor 2's content as "reply 2", which becomes the quoted text.
        assertEquals(2, model.getFloorNum());
        assertEquals("reply 2", model.getReplyContent());
        assertEquals("无名氏", model.getNickName());

        SendPostActivity send = Robolectric.buildActivity(SendPostActivity.class, intent).setup().get();
        assertEquals("reply 2", text(send, R.id.tv_replay_content).getText().toString());
        text(send, R.id.et_body_words).setText("an answer");
        send.findViewById(R.id.sb_commit).performClick();
        TestSupport.await("the answer", send::isFinishing);
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
        PostDetailActivity again = PostDetailActivityTest.open(4, tid);
        // Topic, three replies and the new answer make 5 rows.
        assertEquals(5, rows(again));
    }

    @Test
    public void emptyContentAndPicturesWithoutTheServersVipAreRefused() {
        // With this stored key, the server's answer keeps pictures locked: the tip shows, the
        // image grid is gone and no add-image fragment is attached.
        Hawk.put("VIP_USER_NUMBER_KEY", "some-key");
        Hawk.delete("HAWK_CACHE_SEND_POST_BY_ID3");
        SendPostActivity send = start(new SendPostModel(3, "动画", false)).get();
        TestSupport.await("the VIP answer", () -> text(send, R.id.tv_tips).getVisibility() == View.VISIBLE);
        assertTrue(text(send, R.id.tv_tips).getText().toString().startsWith("图库未解锁"));
        assertEquals(View.GONE, send.findViewById(R.id.fl_gv).getVisibility());
        assertNull(send.getSupportFragmentManager().findFragmentByTag(AddImageFragment.FRAGMENT_TAG));

        // Whitespace only counts as empty: a toast is shown and the screen stays open.
        text(send, R.id.et_body_words).setText("   ");
        send.findViewById(R.id.sb_commit).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(send.isFinishing());
    }

    @Test
    public void unsentTextIsKeptAndOfferedAgainForTheSameBoardOrThread() {
        Hawk.delete("HAWK_CACHE_SEND_POST_BY_ID3");
        Hawk.delete("HAWK_CACHE_REPLY_POST_BY_ID1002");
        SendPostModel thread = new SendPostModel(3, "动画", false);
        SendPostModel reply = new SendPostModel(1002, "今天天气不错", true);

        // Each destroy stores the typed text under a key made from the board id for threads and
        // the thread id for replies, here 3 and 1002.
        ActivityController<SendPostActivity> first = start(thread);
        text(first.get(), R.id.et_subject_words).setText("draft title");
        text(first.get(), R.id.et_body_words).setText("draft body");
        first.pause().stop().destroy();
        assertEquals("draft body", Hawk.<PostSendCacheModel>get("HAWK_CACHE_SEND_POST_BY_ID3").getContent());
        ActivityController<SendPostActivity> reply1 = start(reply);
        text(reply1.get(), R.id.et_body_words).setText("draft reply");
        reply1.pause().stop().destroy();
        assertEquals("draft reply", Hawk.<PostReplyCacheModel>get("HAWK_CACHE_REPLY_POST_BY_ID1002").getContent());

        SendPostActivity again = start(thread).get();
        // Starting with the same model shows a dialog offering the draft, and its restore button
        // fills both fields.
        Dialog offer = ShadowDialog.getLatestDialog();
        click(offer.getWindow().getDecorView(), "恢复");
        assertEquals("draft title", text(again, R.id.et_subject_words).getText().toString());
        assertEquals("draft body", text(again, R.id.et_body_words).getText().toString());
        // The same restore works for a reply draft keyed by its thread id.
        SendPostActivity replyAgain = start(reply).get();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "恢复");
        assertEquals("draft reply", text(replyAgain, R.id.et_body_words).getText().toString());
    }
}
