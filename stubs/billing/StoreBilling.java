// Stand-in for the app-store billing service that would sell the Prime key. No store is reached
// and nothing is bought: every purchase answers unpaid. Only a test's own call to setPaidForTest
// changes that answer; the app's prime check (ProKeyChecker) never reads it.
package billing;

import android.app.Activity;

public class StoreBilling {

	public interface PurchaseListener {
		void onPurchaseFinished(boolean paid);
	}

	private static boolean paid = false;

	public static void setPaidForTest(boolean value) {
		paid = value;
	}

	public static void purchase(Activity activity, PurchaseListener listener) {
		listener.onPurchaseFinished(paid);
	}
}
