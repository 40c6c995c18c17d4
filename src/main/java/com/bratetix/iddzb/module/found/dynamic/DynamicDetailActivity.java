/*
 * Shows a single post fetched by its id and lets the viewer act on it. afterOnCreate closes the
 * screen when the id is empty; otherwise it sets up the comment list and calls getDetail. Each
 * successful load replaces mDynamic, and showDynamic redraws the whole screen from it. like,
 * comment and delete each send one request for mDynamicId: like edits mDynamic in place, comment
 * reloads through getDetail(true), and delete closes the screen. Like, comment and the avatar tap
 * do nothing until mDynamic is loaded, and the delete button and video area stay hidden until
 * showDynamic reveals them.
 */
package com.bratetix.iddzb.module.found.dynamic;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.adapter.BaseAdapter;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.base.BaseActivity;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.entity.event.NotifyDynamicEntity;
import com.bratetix.iddzb.module.user.UserInfoDetailActivity;
import com.bratetix.iddzb.pojo.ResponseResult;
import com.bratetix.iddzb.pojo.dynamic.DynamicDetailResponse;
import com.bratetix.iddzb.pojo.dynamic.DynamicListResponse;
import com.bratetix.iddzb.util.HttpUtils;
import com.bratetix.iddzb.util.ImageUtil;
import com.bratetix.iddzb.widget.activity.LargePhotoActivity;
import com.bratetix.iddzb.widget.dialog.ConfirmDialog;
import com.bratetix.iddzb.widget.fragment.LargePhotoFragment;
import com.bratetix.iddzb.widget.view.MyRecyclerView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.recyclerview.AutoMeasureLinearLayoutManager;
import lib.recyclerview.divider.HorizontalDividerItemDecoration;
import lib.recyclerview.inject.LibRecInject;
import lib.util.DateUtil;
import lib.util.DisplayUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * One post, from the post id in the "dynamic" extra (MainActivity's web link, NoticeListActivity's
 * comment and like notices, the feed): its author, text, pictures (a tap opens them large) or
 * video, like and comment counts and comments. The viewer can like or unlike it and comment on it;
 * its author can delete it. Changes are posted as NotifyDynamicEntity so the feeds follow.
 */
