package com.sytadex.go.toucher.prime;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import billing.StoreBilling;

import com.sytadex.go.toucher.prime.advancedpay.view.AdvancedPayViewContainer;
import com.sytadex.go.toucherpro.R;

/**
 * The Prime pay screen that ProKeyChecker.openPayActivity opens: it plays the advanced-pay page of
 * "current_index" and offers the purchase. A purchase only leads to a recheck of the key; the
 * paid state itself comes from ProKeyChecker alone.
 */
public class PayActivity extends Activity {

	private AdvancedPayViewContainer payView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String entranceId = getIntent().getStringExtra("entrance_id");

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		payView = new AdvancedPayViewContainer(this, getIntent().getIntExtra("current_index", 0), null);
		root.addView(payView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		Button buyButton = new Button(this);
		buyButton.setText(R.string.notification_dialog_sure);
		root.addView(buyButton, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setContentView(root);

		buyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (entranceId != null) {
					ProKeyChecker.saveEntranceId(entranceId);
				}
				StoreBilling.purchase(PayActivity.this, new StoreBilling.PurchaseListener() {
					@Override
					public void onPurchaseFinished(boolean paid) {
						if (paid) {
							ProKeyChecker.recheckPaidStatus(PayActivity.this);
							finish();
						} else {
							Toast.makeText(PayActivity.this, R.string.pay_not_completed, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});

		payView.getAdvancedPayView().start();
		payView.getAdvancedPayView().play();
	}
}
