package com.mgoonmedia.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A wrapper that holds one scrolling view and calls its listener when that view is pulled past
 * its start or its end. The pull is read from the touch events passing through this wrapper, so it
 * works whatever scroll listener the inner view has.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * Which ends may be pulled: both, or the start (top) only.
	 */
	public enum Mode {
		BOTH, PULL_FROM_START
	}

	public interface OnRefreshListener<V extends View> {
		public void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private final int mPullDistance;

	private Mode mMode = Mode.BOTH;
	private boolean mRefreshing;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;

	/** Y from which the current pull is measured; moved while neither end is reached. */
	private float mAnchorY;
	/** A refresh has already started in the current gesture. */
	private boolean mPulled;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mPullDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 3;
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Builds the inner view. Called from the constructor, before the subclass's own fields are set.
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the inner view shows its very start. */
	protected abstract boolean isReadyForPullStart();

	/** True when the inner view shows its very end. */
	protected abstract boolean isReadyForPullEnd();

	/** Shows the loading indicator at the start or at the end. */
	protected abstract void onRefreshing(boolean fromStart);

	/** Hides the loading indicators. */
	protected abstract void onReset();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final Mode getMode() {
		return mMode;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	/**
	 * The listener is told of a pull at either end. It replaces an OnRefreshListener2.
	 */
	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	/**
	 * The listener is told which end was pulled. It replaces an OnRefreshListener.
	 */
	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	/**
	 * Ends the refreshing state and hides the loading indicator, so the next pull is heard.
	 */
	public final void onRefreshComplete() {
		mRefreshing = false;
		onReset();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		watchPull(ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Watches a gesture without taking it from the inner view. A pull counts once the finger has
	 * gone three touch slops past the point where an end was reached.
	 */
	private void watchPull(MotionEvent ev) {
		float y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mAnchorY = y;
			mPulled = false;
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			if (mPulled || mRefreshing || mRefreshableView.getVisibility() != View.VISIBLE)
				break;
			boolean atStart = isReadyForPullStart();
			boolean atEnd = mMode == Mode.BOTH && isReadyForPullEnd();
			float dy = y - mAnchorY;
			if (atStart && dy > mPullDistance) {
				startRefreshing(true);
			} else if (atEnd && -dy > mPullDistance) {
				startRefreshing(false);
			} else if (!atStart && !atEnd) {
				mAnchorY = y;
			}
			break;
		}
	}

	private void startRefreshing(final boolean fromStart) {
		if (mOnRefreshListener == null && mOnRefreshListener2 == null)
			return;

		mPulled = true;
		mRefreshing = true;
		onRefreshing(fromStart);

		// The listener hears of the pull once the loading row has been laid out (a post made after
		// a layout request runs after that layout). A listener that changes the list's data before
		// notifying the adapter then meets no layout of the list in between.
		post(new Runnable() {
			@Override
			public void run() {
				if (mRefreshing)
					notifyRefresh(fromStart);
			}
		});
	}

	private void notifyRefresh(boolean fromStart) {
		if (mOnRefreshListener2 != null) {
			if (fromStart)
				mOnRefreshListener2.onPullDownToRefresh(this);
			else
				mOnRefreshListener2.onPullUpToRefresh(this);
		} else if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		}
	}
}
