/*
 * A list that refreshes when pulled down at the top and loads more when pulled up at the bottom or
 * when its footer is tapped. It can also lay the caller's items out in several columns.
 * onTouchEvent drives both gestures: moves resize the header content or the footer margin, and
 * release decides whether to call the IXListViewListener. After that call the caller must call
 * stopRefresh or stopLoadMore to reset the state. setAdapter wraps the caller's adapter in
 * RowAdapter, which groups items into rows and reports clicks for individual items.
 */
package com.qq.org.pla_listview;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.qq.org.R;

/**
 * 
 * 可下拉刷新、上拉加载更多的列表。 头部（位置 0）是下拉时拉出的提示，尾部在调用者的头尾之后。
 * 调用者的项按顺序排成多列（布局的 plaColumnNumber，缺省 2），头尾占满整行；
 * 点击项时 OnItemClickListener 收到的 position 是头部数加上该项在调用者适配器中的位置。
 * 
 */
public class XListView extends PLA_AdapterView<ListAdapter> {

	/**
	 * A finger move of 90 px pulls the header or footer out by 50 px.
	 */
	private final static float OFFSET_RADIO = 1.8f; // 手指移动与拉出高度之比
	/**
	 * Measured on the footer's bottom margin in pixels; a margin of 51 or more when released
	 * starts loading.
	 */
	private final static int PULL_LOAD_MORE_DELTA = 50; // 上拉超过此距离松开即加载更多

	/**
	 * -1 means no gesture is being tracked. onTouchEvent seeds the value from the first event it
	 * sees and resets it on release.
	 */
	private float mLastY = -1;
	private IXListViewListener mListViewListener;

	// 头部
	private View mHeaderView;
	private View mHeaderArrow;
	private View mHeaderProgress;
	private TextView mHeaderHint;
	private View mHeaderContent;
	/**
	 * Read from the inflated layout, so it keeps the full content height after the content is
	 * collapsed. It is the threshold for refreshing and also the height held while a refresh runs.
	 */
	private int mHeaderHeight; // 头部内容的高度，拉过它松开即刷新
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// 尾部
	private XListViewFooter mFooterView;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private boolean mIsFooterReady = false;

