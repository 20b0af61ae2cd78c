// Stand-in for the data-binding runtime's DataBindingComponent: the (here empty) provider of
// binding adapters handed to each binding.
package androidx.databinding;

public interface DataBindingComponent {
}
