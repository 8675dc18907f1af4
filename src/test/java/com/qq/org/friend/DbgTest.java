package com.qq.org.friend;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.widget.TabHost;
import android.widget.TextView;
import android.view.LayoutInflater;
import android.view.View;

import com.qq.org.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DbgTest {
	@Test
	public void t() throws Exception {
		server.Server.start();
		com.qq.org.AppDriver.signIn("1", "x");
		android.app.Activity a = Robolectric.buildActivity(android.app.Activity.class).create().get();
		a.setContentView(R.layout.activity_friend);
		LocalActivityManager m = new LocalActivityManager(a, false);
		m.dispatchCreate(null);
		TabHost h = (TabHost) a.findViewById(R.id.tabhost);
		h.setup(m);
		System.out.println("W0 " + h.getTabWidget() + " " + h.getTabWidget().getChildCount());
		View v = LayoutInflater.from(a).inflate(R.layout.tab_item_view, null);
		h.addTab(h.newTabSpec("talk").setIndicator(v).setContent(new Intent(a, NearTalkActivity.class)));
		System.out.println("W1 " + h.getTabWidget() + " " + h.getTabWidget().getChildCount());
		View v2 = LayoutInflater.from(a).inflate(R.layout.tab_item_view, null);
		h.addTab(h.newTabSpec("f").setIndicator(v2).setContent(new Intent(a, FriendActivity.class)));
		System.out.println("W2 " + h.getTabWidget() + " " + h.getTabWidget().getChildCount());
		h.setCurrentTab(0);
		System.out.println("W3 " + h.getTabWidget() + " " + h.getTabWidget().getChildCount() + " " + a.findViewById(R.id.tabhost));
	}
}
