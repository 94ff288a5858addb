/*
 * Full-screen activity that shows one native ad, obtained from AdManager2 for the id in the intent
 * extra. It finishes at once when no ad, or no native ad object, is available. loadAd runs on
 * creation and on each new intent: it records a show, asks AdManager2 to clear that id, fills in
 * the icon, banner, title and body, and sets a blurred, screen-scaled cover as the background. A
 * tap anywhere on the main layout is forwarded to the enter button registered with the native ad,
 * and a reported ad click records the click and closes the activity.
 */
package com.sytadex.go.touchhelperex.advert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.sytadex.go.utils.ScreenUtils;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.utils.BitmapUtils;
import com.sytadex.go.utils.LogUtil;

public class ExitFakeAdActivity extends Activity implements View.OnClickListener{
    /**
     * The ad id being shown, taken from the intent extra each time loadAd runs.
     */
    private int mAdId = DEFAULT_AD_ID;
    private AdWrapper adWrapper;
    private View enterButton;
    private static final int DEFAULT_AD_ID = 3068;
    
    public static void start(Context context, int adId){
        Intent intent = new Intent(context, ExitFakeAdActivity.class);
        // Stored under the same key that loadAd reads. An intent without this extra falls back to
        // DEFAULT_AD_ID.
        intent.putExtra("", adId);
        // The new-task flag lets callers start this with a non-activity context such as the
        // application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit_fake_ad);
        
        loadAd(getIntent());
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadAd(intent);
    }
    
    public void loadAd(Intent intent){
        mAdId = intent.getIntExtra("", DEFAULT_AD_ID);
        AdWrapper ad = AdManager2.getInstance().getAd(mAdId, true);
        LogUtil.logDebugMessage("Ad_SDK", "DL initAD: " + ad);
        // A repeated intent that yields the ad already on screen returns early, so the show is not
        // recorded twice.
        if(adWrapper == ad && adWrapper != null){
            return;
        }
        // An ad without a native ad object cannot be rendered by this layout, so the activity
        // closes.
        if(ad == null || ad.getFbNativeAd() == null){
            finish();
            return;
        }
        adWrapper = ad;
        adWrapper.recordShow(adWrapper.getModuleId(), this);
        AdManager2.getInstance().clearAd(mAdId);
        NativeAd nativeAd = adWrapper.getFbNativeAd();
        
        ImageView icon = (ImageView) findViewById(R.id.ad_icon);
        icon.setImageBitmap(adWrapper.getIconBitmap());
        
        ImageView bannerView = (ImageView) findViewById(R.id.banner);
        bannerView.setImageBitmap(adWrapper.getCoverBitmap());
        
        TextView title = (TextView) findViewById(R.id.ad_title);
        title.setText(nativeAd.getAdTitle());
        
        TextView detail = (TextView) findViewById(R.id.ad_detail);
        detail.setText(nativeAd.getAdBody());
        
        findViewById(R.id.ad_back).setOnClickListener(this);
        
        enterButton = findViewById(R.id.enter_btn);
        // Only the enter button is registered with the native ad. The main layout listener below
        // replays its taps as clicks on this view.
        nativeAd.registerViewForInteraction(enterButton);
        findViewById(R.id.main_layout).setOnClickListener(this);
        // Only onAdClicked acts: it records the click against the wrapper's module id and closes
        // the activity. Errors and load events are ignored.
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
            }
            
            @Override
            public void onAdLoaded(Ad ad) {
            }
            
            @Override
            public void onAdClicked(Ad ad) {
                if(adWrapper != null) {
                    adWrapper.recordClick(adWrapper.getModuleId(), ExitFakeAdActivity.this);
            	}
                finish();
            }
        });
        
        ImageView imgBg = (ImageView) findViewById(R.id.background);
        Bitmap bm = adWrapper.getCoverBitmap();
        // Blurs the same cover bitmap used for the banner and scales it to the screen size held in
        // ScreenUtils to fill the background.
        Bitmap blurbm = BitmapUtils.blurBitmap(this, bm, false);
        Bitmap scaledbm = BitmapUtils.scaleToFit(blurbm, ScreenUtils.screenWidth, ScreenUtils.screenHeight, true);
        imgBg.setImageBitmap(scaledbm);
    }
    
    private void closeAd(){
        finish();
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeAd();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ad_back:
            closeAd();
            break;
        case R.id.main_layout:
            // enterButton stays null until loadAd has passed its checks. Once set, a tap on the
            // layout is replayed as a click on that registered view.
            if(enterButton != null){
                enterButton.performClick();
            }
            break;
        }
    }
}
