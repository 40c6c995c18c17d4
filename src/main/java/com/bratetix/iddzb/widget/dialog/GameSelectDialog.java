/*
 * Bottom sheet that loads games from the server when the dialog is created, shows them in a
 * four-column grid, and reports the tapped game to a Listener. afterOnCreate first builds mGames
 * and its adapter, then starts the request. The response callback refills that same list in place
 * and notifies the adapter, so the dialog and the adapter share one list object. A tapped cell
 * passes the game's id, name, height, address and full flag to the listener and dismisses the
 * dialog.
 */
package com.bratetix.iddzb.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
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
import com.bratetix.iddzb.application.base.BaseDialog;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.pojo.game.GameSelectResponse;
import com.bratetix.iddzb.util.HttpUtils;
import com.bratetix.iddzb.util.ImageUtil;
import com.bratetix.iddzb.widget.view.MyRecyclerView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.recyclerview.GridLayoutManager;
import lib.recyclerview.inject.LibRecInject;
import lib.util.DisplayUtil;

/**
 * 游戏选择弹窗
 */
public class GameSelectDialog extends BaseDialog {

    private Listener listener;

    @Inject(R.id.rv_games)
    private MyRecyclerView rv_games;
    /**
     * Handed to the adapter by reference and only cleared and refilled, never reassigned, so the
     * adapter always sees the current data.
     */
    private ArrayList<GameSelectResponse.GameItem> mGames;
    private Adapter mAdapter;

    public GameSelectDialog(@NonNull Context context) {
        // The one-argument constructor defaults to the giftdialog style.
        super(context, R.style.giftdialog);
    }

    public GameSelectDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected GameSelectDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_gameselect);
    }

    @Override
    protected void initViews() {
        initWindow(1, 0.4f, Gravity.BOTTOM);
    }

    @Override
    protected void onSetListener() {

    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // initList must run before getGames, because the response callback writes to mGames and
        // mAdapter.
        initList();
        getGames();
    }

    private void initList() {
        mGames = new ArrayList<>();
        mAdapter = new Adapter(getActivity(), mGames);
        rv_games.setLayoutManager(new GridLayoutManager(getContext(), 4));
        rv_games.setAdapter(mAdapter);
    }

    private void getGames() {
        // The request is sent with null parameters, and the body is parsed as a
        // GameSelectResponse.
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/game?", null, new HttpListener() {
            @Override
            public void onHttpSuccess(String string) {

                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<GameSelectResponse>() {
                    }.getType();
                    GameSelectResponse responseResult = gson.fromJson(string, type);
                    // Only an api_code of "200" touches the list; any other code keeps the
                    // previous contents. A null or empty data array still clears the list, leaving
                    // the grid empty. Parse errors, including a null api_code, are swallowed.
                    if (responseResult.getApi_code().equals("200")) {
                        ArrayList<GameSelectResponse.GameItem> games = responseResult.getData();
                        mGames.clear();
                        if (games != null && games.size() != 0) {
                            mGames.addAll(games);
                        }
                        mAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {
                }
                // Called on success, on swallowed parse errors and in onException, so the progress
                // indicator is dismissed however the request ends.
                dismissBbProgress();
            }

            @Override
            public void onException(Throwable e) {
                dismissBbProgress();
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private class Adapter extends BaseAdapter<Holder, GameSelectResponse.GameItem> {

        public Adapter(Context context, ArrayList<GameSelectResponse.GameItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_gamelist_select, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            GameSelectResponse.GameItem item = getItem(position);
            // Each cell is a quarter of the screen width to match the four-column grid, e.g. 1080
            // px gives 270 px cells.
            holder.itemView.getLayoutParams().width = DisplayUtil.getDisplayMetrics(getContext()).widthPixels / 4;
            holder.tv_name.setText(item.getName());
            ImageUtil.showUrl(getContext(), holder.iv_ico, 150, 150, item.getIcon());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener the tap does nothing and the dialog stays open.
                    if (listener != null) {
                        listener.onSelected(item.getGameid(), item.getName(),item.getHeight(),item.getHttp_address(),item.getFull());
                        dismiss();
                    }
                }
            });
        }
    }

    private class Holder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.iv_ico)
        public ImageView iv_ico;

        @LibRecInject(R.id.tv_name)
        public TextView tv_name;

        public Holder(View itemView) {
            super(itemView);
        }
    }

    /**
     * An empty base class, so callers override onSelected only.
     */
    public static class Listener {
        public void onSelected(String code, String name,String height,String url,String full) {

        }
    }
}
