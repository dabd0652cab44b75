package pl.talrotro.androidcommons.utils;

/**
 * Allows to manage lifecycle of {@link android.app.Activity} by managing
 * registration and unregistration of observers used in {@link android.support.v4.content.Loader}
 */
public interface IObserver {
    /**
     * Creates registration action
     */
    void register();

    /**
     * Create unregistration action
     */
    void unregister();
}
