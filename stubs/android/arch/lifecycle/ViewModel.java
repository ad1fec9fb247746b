// Stand-in for android.arch.lifecycle 1.1.1 (not served; used by the support library): state kept across configuration changes, cleared with its store.
package android.arch.lifecycle;

public abstract class ViewModel {

	protected void onCleared() {
	}
}
