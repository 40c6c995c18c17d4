/*
 * Shows one or more images full screen in a swipeable ConvenientBanner, one LargePhotoFragment per
 * page. onGetIntent builds the list of pages from the "list" extra, or from the single "photo"
 * extra when the list is empty, and drops null entries. afterOnCreate then binds that list to the
 * banner, sets up the indicator and looping, and jumps to the "position" extra. The back view
 * closes the screen.
 */
package com.bratetix.iddzb.widget.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.adapter.BaseListFragmentAdapter;
import com.bratetix.iddzb.application.base.BaseActivity;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.widget.fragment.LargePhotoFragment;
import com.bratetix.iddzb.widget.fragment.LargePhotoFragment.Imag;

import java.util.ArrayList;

import lib.viewpager.banner.ConvenientBanner;

public class LargePhotoActivity extends BaseActivity {


    /**
     * Filled by the Inject annotation with the view of this id. Its use in afterOnCreate relies on
     * that injection having run first.
     */
    @Inject(R.id.cb_photo)
    private ConvenientBanner cb_photo;


    @Inject(R.id.backRL)
    private RelativeLayout backRL;

    private ArrayList<LargePhotoFragment.Imag> mImages;
    private Imag mPhoto;
    /**
     * Starting page taken from the "position" extra, 0 when absent. It is not checked against the
     * list size here.
     */
    private int currentPosition;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_largephoto);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        backRL.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backRL:
                finish();
                break;
        }
    }

    @Override
    protected void onGetIntent(Intent intent) {
        currentPosition = intent.getIntExtra("position", 0);
        mImages = (ArrayList<Imag>) intent.getSerializableExtra("list");
        mPhoto = (Imag) intent.getSerializableExtra("photo");
        // A missing or empty list falls back to a one-item list holding the photo extra. If both
        // are missing, mImages stays as it was, and the loop below needs it non-null.
        if (mImages == null || mImages.size() == 0) {
            if (mPhoto != null) {
                mImages = new ArrayList<>();
                mImages.add(mPhoto);
            }
        }

        // Nulls are first collected and then removed in one call, because removing inside the
        // for-each loop would throw ConcurrentModificationException.
        ArrayList<Imag> emptys = new ArrayList<>();
        for (Imag img : mImages) {
            if (img == null) {
                emptys.add(img);
            }
        }
        mImages.removeAll(emptys);

    }


    /**
     * Uses mImages as filtered by onGetIntent.
     */
    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        FragmentAdapter adapter = new FragmentAdapter(this, getSupportFragmentManager(), mImages);
        cb_photo.setAdapter(adapter);
        // With one image the indicator is hidden and looping is off, so the single page cannot be
        // swiped around to itself.
        if (mImages.size() == 1) {
            cb_photo.setPageIndicatorVisible(false);
            cb_photo.setCanLoop(false);
        } else {
            cb_photo.setPageIndicatorVisible(true);
            // The two drawables are the dot states for an unselected and a selected page, one dot
            // per image.
            cb_photo.setPageIndicator(new int[]{R.drawable.shape_indicator_no, R.drawable.shape_indicator_on}, mImages.size());
            cb_photo.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.BOTTOM, ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
            cb_photo.setPageIndicatorBacground(R.drawable.shape_indicator_on_largepic);
            cb_photo.setCanLoop(true);
        }
        cb_photo.setCurrentItem(currentPosition);

    }

    /**
     * Builds one LargePhotoFragment for each list position, passing it the Imag at that position.
     */
    private class FragmentAdapter extends BaseListFragmentAdapter<LargePhotoFragment, Imag> {

        public FragmentAdapter(Context context, FragmentManager fm, ArrayList<Imag> datas) {
            super(context, fm, datas);
        }

        @Override
        public LargePhotoFragment createFragment(int position) {
            LargePhotoFragment largePhotoFragment = new LargePhotoFragment((Imag) getItem(position));
            return largePhotoFragment;
        }
    }


}
