/*
 * Bottom sheet listing room games in a four-column grid. afterOnCreate builds the empty list and
 * its adapter, and each onShow requests the game list over HTTP. On a 200 api_code, the reply
 * replaces the list contents and the adapter is refreshed. Tapping a game builds a GameEvent with
 * the game's display settings and a page URL carrying the user's token, id and number plus the
 * room number. It posts the event on the EventBus and closes the dialog.
 */
package com.bratetix.iddzb.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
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
import com.bratetix.iddzb.application.base.BaseDialog;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.entity.event.GameEvent;
import com.bratetix.iddzb.pojo.game.GameListResponse;
import com.bratetix.iddzb.util.HttpUtils;
import com.bratetix.iddzb.util.ImageUtil;
import com.bratetix.iddzb.widget.view.MyRecyclerView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.recyclerview.GridLayoutManager;
import lib.recyclerview.inject.LibRecInject;
import lib.util.DisplayUtil;

import org.greenrobot.eventbus.EventBus;

public class RoomGameListDialog extends BaseDialog implements DialogInterface.OnShowListener {

    @Inject(R.id.rv_gamelist)
    private MyRecyclerView rv_games;
    /**
     * The adapter holds this same list instance. After initList, the list is only cleared and
     * refilled, never replaced, so the adapter keeps seeing the updates.
     */
    private ArrayList<GameListResponse.GameItem> mGames;
    private GameAdapter mGameAdapter;
    private String mRoomNumber;

    public RoomGameListDialog(Context context) {
        super(context);
    }

    public RoomGameListDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected RoomGameListDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_roomgamelist);
    }

    @Override
    protected void initViews() {
        initWindow(1, 0.4f, Gravity.BOTTOM);
    }

    @Override
    protected void onSetListener() {

        setOnShowListener(this);

    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        initList();
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Fetches on every show, so reopening the same instance reloads the grid. It relies on
        // initList having already created mGames and the adapter.
        getGames();
    }

    public void setRoomNumber(String mRoomNumber) {
        this.mRoomNumber = mRoomNumber;
    }

    private void initList() {
        mGames = new ArrayList<>();
        mGameAdapter = new GameAdapter(getContext(), mGames);
        // The grid uses four columns, which matches the quarter-width cells set in
        // afterBindViewHolder.
        rv_games.setLayoutManager(new GridLayoutManager(getContext(), 4));
        rv_games.setAdapter(mGameAdapter);
    }

    private void getGames() {
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/game/list?", null, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                super.onException(e);
            }

            @Override
            public void onHttpSuccess(String string) {
                super.onHttpSuccess(string);
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<GameListResponse>() {
                    }.getType();
                    GameListResponse responseResult = gson.fromJson(string, type);
                    // Any other api_code leaves the current list as it was. A null response or a
                    // parse error throws into the catch before the list is touched.
                    if (responseResult.getApi_code().equals("200")) {
                        ArrayList<GameListResponse.GameItem> games = responseResult.getData();
                        // Clearing before adding keeps repeated shows from stacking duplicate
                        // entries. A null or empty data array leaves the grid empty.
                        mGames.clear();
                        if (games != null && games.size() != 0) {
                            mGames.addAll(games);
                        }
                        mGameAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {
                }

            }
        });
    }

    private class GameAdapter extends BaseAdapter<GameHolder, GameListResponse.GameItem> {

        public GameAdapter(Context context, ArrayList<GameListResponse.GameItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_room_gamelist, parent, false);
        }

        @Override
        protected GameHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new GameHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(GameHolder holder, int position) {
            final GameListResponse.GameItem item = getItem(position);
            // Each cell takes a quarter of the screen width to match the four columns; for
            // example, a 1080 px wide screen gives 270 px cells.
            holder.itemView.getLayoutParams().width = DisplayUtil.getDisplayMetrics(getContext()).widthPixels / 4;
            holder.tv_num.setText(String.valueOf(item.getOnline()));
            holder.tv_name.setText(item.getName());
            // Icons are requested at 150 by 150 through ImageUtil.
            ImageUtil.showUrl(getContext(), holder.iv_ico, 150, 150, item.getIcon());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GameEvent event = new GameEvent();
                    // Full, height and touch height are copied from the item so the receiver can
                    // size the game page.
                    event.setFull(item.getFull());
                    event.setHeight(item.getHeight());
                    event.setTouchheight(item.getTouch_height());
                    // mRoomNumber and the user fields are read at tap time, so the latest
                    // setRoomNumber value and current user info go into the URL.
                    event.setUrl(NetConfig.HOST + "v2/goto_game_page?gameid=" + item.getId()
                            + "&token=" + App.getApp().getUserInfo().getToken()
                            + "&userid=" + App.getApp().getUserInfo().getUserid()
                            + "&usernumber=" + App.getApp().getUserInfo().getUserNumber()
                            + "&roomnumber=" + mRoomNumber
                            + "&platform=android");
                    EventBus.getDefault().post(event);
                    // Posting happens before the dismiss, so subscribers get the event while the
                    // dialog is still open.
                    dismiss();
                }
            });
        }
    }

    private class GameHolder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.iv_ico)
        public ImageView iv_ico;
        @LibRecInject(R.id.tv_name)
        public TextView tv_name;
        @LibRecInject(R.id.tv_num)
        public TextView tv_num;

        public GameHolder(View itemView) {
            super(itemView);
        }
    }
}
