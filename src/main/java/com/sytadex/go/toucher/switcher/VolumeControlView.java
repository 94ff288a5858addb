/*
 * Shows a volume panel: a back button on top and four volume bars below it, for the ring, media,
 * alarm and notification streams. On construction it gets the AudioManager, registers a broadcast
 * receiver for ringer-mode and volume changes, builds the child views, and loads each bar's
 * current stream volume. When the user drags a bar, the bar writes the new volume itself. When the
 * volume changes anywhere else, the receiver refreshes the bars. The back button reports screen
 * type 0 to the listener, and release() unregisters the receiver and drops the bars and the
 * AudioManager.
 */
package com.sytadex.go.toucher.switcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sytadex.go.toucher.tab.theme.bean.ItemConfig;
import com.sytadex.go.toucher.tab.theme.bean.ElementAttributes.ThemeIconConfig;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.theme.ThemeManager;
import com.sytadex.go.touchhelperex.themescan.ThemeScanner;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedContainer;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedService;

/**
 * 音量控制view
 */
public class VolumeControlView extends ViewGroup {

    /**
     * Added first, so it is child 0. onLayout relies on that to give it the top strip.
     */
    private ImageView backButton;
    /**
     * The four bars are children 1 to 4 in this order, with stream types 0 to 3.
     */
    private VolumeSeekBar ringerSeekBar;
    private VolumeSeekBar mediaSeekBar;
    private VolumeSeekBar alarmSeekBar;
    private VolumeSeekBar notifySeekBar;
    /**
     * Null until setScreenChangeListener is called. Clicks on the back button are ignored while it
     * is null.
     */
    private ScreenChangeListener screenChangeListener;
    /**
     * Created and registered in init, then unregistered and set to null in release.
     */
    private VolumeChangeReceiver volumeReceiver;
    private AudioManager audioManager;
    /**
     * One listener shared by all four bars.
     */
    private OnTouchListener touchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Redraws the bar at the start of a touch.
                v.invalidate();
            }
            // Returning false leaves the event unconsumed, so the bar's own touch handling still
            // gets it.
            return false;
        }
    };

    public VolumeControlView(Context context) {
        super(context);
        init(context);
    }

    public VolumeControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VolumeControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each child is measured with the given width spec reduced by the container's background
        // padding and a tenth of its main height. The height spec is passed through unchanged.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            child.measure(widthMeasureSpec - SuspendedContainer.backgroundPadding.left - SuspendedContainer.backgroundPadding.right
                    - SuspendedContainer.getMainHeight() / 10, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int top = 0;
        int left = 0;
        // The back button strip is 2/27 of the container's main width tall. For example, a main
        // width of 540 gives 40 pixels.
        int offSet12 = SuspendedContainer.getMainWidth() * 2 / 27;
        // back按钮大小
        top += offSet12;
        View v = getChildAt(0);
        if (v != null) {
            // The back button spans the full width from y 0 to the strip height.
            v.layout(left, 0, left + width, top);
        }
        int offSet20 = SuspendedContainer.getMainHeight() / 20;
        // The bars are indented from the left by a twentieth of the container's main height.
        int childLeft = offSet20;
        int childWidth = width - childLeft;
        // The height left below the strip is split into four equal rows, one per bar. For example,
        // a height of 440 and a strip of 40 give rows of 100 pixels.
        int childHeight = (height - top) / 4;
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != null) {
                int childRight = childLeft + childWidth;
                int childBottom = top + childHeight;
                child.layout(childLeft, top, childRight, childBottom);
            }
            // Advances even when a child is null, so the later rows keep their positions.
            top += childHeight;
        }
    }

    private void init(Context context) {
        // Fetched before setupViews so that each bar can be given the manager there.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Registers through getContext(), which the super constructor has already set. This runs
        // before the bars exist, which is why setVolume checks each bar for null.
        registerReceiver2();
        setupViews(context);
    }

    private void setupViews(Context context) {
        // backButton
        backButton = new ImageView(context);
        backButton.setImageResource(R.drawable.volume_back);
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (screenChangeListener != null) {
                    // Type 0 is passed to the listener on every back-button click.
                    screenChangeListener.onScreenChanged(0);
                }
            }
        });
        backButton.setBackgroundResource(R.drawable.volume_tip_bg_selector);
        addView(backButton);

        // addView-ringer
        ringerSeekBar = (VolumeSeekBar) inflate(context, R.layout.volume_seekbar_layout, null);
        ringerSeekBar.setIcon(R.drawable.volume_ringer);
        ringerSeekBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The type selects the stream that the bar writes in VolumeSeekBar.onSeekEnd: 0 ring, 1
        // music, 2 alarm, 3 notification.
        ringerSeekBar.setType(0);
        addView(ringerSeekBar);

        // addView-media
        mediaSeekBar = (VolumeSeekBar) inflate(context, R.layout.volume_seekbar_layout, null);
        mediaSeekBar.setIcon(R.drawable.volume_media);
        mediaSeekBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mediaSeekBar.setType(1);
        addView(mediaSeekBar);

        // addView-alarm
        alarmSeekBar = (VolumeSeekBar) inflate(context, R.layout.volume_seekbar_layout, null);
        alarmSeekBar.setIcon(R.drawable.volume_alarm);
        alarmSeekBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        alarmSeekBar.setType(2);
        addView(alarmSeekBar);

        // addView-notify
        notifySeekBar = (VolumeSeekBar) inflate(context, R.layout.volume_seekbar_layout, null);
        notifySeekBar.setIcon(R.drawable.volume_notify);
        notifySeekBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        notifySeekBar.setType(3);
        addView(notifySeekBar);

        ringerSeekBar.setOnTouchListener(touchListener);
        mediaSeekBar.setOnTouchListener(touchListener);
        alarmSeekBar.setOnTouchListener(touchListener);
        notifySeekBar.setOnTouchListener(touchListener);

        // 设置音量管理器
        ringerSeekBar.setManager(audioManager);
        mediaSeekBar.setManager(audioManager);
        alarmSeekBar.setManager(audioManager);
        notifySeekBar.setManager(audioManager);

        // Runs only after all four bars have been given the manager, so their first progress
        // matches the device's current volumes.
        setVolume(context);

        // A theme is applied only when both the point style and its switchView config exist.
        // Otherwise the default drawables set above stay.
        ItemConfig config = ThemeManager.getInstance().getPointStyle();
        if (config != null) {
            ThemeIconConfig iconConfig = config.getAttributes().switchView;
            if (iconConfig != null) {
                applyTheme(iconConfig);
            }
        }
    }

    public void setScreenChangeListener(ScreenChangeListener changeListener) {
        screenChangeListener = changeListener;
    }

    /**
     * Sets each bar's max to its stream's maximum volume and its progress to the current volume
     * scaled to that max. Example: ring volume 5 of 7 with a bar max of 7 gives 5/7 × 7 = 5. The
     * int cast truncates any fractional result.
     */
    private void setVolume(Context context) {
        if (null == audioManager) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        if (null != ringerSeekBar) {
            double ratio;
            double currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
            ringerSeekBar.setMax(maxVolume);
            ratio = currentVolume / maxVolume;
            // getMax returns 0 when the bar's inner seek bar is missing, which gives a progress of
            // 0.
            ratio *= ringerSeekBar.getMax();
            ringerSeekBar.setProgress((int) ratio);
        }

        if (null != mediaSeekBar) {
            double ratio;
            double currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            mediaSeekBar.setMax(maxVolume);
            ratio = currentVolume / maxVolume;
            ratio *= mediaSeekBar.getMax();
            mediaSeekBar.setProgress((int) ratio);
        }
        if (null != alarmSeekBar) {
            double ratio;
            double currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
            alarmSeekBar.setMax(maxVolume);
            ratio = currentVolume / maxVolume;
            ratio *= alarmSeekBar.getMax();
            alarmSeekBar.setProgress((int) ratio);
        }
        if (null != notifySeekBar) {
            double ratio;
            double currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
            notifySeekBar.setMax(maxVolume);
            ratio = currentVolume / maxVolume;
            ratio *= notifySeekBar.getMax();
            notifySeekBar.setProgress((int) ratio);
        }
    }

    // registerReceiver
    private void registerReceiver2() {
        // Reuses an existing receiver object and creates one only when it is null.
        if (null == volumeReceiver) {
            volumeReceiver = new VolumeChangeReceiver();
        }
        IntentFilter filter = new IntentFilter();
        // Listens for both ringer-mode changes and volume changes.
        filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        getContext().registerReceiver(volumeReceiver, filter);
    }

    private void unregisterReceiver2() {
        if (null != volumeReceiver) {
            // Set to null afterwards so that a second call does nothing.
            getContext().unregisterReceiver(volumeReceiver);
            volumeReceiver = null;
        }
    }

    /**
     * Runs on the main thread for each matching broadcast and keeps the bars in step with volume
     * changes made outside this view.
     */
    class VolumeChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
                // Defaults to -1 if the extra is absent, which matches no mode, so nothing is
                // updated.
                final int ringerMode = intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, -1);// 铃声模式id
                if (null != audioManager) {
                    int ringerVolume;
                    ringerVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                    // In silent or vibrate mode the ring bar is left as it is. In normal mode it
                    // is set to the current ring volume.
                    if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                        // 有声音
                        ringerSeekBar.setProgress(ringerVolume);
                    }
                }
            } else if (action.equals("android.media.VOLUME_CHANGED_ACTION")) {
                // Any volume change rereads all four streams.
                setVolume(getContext());
            }
        }
    }

    /**
     * For each icon, uses the theme's drawable when the config names a resource and falls back to
     * the built-in drawable when the name is null. Each bar then applies the thumb, track and
     * progress drawables from the same config.
     */
    public void applyTheme(ThemeIconConfig iconConfig) {
        ThemeScanner ts = ThemeScanner.getInstance(SuspendedService.getAppContext());
        String curThemePath = ThemeManager.getInstance().resolveCurrentTheme(SuspendedService.getAppContext());

        if (iconConfig.volumeTipResName != null) {
            backButton.setImageDrawable(ts.loadDrawable(curThemePath, iconConfig.volumeTipResName));
        } else {
            backButton.setImageResource(R.drawable.volume_back);
        }
        if (iconConfig.volumeAlarmResName != null) {
            alarmSeekBar.setIcon(ts.loadDrawable(curThemePath, iconConfig.volumeAlarmResName));
        } else {
            alarmSeekBar.setIcon(R.drawable.volume_alarm);
        }
        if (iconConfig.volumeMediaResName != null) {
            mediaSeekBar.setIcon(ts.loadDrawable(curThemePath, iconConfig.volumeMediaResName));
        } else {
            mediaSeekBar.setIcon(R.drawable.volume_media);
        }
        if (iconConfig.volumeNotifyResName != null) {
            notifySeekBar.setIcon(ts.loadDrawable(curThemePath, iconConfig.volumeNotifyResName));
        } else {
            notifySeekBar.setIcon(R.drawable.volume_notify);
        }
        if (iconConfig.volumeRingerResName != null) {
            ringerSeekBar.setIcon(ts.loadDrawable(curThemePath, iconConfig.volumeRingerResName));
        } else {
            ringerSeekBar.setIcon(R.drawable.volume_ringer);
        }

        alarmSeekBar.applyTheme(iconConfig);
        mediaSeekBar.applyTheme(iconConfig);
        notifySeekBar.applyTheme(iconConfig);
        ringerSeekBar.applyTheme(iconConfig);
        // Requests a full redraw one second after the theme has been applied.
        postDelayed(new Runnable() {
            
            @Override
            public void run() {
                invalidate();
            }
        }, 1000);
    }

    /**
     * After this call the bar fields are null. Any later broadcast is not delivered, because the
     * receiver has been unregistered first.
     */
    protected void release() {
        // 销毁广播接收者
        unregisterReceiver2();
        // SeekBar要销毁
        if (null != ringerSeekBar) {
            ringerSeekBar.release();
            ringerSeekBar = null;
        }
        if (null != mediaSeekBar) {
            mediaSeekBar.release();
            mediaSeekBar = null;
        }
        if (null != alarmSeekBar) {
            alarmSeekBar.release();
            alarmSeekBar = null;
        }
        if (null != notifySeekBar) {
            notifySeekBar.release();
            notifySeekBar = null;
        }
        audioManager = null;
    }
}
