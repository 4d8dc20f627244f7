// Stand-in for the pull-to-refresh library: a layout that wraps one refreshable view and reports
// refreshes to an OnRefreshListener2. There is no pull gesture or header animation; a refresh
// starts through onRefreshing(boolean) (pull-down) or, for a wrapped AbsListView, when the user
// scrolls to its last row (pull-up), and ends with onRefreshComplete().
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Which ends of the view may start a refresh. */
	public enum Mode {
		/**
		 * Only BOTH exists in this stub; the library's Mode also has DISABLED, PULL_FROM_START,
		 * PULL_FROM_END and MANUAL_REFRESH_ONLY.
		 */
		BOTH
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	private Mode mode;
	private OnRefreshListener2<T> listener;
	private boolean refreshing;
	private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	private boolean pulledUpThisGesture;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		if (refreshableView instanceof AbsListView) {
			((AbsListView) refreshableView).setOnScrollListener(new EndWatcher());
		}
	}

	/** Creates the wrapped view; it is added filling this layout. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener = listener;
	}

	/**
	 * Reports the start of a pull-down refresh: marks this view as refreshing and calls the
	 * listener's onPullDownToRefresh, if a listener is set. The argument is not used.
	 */
	public void onRefreshing(boolean doScroll) {
		if (listener != null) {
			refreshing = true;
			listener.onPullDownToRefresh(this);
		}
	}

	/** Ends the current refresh, so that the next pull-up can start one. */
	public void onRefreshComplete() {
		refreshing = false;
	}

	/**
	 * Starts a pull-up refresh when the user has scrolled the list to its last row: once per
	 * scroll gesture, and not while a refresh is running.
	 */
	private void pullUpIfAtEnd(AbsListView list) {
		if (pulledUpThisGesture || refreshing || listener == null || mode != Mode.BOTH) {
			return;
		}
		int count = list.getCount();
		int extraRows = 0;
		if (list instanceof ListView) {
			ListView listView = (ListView) list;
			extraRows = listView.getHeaderViewsCount() + listView.getFooterViewsCount();
		}
		if (count <= extraRows || list.getLastVisiblePosition() < count - 1) {
			return;
		}
		pulledUpThisGesture = true;
		refreshing = true;
		listener.onPullUpToRefresh(this);
	}

	private class EndWatcher implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int newState) {
			boolean wasMoving = scrollState != SCROLL_STATE_IDLE;
			scrollState = newState;
			if (newState == SCROLL_STATE_TOUCH_SCROLL) {
				pulledUpThisGesture = false;
			} else if (newState == SCROLL_STATE_IDLE && wasMoving) {
				// also covers a drag on a list too short to scroll
				pullUpIfAtEnd(view);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			// layout passes call this too; only the user's scrolling counts
			if (scrollState != SCROLL_STATE_IDLE) {
				pullUpIfAtEnd(view);
			}
		}
	}
}
