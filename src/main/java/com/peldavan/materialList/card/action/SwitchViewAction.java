/*
 * Defines a card action holding an optional click listener plus text and text colour fields.
 * Setting the listener calls notifyActionChanged and returns the action for chaining, while
 * onRender leaves the view as it is.
 */
package com.peldavan.materialList.card.action;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.peldavan.materialList.card.Action;
import com.peldavan.materialList.card.Card;
import com.peldavan.materialList.card.OnActionClickListener;

public class SwitchViewAction extends Action{

	@Nullable
	private OnActionClickListener mListener;
	@ColorInt
	private int mActionTextColor;
	private String mActionText;

	public SwitchViewAction(@NonNull Context context) {
		super(context);
	}

	@Nullable
	public OnActionClickListener getListener() {
		return mListener;
	}

	/**
	 * notifyActionChanged runs on every call, including when the listener is set to null, and
	 * returning this allows chained setup calls.
	 */
	public SwitchViewAction setListener(@Nullable OnActionClickListener listener) {
		this.mListener = listener;
		notifyActionChanged();
		return this;
	}

	/**
	 * Draws nothing and attaches no listener to the view.
	 */
	@Override
	protected void onRender(@NonNull final View view, @NonNull final Card card) {

	}
}
