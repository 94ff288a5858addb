package com.sytadex.go.touchhelperex.sidebar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.toucherpro.host.AppHost;
import com.sytadex.go.touchhelperex.global.TouchHelperApplication;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedContainer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SidebarTest {
	private AppHost host;

	@Before
	public void launch() throws Exception {
		Field instance = SidebarManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		host = AppHost.launch();
		while (shadowOf(host.app).getNextStartedActivity() != null) {
		}
	}

	private Intent click(View row) {
		row.performClick();
		host.settle(600);
		return shadowOf(host.app).getNextStartedActivity();
	}

	private List<MySideView> strips() {
		List<MySideView> strips = new ArrayList<MySideView>();
		for (View view : host.windows()) {
			if (view instanceof MySideView) {
				strips.add((MySideView) view);
			}
		}
		return strips;
	}

	@Test
	public void probe() {
		TouchHelperApplication.getInstance().activateStats(true);
		Intent open = click(host.activity.findViewById(R.id.sidebar_layout));
		System.out.println("OPEN " + open);
		SettingSideDockActivity screen = (SettingSideDockActivity) host.start(open);
		assertFalse(screen.isFinishing());
		System.out.println("strips0 " + strips());
		click(screen.findViewById(R.id.sidebar_switch));
		host.settle(1500);
		for (MySideView s : strips()) {
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) s.getLayoutParams();
			System.out.println("strip " + s + " " + lp.gravity + " " + lp.x + "," + lp.y + " " + lp.width + "x" + lp.height + " vis " + s.getVisibility());
		}
		Intent area = click(screen.findViewById(R.id.sidebar_area));
		System.out.println("AREA " + area);
	}
}