public class DynamicDetailActivity extends BaseActivity {
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.iv_delete)
    private ImageView iv_delete;
    @Inject(R.id.iv_avatar)
    private ImageView iv_avatar;
    @Inject(R.id.iv_gender)
    private ImageView iv_gender;
    @Inject(R.id.tv_nick)
    private TextView tv_nick;
    @Inject(R.id.tv_time)
    private TextView tv_time;
    @Inject(R.id.tv_content)
    private TextView tv_content;
    @Inject(R.id.imgLL)
    private LinearLayout imgLL;
    @Inject(R.id.videoRL)
    private RelativeLayout videoRL;
    @Inject(R.id.vv_video)
    private VideoView vv_video;
    @Inject(R.id.iv_play)
    private ImageView iv_play;
    @Inject(R.id.tv_like)
    private TextView tv_like;
    @Inject(R.id.tv_commentnum)
    private TextView tv_commentnum;
    @Inject(R.id.rv_comment)
    private MyRecyclerView rv_comment;
    @Inject(R.id.et_comment)
    private EditText et_comment;
    @Inject(R.id.tv_send)
    private TextView tv_send;

    /**
     * Read once from the intent. Every request URL is built from this id, not from mDynamic's
     * fields.
     */
    private String mDynamicId;
    /**
     * Null until the first successful getDetail. It is replaced whole on each reload, and like
     * edits its like fields in place once the server answers "200".
     */
    private DynamicListResponse.DynamicItem mDynamic;
    /**
     * The adapter's backing list. It is assigned once, then cleared and refilled by showDynamic,
     * so the adapter keeps seeing the same instance.
     */
    private ArrayList<DynamicListResponse.Comment> mComments;
    private CommentAdapter mAdapter;
    /**
     * Built on the first tap of the delete button and reused for every later tap.
     */
    private ConfirmDialog mDeleteDialog;
    /**
     * Set before a like request and cleared in both callbacks, so taps while a request is pending
     * are dropped. Without it a second tap would send the same request again, and the count would
     * be adjusted twice.
     */
    private boolean isLiking = false;

    @Override
    protected void onGetIntent(Intent intent) {
        mDynamicId = intent.getStringExtra("dynamic");
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_dynamicdetail);
    }

    @Override
    protected void initViews() {
        // The delete button stays hidden until showDynamic knows whether the viewer wrote the
        // post; the video area likewise waits for a video address.
        iv_delete.setVisibility(View.GONE);
        videoRL.setVisibility(View.GONE);
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        iv_delete.setOnClickListener(this);
        iv_avatar.setOnClickListener(this);
        iv_play.setOnClickListener(this);
        tv_like.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        // When playback ends the play button returns, so the next tap on it starts the video
        // again.
        vv_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                iv_play.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_delete:
                showDeleteDialog();
                break;
            case R.id.iv_avatar:
                // A tap before the first load has no user to open, so it is ignored.
                if (mDynamic != null) {
                    Intent intent = new Intent(this, UserInfoDetailActivity.class);
                    intent.putExtra("userinfo", mDynamic.getUserid());
                    startActivity(intent);
                }
                break;
            case R.id.iv_play:
                playVideo();
                break;
            case R.id.tv_like:
                like();
                break;
            case R.id.tv_send:
                comment();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // With no id no request could name a post, so the screen closes at once; the return also
        // skips building the adapter.
        if (TextUtils.isEmpty(mDynamicId)) {
            finish();
            return;
        }
        mComments = new ArrayList<>();
        mAdapter = new CommentAdapter(this, mComments);
        rv_comment.setLayoutManager(new AutoMeasureLinearLayoutManager(this));
        rv_comment.setAdapter(mAdapter);
        rv_comment.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).drawable(R.drawable.shape_div).build());
        // getDetail dismisses this progress in every outcome: in onException, and after the try
        // block in onHttpSuccess.
        showBbProgress();
        getDetail(false);
    }

    @Override
    protected void onPause() {
        if (vv_video != null && vv_video.isPlaying()) {
            vv_video.pause();
            iv_play.setVisibility(View.VISIBLE);
        }
        super.onPause();
    }

    /**
     * Loads the post with its comments. After a comment the reload also tells the feeds the new
     * count.
     */
    private void getDetail(final boolean notify) {
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/post/" + mDynamicId + "?", null, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                dismissBbProgress();
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<DynamicDetailResponse>() {
                    }.getType();
                    DynamicDetailResponse response = gson.fromJson(string, type);
                    // Any other code, or null data, leaves mDynamic and the screen unchanged and
                    // shows the server's message. A body that Gson can't parse, or one with no
                    // api_code, falls into the catch.
                    if (response.getApi_code().equals("200") && response.getData() != null) {
                        mDynamic = response.getData();
                        showDynamic();
                        // Only the reload after a comment posts TAG_REFRESH, carrying the new
                        // comment count; the first load changes nothing the feeds show.
                        if (notify) {
                            notifyChanged(NotifyDynamicEntity.TAG_REFRESH);
                        }
                    } else {
                        showToastShort(response.getApi_msg());
                    }
                } catch (Exception e) {
                    showToastShort("查询动态失败");
                }
                // Reached after the success branch, the error branch and the catch alike.
                dismissBbProgress();
            }
        });
    }

    private void showDynamic() {
        // The response can arrive after the screen is gone; isDestroy is inherited, and drawing
        // stops when it is set.
        if (isDestroy || mDynamic == null) {
            return;
        }
        // equals is called on the logged-in id, so a null author id gives false and the delete
        // button stays hidden.
        boolean isMine = App.getApp().getUserInfo().getUserid().equals(mDynamic.getUserid());
        iv_delete.setVisibility(isMine ? View.VISIBLE : View.GONE);
        ImageUtil.showUrl(this, iv_avatar, 100, 100, NetConfig.getAvatar(mDynamic.getUserid(), mDynamic.getUpdate_avatar_time()));
        tv_nick.setText(mDynamic.getNickname());
        // Gender "1" shows the boy icon; any other value, null included, shows the girl icon.
        if ("1".equals(mDynamic.getGender())) {
            iv_gender.setImageResource(R.drawable.gender_boy);
        } else {
            iv_gender.setImageResource(R.drawable.gender_girl);
        }
        // created_at is in seconds and the formatter takes milliseconds, so 90 becomes 90000. The
        // L keeps the product in long arithmetic.
        tv_time.setText(DateUtil.formatDate(mDynamic.getCreated_at() * 1000L, "yyyy-MM-dd HH:mm"));
        if (TextUtils.isEmpty(mDynamic.getContent())) {
            tv_content.setVisibility(View.GONE);
        } else {
            tv_content.setText(mDynamic.getContent());
            tv_content.setVisibility(View.VISIBLE);
        }
        showImages();
        // An empty or missing address hides the area, on the first load or on any reload.
        if (TextUtils.isEmpty(mDynamic.getVideo_address())) {
            videoRL.setVisibility(View.GONE);
        } else if (videoRL.getVisibility() != View.VISIBLE) {
            // Set once: a reload after a comment must not restart the video.
            videoRL.setVisibility(View.VISIBLE);
            vv_video.setVideoURI(Uri.parse(NetConfig.getImageUrl(mDynamic.getVideo_address())));
            iv_play.setVisibility(View.VISIBLE);
        }
        showCounts();
        // Refilled from each response, so comments are never duplicated across reloads; a null
        // list leaves the screen with no comments.
        mComments.clear();
        if (mDynamic.getComments() != null) {
            mComments.addAll(mDynamic.getComments());
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Every picture at the screen's width, in order; a tap opens the pager of all of them at that
     * picture.
     */
    private void showImages() {
        // Old picture views go first: showDynamic runs on every reload and would otherwise add a
        // second set.
        imgLL.removeAllViews();
        final ArrayList<String> imgs = mDynamic.getImgs();
        if (imgs == null || imgs.size() == 0) {
            imgLL.setVisibility(View.GONE);
            return;
        }
        imgLL.setVisibility(View.VISIBLE);
        // Each picture is a square as wide as the screen minus 24dp. If 24dp comes to 72px on a
        // 1080px-wide screen, each side is 1008px. Each picture also gets a 6dp top gap.
        int width = DisplayUtil.getDisplayMetrics(this).widthPixels - DisplayUtil.dip2px(24, this);
        int margin = DisplayUtil.dip2px(6, this);
        for (int i = 0; i < imgs.size(); i++) {
            // A final copy of i, because the click listener needs its own fixed index and cannot
            // capture the loop variable.
            final int position = i;
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, width);
            lp.topMargin = margin;
            imgLL.addView(imageView, lp);
            ImageUtil.showUrl(this, imageView, NetConfig.getImageUrl(imgs.get(i)));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toLargePhoto(imgs, position);
                }
            });
        }
    }

    private void toLargePhoto(ArrayList<String> imgs, int position) {
        // Each path is set as the large image; the pager gets the whole list plus the tapped
        // index, so it opens at that picture and can page to the others.
        ArrayList<LargePhotoFragment.Imag> list = new ArrayList<>();
        for (String img : imgs) {
            LargePhotoFragment.Imag imag = new LargePhotoFragment.Imag();
            imag.setLarge(img);
            list.add(imag);
        }
        Intent intent = new Intent(this, LargePhotoActivity.class);
        intent.putExtra("list", list);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    private void showCounts() {
        // is_like "1" gives the 已赞 label and the selected state; any other value gives 赞. The
        // count follows in both cases.
        tv_like.setText((("1".equals(mDynamic.getIs_like())) ? "已赞 " : "赞 ") + mDynamic.getLike_num());
        tv_like.setSelected("1".equals(mDynamic.getIs_like()));
        tv_commentnum.setText("评论 " + mDynamic.getComment_num());
    }

    private void playVideo() {
        // The play button hides while the video plays; onCompletion and onPause show it again.
        iv_play.setVisibility(View.GONE);
        vv_video.start();
    }

    /**
     * Likes the post, or takes the like back when the viewer already likes it. One request at a
     * time; the counts change only on "200".
     */
    private void like() {
        // No post loaded yet, or a request already pending: the tap is ignored.
        if (mDynamic == null || isLiking) {
            return;
        }
        isLiking = true;
        // The state is captured before the request, so the response flips exactly the state the
        // request was sent for, whatever happens meanwhile.
        final boolean liked = "1".equals(mDynamic.getIs_like());
        String api = liked ? "v2/post/unlike/" : "v2/post/like/";
        HttpUtils.getInstance().get(NetConfig.HOST + api + mDynamicId + "?", null, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                isLiking = false;
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String string) {
                isLiking = false;
                try {
                    ResponseResult response = new Gson().fromJson(string, ResponseResult.class);
                    if (response.getApi_code().equals("200")) {
                        mDynamic.setIs_like(liked ? "0" : "1");
                        // Adjusted by one locally instead of reloading, and clamped at zero. An
                        // unlike on a count of 0 would give −1, so 0 is stored; a like on 5 gives
                        // 6.
                        long num = mDynamic.getLike_num() + (liked ? -1 : 1);
                        mDynamic.setLike_num(num < 0 ? 0 : num);
                        // mDynamic is updated even if the screen is gone, so the feed event below
                        // still carries the new state; only the drawing is skipped.
                        if (!isDestroy) {
                            showCounts();
                        }
                        notifyChanged(NotifyDynamicEntity.TAG_REFRESH);
                    } else {
                        showToastShort(response.getApi_msg());
                    }
                } catch (Exception e) {
                    showToastShort("操作失败");
                }
            }
        });
    }

    private void comment() {
        // The text is trimmed first, so a comment of only spaces is refused like an empty one.
        final String text = et_comment.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            showToastShort("请输入评论内容");
            return;
        }
        // Checked after the text, so an empty box still shows its hint even before the post has
        // loaded.
        if (mDynamic == null) {
            return;
        }
        hideSoftInput();
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("content", text);
        showBbProgress();
        HttpUtils.getInstance().post(NetConfig.HOST + "v2/post/comment/" + mDynamicId + "?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                dismissBbProgress();
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    ResponseResult response = new Gson().fromJson(string, ResponseResult.class);
                    // On success the progress stays up: getDetail(true) dismisses it when its own
                    // response arrives, which is why this branch returns before the dismiss below.
                    if (response.getApi_code().equals("200")) {
                        if (!isDestroy) {
                            // The box is cleared only on success, so a failed send keeps the text
                            // for another try.
                            et_comment.setText("");
                        }
                        // The reload brings the new comment as the server stored it.
                        getDetail(true);
                        return;
                    } else {
                        showToastShort(response.getApi_msg());
                    }
                } catch (Exception e) {
                    showToastShort("评论失败");
                }
                dismissBbProgress();
            }
        });
    }

    private void showDeleteDialog() {
        if (mDeleteDialog == null) {
            mDeleteDialog = new ConfirmDialog(this);
            mDeleteDialog.setTitle("温馨提示");
            mDeleteDialog.setTip("确定删除这条动态吗？");
            mDeleteDialog.setConfirm("删除");
            mDeleteDialog.setListener(new ConfirmDialog.Listener() {
                @Override
                public void onConfirm() {
                    delete();
                }
            });
        }
        mDeleteDialog.show();
    }

    private void delete() {
        showBbProgress();
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/post/delete/" + mDynamicId + "?", null, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                dismissBbProgress();
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    ResponseResult response = new Gson().fromJson(string, ResponseResult.class);
                    // On success the feeds are told to drop the post and the screen closes; the
                    // return skips the dismiss at the end.
                    if (response.getApi_code().equals("200")) {
                        showToastShort("删除成功");
                        // The delete button shows only after a load, and mDynamic is never reset
                        // to null, so the event carries the last loaded post.
                        notifyChanged(NotifyDynamicEntity.TAG_DELETE);
                        dismissBbProgress();
                        finish();
                        return;
                    } else {
                        showToastShort(response.getApi_msg());
                    }
                } catch (Exception e) {
                    showToastShort("删除失败");
                }
                dismissBbProgress();
            }
        });
    }

    /**
     * Posts the current mDynamic with the tag on the default EventBus. A post with TAG_REFRESH
     * means its counts changed; TAG_DELETE means it was deleted.
     */
    private void notifyChanged(int tag) {
        NotifyDynamicEntity entity = new NotifyDynamicEntity();
        entity.setTag(tag);
        entity.setDynamicItem(mDynamic);
        EventBus.getDefault().post(entity);
    }

    /**
     * Shows, for each comment, the avatar, nickname, text and a month-day time; a tap on the
     * avatar opens that commenter's profile.
     */
    private class CommentAdapter extends BaseAdapter<CommentHolder, DynamicListResponse.Comment> {

        public CommentAdapter(Context context, ArrayList<DynamicListResponse.Comment> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_dynamic_comment, parent, false);
        }

        @Override
        protected CommentHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new CommentHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(CommentHolder holder, int position) {
            final DynamicListResponse.Comment comment = getItem(position);
            ImageUtil.showUrl(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(comment.getUserid(), comment.getUpdate_avatar_time()));
            holder.tv_nick.setText(comment.getNickname());
            holder.tv_content.setText(comment.getContent());
            // Seconds to milliseconds as in showDynamic; this shorter format leaves out the year.
            holder.tv_time.setText(DateUtil.formatDate(comment.getCreated_at() * 1000L, "MM-dd HH:mm"));
            holder.iv_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), UserInfoDetailActivity.class);
                    intent.putExtra("userinfo", comment.getUserid());
                    getContext().startActivity(intent);
                }
            });
        }
    }

    private class CommentHolder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.iv_avatar)
        public ImageView iv_avatar;
        @LibRecInject(R.id.tv_nick)
        public TextView tv_nick;
        @LibRecInject(R.id.tv_content)
        public TextView tv_content;
        @LibRecInject(R.id.tv_time)
        public TextView tv_time;

        public CommentHolder(View itemView) {
            super(itemView);
        }
    }
}
