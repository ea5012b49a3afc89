package com.lanrivik.hdao;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrivik.hdao.activity.MainActivity;
import com.lanrivik.hdao.activity.PostListActivity;
import com.lanrivik.hdao.activity.SearchResultActivity;
import com.lanrivik.hdao.base.CommonConfig;
import com.lanrivik.hdao.model.Island;
import com.lanrivik.hdao.model.PostDetailModel;
import com.lanrivik.library.views.imageTextView.HtmlDataModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = com.lanrivik.library.base.BaseApplication.class)
public class TmpDSmokeTest {
    @Test
    public void postList() throws Exception {
        TestSupport.server();
        Island.ForumsEntity f = new Island.ForumsEntity();
        f.setId(1);
        f.setName("综合版1");
        Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PostListActivity.class);
        i.putExtra("PASS_DATA", f);
        final PostListActivity a = Robolectric.buildActivity(PostListActivity.class, i).setup().get();
        final RecyclerView rv = a.findViewById(R.id.recycler_view_base);
        TestSupport.await("rows", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 2);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        System.out.println("DSMOKE count=" + rv.getAdapter().getItemCount() + " children=" + rv.getChildCount());
        for (int c = 0; c < rv.getChildCount(); c++) {
            View v = rv.getChildAt(c);
            TextView t = v.findViewById(R.id.tv_subject);
            if (t != null) System.out.println("DSMOKE row " + t.getText() + " / " + ((TextView) v.findViewById(R.id.tv_replies)).getText());
        }
        System.out.println("DSMOKE title=" + a.getSupportActionBar().getTitle());
    }

    @Test
    public void main() throws Exception {
        TestSupport.server();
        final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        CommonConfig.sendRxBus("CHANGE_THEME_CODE");
        TestSupport.await("idle", () -> true);
        System.out.println("DSMOKE main ok");
    }

    @Test
    public void html() {
        PostDetailModel.ReplyEntity.DataEntity d = new PostDetailModel.ReplyEntity.DataEntity();
        d.setContent("a<br>b 留言☆☆☆引用№3楼留言☆☆☆c <img src=\"http://h/x.png\">");
        HtmlDataModel m = d.getHtmlDataModel();
        System.out.println("DSMOKE " + m);
    }

    @Test
    public void search() throws Exception {
        TestSupport.server();
        Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SearchResultActivity.class);
        i.putExtra("PASS_DATA", 1);
        final SearchResultActivity a = Robolectric.buildActivity(SearchResultActivity.class, i).setup().get();
        ((TextView) a.findViewById(R.id.et_search)).setText("的");
        a.findViewById(R.id.tv_search).performClick();
        final RecyclerView rv = a.findViewById(R.id.recycler_view_search);
        final RecyclerView keys = a.findViewById(R.id.recycler_view_search_key);
        TestSupport.await("results", () -> rv.getAdapter().getItemCount() > 1);
        System.out.println("DSMOKE search=" + rv.getAdapter().getItemCount() + " keys=" + keys.getAdapter().getItemCount());
    }
}
