/*
 * Shows the signed-in user's task list in a pull-to-refresh RecyclerView and lets the reward of a
 * finished task be claimed. afterOnCreate ties the adapter to the shared mTasks list and starts
 * queryTasks under a progress dialog. A header pull sets isRefresh and calls the same query, and
 * queryDone reads that flag to decide whether to close the dialog or the pull header. Tapping an
 * enabled row button calls receive, which on success queries the list again and calls getUserInfo,
 * whose result is saved and posted on the default EventBus. The adapter reads mTasks directly, so
 * every query changes that list in place and then notifies the adapter.
 */
package com.bratetix.iddzb.module.personal;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.adapter.BaseAdapter;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.base.BaseActivity;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.pojo.ResponseResult;
import com.bratetix.iddzb.pojo.login.UserDetailResponse;
import com.bratetix.iddzb.pojo.personal.TaskListResponse;
import com.bratetix.iddzb.util.HttpUtils;
import com.bratetix.iddzb.widget.view.MyRecyclerView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.pulllayout.PullLayout;
import lib.recyclerview.LinearLayoutManager;
import lib.recyclerview.divider.HorizontalDividerItemDecoration;
import lib.recyclerview.inject.LibRecInject;

import org.greenrobot.eventbus.EventBus;

/**
 * My tasks (v2/task/list): each with its progress and reward. A finished task's reward is taken
 * with v2/task/receive; the list and the stored user (the reward changes it) are then fetched
 * again. A pull on the header reloads the list.
 */
public class TaskActivity extends BaseActivity {