	protected int mColumnNumber; // 列数

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PinterestLikeAdapterView);
		// Falls back to 2 columns when the layout gives no plaColumnNumber.
		mColumnNumber = a.getInt(R.styleable.PinterestLikeAdapterView_plaColumnNumber, 2);
		a.recycle();
		mHeaderView = LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		mHeaderArrow = mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		// Must run before setHeaderHeight(0), which overwrites the same LayoutParams height.
		mHeaderHeight = mHeaderContent.getLayoutParams().height;
		setHeaderHeight(0);
		addHeaderView(mHeaderView);

		mFooterView = new XListViewFooter(context);
		mFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Loading more starts disabled with the footer hidden, until the caller calls
		// setPullLoadEnable(true).
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 尾部只加一次，放在所有尾部之后
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView);
		}
		// With one column or a null adapter, the caller's adapter is used directly and no rows are
		// built.
		super.setAdapter(mColumnNumber > 1 && adapter != null ? new RowAdapter(adapter) : adapter);
	}

	/**
	 * 每行是 mColumnNumber 个等宽的格子，行高取其中最高的项。行本身不可点，点格子即点该项。
	 */
	private class RowAdapter extends BaseAdapter implements WrapperListAdapter {
		private final ListAdapter mItems;

		RowAdapter(ListAdapter items) {
			mItems = items;
		}

		public ListAdapter getWrappedAdapter() {
			return mItems;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Observers register on the wrapped adapter, so notifyDataSetChanged on the caller's
			// adapter refreshes the rows directly.
			mItems.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mItems.unregisterDataSetObserver(observer);
		}

		public int getCount() {
			// Ceiling division: 5 items in 2 columns give 3 rows, the last with one empty cell,
			// and 0 items give 0 rows.
			return (mItems.getCount() + mColumnNumber - 1) / mColumnNumber;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Rows report as disabled, so the list never fires its own row click; item clicks come
			// only from the cell listeners.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// The only view type is a row built here, so a recycled view is always such a
			// LinearLayout.
			LinearLayout row = (LinearLayout) convertView;
			if (row == null) {
				row = new LinearLayout(getContext());
				for (int i = 0; i < mColumnNumber; i++) {
					// Width 0 with weight 1 makes the cells share the row width equally.
					row.addView(new FrameLayout(getContext()), new LinearLayout.LayoutParams(0,
							ViewGroup.LayoutParams.MATCH_PARENT, 1));
				}
			}
			for (int i = 0; i < mColumnNumber; i++) {
				FrameLayout cell = (FrameLayout) row.getChildAt(i);
				// The previous item view is kept as the reuse candidate before the cell is
				// cleared.
				View old = cell.getChildCount() > 0 ? cell.getChildAt(0) : null;
				cell.removeAllViews();
				// Row 2 with 2 columns covers items 4 and 5. With 5 items, index 5 is past the
				// end, so that cell stays empty and unclickable.
				final int index = position * mColumnNumber + i;
				if (index >= mItems.getCount()) {
					cell.setOnClickListener(null);
					cell.setClickable(false);
					continue;
				}
				// 旧的项视图只给同类型的项复用
				Integer type = mItems.getItemViewType(index);
				// The cell's tag holds the view type it showed last. The old view is passed for
				// reuse only when the types match, and otherwise null forces a new view.
				final View item = mItems.getView(index, type.equals(cell.getTag()) ? old : null, cell);
				cell.setTag(type);
				// Items without layout params fill the cell's width and keep their own height.
				if (item.getLayoutParams() == null) {
					item.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				cell.addView(item);
				cell.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The reported position is the header count plus the item index. With only
						// the pull header, item 3 reports position 4.
						performItemClick(item, getHeaderViewsCount() + index, mItems.getItemId(index));
					}
				});
			}
			return row;
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Also shows or hides the footer, which canLoadMore checks as well.
		mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public XListViewFooter getmFooterView() {
		return mFooterView;
	}

	/**
	 * Changes only visibility. While the footer is not VISIBLE, canLoadMore is false even if
	 * loading is enabled.
	 */
	public void visibleFoot(int visibility) {
		mFooterView.setVisibility(visibility);
	}

	/**
	 * 刷新完成，收起头部
	 */
	public void stopRefresh() {
		// Does nothing when no refresh is running.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderHeight(0);
		}
	}

	/**
	 * 加载完成，尾部回到“查看更多”
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	protected boolean canRefresh() {
		return mEnablePullRefresh;
	}

	protected boolean canLoadMore() {
		// Both must hold: loading enabled and the footer visible.
		return mEnablePullLoad && mFooterView.getVisibility() == View.VISIBLE;
	}

	private int getHeaderVisibleHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		// Clamps negatives to 0, for example after an upward move larger than the open header.
		height = Math.max(height, 0);
		// The content, not the header itself: a list lays out a header of height 0 at its full height.
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		lp.height = height;
		mHeaderContent.setLayoutParams(lp);
		// The header reuses the footer's state constants. It shows loading while refreshing, ready
		// once taller than mHeaderHeight, and normal otherwise. With mHeaderHeight 60, a height of
		// 40 is normal and 70 is ready.
		int state = mPullRefreshing ? XListViewFooter.STATE_LOADING
				: height > mHeaderHeight ? XListViewFooter.STATE_READY : XListViewFooter.STATE_NORMAL;
		mHeaderArrow.setVisibility(state == XListViewFooter.STATE_LOADING ? View.GONE : View.VISIBLE);
		// The arrow turns 180 degrees only in the ready state.
		mHeaderArrow.setRotation(state == XListViewFooter.STATE_READY ? 180 : 0);
		mHeaderProgress.setVisibility(state == XListViewFooter.STATE_LOADING ? View.VISIBLE : View.GONE);
		mHeaderHint.setText(state == XListViewFooter.STATE_LOADING ? R.string.xlistview_header_hint_loading
				: state == XListViewFooter.STATE_READY ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
	}

	private void startLoadMore() {
		// Ignored while a load is running or while loading more is not possible.
		if (mPullLoading || !canLoadMore()) {
			return;
		}
		// Stays true until the caller calls stopLoadMore.
		mPullLoading = true;
		mFooterView.setState(XListViewFooter.STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			// If the down event was not seen here, the first event seeds mLastY, so the first
			// delta is 0 instead of being measured from -1.
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A positive delta means the finger moved down.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header grows only while the first row (the pull header) is visible and
			// refreshing is enabled, and only if it is already open or the finger moves down. Once
			// it is open, upward moves shrink it.
			if (getFirstVisiblePosition() == 0 && (getHeaderVisibleHeight() > 0 || deltaY > 0) && canRefresh()) {
				// 在顶部下拉，拉出头部
				setHeaderHeight(getHeaderVisibleHeight() + (int) (deltaY / OFFSET_RADIO));
				// Pinning the selection at 0 keeps the list at its top while the header grows.
				setSelection(0);
			} else if (getLastVisiblePosition() == getCount() - 1
					&& (mFooterView.getBottomMargin() > 0 || deltaY < 0) && canLoadMore() && !mPullLoading) {
				// 在底部上拉
				int margin = mFooterView.getBottomMargin() - (int) (deltaY / OFFSET_RADIO);
				// Taken only with the last row visible and no load running. Moving up grows the
				// margin: a delta of -90 adds 50 px, and a margin over 50 marks the footer ready.
				mFooterView.setBottomMargin(margin);
				mFooterView.setState(margin > PULL_LOAD_MORE_DELTA ? XListViewFooter.STATE_READY
						: XListViewFooter.STATE_NORMAL);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: // 松开
			// Ends tracking, so the next gesture seeds mLastY again.
			mLastY = -1;
			if (getHeaderVisibleHeight() > 0) {
				// A release past mHeaderHeight starts a refresh and holds the header at full
				// content height. Otherwise the header snaps back, to full height if a refresh is
				// already running or to 0.
				if (!mPullRefreshing && getHeaderVisibleHeight() > mHeaderHeight) {
					mPullRefreshing = true;
					// mPullRefreshing is set first, so setHeaderHeight shows the loading state.
					setHeaderHeight(mHeaderHeight);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				} else {
					setHeaderHeight(mPullRefreshing ? mHeaderHeight : 0);
				}
			}
			if (mFooterView.getBottomMargin() > 0) {
				// Read before the margin is reset to 0 on the next line.
				boolean load = mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA;
				mFooterView.setBottomMargin(0);
				mFooterView.setState(XListViewFooter.STATE_NORMAL);
				// startLoadMore still checks that no load is running and that loading is possible.
				if (load) {
					startLoadMore();
				}
			}
			break;
		}
		// The event is always passed on, so normal scrolling and flinging continue alongside the
		// pulls.
		return super.onTouchEvent(ev);
	}
}
