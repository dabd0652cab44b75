// Stand-in for the support-v4 android.support.v4.app.Fragment: a screen part moved through its lifecycle by the
// stand-in FragmentManager it is added to (the framework Fragment cannot be the base: getActivity() and its manager
// getters are final there). No state is saved, so every savedInstanceState is null.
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
    /** The steps of the lifecycle, in order; a fragment goes up and down them one at a time. */
    static final int DETACHED = 0;
    static final int CREATED = 1;
    static final int VIEW_CREATED = 2;
    static final int STARTED = 3;
    static final int RESUMED = 4;

    int stage = DETACHED;
    /** The manager this fragment is added to (or kept by, for its back stack); null while detached. */
    FragmentManager manager;
    /** The container view id given when it was added; 0 when added without one. */
    int containerId;
    String tag;
    boolean hasMenu;
    /** The child fragments' manager, made when first asked for. */
    FragmentManager children;

    private FragmentActivity activity;
    private LoaderManager loaders;
    private View view;
    private Bundle arguments;
    private Fragment target;

    public FragmentActivity getActivity() {
        return activity;
    }

    public Context getContext() {
        return activity;
    }

    public Resources getResources() {
        return activity.getResources();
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
        arguments = args;
    }

    public final Bundle getArguments() {
        return arguments;
    }

    public final int getId() {
        return containerId;
    }

    public final FragmentManager getFragmentManager() {
        return manager;
    }

    /**
     * The manager of the fragments shown inside this one's view; a new one after each detach.
     */
    public final FragmentManager getChildFragmentManager() {
        if (children == null) {
            children = new FragmentManager(this);
            children.setHostStage(stage);
        }
        return children;
    }

    public final Fragment getParentFragment() {
        return manager != null ? manager.parent : null;
    }

    public void setTargetFragment(Fragment fragment, int requestCode) {
        // The request code is dropped; the library keeps it for getTargetRequestCode.
        target = fragment;
    }

    public final Fragment getTargetFragment() {
        return target;
    }

    public final boolean isAdded() {
        return manager != null && manager.holds(this);
    }

    public final boolean isResumed() {
        return stage == RESUMED;
    }

    public View getView() {
        return view;
    }

    public LoaderManager getLoaderManager() {
        if (loaders == null) {
            loaders = new LoaderManager();
            if (stage >= STARTED) {
                loaders.start();
            }
        }
        return loaders;
    }

    public void setHasOptionsMenu(boolean hasMenu) {
        if (this.hasMenu == hasMenu) {
            return;
        }
        this.hasMenu = hasMenu;
        if (isAdded()) {
            activity.invalidateOptionsMenu();
        }
    }

    public void startActivity(Intent intent) {
        activity.startActivity(intent);
    }

    /**
     * The result comes back to this fragment's onActivityResult with this request code.
     */
    public void startActivityForResult(Intent intent, int requestCode) {
        // A code of -1 still gets a result here and any code is accepted. The library starts the
        // activity without a result for -1 and throws for codes beyond 16 bits.
        activity.startActivityForResult(intent, activity.sendRequest(this, requestCode));
    }

    /**
     * The answer comes back to this fragment's onRequestPermissionsResult with this request code.
     */
    public final void requestPermissions(String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, activity.sendRequest(this, requestCode));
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
     * Makes the view and puts it into its container; DialogFragment puts a container-less one
     * into its dialog.
     */
    View makeView(ViewGroup container) {
        View made = onCreateView(activity.getLayoutInflater(), container, null);
        if (made != null && container != null) {
            container.addView(made);
        }
        return made;
    }

    /**
     * Called after each step, with stage already set.
     */
    void stageChanged() {
    }

    /**
     * Walks up or down the lifecycle to the given stage; the children follow, above this fragment
     * going up and ahead of it going down.
     */
    void moveTo(int goal) {
        while (stage < goal) {
            stepUp();
            if (children != null) {
                children.setHostStage(stage);
            }
            stageChanged();
        }
        while (stage > goal) {
            if (children != null) {
                children.setHostStage(stage - 1);
            }
            stepDown();
            stageChanged();
        }
    }

    private void stepUp() {
        stage++;
        switch (stage) {
            case CREATED:
                activity = manager.activity();
                onAttach(activity);
                onCreate(null);
                break;
            case VIEW_CREATED:
                view = makeView(containerId != 0 ? manager.container(containerId) : null);
                if (view != null) {
                    onViewCreated(view, null);
                }
                onActivityCreated(null);
                break;
            case STARTED:
                onStart();
                if (loaders != null) {
                    loaders.start();
                }
                break;
            case RESUMED:
                onResume();
                break;
        }
    }

    private void stepDown() {
        stage--;
        switch (stage) {
            case STARTED:
                onPause();
                break;
            case VIEW_CREATED:
                onStop();
                if (loaders != null) {
                    loaders.stop();
                }
                break;
            case CREATED:
                onDestroyView();
                if (loaders != null) {
                    loaders.viewGone();
                }
                if (view != null && view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                view = null;
                break;
            case DETACHED:
                onDestroy();
                if (loaders != null) {
                    loaders.destroy();
                    loaders = null;
                }
                onDetach();
                activity = null;
                manager = null;
                children = null;
                break;
        }
    }
}
