package com.bratetix.iddzb.application.abs;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Base of the application object. It keeps the stack of live activities: AbsBaseActivity pushes
 * each activity in onCreate and drops it in onDestroy, so the top of the stack is the activity
 * created last that is still alive.
 */
public abstract class AbsApp extends Application {

    private final Stack<Activity> mActivityStack = new Stack<>();

    /**
     * Pushes the activity on top. An activity already on the stack is moved to the top rather than
     * held twice.
     */
    public void addActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        synchronized (mActivityStack) {
            mActivityStack.remove(activity);
            mActivityStack.push(activity);
        }
    }

    /**
     * Drops the activity wherever it sits; an activity that is not on the stack is ignored.
     */
    public void removeActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        synchronized (mActivityStack) {
            mActivityStack.remove(activity);
        }
    }

    /**
     * The live stack itself, not a copy: peek() is the top activity and iteration runs from the
     * oldest to the newest. peek() throws EmptyStackException when no activity is alive.
     */
    public Stack<Activity> getActivityStack() {
        return mActivityStack;
    }

    /**
     * Finishes every activity on the stack and empties it; the process stays alive, so a caller
     * may start a new activity (such as the login screen) right after.
     */
    public void exitApplication() {
        exitApplication(false);
    }

    /**
     * Finishes every activity on the stack, newest first, and empties it. With killProcess the
     * process is ended afterwards as well.
     */
    public void exitApplication(boolean killProcess) {
        ArrayList<Activity> activities;
        synchronized (mActivityStack) {
            activities = new ArrayList<>(mActivityStack);
            mActivityStack.clear();
        }
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        if (killProcess) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
