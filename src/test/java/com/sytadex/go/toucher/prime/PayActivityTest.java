/*
 * Opens the pay screen through ProKeyChecker, then builds the started PayActivity from that same
 * intent. It checks which page the activity shows and what a buy tap does when no purchase
 * completes. The layout is read by position: the content view's first child holds the page
 * container, and its second child is the buy button.
 */
package com.sytadex.go.toucher.prime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;

import com.sytadex.go.toucher.prime.advancedpay.view.AdvancedPayViewContainer;
import com.sytadex.go.toucher.prime.advancedpay.view.MoreFeaturePayView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

	@Test
	public void thePayScreenShowsThePageOfItsIndexAndBuyingLeavesTheAppUnpaid() {
		Application app = RuntimeEnvironment.getApplication();
		// With 2 as the page argument, the shown page is expected to be MoreFeaturePayView.
		ProKeyChecker.openPayActivity(app, 2, "105");
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), started.getComponent().getClassName());

		PayActivity activity = Robolectric.buildActivity(PayActivity.class, started).setup().get();
		ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		AdvancedPayViewContainer page = (AdvancedPayViewContainer) root.getChildAt(0);
		assertTrue(page.getAdvancedPayView() instanceof MoreFeaturePayView);

		((Button) root.getChildAt(1)).performClick();
		assertEquals("Purchase not completed", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertFalse(ProKeyChecker.isPurchased(app));
	}
}
