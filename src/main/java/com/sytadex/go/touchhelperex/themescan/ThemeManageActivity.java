/*
 * Hosts the theme settings screen and gates it behind permission checks. onCreate either sends the
 * user to a permission screen and waits, through overlayPending in onResume or request code 266 in
 * onActivityResult, or calls initMainContent directly. initMainContent starts the service, builds
 * the view and registers receivers. For a custom point image, message 71 from StatisticsAgent
 * opens a picker dialog. Camera (257) or gallery (255) results go to the cropper (256), and the
 * crop is saved on a background thread. The result returns to the main thread through
 * messageHandler as message 2. Leaving the activity goes through exitWithDelay, which schedules a
 * single delayed process kill.
 */
package com.sytadex.go.touchhelperex.themescan;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sytadex.framework.message.StatisticsAgent;
import com.sytadex.go.toucher.app.AppUtils2;
import com.sytadex.go.toucher.diypoint.CropImageActivity;
import com.sytadex.go.toucher.prime.ProKeyChecker;
import com.sytadex.go.toucher.util.ToucherUtils;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.advert.AdManager;
import com.sytadex.go.touchhelperex.advert.AdManager2;
import com.sytadex.go.touchhelperex.advert.ToucherStatisticsManager;
import com.sytadex.go.touchhelperex.core.UserChannelSettings;
import com.sytadex.go.touchhelperex.global.OverlayToastActivity;
import com.sytadex.go.touchhelperex.global.PathConstants;
import com.sytadex.go.touchhelperex.global.TouchHelperApplication;
import com.sytadex.go.touchhelperex.theme.PictureItem;
import com.sytadex.go.touchhelperex.theme.ThemeManager;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedService;
import com.sytadex.go.utils.BitmapUtils;
import com.sytadex.go.utils.DeviceUtils;
import com.sytadex.go.utils.LogUtil;
import com.sytadex.go.utils.OverlayPermission;
import com.sytadex.go.utils.PrefsUtil;
import com.sytadex.go.utils.ProcessKiller;
import com.sytadex.go.utils.ScreenUtils;
import com.sytadex.utils.components.dialog.DefaultDialog;
import com.sytadex.utils.components.dialog.UpgradeDialogActivity;
import com.evrotia.commerce.dyload.pl.chargelocker.CLProductType;
import com.evrotia.commerce.dyload.pl.chargelocker.ChargeLockerAPI;

import java.io.File;

public class ThemeManageActivity extends Activity implements StatisticsAgent.MessageHandler {
	
	/**
	 * Static, so once a kill is scheduled it stays true for the rest of the process. onDestroy,
	 * onBackPressed and the kill receiver all call exitWithDelay, but only the first call reaches
	 * ProcessKiller.
	 */
	private static boolean exitScheduled = false;

	private KillSelfReceiver killSelfReceiver;
	
	/**
	 * Public static flag. When set, the next onResume resets the manage position to -1 before
	 * refreshing and then clears the flag; initMainContent also clears it.
	 */
	public static boolean needsRefresh = false;
	/**
	 * Set true in initMainContent and onResume, and false in onDestroy.
	 */
	public static boolean isActive = false;

	private BroadcastReceiver themeReceiver;
	private ThemeSettingView themeSettingView;

	/**
	 * Set by initMainContent and used by onBackPressed to block leaving for 5000 ms. If
	 * initMainContent never ran it stays 0, so the measured duration is the full epoch time and
	 * back proceeds normally.
	 */
	private long startTime;
	/**
	 * A single toast that showToast reuses, so a new message replaces the old text instead of
	 * stacking.
	 */
	private Toast toast;
	
