// Stand-in for the StaggeredGridView flavour that the PullToRefresh library lacks: a pull to
// refresh over the etsy StaggeredGridView, made as the library's PullToRefreshGridView is.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.etsy.android.grid.StaggeredGridView;

/**
 * Vertical pull to refresh over a StaggeredGridView: pulling is allowed only when the grid is
 * empty or scrolled flush to its top or bottom padding.
 */
public class PullToRefreshStaggeredGridView extends PullToRefreshBase<StaggeredGridView> {

	public PullToRefreshStaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected StaggeredGridView createRefreshableView(Context context, AttributeSet attrs) {
		return new StaggeredGridView(context, attrs);
	}

	@Override
	protected boolean isReadyForPullStart() {
		View first = mRefreshableView.getChildAt(0);
		return first == null || (mRefreshableView.getFirstVisiblePosition() == 0
				&& first.getTop() >= mRefreshableView.getPaddingTop());
	}

	@Override
	protected boolean isReadyForPullEnd() {
		View last = mRefreshableView.getChildAt(mRefreshableView.getChildCount() - 1);
		return last == null || (mRefreshableView.getLastVisiblePosition() == mRefreshableView.getCount() - 1
				&& last.getBottom() <= mRefreshableView.getHeight() - mRefreshableView.getPaddingBottom());
	}
}
