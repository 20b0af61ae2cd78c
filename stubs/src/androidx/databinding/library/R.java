// Stand-in for the data-binding runtime's resource class: the view-tag key under which a
// layout's root keeps its binding.
package androidx.databinding.library;

public final class R {
    public static final class id {
        public static final int dataBinding = 0x7f0f0001;
    }
}
