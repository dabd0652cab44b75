// Stand-in for android.databinding.DataBindingComponent (data-binding runtime): a type only here, as every
// binding adapter of the project is static and no component getters exist.
package android.databinding;

public interface DataBindingComponent {
}
