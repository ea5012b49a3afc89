/*
 * A helper that a Fragment drives from onActivityCreated, onResume, onPause and
 * setUserVisibleHint. It reports visibility through the UserVisibleCallback the fragment
 * implements. A child whose parent is hidden has its hint forced to false and is marked as
 * waiting. When the parent later becomes visible, the controller walks its child fragments and
 * restores the waiting ones; when the parent is hidden, it hides the visible children and marks
 * them as waiting.
 */
package com.lanrivik.library.views;

import android.support.v4.app.Fragment;

import java.util.List;

/**
 * 判断Fragment对用户是否可见：综合setUserVisibleHint、onResume/onPause和父Fragment的可见性，
 * 变化时回调UserVisibleCallback.onVisibleToUserChanged
 */
public class FragmentUserVisibleController {

    private Fragment fragment;
    private UserVisibleCallback userVisibleCallback;
    /**
     * Backing store a fragment can delegate its callback's waiting flag to.
     */
    private boolean waitingShowToUser;

    public FragmentUserVisibleController(Fragment fragment, UserVisibleCallback userVisibleCallback) {
        this.fragment = fragment;
        this.userVisibleCallback = userVisibleCallback;
    }

    /**
     * Checks the parent here because the parent fragment is attached by the time activity creation
     * is reported.
     */
    public void activityCreated() {
        // 父Fragment不可见时，子Fragment先隐藏，等父Fragment显示时再显示
        if (fragment.getUserVisibleHint() && isParentHidden()) {
            userVisibleCallback.setWaitingShowToUser(true);
            userVisibleCallback.callSuperSetUserVisibleHint(false);
        }
    }

    public void resume() {
        // resume and pause report a change only while the hint is true, marking the call with
        // invokeInResumeOrPause = true.
        if (fragment.getUserVisibleHint()) {
            userVisibleCallback.onVisibleToUserChanged(true, true);
        }
    }

    public void pause() {
        if (fragment.getUserVisibleHint()) {
            userVisibleCallback.onVisibleToUserChanged(false, true);
        }
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Showing a fragment under a hidden parent is deferred: the method returns before it
        // notifies anything or touches the children.
        if (isVisibleToUser && isParentHidden()) {
            userVisibleCallback.setWaitingShowToUser(true);
            userVisibleCallback.callSuperSetUserVisibleHint(false);
            return;
        }
        // Reports only while resumed; before that, resume() delivers the visible state.
        if (fragment.isResumed()) {
            userVisibleCallback.onVisibleToUserChanged(isVisibleToUser, false);
        }
        // The child fragment manager is used only once the fragment is added.
        if (!fragment.isAdded()) {
            return;
        }
        // 把可见性传给子Fragment
        List<Fragment> children = fragment.getChildFragmentManager().getFragments();
        for (Fragment child : children) {
            if (!(child instanceof UserVisibleCallback)) {
                continue;
            }
            UserVisibleCallback callback = (UserVisibleCallback) child;
            // For example, when the parent turns visible, a waiting child is cleared and shown;
            // when the parent turns hidden, a visible child is hidden and marked as waiting so it
            // comes back with the parent.
            if (isVisibleToUser && callback.isWaitingShowToUser()) {
                callback.setWaitingShowToUser(false);
                child.setUserVisibleHint(true);
            } else if (!isVisibleToUser && child.getUserVisibleHint()) {
                callback.setWaitingShowToUser(true);
                child.setUserVisibleHint(false);
            }
        }
    }

    private boolean isParentHidden() {
        Fragment parent = fragment.getParentFragment();
        return parent != null && !parent.getUserVisibleHint();
    }

    public boolean isVisibleToUser() {
        // Visible only when the fragment is both resumed and hinted visible.
        return fragment.isResumed() && fragment.getUserVisibleHint();
    }

    public boolean isWaitingShowToUser() {
        return waitingShowToUser;
    }

    public void setWaitingShowToUser(boolean waitingShowToUser) {
        this.waitingShowToUser = waitingShowToUser;
    }

    public interface UserVisibleCallback {
        void setWaitingShowToUser(boolean waitingShowToUser);

        boolean isWaitingShowToUser();

        boolean isVisibleToUser();

        void callSuperSetUserVisibleHint(boolean isVisibleToUser);

        void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause);
    }
}
