// Stand-in for android.databinding.BaseObservable (data-binding runtime): a view model the bindings watch; it tells
// them which of its properties changed.
package android.databinding;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaseObservable implements Observable {
    private final List<OnPropertyChangedCallback> watchers = new CopyOnWriteArrayList<>();

    @Override
    public void addOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        // A callback added twice runs twice; the real registry keeps one.
        watchers.add(callback);
    }

    @Override
    public void removeOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        watchers.remove(callback);
    }

    /**
     * The property with this BR id changed; 0 stands for all of them.
     */
    public void notifyPropertyChanged(int propertyId) {
        for (OnPropertyChangedCallback watcher : watchers) {
            watcher.onPropertyChanged(this, propertyId);
        }
    }
}
