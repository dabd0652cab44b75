// Stand-in for the support-v4 android.support.v4.app.FragmentManager: keeps the added fragments and the back stack,
// runs committed transactions on the main looper and moves its fragments along with its host (activity or parent).
package android.support.v4.app;

import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class FragmentManager {
    final FragmentActivity mActivity;
    final Fragment mParent;
    final ArrayList<Fragment> mAdded = new ArrayList<>();
    /** Added fragments plus removed ones kept (without a view) by a back stack entry. */
    final ArrayList<Fragment> mActive = new ArrayList<>();
    final ArrayList<FragmentTransaction> mBackStack = new ArrayList<>();
    private final ArrayList<Runnable> mPending = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mCurState = Fragment.INITIALIZING;
    private boolean mExecuting;

    FragmentManager(FragmentActivity activity, Fragment parent) {
        mActivity = activity;
        mParent = parent;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    /**
     * Pops the top back stack entry once the pending transactions have run.
     */
    public void popBackStack() {
        enqueue(new Runnable() {
            @Override
            public void run() {
                popBackStackState();
            }
        });
    }

    public boolean popBackStackImmediate() {
        execPendingActions();
        return popBackStackState();
    }

    public int getBackStackEntryCount() {
        return mBackStack.size();
    }

    public Fragment findFragmentById(int id) {
        for (int i = mAdded.size() - 1; i >= 0; i--) {
            if (mAdded.get(i).mContainerId == id) {
                return mAdded.get(i);
            }
        }
        return null;
    }

    public Fragment findFragmentByTag(String tag) {
        for (int i = mAdded.size() - 1; i >= 0; i--) {
            if (tag != null && tag.equals(mAdded.get(i).mTag)) {
                return mAdded.get(i);
            }
        }
        return null;
    }

    void enqueue(Runnable action) {
        mPending.add(action);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                execPendingActions();
            }
        });
    }

    boolean execPendingActions() {
        if (mExecuting || mPending.isEmpty()) {
            return false;
        }
        mExecuting = true;
        try {
            while (!mPending.isEmpty()) {
                mPending.remove(0).run();
            }
        } finally {
            mExecuting = false;
        }
        return true;
    }

    private boolean popBackStackState() {
        if (mBackStack.isEmpty()) {
            return false;
        }
        mBackStack.remove(mBackStack.size() - 1).popFromBackStack();
        return true;
    }

    ViewGroup findContainer(int id) {
        View view = mParent != null ? (mParent.mView != null ? mParent.mView.findViewById(id) : null)
                : mActivity.findViewById(id);
        if (!(view instanceof ViewGroup)) {
            throw new IllegalArgumentException("No view found for id 0x" + Integer.toHexString(id));
        }
        return (ViewGroup) view;
    }

    void addFragment(Fragment fragment) {
        if (mAdded.contains(fragment)) {
            throw new IllegalStateException("Fragment already added: " + fragment);
        }
        mAdded.add(fragment);
        if (!mActive.contains(fragment)) {
            mActive.add(fragment);
        }
        fragment.mAdded = true;
        moveToState(fragment, mCurState);
        if (fragment.mHasMenu) {
            mActivity.invalidateOptionsMenu();
        }
    }

    /**
     * A fragment still held by a back stack entry keeps its instance state (CREATED); any other is
     * destroyed and detached.
     */
    void removeFragment(Fragment fragment) {
        mAdded.remove(fragment);
        fragment.mAdded = false;
        moveToState(fragment, isInBackStack(fragment) ? Fragment.CREATED : Fragment.INITIALIZING);
        if (fragment.mHasMenu) {
            mActivity.invalidateOptionsMenu();
        }
    }

    private boolean isInBackStack(Fragment fragment) {
        for (FragmentTransaction record : mBackStack) {
            if (record.references(fragment)) {
                return true;
            }
        }
        return false;
    }

    void moveToState(Fragment fragment, int newState) {
        if (!fragment.mAdded) {
            newState = Math.min(newState, Fragment.CREATED);
        }
        newState = Math.min(newState, mCurState);
        while (fragment.mState < newState) {
            fragment.performStepUp(this);
        }
        while (fragment.mState > newState) {
            fragment.performStepDown();
        }
        if (fragment.mState == Fragment.INITIALIZING) {
            mActive.remove(fragment);
        }
    }

    /**
     * Follows the host's state: the activity's lifecycle or the parent fragment's state.
     */
    void dispatchStateChange(int state) {
        mCurState = state;
        for (Fragment fragment : new ArrayList<>(mActive)) {
            moveToState(fragment, state);
        }
    }

    boolean dispatchCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        boolean show = false;
        for (Fragment fragment : new ArrayList<>(mAdded)) {
            if (fragment.mHasMenu) {
                show = true;
                fragment.onCreateOptionsMenu(menu, inflater);
            }
            if (fragment.mChildFragmentManager != null) {
                show |= fragment.mChildFragmentManager.dispatchCreateOptionsMenu(menu, inflater);
            }
        }
        return show;
    }

    boolean dispatchPrepareOptionsMenu(Menu menu) {
        boolean show = false;
        for (Fragment fragment : new ArrayList<>(mAdded)) {
            if (fragment.mHasMenu) {
                show = true;
                fragment.onPrepareOptionsMenu(menu);
            }
            if (fragment.mChildFragmentManager != null) {
                show |= fragment.mChildFragmentManager.dispatchPrepareOptionsMenu(menu);
            }
        }
        return show;
    }

    boolean dispatchOptionsItemSelected(MenuItem item) {
        for (Fragment fragment : new ArrayList<>(mAdded)) {
            if (fragment.mHasMenu && fragment.onOptionsItemSelected(item)) {
                return true;
            }
            if (fragment.mChildFragmentManager != null
                    && fragment.mChildFragmentManager.dispatchOptionsItemSelected(item)) {
                return true;
            }
        }
        return false;
    }
}
