/*
 * Lets the user pick at most three impression tags for a room and save them. The room number
 * arrives as the "roomnumber" intent extra, and afterOnCreate fetches the tag list for it. A
 * successful reply is handed through MyHandler to showTags, which lays the tags out in alternating
 * rows of three and two and marks those the server reports as chosen. Tapping a tag toggles it in
 * three parallel lists that hold the current selection oldest first. Tapping OK sends the selected
 * ids and closes the screen.
 */
package com.bratetix.iddzb.module.room;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.base.BaseActivity;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.pojo.ResponseResult;
import com.bratetix.iddzb.pojo.personal.ZhuboYXResponse;
import com.bratetix.iddzb.util.HttpUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.util.DisplayUtil;

public class AddZhuboTagActivity extends BaseActivity {

    /**
     * Sent as "roomnumber" with both requests; onGetIntent replaces it with the intent extra,
     * which is null if the caller did not put one.
     */
    private String mRoomNumber = "";
    /**
     * Row that showTags is currently filling; a new one is created at index 0, 3, 5, 8 and so on,
     * and the following tags are appended to it.
     */
    private LinearLayout mOpLinear;
    /**
     * Tags from the last successful fetch, in server order; a tag's index here decides its row,
     * its place in the row and its colour number.
     */
    private ArrayList<ZhuboYXResponse.Item> mTags;
    /**
     * Together with the two lists below, holds the current selection oldest first: entries are
     * appended together on selection, so index 0 of all three is the one evicted when a fourth tag
     * is chosen. All three start null and are created on first use by showTags or a click.
     */
    private ArrayList<ZhuboYXResponse.Item> mSelectedTags;
    private ArrayList<TextView> mSelectedTextViews;
    /**
     * Colour number p (1 to 12) of each selected view, kept so an evicted view can get back its
     * own unselected colour and background.
     */
    private ArrayList<String> mSelectedBGs;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_addtag);
    }

    @Inject(R.id.iv_back)
    private ImageView iv_back;

    @Inject(R.id.tv_ok)
    private TextView tv_ok;

    @Inject(R.id.tagsLL)
    private LinearLayout tagsLL;

    /**
     * Bound to the Looper of the thread that creates the activity, so showTags builds views there
     * whichever thread runs the HTTP callback.
     */
    private MyHandler mHandler = new MyHandler(this);

    private class MyHandler extends Handler {
        private WeakReference<AddZhuboTagActivity> mActivity;

        public MyHandler(AddZhuboTagActivity activity) {
            mActivity = new WeakReference<AddZhuboTagActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Forwards the message only while the activity can still be reached through the weak
            // reference.
            if (mActivity != null) {
                final AddZhuboTagActivity theActicity = mActivity.get();
                if (theActicity != null) {
                    theActicity.onHandleMessage(msg);

                }
            }
        }
    }


    @Override
    protected void initViews() {
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_ok:
                // setTags only starts the request, and finish() runs right away, so the save
                // result toast arrives while the screen is already closing.
                setTags();
                finish();
                break;
        }
    }

    @Override
    protected void onGetIntent(Intent intent) {
        super.onGetIntent(intent);
        mRoomNumber = intent.getStringExtra("roomnumber");
    }


    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Tags are fetched once per creation; showTags adds rows without removing old ones, so a
        // second fetch would add a second copy of every row.
        getTags();
    }

    private void setTags() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("token", App.getApp().getUserInfo().getToken());
        params.add("roomnumber", mRoomNumber);
        // Ids are joined in selection order with commas, e.g. ids 4, 9, 12 give "4,9,12"; with no
        // selection the parameter is sent empty.
        String params_yingxiangIDs = "";
        if (mSelectedTags != null) {
            for (ZhuboYXResponse.Item item : mSelectedTags) {
                params_yingxiangIDs += item.getId() + ",";
            }
            int length = params_yingxiangIDs.length();
            if (length > 0) {
                //截掉最后一个, 号
                params_yingxiangIDs = params_yingxiangIDs.substring(0, length - 1);
            }
        }
        params.add("yinxiang", params_yingxiangIDs);

        // Saved with a GET and query parameters; the reply's api_msg is shown whatever its code,
        // and a body that cannot be parsed shows a failure toast.
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/zhuboyingxiang_set?", params, new HttpListener() {
            @Override
            public void onHttpSuccess(String s) {
                super.onHttpSuccess(s);
                try {
                    Gson gson = new Gson();
                    TypeToken<ResponseResult> token = new TypeToken<ResponseResult>() {
                    };
                    Type mType = token.getType();
                    ResponseResult responseResult = gson.fromJson(s, mType);
                    showToastShort(responseResult.getApi_msg());
                } catch (Exception e) {
                    showToastShort("保存失败");
                }
            }

            @Override
            public void onException(Throwable throwable) {
                super.onException(throwable);
                showToastShort("网络异常");
            }
        });
    }

    private void getTags() {
        // Replaced before the request so showTags always has a list, though the list is only
        // filled in the success callback.
        mTags = new ArrayList<>();
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("roomnumber", mRoomNumber);
        params.add("token", App.getApp().getUserInfo().getToken());

        HttpUtils.getInstance().get(NetConfig.HOST + "v2/zhuboyingxiang?", params, new HttpListener() {
            @Override
            public void onException(Throwable throwable) {
                super.onException(throwable);
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String s) {
                super.onHttpSuccess(s);
                try {
                    Gson gson = new Gson();
                    TypeToken<ZhuboYXResponse> token = new TypeToken<ZhuboYXResponse>() {
                    };
                    Type mType = token.getType();
                    ZhuboYXResponse responseResult = gson.fromJson(s, mType);
                    // Any code other than "200" shows the server message; a missing code throws
                    // inside the try and ends in the failure toast.
                    if (responseResult.getApi_code().equals("200")) {
                        ArrayList<ZhuboYXResponse.Item> data = responseResult.getData();
                        // An empty or absent list posts no message, so no rows are drawn.
                        if (data != null && data.size() != 0) {
                            mTags.clear();
                            for (ZhuboYXResponse.Item item : data) {
                                // Only the string "1" counts as chosen; null or any other value
                                // leaves the tag unselected.
                                if ("1".equals(item.getIschoose())) {
                                    item.setSelected(true);
                                } else {
                                    item.setSelected(false);
                                }
                            }
                            mTags.addAll(data);
                            // Message 0 is the only one onHandleMessage acts on, and it runs
                            // showTags on the handler's thread.
                            mHandler.sendEmptyMessage(0);
                        }
                    } else {
                        showToastShort(responseResult.getApi_msg());
                    }
                } catch (Exception e) {
                    showToastShort("获取印象列表失败");
                }
            }
        });
    }

    protected void onHandleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                showTags();
                break;
        }

    }

    private void showTags() {

        int tagSize = mTags.size();
        for (int i = 0; i < tagSize; i++) {
            // Rows follow a cycle of five: a row started at i%5 == 0 holds positions 0, 1 and 2 of
            // the cycle, and one started at i%5 == 3 holds positions 3 and 4. For i below 3, (i -
            // 3) % 5 is negative in Java, so it never equals 0 or 1 there.
            if (i % 5 == 0 || (i - 3) % 5 == 0) {
                mOpLinear = new LinearLayout(this);
                mOpLinear.setGravity(Gravity.CENTER_VERTICAL);
                mOpLinear.setPadding(10, 0, 10, 0);
                // Rows are 70dp high, but the side padding is 10 raw pixels, not dp.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(70, this));
                tagsLL.addView(mOpLinear, lp);
            }
            if (mOpLinear != null) {
                ZhuboYXResponse.Item item = mTags.get(i);
                TextView mTextView = new TextView(this);
                mTextView.setGravity(Gravity.CENTER);
                mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DisplayUtil.dip2px(50, this));
                int paddings_scrrenw = DisplayUtil.dip2px(25, this);
                mTextView.setPadding(paddings_scrrenw, 0, paddings_scrrenw, 0);
                // Weighted empty views centre the tags: a three-tag row becomes spacer 1, tag, 1,
                // tag, 1, tag, 1, and a two-tag row becomes 4, tag, 1, tag, 4, so the pair sits
                // near the middle with a small gap.
                if (i % 5 == 0 || i % 5 == 1 || i % 5 == 2) {
                    View mView = new View(this);
                    LinearLayout.LayoutParams layoutParams_pad = new LinearLayout.LayoutParams(0, 0, 1.0f);
                    mOpLinear.addView(mView, layoutParams_pad);
                } else if ((i - 3) % 5 == 0) {
                    View mView = new View(this);
                    LinearLayout.LayoutParams layoutParams_pad = new LinearLayout.LayoutParams(0, 0, 4.0f);
                    mOpLinear.addView(mView, layoutParams_pad);
                } else if ((i - 3) % 5 == 1) {
                    View mView = new View(this);
                    LinearLayout.LayoutParams layoutParams_pad = new LinearLayout.LayoutParams(0, 0, 1.0f);
                    mOpLinear.addView(mView, layoutParams_pad);
                }
                mOpLinear.addView(mTextView, lp1);
                if (i % 5 == 2) {
                    View mView = new View(this);
                    LinearLayout.LayoutParams layoutParams_pad = new LinearLayout.LayoutParams(0, 0, 1.0f);
                    mOpLinear.addView(mView, layoutParams_pad);
                } else if ((i - 3) % 5 == 1) {
                    View mView = new View(this);
                    LinearLayout.LayoutParams layoutParams_pad = new LinearLayout.LayoutParams(0, 0, 4.0f);
                    mOpLinear.addView(mView, layoutParams_pad);
                } else if (i % 5 == 0 || i % 5 == 1) {
                    if (i == tagSize - 1) {
                        View mView = new View(this);
                        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(0, 0, 1.0f);
                        mOpLinear.addView(mView, lp3);
                    }
                } else if ((i - 3) % 5 == 0) {
                    if (i == tagSize - 1) {
                        View mView = new View(this);
                        LinearLayout.LayoutParams layoutParams_pad = new LinearLayout.LayoutParams(0, 0, 4.0f);
                        mOpLinear.addView(mView, layoutParams_pad);
                    }
                }

                mTextView.setText(item.getName());

                // The colour number cycles from 1 to 12 by position, e.g. i = 13 gives p = 2. It
                // picks the shape_tag_p colour and the shape_tag_p_on or shape_tag_p_no drawable,
                // looked up by name at run time, so renaming those resources breaks the lookup.
                final String p = String.valueOf((i % 12) + 1);

                // Preselected tags go straight into the selection lists in server order without
                // the three-tag cap. The cap is applied only when a click selects a tag, and then
                // it drops one entry per click.
                if (item.isSelected()) {
                    if (mSelectedTextViews == null) {
                        mSelectedTextViews = new ArrayList<>();
                    }
                    if (mSelectedTags == null) {
                        mSelectedTags = new ArrayList<>();
                    }
                    if (mSelectedBGs == null) {
                        mSelectedBGs = new ArrayList<>();
                    }
                    mTextView.setTextColor(Color.parseColor("#ffffff"));
                    mTextView.setBackgroundResource(getResources().getIdentifier("shape_tag_" + p + "_on", "drawable", getPackageName()));
                    if (!mSelectedTags.contains(item)) {
                        mSelectedTags.add(item);
                    }
                    if (!mSelectedTextViews.contains(mTextView)) {
                        mSelectedTextViews.add(mTextView);
                        // Added together with the view, so two selected tags with the same p, such
                        // as i and i+12, each keep their own entry.
                        mSelectedBGs.add(p);
                    }
                } else {
                    mTextView.setTextColor(getResources().getColor(getResources().getIdentifier("shape_tag_" + p, "color", getPackageName())));
                    mTextView.setBackgroundResource(getResources().getIdentifier("shape_tag_" + p + "_no", "drawable", getPackageName()));
                }
                mTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mSelectedTextViews == null) {
                            mSelectedTextViews = new ArrayList<>();
                        }
                        if (mSelectedTags == null) {
                            mSelectedTags = new ArrayList<>();
                        }
                        if (mSelectedBGs == null) {
                            mSelectedBGs = new ArrayList<>();
                        }
                        // The item's own flag, not list membership, decides which way the toggle
                        // goes; eviction clears that flag, so the evicted tag's next tap selects
                        // it again.
                        if (item.isSelected()) {
                            item.setSelected(false);
                            //选中状态切换到非选中
                            if (mSelectedTags.contains(item)) {
                                mSelectedTags.remove(item);
                            }
                            // The view's position is looked up before removal and used for both
                            // the view list and the colour list so the two stay aligned; the item
                            // is removed from its list by object.
                            int index = mSelectedTextViews.indexOf(mTextView);
                            if (index >= 0) {
                                mSelectedTextViews.remove(index);
                                mSelectedBGs.remove(index);
                            }
                            mTextView.setTextColor(getResources().getColor(getResources().getIdentifier("shape_tag_" + p, "color", getPackageName())));
                            mTextView.setBackgroundResource(getResources().getIdentifier("shape_tag_" + p + "_no", "drawable", getPackageName()));
                        } else {
                            item.setSelected(true);
                            //非选中状态切换到选中

                            if (!mSelectedTags.contains(item)) {
                                mSelectedTags.add(item);
                            }
                            if (!mSelectedTextViews.contains(mTextView)) {
                                mSelectedTextViews.add(mTextView);
                                mSelectedBGs.add(p);
                            }
                            mTextView.setTextColor(Color.parseColor("#ffffff"));
                            mTextView.setBackgroundResource(getResources().getIdentifier("shape_tag_" + p + "_on", "drawable", getPackageName()));
                            // E.g. selecting A, B and C and then tapping D gives the lists A, B,
                            // C, D, so A at index 0 is removed from all three and redrawn
                            // unselected with its own stored colour number.
                            if (mSelectedTextViews.size() > 3) {
                                //如果选中的数量大于3个  那么取消最早选中的那个
                                TextView remove = mSelectedTextViews.remove(0);
                                ZhuboYXResponse.Item remove1 = mSelectedTags.remove(0);
                                remove1.setSelected(false);
                                String remove2 = mSelectedBGs.remove(0);
                                //设置成非选中状态
                                remove.setTextColor(getResources().getColor(getResources().getIdentifier("shape_tag_" + remove2, "color", getPackageName())));
                                remove.setBackgroundResource(getResources().getIdentifier("shape_tag_" + remove2 + "_no", "drawable", getPackageName()));
                            }
                        }
                    }
                });
            }
        }
    }


}
