// Stand-in for android.arch.lifecycle.LifecycleOwner (Android architecture components): a type only here,
// as the generated bindings take it in setLifecycleOwner and nothing implements it.
package android.arch.lifecycle;

/**
 * Empty here; the real interface declares getLifecycle().
 */
public interface LifecycleOwner {
}
