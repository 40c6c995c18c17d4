/*
 * Shows the signed-in user's level from data App already holds, with no network call:
 * afterOnCreate turns off the pull header and footer, then showInfo reads the cached UserInfo,
 * looks up the level row for its rank id and fills the labels and the progress bar. The back arrow
 * just finishes the activity.
 */
package com.bratetix.iddzb.module.personal.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.base.BaseActivity;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.db.level.LevelTable;
import com.bratetix.iddzb.entity.UserInfo;

import lib.progressbar.roundcorner.RoundCornerProgressBar;
import lib.pulllayout.PullLayout;

public class MyLevelActivity extends BaseActivity {

    @Inject(R.id.iv_back)
    private ImageView iv_back;

    @Inject(R.id.tv_level)
    private TextView tv_level;
    @Inject(R.id.tv_levelname)
    private TextView tv_levelname;
    @Inject(R.id.tv_exp)
    private TextView tv_exp;
    @Inject(R.id.progress)
    private RoundCornerProgressBar progress;
    @Inject(R.id.pullView)
    private PullLayout pullView;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_mylevel);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        pullView.setNeedFooter(false);
        pullView.setNeedHeader(false);

        showInfo();
    }

    private void showInfo() {
        UserInfo info = App.getApp().getUserInfo();
        // An empty or null rank id falls back to fixed level-1 text and an empty bar, with max 100
        // and progress 0.
        if (TextUtils.isEmpty(info.getRankid())) {
            tv_level.setText("LV 1");
            tv_levelname.setText("1级");
            progress.setMax(100);
            progress.setProgress(0);
            tv_exp.setText("0/0");
        } else {
            LevelTable levelTable = App.getApp().getLevel(info.getRankid());
            // If no level row matches the rank id, the views keep whatever the layout gave them.
            if (levelTable != null) {
                tv_levelname.setText(levelTable.getName());
                tv_level.setText("LV " + levelTable.getLevel());
                // Progress is measured inside the level's band, not from zero: with min "100", max
                // "300" and exp 150, d is 50 and total is 200, so the label reads 50/200. min and
                // max must be decimal strings, since parseLong throws otherwise.
                long d = info.getExp() - Long.parseLong(levelTable.getMin());
                long total = Long.parseLong(levelTable.getMax()) - Long.parseLong(levelTable.getMin());
                tv_exp.setText(d + "/" + total);
                progress.setMax(total);
                progress.setProgress(d);
            }
        }

    }
}
