// Stand-in for android.arch.lifecycle 1.1.1 (not served; used by the support library): a value whose observers get each new value while their owner is at least STARTED
// (and the latest one when it becomes STARTED); they are dropped when the owner is destroyed.
package android.arch.lifecycle;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class LiveData<T> {

	private final Map<Observer<? super T>, LifecycleBoundObserver> observers = new LinkedHashMap<>();
	private T data;
	private int version;
	private int activeCount;

	public void observe(LifecycleOwner owner, Observer<? super T> observer) {
		// A second observe with the same observer is ignored here, even for another owner; the
		// library throws IllegalArgumentException in that case.
		if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED || observers.containsKey(observer)) return;
		LifecycleBoundObserver wrapper = new LifecycleBoundObserver(owner, observer);
		observers.put(observer, wrapper);
		owner.getLifecycle().addObserver(wrapper);
	}

	public void removeObserver(Observer<? super T> observer) {
		LifecycleBoundObserver wrapper = observers.remove(observer);
		if (wrapper == null) return;
		wrapper.owner.getLifecycle().removeObserver(wrapper);
		wrapper.setActive(false);
	}

	protected void postValue(final T value) {
		// Every posted value is set in turn here, while the library delivers only the latest of
		// the values posted before the main thread runs.
		new Handler(Looper.getMainLooper()).post(() -> setValue(value));
	}

	protected void setValue(T value) {
		version++;
		data = value;
		for (LifecycleBoundObserver wrapper : new ArrayList<>(observers.values())) wrapper.dispatch();
	}

	public T getValue() {
		return data;
	}

	protected void onActive() {
	}

	protected void onInactive() {
	}

	public boolean hasActiveObservers() {
		return activeCount > 0;
	}

	private class LifecycleBoundObserver implements GenericLifecycleObserver {
		final LifecycleOwner owner;
		final Observer<? super T> observer;
		boolean active;
		int lastVersion;

		LifecycleBoundObserver(LifecycleOwner owner, Observer<? super T> observer) {
			this.owner = owner;
			this.observer = observer;
		}

		@Override
		public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
			Lifecycle.State state = owner.getLifecycle().getCurrentState();
			if (state == Lifecycle.State.DESTROYED) removeObserver(observer);
			else setActive(state.isAtLeast(Lifecycle.State.STARTED));
		}

		void setActive(boolean newActive) {
			if (newActive == active) return;
			active = newActive;
			activeCount += active ? 1 : -1;
			if (active && activeCount == 1) onActive();
			if (!active && activeCount == 0) onInactive();
			dispatch();
		}

		void dispatch() {
			if (!active || lastVersion >= version) return;
			lastVersion = version;
			observer.onChanged(data);
		}
	}
}
