/*
 * Each test drives Robolectric activities against the live server with two users so that one
 * receives notices from the other. A new user A signs up and publishes. A second sign-up then
 * makes B the user who acts, because the test reads App's current user right after Host.signUp.
 * Finally A signs in again and reads the notice list. Every screen fills over the network, so each
 * check polls with Host.until under a timeout. The private helpers send raw form posts, find the
 * messages tab's view, and climb from a matched text to its list row.
 */
package com.bratetix.iddzb.module.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bratetix.iddzb.Host;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.module.found.dynamic.DynamicDetailActivity;
import com.bratetix.iddzb.module.main.MainActivity;
import com.bratetix.iddzb.module.user.UserInfoDetailActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** Notices: another user's follow and comment reach the messages tab as unread notices. */
@RunWith(RobolectricTestRunner.class)
public class NoticeListActivityTest {

    @Test
    public void followAndCommentShowAsUnreadNoticesThatOpenThePost() throws Exception {
        // The nanosecond clock modulo 100,000,000 has at most eight digits, which %08d pads. For
        // example, n = 4217 gives "13500004217". The same n builds B's number and the post and
        // comment texts, so finds in shared lists match only this run's data.
        long n = System.nanoTime() % 100000000L;
        String mobile = String.format("135%08d", n);
        Host.signUp(mobile, "123456");
        // A's id is read now because the next sign-up replaces the current user.
        String a = App.getApp().getUserInfo().getUserid();
        String post = Host.publish("post " + n);

        // B follows A on A's page and comments on A's post
        Host.signUp(String.format("134%08d", n), "123456");
        // The "userinfo" extra carries A's id, so B, who is now signed in, sees A's page.
        UserInfoDetailActivity page = Robolectric.buildActivity(UserInfoDetailActivity.class,
                new Intent().putExtra("userinfo", a)).setup().get();
        TextView follow = (TextView) page.findViewById(R.id.tv_follow);
        // The click waits for the unfollowed label so that it acts on a page already filled from
        // the server.
        assertTrue(Host.until(() -> "关注".contentEquals(follow.getText()), 5000));
        follow.performClick();
        assertTrue(Host.until(() -> "已关注".contentEquals(follow.getText()), 5000));
        DynamicDetailActivity detail = Robolectric.buildActivity(DynamicDetailActivity.class,
                new Intent().putExtra("dynamic", post)).setup().get();
        // Seeing the post's text shows that the detail page has loaded before a comment is typed.
        assertTrue(Host.until(() -> Host.find(detail.findViewById(R.id.tv_content), "post " + n) != null, 5000));
        ((EditText) detail.findViewById(R.id.et_comment)).setText("nice " + n);
        detail.findViewById(R.id.tv_send).performClick();
        // The comment only shows in the list once it was sent, so both notice-making actions are
        // done before A signs in.
        assertTrue(Host.until(() -> Host.find(detail.findViewById(R.id.rv_comment), "nice " + n) != null, 5000));

        // A sees two unread notices on the messages tab, then the list
        Host.signIn(mobile, "123456");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.msgLL).performClick();
        // The MessageFragment's view exists only after the click has attached it, so tab(main) is
        // polled until it stops being null.
        assertTrue(Host.until(() -> tab(main) != null, 5000));
        // This one TextView is kept and checked again after the lifecycle cycle below, which does
        // not destroy the activity.
        TextView count = (TextView) tab(main).findViewById(R.id.tv_count);
        // Both the follow notice and the comment notice are unread, so the badge must read exactly
        // "2".
        assertTrue(Host.until(() -> count.getVisibility() == View.VISIBLE && "2".contentEquals(count.getText()), 8000));
        tab(main).findViewById(R.id.noticeRL).performClick();
        NoticeListActivity notices = Host.next(main, NoticeListActivity.class, 5000);
        View list = notices.findViewById(R.id.rv_list);
        assertTrue(Host.until(() -> Host.find(list, "nice " + n) != null && Host.find(list, "关注了") != null, 8000));
        // The exact total of two rules out any other notices for A beyond the two found by text.
        assertEquals(2, ((android.support.v7.widget.RecyclerView) list).getAdapter().getItemCount());

