package com.garbelix.weather.channel.base;

/**
 * BasePresenter
 *
 * @param <V> Activity view
 */
public abstract class BasePresenter<V extends BaseView> {

    private V view;

    /**
     * Attach View
     *
     * @param v View
     */
    public void attachView(V v) {
        this.view = v;
    }

    /**
     * Detach View
     */
    public void detachView() {
        this.view = null;
    }

    /**
     * Get The View
     *
     * @return The View
     */
    public V getView() {
        return view;
    }
}
