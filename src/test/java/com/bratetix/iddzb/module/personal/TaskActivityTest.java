/*
 * A new user starts with an unfinished sign-in task. After signing in and making the share call,
 * new task screens show both tasks ready to claim while the gift task stays at 0/3. Claiming the
 * sign-in reward raises the balance to 20. A screen opened before the claim still offers it, but
 * the server refuses a second claim and the balance stays put.
 */
package com.bratetix.iddzb.module.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bratetix.iddzb.Host;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.entity.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** My tasks: progress from what the user did today, a finished task's reward taken once. */
@RunWith(RobolectricTestRunner.class)
public class TaskActivityTest {

    /**
     * This returns the text of the TextView with that id under the view. The cast fails if the id
     * names another kind of view.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The row of the task with that title, once the list shows it. */
    private static View row(TaskActivity tasks, String title) {
        // The row is polled until it appears and then looked up once more to return it, since the
        // wait gives only a boolean.
        RecyclerView list = (RecyclerView) tasks.findViewById(R.id.rv_task);
        assertTrue(Host.until(() -> Host.item(list, R.id.tv_title, title) != null, 8000));
        return Host.item(list, R.id.tv_title, title);
    }

    @Test
    public void signingAndSharingFinishTheirTasksWhoseRewardIsTakenOnce() throws Exception {
        UserInfo user = Host.signUp(Host.newMobile(), "abc123");
        TaskActivity before = Robolectric.buildActivity(TaskActivity.class).setup().get();
        View signTask = row(before, "每日签到");
        assertEquals("0/1", text(signTask, R.id.tv_progress));
        assertEquals("奖励：10金币", text(signTask, R.id.tv_reward));
        assertEquals("未完成", text(signTask, R.id.tv_action));
        // The claim button stays disabled until the task is done.
        assertFalse(signTask.findViewById(R.id.tv_action).isEnabled());

        SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
        assertTrue(Host.until(() -> sign.findViewById(R.id.tv_rule).getVisibility() == View.VISIBLE, 8000));
        sign.findViewById(R.id.tv_sign).performClick();
        // The decor view lets the View-based text helper read from the activity.
        assertTrue(Host.until(() -> "今日已签到".equals(text(sign.getWindow().getDecorView(), R.id.tv_sign)), 8000));
        // the app's call when a share is done
        Host.api("v2/share/success?token=" + user.getToken());

        // This screen is opened after the sign-in but before the claim, so it keeps offering the
        // claim even after the reward is taken.
        TaskActivity stale = Robolectric.buildActivity(TaskActivity.class).setup().get();
        assertEquals("领取", text(row(stale, "每日签到"), R.id.tv_action));
        // A second screen, opened at the same point, is used for the claim so that stale keeps its
        // old state.
        TaskActivity tasks = Robolectric.buildActivity(TaskActivity.class).setup().get();
        assertEquals("1/1", text(row(tasks, "分享直播"), R.id.tv_progress));
        assertEquals("领取", text(row(tasks, "分享直播"), R.id.tv_action));
        // Sending gifts needs three, and none were sent, so it shows "0/3".
        assertEquals("0/3", text(row(tasks, "送出礼物"), R.id.tv_progress));
        row(tasks, "每日签到").findViewById(R.id.tv_action).performClick();
        assertTrue(Host.until(() -> "领取成功，获得10金币".equals(ShadowToast.getTextOfLatestToast()), 8000));
        // The row is looked up again on each poll because the list may rebind its rows.
        assertTrue(Host.until(() -> "已领取".equals(text(row(tasks, "每日签到"), R.id.tv_action)), 8000));
        // sign reward and task reward
        assertTrue(Host.until(() -> "20".equals(App.getApp().getUserInfo().getBalance()), 8000));

        // the screen opened before it was taken offers it still: taken twice is refused
        row(stale, "每日签到").findViewById(R.id.tv_action).performClick();
        assertTrue(Host.until(() -> "奖励已领取".equals(ShadowToast.getTextOfLatestToast()), 8000));
        // The balance comes straight from the server, so the refused claim added nothing.
        assertEquals("20", Host.api("v2/users?token=" + user.getToken()).getString("balance"));
    }
}
