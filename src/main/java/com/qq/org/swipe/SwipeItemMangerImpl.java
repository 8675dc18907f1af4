package com.qq.org.swipe;

import android.database.DataSetObserver;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 
 * 记住列表里哪些位置的侧滑项是打开的（视图复用后恢复）；Single 模式下只开一项
 * 
 */
public class SwipeItemMangerImpl implements SwipeItemMangerInterface {

	public enum Mode {
		Single, Multiple
	};

	private Mode mode = Mode.Single;
	private Set<Integer> mOpenPositions = new HashSet<Integer>();
	private Map<SwipeLayout, PositionListener> mShownLayouts = new HashMap<SwipeLayout, PositionListener>();
	private BaseAdapter mAdapter;
	private boolean mRefreshing;

	public SwipeItemMangerImpl(BaseAdapter adapter) {
		mAdapter = adapter;
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				// 列表重新载入后这些位置已是别的项，都合上（openItem/closeItem 自己刷新时除外）
				if (!mRefreshing) {
					mOpenPositions.clear();
				}
			}
		});
	}

	private void refresh() {
		mRefreshing = true;
		mAdapter.notifyDataSetChanged();
		mRefreshing = false;
	}

	/**
	 * 把视图里的侧滑布局与位置绑定，并恢复该位置的开合
	 */
	public void bind(View view, int position) {
		int resId = ((SwipeAdapterInterface) mAdapter).getSwipeLayoutResourceId(position);
		SwipeLayout layout = (SwipeLayout) view.findViewById(resId);
		PositionListener listener = mShownLayouts.get(layout);
		if (listener == null) {
			listener = new PositionListener();
			layout.addSwipeListener(listener);
			mShownLayouts.put(layout, listener);
		}
		listener.position = position;
		if (isOpen(position)) {
			layout.open(false);
		} else {
			layout.close(false);
		}
	}

	class PositionListener extends SimpleSwipeListener {
		int position;

		@Override
		public void onStartOpen(SwipeLayout layout) {
			if (mode == Mode.Single) {
				closeAllExcept(layout);
			}
		}

		@Override
		public void onOpen(SwipeLayout layout) {
			if (mode == Mode.Single) {
				mOpenPositions.clear();
			}
			mOpenPositions.add(position);
		}

		@Override
		public void onClose(SwipeLayout layout) {
			mOpenPositions.remove(position);
		}
	}

	@Override
	public void openItem(int position) {
		if (mode == Mode.Single) {
			mOpenPositions.clear();
		}
		mOpenPositions.add(position);
		refresh();
	}

	@Override
	public void closeItem(int position) {
		mOpenPositions.remove(position);
		refresh();
	}

	@Override
	public List<Integer> getOpenItems() {
		return new ArrayList<Integer>(mOpenPositions);
	}

	@Override
	public List<SwipeLayout> getOpenLayouts() {
		List<SwipeLayout> layouts = new ArrayList<SwipeLayout>();
		for (SwipeLayout layout : mShownLayouts.keySet()) {
			if (layout.isOpen()) {
				layouts.add(layout);
			}
		}
		return layouts;
	}

	@Override
	public void removeShownLayouts(SwipeLayout layout) {
		mShownLayouts.remove(layout);
	}

	@Override
	public boolean isOpen(int position) {
		return mOpenPositions.contains(position);
	}

	@Override
	public void closeAllExcept(SwipeLayout layout) {
		for (SwipeLayout s : mShownLayouts.keySet()) {
			if (s != layout) {
				s.close(true);
			}
		}
	}

	@Override
	public Mode getMode() {
		return mode;
	}

	@Override
	public void setMode(Mode mode) {
		this.mode = mode;
		mOpenPositions.clear();
		mAdapter.notifyDataSetChanged();
	}
}
