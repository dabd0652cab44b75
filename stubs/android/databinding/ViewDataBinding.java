// Stand-in for android.databinding.ViewDataBinding (data-binding runtime): the base of the checked-in binding
// classes. It finds the views of a processed layout, binds its includes, watches the bound view models and, when
// one changes, runs the binding's executeBindings on the main looper.
package android.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class ViewDataBinding extends BaseObservable {
    private final View root;
    /** The view model (or included binding) watched in each slot the binding numbers. */
    private final Observable[] watched;
    private final Observable.OnPropertyChangedCallback watcher = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            boolean changed = false;
            for (int slot = 0; slot < watched.length; slot++) {
                if (watched[slot] == sender && onFieldChange(slot, sender, propertyId)) {
                    changed = true;
                }
            }
            if (changed) {
                requestRebind();
            }
        }
    };
    /** The binding whose layout includes this one; it runs this one's bindings after its own. */
    private ViewDataBinding container;
    private boolean rebindPosted;

    protected ViewDataBinding(DataBindingComponent component, View root, int slots) {
        this.root = root;
        this.watched = new Observable[slots];
    }

    public View getRoot() {
        return root;
    }

    public abstract boolean setVariable(int id, Object value);

    public abstract void invalidateAll();

    public abstract boolean hasPendingBindings();

    protected abstract boolean onFieldChange(int slot, Object changed, int propertyId);

    protected abstract void executeBindings();

    /**
     * Nothing here follows a lifecycle: rebinds run whenever the main looper gets to them.
     */
    public void setLifecycleOwner(LifecycleOwner owner) {
    }

    /**
     * The root carries its binding as its tag (the generated constructor has cleared the layout tag by then),
     * which is where DataBindingUtil.getBinding finds it.
     */
    protected void setRootTag(View view) {
        // The real class stores itself under the R.id.dataBinding key on API 14 and up, leaving
        // the plain tag free.
        view.setTag(this);
    }

    protected void setContainedBinding(ViewDataBinding included) {
        if (included != null) {
            included.container = this;
        }
    }

    /**
     * Posts one run of the bindings to the main looper; an included layout asks the binding that includes it.
     */
    protected void requestRebind() {
        if (container != null) {
            container.requestRebind();
            return;
        }
        synchronized (this) {
            if (rebindPosted) {
                return;
            }
            rebindPosted = true;
        }
        // A plain Handler post; the real class uses a Choreographer frame callback on API 16 and
        // up.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (ViewDataBinding.this) {
                    rebindPosted = false;
                }
                // Runs even with nothing pending; the real class returns early when
                // hasPendingBindings() is false.
                executeBindings();
            }
        });
    }

    /**
     * A container runs an included binding's pending changes as part of its own run.
     */
    protected static void executeBindingsOn(ViewDataBinding included) {
        included.executeBindings();
    }

    /**
     * Watches this object in the slot instead of the one before; null only stops watching.
     */
    protected void updateRegistration(int slot, Observable observable) {
        Observable before = watched[slot];
        if (before == observable) {
            return;
        }
        watched[slot] = observable;
        if (before != null && countWatched(before) == 0) {
            before.removeOnPropertyChangedCallback(watcher);
        }
        if (observable != null && countWatched(observable) == 1) {
            // The watched object holds this binding strongly through watcher; the real class
            // listens through weak references, so an unused binding can be collected.
            observable.addOnPropertyChangedCallback(watcher);
        }
    }

    private int countWatched(Observable observable) {
        int count = 0;
        for (Observable o : watched) {
            if (o == observable) {
                count++;
            }
        }
        return count;
    }

    protected static Drawable getDrawableFromResource(View view, int id) {
        return view.getContext().getDrawable(id);
    }

    protected static int getColorFromResource(View view, int id) {
        return view.getContext().getColor(id);
    }

    /**
     * The views of a processed layout by slot: the root in slot 0, a view tagged "binding_N" in slot N, an
     * untagged view whose id viewsWithIds lists in that slot, and for each include the binding made for the
     * included layout's root. A subtree that already has a binding of its own (a custom view that binds its
     * own layout) is left alone.
     */
    protected static Object[] mapBindings(DataBindingComponent component, View root, int count,
            IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] slots = new Object[count];
        slots[0] = root;
        visitChildren(component, root, 0, slots, includes, viewsWithIds);
        return slots;
    }

    private static void visit(DataBindingComponent component, View view, Object[] slots, IncludedLayouts includes,
            SparseIntArray viewsWithIds) {
        if (view.getTag() instanceof ViewDataBinding) {
            return;
        }
        int slot = -1;
        if (view.getTag() instanceof String && ((String) view.getTag()).startsWith("binding_")) {
            slot = Integer.parseInt(((String) view.getTag()).substring("binding_".length()));
        } else if (viewsWithIds != null && view.getId() != View.NO_ID) {
            slot = viewsWithIds.get(view.getId(), -1);
        }
        if (slot >= 0 && slots[slot] == null) {
            slots[slot] = view;
        }
        visitChildren(component, view, slot, slots, includes, viewsWithIds);
    }

    private static void visitChildren(DataBindingComponent component, View view, int slot, Object[] slots,
            IncludedLayouts includes, SparseIntArray viewsWithIds) {
        if (!(view instanceof ViewGroup)) {
            return;
        }
        List<Include> open = new ArrayList<>();
        if (includes != null && slot >= 0 && includes.under[slot] != null) {
            open.addAll(includes.under[slot]);
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            Include include = null;
            for (Include candidate : open) {
                if (candidate.rootTag.equals(child.getTag())) {
                    include = candidate;
                    break;
                }
            }
            if (include != null) {
                open.remove(include);
                slots[include.slot] = DataBindingUtil.bind(component, child, include.layoutId);
            } else {
                visit(component, child, slots, includes, viewsWithIds);
            }
        }
    }

    /**
     * The layouts included in a processed layout, listed by the slot of the view they sit directly under.
     */
    protected static class IncludedLayouts {
        final List<Include>[] under;

        @SuppressWarnings("unchecked")
        public IncludedLayouts(int count) {
            under = new List[count];
        }

        /**
         * Under the view in slot parent: the named layouts, in order, whose bindings go to the given slots.
         */
        public void setIncludes(int parent, String[] names, int[] slots, int[] layoutIds) {
            under[parent] = new ArrayList<>();
            for (int k = 0; k < names.length; k++) {
                under[parent].add(new Include("layout/" + names[k] + "_0", slots[k], layoutIds[k]));
            }
        }
    }

    private static final class Include {
        final String rootTag;
        final int slot;
        final int layoutId;

        Include(String rootTag, int slot, int layoutId) {
            this.rootTag = rootTag;
            this.slot = slot;
            this.layoutId = layoutId;
        }
    }
}
