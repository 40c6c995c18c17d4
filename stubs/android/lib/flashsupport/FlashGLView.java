/*
 * Stand-in for the maker's lib.flashsupport.FlashGLView, which can't be had (plain: a GL renderer, not
 * rebuilt): a view that shows nothing of its own. It keeps a display list (addChild / removeChild,
 * from any thread) and runs each object's animation clock: when its drawer's time is up, the
 * drawer's end callback is called on the main thread. onPause stops the clocks, onResume runs them
 * on.
 */
package lib.flashsupport;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class FlashGLView extends View {
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final ArrayList<Child> mChildren = new ArrayList<>();
    private boolean mResumed = true;

    private class Child implements Runnable {
        final DisplayObject object;
        long remaining;
        long startedAt;
        boolean ended;

        Child(DisplayObject object) {
            this.object = object;
            this.remaining = object.duration();
        }

        void start() {
            if (!ended && remaining >= 0) {
                startedAt = SystemClock.uptimeMillis();
                mMain.postDelayed(this, remaining);
            }
        }

        void stop() {
            if (!ended && remaining >= 0) {
                mMain.removeCallbacks(this);
                remaining = Math.max(0, remaining - (SystemClock.uptimeMillis() - startedAt));
            }
        }

        @Override
        public void run() {
            ended = true;
            object.animationEnded();
        }
    }

    public FlashGLView(Context context) {
        super(context);
    }

    public FlashGLView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mMain.post(r);
        }
    }

    public void addChild(final DisplayObject object) {
        onMain(new Runnable() {
            @Override
            public void run() {
                Child child = new Child(object);
                mChildren.add(child);
                if (mResumed) {
                    child.start();
                }
            }
        });
    }

    public void removeChild(final DisplayObject object) {
        onMain(new Runnable() {
            @Override
            public void run() {
                for (int i = mChildren.size() - 1; i >= 0; i--) {
                    Child child = mChildren.get(i);
                    if (child.object == object) {
                        mMain.removeCallbacks(child);
                        mChildren.remove(i);
                    }
                }
            }
        });
    }

    public void onResume() {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (!mResumed) {
                    mResumed = true;
                    for (Child child : new ArrayList<>(mChildren)) {
                        child.start();
                    }
                }
            }
        });
    }

    public void onPause() {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (mResumed) {
                    mResumed = false;
                    for (Child child : mChildren) {
                        child.stop();
                    }
                }
            }
        });
    }
}
