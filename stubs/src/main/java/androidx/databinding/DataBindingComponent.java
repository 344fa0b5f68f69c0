// Stand-in for androidx.databinding.DataBindingComponent, the interface that the Android Gradle plugin's
// data-binding compiler generates into each app (no library ships it). Maven runs no such compiler, and
// the app's hand-kept DataBinderMapperImpl names it; the app declares no binding adapters, so it is empty.
package androidx.databinding;

public interface DataBindingComponent {
}
