/* Stand-in for the maker's lib.util.CountDownTimer, which can't be had: a count-down on the main thread that can be restarted. */
package lib.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * Counts down {@code millisInFuture} with a tick every {@code countDownInterval}, on the main
 * thread (whatever thread starts it): {@link #onStart()} when started, {@link #onTick(long)} with
 * the time left at each interval (the first right away), {@link #onFinish()} at the end.
 * {@link #cancel()} stops it without onFinish; {@link #reStart()} begins a fresh count whether or
 * not one is running; {@link #start()} on a running timer starts it over as well.
 */
public abstract class CountDownTimer {

    private static final int MSG = 1;

    private final long millisInFuture;
    private final long countDownInterval;
    private long stopTimeInFuture;
    private boolean cancelled = true;
    private int generation;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            synchronized (CountDownTimer.this) {
                if (cancelled) {
                    return;
                }
                long left = stopTimeInFuture - SystemClock.elapsedRealtime();
                if (left <= 0) {
                    cancelled = true;
                    onFinish();
                    return;
                }
                long start = SystemClock.elapsedRealtime();
                onTick(left);
                if (cancelled) {
                    return;
                }
                long tickTook = SystemClock.elapsedRealtime() - start;
                long delay;
                if (left < countDownInterval) {
                    delay = left - tickTook;
                    if (delay < 0) {
                        delay = 0;
                    }
                } else {
                    delay = countDownInterval - tickTook;
                    while (delay < 0) {
                        delay += countDownInterval;
                    }
                }
                sendMessageDelayed(obtainMessage(MSG), delay);
            }
        }
    };

    /**
     * @param millisInFuture    how long the count runs from {@link #start()}
     * @param countDownInterval the time between {@link #onTick(long)} calls
     */
    public CountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval > 0 ? countDownInterval : 1;
    }

    /** Starts the count (over, if it runs). onStart is called on the main thread first. */
    public final synchronized CountDownTimer start() {
        handler.removeMessages(MSG);
        cancelled = false;
        final int startGeneration = ++generation;
        stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            begin();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (CountDownTimer.this) {
                        if (!cancelled && generation == startGeneration) {
                            begin();
                        }
                    }
                }
            });
        }
        return this;
    }

    /** Cancels a running count (no onFinish) and starts a fresh one. */
    public final synchronized CountDownTimer reStart() {
        cancel();
        return start();
    }

    /** Stops the count; onFinish is not called. */
    public final synchronized void cancel() {
        cancelled = true;
        generation++;
        handler.removeMessages(MSG);
    }

    private void begin() {
        stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture;
        onStart();
        if (cancelled) {
            return;
        }
        if (millisInFuture <= 0) {
            cancelled = true;
            onFinish();
            return;
        }
        handler.removeMessages(MSG);
        handler.sendMessage(handler.obtainMessage(MSG));
    }

    /** Called when the count starts, before the first tick. Does nothing by default. */
    public void onStart() {
    }

    /** Called at each interval with the time left, in milliseconds. */
    public abstract void onTick(long millisUntilFinished);

    /** Called when the time is up. */
    public abstract void onFinish();
}
