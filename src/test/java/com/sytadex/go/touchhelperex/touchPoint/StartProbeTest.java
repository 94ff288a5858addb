package com.sytadex.go.touchhelperex.touchPoint;

import android.view.View;
import android.view.ViewGroup;

import com.sytadex.go.toucherpro.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartProbeTest {
	static void dump(View v, String ind) {
		System.out.println("PROBE " + ind + v.getClass().getSimpleName() + " vis=" + v.getVisibility() + " " + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight());
		if (v instanceof ViewGroup && ind.length() < 12) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
	}
	@Test
	public void probe() throws Exception {
		AppHost host = AppHost.launch();
		System.out.println("PROBE tabs " + com.sytadex.go.toucher.tab.TabManager.getInstance(host.app).getTabs().size());
		System.out.println("PROBE activity " + host.activity + " windows " + host.windows());
		THImageView point = host.window(THImageView.class);
		dump(host.window(SuspendedContainer.class), "B ");
		host.tap(point);
		System.out.println("PROBE after tap anim=" + AppHost.get(host.window(SuspendedContainer.class), "animationState"));
		long t0 = System.currentTimeMillis(); long u0 = android.os.SystemClock.uptimeMillis();
		SuspendedContainer sc = host.window(SuspendedContainer.class);
		AppHost.draw(sc);
		System.out.println("PROBE elapsed " + AppHost.get(AppHost.get(sc, "animator"), "elapsed"));
		host.settle(1500);
		System.out.println("PROBE elapsed " + AppHost.get(AppHost.get(sc, "animator"), "elapsed") + " dt=" + (System.currentTimeMillis() - t0) + " du=" + (android.os.SystemClock.uptimeMillis() - u0) + " anim=" + AppHost.get(sc, "animationState"));
		SuspendedContainer c = host.window(SuspendedContainer.class);
		dump(c, "");
	}
	@Test
	public void probe2() throws Exception {
		AppHost host = AppHost.launch();
		System.out.println("PROBE2 activity " + host.activity + " windows " + host.windows());
		AppHost h2 = host.tapIcon();
		System.out.println("PROBE2b activity " + h2.activity + " service " + h2.service + " windows " + h2.windows());
		dump(h2.window(SuspendedContainer.class), "");
	}
}
