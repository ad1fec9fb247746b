// Stand-in for android.arch.lifecycle 1.1.1 (not served; used by the support library): owner of a ViewModelStore.
package android.arch.lifecycle;

public interface ViewModelStoreOwner {
	ViewModelStore getViewModelStore();
}
