package com.sytadex.go.touchhelperex.messagecenter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.evrotia.commerce.ad.AdSdkApi;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.ad.http.bean.BaseModuleDataItemBean;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.facebook.ads.NativeAd;
import com.sytadex.go.gostaticsdk.StatisticsManager;
import com.sytadex.go.touchhelperex.TouchHelperMainActivity;
import com.sytadex.go.touchhelperex.TouchHelperSettingActivity;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import localserver.LocalServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class BgProbe3Test {
	static LocalServer server;
	static LocalServer.Data data = new LocalServer.Data();

	static JSONObject slot(int id, int pos) throws Exception {
		return new JSONObject().put("cfg_id", pos).put("cfg_tb_id", id).put("ad_position", pos)
				.put("ad_switch", 1).put("ad_layout", 1).put("ad_show_first", 0).put("ad_show_toplimit", -1)
				.put("ad_trigger_type", 1).put("ad_interval_time", -1).put("check_first", -1)
				.put("ad_time_start_1", -1).put("ad_time_end_1", 25);
	}

	@BeforeClass
	public static void up() throws Exception {
		server = LocalServer.start(data);
		System.setProperty("toucher.server", server.getUrl());
		data.abTests.put("95", new JSONObject().put("abtest_id", 9).put("cfgs",
				new JSONArray().put(slot(3068, 1)).put(slot(3070, 2)).put(slot(3168, 3))));
	}

	@AfterClass
	public static void down() {
		server.stop();
		System.clearProperty("toucher.server");
	}

	static void idle(int n) throws Exception {
		for (int k = 0; k < n; k++) { ShadowLooper.idleMainLooper(); Thread.sleep(50); }
	}

	@Test
	public void probe() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowSettings.setCanDrawOverlays(true);
		Activity main = Robolectric.buildActivity(TouchHelperMainActivity.class).setup().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		Robolectric.buildActivity(TouchHelperSettingActivity.class, next).setup();
		Intent svc = shadowOf(app).getNextStartedService();
		SuspendedService s = Robolectric.buildService(SuspendedService.class, svc).create().startCommand(0, 1).get();
		idle(40);
		while (shadowOf(app).getNextStartedActivity() != null) {}
		System.out.println("PROBE records " + StatisticsManager.records);
		File png = new File(app.getCacheDir(), "ad.png");
		FileOutputStream out = new FileOutputStream(png);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		String url = Uri.fromFile(png).toString();
		com.sytadex.go.utils.imageloader.ImageLoaderManager.getInstance().displayImage(url, null, null, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
			public void onLoadingComplete(String u, android.view.View v, Bitmap b) { System.out.println("PROBE uil ok " + b); }
			public void onLoadingFailed(String u, android.view.View v, com.nostra13.universalimageloader.core.assist.FailReason r) { System.out.println("PROBE uil fail " + r.getType() + " " + r.getCause()); if (r.getCause()!=null) r.getCause().printStackTrace(System.out); }
		});
		idle(20);
		NativeAd ad = new NativeAd("fb1", "Great game", "Body", "Install", url, url);
		AdSdkApi.fillAd = new AdModuleInfoBean(2, new BaseModuleDataItemBean(3, BaseModuleDataItemBean.SOURCE_FACEBOOK),
				new SdkAdSourceAdInfoBean(Collections.singletonList(new SdkAdSourceAdWrapper("key", ad))), null);
		com.sytadex.go.touchhelperex.abtest.AdAbTestConfig c = com.sytadex.go.touchhelperex.core.ServerAbTestManager.getInstance().getAbTestConfig(3070);
		System.out.println("PROBE cfg3070 enabled " + c.isAdEnabled());
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle(40);
		com.sytadex.go.touchhelperex.advert.AdSlot sl = com.sytadex.go.touchhelperex.advert.AdManager2.getInstance().getModuleState(3070);
		System.out.println("PROBE pending " + sl.getPendingAd() + " cur " + sl.getCurrentAd() + " bitmaps " + (sl.getPendingAd() == null ? null : sl.getPendingAd().hasBitmaps()));
		System.out.println("PROBE avail " + com.sytadex.go.touchhelperex.advert.AdManager2.getInstance().checkModuleAvailable(3070, false));
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		idle(20);
		Intent started;
		while ((started = shadowOf(app).getNextStartedActivity()) != null) System.out.println("PROBE activity " + started);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.newapp")));
		idle(40);
		while ((started = shadowOf(app).getNextStartedActivity()) != null) System.out.println("PROBE activity2 " + started);
		System.out.println("PROBE adrecords " + AdSdkApi.records);
		AdSdkApi.fillAd = null;
	}
}
