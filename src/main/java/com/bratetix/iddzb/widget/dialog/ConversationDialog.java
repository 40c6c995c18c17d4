/*
 * Shows a bottom dialog, half the usable screen tall, with two lists behind two tabs: the current
 * user's friends, fetched over HTTP, and their conversations, read from the local chat database on
 * a background task. Each time the dialog is shown, both lists are reloaded. Between onStart and
 * onStop it is registered on the default EventBus, where single conversation updates move a row to
 * the top and notify events trigger a full reload. Tapping a row in either list passes that user's
 * id and name to the Listener. Dismissing posts RoomCalculUnreadEvent.
 */
package com.bratetix.iddzb.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.adapter.BaseAdapter;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.base.BaseDialog;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.db.chat.ConversationTable;
import com.bratetix.iddzb.db.chat.ConversationTableManager;
import com.bratetix.iddzb.db.level.LevelTable;
import com.bratetix.iddzb.entity.event.ConversationDialogNotifyEvent;
import com.bratetix.iddzb.entity.event.RoomCalculUnreadEvent;
import com.bratetix.iddzb.pojo.fanfav.FanFavListResponse;
import com.bratetix.iddzb.pojo.login.UserDetailResponse;
import com.bratetix.iddzb.util.HttpUtils;
import com.bratetix.iddzb.util.ImageUtil;
import com.bratetix.iddzb.widget.view.MyRecyclerView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.recyclerview.LinearLayoutManager;
import lib.recyclerview.divider.HorizontalDividerItemDecoration;
import lib.recyclerview.inject.LibRecInject;
import lib.util.DateUtil;
import lib.util.DisplayUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConversationDialog extends BaseDialog {

	@Inject(R.id.iv_back)
	private ImageView iv_back;
	@Inject(R.id.tv_message)
	private TextView tv_message;
	@Inject(R.id.tv_friend)
	private TextView tv_friend;
	@Inject(R.id.parentLL)
	private LinearLayout parentLL;
	@Inject(R.id.rv_list)
	private MyRecyclerView rv_list;
	@Inject(R.id.rv_friend)
	private MyRecyclerView rv_users;
	private ConversationAdapter mAdapter;
	/**
	 * Backing list shared by ConversationAdapter, the EventBus handlers and
	 * QueryConversationListTask; it is mutated in place and never replaced, so the adapter keeps
	 * the same reference.
	 */
	private ArrayList<ConversationTable> mConversations;
	/**
	 * Backing list for UserAdapter; getUserList clears and refills it in place.
	 */
	private ArrayList<FanFavListResponse.ListItem> mUsers;

	private UserAdapter mUserAdapter;
	private Listener listener;

	public ConversationDialog(Context context) {
		super(context);
	}

	public ConversationDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	protected ConversationDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.dialog_conversation);
	}

	@Override
	protected void initViews() {
		// Window is docked at the bottom. Touches outside do not close it, so the dialog closes
		// through iv_back or a programmatic dismiss.
		initWindow(1, 0, Gravity.BOTTOM);
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onSetListener() {
		iv_back.setOnClickListener(this);
		tv_message.setOnClickListener(this);
		tv_friend.setOnClickListener(this);

		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Fires on every dismissal, whatever the cause, so listeners can recount unread
				// messages after the user has read some here.
				EventBus.getDefault().post(new RoomCalculUnreadEvent());
			}
		});

		setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// Both loads run on every show, not only the first, so reopening the dialog
				// refreshes friends and conversations.
				getUserList();
				new QueryConversationListTask().execute();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Tab switching is only a visibility swap of the two lists plus the selected state of the
		// tab labels; no data is reloaded here.
		switch (v.getId()) {
			case R.id.iv_back:
				this.dismiss();
				break;
			case R.id.tv_friend:
				rv_list.setVisibility(View.GONE);
				rv_users.setVisibility(View.VISIBLE);
				tv_message.setSelected(false);
				tv_friend.setSelected(true);
				break;
			case R.id.tv_message:
				rv_list.setVisibility(View.VISIBLE);
				rv_users.setVisibility(View.GONE);
				tv_message.setSelected(true);
				tv_friend.setSelected(false);
				break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registration is paired with unregistration in onStop. The @Subscribe methods receive
		// events only while the dialog is started.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	@Override
	protected void afterOnCreate(Bundle savedInstanceState) {
		// Height is half of the screen height minus the status bar. For example, 1920 px with a 60
		// px status bar gives (1920 - 60) / 2 = 930 px.
		parentLL.getLayoutParams().height = (DisplayUtil.getDisplayMetrics(getActivity()).heightPixels - DisplayUtil.getStatusBarHeight(getActivity())) / 2;
		// Only the tab highlight is set here; the visibility of the two lists is changed only in
		// onClick.
		tv_friend.setSelected(true);
		// Both adapters must exist before the dialog is shown, because the show listener's loads
		// write into mUsers and mConversations.
		initList();
		initConversation();
	}

	private void initConversation() {
		mConversations = new ArrayList<>();
		mAdapter = new ConversationAdapter(getActivity(), mConversations);
		rv_list.setLayoutManager(new LinearLayoutManager(getActivity()));
		rv_list.setAdapter(mAdapter);
		rv_list.addItemDecoration(
				new HorizontalDividerItemDecoration.Builder(getActivity())
						.drawable(R.drawable.shape_div)
						.build());
	}

	private void initList() {
		mUsers = new ArrayList<>();
		mUserAdapter = new UserAdapter(getActivity(), mUsers);
		rv_users.setLayoutManager(new LinearLayoutManager(getActivity()));
		rv_users.setAdapter(mUserAdapter);
		rv_users.addItemDecoration(
				new HorizontalDividerItemDecoration.Builder(getActivity())
						.drawable(R.drawable.shape_div)
						.build());
	}

	/**
	 * Requests page 0 with up to 1000 entries in a single call; there is no further paging.
	 */
	private void getUserList() {
		HttpUtils.RequestParam params = new HttpUtils.RequestParam();
		params.add("user_id", App.getApp().getUserInfo().getUserid());
		params.add("page", "0");
		params.add("num", "1000");
		HttpUtils.getInstance().get(NetConfig.HOST + "v2/friends?", params, new HttpListener() {
			@Override
			public void onHttpSuccess(String string) {
				try {
					Gson gson = new Gson();
					Type type = new TypeToken<FanFavListResponse>() {
					}.getType();
					FanFavListResponse responseResult = gson.fromJson(string, type);
					// A response whose api_code is not "200" leaves the current list untouched. A
					// "200" response with null or empty data clears it.
					if (responseResult.getApi_code().equals("200")) {
						ArrayList<FanFavListResponse.ListItem> users = responseResult.getData();
						mUsers.clear();
						if (users != null && users.size() != 0) {
							mUsers.addAll(users);
						}
						mUserAdapter.notifyDataSetChangedHandler();
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onException(Throwable e) {
			}
		});
	}

	// Moves the changed conversation to the top of the list
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onConversationChanged(ConversationTable conversationTable) {
		// Matches by id and remembers the last matching entry. For example, with [A, B, C] and an
		// update for B, the result is [B', A, C]. An id that is not yet present is simply inserted
		// at the top.
		ConversationTable chaged = null;
		for (ConversationTable table : mConversations) {
			if (table.getId() == conversationTable.getId()) {
				chaged = table;
			}
		}
		if (chaged != null) {
			mConversations.remove(chaged);
		}
		mConversations.add(0, conversationTable);
		mAdapter.notifyDataSetChangedHandler();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCallToNotifyList(ConversationDialogNotifyEvent event) {
		// Any notify event re-reads the whole conversation list from the database rather than
		// patching single rows.
		new QueryConversationListTask().execute();
	}

	/**
	 * Row holder for the friends list (item_fanfavlist); each field is bound to the view id given
	 * in its annotation.
	 */
	private class Holder extends RecyclerView.ViewHolder {

		@LibRecInject(R.id.levelRL)
		public RelativeLayout levelRL;

		@LibRecInject(R.id.iv_level)
		public ImageView iv_level;

		@LibRecInject(R.id.iv_avatar)
		public ImageView iv_avatar;
		@LibRecInject(R.id.iv_vip)
		public ImageView iv_vip;
		@LibRecInject(R.id.iv_status)
		public ImageView iv_status;

		@LibRecInject(R.id.iv_gender)
		public ImageView iv_gender;
		@LibRecInject(R.id.tv_level)
		public TextView tv_level;
		@LibRecInject(R.id.tv_nick)
		public TextView tv_nick;
		@LibRecInject(R.id.tv_sign)
		public TextView tv_sign;

		public Holder(View itemView) {
			super(itemView);
		}
	}

	private class UserAdapter extends BaseAdapter<Holder, FanFavListResponse.ListItem> {


		public UserAdapter(Context context, ArrayList<FanFavListResponse.ListItem> datas) {
			super(context, datas);
		}

		@Override
		public View createItemView(ViewGroup parent, int viewType) {
			return LayoutInflater.from(getContext()).inflate(R.layout.item_fanfavlist, parent, false);
		}

		@Override
		protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
			return new Holder(itemView);
		}

		@Override
		protected void afterBindViewHolder(Holder holder, int position) {
			final FanFavListResponse.ListItem item = getItem(position);
			final FanFavListResponse.User user = item.getTarget();
			holder.tv_nick.setText(user.getNickname());
			// Only a gender of "1" shows the boy icon; null or any other value falls through to
			// the girl icon.
			if (user.getGender() != null && user.getGender().equals("1")) {
				holder.iv_gender.setImageResource(R.drawable.gender_boy);
			} else {
				holder.iv_gender.setImageResource(R.drawable.gender_girl);
			}
			ImageUtil.showUrl(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));
			// VIP expiry is compared in seconds, against the current time in milliseconds divided
			// by 1000. For example, vip_util 1700000100 against a current 1700000000 shows the
			// badge. Zero or negative means no VIP.
			long viptime = user.getVip_util();
			if (viptime > 0) {
				long current = DateUtil.getCurrentMS() / 1000l;
				if (current < viptime) {
					holder.iv_vip.setVisibility(View.VISIBLE);
				} else {
					holder.iv_vip.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.iv_vip.setVisibility(View.INVISIBLE);
			}

			// Ranks with no LevelTable entry hide the whole level badge instead of showing an
			// empty one.
			LevelTable levelTable = App.getApp().getLevel(user.getRank_id());
			if (levelTable == null) {
				holder.levelRL.setVisibility(View.INVISIBLE);
			} else {
				holder.levelRL.setVisibility(View.VISIBLE);
				ImageUtil.showUrl(getContext(), holder.iv_level, NetConfig.getImageUrl(levelTable.getImg()));
				holder.tv_level.setText(levelTable.getLevel());
			}

			String sign = user.getSummary();
			if (TextUtils.isEmpty(sign)) {
				holder.tv_sign.setVisibility(View.GONE);
			} else {
				holder.tv_sign.setText(sign);
				holder.tv_sign.setVisibility(View.VISIBLE);
			}

			// The status icon is always hidden in the friends list.
			holder.iv_status.setVisibility(View.GONE);

			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listener != null){
						listener.onClickItem(user.getId(),user.getNickname());
					}
				}
			});


		}


	}


	/**
	 * Row holder for the conversations list (item_conversation), with extra views for the last
	 * message, unread count and time.
	 */
	private class ConversationHolder extends RecyclerView.ViewHolder {

		@LibRecInject(R.id.levelRL)
		public RelativeLayout levelRL;

        @LibRecInject(R.id.iv_level)
        public ImageView iv_level;
		@LibRecInject(R.id.iv_vip)
		public ImageView iv_vip;
		@LibRecInject(R.id.iv_avatar)
		public ImageView iv_avatar;
		@LibRecInject(R.id.iv_gender)
		public ImageView iv_gender;
		@LibRecInject(R.id.tv_nick)
		public TextView tv_nick;
		@LibRecInject(R.id.tv_message)
		public TextView tv_message;
		@LibRecInject(R.id.tv_unread)
		public TextView tv_unread;
        @LibRecInject(R.id.tv_level)
        public TextView tv_level;
		@LibRecInject(R.id.tv_time)
		public TextView tv_time;

		public ConversationHolder(View itemView) {
			super(itemView);
		}
	}

	private class ConversationAdapter extends BaseAdapter<ConversationHolder, ConversationTable> {


		public ConversationAdapter(Context context, ArrayList<ConversationTable> datas) {
			super(context, datas);
		}

		@Override
		public View createItemView(ViewGroup parent, int viewType) {
			return LayoutInflater.from(getContext()).inflate(R.layout.item_conversation, parent, false);
		}

		@Override
		protected ConversationHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
			return new ConversationHolder(itemView);
		}

		@Override
		protected void afterBindViewHolder(ConversationHolder holder, final int position) {
			ConversationTable item = getItem(position);
			UserDetailResponse user = item.getUserDetail();
			// With a cached user detail, the row uses its profile data. Without one, it falls back
			// to the remote name and avatar stored on the conversation, and hides gender, level
			// and VIP.
			if (user != null) {
				holder.iv_gender.setVisibility(View.VISIBLE);
                // levelRL is made visible first so a recycled row that was hidden before is shown
                // again. It is re-hidden below only when the rank has no level entry.
                holder.levelRL.setVisibility(View.VISIBLE);
				holder.tv_nick.setText(user.getNickname());
				if (user.getGender() != null && user.getGender().equals("1")) {
					holder.iv_gender.setImageResource(R.drawable.gender_boy);
				} else {
					holder.iv_gender.setImageResource(R.drawable.gender_girl);
				}
				ImageUtil.showUrl(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));
				long viptime = user.getVip_util();
				if (viptime > 0) {
					long current = DateUtil.getCurrentMS() / 1000l;
					if (current < viptime) {
						holder.iv_vip.setVisibility(View.VISIBLE);
					} else {
						holder.iv_vip.setVisibility(View.INVISIBLE);
					}
				} else {
					holder.iv_vip.setVisibility(View.INVISIBLE);
				}

				LevelTable levelTable = App.getApp().getLevel(user.getRank_id());
				if (levelTable == null) {
					holder.levelRL.setVisibility(View.INVISIBLE);
				} else {
					ImageUtil.showUrl(getContext(), holder.iv_level, NetConfig.getImageUrl(levelTable.getImg()));
					holder.tv_level.setText(levelTable.getLevel());
				}
			} else {
				holder.tv_nick.setText(item.getRemotename());
				ImageUtil.showUrl(getContext(), holder.iv_avatar, 100, 100, item.getRemoteavatar());
				holder.iv_gender.setVisibility(View.INVISIBLE);
				holder.levelRL.setVisibility(View.INVISIBLE);
				holder.iv_vip.setVisibility(View.INVISIBLE);
			}

			// 0: text, 1: picture, 2: voice
			switch (item.getType()) {
				case 0:
					holder.tv_message.setText(item.getText());
					break;
				case 1:
					// Picture and voice messages show a bracketed placeholder instead of content.
					// Any type other than 0 to 2 leaves tv_message untouched.
					holder.tv_message.setText("[图片]");
					break;
				case 2:
					holder.tv_message.setText("[语音]");
					break;
			}

			long unRead = item.getUnreadcount();
			// Zero or negative counts hide the badge; otherwise the raw number is shown, e.g. 3
			// gives "3".
			if (unRead <= 0) {
				holder.tv_unread.setVisibility(View.INVISIBLE);
			} else {
				holder.tv_unread.setVisibility(View.VISIBLE);
				String unReadStr = String.valueOf(unRead);
				holder.tv_unread.setText(unReadStr);
			}
			// Time is formatted as month-day plus hour via DateUtil.getFixedTime.
			holder.tv_time.setText(DateUtil.getFixedTime(item.getTime(), "MM-dd HH时"));

			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Looks up the row through the position captured at bind time, then reports
					// the remote id and name, not the local conversation id.
					ConversationTable conversation = mConversations.get(position);
					if (listener != null) {
						listener.onClickItem(conversation.getRemoteid(), conversation.getRemotename());
					}
				}
			});
		}

	}

	/**
	 * Reads all conversations belonging to the logged-in user off the main thread. onPostExecute
	 * then replaces mConversations on the main thread and refreshes the adapter.
	 */
	private class QueryConversationListTask extends AsyncTask<Void, Void, ArrayList<ConversationTable>> {

		@Override
		protected ArrayList<ConversationTable> doInBackground(Void... params) {
			ArrayList<ConversationTable> list = (ArrayList<ConversationTable>) ConversationTableManager.getInstance().findBySelf(App.getApp().getUserInfo().getUserid());
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<ConversationTable> result) {
			mConversations.clear();
			// A null or empty result leaves the list empty, so the conversation tab shows no rows.
			if (result != null && result.size() != 0) {
				mConversations.addAll(result);
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Concrete class with an empty default method; callers subclass it and override onClickItem.
	 * With no listener set, row taps do nothing.
	 */
	public static class Listener {
		public void onClickItem(String userid, String username) {
		}
	}

}
