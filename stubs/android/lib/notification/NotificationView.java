/*
 * Stand-in for the maker's lib.notification.NotificationView, which can't be had: shows a view for a
 * while at the top of a container of an activity (the ViewGroup with the id given, else the
 * activity's content), coming and going as its Effects say, timed by its Configuration. Notices
 * shown into the same container take turns, first come first shown. show() may be called from any
 * thread.
 */
package lib.notification;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.LinkedList;
import java.util.WeakHashMap;

public class NotificationView {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Per container: the notices waiting, the first one being shown.
     */
    private static final WeakHashMap<ViewGroup, LinkedList<NotificationView>> QUEUES = new WeakHashMap<>();

    private final Activity mActivity;
    private final Effects mEffects;
    private final int mContainerId;
    private final View mView;
    private final Configuration mConfiguration;
    private ViewGroup mContainer;

    private NotificationView(Activity activity, Effects effects, int containerId, View view, Configuration configuration) {
        mActivity = activity;
        mEffects = effects;
        mContainerId = containerId;
        mView = view;
        mConfiguration = configuration != null ? configuration : new Configuration.Builder().build();
    }

    public static NotificationView build(Activity activity, Effects effects, int containerId, View view, Configuration configuration) {
        return new NotificationView(activity, effects, containerId, view, configuration);
    }

    public void show() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    show();
                }
            });
            return;
        }
        if (mActivity.isFinishing()) {
            return;
        }
        View found = mActivity.findViewById(mContainerId);
        mContainer = found instanceof ViewGroup ? (ViewGroup) found : (ViewGroup) mActivity.findViewById(android.R.id.content);
        if (mContainer == null) {
            return;
        }
        // drop the queues of activities that are gone (their notices will never end)
        java.util.Iterator<LinkedList<NotificationView>> it = QUEUES.values().iterator();
        while (it.hasNext()) {
            LinkedList<NotificationView> q = it.next();
            if (q.isEmpty() || q.getFirst().mActivity.isFinishing()) {
                it.remove();
            }
        }
        LinkedList<NotificationView> queue = QUEUES.get(mContainer);
        if (queue == null) {
            queue = new LinkedList<>();
            QUEUES.put(mContainer, queue);
        }
        queue.add(this);
        if (queue.size() == 1) {
            enter();
        }
    }

    private void enter() {
        ViewGroup.LayoutParams lp;
        if (mContainer instanceof FrameLayout) {
            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else if (mContainer instanceof RelativeLayout) {
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp = rlp;
        } else {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (mView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
        mContainer.addView(mView, lp);
        int width = mContainer.getWidth() > 0 ? mContainer.getWidth() : mActivity.getResources().getDisplayMetrics().widthPixels;
        mView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        float hidden = -mView.getMeasuredHeight();
        switch (mEffects) {
            case slideOnTop:
            default:
                mView.setTranslationY(hidden);
                mView.animate().translationY(0).setDuration(mConfiguration.animDuration).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mView.animate().setListener(null);
                        MAIN.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                leave();
                            }
                        }, mConfiguration.displayDuration);
                    }
                }).start();
                break;
        }
    }

    private void leave() {
        float hidden = -(mView.getHeight() > 0 ? mView.getHeight() : mView.getMeasuredHeight());
        switch (mEffects) {
            case slideOnTop:
            default:
                mView.animate().translationY(hidden).setDuration(mConfiguration.animDuration).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mView.animate().setListener(null);
                        done();
                    }
                }).start();
                break;
        }
    }

    private void done() {
        mContainer.removeView(mView);
        LinkedList<NotificationView> queue = QUEUES.get(mContainer);
        if (queue == null) {
            return;
        }
        queue.remove(this);
        if (queue.isEmpty()) {
            QUEUES.remove(mContainer);
        } else if (!mActivity.isFinishing()) {
            queue.getFirst().enter();
        } else {
            QUEUES.remove(mContainer);
        }
    }
}
