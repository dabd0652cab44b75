// Stand-in for the support-v4 android.support.v4.app.Fragment: a fragment driven by the stand-in FragmentManager
// (the framework Fragment cannot be its base: getActivity() and the manager getters are final there).
package android.support.v4.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    static final int INITIALIZING = 0;
    static final int CREATED = 1;
    static final int ACTIVITY_CREATED = 2;
    static final int STARTED = 3;
    static final int RESUMED = 4;

    int mState = INITIALIZING;
    FragmentActivity mActivity;
    FragmentManager mFragmentManager;
    FragmentManager mChildFragmentManager;
    Fragment mParentFragment;
    int mContainerId;
    String mTag;
    boolean mAdded;
    View mView;
    ViewGroup mContainer;
    boolean mHasMenu;
    LoaderManager mLoaderManager;

    private Bundle mArguments;
    private Fragment mTarget;

    public Fragment() {
    }

    public FragmentActivity getActivity() {
        return mActivity;
    }

    public Context getContext() {
        return mActivity;
    }

    public Resources getResources() {
        if (mActivity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        }
        return mActivity.getResources();
    }

    public final String getString(int resId) {
        return getResources().getString(resId);
    }

    public final String getString(int resId, Object... formatArgs) {
        return getResources().getString(resId, formatArgs);
    }

    public final CharSequence getText(int resId) {
        return getResources().getText(resId);
    }

    public void setArguments(Bundle args) {
        mArguments = args;
    }

    public final Bundle getArguments() {
        return mArguments;
    }

    public final int getId() {
        return mContainerId;
    }

    public final String getTag() {
        return mTag;
    }

    /**
     * The manager this fragment was added to; null while it is not attached.
     */
    public final FragmentManager getFragmentManager() {
        return mFragmentManager;
    }

    public final FragmentManager getChildFragmentManager() {
        if (mChildFragmentManager == null) {
            mChildFragmentManager = new FragmentManager(mActivity, this);
            mChildFragmentManager.dispatchStateChange(mState);
        }
        return mChildFragmentManager;
    }

    public final Fragment getParentFragment() {
        return mParentFragment;
    }

    public void setTargetFragment(Fragment fragment, int requestCode) {
        mTarget = fragment;
    }

    public final Fragment getTargetFragment() {
        return mTarget;
    }

    public final boolean isAdded() {
        return mActivity != null && mAdded;
    }

    public final boolean isResumed() {
        return mState >= RESUMED;
    }

    public View getView() {
        return mView;
    }

    public LoaderManager getLoaderManager() {
        if (mLoaderManager == null) {
            mLoaderManager = new LoaderManager(mState >= STARTED);
        }
        return mLoaderManager;
    }

    public void setHasOptionsMenu(boolean hasMenu) {
        if (mHasMenu != hasMenu) {
            mHasMenu = hasMenu;
            if (isAdded()) {
                mActivity.invalidateOptionsMenu();
            }
        }
    }

    public void startActivity(Intent intent) {
        requireActivity().startActivity(intent);
    }

    /**
     * The result comes back to this fragment's onActivityResult through the activity.
     */
    public void startActivityForResult(Intent intent, int requestCode) {
        requireActivity().startActivityFromFragment(this, intent, requestCode);
    }

    public final void requestPermissions(String[] permissions, int requestCode) {
        requireActivity().requestPermissionsFromFragment(this, permissions, requestCode);
    }

    private FragmentActivity requireActivity() {
        if (mActivity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }
        return mActivity;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onAttach(Context context) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    public void onPrepareOptionsMenu(Menu menu) {
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    /**
     * The inflater handed to onCreateView; DialogFragment creates its dialog here.
     */
    LayoutInflater onGetLayoutInflater() {
        return mActivity.getLayoutInflater();
    }

    /**
     * Moves this fragment one step up from its current state; the child manager follows.
     */
    void performStepUp(FragmentManager manager) {
        switch (mState) {
            case INITIALIZING:
                mActivity = manager.mActivity;
                mParentFragment = manager.mParent;
                mFragmentManager = manager;
                onAttach(mActivity);
                mState = CREATED;
                onCreate(null);
                break;
            case CREATED:
                mContainer = mContainerId != 0 ? manager.findContainer(mContainerId) : null;
                mView = onCreateView(onGetLayoutInflater(), mContainer, null);
                if (mView != null) {
                    if (mContainer != null) {
                        mContainer.addView(mView);
                    }
                    onViewCreated(mView, null);
                }
                mState = ACTIVITY_CREATED;
                onActivityCreated(null);
                break;
            case ACTIVITY_CREATED:
                if (mChildFragmentManager != null) {
                    mChildFragmentManager.execPendingActions();
                }
                mState = STARTED;
                onStart();
                if (mLoaderManager != null) {
                    mLoaderManager.doStart();
                    mLoaderManager.doReportStart();
                }
                break;
            case STARTED:
                if (mChildFragmentManager != null) {
                    mChildFragmentManager.execPendingActions();
                }
                mState = RESUMED;
                onResume();
                break;
        }
        if (mChildFragmentManager != null) {
            mChildFragmentManager.dispatchStateChange(mState);
        }
    }

    /**
     * Moves this fragment one step down; the child manager goes first. Back at INITIALIZING the
     * fragment is detached and can be added again.
     */
    void performStepDown() {
        if (mChildFragmentManager != null) {
            mChildFragmentManager.dispatchStateChange(mState - 1);
        }
        switch (mState) {
            case RESUMED:
                mState = STARTED;
                onPause();
                break;
            case STARTED:
                mState = ACTIVITY_CREATED;
                onStop();
                if (mLoaderManager != null) {
                    mLoaderManager.doStop();
                }
                break;
            case ACTIVITY_CREATED:
                mState = CREATED;
                onDestroyView();
                if (mLoaderManager != null) {
                    mLoaderManager.doReportNextStart();
                }
                if (mView != null && mContainer != null) {
                    mContainer.removeView(mView);
                }
                mView = null;
                mContainer = null;
                break;
            case CREATED:
                mState = INITIALIZING;
                onDestroy();
                if (mLoaderManager != null) {
                    mLoaderManager.doDestroy();
                    mLoaderManager = null;
                }
                onDetach();
                mActivity = null;
                mParentFragment = null;
                mFragmentManager = null;
                mChildFragmentManager = null;
                break;
        }
    }
}
