/*
 * Base for the app's popup windows; it adds an empty click handler so subclasses can register
 * themselves as listeners.
 */
package com.bratetix.iddzb.application.base;

import android.content.Context;
import android.view.View;

import com.bratetix.iddzb.application.abs.AbsBasePopWindow;

public abstract class BasePopWindow extends AbsBasePopWindow implements View.OnClickListener {
    @Override
    public void onClick(View v) {

    }

    public BasePopWindow(Context context) {
        super(context);
    }
}
