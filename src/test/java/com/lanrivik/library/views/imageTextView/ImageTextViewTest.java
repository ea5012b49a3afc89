/*
 * Renders one post's HTML through both ImageTextView and ImageTextViewExtend and checks the same
 * outcome. Line breaks become newlines, an anchor and a bare URL become two clickable spans, and
 * the img fills the first image slot. The tail after the ☆☆☆ markers splits into one reply row,
 * with its last part kept in the main text. A single listener that implements both views'
 * interfaces writes every click to a shared list, so check can compare the order of link and image
 * clicks. Further tests cover rebinding, the owner background, and serialising the model after
 * rendering.
 */
package com.lanrivik.library.views.imageTextView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrivik.hdao.TestSupport;
import com.lanrivik.hdao.model.PostDetailModel;
import com.lanrivik.library.R;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A post's HTML shown as text with line breaks, link spans, image slots and reply rows. */
@RunWith(RobolectricTestRunner.class)
public class ImageTextViewTest {
    /**
     * Filled by Clicks in click order; JUnit makes a new test-class instance for each test, so the
     * list starts empty.
     */
    private final List<String> clicks = new ArrayList<>();

    /** Notes each image and link the views report as clicked. */
    private class Clicks implements ImageTextView.ImageTextListener, ImageTextViewExtend.ImageTextListener {
        /**
         * Records the clicked image by indexing the given list with the clicked position.
         */
        public void onImageUrlClick(List<String> images, int position) {
            clicks.add(images.get(position));
        }

        public void onLinkUrlClick(String url) {
            clicks.add(url);
        }
    }
    private Activity activity;
    private String host;
    private String html;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        host = TestSupport.server().url();
        // The shared input has two br tags, an anchor, a bare URL ending in /b, an image on the
        // test server, and then a reply section split by ☆☆☆ markers.
        html = "同意<br>见 <a href=\"" + host + "/a\">链接</a>，或 " + host + "/b。<br><img src=\"" + host
                + "/img/post.png\">留言☆☆☆楼主说得对№3楼 摸鱼王留言☆☆☆我也这么觉得";
    }

    @Test
    public void imageTextViewShowsHtml() {
        ImageTextView view = new ImageTextView(activity);
        activity.setContentView(view);
        view.setImageTextListener(new Clicks());
        // The last flag decides the background of rl_image_text_view, as the background test
        // shows; here every flag is false.
        view.initHtmlData(html, false, false, false, false, false);
        // The plain view's text ends with a newline that the extend view's text does not have.
        check(view, "同意\n见 链接，或 " + host + "/b。\n我也这么觉得\n", R.id.ll_content_replay);

        // Rebinding to another post clears the replies and images of the first.
        view.initHtmlData("新内容", false, false, false, false, false);
        // Content with no markup still gains the trailing newline.
        assertEquals("新内容\n", ((TextView) view.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(0, ((ViewGroup) view.findViewById(R.id.ll_content_replay)).getChildCount());
        assertEquals(View.GONE, view.findViewById(R.id.iv_image_one).getVisibility());
    }

    @Test
    public void extendShowsTheParsedModel() {
        PostDetailModel.ReplyEntity.DataEntity item = new PostDetailModel.ReplyEntity.DataEntity();
        item.setContent(html);
        ImageTextViewExtend view = new ImageTextViewExtend(activity);
        activity.setContentView(view);
        view.setImageTextListener(new Clicks());
        // The extend view takes the HtmlDataModel parsed by the entity rather than the raw string,
        // and it holds its replies in a RecyclerView.
        view.initHtmlData(item.getHtmlDataModel(), true, false, false, false, false);
        check(view, "同意\n见 链接，或 " + host + "/b。\n我也这么觉得", R.id.recycler_view_content_replay);
    }

    @Test
    public void rebindingToAnotherUsersPostClearsTheOwnerBackground() {
        PostDetailModel.ReplyEntity.DataEntity item = new PostDetailModel.ReplyEntity.DataEntity();
        item.setContent(html);
        ImageTextView view = new ImageTextView(activity);
        ImageTextViewExtend extend = new ImageTextViewExtend(activity);
        // Neither view is attached to the activity, so binding alone must set the background.
        view.initHtmlData(html, true, false, false, false, true);
        extend.initHtmlData(item.getHtmlDataModel(), true, false, false, false, true);
        assertNotNull(view.findViewById(R.id.rl_image_text_view).getBackground());
        assertNotNull(extend.findViewById(R.id.rl_image_text_view).getBackground());
        // Binding the same views again with the last flag false must remove the background that
        // the first binding set.
        view.initHtmlData(html, true, false, false, false, false);
        extend.initHtmlData(item.getHtmlDataModel(), true, false, false, false, false);
        assertNull(view.findViewById(R.id.rl_image_text_view).getBackground());
        assertNull(extend.findViewById(R.id.rl_image_text_view).getBackground());
    }

    @Test
    public void aRenderedModelStillSerializes() throws Exception {
        PostDetailModel.ReplyEntity.DataEntity item = new PostDetailModel.ReplyEntity.DataEntity();
        item.setContent(html);
        // The model is kept in a variable, so the same object can be checked after initHtmlData
        // has filled lastContent.
        HtmlDataModel model = item.getHtmlDataModel();
        new ImageTextViewExtend(activity).initHtmlData(model, true, false, false, false, false);
        assertNotNull(model.getReplayViewModels().get(0).lastContent);
        // writeObject throws NotSerializableException if rendering left a non-serializable object
        // in the model's graph, so finishing without error is the assertion.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(model);
    }

    /** Checks the main text, its two links, the one image slot and the one reply row. */
    private void check(View view, String text, int repliesId) {
        // Idling the main looper runs any work the views posted to the main thread before the
        // assertions read them.
        shadowOf(Looper.getMainLooper()).idle();
        TextView content = view.findViewById(R.id.tv_content);
        assertEquals(text, content.getText().toString());
        Spanned spanned = (Spanned) content.getText();
        ClickableSpan[] spans = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        // One span comes from the anchor and one from the bare URL; clicking both adds their URLs
        // to clicks in span order.
        assertEquals(2, spans.length);
        for (ClickableSpan span : spans) span.onClick(content);
        // Span offsets index the shown text, which equals the expected string, so the substring
        // shows that the first span covers exactly the anchor's words.
        assertEquals("链接", text.substring(spanned.getSpanStart(spans[0]), spanned.getSpanEnd(spans[0])));

        assertEquals(View.VISIBLE, view.findViewById(R.id.iv_image_one).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.iv_image_two).getVisibility());
        view.findViewById(R.id.iv_image_one).performClick();
        // The second slot is hidden, so its click must add nothing and the list ends with the one
        // image URL.
        view.findViewById(R.id.iv_image_two).performClick();
        // The order shows the spans firing first to last, followed by the single image click.
        assertEquals(Arrays.asList(host + "/a", host + "/b", host + "/img/post.png"), clicks);

        ViewGroup replies = view.findViewById(repliesId);
        assertEquals(View.VISIBLE, replies.getVisibility());
        assertEquals(1, replies.getChildCount());
        assertEquals("楼主说得对", ((TextView) replies.findViewById(R.id.tv_replay_content)).getText().toString());
        // The tips row keeps the floor label and the trailing markers, while the content row holds
        // only the reply text.
        assertEquals("№3楼 摸鱼王留言☆☆☆", ((TextView) replies.findViewById(R.id.tv_replay_tips)).getText().toString());
    }
}
