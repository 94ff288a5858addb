/*
 * Shows a promotional dialog with a rounded banner image and one action button. In initViews the
 * banner is scaled to the screen width minus 48dp while keeping the image's aspect ratio. Tapping
 * the button records a stats event, opens a store listing through AppLauncherUtils and closes the
 * dialog.
 */
package com.sytadex.utils.components.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytadex.go.toucher.stats.StatsUploader;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.utils.AppLauncherUtils;
import com.sytadex.go.utils.BitmapUtils;
import com.sytadex.go.utils.ScreenUtils;

public class RecommendDialogActivity extends Activity implements View.OnClickListener {
	private ImageView bannerView, iconView;
	public TextView titleView;
	public TextView actionButton;
	private TextView contentView;

	public static void launch(Context context) {
		Intent intent = new Intent(context, RecommendDialogActivity.class);
		// FLAG_ACTIVITY_NEW_TASK lets callers start the dialog from a non-activity context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_dialog);
		initViews();
	}

	private void initViews() {
		// ScreenUtils must be initialised before its screen width is read below.
		ScreenUtils.init(this);
		titleView = (TextView) findViewById(R.id.title);
		contentView = (TextView) findViewById(R.id.content);
		iconView = (ImageView) findViewById(R.id.icon);
		bannerView = (ImageView) findViewById(R.id.banner);
		ViewGroup.LayoutParams bannerParams = bannerView.getLayoutParams();
		Bitmap bannerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.recomm_goclock_banner);
		int maxBannerImageWidth = ScreenUtils.getScreenWidth() - ScreenUtils.dipToPx(48);
		// The height follows the image's aspect ratio, and the added 0.01f keeps the division in
		// float. Example: a 1080px screen at density 3 gives 1080 − 144 = 936; a 600×300 image
		// then gives (936.01 / 600) × 300 ≈ 468.
		int targetHeight = (int) ((maxBannerImageWidth + 0.01f) / bannerBitmap.getWidth() * bannerBitmap.getHeight());
		// The view's height is set so the layout reserves exactly the scaled banner height.
		bannerParams.height = targetHeight;
		// The bitmap is resized to the same width and height as the view and given 2dp rounded
		// corners.
		bannerView.setImageBitmap(BitmapUtils.getSizedRoundedBitmap(bannerBitmap, ScreenUtils.dipToPx(2), maxBannerImageWidth, targetHeight));

		actionButton = (TextView) findViewById(R.id.btn);
		actionButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn:
				StatsUploader.getInstance(this).uploadRecord544("c000_toucher", "", "");
				// The referrer query inside the market URI is already URL-encoded.
				AppLauncherUtils.openMarket(this, "market://details?id=com.evrotia.darlingclock&referrer=utm_source%3Dcom.gau.go.toucherpro" + " _timeposition%26utm_medium%3DHyperlink%26utm_campaign%3Dtoucherpro_timeposition");
				finish();
				break;

			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
