/*
 * Shows a swipeable gallery for the URL array in the intent, with a "current/total" counter. The
 * pager adapter inflates one page per URL and loads its image via ImageLoaderApp, adding and
 * removing pages in the container itself. The page-change listener, plus one initial call, keeps
 * the counter in step with the selected page.
 */
package com.qq.org.photo.show;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.org.BaseActivity;
import com.qq.org.R;
import com.qq.org.base.app.ImageLoaderApp;

/**
 * 左右滑动查看大图,extra: image_urls(String[])
 */
public class ImagePagerActivity extends BaseActivity {
	private ViewPager pager;
	private TextView indicator;
	private String[] urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);
		// The extra is required: without it urls is null and showIndicator(0) throws
		// NullPointerException.
		urls = getIntent().getStringArrayExtra("image_urls");
		indicator = (TextView) findViewById(R.id.indicator);
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		// The listener fires only on page changes, so the first page's counter is set here.
		showIndicator(0);
	}

	// 当前页/总页数
	private void showIndicator(int position) {
		// position is zero-based, so the first of 5 images reads "1/5".
		indicator.setText((position + 1) + "/" + urls.length);
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key object, so an identity check
			// matches them.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = getLayoutInflater().inflate(R.layout.image_detail_fragment, container, false);
			ImageView image = (ImageView) view.findViewById(R.id.image);
			ImageLoaderApp.getIns().display(urls[position], image, 0, 0);
			// The adapter adds the page to the container itself, and destroyItem removes the same
			// view.
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