	/**
	 * Registered on the application context for "toucher_kill_self". It finishes the activity,
	 * schedules the delayed kill, then kills its own process at once without waiting for that
	 * delay.
	 */
	class KillSelfReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("toucher_kill_self")) {
				ThemeManageActivity.this.finish();
				ThemeManageActivity.exitWithDelay(ThemeManageActivity.this.getApplicationContext(), 500);
				Process.killProcess(Process.myPid());
			}
		}
	}

    /**
     * Set true by the delayed runnable in onCreate after the guide activity is launched; onResume
     * reads it to choose between initializing and finishing.
     */
    private boolean overlayPending = false;
    /**
     * What 1 records the page-open statistic with retries; what 2 carries a PictureItem from the
     * save thread so the view is updated on this handler's thread.
     */
    Handler messageHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 1:
				//统计用户打开本地主题海页面
				int retryTime = msg.arg1;
				// arg1 starts at 1 and a failure reposts after 1000 ms while it is at most 3.
				// Trace: 1 fails→2, 2→3, 3→4, and 4 fails with no repost, so there are at most
				// four attempts before the exception is dropped.
				try {
					ToucherStatisticsManager.getInstance(
								ThemeManageActivity.this.getApplicationContext())
								.recordStatistics("g001", null, null, -1);
				} catch (Exception e) {
					if (retryTime <= 3) {
						retryTime++;
						Message message = new Message();
						message.what = 1;
						message.arg1 = retryTime;
						ThemeManageActivity.this.messageHandler.sendMessageDelayed(message, 1000);
					}
				}
				break;
			case 2: {
				// The PictureItem built in savePoint; it is dropped if the view was already
				// destroyed.
				PictureItem item = (PictureItem) msg.obj;
				if (themeSettingView != null) {
					themeSettingView.setTheme(item);
				}
			} break;
			default:
				break;
			}
		}
	};

    /**
     * There are three cases. With the base permission missing, a permission screen opens now, and
     * OverlayToastActivity is launched 1 s later with overlayPending set. With only overlay
     * permission missing, it requests code 266 and shows the guide overlay. With both present, it
     * initializes at once. In the first two cases setContentView has not run yet.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // overlayPermission
        if (!OverlayPermission.hasBasePermission(this)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(ThemeManageActivity.this, OverlayToastActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    overlayPending = true;
                }
            }, 1000);
            // Runs before the delayed runnable, so the permission screen is started about 1 s
            // before the guide activity.
            openPermissionSettings();
        } else if (!OverlayPermission.hasOverlayPermission(this)) {
            OverlayPermission.requestPermission(this, null, 266);
            showOverlayView();
        } else {
            initMainContent();
        }
    }
    /**
     * Called at most once per path. It clears overlayPending, so neither a later resume nor a
     * resume after onActivityResult runs it again; calling it twice registers the receivers twice.
     */
    private void initMainContent() {
        overlayPending = false;
        startTime = System.currentTimeMillis();
        ScreenUtils.init(getApplicationContext());
        try {
            // A failure to start the service is printed and does not stop the rest of
            // initialization.
            getApplicationContext().startService(SuspendedService.createServiceIntent(this));
        } catch (Exception e){
            e.printStackTrace();
        }
        Message message = new Message();
        message.what = 1;
        message.arg1 = 1;
        messageHandler.sendMessage(message);
        // Layout metrics are computed before ThemeSettingView is constructed, and again on every
        // resume.
        updateLayoutForOrientation();
        registerThemeReceiver();
        // The theme receiver is already registered here, which is why its callbacks null-check
        // themeSettingView.
        themeSettingView = new ThemeSettingView(this);
        setContentView(themeSettingView);
        isActive = true;
        needsRefresh = false;
        registerKillReceiver();
        StatisticsAgent.registerHandler(this);
        applyPrimeState();
        checkJumpToAppSetting();
        AdManager2.getInstance().sendLoadBroadcast(this, 3068);
        // The API setup below runs only while no purchase is recorded. purchaseWay is 1 on a pro
        // build and 2 otherwise.
        if (!ProKeyChecker.isPurchased(getApplicationContext())) {
            CLProductType clProductType = CLProductType.GOToucher;
            String userId = AdManager.getInstance().getUserId();

            int purchaseWay = DeviceUtils.isProBuild ? 1 : 2;
            String channel = UserChannelSettings.getInstance(this).getBuyUserChannel();
            ChargeLockerAPI.initAPI(getApplicationContext(), clProductType,
                    userId, System.currentTimeMillis(), purchaseWay, channel, "60",
                    Integer.valueOf(AppUtils2.getVersionCode(getApplicationContext(), getPackageName())), "1");
            SharedPreferences prefs = PrefsUtil.getConfigPrefs();
            // The flag defaults to true, so on the first run the locker switch is turned on and
            // the flag is stored false with a synchronous commit; later runs skip it.
            if (prefs.getBoolean("first_use_chargelock",  true)) {
                ChargeLockerAPI.setLockerSwitch(this, clProductType, "1", true);
                prefs.edit().putBoolean("first_use_chargelock", false).commit();
            }
        }
    }

    /**
     * Registers the key receiver. If activateStats accepts the activation result, the paid state
     * is refreshed; if the app still reports inactive, the paid status is rechecked. A null
     * application instance skips both.
     */
    private void applyPrimeState() {
        ProKeyChecker.registerKeyReceiver();
        final TouchHelperApplication app = TouchHelperApplication.getInstance();
        if (null != app) {
            if (app.activateStats(ProKeyChecker.activateProKey(getApplicationContext()))) {
                ProKeyChecker.refreshPaidState(getApplicationContext());
            }
            if (!app.isActive()) {
                ProKeyChecker.recheckPaidStatus(getApplicationContext());
            }
        }
    }

    @Override
    public Resources getResources() {
        return super.getResources();
    }

    /**
     * Because the filter has the "package" data scheme, only intents with package: data match, and
     * that includes the two custom actions. Package added, removed and changed broadcasts match
     * too but fall through both branches in onReceive.
     */
    private void registerThemeReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		filter.addAction("android.intent.action.FEATURED_THEME_CHANGED");
		filter.addAction("android.intent.action.LOAD_FEATURED_THEME_FAIL");
		filter.addDataScheme("package");
		filter.setPriority(Integer.MAX_VALUE);
		themeReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				// A featured theme change turns edit mode on and resets the manage position to -1;
				// a load failure only turns edit mode off.
				if ("android.intent.action.FEATURED_THEME_CHANGED".equals(intent.getAction())) {
					if (themeSettingView != null) {
						themeSettingView.setEditMode(true);
						themeSettingView.setManagePosition(-1);
					}
				} else if ("android.intent.action.LOAD_FEATURED_THEME_FAIL"
						.equals(intent.getAction())) {
				    if (themeSettingView != null) {
                        themeSettingView.setEditMode(false);				
                    }
                }
			}
		};
		// If registration throws, it unregisters and retries once; a second failure is only
		// printed, not rethrown.
		try {
            registerReceiver(themeReceiver, filter);
        } catch (Throwable e) {
            try {
                unregisterReceiver(themeReceiver);
                registerReceiver(themeReceiver, filter);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The guide path is completed only if the base permission is now granted; otherwise the
        // activity finishes. The rest of onResume still runs, and with no view it skips the
        // refresh.
        if (overlayPending) {
            if (OverlayPermission.hasBasePermission(this)) {
                initMainContent();
            } else {
                finish();
            }
        }
        updateLayoutForOrientation();
        isActive = true;
        if (themeSettingView != null) {
        	if (needsRefresh) {
        		themeSettingView.setManagePosition(-1);
        		needsRefresh = false;
        	}
        	themeSettingView.refresh();
        }
		
        //检测升级内容
      SharedPreferences upgradePreferences = getSharedPreferences("net_cache_file", Context.MODE_PRIVATE);
      String upgradeJsonString = upgradePreferences.getString("upgrade", "");
      // Whenever the cached "upgrade" string is non-empty and the base permission is held, the
      // upgrade dialog opens 500 ms after each resume.
      if (!upgradeJsonString.equals("")) {
          if (OverlayPermission.hasBasePermission(this)) {
              new Handler().postDelayed(new Runnable() {
                  @Override
                  public void run() {
                      UpgradeDialogActivity.start(ThemeManageActivity.this);
                  }
              }, 500);
          }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        StatisticsAgent.unregisterHandler(this);
        // Both unregister calls share one try, so an exception from the kill receiver skips the
        // theme receiver's unregister; either exception is swallowed.
        try {
			unregisterKillReceiver();
			if (themeReceiver != null) {
				unregisterReceiver(themeReceiver);
				themeReceiver = null;
			}
		} catch (Exception e) {
			
		}
        isActive = false;
        if (themeSettingView != null) {
        	themeSettingView.onDestroy();
        	themeSettingView = null;
        }
        ThemeScanManager.getInstance(this).destroy();
        System.gc();
        // Destroying the activity also schedules the process kill 500 ms later.
        exitWithDelay(getApplicationContext(), 500);
    }

    public void updateLayoutForOrientation() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // A square or taller screen takes this branch, calling setLandscape(true) with
        // calcPortraitLayout; for example, 1080x1920 lands here. Only a wider-than-tall screen
        // passes false and uses calcLandscapeLayout.
        if (metrics.widthPixels <= metrics.heightPixels) {
            ThemeLayoutCalculator.setLandscape(true);
            ThemeLayoutCalculator.getInstance(this).calcPortraitLayout();
        } else {
            ThemeLayoutCalculator.setLandscape(false);
            ThemeLayoutCalculator.getInstance(this).calcLandscapeLayout();
        }
    }
    
    public static void exitWithDelay(Context context, int gap) {
        if (!exitScheduled) {
            exitScheduled = true;
            ProcessKiller.killAfterDelay(context, gap);
        }
    }
    
    /**
     * The toast is cancelled and shown again 100 ms later through the view's queue. If no view
     * exists, the text is set but nothing is shown.
     */
    private void showToast(String content) {
        if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        toast.setText(content);
        toast.cancel();
        if (themeSettingView != null) {
        	themeSettingView.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					toast.show();
				}
			}, 100);
        }
    }
    
	@Override
	public void onBackPressed() {
		try {
			// Within 5000 ms of initialization, back only shows the loading toast. Requiring
			// duration > 0 means a clock that moved backwards lets back through. After that window
			// it leaves, sends the show broadcast and schedules the kill. Any exception is
			// swallowed.
			long duration = System.currentTimeMillis() - startTime;
			if (duration > 0 && duration < 5000) {
				showToast(getResources().getString(R.string.go_theme_strat_loading));
			} else {
				super.onBackPressed();
                AdManager2.getInstance().sendShowBroadcast(this, 3068);
                exitWithDelay(getApplicationContext(), 500);
			}
		} catch (Exception e) {
		    
		}
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Reuses one receiver instance and registers it on the application context, which is the same
     * context unregisterKillReceiver uses.
     */
    private void registerKillReceiver() {
        if (null == killSelfReceiver) {
            killSelfReceiver = new KillSelfReceiver();
        }
        IntentFilter filter = new IntentFilter("toucher_kill_self");
        getApplicationContext().registerReceiver(killSelfReceiver, filter);
    }

    private void unregisterKillReceiver() {
        if (null != killSelfReceiver) {
            getApplicationContext().unregisterReceiver(killSelfReceiver);
        }
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Checked before the resultCode test, so it runs whatever result the permission screen
		// returns. The outcome comes from rechecking: with both permissions it initializes,
		// otherwise it finishes. Code 267 is not handled here; its return goes through
		// overlayPending in onResume.
		if (requestCode == 266) {
		    if (!OverlayPermission.hasBasePermission(this)) {
                finish();
            } else if (OverlayPermission.hasOverlayPermission(this)) {
                initMainContent();
            } else {
                finish();
			}
		}

		
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// A gallery pick from pickFromGallery is forwarded to the cropper when it carries a
			// URI.
			case 255: {
				if (data != null) {
					Uri uri = data.getData();
					if (uri != null) {
						cropImage(uri);
					}
				}
			}
				break;
			// The cropper returns the bitmap in the "data" extra; point_id defaults to -1 when
			// absent.
			case 256: {
				Bitmap icon = data.getParcelableExtra("data");
				savePointAsync(icon, data.getIntExtra("point_id", -1));
			}
				break;
			// The camera wrote to the temp path passed as EXTRA_OUTPUT, so the file is read from
			// that path rather than from the result intent.
			case 257: {
				File file = new File(PathConstants.ToucherPaths.tempImagePath);
				Uri uri = Uri.fromFile(file);
				if (uri != null) {
					cropImage(uri);
				}
			}
				break;
			}
		}
	}
	
	
    /**
     * Builds the crop request with identical output and aspect values, which gives a square result
     * of 84 dp per side. Its result returns as code 256; a start failure is only logged.
     */
    private void cropImage(Uri uri) {
		Intent intent = new Intent(ThemeManageActivity.this, CropImageActivity.class);
		int dimension = ScreenUtils.dipToPx(84.0F);
		intent.setData(uri);
		intent.putExtra("outputX", dimension);
		intent.putExtra("outputY", dimension);
		intent.putExtra("aspectX", dimension);
		intent.putExtra("aspectY", dimension);
		intent.putExtra("scale", true);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("arrowHorizontal", com.sytadex.go.toucherpro.R.drawable.crop_resize_horizontal);
		intent.putExtra("arrowVertical", com.sytadex.go.toucherpro.R.drawable.crop_resize_vertical);
		try {
            startActivityForResult(intent, 256);
        } catch (Exception e) {
            LogUtil.logException("ThemeManageActivity", e);
        }
	}

	/**
	 * Wraps the content chooser in a second chooser titled with the app name; the result comes
	 * back as code 255.
	 */
	protected void pickFromGallery() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		try {
            startActivityForResult(Intent.createChooser(
                    Intent.createChooser(intent, null), getString(R.string.app_name)),
                    255);
        } catch (ActivityNotFoundException e) {
            LogUtil.logException("ThemeManageActivity", e);
        }
	}
	
	protected void takePhoto() {
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file://" + PathConstants.ToucherPaths.tempImagePath));
			startActivityForResult(intent, 257);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "no photo", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * 显示选择图片对话框方法
	 */
	private void showPickImageDialog() {
		// The window content is replaced only after show(), so findViewById below finds views from
		// dialog_select_pic.
		final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		// 设置布局文件
		window.setContentView(R.layout.dialog_select_pic);
		// 设置显示内容
		TextView camareApp = (TextView) dialog.findViewById(R.id.tv_camare_app);
		camareApp.setText(getString(R.string.diy_select_photo));
		LinearLayout camaraLL = (LinearLayout) dialog.findViewById(R.id.ll_select_camare);
		camaraLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// After a 250 ms delay the dialog is dismissed. The camera is used only when
				// external storage is mounted, since the photo is written to the temp path.
				v.postDelayed(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						if (Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)) {
							takePhoto();
						} else {
                            Toast.makeText(ThemeManageActivity.this, getString(R.string.import_export_sdcard_unmounted), Toast.LENGTH_LONG).show();
						}
					}
				}, 250);
			}
		});
		// 设置显示内容
		TextView galleryApp = (TextView) dialog.findViewById(R.id.tv_gallery_app);
		galleryApp.setText(getString(R.string.diy_select_picture));
		LinearLayout galleryLL = (LinearLayout) dialog.findViewById(R.id.ll_select_gallery);
		galleryLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				v.postDelayed(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						pickFromGallery();
					}
				}, 250);
			}
		});
	}
	

	/**
	 * Moves the bitmap composition and applyPoint off the main thread; savePoint posts its result
	 * back through messageHandler.
	 */
	private void savePointAsync(final Bitmap bitmap, final int pointId) {
		new Thread("save_point") {
			public void run() {
				savePoint(getApplicationContext(), bitmap, pointId);
			};
		}.start();
	}
	
    /**
     * The key comes from the position: point_id 3 gives "diypoint_3" and a missing id gives
     * "diypoint_-1". The thumbnail is the cropped bitmap composed with the foreground drawable,
     * and it is applied before message 2 updates the view.
     */
    private void savePoint(Context context, Bitmap bitmap, int position) {
		final PictureItem pictureItem = new PictureItem(1);
		pictureItem.position = position;
		pictureItem.type = 1;
		pictureItem.icon = bitmap;
		Bitmap whiteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.diypoint_foreground);
		pictureItem.thumbnail = BitmapUtils.composeBitmaps(bitmap, whiteBitmap, new Paint(Paint.ANTI_ALIAS_FLAG));
		pictureItem.key = "diypoint_" + pictureItem.position;
		pictureItem.packageName = "com.sytadex.go.toucherpro";
		pictureItem.bgKey = ThemeManager.getInstance().nextPointBgKey();
        ThemeManager.getInstance().applyPoint(context, pictureItem);
        if (messageHandler != null) {
            Message msg = new Message();
            msg.what = 2;
            msg.obj = pictureItem;
            messageHandler.sendMessage(msg);
        }
    }

	@Override
	public boolean handleMessage(Object arg0, int messageId, int messageExId, Object... args) {
		// Message 71 opens the picker dialog and message 93 pauses the view; false is returned in
		// every case.
		switch (messageId) {
		case 71:
			showPickImageDialog();
			break;
		case 93:
		    themeSettingView.onPause();
		    break;
		}
		return false;
	}
	
	@Override
	public long getMessageHandlerId() {
		// The id this handler registers under with StatisticsAgent.
		return 11;
	}
	
	/**
	 * The flag is one-shot: the dialog shows only when the flag is set and jumping is supported,
	 * and the flag is cleared either way.
	 */
	private void checkJumpToAppSetting() {
	    SharedPreferences prefs = PrefsUtil.getConfigPrefs();
	    if (null != prefs) {
	        if (prefs.getBoolean("jump_to_app_setting", false)) {
	            if (DeviceUtils.isSettingJumpSupported()) {
	                showAppSettingDialog();
	            }
	        }
	        prefs.edit().putBoolean("jump_to_app_setting", false).commit();
	    }
	}
	
	private void showAppSettingDialog() {
	    DefaultDialog dialog = new DefaultDialog(this);
        dialog.setTitle(R.string.jump_setting_dialog_title);
        dialog.setContentText(R.string.jump_setting_dialog_text);
        dialog.setPositiveButton(R.string.jump_setting_dialog_posbtn_text, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils.openAppSettings(ThemeManageActivity.this, "com.sytadex.go.toucherpro");
            }
        });
        // Cancelling just closes the dialog with no further action.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        dialog.show();
	}



    /**
     * Tries two vendor permission screens with code 267. If the chosen activity is missing, it
     * falls back to the standard app-details screen with code 266, whose return onActivityResult
     * rechecks. Other exceptions are not caught.
     */
    public void openPermissionSettings() {
        try {
            if (DeviceUtils.isMeizu()) {
                Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("packageName", getPackageName());
                startActivityForResult(intent, 267);
            } else {
                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                intent.putExtra("extra_pkgname", getPackageName());
                startActivityForResult(intent, 267);
            }
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivityForResult(intent, 266);
        }

    }

    /**
     * Adds a full-screen, translucent, non-focusable window of type TYPE_TOAST through the
     * application WindowManager, so it appears above the permission request just started. Input
     * focus stays with the window underneath. It is removed only when the clear view is tapped,
     * and an inflate failure shows nothing.
     */
    private void showOverlayView() {
        final View overlayView;
        try {
            overlayView = LayoutInflater.from(this).inflate(R.layout.overlay_toast, null);
        } catch (Exception ex) {
            return;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

        params.format = PixelFormat.TRANSLUCENT;
        params.type = WindowManager.LayoutParams.TYPE_TOAST;
        params.x = 0;
        params.y = 0;

        final WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(overlayView, params);
        TextView clear = (TextView) overlayView.findViewById(R.id.img_accessbility_clear);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                windowManager.removeView(overlayView);
            }
        });
    }

}
