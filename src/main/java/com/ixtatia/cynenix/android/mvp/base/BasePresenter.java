package com.ixtatia.cynenix.android.mvp.base;

/**
 * Holds the view a presenter talks to. getView() is null until attachView is called.
 */
public abstract class BasePresenter<V extends MvpBase.View> {

	private V view;

	public void attachView(V view) {
		this.view = view;
	}

	protected V getView() {
		return view;
	}
}
