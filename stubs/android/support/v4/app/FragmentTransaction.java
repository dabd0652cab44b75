// Stand-in for the support-v4 android.support.v4.app.FragmentTransaction: adds, replaces and removes fragments when
// its manager runs it on the main looper. Put on the back stack, it remembers what it put in and took out, and a pop
// undoes that.
package android.support.v4.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentTransaction {
    /** Transitions are not animated here; the value is only passed back to setTransition. */
    public static final int TRANSIT_FRAGMENT_OPEN = 1;

    private final FragmentManager manager;
    /** What running it will do, in the order asked. */
    private final List<Runnable> plan = new ArrayList<>();
    private boolean onBackStack;

    /** What running it did, for a pop to undo. */
    private final List<Fragment> putIn = new ArrayList<>();
    private final List<Fragment> tookOut = new ArrayList<>();

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        return add(containerViewId, fragment, null);
    }

    /**
     * Adds a fragment without a view container, such as a dialog.
     */
    public FragmentTransaction add(Fragment fragment, String tag) {
        return add(0, fragment, tag);
    }

    FragmentTransaction add(int containerViewId, final Fragment fragment, String tag) {
        fragment.containerId = containerViewId;
        fragment.tag = tag;
        plan.add(new Runnable() {
            @Override
            public void run() {
                putIn(fragment);
            }
        });
        return this;
    }

    /**
     * Takes out every other fragment in the container, then adds this one there.
     */
    public FragmentTransaction replace(final int containerViewId, final Fragment fragment) {
        fragment.containerId = containerViewId;
        fragment.tag = null;
        plan.add(new Runnable() {
            @Override
            public void run() {
                for (Fragment old : manager.inContainer(containerViewId)) {
                    if (old != fragment) {
                        takeOut(old);
                    }
                }
                putIn(fragment);
            }
        });
        return this;
    }

    public FragmentTransaction remove(final Fragment fragment) {
        plan.add(new Runnable() {
            @Override
            public void run() {
                takeOut(fragment);
            }
        });
        return this;
    }

    /**
     * The name is ignored; the support transaction keeps it for popping by name.
     */
    public FragmentTransaction addToBackStack(String name) {
        onBackStack = true;
        return this;
    }

    public FragmentTransaction setTransition(int transit) {
        return this;
    }

    /**
     * Returns nothing and may be called twice. The support commit returns an id and throws when
     * already committed.
     */
    public void commit() {
        manager.enqueue(new Runnable() {
            @Override
            public void run() {
                if (onBackStack) {
                    manager.pushBackStack(FragmentTransaction.this);
                }
                for (Runnable step : plan) {
                    step.run();
                }
            }
        });
    }

    private void putIn(Fragment fragment) {
        if (manager.putIn(fragment)) {
            putIn.add(fragment);
        }
    }

    private void takeOut(Fragment fragment) {
        if (manager.takeOut(fragment, onBackStack)) {
            tookOut.add(fragment);
        }
    }

    /**
     * Called by a pop: takes out what this put in, then puts back what it took out, in their
     * first order.
     */
    void undo() {
        for (int i = putIn.size() - 1; i >= 0; i--) {
            manager.takeOut(putIn.get(i), false);
        }
        for (Fragment fragment : tookOut) {
            manager.putIn(fragment);
        }
    }
}
