// Stand-in for android.arch.lifecycle 1.1.1 (not served; used by the support library): receives a LiveData's values.
package android.arch.lifecycle;

public interface Observer<T> {
	void onChanged(T t);
}
