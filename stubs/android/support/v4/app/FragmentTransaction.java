// Stand-in for the support-v4 android.support.v4.app.FragmentTransaction (with its back stack record): add, replace
// and remove, run by commit() on the main looper; a back stack entry is undone by popBackStack.
package android.support.v4.app;

import java.util.ArrayList;

public class FragmentTransaction {
    public static final int TRANSIT_FRAGMENT_OPEN = 4097;

    private static final int OP_ADD = 1;
    private static final int OP_REPLACE = 2;
    private static final int OP_REMOVE = 3;

    private static class Op {
        final int cmd;
        final Fragment fragment;
        final ArrayList<Fragment> removed = new ArrayList<>();

        Op(int cmd, Fragment fragment) {
            this.cmd = cmd;
            this.fragment = fragment;
        }
    }

    private final FragmentManager mManager;
    private final ArrayList<Op> mOps = new ArrayList<>();
    private boolean mAddToBackStack;
    private boolean mCommitted;

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        return doAdd(OP_ADD, containerViewId, fragment, null);
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        return doAdd(OP_ADD, 0, fragment, tag);
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        return doAdd(OP_ADD, containerViewId, fragment, tag);
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        return doAdd(OP_REPLACE, containerViewId, fragment, null);
    }

    public FragmentTransaction remove(Fragment fragment) {
        mOps.add(new Op(OP_REMOVE, fragment));
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        mAddToBackStack = true;
        return this;
    }

    public FragmentTransaction setTransition(int transit) {
        return this;
    }

    /**
     * Runs the transaction later on the main looper, after the transactions committed before it.
     */
    public int commit() {
        if (mCommitted) {
            throw new IllegalStateException("commit already called");
        }
        mCommitted = true;
        mManager.enqueue(new Runnable() {
            @Override
            public void run() {
                execute();
            }
        });
        return mAddToBackStack ? mManager.mBackStack.size() : -1;
    }

    private FragmentTransaction doAdd(int cmd, int containerViewId, Fragment fragment, String tag) {
        fragment.mContainerId = containerViewId;
        fragment.mTag = tag;
        mOps.add(new Op(cmd, fragment));
        return this;
    }

    boolean references(Fragment fragment) {
        for (Op op : mOps) {
            if (op.fragment == fragment || op.removed.contains(fragment)) {
                return true;
            }
        }
        return false;
    }

    private void execute() {
        if (mAddToBackStack) {
            mManager.mBackStack.add(this);
        }
        for (Op op : mOps) {
            switch (op.cmd) {
                case OP_REPLACE:
                    for (Fragment old : new ArrayList<>(mManager.mAdded)) {
                        if (old.mContainerId == op.fragment.mContainerId && old != op.fragment) {
                            op.removed.add(old);
                            mManager.removeFragment(old);
                        }
                    }
                    // fall through
                case OP_ADD:
                    mManager.addFragment(op.fragment);
                    break;
                case OP_REMOVE:
                    mManager.removeFragment(op.fragment);
                    break;
            }
        }
    }

    /**
     * Undoes the operations in reverse order; called once this entry is off the back stack.
     */
    void popFromBackStack() {
        for (int i = mOps.size() - 1; i >= 0; i--) {
            Op op = mOps.get(i);
            if (op.cmd == OP_REMOVE) {
                mManager.addFragment(op.fragment);
            } else {
                mManager.removeFragment(op.fragment);
                for (Fragment old : op.removed) {
                    mManager.addFragment(old);
                }
            }
        }
    }
}
