/*
 * Two tests of a post's page against the live server, each using fresh accounts made unique by a
 * nanoTime suffix. The first has one user post, then a second user like and unlike the post and
 * try an empty comment. The author then opens the post from the feed and deletes it, and the test
 * checks that the feed and a reopened page reflect the deletion. The second fills the feed past
 * two pages, deletes the newest post once two pages are loaded, and checks that loading more
 * neither repeats nor skips a post. The feed helper returns the found fragment's list, or null
 * until that fragment has a view.
 */
package com.bratetix.iddzb.module.found.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bratetix.iddzb.Host;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.module.found.FoundFragment;
import com.bratetix.iddzb.module.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A post's page: likes and comments of others, deleting one's own post from the feed. */
@RunWith(RobolectricTestRunner.class)
public class DynamicDetailActivityTest {

    @Test
    public void othersLikeAndUnlikeButOnlyTheAuthorDeletesAndTheFeedDropsIt() throws Exception {
        // Both accounts share the suffix n, so their numbers differ only in the prefix, 157 or
        // 156.
        long n = System.nanoTime() % 100000000L;
        String author = String.format("157%08d", n);
        Host.signUp(author, "123456");
        // The value Host.publish returns is what the detail page later takes as its "dynamic"
        // extra.
        String post = Host.publish("mine " + n);

        // Signing up makes the second user the current one, so the page built below is seen by
        // someone other than the author.
        Host.signUp(String.format("156%08d", n), "123456");
        DynamicDetailActivity other = Robolectric.buildActivity(DynamicDetailActivity.class,
                new Intent().putExtra("dynamic", post)).setup().get();
        TextView like = (TextView) other.findViewById(R.id.tv_like);
        // The like label carries the count, so the text alone shows both the state and the number
        // after each click.
        assertTrue(Host.until(() -> "赞 0".contentEquals(like.getText()), 5000));
        // The delete icon stays gone for a viewer who is not the author.
        assertEquals(View.GONE, other.findViewById(R.id.iv_delete).getVisibility());
        like.performClick();
        assertTrue(Host.until(() -> "已赞 1".contentEquals(like.getText()), 5000));
        like.performClick();
        assertTrue(Host.until(() -> "赞 0".contentEquals(like.getText()), 5000));
        // The empty comment is refused locally, with no request to wait for; the 200 ms pass only
        // lets the toast show.
        other.findViewById(R.id.tv_send).performClick();
        Host.pass(200);
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());

        // the author deletes it from its page, opened from the feed
        Host.signIn(author, "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.foundLL).performClick();
        assertTrue(Host.until(() -> feed(main) != null && Host.find(feed(main), "mine " + n) != null, 8000));
        View row = Host.find(feed(main), "mine " + n);
        // Host.find can return a view nested inside the row, so the loop climbs the parents to the
        // list's direct child, the view that takes the click.
        while (row.getParent() != feed(main)) {
            row = (View) row.getParent();
        }
        row.performClick();
        DynamicDetailActivity mine = Host.next(main, DynamicDetailActivity.class, 5000);
        assertTrue(Host.until(() -> mine.findViewById(R.id.iv_delete).getVisibility() == View.VISIBLE, 5000));
        mine.findViewById(R.id.iv_delete).performClick();
        Host.dialog().findViewById(R.id.tv_confirm).performClick();
        // Confirming finishes the page, and the feed behind it, still open, has to drop the post
        // without being reopened.
        assertTrue(Host.until(mine::isFinishing, 5000));
        assertTrue(Host.until(() -> Host.find(feed(main), "mine " + n) == null, 5000));
        // Reopening the deleted post has to end in the "动态不存在" toast, which shows the server no
        // longer has it.
        Robolectric.buildActivity(DynamicDetailActivity.class, new Intent().putExtra("dynamic", post)).setup();
        assertTrue(Host.until(() -> "动态不存在".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void afterADeletionTheFeedLoadsOnWithoutRepeatingPosts() throws Exception {
        long n = System.nanoTime() % 100000000L;
        Host.signUp(String.format("158%08d", n), "123456");
        String newest = null;
        // Posts are numbered 1 to 31, published in that order, so 31 is the newest and is the one
        // kept in newest.
        for (int i = 1; i <= 31; i++) {
            newest = Host.publish(n + " #" + i);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.foundLL).performClick();
        assertTrue(Host.until(() -> feed(main) != null && Host.find(feed(main), n + " #31") != null, 8000));
        RecyclerView list = (RecyclerView) feed(main);
        // scrolled to its end, the feed loads the next page of 15
        list.scrollBy(0, 100000);
        // With pages of 15 the first load shows posts 31 to 17 and the scroll adds 16 to 2, giving
        // 30 items, with post 1 still on the server.
        assertTrue(Host.until(() -> list.getAdapter().getItemCount() == 30, 8000));

        DynamicDetailActivity mine = Robolectric.buildActivity(DynamicDetailActivity.class,
                new Intent().putExtra("dynamic", newest)).setup().get();
        assertTrue(Host.until(() -> mine.findViewById(R.id.iv_delete).getVisibility() == View.VISIBLE, 5000));
        mine.findViewById(R.id.iv_delete).performClick();
        Host.dialog().findViewById(R.id.tv_confirm).performClick();
        // Deleting post 31 from a separate page has to take it out of the already loaded list,
        // leaving 29 items.
        assertTrue(Host.until(() -> list.getAdapter().getItemCount() == 29, 5000));
        list.scrollBy(0, 100000);
        // After the deletion the server holds posts 1 to 30, and 2 to 30 are already shown, so the
        // next load should bring only post 1.
        assertTrue(Host.until(() -> list.getAdapter().getItemCount() > 29, 8000));
        // each post left shows once: none repeated, none skipped
        int[] times = new int[31];
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            View row = Host.item(list, p);
            for (int i = 1; i <= 30; i++) {
                times[i] += Host.find(row, n + " #" + i) != null ? 1 : 0;
            }
        }
        for (int i = 1; i <= 30; i++) {
            // Each of posts 1 to 30 has to appear in exactly one row; the message names the post
            // that failed.
            assertEquals(n + " #" + i, 1, times[i]);
        }
    }

    private static View feed(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FoundFragment && f.getView() != null) {
                return f.getView().findViewById(R.id.rv_list);
            }
        }
        return null;
    }
}
