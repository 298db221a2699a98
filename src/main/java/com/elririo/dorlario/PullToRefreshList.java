package com.elririo.dorlario;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with one header row at position 0 that is always there, so the screens read their
 * rows at position - 1. Pulling the list down from its top, while refresh is enabled, calls the
 * OnRefreshListener; onRefreshComplete puts the header back.
 */
public class PullToRefreshList extends ListView {
	private static final String PULL_LABEL = "Pull to refresh";
	private static final String REFRESHING_LABEL = "Refreshing...";
	private static final int PULL_DISTANCE_DP = 50;

	// One switch for every list: the screens enable it only when there are events to show.
	private static boolean mRefreshEnabled = false;

	public interface OnRefreshListener {
		public void onRefresh();
	}

	private OnRefreshListener mOnRefreshListener;
	private TextView mHeader;
	private boolean mRefreshing = false;
	private float mDownY = -1;
	private int mPullDistance;

	public PullToRefreshList(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		float density = getResources().getDisplayMetrics().density;
		int padding = (int) (10 * density);
		mPullDistance = (int) (PULL_DISTANCE_DP * density);
		mHeader = new TextView(context);
		mHeader.setText(PULL_LABEL);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setPadding(padding, padding, padding, padding);
		// Not selectable: a tap on the header selects nothing.
		addHeaderView(mHeader, null, false);
	}

	public static void enableRefreshView() {
		mRefreshEnabled = true;
	}

	public static void disableRefreshView() {
		mRefreshEnabled = false;
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		mOnRefreshListener = onRefreshListener;
	}

	/**
	 * Ends the refreshing state and resets the header. Safe from any thread.
	 */
	public void onRefreshComplete() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					onRefreshComplete();
				}
			});
			return;
		}
		mRefreshing = false;
		mHeader.setText(PULL_LABEL);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// A list scrolled back to its top starts the pull from there.
			if (mDownY < 0 && getFirstVisiblePosition() == 0)
				mDownY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			// Without a listener nothing would end the refresh, so none starts.
			if (mRefreshEnabled && !mRefreshing && mOnRefreshListener != null
					&& mDownY >= 0 && getFirstVisiblePosition() == 0
					&& event.getY() - mDownY > mPullDistance) {
				mRefreshing = true;
				mHeader.setText(REFRESHING_LABEL);
				mOnRefreshListener.onRefresh();
			}
			mDownY = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			mDownY = -1;
			break;
		}
		return super.onTouchEvent(event);
	}
}