        // the comment notice opens the post; back on the tab the notices count as read
        rowOf(list, Host.find(list, "nice " + n)).performClick();
        // Host.next waits for the activity that the row click started. Its comment list showing
        // the comment proves that the notice links to that post.
        DynamicDetailActivity opened = Host.next(notices, DynamicDetailActivity.class, 5000);
        assertTrue(Host.until(() -> Host.find(opened.findViewById(R.id.rv_comment), "nice " + n) != null, 5000));
        // Pausing, stopping, restarting and resuming MainActivity stands in for coming back to it.
        // Once the list has been read, the badge is expected to hide.
        controller.pause().stop().restart().resume();
        assertTrue(Host.until(() -> count.getVisibility() != View.VISIBLE, 8000));
    }

    @Test
    public void aVideoPostsLikeShowsAndADeletedPostsCommentIsGone() throws Exception {
        // The "153" prefix keeps this test's numbers apart from the other test's "135".
        long n = System.nanoTime() % 100000000L;
        String mobile = String.format("153%08d", n);
        Host.signUp(mobile, "123456");
        String token = App.getApp().getUserInfo().getToken();
        // The upload body is a multipart form with a few bytes labelled video/mp4, which is enough
        // for the server to store a file.
        RequestBody clip = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "clip.mp4", RequestBody.create(MediaType.parse("video/mp4"), "frames".getBytes())).build();
        // The upload reply's "file" value becomes the post's video_address, so the post is a video
        // post.
        String video = post("v2/upload?token=" + token, clip).getString("file");
        // The post is made through the API because it needs a video; its id comes from the reply's
        // "data" object.
        String clipPost = post("v2/post?token=" + token, new FormBody.Builder().add("content", "clip " + n)
                .add("video_address", video).build()).getJSONObject("data").getString("id");
        String photoPost = Host.publish("photo " + n);

        // B likes the video post and comments on the other, which A then deletes
        Host.signUp(String.format("152%08d", n), "123456");
        DynamicDetailActivity detail = Robolectric.buildActivity(DynamicDetailActivity.class,
                new Intent().putExtra("dynamic", clipPost)).setup().get();
        TextView like = (TextView) detail.findViewById(R.id.tv_like);
        // A fresh post shows "赞 0" and turns into "已赞 1" after B's click, so the like reached the
        // server.
        assertTrue(Host.until(() -> "赞 0".contentEquals(like.getText()), 5000));
        like.performClick();
        assertTrue(Host.until(() -> "已赞 1".contentEquals(like.getText()), 5000));
        DynamicDetailActivity other = Robolectric.buildActivity(DynamicDetailActivity.class,
                new Intent().putExtra("dynamic", photoPost)).setup().get();
        assertTrue(Host.until(() -> Host.find(other.findViewById(R.id.tv_content), "photo " + n) != null, 5000));
        ((EditText) other.findViewById(R.id.et_comment)).setText("gone " + n);
        other.findViewById(R.id.tv_send).performClick();
        assertTrue(Host.until(() -> Host.find(other.findViewById(R.id.rv_comment), "gone " + n) != null, 5000));
        Host.signIn(mobile, "123456");
        // A's token is read again after signing in, since the token saved earlier was A's but B
        // was current in between. The delete takes an empty form body.
        post("v2/post/delete/" + photoPost + "?token=" + App.getApp().getUserInfo().getToken(), new FormBody.Builder().build());

        // The notice list is opened directly, without going through the messages tab.
        NoticeListActivity notices = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        View list = notices.findViewById(R.id.rv_list);
        assertTrue(Host.until(() -> Host.find(list, "赞了") != null, 8000));
        // Only the like notice is left. The comment made on the deleted post no longer counts, so
        // the total is 1.
        assertEquals(1, ((android.support.v7.widget.RecyclerView) list).getAdapter().getItemCount());
    }

    /**
     * The request is sent synchronously and the whole body is parsed as one JSON object. A reply
     * that is not JSON throws, which fails the test.
     */
    private static JSONObject post(String path, RequestBody body) throws Exception {
        Request request = new Request.Builder().url(NetConfig.HOST + path).post(body).build();
        return new JSONObject(new OkHttpClient().newCall(request).execute().body().string());
    }

    /**
     * This returns the first MessageFragment's view, or null when none is attached yet, which the
     * waits treat as not ready.
     */
    private static View tab(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageFragment) {
                return f.getView();
            }
        }
        return null;
    }

    /**
     * The loop climbs parents until it reaches the direct child of list, which is the row holding
     * the match. child must lie inside list.
     */
    private static View rowOf(View list, View child) {
        while (child.getParent() != list) {
            child = (View) child.getParent();
        }
        return child;
    }
}
