package com.sytadex.go.touchhelperex.touchPoint;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.syvato.notification.api.NotificationSdk;
import com.sytadex.framework.message.StatisticsAgent;
import com.sytadex.go.toucher.diypoint2.DiyPointManager;
import com.sytadex.go.toucher.prime.ProKeyChecker;
import com.sytadex.go.toucher.simple.SimpleSuspendedContainer;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.TouchHelperSettingActivity;
import com.sytadex.go.touchhelperex.advert.AdManager2;
import com.sytadex.go.touchhelperex.advert.AdWrapper;
import com.sytadex.go.touchhelperex.advert.ExitFakeAdActivity;
import com.sytadex.go.touchhelperex.advert.ToucherStatisticsManager;
import com.sytadex.go.touchhelperex.custompanel.PanelItem;
import com.sytadex.go.touchhelperex.custompanel.storage.PanelItemRepository;
import com.sytadex.go.touchhelperex.db.ScheduleTaskHandler;
import com.sytadex.go.touchhelperex.db.SettingsManager;
import com.sytadex.go.touchhelperex.gesture.GestureActions;
import com.sytadex.go.touchhelperex.gesture.GestureConfig;
import com.sytadex.go.touchhelperex.global.TouchHelperApplication;
import com.sytadex.go.touchhelperex.guide.FullScreenGuideView;
import com.sytadex.go.touchhelperex.guide.GuideView;
import com.sytadex.go.touchhelperex.messagecenter.MessageCenterHelper;
import com.sytadex.go.touchhelperex.messagecenter.MessageServiceController;
import com.sytadex.go.touchhelperex.monitor.ExitAdManager;
import com.sytadex.go.touchhelperex.screenshot.ScreenshotManager;
import com.sytadex.go.touchhelperex.sidebar.MySideView;
import com.sytadex.go.touchhelperex.sidebar.SideViewCallback;
import com.sytadex.go.touchhelperex.sidebar.SideViewListener;
import com.sytadex.go.touchhelperex.sidebar.SidebarManager;
import com.sytadex.go.touchhelperex.switcher.SwitchState;
import com.sytadex.go.touchhelperex.switcher.handler.LockScreenReceiver;
import com.sytadex.go.touchhelperex.switcher.handler.SwitchHandlerFactory;
import com.sytadex.go.touchhelperex.theme.PictureItem;
import com.sytadex.go.touchhelperex.theme.ThemeManager;
import com.sytadex.go.touchhelperex.themescan.ThemeScanner;
import com.sytadex.go.touchhelperex.themescan.utils.UidUtils;
import com.sytadex.go.utils.AppLauncherUtils;
import com.sytadex.go.utils.DeviceUtils;
import com.sytadex.go.utils.LogUtil;
import com.sytadex.go.utils.OverlayPermission;
import com.sytadex.go.utils.PrefsUtil;
import com.sytadex.go.utils.ScreenUtils;
import com.sytadex.utils.components.dialog.DialogGoWeatherDL;
import com.sytadex.utils.components.dialog.DialogView;
import com.sytadex.utils.components.dialog.InstallAppDialogActivity;
import com.sytadex.utils.components.dialog.TransparentActivity;
import com.evrotia.commerce.daemon.NotificationAssistService;
import com.evrotia.commerce.utils.CommerceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SuspendedService extends Service implements StatisticsAgent.MessageHandler, SideViewCallback, SideViewListener
{
	private WindowManager windowManager;
	/**
	 * Window layout of the floating point; x and y are its top-left corner in pixels and are kept
	 * in step with the saved xMargin_percent and yMargin_percent ratios by saveMargins and
	 * refreshLayout.
	 */
	private WindowManager.LayoutParams pointParams;
	private THImageView pointView;
	/**
	 * Static so that the static setPointVisible can change it; it is one of the four flags
	 * MESSAGE_UPDATE_VISIBILITY checks, and onCreate loads it from SettingsManager.isFloatEnabled.
	 */
	private static boolean pointVisible = false;
	/**
	 * Static copy of the application context, also returned by getAppContext; clearReferences sets
	 * it to null, after which the methods that guard on it return without doing anything.
	 */
	private static Context appContext;
	private int screenWidth = 0;
	private int screenHeight = 0;
	/**
	 * Subtracted from screenHeight wherever the panel, the drag area or the guides are laid out;
	 * it is 0 when the reflective lookup in getStatusBarHeight fails.
	 */
	private int statusBarHeight = 0;
	private DragView dragView;
	/**
	 * Message codes handled by MessageHandler; the static helpers below post them, and other
	 * classes can post any code through sendMessageWhat or sendMessage. Some cases (100, 101, 102,
	 * 110, 600, 4011) use literal codes instead of named constants.
	 */
	private static final int MESSAGE_DRAG_TO_LEFT = 103;
	private static final int MESSAGE_UPDATE_LAYOUT = 104;
	private static final int MESSAGE_MOVE_POINT = 105;
	private static final int MESSAGE_UPDATE_VISIBILITY = 106;
    private static final int MESSAGE_CHECK_LOCK = 107;
	private static final int MESSAGE_INIT = 111;
	private static final int MESSAGE_POINT_CHANGE_SIZE = 207;
	private static final int MESSAGE_POINT_CHANGE_TRANSPARENCY = 208;
	private static final int MESSAGE_POINT_CHANGE_THEME = 209;
	private static final int MESSAGE_POINT_TOUCH = 210;
	
	/**
	 * Not a message code of its own: MESSAGE_REFRESH_LAYOUT carries it in arg2 to mean that
	 * msg.obj is a MotionEvent whose position the panel should open at.
	 */
	private static final int MESSAGE_FORWARD_TOUCH_EVENT = 702;
	
	private static final int MESSAGE_UPDATE_DEFAULT_APPLIST = 601;
	
	private static final int MESSAGE_REFRESH_CONTAINER = 301;
	private static final int MESSAGE_RESET_SERVICE     = 302;
	private static final int MESSAGE_SHOW_CONTAINER = 202;
	private static final int MESSAGE_MSG_CONTAINER = 203;
	private static final int MESSAGE_CUSTOM_PANEL_ITEM = 204;
	private static final int MESSAGE_SWITCH_TO_POINT = 206;
	private static final int MESSAGE_UPDATE_USERAWAY = 108;
	private static final int MESSAGE_REFRESH_LAYOUT = 201;
	/**
	 * Also used as an arg1 value of MESSAGE_REFRESH_LAYOUT, where it opens the full panel with
	 * expand false and then shows the panel's guide.
	 */
	private static final int MESSAGE_HANDLE_FEATURE = 701;
	private static final int MESSAGE_TOUCH_MODE = 205;
	private static final int MESSAGE_NEED_DISMISS = 211;
	private static final int MESSAGE_SHOW_GUIDE = 407;
	private static final int MESSAGE_DISMISS_GUIDE = 405;
	private static final int MESSAGE_DISMISS_HOME_GUIDE = 406;
	private static final int MESSAGE_DISMISS_FAV_GUIDE = 411;
	private static final int MESSAGE_CLEAN_MEM = 10010;
    
    private static final int MESSAGE_NOTIFY = 10086;
    
    private static final int MESSAGE_SHOW_DIALOG = 421;
    private static final int MESSAGE_DISMISS_DIALOG = 422;
    
	private static final int MESSAGE_DISMISS_UPDATE_MESSAGE = 409;
	private static final int MESSAGE_DISMISS_UPDATE_DIALOG = 410;
	
	private static final int MESSAGE_PACKAGE_RECEIVER = 408;
	
	private static final int MESSAGE_GESTURE = 401;
	
    /**
     * Side of the square point window in pixels: dipToPx(21) plus dipToPx(63) scaled by the size
     * setting as a percentage. Example at 2 px per dip with setting 50: 42 + 126 * 50 / 100 = 105.
     */
    private int pointSize;
    /**
     * Computed as 75 + 180 * setting / 100, so setting 0 gives 75 and setting 100 gives 255; the
     * point only drops to alpha 0 while the drag overlay stands in for it.
     */
    private int pointAlpha;
    /**
     * Static; set while a panel, the weather dialog or a theme screen is showing, which hides the
     * point. Clearing it through setSuppressed also removes the update icon and the update dialog.
     */
    private static boolean suppressed = false;
    private NotificationManager notificationManager;
    /**
     * True after MESSAGE_NOTIFY replaced the point by the ongoing notification; cleared when that
     * notification starts this service again.
     */
    private boolean notified = false;
    private Notification notification;
    /**
     * True while the screen is off or a known lock screen is on top; set by ThemeActionReceiver
     * and MESSAGE_CHECK_LOCK, cleared by MESSAGE_CHECK_LOCK and switchToPoint.
     */
    private boolean userAway = false;
    private ActivityManager activityManager;
    /**
     * Used as a set of activity class names: every key equals its value and isLockScreenTop only
     * checks presence.
     */
    private HashMap lockScreenPackages;
    private BroadcastReceiver packageReceiver;
    private DialogView dialogView;
    private int orientation;
    private Locale locale;
    private Bitmap pointBitmap;
    private Bitmap pointPressedBitmap;
    /**
     * Static so the static entry points can reach the running instance; null before onCreate and
     * after clearReferences, which is how startSuspended decides whether to start the service.
     */
    private static MessageHandler handler;
    /**
     * The full and the simple panel; both stay null until MESSAGE_INIT applies the theme, and
     * MESSAGE_REFRESH_LAYOUT creates the one the current theme needs and removes the other.
     */
    private SuspendedContainer container;
    private SimpleSuspendedContainer simpleContainer;
    /**
     * Shared by whichever panel was created last; each create method replaces it.
     */
    private WindowManager.LayoutParams containerParams;
    /**
     * Copy of the sidebar's autoHide; when true, initSideView also creates the second side view,
     * which then clears it.
     */
    private boolean sideFlag;
    private ThemeManager themeManager;
    /**
     * Read by onDestroy: false makes the destroyed service start a new copy of itself before the
     * process is killed.
     */
    private boolean stopRequested = false;
    
    private ScheduleTaskHandler featureHelper;
    
    private ImageView updateIcon;
	private DialogGoWeatherDL weatherDialog;
	private FullScreenGuideView fullScreenGuide;
    private GuideView guideView;
    
    /**
     * Last time MESSAGE_CHECK_LOCK found a lock screen on top; starts at zero.
     */
    private long lastCheckTime;

    /**
     * Records whether showPoint or hidePoint ran last, so MESSAGE_UPDATE_VISIBILITY only touches
     * the view on a change.
     */
    private boolean pointShown = false;
    
    /**
     * Set by MESSAGE_INIT once the theme thread has finished; MESSAGE_REFRESH_LAYOUT waits for it.
     */
    private boolean initialized;
    /** A panel request that came before the theme was applied; it is handled once it is. */
    private Message pendingLayout;

	/**
	 * Static; -1 means not known yet. getTouchMode fills it from the custom panel's back-button
	 * count, and setTouchMode posts MESSAGE_TOUCH_MODE only when it flips between 0 and 1 or
	 * leaves -1.
	 */
	private static int touchMode = -1;
	
	/**
	 * Layout of the full-screen drag overlay created in createDragView.
	 */
	private WindowManager.LayoutParams dragParams;
	/**
	 * Start position of the last fling, taken from arg1 and arg2 of MESSAGE_DRAG_TO_LEFT.
	 */
	private int dragX = 0;
	private int dragY = 0;
	
	/**
	 * Created once by saveMargins and reused for every later save.
	 */
	private SharedPreferences.Editor prefsEditor = null;
	/**
	 * The suspendedView preferences, holding the point's position ratios and point_side.
	 */
	private SharedPreferences prefs = null;

    // side view
    private float sideRatio;
    /**
     * Lower bound applied to the second side view's width in createSecondSideView.
     */
    private int minSideHeight;
    /**
     * Width and height of the edge side views as fractions of the screen, loaded in initSideView
     * from the left or the right area of the sidebar.
     */
    private float sideWidthRatio;
    private float sideHeightRatio;
    private WindowManager.LayoutParams sideParams;
    private WindowManager.LayoutParams secondSideParams;
    /**
     * Loaded from point_side (default 3) and replaced by the Integer carried in msg.obj of message
     * 600.
     */
    private int pointSide = -1;
    private MySideView sideView;
    private MySideView secondSideView;
    /**
     * True when the sidebar's dockSide is 0; decides the LEFT or RIGHT gravity of both side views.
     */
    private boolean sideOnLeft = false;
    
    private HomeKeyReceiver homeKeyReceiver;
    
 // 广告一些变量
 	private AdLoadReceiver adLoadReceiver;
 	private AdShowReceiver adShowReceiver;
    
    /** {@inheritDoc} */
	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service can only be started, never bound.
		return null;
	}


    @Override
    public void onCreate() {
        super.onCreate();

        // Registered before the overlay-permission check, unlike the other receivers, so onDestroy
        // always has them to unregister.
        registerAdReceivers();
        
        // Created first, on the main thread: loadTheme's thread, the point and drag views and all
        // the static entry points post to it.
        handler = new MessageHandler();
        appContext = getApplicationContext();
        SettingsManager manager = SettingsManager.getInstance(appContext);

        boolean onLegacyDevice = manager.isLegacyDevice();
        onPointVisibilityChanged(onLegacyDevice);

        initCommerce();
        ScreenUtils.initIfNeeded(appContext);
        // Needs appContext, which was just set; fills screenWidth, screenHeight and
        // statusBarHeight, which the position math below depends on.
        updateScreenMetrics();
        int pointSizeSetting = manager.getPointSize();
        int padding = ScreenUtils.dipToPx(21f);
        // Example at 2 px per dip with the size setting at 100: 42 + 126 * 100 / 100 = 168 pixels.
        pointSize = padding + ScreenUtils.dipToPx(63.0f) * pointSizeSetting / 100;
        windowManager = (WindowManager) appContext.getSystemService(Service.WINDOW_SERVICE);
        pointParams = new WindowManager.LayoutParams();
        // System-alert windows draw over other apps, which is why each addView below is guarded by
        // OverlayPermission.hasPermission.
        pointParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        pointParams.format = PixelFormat.RGBA_8888;
        pointParams.width = pointSize;
        pointParams.height = pointSize;
        pointParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Not focusable and not touch modal: key events stay with the app underneath, and touches
        // outside the point's square reach the windows below.
        pointParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        if (DeviceUtils.needsLayoutFlag) {
            pointParams.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        }

        prefs = appContext.getSharedPreferences("suspendedView", Context.MODE_PRIVATE);
        orientation = getResources().getConfiguration().orientation;
        // pointSize must already be set, since the saved ratios are scaled by screenWidth -
        // pointSize; getPointPosition is evaluated once per coordinate.
        pointParams.x = getPointPosition().x;
        pointParams.y = getPointPosition().y;
        pointSide = prefs.getInt("point_side", 3);
        locale = getResources().getConfiguration().locale;
        // Writes the ratios back at once, so a first run stores the defaults 1.0 and 0.25, each
        // nudged by the 0.01 offset in saveMargins.
        saveMargins();
        pointAlpha = 75 + 180 * manager.getPointAlpha() / 100;
        pointView = new THImageView(appContext);
        // Assigns themeManager synchronously before the background thread starts, which the
        // setPointTheme call two lines below relies on.
        loadTheme(getApplicationContext());
        // Created before setPointTheme so the drag overlay receives the pressed bitmap as well.
        createDragView(pointSize, pointAlpha);
        setPointTheme(themeManager.getCurrentPoint(appContext));
        
        pointView.setAlpha(pointAlpha);
        pointView.setHandler(handler);
        // The long click is only recorded on the view and reported as consumed; the point view
        // acts on the flag.
        pointView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				pointView.setIsLongClick(true);
				return true;
			}
		});
        // Overwrites whatever onPointVisibilityChanged did with the user's float setting.
        pointVisible = manager.isFloatEnabled();
        
        // Without overlay permission no point window is added and none of the receivers below are
        // registered; the unregister helpers in onDestroy skip null receivers, so teardown still
        // works.
        if(OverlayPermission.hasPermission(this)){
        	windowManager.addView(pointView,pointParams);
        	// Added invisible; the queued MESSAGE_UPDATE_VISIBILITY shows it only if all four
        	// visibility flags allow.
        	pointView.setVisibility(View.INVISIBLE);
            handler.sendEmptyMessage(MESSAGE_UPDATE_VISIBILITY);
            registerScreenReceiver();
            registerPackageReceiver();
            registerExternalAppsReceiver();
            registerCloseDialogReceiver();
            TouchHelperApplication.getStatisticsManager();
            startFeatureHelper();
            syncWithToucherPro();
            // Lets StatisticsAgent route messages to handleMessage(Object, int, int, Object...)
            // below, under the id returned by getMessageHandlerId.
            StatisticsAgent.registerHandler(this);
            
            initPrimeSdk();
            initSideView();
      
            
            TouchHelperApplication.getInstance().initDaemon();
        }

    }
    
    private void initPrimeSdk() {
        ProKeyChecker.startKeyServices(this);
    }
	/**
	 * Called from MESSAGE_INIT after the theme thread finished. The default theme package gets the
	 * simple panel; an enabled internal theme loads its point style and gets the full panel; any
	 * other theme gets neither here. Existing panels are then moved to the saved point position.
	 */
	private void applyTheme() {
		String currentPackageName = themeManager.resolveCurrentTheme(appContext);
		boolean internalTheme = themeManager.isCurrentThemeEnabled(appContext);
		
		if(currentPackageName.equals("com.sytadex.go.touchhelperex.theme.default")) {
        	showSimpleContainer();
        }else if(internalTheme){
            themeManager.loadPointStyle(appContext);
        	showContainer();
        }
		updateContainerPositions();
		return;
	}

	private void syncWithToucherPro() {
		// Sends the UID read from a raw resource to the message center of the package named in the
		// call, then starts that package's message service.
		MessageCenterHelper.sendMessage(this, "com.sytadex.go.toucherpro", UidUtils.readUidFromRaw(this), true);
		MessageCenterHelper.startMessageService(this, "com.sytadex.go.toucherpro");
	}

	public void onPointVisibilityChanged(boolean legacyDevice) {
		
	}


    private void stopForegroundMode() {
        // The true argument also removes any notification attached to the foreground state.
        stopForeground(true);
    }

	/**
	 * Creates and attaches the full panel once; later calls do nothing while container is
	 * non-null. With neither the rooted nor the compat branch taken, the flags stay 0, so the
	 * window is focusable and touch modal. The window starts GONE and is shown by showContainers
	 * or its variants.
	 */
	private void showContainer() {
		if (container == null) {
			container = new SuspendedContainer(appContext);
			// Sized from the metrics at creation time; rotation later moves the panel through
			// movePanel, and only a locale change rebuilds it.
			container.setContainerSize(screenWidth, screenHeight);
			containerParams = new WindowManager.LayoutParams();
			containerParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			containerParams.format = PixelFormat.RGBA_8888;
			containerParams.width = WindowManager.LayoutParams.MATCH_PARENT;
			containerParams.height = WindowManager.LayoutParams.MATCH_PARENT;
			containerParams.gravity = Gravity.CENTER;
			if (ScreenshotManager.isRooted()) {
				containerParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			} else if (DeviceUtils.needsCompatFlag) {
				containerParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			}
            if (DeviceUtils.needsLayoutFlag) {
                containerParams.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
            }
			if(OverlayPermission.hasPermission(this)){
				((WindowManager) appContext.getSystemService(Service.WINDOW_SERVICE)).addView(container,containerParams);
				container.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Same pattern as showContainer for the simple panel, without the compat-flag branch and
	 * without a container size.
	 */
	private void showSimpleContainer() {
		if(simpleContainer == null){
			simpleContainer = new SimpleSuspendedContainer(appContext);
			containerParams = new WindowManager.LayoutParams();
			containerParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			containerParams.format = PixelFormat.RGBA_8888;
			containerParams.width = WindowManager.LayoutParams.MATCH_PARENT;
			containerParams.height = WindowManager.LayoutParams.MATCH_PARENT;
			containerParams.gravity = Gravity.CENTER;
			if (ScreenshotManager.isRooted()) {
				containerParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			}
            if (DeviceUtils.needsLayoutFlag) {
                containerParams.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
            }
            if(OverlayPermission.hasPermission(this)){
				((WindowManager) appContext.getSystemService(Service.WINDOW_SERVICE)).addView(simpleContainer,containerParams);
				simpleContainer.setVisibility(View.GONE);
			}
		}
	}
	


	/**
	 * Turns the saved fractional position into pixels: x = xMargin_percent * (screenWidth -
	 * pointSize), truncated. Example with width 1080, height 1920 and pointSize 105: the default
	 * 1.0 gives x = 975, flush with the right edge, and the default 0.25 gives y = 0.25 * 1815 =
	 * 453. Loads prefs and screen metrics itself when they are missing.
	 */
	private Point getPointPosition(){
		if(prefs==null) {
			prefs = appContext.getSharedPreferences("suspendedView", Context.MODE_PRIVATE);
		}
		if(screenWidth==0||screenHeight==0) {
			updateScreenMetrics();
		}
		return new Point((int) (prefs.getFloat("xMargin_percent", 1.0F) * (screenWidth - pointSize)),
				(int) (prefs.getFloat("yMargin_percent", 0.25F) * (screenHeight - pointSize)));
	}
	

	/**
	 * Creating a transparent dragView on the top of the pointview. Initialize it to be invisible. 
	 */
	private void createDragView(int pointSize, int pointAlphaValue) {
		// The overlay covers the whole screen but is FLAG_NOT_TOUCHABLE, so it only draws the
		// point image during a fling or move while every touch still reaches the windows beneath.
		dragParams = new WindowManager.LayoutParams();
		dragParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		dragParams.format = PixelFormat.RGBA_8888;
		dragParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		dragParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		dragParams.gravity = Gravity.LEFT | Gravity.TOP;
		dragParams.flags =WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        if (DeviceUtils.needsLayoutFlag) {
            dragParams.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;

        }
		dragParams.x = 0;
		dragParams.y = 0;

		// The drag view draws a pointSize square inside the full-screen window; moveTo places that
		// square at the saved point position.
		dragView = new DragView(appContext, 0, 0, pointSize, pointSize, pointAlphaValue);
		
		dragView.setHandler(handler);
		
		Point point = getPointPosition();
		dragView.moveTo(point.x,point.y);

		// Without permission the window is not added and the overlay_toast_tip text is shown; the
		// view object still exists, so the handler cases that use it keep working without
		// attaching it.
		if(OverlayPermission.hasPermission(this)){
			windowManager.addView(dragView, dragParams);
		} else {
            Toast.makeText(this, getString(R.string.overlay_toast_tip), Toast.LENGTH_SHORT).show();
        }
		
		dragView.setVisibility(View.GONE);	
	}
	

	/**
	 * Replaces, rather than adds to, the window flags of each attached panel: true sets
	 * NOT_FOCUSABLE | NOT_TOUCH_MODAL and false sets ALT_FOCUSABLE_IM, the opposite mapping from
	 * setViewFocusable. Called from applyTouchMode.
	 */
	public void setContainerFocusable(boolean focusable) {
		if(container!=null){
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) container.getLayoutParams();
			if(focusable){
				lp.flags =  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			} else {
				lp.flags =  WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
			}
            if (DeviceUtils.needsLayoutFlag) {
                lp.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
            }
			WindowManager wm = (WindowManager) appContext.getSystemService(Service.WINDOW_SERVICE);
			wm.updateViewLayout(container, lp);
		}
		if(simpleContainer!=null){
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) simpleContainer.getLayoutParams();
			if(focusable){
				lp.flags =  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			} else {
				lp.flags =  WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
			}
            if (DeviceUtils.needsLayoutFlag) {
                lp.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
            }
			WindowManager wm = (WindowManager) appContext.getSystemService(Service.WINDOW_SERVICE);
			wm.updateViewLayout(simpleContainer, lp);
		}
	}
	
	/**
	 * Only acts on a view that is attached to a window. The flags are replaced outright, which is
	 * why needsLayoutFlag has to add hardware acceleration back afterwards.
	 */
	private void setViewFocusable(View view, boolean focusable){
		if(view!=null && view.getParent()!=null && windowManager!=null){
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view.getLayoutParams();
			if(focusable){
				lp.flags =  WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
			} else {
				lp.flags =  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			}
            if (DeviceUtils.needsLayoutFlag) {
                lp.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
            }
			windowManager.updateViewLayout(view, lp);
		}
	}

	/**
	 * Refreshes the current theme off the main thread, then broadcasts the hide-icon command and
	 * posts MESSAGE_INIT; until that message is handled, panel requests are held in pendingLayout.
	 */
	private void loadTheme(final Context context) {
	    themeManager = ThemeManager.getInstance();
		new Thread(){
			public void run() {
				
				themeManager.refreshCurrentTheme(context);
				sendHideIconBroadcast(true, null);
				handler.sendEmptyMessage(MESSAGE_INIT);
			}
		}.start();
	 }

	@Override
	public void onStart(Intent intent, int startId) {
        // Handles need_show_default_view the same way onStartCommand does.
        if (intent != null) {
            if (intent.getBooleanExtra("need_show_default_view", false)) {
                sendLayoutMessage(0, 0);
            }
        }
		super.onStart(intent, startId);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
        // Re-reads screen sizes into ScreenUtils before the layout is recomputed.
        ScreenUtils.init(appContext);
		int tempOrientation = newConfig.orientation;
		Locale tempLocale = newConfig.locale;
		// A locale change first detaches both panel windows, then destroys and recreates whichever
		// panels existed, so their text is rebuilt in the new language; the new panels stay GONE
		// until shown.
		if(!locale.equals(tempLocale)){
			//language change
			removeContainers();
			if(container!=null){
				removeContainer();
				showContainer();
			}
			if(simpleContainer!=null){
				removeSimpleContainer();
				showSimpleContainer();
			}
			locale = tempLocale;
		}
		// orientation is -1 only if it was never set; any change posts MESSAGE_UPDATE_LAYOUT,
		// which recomputes metrics and moves every window.
		if(orientation == -1 || orientation != tempOrientation){
			orientation = tempOrientation;
			if(handler!=null) {
				handler.sendEmptyMessage(MESSAGE_UPDATE_LAYOUT);
			}
		}
	}
	

	/**
	 * Destroys the full panel without detaching its window; the callers here detach it first
	 * through removeView, removeContainers or windowManager.removeView. Also resets touchMode to
	 * -1, so getTouchMode recounts the back buttons next time.
	 */
	private void removeContainer() {	
		if(container!=null){
			container.destroy();
			container = null;
			touchMode = -1;
		}
	}
	
	/**
	 * Releases the simple panel without detaching its window; callers detach it first, as with
	 * removeContainer.
	 */
	private void removeSimpleContainer(){
		if(simpleContainer != null){
			simpleContainer.release();
			simpleContainer = null;
		}
	}
	
	/**
	 * Detaches both panel windows but keeps the objects. An exception from the window manager is
	 * logged, and if it comes from the first removal the second is skipped.
	 */
	private void removeContainers(){
		try {
			if(container!=null && container.getParent()!=null && windowManager!=null){
				windowManager.removeView(container);
			}
			if(simpleContainer!=null && simpleContainer.getParent()!=null && windowManager!=null){
				windowManager.removeView(simpleContainer);
			}
		} catch (Exception e) {
		    LogUtil.logException("SuspendedService", e);
		}
	}
	
	/**
	 * Detaches any overlay view that is currently attached; null or detached views are ignored,
	 * and window manager errors are only logged.
	 */
	private void removeView(View v) {
		try {
			if(v!=null && v.getParent()!=null && windowManager!=null){
				windowManager.removeView(v);
			}
		} catch (Exception e) {
		    LogUtil.logException("SuspendedService", e);
		}
	}


	@Override
	public int onStartCommand(Intent intent, int paramInt1, int paramInt2) {
        if (intent != null) {
            if (intent.getBooleanExtra("need_show_default_view", false)) {
                sendLayoutMessage(0, 0);
            }
        }
		if(intent!=null){
			String action = intent.getAction();
			// The ongoing notification's PendingIntent arrives here: clearing notified lets the
			// point show again, and the panel opens at the point's position.
			if(action!=null && action.equals("this_is_start_from_notification")){
				try {
					notified = false;
					if(handler!=null){
						handler.sendEmptyMessage(MESSAGE_UPDATE_VISIBILITY);
					}
					showContainers();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return START_STICKY;
	}

	/**
	 * Stores the point's position as fractions of the free range, screen size minus pointSize. The
	 * 0.01 added to x and y keeps the product in getPointPosition from truncating one pixel low: x
	 * = 300 with a range of 975 stores 300.01 / 975, which multiplies back to 300.01 and truncates
	 * to 300. Also gives the full panel its new start position. commit writes synchronously.
	 */
	private void saveMargins() {
		if(prefsEditor==null) {
			prefsEditor = prefs.edit();
		}
		if (pointParams != null) {	
			if(container!=null){
				container.setStartPosition(pointParams.x, pointParams.y);
			}
			prefsEditor.putFloat("xMargin_percent", (pointParams.x + 0.01F) / (screenWidth - pointSize));
			prefsEditor.putFloat("yMargin_percent", (pointParams.y + 0.01F) / (screenHeight - pointSize));
			prefsEditor.commit();
		}	
	}

	/**
	 * Re-derives the point's pixel position from the saved fractions after the screen metrics
	 * changed, so a rotation keeps the point at the same relative place. It only updates
	 * pointParams; the caller applies them with updatePointLayout.
	 */
	private void refreshLayout() {
        if (appContext != null) {
            ScreenUtils.setViewSize(screenWidth, screenHeight);
            if (prefs == null) {
                prefs = appContext.getSharedPreferences("suspendedView", Context.MODE_PRIVATE);
            }
            if (pointParams != null) {
                Point point = getPointPosition();
                pointParams.x = point.x;
                pointParams.y = point.y;
			}
		}
	}

    private DisplayMetrics displayMetrics = null;
	/**
	 * update display properties
	 */
	private void updateScreenMetrics(){
        if (displayMetrics == null) {
            displayMetrics = new DisplayMetrics();
        }
		if(appContext!=null) {
            displayMetrics = appContext.getResources().getDisplayMetrics();
			screenWidth = displayMetrics.widthPixels;
			screenHeight = displayMetrics.heightPixels;	
			statusBarHeight = getStatusBarHeight(appContext);
        }
	}

    /**
     * Stops the message service and this service. With true, onDestroy does not restart anything;
     * with false, onDestroy starts a fresh copy before killing the process.
     */
    public void exitApp(boolean stopRequested) {
        MessageServiceController.stopMessageService(getApplicationContext());
        this.stopRequested = stopRequested;
        stopSelf();
    }

    private void setContainerData(List list) {
		// Only the full panel takes the list; the simple panel is left unchanged by
		// MESSAGE_UPDATE_DEFAULT_APPLIST.
		if(container!=null){
			container.setApps(list);
		}
	}
    
	/**
	 * Type 1 items carry both bitmaps in memory (icon as normal, thumbnail as pressed); other
	 * types load them from the theme package through ThemeScanner. If either bitmap is missing,
	 * both fall back to the built-in default images and the theme manager's current point is reset
	 * to the first default point. A null item changes nothing.
	 */
	private void setPointTheme(PictureItem point) {
		if (point != null) {
			if (point.type == 1) {
				pointBitmap = point.icon;
				pointPressedBitmap = point.thumbnail;
			} else {
				pointBitmap = ThemeScanner.getInstance(appContext).loadBitmap(point.packageName, point.packageName2);
				pointPressedBitmap = ThemeScanner.getInstance(appContext).loadBitmap(point.packageName, point.path);
			}
			
			if (pointBitmap == null || pointPressedBitmap == null) {
				pointBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_point_1);
				pointPressedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_point_1_pressed);
				themeManager.setCurrentPoint(appContext, (PictureItem) themeManager.getDefaultPoints(appContext).get(0));
			}
			
			if (dragView != null) {
				dragView.setPointBitmap(pointPressedBitmap);
			}

			if (pointView != null && pointBitmap != null) {
				pointView.setImageBitmap(pointBitmap);
			}
		}
	}
	
	/**
	 * Builds the notification through the old Notification constructor and setLatestEventInfo.
	 * FLAG_ONGOING_EVENT keeps it in the shade; tapping it starts this service with action
	 * this_is_start_from_notification. The same id is cancelled in onDestroy and in
	 * MESSAGE_UPDATE_VISIBILITY.
	 */
	private void showNotification(){
        if (appContext == null) {
            appContext = getApplicationContext();
        }
		notificationManager = (NotificationManager)appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        int resId = DeviceUtils.useLollipopIcon ? R.drawable.ic_launcher_notifition_v21 : R.drawable.ic_launcher_notifition;
		notification = new Notification(resId, getString(R.string.touchhelper_notification), System.currentTimeMillis());
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		CharSequence contentTitle = getString(R.string.touchhelper_point);
		CharSequence contentText = getString(R.string.touchhelper_tip);			
		Intent notificationIntent = new Intent(appContext,SuspendedService.class);
		notificationIntent.setAction("this_is_start_from_notification");

		PendingIntent contentItent = PendingIntent.getService(appContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(appContext, contentTitle, contentText, contentItent);
		notificationManager.notify(2183970, notification);
	}

    /**
     * Compares the class name of the top activity of the most recent task with a fixed set of lock
     * screen and device-admin activities.
     */
    private boolean isLockScreenTop() {
        if (lockScreenPackages == null) {
            lockScreenPackages = new HashMap();
            lockScreenPackages.put("com.evrotia.goscreenlock.activity.LockScreenActivity",
                    "com.evrotia.goscreenlock.activity.LockScreenActivity");
            lockScreenPackages.put("com.teslacoilsw.widgetlocker.WidgetLocker",
                    "com.teslacoilsw.widgetlocker.WidgetLocker");
            lockScreenPackages.put("com.evrotia.goscreenlock.plugin.lockscreen.MainActivity",
                    "com.evrotia.goscreenlock.plugin.lockscreen.MainActivity");
            lockScreenPackages.put("com.android.settings.DeviceAdminAdd",
                    "com.android.settings.DeviceAdminAdd");
            lockScreenPackages.put("com.evrotia.goscreenlock.activity.WallpaperThemeActivity",
                    "com.evrotia.goscreenlock.activity.WallpaperThemeActivity");
        }
        if (activityManager == null) {
            activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        }
        List<ActivityManager.RunningTaskInfo> taskInfos = null;
        try {
            taskInfos = activityManager.getRunningTasks(1);
        } catch (Exception e) {
            LogUtil.logException("SuspendedService", e);
        }
        // If getRunningTasks throws or returns an empty list, this placeholder name matches no
        // entry and the result is false.
        String packageName = " ";
        if (taskInfos != null && taskInfos.size() != 0) {
            packageName = taskInfos.get(0).topActivity.getClassName();
        }
        return lockScreenPackages.get(packageName) != null;
    }

	/**
	 * Also clears the static handler and appContext, so the static entry points such as
	 * setSuppressed and sendLayoutMessage do nothing after this runs.
	 */
	private void clearReferences() {
		windowManager = null;
		pointParams = null;
		appContext = null;
        handler = null;
		pointView = null;
		themeManager = null;
		
        if (pointBitmap != null) {
        	pointBitmap = null;
        } 
        if (pointPressedBitmap != null) {
        	pointPressedBitmap = null;
        }
	}

	/**
	 * Only changes visibility; the point window is added once in onCreate and stays attached.
	 */
	private void showPoint() {

		if (pointView != null && windowManager != null && pointParams != null) {
			pointView.setVisibility(View.VISIBLE);
			pointShown = true;
		}
	}

	private void hidePoint() {
		if (pointView != null && windowManager != null && pointView.getParent()!=null) {
			// INVISIBLE rather than removing the window, so the point keeps its place and layout
			// params.
			pointView.setVisibility(View.INVISIBLE);
			pointShown = false;
		}
	}
	
	private void updatePointLayout(){
		// Applies pointParams to the attached point window; failures are logged instead of thrown.
		if (windowManager != null && pointView != null && pointParams != null && pointView.getParent()!=null) {
			try {
				windowManager.updateViewLayout(pointView, pointParams);
			} catch (Exception e) {
			    LogUtil.logException("SuspendedService", e);
			}
		}
	}

	/** {@inheritDoc} */
    @Override
	public void onDestroy() {
        // Teardown order: guides, gesture actions, the notification, every overlay window, the
        // side views, all receivers, the feature helper, then the references. Each window is
        // detached before its object is released.
        stopForegroundMode();
		// Type 0 also records both guides as seen, but only if a guide is currently showing.
		hideGuide(0);
		StatisticsAgent.registerHandler(this);
		GestureActions.getInstance(handler).release();
		if (notificationManager != null && notification != null) {
			notificationManager.cancel(2183970);
		}
		try {
			if (windowManager != null) {				
				if (pointView != null && pointView.getParent()!=null) {
					windowManager.removeView(pointView);
					pointView = null;
				}
				if(container != null && container.getParent()!=null){
					windowManager.removeView(container);
					removeContainer();
				}
				if(simpleContainer != null && simpleContainer.getParent()!=null){
					windowManager.removeView(simpleContainer);
					removeSimpleContainer();
				}
				if (dragView != null && dragView.getParent()!= null) {
					windowManager.removeView(dragView);
					dragView = null;
				}
				
				hide();
			}	
			
		} catch (Exception e) {
		    e.printStackTrace();
		}
		
		unregisterScreenReceiver();
		unregisterExternalAppsReceiver();
		unregisterPackageReceiver();
		unregisterCloseDialogReceiver();
		unregisterAdReceivers();
		SwitchHandlerFactory.getInstance().releaseAll();
		stopFeatureHelper();
		clearReferences();
		super.onDestroy();
        // Asks for a new copy of the service unless exitApp(true) ran, then ends the whole
        // process, so every static field starts fresh in the next instance.
        if (!stopRequested) {
            getApplicationContext().startService(createServiceIntent(getApplicationContext()));
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

	/**
	 * Handles installs and removals of any package; the data string has the form package:name
	 * because the filter uses the package scheme.
	 */
	class PackageReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String pkg = intent.getDataString();
            if (pkg != null) {
                // Keeps the text after the last colon, so package:com.example.app becomes
                // com.example.app.
                pkg = pkg.substring(pkg.lastIndexOf(":") + 1);
            }
			// Replacing installs are ignored on the added side; on the removed side, a package
			// being replaced only restores the simple panel's frame.
			if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
				boolean reinstall = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
				if (!reinstall) {
					if (handler != null) {
                        Message msg = new Message();
						msg.what = MESSAGE_PACKAGE_RECEIVER;
						msg.obj = pkg;
						handler.sendMessage(msg);
					}
					if(themeManager != null){
					    themeManager.addTheme(appContext,pkg,true);
					}
					if( pkg != null && pkg.contains("com.sytadex.go.touchhelperex.theme") ){
						Intent intentRef = new Intent("com.sytadex.go.touchhelperex.theme.ref_theme_data_add.action");
						intentRef.putExtra("current_package", pkg);
						sendBroadcast(intentRef);
						ThemeManager.getInstance().removePackage(pkg);
					}
                    if (pkg != null && (pkg.equals("com.sytadex.go.toucherpro.key")
                            || pkg.equals("com.sytadex.go.toucherpro.key.getjar"))) {
                        // Installing either key package makes the paid status be checked again.
                        ProKeyChecker.recheckPaidStatus(appContext);
                    }
                    // Every fresh non-theme install may open the install dialog, subject to the
                    // checks in showInstallDialog.
                    if (pkg != null && !pkg.contains("com.sytadex.go.touchhelperex.theme")) {
                        showInstallDialog(pkg);
                    }
                }
            } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                boolean beReplaced = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                if (beReplaced) {
                    if (simpleContainer != null) {
                        simpleContainer.restoreFrame();
					}
                } else {
                    if(simpleContainer!=null){
                        simpleContainer.setLabel(pkg);
                    }
                    // Reports the removal through StatisticsAgent with the package name as the
                    // only extra argument.
                    StatisticsAgent.sendMessage(7, this, 43, -1, new Object[]{pkg});
                    if (themeManager != null) {
                        themeManager.removeTheme(appContext, pkg);
                    }
                    if (pkg != null && pkg.contains("com.sytadex.go.touchhelperex.theme")) {
                        Intent intentRef = new Intent("com.sytadex.go.touchhelperex.theme.ref_theme_data_remove.action");
                        intentRef.putExtra("current_package", pkg);
                        sendBroadcast(intentRef);
					}
                    if (pkg != null && (pkg.equals("com.sytadex.go.toucherpro.key")
                            || pkg.equals("com.sytadex.go.toucherpro.key.getjar"))) {
                        // Removing a key package deactivates statistics and broadcasts the
                        // key-uninstall action.
                        TouchHelperApplication.getInstance().deactivateStats();
                        Intent intentRef = new Intent("com.sytadex.go.touchhelperex.theme.ref_key_uninstall.action");
                        sendBroadcast(intentRef);
                    }
                }
            }
        }
	}
	
	/**
	 * addDataScheme is required: package broadcasts carry a package: URI, and a filter without a
	 * data scheme would not match them.
	 */
	private void registerPackageReceiver(){
		if(packageReceiver==null){
			packageReceiver = new PackageReceiver();
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		intentFilter.addDataScheme("package");		
		registerReceiver(packageReceiver, intentFilter);
	}
	
	private void unregisterPackageReceiver() {
		if (packageReceiver != null) {
			unregisterReceiver(packageReceiver);
			packageReceiver = null;
		}
	}

	/**
	 * Sends one intent twice under two actions, carrying the current theme package, or an empty
	 * string when themeManager does not exist yet. On SDK 12 and above an extra intent flag is
	 * added before sending.
	 */
	private void sendHideIconBroadcast(boolean show,String intentAction) {
        String currentPremium = themeManager != null ? themeManager.resolveCurrentTheme(appContext) : "";
		Intent mBroadcast = new Intent();
		mBroadcast.putExtra("current_package",currentPremium);
		mBroadcast.setAction("com.sytadex.go.touchhelperex.gotouch_command_hide_icon_action");
		
		if( Build.VERSION.SDK_INT >= 12){
			mBroadcast.addFlags(0x00000020);
		}
		this.sendBroadcast(mBroadcast);
        mBroadcast.setAction("com.sytadex.go.toucherpro.gotouch_command_hide_icon_action");
        sendBroadcast(mBroadcast);
	}

	/**
	 * Always re-evaluates the point's visibility; when the flag is cleared it also posts code 110,
	 * whose case removes the update icon and dismisses the update dialog.
	 */
	public static void setSuppressed(boolean newSuppressed){
		suppressed = newSuppressed;
		if(handler!=null){
			handler.sendEmptyMessage(MESSAGE_UPDATE_VISIBILITY);
		}
		if(!newSuppressed){
			if(handler!=null){
				handler.sendEmptyMessage(110);
			}
		}
	}

	/**
	 * Turning the point on goes through MESSAGE_SWITCH_TO_POINT, which also clears suppressed and
	 * userAway so it can reappear at once; turning it off only re-evaluates visibility.
	 */
	public static void setPointVisible(boolean newPointVisible){
		pointVisible = newPointVisible;
		if(handler != null){
			if(pointVisible){
				handler.sendEmptyMessage(MESSAGE_SWITCH_TO_POINT);
			} else {
				handler.sendEmptyMessage(MESSAGE_UPDATE_VISIBILITY);
			}
			
		}
	}
	
	/**
	 * With an item, opens the panel on it, arg1 carrying uri through to setItem. With null,
	 * requests a layout refresh with arg1 1 and arg2 1, which selects page 1 of the simple panel
	 * before showing the panels.
	 */
	public static void sendPointMessage(final AppItem item,int uri){
		if(handler!=null){
			Message message = Message.obtain();
			if(item != null){
				message.what = MESSAGE_SHOW_CONTAINER;
				message.obj = item;
				message.arg1 = uri;
			} else {
                message.what = MESSAGE_REFRESH_LAYOUT;
                message.arg1 = 1;
                message.arg2 = 1;
	        }
			handler.sendMessage(message);
		}

	}
	
	/**
	 * Hands the item and uri to whichever panels exist; nothing is shown by this message itself.
	 */
	public static void sendCustomPanelMessage(final PanelItem item, int uri) {
		if(handler != null){
			Message message = Message.obtain();
			message.what = MESSAGE_CUSTOM_PANEL_ITEM;
			message.obj = item;
			message.arg1 = uri;
			handler.sendMessage(message);
		}
	}

    /**
     * When the service is not running, starts it with need_show_default_view so onStartCommand
     * queues the same layout request. onCreate creates the handler before onStartCommand runs, and
     * the request then waits in pendingLayout until the theme has loaded.
     */
    public static void startSuspended(Context context) {
        if (handler == null) {
            Intent startIntent = createServiceIntent(context);
            startIntent.putExtra("need_show_default_view", true);
            context.startService(startIntent);
        } else {
            sendLayoutMessage(0, 0);
        }
    }

    /**
     * Addresses the service by action and package rather than by class name.
     */
    public static Intent createServiceIntent(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.sytadex.go.toucher.MAIN_SERVICE");
        intent.setPackage("com.sytadex.go.toucherpro");
        return intent;
    }

	/**
	 * arg1 0 puts the simple panel back on its default page; any other arg1 selects page arg2. An
	 * arg1 equal to MESSAGE_HANDLE_FEATURE opens the full panel with its guide instead of the
	 * normal show.
	 */
	public static void sendLayoutMessage(int statusBarChange, int paramInt) {
		if (handler != null) {
			Message message = new Message();
			message.what = MESSAGE_REFRESH_LAYOUT;
			message.arg1 = statusBarChange;
			message.arg2 = paramInt;
			handler.sendMessage(message);
		}
	}

	/**
	 * Registers one ThemeActionReceiver at priority 1000 for the screen, user-present and theme
	 * actions, and registers the same receiver a second time for the uninstall action. The single
	 * unregisterReceiver call in unregisterScreenReceiver drops both registrations.
	 */
	private void registerScreenReceiver(){
		   if (themeActionReceiver == null) {
	        	themeActionReceiver = new ThemeActionReceiver();
			}
	        IntentFilter filter = new IntentFilter();
	        filter.addAction(Intent.ACTION_SCREEN_OFF);
	        filter.addAction(Intent.ACTION_SCREEN_ON);
	        filter.addAction("com.sytadex.go.touchhelperex.theme.onstart.action");
	        filter.addAction("com.sytadex.go.touchhelperex.theme.onstop.action");
	        filter.addAction("com.sytadex.go.toucherpro.theme.refthememanager.action");
	        filter.addAction("com.sytadex.go.toucherpro.theme.refpointmanager.action");
	        filter.addAction("com.evrotia.intent.action.SHOW_HAS_NEW_MSG_ICON_PRO");
	        filter.addAction("com.sytadex.go.touchhelperex.theme_menu_start_custom_panel");
            filter.addAction("com.sytadex.go.touchhelperex.theme_menu_start_effector");
            filter.addAction("com.sytadex.go.toucherpro.action.UPLOAD_THEME_STATISTICS");
            filter.addAction(Intent.ACTION_USER_PRESENT);
	        filter.setPriority(1000);
	        registerReceiver(themeActionReceiver, filter);
	        // Only a sender holding the signature permission may ask for the uninstall.
	        registerReceiver(themeActionReceiver, new IntentFilter("one_key_uninstall_toucher"),
	                "com.sytadex.go.toucherpro.permission.ONE_KEY_UNINSTALL", null);
	}

    /**
     * Fires when apps installed on external storage become available again.
     */
    private void registerExternalAppsReceiver() {
        if (externalAppsReceiver == null) {
            externalAppsReceiver = new ExternalAppsReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
        intentFilter.setPriority(1000);
        registerReceiver(externalAppsReceiver, intentFilter);
    }
	
	private void unregisterScreenReceiver(){
		if(themeActionReceiver != null){
            unregisterReceiver(themeActionReceiver);
            themeActionReceiver = null;
        }
	}

    /**
     * Unlike the other unregister helpers, failures here are caught and logged.
     */
    private void unregisterExternalAppsReceiver() {
        if (externalAppsReceiver != null) {
            try {
                unregisterReceiver(externalAppsReceiver);
            } catch (Exception e) {
                LogUtil.logException("SuspendedService", e);
            }
            externalAppsReceiver = null;
        }
    }

    private ThemeActionReceiver themeActionReceiver;
    private ExternalAppsReceiver externalAppsReceiver;

	/**
	 * Suppresses the point first, since the open panel takes its place, then shows each existing
	 * panel anchored at the saved point position inside the screen area below the status bar.
	 */
	private void showContainers() {
		if (container != null) {
			setSuppressed(true);
			container.setVisibility(View.VISIBLE);
			int x = getPointPosition().x;
			int y = getPointPosition().y;
			container.movePanel(x, y, screenWidth, screenHeight - statusBarHeight, pointSize);
			container.showPanel();
		}
		if (simpleContainer != null) {
			setSuppressed(true);
			simpleContainer.setVisibility(View.VISIBLE);
			int x = getPointPosition().x;
			int y = getPointPosition().y;
			simpleContainer.setPosition(x, y, screenWidth, screenHeight - statusBarHeight, pointSize);
			simpleContainer.show();
		}
	}

	/**
	 * Like showContainers, but anchors each panel at the raw screen coordinates of the touch
	 * instead of at the point position.
	 */
	private void forwardTouchEvent(MotionEvent event) {
		if (container != null) {
			setSuppressed(true);
			container.setVisibility(View.VISIBLE);
			int rawX = (int) event.getRawX();
			int rawY = (int) event.getRawY();
			container.dragPanel(rawX, rawY, screenWidth, screenHeight - statusBarHeight, pointSize);
			container.showPanel();
		}
		if (simpleContainer != null) {
			setSuppressed(true);
			simpleContainer.setVisibility(View.VISIBLE);
			int rawX = (int) event.getRawX();
			int rawY = (int) event.getRawY();
			simpleContainer.moveTo(rawX, rawY, screenWidth, screenHeight - statusBarHeight, pointSize);
			simpleContainer.show();
		}
	}

	/**
	 * Only acts on the full panel and passes expand to setPanelVisible; the MESSAGE_HANDLE_FEATURE
	 * path passes false and then shows the panel's guide.
	 */
	private void showContainerAndExpand(boolean expand) {
		if (container != null) {
			setSuppressed(true);
			container.setVisibility(View.VISIBLE);
			int x = getPointPosition().x;
			int y = getPointPosition().y;
			container.movePanel(x, y, screenWidth, screenHeight - statusBarHeight, pointSize);
			container.setPanelVisible(expand);
		}
	}

	/**
	 * Moves the panels to the saved point position without showing them.
	 */
	private void updateContainerPositions() {
		if (container != null) {
			int x = getPointPosition().x;
			int y = getPointPosition().y;
			container.movePanel(x, y, screenWidth, screenHeight - statusBarHeight, pointSize);
		}
		if (simpleContainer != null) {
			int x = getPointPosition().x;
			int y = getPointPosition().y;
			simpleContainer.setPosition(x, y, screenWidth, screenHeight - statusBarHeight, pointSize);
		}
	}

	/**
	 * -1 resets the simple panel's page; any other index selects that page.
	 */
	private void selectSimpleContainer(int index) {
		if (simpleContainer != null) {
			if (index != -1) {
				simpleContainer.setCurrentContainer(index);
			} else {
				simpleContainer.resetCurrentContainer();
			}
		}
	}

	/**
	 * Reuses one ScheduleTaskHandler and schedules its update check on each call;
	 * stopFeatureHelper cancels all its tasks and drops it.
	 */
	private void startFeatureHelper() {
		if (featureHelper == null) {
			featureHelper = new ScheduleTaskHandler(this);
		}
		featureHelper.scheduleCheckUpdate();
	}

	private void stopFeatureHelper() {
		if (featureHelper != null) {
			featureHelper.cancelAll();
			featureHelper = null;
		}
	}

	/**
	 * Created in onCreate on the main thread, so every case runs there and may touch windows; as
	 * an inner class, each case reads and writes the service's fields directly.
	 */
	class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {			
			switch (msg.what) {
			case 100:
				if (dragView != null) {
					dragView.moveTo(getPointPosition().x, getPointPosition().y);
				}
				break;
			case 101:
				if (pointView != null && pointBitmap != null) {
					pointView.setImageBitmap(pointBitmap);
				}
				break;
			case 102:
				GestureConfig.getInstance().performGesture(101);
				break;
			case MESSAGE_DRAG_TO_LEFT: {
                // obj must be an int[] with at least two values, which fling receives after the
                // start position taken from arg1 and arg2.
                int[] data = (int[]) msg.obj;
                dragX = msg.arg1;
                dragY = msg.arg2;
                if (dragView != null && pointView != null) {
                    dragView.setVisibility(View.VISIBLE);
                    // Bounds the fling to the screen below the status bar; the point stays
                    // untouchable until message 600 ends the move.
                    dragView.setLandscapeSize(screenWidth, screenHeight - statusBarHeight);
                    dragView.fling(dragX, dragY, data[0], data[1]);
                    pointView.setTouchable(false);
                }
                break;
			}
            case MESSAGE_UPDATE_LAYOUT:
                // Recomputes metrics first, because refreshLayout and every move below use the new
                // screen size.
                updateScreenMetrics();
                if (prefs == null) {
                    prefs = appContext.getSharedPreferences("suspendedView", Context.MODE_PRIVATE);
                }
                refreshLayout();
                if (dragView != null) {
                    dragView.adjustForRotation();
                }

                updatePointLayout();
                if(container!=null){
                    container.movePanel(pointParams.x, pointParams.y, screenWidth,
                            screenHeight - statusBarHeight, pointSize);
                }

                if(simpleContainer!=null){
                    simpleContainer.setPosition(pointParams.x, pointParams.y, screenWidth,
                            screenHeight - statusBarHeight, pointSize);
                }
                // Runs 100 ms later and reads the full panel's frame point at that time; showGuide
                // only creates a guide while the full panel exists.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (guideView != null) {
                            int left = container.getFramePoint().x + SuspendedContainer.backgroundPadding.left;
                            int top = container.getFramePoint().y + SuspendedContainer.getTittleHeight();
                            int width = screenWidth - SuspendedContainer.backgroundPadding.left
                                    - SuspendedContainer.backgroundPadding.right;
                            int height = screenHeight - SuspendedContainer.getTabHeight()
                                    - SuspendedContainer.getTittleHeight();
                            guideView.updateLayout(left, top, width, height - statusBarHeight, pointSize);
                        }
                        if (fullScreenGuide != null) {
                            fullScreenGuide.setOrigin(container.getFramePoint().x
                                    + SuspendedContainer.backgroundPadding.left,
                                    container.getFramePoint().y + SuspendedContainer.backgroundPadding.top);
                        }
                    }
                }, 100);

                // Keeps the update icon on top of the point after the move.
                updateMessageIcon(pointParams.x, pointParams.y);
                StatisticsAgent.broadcastMessage(this, 1002, -1);
                break;
			case MESSAGE_MOVE_POINT:
			    if (pointParams != null) {
                    // Moves the point window and the drag overlay to arg1 and arg2, then hides the
                    // point with alpha 0 while the overlay draws it.
                    pointParams.x = msg.arg1;
                    pointParams.y = msg.arg2;
                    updatePointLayout();
                    if (dragView != null && pointView != null) {
                        dragView.moveTo(msg.arg1, msg.arg2);
                        dragView.setVisibility(View.VISIBLE);
                        pointView.setAlpha(0);
                    }
			    }
				break;
			case MESSAGE_UPDATE_VISIBILITY:
				// The point shows only when pointVisible is true and suppressed, notified and
				// userAway are all false. Example: after the screen turns on with no lock screen
				// on top, MESSAGE_CHECK_LOCK clears userAway and, if nothing else is set, the
				// point reappears.
				if (!pointVisible || suppressed || notified || userAway) {
					if(pointShown){
						hidePoint();
					}
					// The notification is only cancelled when the point was turned off entirely; a
					// suppressed or away point keeps it.
					if(!pointVisible && notified&& notificationManager!=null){
						notified = false;
						notificationManager.cancel(2183970);
					}
				} else {
					if(!pointShown){
						showPoint();
					}
				}				
				break;
				
            // Polls every 500 ms after screen-on. Finding a lock screen marks the user away once
            // and refreshes lastCheckTime; not finding one clears userAway. Since lastCheckTime
            // starts at zero, a first check without a lock screen ends the loop right after its
            // visibility update; once a lock screen has been seen, polling continues until a
            // minute has passed since it was last seen.
            case MESSAGE_CHECK_LOCK:
                if (handler != null) {
                    if (!isLockScreenTop()) {
                        userAway = false;
                        handler.sendEmptyMessage(MESSAGE_UPDATE_VISIBILITY);
                    } else {
                        if (!userAway) {
                            userAway = true;
                            handler.sendEmptyMessage(MESSAGE_UPDATE_USERAWAY);
                        }
                        lastCheckTime = System.currentTimeMillis();
                    }
                    if (System.currentTimeMillis() - lastCheckTime > 60000) {
                        // stop polling once no lock screen has been seen on top for a minute
                        break;
                    }
                    handler.sendEmptyMessageDelayed(MESSAGE_CHECK_LOCK, 500);
                }
				break;
			case MESSAGE_UPDATE_USERAWAY:
				// Hides the point and closes both panels, any guide (type 0 records both as seen)
				// and the weather dialog; dismissWeatherDialog also clears suppressed, leaving the
				// other three flags to decide later.
				hidePoint();
				if (container != null) {
					container.dismissPanel();
				}
				if(simpleContainer != null){
					simpleContainer.dismiss();
				}
				hideGuide(0);
                dismissWeatherDialog();
				break;
			case 110:
				removeUpdateIcon();
				dismissDialog();
				break;
			case MESSAGE_INIT:
				// A held panel request is replayed only after applyTheme has created the panel.
				initialized = true;
				applyTheme();
				if (pendingLayout != null) {
					sendMessage(pendingLayout);
					pendingLayout = null;
				}
				break;
			case MESSAGE_REFRESH_LAYOUT: {
                if (!initialized) {
                    // Copied because the looper recycles msg once this method returns;
                    // MESSAGE_INIT sends the copy again.
                    pendingLayout = Message.obtain(msg);
                    return;
                }
                if(themeManager == null){
                	themeManager = ThemeManager.getInstance();
				}
                themeManager.setSkinFlag(appContext,true);
                String currentThemePackage = themeManager.resolveCurrentTheme(appContext);
                boolean internalTheme = themeManager.isCurrentThemeEnabled(appContext);
                // An incompatible theme opens the theme settings instead of any panel.
                if (!themeManager.isCurrentThemeCompatible(appContext)) {
                	themeManager.launchThemeSettings(getApplicationContext());
                	break;
				}
                // Switches panel type when the theme changed since the last request: the default
                // theme keeps only the simple panel, and an enabled internal theme keeps only the
                // full one.
                if (currentThemePackage.equals("com.sytadex.go.touchhelperex.theme.default")) {
                    removeView(container);
                    removeContainer();
                	if(simpleContainer == null){
                		showSimpleContainer();
                	}
                } else if (internalTheme) {
                    removeView(simpleContainer);
                    removeSimpleContainer();
                	if(container == null){
                		showContainer();
                	}
                }

                if (msg.arg1 == 0) {
                    selectSimpleContainer(-1);
				} else {
                    int containerIndex = msg.arg2;
                    selectSimpleContainer(containerIndex);
				}
                // If the theme matched neither case and no panel exists, a full panel is created
                // so there is one to show.
                if (container == null && simpleContainer == null) {
                    showContainer();
				}
                // arg1 MESSAGE_HANDLE_FEATURE opens the full panel with its guide; arg2
                // MESSAGE_FORWARD_TOUCH_EVENT opens the panels at the MotionEvent in obj, as
                // onSideTouch sends; anything else opens them at the point.
                if (msg.arg1 == MESSAGE_HANDLE_FEATURE) {
                    showContainerAndExpand(false);
                    if (container != null) {
                        container.showGuide();
                    }
                } else if (msg.arg2 == MESSAGE_FORWARD_TOUCH_EVENT) {
                    forwardTouchEvent((MotionEvent) msg.obj);
                } else {
                    showContainers();
                }
                // Sent each time a panel opens; ThemeActionReceiver shows an update icon for
                // SHOW_HAS_NEW_MSG_ICON_PRO only while suppressed, which showContainers has just
                // set.
                Intent discountIntent = new Intent();
                discountIntent.setAction("com.evrotia.intent.action.HAS_NEW_UPDATE_MSG_PRO");
                sendBroadcast(discountIntent);
                break;
			}
			case MESSAGE_SHOW_CONTAINER: {
				// Holds the uri from sendPointMessage and is passed as setItem's second argument.
				int statusBarChange = msg.arg1;
				AppItem item = null;
				if (msg.obj != null) {
					item = (AppItem) msg.obj;
				}
				if(simpleContainer!=null){
					simpleContainer.setItem(item,statusBarChange);
				}

				showContainers();
				break;
			}
			case MESSAGE_MSG_CONTAINER: {
				// Puts the switch state into the simple panel and selects its page 2 before
				// showing the panels.
				SwitchState switchState = null;
				if(msg.obj != null){
					switchState = (SwitchState) msg.obj;
				}
				if(simpleContainer!=null){
					simpleContainer.setSwitcher(switchState);
					simpleContainer.setCurrentContainer(2);
				}
				showContainers();
				break;
			}
			case MESSAGE_CUSTOM_PANEL_ITEM: {
				PanelItem panelItem = (PanelItem) msg.obj;
				int uri = msg.arg1;
				if (container != null) {
					container.handleCustomPanel(panelItem, uri);
				}
				if (simpleContainer != null) {
					simpleContainer.setPanelItem(panelItem, uri);
				}
                break;
			}
			case MESSAGE_TOUCH_MODE:
				applyTouchMode();
				break;
			case MESSAGE_SWITCH_TO_POINT:
				switchToPoint();
				break;
			case MESSAGE_POINT_CHANGE_SIZE: {
				int size = msg.arg1;
				setPointSize(size);
				break;
			}
			case MESSAGE_POINT_CHANGE_TRANSPARENCY: {
				int alpha = msg.arg1;
				setPointAlpha(alpha);
				break;
			}
			case MESSAGE_POINT_CHANGE_THEME: {
				PictureItem data = (PictureItem) msg.obj;
				if (data != null) {
					setPointTheme(data);
				}
				break;
			}
			case MESSAGE_POINT_TOUCH:
				// A tap on the point posts a layout request with arg1 and arg2 zero, which opens
				// the panel on the simple panel's default page, and logs the tap.
				handler.sendEmptyMessage(MESSAGE_REFRESH_LAYOUT);
				StatisticsAgent.sendMessage(9, this, 61, -1, new Object[0]);
				break;
			case MESSAGE_NEED_DISMISS:
				// arg1 2 broadcasts toucher_kill_self and stops with stopRequested false, so
				// onDestroy starts a new instance; any other value stops the service for good.
				if (msg.arg1 == 2) {
					getApplicationContext().sendBroadcast(new Intent("toucher_kill_self"));
					exitApp(false);
					break;
				}
				exitApp(true);
				break;
			case MESSAGE_REFRESH_CONTAINER:				
				if (container != null) {
					container.dismissPanel();
				}
				if (simpleContainer != null) {
					simpleContainer.dismiss();
				}
				break;
			case MESSAGE_RESET_SERVICE:
				// hide or uninstall theme
				removeContainers();
	            SwitchHandlerFactory.getInstance().releaseAll();
	            if (container != null) {
	            	removeContainer();
				}
	            if (simpleContainer != null) {
				    removeSimpleContainer();
				}
				break;
            case MESSAGE_GESTURE:
                GestureConfig.getInstance().performGesture(100);
                break;
	    	case MESSAGE_DISMISS_GUIDE:
	    		hideGuide(-1);
	    		break;
	    	case MESSAGE_DISMISS_HOME_GUIDE:
	    		hideGuide(1);
	    		break;
	    	case MESSAGE_SHOW_GUIDE:
	    		showGuide(msg.arg1);
	    		break;
            case MESSAGE_PACKAGE_RECEIVER: {
                final String packageName = (String) msg.obj;
                // Runs the install-from-download check on a new thread; null or empty names are
                // skipped.
                if (packageName != null && !"".equals(packageName)) {
                    new Thread(){
                    	  public void run() {
                    		  ToucherStatisticsManager.getInstance(TouchHelperApplication.getAppContext()).checkInstallFromDownload(packageName);
                    	  }
                    }.start();
                    
                }
                break;
            }
			case MESSAGE_DISMISS_UPDATE_MESSAGE:
				removeUpdateIcon();
				break;
			case MESSAGE_DISMISS_UPDATE_DIALOG:
				dismissDialog();
				break;
	    	case MESSAGE_DISMISS_FAV_GUIDE:
	    		hideGuide(2);
	    		break;
            case MESSAGE_SHOW_DIALOG:
                showWeatherDialog();
                break;
            case MESSAGE_DISMISS_DIALOG:
                dismissWeatherDialog();
                break;
			case 600:
				// Ends a drag: arg1 and arg2 are the final position and obj must be an Integer
				// side. The position is saved first, the point's alpha returns after 10 ms and the
				// overlay goes away at 50 ms, so the point is drawn again before the overlay that
				// stood in for it disappears.
				if (pointParams != null) {
					pointParams.x = msg.arg1;
					pointParams.y = msg.arg2;
					pointSide = (Integer) msg.obj;
					saveMargins();
					updatePointLayout();
					postDelayed(new Runnable() {
						@Override
						public void run() {
							if (pointView != null) {
								pointView.setAlpha(pointAlpha);
							}
						}
					}, 10);
					postDelayed(new Runnable() {
						@Override
						public void run() {
							if (dragView != null) {
								dragView.setVisibility(View.GONE);
							}
							if (pointView != null) {
								pointView.setTouchable(true);
							}
						}
					}, 50);
				}
				break;
			case MESSAGE_UPDATE_DEFAULT_APPLIST: {
				List list = (List) msg.obj;
				setContainerData(list);
				break;
			}
			case 4011:
				GestureConfig.getInstance().performGesture(102);
				break;
            case MESSAGE_CLEAN_MEM:
                GestureActions.getInstance(handler).cleanMemory();
                break;
			case MESSAGE_NOTIFY:
				// Swaps the point for the ongoing notification; notified stays true until the
				// notification starts the service again, keeping the point hidden meanwhile.
				showNotification();
				if (pointView != null && pointBitmap != null) {
					pointView.setImageBitmap(pointBitmap);
				}
				hidePoint();
				notified = true;
				break;
			default:
				break;
			}

			// Runs after every case, including those that returned early with break.
			super.handleMessage(msg);
		
		}
	}
	
    public static void sendMessage(Message msg) {
        // Lets other classes post a prepared message; it is dropped when the service is not
        // running.
        if (handler != null && msg != null) {
            handler.sendMessage(msg);
        }
    }

	/**
	 * Persists the setting and resizes the point window. If the old square plus a 10 px margin
	 * would cross the right edge, x becomes screenWidth - pointSize; if it would cross the bottom
	 * above the status bar, y becomes screenHeight - pointSize. Example: width 1080 and an old
	 * size 105 at x 970 give 970 + 105 + 10 > 1080, so a new size of 84 moves x to 996.
	 */
	private void setPointSize(int newSize){
		SettingsManager.getInstance(appContext).setPointSize(newSize);
		pointSize = ScreenUtils.dipToPx(21f) + ScreenUtils.dipToPx(63.0f)* newSize/100;
		if(pointView!=null&&pointParams!=null&&windowManager!=null){
			int pointWidth = pointParams.width;
			int pointHeight = pointParams.height;
			pointParams.width = pointSize;
			pointParams.height = pointSize;
			int pointX = pointParams.x;
			int pointY = pointParams.y;
			int padding = 10;
			if(pointWidth+pointX+padding>screenWidth){
				pointParams.x = screenWidth - pointSize;
			}
			if(pointY+pointHeight+padding>screenHeight - getStatusBarHeight(appContext)){
				pointParams.y = screenHeight - pointSize;
			}
			windowManager.updateViewLayout(pointView, pointParams);
		}

		if (dragView != null) {
			dragView.setPointSize(pointSize);
		}
	}
	
	
	/**
	 * Persists the setting and applies the same mapping as onCreate: setting 50 gives 75 + 180 *
	 * 50 / 100 = 165.
	 */
	private void setPointAlpha(int newAlpha){
		SettingsManager.getInstance(appContext).setPointAlpha(newAlpha);
		pointAlpha = 75 + 180 * newAlpha/100;
		if (pointView != null) {
			pointView.setAlpha(pointAlpha);
		}
		if (dragView != null) {
			dragView.setPointAlpha(pointAlpha);
		}
	}
	
    /**
     * Looks up the resource id of the platform's internal status_bar_height dimension by
     * reflection and converts it to pixels. Any failure, such as a missing class or field, is
     * printed and 0 is returned.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
	public int getStatusBarHeight(Context context) {
        int height = 0;
        try {
        	String temp ="";
            Class c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            temp = c.getField("status_bar_height").get(o).toString();
            int id = Integer.parseInt(temp);
            height = context.getResources().getDimensionPixelSize(id);
        } catch (Exception e) {
		    e.printStackTrace();
        }
        return height;
    }
    
    /**
     * Removes the lock screen device admin.
     * 
     * @return whether the admin was removed
     */
    @SuppressLint("NewApi")
	public boolean removeDeviceAdmin(){
    	boolean back = false;
    	// Only tried when DeviceUtils.canRemoveAdmin; otherwise the result is false. If the
    	// removal throws, the device admin settings screen is opened with a toast, and the result
    	// is false.
    	if(DeviceUtils.canRemoveAdmin){
	    	try {
	    		DevicePolicyManager dpm = (DevicePolicyManager) this.getSystemService(Context.DEVICE_POLICY_SERVICE);
	    		dpm.removeActiveAdmin(new ComponentName(this, LockScreenReceiver.class));
	    		back = true;
			} catch (Exception e) {
				try {
					Intent intent = new Intent();
					intent.setClassName("com.android.settings",
							"com.android.settings.DeviceAdminSettings");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					this.startActivity(intent);
					Toast.makeText(this, R.string.remove_admin_error_tip, Toast.LENGTH_SHORT).show();
				} catch (ActivityNotFoundException exx) {
					LogUtil.logException("SuspendedService", exx);
					Toast.makeText(this, R.string.remove_admin_error_tip, Toast.LENGTH_SHORT).show();
				}
				back = false;
			}
    	}
    	return back;
   }
    
    /**
     * Opens the system uninstall prompt for this package; FLAG_ACTIVITY_NEW_TASK is required when
     * a service starts an activity.
     */
    private void uninstallSelf(){
    	  Uri uri = Uri.fromParts("package", this.getPackageName(), null);
          Intent it = new Intent(Intent.ACTION_DELETE, uri);
          it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          this.startActivity(it);	  
    }

	/**
	 * what 1 shows the full-screen home guide and what 2 the favourite-app guide framed over the
	 * panel, each only while its preference is still true; other values do nothing. Needs the full
	 * panel, since both guides read its frame point, and an earlier guide of the same kind is
	 * detached first.
	 */
	private void showGuide(int what) {
		if (appContext == null || container == null) {
			return;
		}
		SharedPreferences guide_prefs = PrefsUtil.getConfigPrefs();
		if (what == 1) { // home
			boolean show = guide_prefs.getBoolean("guide_for_home", true);
			if (!show) {
				return;
			}
			if (fullScreenGuide != null) {
				removeView(fullScreenGuide);
			}
			fullScreenGuide = new FullScreenGuideView(appContext);
			// The origin is set 100 ms later, reading the panel's frame point at that time.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (fullScreenGuide != null && container != null) {
						fullScreenGuide
								.setOrigin(
										container.getFramePoint().x
												+ SuspendedContainer.backgroundPadding.left,
										container.getFramePoint().y
												+ SuspendedContainer.backgroundPadding.top);
					}
				}
			}, 100);
			if (windowManager != null) {
				WindowManager.LayoutParams params = new WindowManager.LayoutParams();
				params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
				params.format = PixelFormat.RGBA_8888;
				params.width = WindowManager.LayoutParams.MATCH_PARENT;
				params.height = WindowManager.LayoutParams.MATCH_PARENT;
				params.gravity = Gravity.CENTER;
				params.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
				if(OverlayPermission.hasPermission(this)){
					windowManager.addView(fullScreenGuide, params);
					fullScreenGuide.invalidate();
				}
				return;
			}
		} else if (what == 2) {
			boolean show = guide_prefs.getBoolean("guide_for_favor_app", true);
			if (!show) {
				return;
			}
		} else {
			return;
		}
		if (guideView != null) {
			removeView(guideView);
		}
		// Places the guide inside the panel's padded frame below its title: width is the screen
		// minus the horizontal padding, height the screen minus tab, title and status bar.
		int left = container.getFramePoint().x
				+ SuspendedContainer.backgroundPadding.left;
		int top = container.getFramePoint().y
				+ SuspendedContainer.getTittleHeight();
		int width = screenWidth - SuspendedContainer.backgroundPadding.left
				- SuspendedContainer.backgroundPadding.right;
		int height = screenHeight - SuspendedContainer.getTabHeight()
				- SuspendedContainer.getTittleHeight();

		guideView = new GuideView(appContext, left, top, width, height
				- statusBarHeight, pointSize);
		if (windowManager != null) {
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			params.format = PixelFormat.RGBA_8888;
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.MATCH_PARENT;
			params.gravity = Gravity.CENTER;
			params.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;		
			if(OverlayPermission.hasPermission(this)){
				windowManager.addView(guideView, params);
			}
		}
	}
	
	/**
	 * type picks which seen preferences are written: 0 both, 1 home, 2 favourite, any other value
	 * none. Whatever the type, every attached guide is removed. With no guide at all it returns
	 * before writing anything.
	 */
	private void hideGuide(int type) {
		if (guideView == null && fullScreenGuide == null) {
			return;
		}
		if (appContext == null) {
			return;
		}
		SharedPreferences guide_prefs = PrefsUtil.getConfigPrefs();
		if (type == 0) {
			guide_prefs.edit().putBoolean("guide_for_home", false).commit();
			guide_prefs.edit().putBoolean("guide_for_favor_app", false).commit();
		} else if (type == 1){
			guide_prefs.edit().putBoolean("guide_for_home", false).commit();
		} else if (type == 2) {
			guide_prefs.edit().putBoolean("guide_for_favor_app", false).commit();
		}

		if (fullScreenGuide != null && fullScreenGuide.getParent() != null
				&& windowManager != null) {
			windowManager.removeView(fullScreenGuide);
			fullScreenGuide.releaseButton();
			fullScreenGuide = null;
		}
		if (guideView != null && guideView.getParent() != null
				&& windowManager != null) {
			windowManager.removeView(guideView);
			guideView.releaseViews();
			guideView = null;
		}
	}
	
	/**
	 * Places a point-sized icon at the point's saved position; tapping it opens the update dialog,
	 * removes the icon and broadcasts that all update messages are cleared. Any earlier icon is
	 * detached first.
	 */
	private void showUpdateMessage(final String title, final String releaseNote2,final String url2) {
		if(appContext == null){
			return;
		}
		if(updateIcon!=null){
			removeView(updateIcon);
		}
		int x = getPointPosition().x;
		int y = getPointPosition().y;
		updateIcon = new ImageView(appContext);
		updateIcon.setImageResource(R.drawable.update_msg_icon);
        if(OverlayPermission.hasPermission(this)){
		if(windowManager != null){
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			params.format = PixelFormat.RGBA_8888;  
			params.width = pointSize;
			params.height = pointSize;
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;	
			params.x = x;	
			params.y = y;
			windowManager.addView(updateIcon, params);
		}
		updateIcon.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				showDialog(title,releaseNote2,url2);	
				removeUpdateIcon();
				removeAllUpdateMessages();

			}
		});
        }
	}
	
	private void removeAllUpdateMessages(){
		Intent intent = new Intent();
		intent.setAction("com.evrotia.intent.action.REMOVE_ALL_UPDATE_MSG_PRO");
		sendBroadcast(intent);
	}
	
	/**
	 * Moves an attached update icon to the given position with the current pointSize.
	 */
	private void updateMessageIcon(int x,int y){
		if(updateIcon != null && updateIcon.getParent()!=null && windowManager!=null){
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			params.format = PixelFormat.RGBA_8888;  
			params.width = pointSize;
			params.height = pointSize;
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;	
			params.x = x;	
			params.y = y;
			windowManager.updateViewLayout(updateIcon, params);
		}
	}
	
	/**
	 * Only an attached icon is removed and forgotten; a detached one stays referenced.
	 */
	private void removeUpdateIcon(){
		if (updateIcon != null && appContext != null
				&& updateIcon.getParent() != null && windowManager != null) {
			windowManager.removeView(updateIcon);
			updateIcon = null;
		}
	}
	
	/**
	 * Inflates the dialog once and reuses it while the field holds it, detaching a previous
	 * attachment before adding it again. Its OK button opens the store entry, falling back to a
	 * web address built by toPlayStoreUrl, and closes the dialog. The point is suppressed only
	 * when the window is actually added.
	 */
	private void showWeatherDialog(){
		if( weatherDialog != null){
			removeView(weatherDialog);
		}
		if (weatherDialog == null) {
			LayoutInflater inflater = (LayoutInflater) appContext
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			weatherDialog = (DialogGoWeatherDL) inflater.inflate(
					R.layout.dialog_goweather_layout, null);
			weatherDialog
					.setOkButton(getResources().getString(R.string.gostore_download),
							new View.OnClickListener() {
								@Override
								public void onClick(View view) {
			                        Uri uri = Uri.parse(
                                            "market://details?id=com.sytadex.go.launcherex.gowidget.weatherwidget&referrer=utm_source%3DFullScreenWidget%26utm_medium%3DHyperlink%26utm_campaign%3DFullScreenWidget");
                                    AppLauncherUtils.openMarketOrWeb(appContext, uri,
			                                Uri.parse(AppLauncherUtils.toPlayStoreUrl(
                                                    "market://details?id=com.sytadex.go.launcherex.gowidget.weatherwidget&referrer=utm_source%3DFullScreenWidget%26utm_medium%3DHyperlink%26utm_campaign%3DFullScreenWidget")));
			                        dismissWeatherDialog();
								}
							});
		
		}
		if(OverlayPermission.hasPermission(this)){
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			params.format = PixelFormat.RGBA_8888;
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.MATCH_PARENT;
			params.gravity = Gravity.CENTER;
			params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
			windowManager.addView(weatherDialog, params);
			setSuppressed(true);
		}
	}
	
	/**
	 * Clears suppressed even when no dialog is showing; that also posts code 110, which removes
	 * the update icon and the update dialog.
	 */
	protected void dismissWeatherDialog() {
		setSuppressed(false);
		if (weatherDialog != null && weatherDialog.getParent() != null
				&& windowManager != null) {
			windowManager.removeView(weatherDialog);
			weatherDialog.clearViews();
			weatherDialog = null;
		}
	}
	
	/**
	 * Title, text and buttons are set only when the view is inflated; while dialogView is still
	 * held, the earlier view is re-added unchanged. The OK button opens the market entry for
	 * packageName, closes the panels and removes the icon and the dialog.
	 */
	private void showDialog(final String title,String message,final String packageName) {
		if(appContext == null){
			appContext = getBaseContext();
		}
		if(dialogView!=null){
			removeView(dialogView);
		}
		if(dialogView == null){
			LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
			dialogView = (DialogView) inflater.inflate(R.layout.dialog_view_layout,null);
			dialogView.setTitle(title);
			dialogView.setMsgText(message);
			dialogView.setOkButton(getResources().getString(R.string.locker_low_verson_check), new View.OnClickListener() {	
                @Override
                public void onClick(View v) {
                	AppLauncherUtils.openMarket(getApplicationContext(),packageName);
                	refreshContainers();
                	removeUpdateIcon();
                	dismissDialog();
                }
            });
			dialogView.setCancelButton(getResources().getString(R.string.cancle), new View.OnClickListener() {	
                @Override
                public void onClick(View v) {
                	dismissDialog();
                }
            });
		}

        if(OverlayPermission.hasPermission(this)){
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			params.format = PixelFormat.RGBA_8888;
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.MATCH_PARENT;
			params.gravity = Gravity.CENTER;
			params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
			if(windowManager != null){
				windowManager.addView(dialogView, params);	
			}
		}
		
	}
	
	/**
	 * Also removes the update icon, whether or not a dialog was attached.
	 */
	protected void dismissDialog() {
		if (dialogView != null && dialogView.getParent() != null
				&& windowManager != null) {
			windowManager.removeView(dialogView);
			dialogView.clearViews();
			dialogView = null;
		}
        removeUpdateIcon();
	}


	/**
	 * Handles messages routed by StatisticsAgent; paramInt1 selects the action and paramInt2 its
	 * argument. The result is false in every case except case 91 with the point on a screen edge,
	 * which returns true.
	 */
	@Override
	public boolean handleMessage(Object paramObject, int paramInt1,
			int paramInt2, Object... paramArrayOfObject) {
		boolean flag = true;
		switch (paramInt1) {
		case 4:
			// paramInt2 1 passes true to updateContainerFlags; any other value passes false.
			if (paramInt2 != 1) {
				flag = false;
			}
			updateContainerFlags(flag);
			break;
		case 91: {
            // Away from the edges, the drag overlay takes over from the point with a zero-velocity
            // fling from its current position. Example: x 0 touches the left edge, so nothing
            // moves and true is returned.
            int dragViewLeft = pointParams.x;
            int dragViewTop = pointParams.y;
            // a point stuck to the edge of the screen is not allowed to drag
            if (dragViewLeft != 0 && dragViewTop != 0 && dragViewLeft + pointSize != screenWidth
                    && dragViewTop + pointSize != screenHeight - statusBarHeight) {
                if (dragView != null && pointView != null) {
                    pointView.setAlpha(0);
                    dragView.setVisibility(View.VISIBLE);
                    dragView.setLandscapeSize(screenWidth, screenHeight - statusBarHeight);
                    dragView.fling(dragViewLeft, dragViewTop, 0, 0);
                    pointView.setTouchable(false);
                }
                break;
            }
            return flag;
		}
		case 92:
			if (paramInt2 != 0) {
				flag = false;
			}
			onPointVisibilityChanged(flag);
			break;
		case 94:
			if (pointView != null) {
				// paramInt2 1 turns the point view's widget check on; any other value turns it
				// off.
				pointView.setCheckingWidgetShow(paramInt2 == 1);
			}
			break;
		case 1001:
			// paramInt2 0 removes the side views, turns the edge feature off and enables
			// NotificationSdk; 1 only disables NotificationSdk; other values change nothing.
			if (paramInt2 == 0) {
				hide();
				SidebarManager.getInstance().hasLeftDock = false;
				SettingsManager.getInstance(appContext).setEdgeEnabled(false);
			}
			if (paramInt2 == 1) {
				NotificationSdk.disable(this);
				break;
			}
			if (paramInt2 == 0) {
				NotificationSdk.enable(this);
			}
			break;
		default:
			break;
		}
		return false;
	}
	

	/**
	 * Closes any open panel through MESSAGE_REFRESH_CONTAINER without destroying it.
	 */
	public static void refreshContainers() {
		if (handler != null) {
			handler.sendEmptyMessage(MESSAGE_REFRESH_CONTAINER);
		}
	}
	
	
	/**
	 * With a state, opens page 2 of the simple panel with it; with null, requests a layout refresh
	 * with arg1 1 and arg2 2, which also selects page 2.
	 */
	public static void sendSwitcherMessage(final SwitchState switchState) {
		if(handler!=null){
			Message message = new Message();
			if(switchState != null){
				message.what = MESSAGE_MSG_CONTAINER;
				message.obj = switchState;	
			} else {
				message.what = MESSAGE_REFRESH_LAYOUT;
                message.arg1 = 1;
                message.arg2 = 2;
	        }
			handler.sendMessage(message);
		}
	}
	
	
	/**
	 * A positive touch mode passes true to setContainerFocusable; 0 and -1 pass false.
	 */
	private void applyTouchMode(){
		if (touchMode > 0) {
			setContainerFocusable(true);
		}else{
			setContainerFocusable(false);
		}
	}	

	/**
	 * Without root the full panel is always made focusable with ALT_FOCUSABLE_IM; with root only
	 * when the argument is true.
	 */
	private void updateContainerFlags(boolean isRotationEnabled){
		if(container!=null){
			if(isRotationEnabled||!ScreenshotManager.isRooted()){
				setViewFocusable(container, true);
			} else {
				setViewFocusable(container, false);
			}
		}
	}
	
	/**
	 * Posts MESSAGE_TOUCH_MODE only for 0 to 1, 1 to 0, or any change from -1; for example 1 to 2
	 * is stored without a message.
	 */
	public static void setTouchMode(int newTouchMode) {
		if( (touchMode == 0 && newTouchMode == 1) 
				|| (touchMode == 1 && newTouchMode == 0)
				|| (touchMode == -1)){
			touchMode = newTouchMode;
			if (handler != null) {
				handler.sendEmptyMessage(MESSAGE_TOUCH_MODE);
			}
		} else {
			touchMode = newTouchMode;
		}
	}
	
	/**
	 * Counts the back buttons in the custom panel repository the first time and caches the result
	 * in the static field.
	 */
	public static int getTouchMode(Context context) {
		if(touchMode == -1){
			PanelItemRepository rep = new PanelItemRepository(context);
			touchMode = rep.countBackButtons();
		}
		return touchMode;
	}


	@Override
	public long getMessageHandlerId() {
		// Fixed id under which StatisticsAgent routes messages to this service.
		return 10;
	}
	
	/**
	 * Clears suppressed and userAway, then lets MESSAGE_UPDATE_VISIBILITY decide; pointVisible and
	 * notified still apply.
	 */
	private void switchToPoint(){
		suppressed = false;
		userAway = false;
		handler.sendEmptyMessage(MESSAGE_UPDATE_VISIBILITY);
	}
	
	/**
	 * Posts MESSAGE_RESET_SERVICE, which tears down both panels and all switch handlers.
	 */
	public static void resetService(){
		if(handler != null){
			handler.sendEmptyMessage(MESSAGE_RESET_SERVICE);
		}
	}
	
	/**
	 * Lets other classes post any code, including the cases with literal numbers.
	 */
	public static void sendMessageWhat(int what){
		if(handler!=null){
			handler.sendEmptyMessage(what);
		}
	}

    /**
     * Null before the service is created and after clearReferences.
     */
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Registers the key receiver and, if a pro key activates statistics, refreshes the paid state.
     * An inactive application enables NotificationSdk and rechecks paid status; an active one
     * disables it. Without an application instance nothing past the receiver registration happens.
     */
    private void initCommerce() {
        ProKeyChecker.registerKeyReceiver();
        TouchHelperApplication application = TouchHelperApplication.getInstance();
        if (application != null) {
            if (application.activateStats(ProKeyChecker.activateProKey(appContext))) {
                ProKeyChecker.refreshPaidState(appContext);
            }
            if (!application.isActive()) {
                NotificationSdk.enable(this);
                ProKeyChecker.recheckPaidStatus(appContext);
            } else {
                NotificationSdk.disable(this);
            }
        }
    }

    /**
     * Only acts while the panel is locked, and never for the two excluded packages. If the install
     * dialog is already on top, the app is purchased or ads are not allowed, the dialog opens at
     * once; otherwise it opens at once only when no ad has to be loaded first.
     */
    private void showInstallDialog(final String pkg) {
        if (SettingsManager.getInstance(this).isPanelLocked()) {
            boolean go2015Pkg = pkg.equals("com.evrotia.goscreenlock.plugin.lockscreen");
            boolean key2015Pkg = pkg.equals("com.sytadex.go.toucherpro.key");
            if (!go2015Pkg && !key2015Pkg) {
                if (!DeviceUtils.getTopActivityName().equals(InstallAppDialogActivity.class.getName())
                        && !ProKeyChecker.isPurchased(this) && CommerceUtils.canShowAd(this)) {
                    // An ad is loaded first only when its module is available and no ad is cached
                    // yet.
                    boolean needLoad = AdManager2.getInstance().checkModuleAvailable(3168, false)
                            && AdManager2.getInstance().getAd(3168, false) == null;
                    if (!needLoad) {
                        InstallAppDialogActivity.start(TouchHelperApplication.getAppContext(), pkg);
                    } else {
                        // onAdReady and onAdUnavailable leave the dialog closed; only a failure or
                        // images being ready open it.
                        AdManager2.AdCallback installAdCallback = new AdManager2.AdCallback() {
                            @Override
                            public void onAdReady(AdWrapper ad) {
                            }

                            @Override
                            public void onAdUnavailable() {
                            }

                            @Override
                            public void onAdFailed() {
                                InstallAppDialogActivity.start(TouchHelperApplication.getAppContext(),
                                        pkg);
                            }

                            @Override
                            public void onAdImagesReady(AdWrapper ad) {
                                InstallAppDialogActivity.start(TouchHelperApplication.getAppContext(),
                                        pkg);
                            }
                        };
                        AdManager2.getInstance().loadAd(true,
                                AdManager2.getInstance().getModuleState(3168),
                                installAdCallback);
                    }
                } else {
                    InstallAppDialogActivity.start(TouchHelperApplication.getAppContext(), pkg);
                }
            }
        }
    }

    /**
     * Only runs when the sidebar manager reports hasLeftDock; dockSide 0 selects the left area,
     * anything else the right, and the three ratios come from that side. This service becomes the
     * sidebar's switch actions if none are set.
     */
    private void initSideView() {
        SidebarManager sidebarManager = SidebarManager.getInstance();
        if (sidebarManager.getSwitchActions() == null) {
            sidebarManager.setSwitchActions(this);
        }
        if (sidebarManager.hasLeftDock) {
            sideOnLeft = sidebarManager.dockSide == 0;
            sideFlag = sidebarManager.autoHide;
            sideRatio = sideOnLeft ? sidebarManager.loadLeftArea().getTopRatio() : sidebarManager.loadRightArea().getTopRatio();
            sideWidthRatio = sideOnLeft ? sidebarManager.loadLeftArea().getWidthRatio() : sidebarManager.loadRightArea().getWidthRatio();
            sideHeightRatio = sideOnLeft ? sidebarManager.loadLeftArea().getHeightRatio() : sidebarManager.loadRightArea().getHeightRatio();
            createSideView();
            if (sideFlag) {
                createSecondSideView();
            }
        }
    }

    /**
     * Added with a placeholder size of 50 by 400 and then resized by updateSideLayout; only this
     * first side view gets the service as callback, so only its touches open the panel.
     */
    private void createSideView() {
        sideParams = new WindowManager.LayoutParams();
        sideParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        sideParams.format = PixelFormat.RGBA_8888;
        sideParams.width = 50;
        sideParams.height = 400;
        int gravity = sideOnLeft ? Gravity.LEFT : Gravity.RIGHT;
        sideParams.gravity = gravity | Gravity.TOP;
        sideParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        sideView = new MySideView(appContext);
        sideView.setCallBack(this);
        if (OverlayPermission.hasPermission(this)) {
            windowManager.addView(sideView, sideParams);
            updateSideLayout(ScreenUtils.screenWidth, ScreenUtils.screenHeight);
        }
    }

    /**
     * Converts the ratios to pixels. Example with width 1080 and height 1920: a top ratio of 0.3
     * gives y = 0.3 * (1920 - 25) = 568, and a width ratio of 0.05 gives 54.
     */
    private void updateSideLayout(int screenWidth, int screenHeight) {
        int y = (int) (sideRatio * (screenHeight - 25));
        int width = (int) (sideWidthRatio * screenWidth);
        int height = (int) (sideHeightRatio * screenHeight);

        if (sideParams != null && windowManager != null && sideView != null) {
            sideParams.width = width;
            sideParams.height = height;
            sideParams.y = y;
            windowManager.updateViewLayout(sideView, sideParams);
        }
    }

    /**
     * Built like the first side view, but its width is raised to at least minSideHeight. After
     * showing its hint once it clears sideFlag and the manager's autoHide, so later initSideView
     * calls through refresh or show do not create it again.
     */
    private void createSecondSideView() {
        secondSideParams = new WindowManager.LayoutParams();
        secondSideParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        secondSideParams.format = PixelFormat.RGBA_8888;
        secondSideParams.width = 50;
        secondSideParams.height = 400;
        int gravity = sideOnLeft ? Gravity.LEFT : Gravity.RIGHT;
        secondSideParams.gravity = gravity | Gravity.TOP;
        secondSideParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        secondSideView = new MySideView(appContext);

        if (OverlayPermission.hasPermission(this)) {
            windowManager.addView(secondSideView, secondSideParams);

            int y = (int) (sideRatio * (ScreenUtils.screenHeight - 25));
            int width = (int) (sideWidthRatio * ScreenUtils.screenWidth);
            if (width < minSideHeight) {
                width = minSideHeight;
            }
            int height = (int) (sideHeightRatio * ScreenUtils.screenHeight);

            if (secondSideParams != null && windowManager != null && secondSideView != null) {
                secondSideParams.width = width;
                secondSideParams.height = height;
                secondSideParams.y = y;
                windowManager.updateViewLayout(secondSideView, secondSideParams);
            }
            secondSideView.showHint();
            SidebarManager sidebarManager = SidebarManager.getInstance();
            sideFlag = false;
            sidebarManager.autoHide = false;
        }
    }

    /**
     * Removes both side views and forgets them; onDestroy, case 1001 of handleMessage and refresh
     * call it.
     */
    @Override
    public void hide() {
        if (sideView != null) {
            windowManager.removeView(sideView);
            sideView = null;
        }

        if (secondSideView != null && secondSideView.getParent() != null) {
            windowManager.removeView(secondSideView);
            secondSideView = null;
        }
    }

    @Override
    public void refresh() {
        // Rebuilds the side views from the sidebar manager's current settings.
        hide();
        initSideView();
    }

    @Override
    public void show() {
        // Builds the side views only when none exist.
        if (sideView == null) {
            initSideView();
        }
    }

    /**
     * Forwards the touch as a layout request with arg1 0 and arg2 MESSAGE_FORWARD_TOUCH_EVENT: the
     * simple panel returns to its default page and the panels open at the touch's raw coordinates.
     */
    @Override
    public void onSideTouch(MotionEvent event) {
        Message msg = Message.obtain();
        msg.what = MESSAGE_REFRESH_LAYOUT;
        msg.obj = event;
        msg.arg1 = 0;
        msg.arg2 = MESSAGE_FORWARD_TOUCH_EVENT;
        handler.sendMessage(msg);
    }

    /**
     * The close-system-dialogs broadcast carries the reason homekey when Home is pressed; only
     * then, and only while the full panel is visible, the panel is hidden.
     */
    class HomeKeyReceiver extends BroadcastReceiver {
 	   @Override
 	    public void onReceive(Context context, Intent intent) {	      
 	        String action = intent.getAction();
 	        if(action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
 	            String reason = intent.getStringExtra("reason");
 	            if(reason != null && reason.equals("homekey")){
 	            	if(container != null && container.getVisibility() == View.VISIBLE){
 	            	    container.hidePanel();
 	            	}
 	            }
 	        }
 	    }
 	}
    
    private void registerCloseDialogReceiver(){
    	if(homeKeyReceiver == null){
    		homeKeyReceiver = new HomeKeyReceiver();
    	}
    	IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(homeKeyReceiver,intentFilter);
	}
    
    private void unregisterCloseDialogReceiver(){
    	if (homeKeyReceiver != null) {
			unregisterReceiver(homeKeyReceiver);
			homeKeyReceiver = null;
		}
    }
    
    /**
     * Each receiver is created once and registered for its own action.
     */
    private void registerAdReceivers() {
        if (adLoadReceiver == null) {
            adLoadReceiver = new AdLoadReceiver();
        }
        if (adShowReceiver == null) {
            adShowReceiver = new AdShowReceiver();
        }

        IntentFilter loadFilter = new IntentFilter("toucherpro_ad_load_action");
        registerReceiver(adLoadReceiver, loadFilter);

        IntentFilter showFilter = new IntentFilter("toucherpro_ad_show_action");
        registerReceiver(adShowReceiver, showFilter);
    }

    private void unregisterAdReceivers() {
        if (adLoadReceiver != null) {
            unregisterReceiver(adLoadReceiver);
            adLoadReceiver = null;
        }
        if (adShowReceiver != null) {
            unregisterReceiver(adShowReceiver);
            adShowReceiver = null;
        }
    }

    /**
     * Declares nothing of its own; all behaviour comes from NotificationAssistService.
     */
    public static class InnerService1 extends NotificationAssistService {
    }
    
    /**
     * Does nothing for purchased users. For the two handled module ids it loads the next ad only
     * when the module is available and no ad is cached; other ids are ignored.
     */
    class AdLoadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction().equals("toucherpro_ad_load_action")) {
                    if (ProKeyChecker.isPurchased(context)) {
                        return;
                    }
                    int adModuleId = intent.getIntExtra("module_id", 0);
                    switch (adModuleId) {
                        case 3068:
                        case 3070: {
                            boolean needLoad = AdManager2.getInstance().checkModuleAvailable(adModuleId, false)
                                    && AdManager2.getInstance().getAd(adModuleId, false) == null;
                            LogUtil.logDebugMessage("Ad_SDK", "DL " + adModuleId + " need " + needLoad);
                            if (needLoad) {
                                AdManager2.getInstance().loadNext(adModuleId, false);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            } else {
                Log.d("SuspendedService", "intent is null!");
            }
        }
    }
    
    /**
     * Does nothing for purchased users. For the two handled module ids it takes the cached ad and
     * shows it as an interstitial, clearing it when that succeeds; otherwise, when the ad has a
     * native ad object with its bitmaps, ExitFakeAdActivity is started for the module. Nothing
     * happens when no ad is cached.
     */
    class AdShowReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        	if (intent != null) {
        		if(intent.getAction().equals("toucherpro_ad_show_action")){
        			if (ProKeyChecker.isPurchased(context)) {
        				return;
        			}
        			int adModuleId = intent.getIntExtra("module_id", 0);
        			switch (adModuleId) {
        				case 3068:
        				case 3070:{
        					AdWrapper ad = AdManager2.getInstance().getAd(adModuleId, true);
        					LogUtil.logDebugMessage("Ad_SDK", "DL backpressed " + ad);
        					if (ad != null) {
        						if (ad.showInterstitial(true)) {
        							AdManager2.getInstance().clearAd(adModuleId);
        						} else if (ad.getFbNativeAd() != null && ad.hasBitmaps()) {
        							ExitFakeAdActivity.start(TouchHelperApplication.getAppContext(), adModuleId);
        						}
        					}
        					break;
        				}
        				default:
        					break;
        			}
        		}
        	}else {
        		Log.d("SuspendedService", "intent is null!");
        	}
        }
    }
    
        /**
         * Dispatches on the action string; receivers registered this way run on the main thread,
         * so the branches change fields directly as well as posting to the handler.
         */
        class ThemeActionReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context paramContext, Intent paramIntent) {
			String action = paramIntent.getAction();
			// Screen-on hides a visible point as away, then starts MESSAGE_CHECK_LOCK polling,
			// which clears userAway once no known lock screen is on top.
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				if (handler != null) {
					if(pointView!=null) {
						if(pointView.getVisibility() == View.VISIBLE) {
							if (!userAway) {
								userAway = true;
								handler.sendEmptyMessage(MESSAGE_UPDATE_USERAWAY);
							}
						}
					}
					handler.sendEmptyMessage(MESSAGE_CHECK_LOCK);
				}
                AdManager2.getInstance().sendShowBroadcast(SuspendedService.this, 3070);
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                if (handler != null) {
                    handler.removeMessages(MESSAGE_CHECK_LOCK);
                    userAway = true;
                    handler.sendEmptyMessage(MESSAGE_UPDATE_USERAWAY);
                }
                AdManager2.getInstance().sendLoadBroadcast(SuspendedService.this, 3070);
            } else if (action.equals("com.sytadex.go.touchhelperex.theme.onstart.action")) {
				// A theme screen starting suppresses the point and announces pending update
				// messages; its stop clears suppression again.
				setSuppressed(true);
				Intent intent = new Intent();
				intent.setAction("com.evrotia.intent.action.HAS_NEW_UPDATE_MSG_PRO");
				sendBroadcast(intent);
			} else if (action.equals("com.sytadex.go.touchhelperex.theme.onstop.action")) {
				setSuppressed(false);
			} else if (action.equals("com.sytadex.go.toucherpro.theme.refthememanager.action")) {
				String currentTheme = paramIntent.getStringExtra("current_package");
				// A null or empty package is ignored.
				if(currentTheme != null && !currentTheme.equals("")){
					ThemeManager.getInstance().markSelectedTheme(appContext.getApplicationContext(), currentTheme);
				}
				
			} else if (action.equals("com.sytadex.go.toucherpro.theme.refpointmanager.action")) {
				// Rebuilds the chosen point from the extras; a type 1 point is replaced by the
				// saved DIY point at point_diy_id (default 1), so its image extras go unused. The
				// point is applied only when its key is non-empty.
				PictureItem pt = new PictureItem();
				pt.key = paramIntent.getStringExtra("point_keyname");
				pt.type = paramIntent.getIntExtra("point_type", 4);
				pt.position = paramIntent.getIntExtra("point_diy_id", 1);
				pt.packageName2 = paramIntent.getStringExtra("point_image");
				pt.path = paramIntent.getStringExtra("point_image_press");
				
				if(pt.type == 1){
					pt = DiyPointManager.getInstance(appContext).getDiyPoint(pt.position);
				}
				
				if(pt.key != null && !pt.key.equals("")){
					ThemeManager.getInstance().applyPoint(appContext.getApplicationContext(), pt);
				}
				
			} else if (action.equals("one_key_uninstall_toucher")) {
                // Uninstalls only after the device admin was removed, because the system does not
                // uninstall an app that is still an active device admin.
                if (removeDeviceAdmin()) {
                    uninstallSelf();
                }
            } else if (action.equals("com.evrotia.intent.action.SHOW_HAS_NEW_MSG_ICON_PRO")) {
                // The update icon only appears while the point is suppressed, that is while a
                // panel or dialog is open.
                if (suppressed) {
                    String title = paramIntent.getStringExtra("key_msg_title");
                    String message = paramIntent.getStringExtra("key_msg_detail");
                    String url = paramIntent.getStringExtra("key_msg_url");
                    showUpdateMessage(title, message, url);
                }
            } else if (action.equals("com.sytadex.go.touchhelperex.theme_menu_start_custom_panel")) {
                TouchHelperSettingActivity.openCustomPanel(getApplicationContext());
            } else if (action.equals("com.sytadex.go.touchhelperex.theme_menu_start_effector")) {
                Intent intent = new Intent(appContext, TransparentActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
            } else if (action.equals("com.sytadex.go.toucherpro.action.UPLOAD_THEME_STATISTICS")) {
                // Operating type 101, also the default when the extra is missing, or 102 maps to
                // an id that is uploaded with the theme package and result; other types are
                // dropped.
                int operatingType = paramIntent.getIntExtra("com.sytadex.go.toucherpro.extra_STATISTICS_OPERATING_TYPE", 101);
                String themePkg = paramIntent.getStringExtra("com.sytadex.go.toucherpro.extra_STATISTICS_THEME_PKG");
                int operatingResult = paramIntent.getIntExtra("com.sytadex.go.toucherpro.extra_STATISTICS_OPERATING_RESULT", 0);
                String oId = null;
                switch (operatingType) {
                    case 101:
                        oId = "j001";
                        break;
                    case 102:
                        oId = "j002";
                        break;
                    default:
                        break;
                }
                if (oId != null) {
                    ToucherStatisticsManager.getInstance(appContext)
                            .uploadStatisticsData(oId, null, themePkg, 27, operatingResult);
                }
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                ExitAdManager.getInstance().onReset();
			}
		}
	}

    /**
     * When apps on external storage return, the simple panel restores its frame and, if the full
     * panel exists, a statistics message is sent.
     */
    class ExternalAppsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE)) {
                if (simpleContainer != null) {
                    simpleContainer.restoreFrame();
                }

                if (container != null) {
                    StatisticsAgent.sendMessage(7, this, 41, -1, new Object[0]);
                }

            }
        }
    }
}
