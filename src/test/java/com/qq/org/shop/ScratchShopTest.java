package com.qq.org.shop;

import android.widget.TabHost;
import com.qq.org.AppDriver;
import com.qq.org.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import server.Server;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class ScratchShopTest {
	@Test
	public void direct() throws Exception {
		Server.start();
		ShopTest.signInAs1();
		try { com.qq.org.mine.Mine_achiActivity m = AppDriver.start(com.qq.org.mine.Mine_achiActivity.class);
		System.out.println("MINE TABS " + ((TabHost) m.findViewById(R.id.tabhost)).getTabWidget().getChildCount()); } catch (Throwable e) { e.printStackTrace(System.out); }
		ShopMainActivity a = AppDriver.start(ShopMainActivity.class);
		TabHost t = a.findViewById(R.id.tabhost);
		System.out.println("TABS " + t.getTabWidget().getChildCount());
	}
}
