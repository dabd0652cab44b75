// Stand-in for the support-v4 android.support.v4.app.FragmentActivity: an Activity whose support FragmentManager
// follows its lifecycle. Back pops that manager's back stack first; options menus include the fragments' items; the
// activity and permission results of a fragment's requests go back to that fragment.
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;

public class FragmentActivity extends Activity {
    /** Request codes the activity sends for fragments' requests are counted from here. */
    private static final int FIRST_FRAGMENT_REQUEST = 0xF000;

    private final FragmentManager fragments = new FragmentManager(this);
    /** Each request sent for a fragment, by the code it went out with: the fragment and its own code. */
    private final SparseArray<Pair<Fragment, Integer>> fragmentRequests = new SparseArray<>();
    private int nextRequestCode = FIRST_FRAGMENT_REQUEST;

    public FragmentManager getSupportFragmentManager() {
        return fragments;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragments.setHostStage(Fragment.CREATED);
    }

    /**
     * The content view exists by now: the fragments make their views, then what was committed
     * meanwhile runs.
     */
    @Override
    protected void onStart() {
        super.onStart();
        fragments.setHostStage(Fragment.STARTED);
        fragments.runQueue();
    }

    @Override
    protected void onResume() {
        super.onResume();
        fragments.setHostStage(Fragment.RESUMED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        fragments.setHostStage(Fragment.STARTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        fragments.setHostStage(Fragment.VIEW_CREATED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        fragments.setHostStage(Fragment.DETACHED);
    }

    @Override
    public void onBackPressed() {
        if (!fragments.popBackStackImmediate()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean show = super.onCreateOptionsMenu(menu);
        return fragments.createMenus(menu, getMenuInflater()) || show;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Fragments prepare first and their answer is ignored. The library asks the activity first
        // and shows the menu if either says so.
        fragments.prepareMenus(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item) || fragments.menuItemSelected(item);
    }

    /**
     * A fresh request code for the fragment's request, remembered until its result comes.
     */
    int sendRequest(Fragment fragment, int requestCode) {
        // Codes from 0xF000 up mean fragment requests here. The library puts the fragment in the
        // upper 16 bits instead.
        int sent = nextRequestCode++;
        fragmentRequests.put(sent, Pair.create(fragment, requestCode));
        return sent;
    }

    private Pair<Fragment, Integer> takeRequest(int sent) {
        Pair<Fragment, Integer> request = fragmentRequests.get(sent);
        fragmentRequests.remove(sent);
        return request;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Pair<Fragment, Integer> request = takeRequest(requestCode);
        if (request != null) {
            request.first.onActivityResult(request.second, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Pair<Fragment, Integer> request = takeRequest(requestCode);
        if (request != null) {
            request.first.onRequestPermissionsResult(request.second, permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
