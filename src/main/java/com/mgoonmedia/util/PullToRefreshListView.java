package com.mgoonmedia.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * A ListView that can be pulled to refresh. The list always carries one loading row as its first
 * header and one as its last footer; each stays collapsed until a pull at its end starts a refresh,
 * and collapses again on onRefreshComplete. Those two rows count in the list's positions, so
 * callers read rows with getItemAtPosition.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	private View mHeaderLoading;
	private View mFooterLoading;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ListView list = getRefreshableView();
		mHeaderLoading = addLoadingRow(context, list, true);
		mFooterLoading = addLoadingRow(context, list, false);
		// A collapsed loading row must not leave a divider line behind.
		list.setHeaderDividersEnabled(false);
		list.setFooterDividersEnabled(false);
	}

	/**
	 * The layout's attributes (id, size, background) belong to this wrapper, not to the list.
	 */
	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context);
	}

	/**
	 * Adds a row holding a hidden spinner and returns the spinner.
	 */
	private View addLoadingRow(Context context, ListView list, boolean header) {
		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER);
		// Collapsed, the row keeps one pixel: the list lays out no zero-height row at its edges,
		// and these rows must stay among the visible ones.
		row.setMinimumHeight(1);

		int margin = (int) (8 * getResources().getDisplayMetrics().density);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, margin, 0, margin);
		ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progress.setIndeterminate(true);
		progress.setVisibility(View.GONE);
		row.addView(progress, lp);

		if (header)
			list.addHeaderView(row, null, false);
		else
			list.addFooterView(row, null, false);
		return progress;
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		getRefreshableView().setOnScrollListener(listener);
	}

	/**
	 * At the top when the first real row (or the loading row above it) starts at the top edge. The
	 * collapsed loading row may lie just out of view, so position 1 counts too.
	 */
	@Override
	protected boolean isReadyForPullStart() {
		ListView list = getRefreshableView();
		if (list.getChildCount() == 0)
			return true;
		return list.getFirstVisiblePosition() <= 1
				&& list.getChildAt(0).getTop() >= list.getListPaddingTop();
	}

	/**
	 * At the bottom when the last real row (or the loading row below it) ends within the bottom
	 * edge.
	 */
	@Override
	protected boolean isReadyForPullEnd() {
		ListView list = getRefreshableView();
		int childCount = list.getChildCount();
		if (childCount == 0)
			return true;
		return list.getLastVisiblePosition() >= list.getCount() - 2
				&& list.getChildAt(childCount - 1).getBottom() <= list.getHeight() - list.getListPaddingBottom();
	}

	/**
	 * Opens the loading row at the pulled end. In touch mode (a finger's pull) the list also brings
	 * that row into view at its next layout; out of touch mode setSelection skips header and footer
	 * rows, so the list is left where it is.
	 */
	@Override
	protected void onRefreshing(boolean fromStart) {
		ListView list = getRefreshableView();
		View loading = fromStart ? mHeaderLoading : mFooterLoading;
		loading.setVisibility(View.VISIBLE);
		if (list.isInTouchMode())
			list.setSelection(fromStart ? 0 : list.getCount() - 1);
	}

	@Override
	protected void onReset() {
		mHeaderLoading.setVisibility(View.GONE);
		mFooterLoading.setVisibility(View.GONE);
	}
}
