// Stand-in for android.arch.lifecycle 1.1.1 (not served; used by the support library): gets a ViewModel from a store, creating it with a factory when missing.
package android.arch.lifecycle;

import android.app.Application;

public class ViewModelProvider {

	private final Factory factory;
	private final ViewModelStore store;

	public interface Factory {
		<T extends ViewModel> T create(Class<T> modelClass);
	}

	public ViewModelProvider(ViewModelStoreOwner owner, Factory factory) {
		this(owner.getViewModelStore(), factory);
	}

	public ViewModelProvider(ViewModelStore store, Factory factory) {
		this.store = store;
		this.factory = factory;
	}

	public <T extends ViewModel> T get(Class<T> modelClass) {
		// A local or anonymous class has no canonical name, so here it gets a key ending in null;
		// the library throws IllegalArgumentException instead.
		return get("android.arch.lifecycle.ViewModelProvider.DefaultKey:" + modelClass.getCanonicalName(), modelClass);
	}

	@SuppressWarnings("unchecked")
	public <T extends ViewModel> T get(String key, Class<T> modelClass) {
		ViewModel viewModel = store.get(key);
		if (modelClass.isInstance(viewModel)) return (T) viewModel;
		T created = factory.create(modelClass);
		store.put(key, created);
		return created;
	}

	public static class NewInstanceFactory implements Factory {
		@Override
		public <T extends ViewModel> T create(Class<T> modelClass) {
			try {
				return modelClass.newInstance();
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException("Cannot create an instance of " + modelClass, e);
			}
		}
	}

	public static class AndroidViewModelFactory extends NewInstanceFactory {

		private static AndroidViewModelFactory instance;
		private final Application application;

		public static AndroidViewModelFactory getInstance(Application application) {
			if (instance == null) instance = new AndroidViewModelFactory(application);
			return instance;
		}

		public AndroidViewModelFactory(Application application) {
			this.application = application;
		}

		@Override
		public <T extends ViewModel> T create(Class<T> modelClass) {
			if (!AndroidViewModel.class.isAssignableFrom(modelClass)) return super.create(modelClass);
			try {
				return modelClass.getConstructor(Application.class).newInstance(application);
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException("Cannot create an instance of " + modelClass, e);
			}
		}
	}
}
