// Stand-in for the support-v4 android.support.v4.app.FragmentManager: the fragments added to an activity (or to a
// parent fragment, as its children) and its back stack. Committed transactions and pops run in order on the main
// looper; the fragments follow their host's lifecycle.
package android.support.v4.app;

import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the support FragmentManager, a committed transaction is not checked against saved
 * instance state.
 */
public class FragmentManager {
    /** The fragment these are the children of; null for the activity's own manager. */
    final Fragment parent;
    private final FragmentActivity host;

    /** The added fragments, in the order they were added. */
    private final List<Fragment> fragments = new ArrayList<>();
    /** Fragments a back stack entry took out: kept without a view until a pop puts them back. */
    private final List<Fragment> kept = new ArrayList<>();
    private final List<FragmentTransaction> backStack = new ArrayList<>();
    private final List<Runnable> queue = new ArrayList<>();
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private boolean runningQueue;
    private int hostStage = Fragment.DETACHED;

    FragmentManager(FragmentActivity host) {
        this.host = host;
        this.parent = null;
    }

    FragmentManager(Fragment parent) {
        this.host = null;
        this.parent = parent;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    /**
     * Undoes the top back stack entry once what was committed before has run.
     */
    public void popBackStack() {
        enqueue(new Runnable() {
            @Override
            public void run() {
                pop();
            }
        });
    }

    /**
     * Runs what is waiting, then undoes the top back stack entry; false when the stack was empty.
     */
    public boolean popBackStackImmediate() {
        runQueue();
        return pop();
    }

    /**
     * The fragment added last to the container with this id.
     */
    public Fragment findFragmentById(int id) {
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i).containerId == id) {
                return fragments.get(i);
            }
        }
        return null;
    }

    /**
     * Searches in the order fragments were added, and a null tag throws here. The support
     * FragmentManager searches the newest first and gives null for a null tag.
     */
    Fragment findFragmentByTag(String tag) {
        for (Fragment fragment : fragments) {
            if (tag.equals(fragment.tag)) {
                return fragment;
            }
        }
        return null;
    }

    void enqueue(Runnable work) {
        queue.add(work);
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                runQueue();
            }
        });
    }

    /**
     * Runs the waiting transactions and pops in the order given; not again from inside one.
     */
    void runQueue() {
        if (runningQueue) {
            return;
        }
        runningQueue = true;
        try {
            while (!queue.isEmpty()) {
                queue.remove(0).run();
            }
        } finally {
            runningQueue = false;
        }
    }

    private boolean pop() {
        if (backStack.isEmpty()) {
            return false;
        }
        backStack.remove(backStack.size() - 1).undo();
        return true;
    }

    void pushBackStack(FragmentTransaction entry) {
        backStack.add(entry);
    }

    FragmentActivity activity() {
        return parent != null ? parent.getActivity() : host;
    }

    boolean holds(Fragment fragment) {
        return fragments.contains(fragment);
    }

    ViewGroup container(int id) {
        View found = parent != null ? parent.getView().findViewById(id) : host.findViewById(id);
        if (!(found instanceof ViewGroup)) {
            // The support FragmentManager throws IllegalArgumentException for a missing container
            // view.
            throw new IllegalStateException("Fragment container missing: " + activity().getResources().getResourceName(id));
        }
        return (ViewGroup) found;
    }

    /**
     * Adds the fragment (again, if a back stack entry kept it) and brings it to the host's stage;
     * false if it was already added.
     */
    boolean putIn(Fragment fragment) {
        if (fragments.contains(fragment)) {
            return false;
        }
        kept.remove(fragment);
        fragments.add(fragment);
        fragment.manager = this;
        fragment.moveTo(hostStage);
        menuChangedBy(fragment);
        return true;
    }

    /**
     * Removes the fragment: kept without a view for a back stack entry, otherwise destroyed; false
     * if it was not added.
     */
    boolean takeOut(Fragment fragment, boolean keep) {
        if (!fragments.remove(fragment)) {
            return false;
        }
        if (keep) {
            kept.add(fragment);
            fragment.moveTo(Math.min(hostStage, Fragment.CREATED));
        } else {
            fragment.moveTo(Fragment.DETACHED);
        }
        menuChangedBy(fragment);
        return true;
    }

    List<Fragment> inContainer(int id) {
        List<Fragment> found = new ArrayList<>();
        for (Fragment fragment : fragments) {
            if (fragment.containerId == id) {
                found.add(fragment);
            }
        }
        return found;
    }

    private void menuChangedBy(Fragment fragment) {
        if (fragment.hasMenu) {
            activity().invalidateOptionsMenu();
        }
    }

    /**
     * The activity's lifecycle step or the parent fragment's; the fragments follow it.
     */
    void setHostStage(int stage) {
        hostStage = stage;
        for (Fragment fragment : new ArrayList<>(fragments)) {
            fragment.moveTo(stage);
        }
        for (Fragment fragment : new ArrayList<>(kept)) {
            fragment.moveTo(Math.min(stage, Fragment.CREATED));
        }
        if (stage == Fragment.DETACHED) {
            kept.clear();
            backStack.clear();
        }
    }

    boolean createMenus(Menu menu, MenuInflater inflater) {
        boolean any = false;
        for (Fragment fragment : new ArrayList<>(fragments)) {
            if (fragment.hasMenu) {
                fragment.onCreateOptionsMenu(menu, inflater);
                any = true;
            }
            if (fragment.children != null) {
                any |= fragment.children.createMenus(menu, inflater);
            }
        }
        return any;
    }

    void prepareMenus(Menu menu) {
        for (Fragment fragment : new ArrayList<>(fragments)) {
            if (fragment.hasMenu) {
                fragment.onPrepareOptionsMenu(menu);
            }
            if (fragment.children != null) {
                fragment.children.prepareMenus(menu);
            }
        }
    }

    boolean menuItemSelected(MenuItem item) {
        for (Fragment fragment : new ArrayList<>(fragments)) {
            if (fragment.hasMenu && fragment.onOptionsItemSelected(item)) {
                return true;
            }
            if (fragment.children != null && fragment.children.menuItemSelected(item)) {
                return true;
            }
        }
        return false;
    }
}
