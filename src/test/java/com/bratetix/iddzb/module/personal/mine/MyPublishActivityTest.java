/*
 * Registers a new user, posts one text for it with an OkHttp form POST to v2/post, then opens
 * MyPublishActivity. The list must hold exactly one row, carrying that text, so posts by any other
 * user are not shown.
 */
package com.bratetix.iddzb.module.personal.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.bratetix.iddzb.Host;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.config.NetConfig;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My posts: what the user published, and only that. */
@RunWith(RobolectricTestRunner.class)
public class MyPublishActivityTest {

    @Test
    public void myPostsShowOnlyWhatIPublished() throws Exception {
        String mobile = "129" + String.format("%08d", System.nanoTime() % 100000000L);
        Host.register(mobile, "123456");
        Host.signIn(mobile, "123456");
        // The mobile inside the text makes the post unique to this run.
        String content = "我的第一条动态 " + mobile;
        // The response is closed unread; only the list check below shows that the post was stored.
        new OkHttpClient().newCall(new Request.Builder().url(NetConfig.HOST + "v2/post")
                .post(new FormBody.Builder().add("content", content).add("token", App.getApp().getUserInfo().getToken()).build())
                .build()).execute().close();

        MyPublishActivity mine = Robolectric.buildActivity(MyPublishActivity.class).setup().get();
        // rv_list may be missing at first, so the null check must come before its adapter is read.
        assertTrue(Host.until(() -> mine.findViewById(R.id.rv_list) != null
                && ((RecyclerView) mine.findViewById(R.id.rv_list)).getAdapter().getItemCount() > 0, 8000));
        RecyclerView list = (RecyclerView) mine.findViewById(R.id.rv_list);
        // The count must be exactly one, because a larger count would mean posts other than this
        // new user's are listed.
        assertEquals(1, list.getAdapter().getItemCount());
        assertNotNull(Host.item(list, R.id.tv_content, content));
    }
}
