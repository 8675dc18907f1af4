package com.qq.org.mine;
import android.widget.TabHost;
import android.app.LocalActivityManager;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import com.qq.org.R;
@RunWith(RobolectricTestRunner.class)
public class DbgTest {
	@Test
	public void t() {
		android.app.Activity a = Robolectric.buildActivity(android.app.Activity.class).create().get();
		a.setContentView(R.layout.tab_two_main);
		LocalActivityManager m = new LocalActivityManager(a, false);
		m.dispatchCreate(null);
		TabHost h = a.findViewById(R.id.tabhost);
		h.setup(m);
		System.out.println("DBG widget " + h.getTabWidget() + " " + h.getTabWidget().getChildCount());
		h.addTab(h.newTabSpec("day").setIndicator(android.view.LayoutInflater.from(a).inflate(R.layout.tab_item_view, null)).setContent(new Intent(a, Mine_aboutActivity.class)));
		System.out.println("DBG widget " + h.getTabWidget() + " " + h.getTabWidget().getChildCount() + " " + h.getTabWidget().getChildAt(0) + " " + h.getCurrentView());
	}
}
