// Stand-in for android.arch.lifecycle 1.1.1 (not served; used by the support library): ViewModels by key; clear() clears each.
package android.arch.lifecycle;

import java.util.HashMap;

public class ViewModelStore {

	private final HashMap<String, ViewModel> map = new HashMap<>();

	final void put(String key, ViewModel viewModel) {
		ViewModel old = map.put(key, viewModel);
		if (old != null) old.onCleared();
	}

	final ViewModel get(String key) {
		return map.get(key);
	}

	public final void clear() {
		for (ViewModel vm : map.values()) vm.onCleared();
		map.clear();
	}
}