    /**
     * Status values compared with each task's status string. A task with any other status, null
     * included, is shown as not finished and its button is disabled.
     */
    private static final String STATUS_FINISHED = "1";
    private static final String STATUS_RECEIVED = "2";

    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.rv_task)
    private MyRecyclerView rv_task;

    /**
     * Shared by reference with mAdapter. It is cleared and refilled in place, never replaced, so
     * the adapter always sees the current items.
     */
    private ArrayList<TaskListResponse.Task> mTasks;
    private TaskAdapter mAdapter;
    /**
     * The first query shows the progress dialog; a pull closes the header instead.
     */
    private boolean isRefresh = false;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_task);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullLayout) {
                isRefresh = true;
                queryTasks();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The task list is not paged, so only the header pull is used.
        pullView.setNeedFooter(false);
        mTasks = new ArrayList<>();
        mAdapter = new TaskAdapter(this, mTasks);
        rv_task.setLayoutManager(new LinearLayoutManager(this));
        rv_task.setAdapter(mAdapter);
        rv_task.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).drawable(R.drawable.shape_div).build());
        // isRefresh is still false here, so the queryDone that ends this first query dismisses
        // this dialog.
        showBbProgress();
        queryTasks();
    }

    /**
     * queryTasks calls this once at the end of each outcome: success, server error, parse failure
     * or network exception. Whichever indicator was started is therefore closed on every path.
     */
    private void queryDone() {
        if (isRefresh) {
            isRefresh = false;
            // The flag is cleared here, so the next query that is not a pull, such as the one
            // after a claim, takes the dialog branch instead.
            pullView.headFinish();
        } else {
            dismissBbProgress();
        }
    }

    private void queryTasks() {
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/task/list?", null, new HttpListener() {
            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<TaskListResponse>() {
                    }.getType();
                    TaskListResponse response = gson.fromJson(string, type);
                    // If parsing yields null or api_code is null, the exception is caught below
                    // and only a toast is shown. The list is cleared only on code 200, so after
                    // any failure the earlier rows stay.
                    if (response.getApi_code().equals("200")) {
                        mTasks.clear();
                        if (response.getData() != null) {
                            mTasks.addAll(response.getData());
                        }
                        mAdapter.notifyDataSetChanged();
                    } else {
                        showToastShort("" + response.getApi_msg());
                    }
                } catch (Exception e) {
                    showToastShort("获取任务失败");
                }
                queryDone();
            }

            @Override
            public void onException(Throwable e) {
                // queryDone comes first so the pull header or dialog closes even when the network
                // fails.
                queryDone();
                showToastShort("网络异常");
            }
        });
    }

    /**
     * Claims the reward of one task by its id; only rows whose status is STATUS_FINISHED can reach
     * this. It shows its own progress dialog and dismisses it as soon as any response or exception
     * arrives, before parsing.
     */
    private void receive(TaskListResponse.Task task) {
        showBbProgress();
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("id", task.getId());
        HttpUtils.getInstance().post(NetConfig.HOST + "v2/task/receive?", params, new HttpListener() {
            @Override
            public void onHttpSuccess(String string) {
                dismissBbProgress();
                try {
                    ResponseResult response = new Gson().fromJson(string, ResponseResult.class);
                    if (response.getApi_code().equals("200")) {
                        // An empty server message falls back to a fixed success text.
                        showToastShort(TextUtils.isEmpty(response.getApi_msg()) ? "领取成功" : response.getApi_msg());
                        // Reading the list again shows the claimed row in its new state, and
                        // getUserInfo refreshes the stored user that the reward changed. The two
                        // requests run independently of each other.
                        queryTasks();
                        getUserInfo();
                    } else {
                        showToastShort("" + response.getApi_msg());
                    }
                } catch (Exception e) {
                    showToastShort("领取失败");
                }
            }

            @Override
            public void onException(Throwable e) {
                dismissBbProgress();
                showToastShort("网络异常");
            }
        });
    }

    /**
     * Fetches the current user. Only when the code is 200 and saveUserInfo returns true does it
     * post App's stored user info on the default EventBus for subscribers of that type. A parse
     * error, a non-200 code or a network exception is ignored without any message.
     */
    private void getUserInfo() {
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/users?", null, new HttpListener() {
            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<UserDetailResponse>() {
                    }.getType();
                    UserDetailResponse responseResult = gson.fromJson(string, type);
                    if (responseResult.getApi_code().equals("200") && saveUserInfo(responseResult)) {
                        EventBus.getDefault().post(App.getApp().getUserInfo());
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onException(Throwable e) {
            }
        });
    }

    /**
     * Binds each Task in mTasks to an item_task row.
     */
    private class TaskAdapter extends BaseAdapter<TaskHolder, TaskListResponse.Task> {

        public TaskAdapter(Context context, ArrayList<TaskListResponse.Task> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_task, parent, false);
        }

        @Override
        protected TaskHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new TaskHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(TaskHolder holder, int position) {
            final TaskListResponse.Task task = getItem(position);
            holder.tv_title.setText(task.getTitle());
            // Rows are recycled, so visibility is set in both branches; otherwise a row that once
            // hid its intro would stay hidden for a later task that has one.
            if (TextUtils.isEmpty(task.getIntro())) {
                holder.tv_intro.setVisibility(View.GONE);
            } else {
                holder.tv_intro.setVisibility(View.VISIBLE);
                holder.tv_intro.setText(task.getIntro());
            }
            // An empty reward leaves the text blank rather than showing the label alone.
            holder.tv_reward.setText(TextUtils.isEmpty(task.getReward()) ? "" : "奖励：" + task.getReward());
            // Progress is shown as progress/total only when total is present. A missing progress
            // counts as zero, so progress "" with total "5" shows 0/5.
            if (TextUtils.isEmpty(task.getTotal())) {
                holder.tv_progress.setText("");
            } else {
                holder.tv_progress.setText((TextUtils.isEmpty(task.getProgress()) ? "0" : task.getProgress()) + "/" + task.getTotal());
            }
            if (STATUS_FINISHED.equals(task.getStatus())) {
                holder.tv_action.setText("领取");
                holder.tv_action.setEnabled(true);
                holder.tv_action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        receive(task);
                    }
                });
            } else {
                holder.tv_action.setText(STATUS_RECEIVED.equals(task.getStatus()) ? "已领取" : "未完成");
                holder.tv_action.setEnabled(false);
                // The listener is cleared so that a recycled row that last showed a finished task
                // cannot still claim that task.
                holder.tv_action.setOnClickListener(null);
            }
        }
    }

    /**
     * Holds the row's five text views, matched to the view ids named in their LibRecInject
     * annotations.
     */
    private class TaskHolder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.tv_title)
        public TextView tv_title;
        @LibRecInject(R.id.tv_intro)
        public TextView tv_intro;
        @LibRecInject(R.id.tv_reward)
        public TextView tv_reward;
        @LibRecInject(R.id.tv_progress)
        public TextView tv_progress;
        @LibRecInject(R.id.tv_action)
        public TextView tv_action;

        public TaskHolder(View itemView) {
            super(itemView);
        }
    }
}
