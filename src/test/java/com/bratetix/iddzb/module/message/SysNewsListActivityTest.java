/*
 * Signs up a new user and opens the messages tab, where the newest system news must show. The test
 * then opens the news list, expects the two seeded items newest first, and clicks the first row.
 * That click's intent must carry the "系统消息" title and a URL on NetConfig.HOST whose page holds the
 * expected text.
 */
package com.bratetix.iddzb.module.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bratetix.iddzb.Host;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.module.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** System news: the newest one on the messages tab, the list, and a news page. */
@RunWith(RobolectricTestRunner.class)
public class SysNewsListActivityTest {

    @Test
    public void messagesTabShowsNewestSystemNewsAndItsListOpensThePage() throws Exception {
        // The clock modulo 100,000,000, padded to eight digits after "133", gives an eleven-digit
        // number that differs between runs.
        Host.signUp(String.format("133%08d", System.nanoTime() % 100000000L), "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.msgLL).performClick();
        assertTrue(Host.until(() -> tab(main) != null, 5000));
        View tab = tab(main);
        // the seed's two notices for everyone; the newer one (a day old) shows on the tab
        assertTrue(Host.until(() -> Host.find(tab.findViewById(R.id.tv_sys), "文明直播公约") != null, 8000));
        tab.findViewById(R.id.sysLL).performClick();
        SysNewsListActivity news = Host.next(main, SysNewsListActivity.class, 5000);
        RecyclerView list = (RecyclerView) news.findViewById(R.id.rv_list);
        // getChildCount counts the laid-out rows, and here it waits for both seeded items to be
        // bound.
        assertTrue(Host.until(() -> list.getChildCount() == 2, 8000));
        // Index 0 holds the newer item, the same one the tab showed.
        assertTrue(Host.find(list.getChildAt(0), "文明直播公约") != null);
        assertTrue(Host.find(list.getChildAt(1), "欢迎来到直播社区") != null);

        list.getChildAt(0).performClick();
        // Host.nextIntent returns the intent the row started, so its extras can be read without
        // running the page.
        Intent page = Host.nextIntent(news, 5000);
        assertEquals("系统消息", page.getStringExtra("title"));
        // The page is fetched straight from its URL to prove that the link serves the news text.
        String html = new OkHttpClient().newCall(new Request.Builder().url(page.getStringExtra("url")).build()).execute().body().string();
        assertTrue(html.contains("请文明发言"));
        assertTrue(page.getStringExtra("url").startsWith(NetConfig.HOST));
    }

    /**
     * This returns the first MessageFragment's view, or null while none is attached.
     */
    private static View tab(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageFragment) {
                return f.getView();
            }
        }
        return null;
    }
}
