/*
 * Shows a two-column grid of game rooms fetched from the server, with a header that shows the
 * user's balance and has buttons to top it up or enter a room by password. The list and its
 * adapter are created once in afterOnCreate; the first load and every pull-down refresh then call
 * getGames, which empties and refills that same list in place. A failed or finished request hides
 * the progress overlay and closes the pull header through mHandler. The balance is reread from the
 * App's user info each time the fragment resumes or is shown again.
 */
package com.bratetix.iddzb.module.found.game;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.bratetix.iddzb.application.base.BaseFragment;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.module.personal.mine.MyBalanceActivity;
import com.bratetix.iddzb.module.room.PasswordEntryActivity;
import com.bratetix.iddzb.module.room.WatchLiveActivity;
import com.bratetix.iddzb.pojo.game.GameListResponse;
import com.bratetix.iddzb.util.HttpUtils;
import com.bratetix.iddzb.util.ImageUtil;
import com.bratetix.iddzb.widget.view.MyRecyclerView;

import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.pulllayout.PullLayout;
import lib.recyclerview.inject.LibRecInject;
import lib.util.DisplayUtil;

public class GameListFragment extends BaseFragment {
    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.appbar)
    private AppBarLayout appbar;
    @Inject(R.id.tv_youxibi)
    private TextView tv_youxibi;
    @Inject(R.id.iv_plus)
    private ImageView iv_plus;
    @Inject(R.id.rv_games)
    private MyRecyclerView rv_games;
    @Inject(R.id.iv_entermima)
    private ImageView iv_entermima;
    /**
     * The adapter is built over the same mGames instance that getGames clears and refills, so the
     * list must be changed in place and never replaced with a new object.
     */
    private GameAdapter mGameAdapter;
    private ArrayList<GameListResponse.GameItem> mGames;

    private class GameAdapter extends BaseAdapter<GameHolder, GameListResponse.GameItem> {

        public GameAdapter(Context context, ArrayList<GameListResponse.GameItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_game_card_list, parent, false);
        }

        @Override
        protected GameHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new GameHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(GameHolder holder, int position) {
            // Card height is half the screen width times 1.4; for a 1080 px wide screen, 1080 / 2
            // = 540 by integer division, and 540 * 1.4f = 756 px.
            int imgHei = (int) (DisplayUtil.getDisplayMetrics(getContext()).widthPixels / 2 * 1.4f);
            holder.itemView.getLayoutParams().height = imgHei;

            int padbase = DisplayUtil.dip2px(10, getContext());

            // With two columns, even positions sit in the left column; padbase of 10 dp at density
            // 3 is 30 px, giving 45 px outer and 15 px inner padding, so both columns keep an
            // equal 60 px horizontal total.
            if(position % 2 == 0){

                holder.itemView.setPadding((int)(padbase*1.5f),padbase,(int)(padbase*0.5f),0);
            }else{
                holder.itemView.setPadding((int)(padbase*0.5f),padbase,(int)(padbase*1.5f),0);

            }
            final GameListResponse.GameItem item = getItem(position);
            holder.tv_num.setText(String.valueOf(item.getOnline()));
            ImageUtil.showUrl(getContext(), holder.iv_ico, item.getImgbig());
            // The listener is reassigned on every bind because holders are recycled and must not
            // keep an earlier item's room number.
            holder.tv_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), WatchLiveActivity.class);
                    intent.putExtra("roomnumber", item.getRoomnumber());
                    intent.putExtra("mode", 1);
                    getContext().startActivity(intent);
                }
            });
        }
    }

    private class GameHolder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.iv_ico)
        public ImageView iv_ico;
        @LibRecInject(R.id.tv_num)
        public TextView tv_num;
        @LibRecInject(R.id.tv_play)
        public TextView tv_play;

        public GameHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_gamelist);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_plus.setOnClickListener(this);
        iv_entermima.setOnClickListener(this);
        // Pulling the header down reloads the whole list; there is no paging here because the
        // footer is disabled in afterOnCreate.
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullToRefreshLayout) {
                getGames();
            }
        });
        appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The pull header is only armed when the app bar is fully expanded (offset 0), so
                // a pull-down while it is collapsed scrolls the bar instead of starting a refresh.
                pullView.setCanPullHead(verticalOffset == 0);
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_plus:
                startActivity(MyBalanceActivity.class);
                break;
            case R.id.iv_entermima:

                // mode 0 is passed to the password screen, unlike the mode 1 the grid cards send
                // when they open a room directly.
                Intent pwdintent = new Intent(getActivity(),PasswordEntryActivity.class);
                pwdintent.putExtra("mode",0);
                startActivity(pwdintent);
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        pullView.setPullableView(rv_games);
        pullView.setNeedFooter(false);
        pullView.setFooterStayTime(0);
        pullView.setDelayDist(150);

        // initGameList must run before getGames, because the response callback writes into mGames
        // and notifies mGameAdapter.
        initGameList();
        showBbProgress();
        getGames();
    }


    @Override
    public void onResume() {
        super.onResume();
        // The balance is reread here because another screen, such as the top-up screen opened from
        // iv_plus, may have changed it.
        tv_youxibi.setText(App.getApp().getUserInfo().getBalance());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A fragment shown again with show()/hide() gets no onResume, so the balance is also
        // refreshed when it becomes visible.
        if(hidden == false){
            tv_youxibi.setText(App.getApp().getUserInfo().getBalance());
        }
    }

    private void initGameList() {
        mGames = new ArrayList<>();
        mGameAdapter = new GameAdapter(getActivity(), mGames);
        rv_games.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        rv_games.setAdapter(mGameAdapter);
    }

    /**
     * Requests the list with datatype "room"; a response is used only when its api_code is "200",
     * and otherwise the current list is left as it is.
     */
    private void getGames() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("datatype", "room");
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/game/list?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                // On a network error the list is untouched, but the overlay and the pull header
                // still have to be closed or they would stay on screen.
                dismissBbProgress();
                stopRefresh();


            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    TypeToken<GameListResponse> typeToken = new TypeToken<GameListResponse>() {
                    };
                    java.lang.reflect.Type type = typeToken.getType();
                    GameListResponse responseResult = gson.fromJson(string, type);
                    if (responseResult.getApi_code().equals("200")) {
                        ArrayList<GameListResponse.GameItem> games = responseResult.getData();

                        // The list is cleared before the new data is added, so an empty or null
                        // data array leaves an empty grid instead of stale cards.
                        mGames.clear();
                        if (games != null && games.size() != 0) {
                            mGames.addAll(games);
                        }
                        mGameAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {

                }
                // These run after the try block, so the overlay and the refresh header are closed
                // even when parsing throws or the code is not "200".
                dismissBbProgress();
                stopRefresh();
            }


        });
    }


    /**
     * Finishing the header goes through mHandler, so headFinish runs on the handler's thread
     * rather than directly inside the HTTP callback.
     */
    private void stopRefresh() {
        mHandler.sendEmptyMessage(0);
    }

    /**
     * Message 0 is the only one handled and means the pull-down refresh has ended.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    pullView.headFinish();
                    break;
            }
        }
    };
}
