/*
 * Shows one theme's details: a swipeable preview pager (mDetailScan) tied to a page indicator, a
 * title bar with back, share and menu buttons, and a bottom apply or "get" button. onFinishInflate
 * binds the pager and indicator. setThemeInfoBean stores the DrawableItem, fills the pager and
 * indicator, then loads menu strings and configures the buttons and menu list. Paging flows both
 * ways: the pager reports its index to onIndexChanged, and the indicator drives the pager through
 * onPageSelected and onPageScrolled. onClick dispatches on the clicked view to go back, share,
 * uninstall, update, apply the theme or open the market.
 */
package com.sytadex.go.touchhelperex.themescan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sytadex.go.toucher.prime.ProKeyChecker;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.advert.ToucherStatisticsManager;
import com.sytadex.go.touchhelperex.global.TouchHelperApplication;
import com.sytadex.go.touchhelperex.theme.DrawableItem;
import com.sytadex.go.touchhelperex.theme.ThemeManager;
import com.sytadex.go.touchhelperex.themescan.indicator.IndicatorListener;
import com.sytadex.go.touchhelperex.themescan.indicator.InfoScreenIndicator;
import com.sytadex.go.touchhelperex.themescan.utils.AppUtils2;
import com.sytadex.go.utils.AppLauncherUtils;
import com.sytadex.utils.components.dialog.UpdateDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * <br>类描述: 该View为主题详细信息展示界面，显示了大家预览图，同时可滑动；
 * 主题详细信息展示界面有两大部分组成，上部为标题栏，包括返回到主题列表
 * 界面按钮、主题分享、主题列表、主题应用、主题设置按钮;中部为主题展示界面
 * ，主要是由继承于ViewGroup的ThemeDetailScan实现的。
 */
public class ThemeDetailView extends RelativeLayout 
	implements View.OnClickListener, View.OnKeyListener, AdapterView.OnItemClickListener,
	PopupWindow.OnDismissListener, IndexListener, IndicatorListener {

	/** 启动此detail view的DetailScan绑定了Indicator */
	private InfoScreenIndicator mIndicator;
	/** 上下文*/
	private Context mContext;
	
	/** 资源引用*/
	private Resources mResources;

	/**
	 * Theme being shown. Only setThemeInfoBean assigns it, and only with a non-null value. Most
	 * handlers dereference it without a check, so they rely on that call having run.
	 */
	private DrawableItem mThemeInfo = null;
	/**
	 * Passed to the pager before each setInfoBean. It starts true and only resetTheme changes it
	 * (to false), so later setThemeInfoBean calls also pass false after a reset.
	 */
	private boolean mIsThemeModifyed = true;

	/** DetailScan*/
	private com.sytadex.go.touchhelperex.themescan.ThemeDetailScan mDetailScan;
	
	/** 按钮*/
	private View mBackButton = null;
	private View mShareButton = null;
	private View mMenuButton = null;
	private View mApplyButton = null;
	private View mExtraButton = null;
	/**
	 * LinearUpdateView and updateButton are only looked up for a valid theme with a non-empty
	 * version2. Otherwise they stay null and never match a clicked view in onClick.
	 */
	private View LinearUpdateView = null;
	private View updateButton = null;

	/**
	 * Created in the constructor, before inflation. setupMenu gives it a fresh adapter each time
	 * it runs.
	 */
	private ListView mMenuList;
	private PopupWindow mMenuPopup = null;

	/** 菜单列表文本*/
	private String mResetText;
	private String mDeleteText;
	private String mInfoText;
	private String mPreviewText;

	/** 预览和信息两个模式，默认预览*/
	private boolean mIsInfoType;
	
	/** 标题栏*/
	private LinearLayout mTitleBar;
	/**
	 * Uptime in milliseconds of the previous share click, read and overwritten by isRapidClick.
	 */
	private float mLastClickTime;
	
	
	/***** 分享的标题、内容及图片 *****/
	private String mShareSubject = null;
	private String mShareBody = null;
	private Uri mShareImageUri = null;
	/**
	 * Directory prefix for cached share images, set by prepareShareContent.
	 */
	private String mShareImagePath = null;
	
	/**
	 * Inflation constructor. Child views do not exist yet, so the pager and indicator are bound in
	 * onFinishInflate instead.
	 */
	public ThemeDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mResources = getResources();
		mMenuList = new ListView(context);
		init();
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// The pager and indicator both live inside the theme_detail container. Registering this
		// view on each links them: the pager calls onIndexChanged, and the indicator calls
		// onPageSelected and onPageScrolled.
		mDetailScan = (com.sytadex.go.touchhelperex.themescan.ThemeDetailScan) findViewById(R.id.theme_detail)
				.findViewById(R.id.theme_detail_image);
		mDetailScan.setIndicatorHandler(this);// 添加indicator change回调
		mDetailScan.setParent(this);// 向detail scan设置父ui
		mIndicator = (InfoScreenIndicator) findViewById(R.id.theme_detail).findViewById(R.id.indicator);
		mIndicator.applyThemeDrawables();
		mIndicator.setListner(this);
	}
	
	private void init() {
	}
	
	/**
	 * <br>功能简述: 菜单adapter，刷新菜单数据
	 */
	class MenuAdapter extends BaseAdapter {
		/**
		 * Each row is a TextView whose text and tag are the item string. onItemClick reads the tag
		 * to pick an action, so the tags must equal the loaded menu texts.
		 */
		private String[] mItems;
		private LayoutInflater mInflater = null;

		public MenuAdapter(String[] items) {
			mItems = items;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			// A null item array gives an empty list rather than an exception.
			return mItems == null ? 0 : mItems.length;
		}

		@Override
		public Object getItem(int position) {
			return mItems == null ? null : mItems[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView = null;
			// Recycled rows are reused as-is. The inflated layout's root must be a TextView or the
			// cast fails.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.theme_detail_menu_item, null);
				textView = (TextView) convertView;
			} else {
				textView = (TextView) convertView;
			}
			String item = mItems[position];
			textView.setText(item);
			textView.setTag(item);
			return textView;
		}
	}
	
	private void setupMenu() {
		// Rebuilds the adapter from the current theme, so mThemeInfo and mDeleteText must already
		// be set. A cache colour hint of 0 keeps the background drawable visible while scrolling.
		MenuAdapter adapter = new MenuAdapter(getMenuItemNames());
		mMenuList.setAdapter(adapter);
		mMenuList.setCacheColorHint(0);
		mMenuList.setOnItemClickListener(this);
		mMenuList.setDrawingCacheEnabled(true);
		mMenuList.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.theme_detail_menu_bg));
		mMenuList.setDivider(mContext.getResources().getDrawable(R.drawable.allfunc_allapp_menu_line));
	}

	/**
	 * Holds at most one entry, the delete text, and only when ThemeManager reports the theme as
	 * valid. For an invalid theme it returns an empty array, and the menu is empty.
	 */
	private String[] getMenuItemNames() {
		ArrayList<String> nameList = new ArrayList<String>();
		
		if(ThemeManager.isThemeValid(mContext, mThemeInfo.packageName)) {
			nameList.add(mDeleteText);
		}
		
		return nameList.toArray(new String[0]);
	}
	
	/**
	 * Configures the title bar and bottom bar for the current theme. Any exception ends the method
	 * without rethrowing, leaving the remaining steps undone.
	 */
	private void setupButtons() {
		try {
			mTitleBar = (LinearLayout) findViewById(R.id.detail_title);
			// 返回按钮
			mBackButton = mTitleBar.findViewById(R.id.theme_detail_back_btn);
			mBackButton.setOnClickListener(this); // 返回按钮监听
			// 分享按钮
			mShareButton = mTitleBar.findViewById(R.id.theme_detail_share_btn);
			mShareButton.setOnClickListener(this); // 分享按钮监听
			// 设置列表按钮
			mMenuButton = mTitleBar.findViewById(R.id.theme_detail_menu_btn);
			mMenuButton.setOnClickListener(this); // 设置按钮监听

			// Share and menu buttons show only for a theme ThemeManager reports as valid. The
			// version 2 branch below may hide them again.
			if(ThemeManager.isThemeValid(mContext, mThemeInfo.packageName)) {
				mShareButton.setVisibility(View.VISIBLE);
				mMenuButton.setVisibility(View.VISIBLE);
			} else {
				mShareButton.setVisibility(View.GONE);
				mMenuButton.setVisibility(View.GONE);
			}
			mTitleBar.findViewById(R.id.theme_featured_detail_apply_btn).setVisibility(View.GONE);
			
			findViewById(R.id.detail_buttons).setVisibility(View.VISIBLE);
			mTitleBar.findViewById(R.id.theme_detail_apply_btn).setVisibility(View.GONE);
			// 应用按钮
			mApplyButton = findViewById(R.id.detail_buttons).findViewById(R.id.theme_apply);
			mApplyButton.setVisibility(View.VISIBLE);
			
			// 主题商店获取unlock theme
			if (mThemeInfo.version == 2) {
				// 右上角下载的按钮不显示
				mTitleBar.findViewById(R.id.theme_detail_download_btn_land).setVisibility(View.GONE);
				((ImageView) mMenuButton).setImageResource(R.drawable.theme_detail_info);
					 // 右上角分享按钮不显示
					mShareButton.setVisibility(View.GONE);
					 // 右上角info按钮不显示
					mMenuButton.setVisibility(View.GONE);
				
				  // 应用按钮，背景
				mApplyButton.setBackgroundResource(R.drawable.theme_detail_get_selector);
					 // 应用按钮，文字
				((Button) mApplyButton).setText(R.string.theme_detail_getnow);
					 // 应用按钮，文字颜色
				((Button) mApplyButton).setTextColor(0xffecf3dc);
				((Button) mApplyButton).setShadowLayer(0, 0, 1, 0x80000000);
				((Button) mApplyButton).setTextSize(13.3f);
				((Button) mApplyButton).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
			
			// 应用按钮监听
			mApplyButton.setOnClickListener(this);
			
			// Details页中的 Update 按钮
			if (ThemeManager.isThemeValid(mContext,mThemeInfo.packageName)) {
				// The update button appears only when version2 is non-empty. onClick uses that
				// value as an activity class name inside the theme's package.
				if ((mThemeInfo.version2 != null) &&(!(mThemeInfo.version2.equals("")))) {
					LinearUpdateView= findViewById(R.id.detail_buttons).findViewById(R.id.linear_update);
					LinearUpdateView.setVisibility(View.VISIBLE);
					updateButton= findViewById(R.id.detail_buttons).findViewById(R.id.theme_update);
					updateButton.setOnClickListener(this);
				} 
			} 
		} catch (Exception e) {
		}
			

	}

	/**
	 * 滑动主题界面时同时改变indicator(供DetailScan调用)
	 */
	@Override
	public void onIndexChanged(int curIndex) {
		// The null check matters because release clears mDetailScan. Negative indices are ignored.
		if (mDetailScan != null && curIndex >= 0) {
			mIndicator.setCurrent(curIndex);
		}
	}

	@Override
	public void onPageSelected(int screenId) {
		// Keeps the indicator inside the pager's range; with 3 screens, only 0, 1 and 2 are
		// accepted.
		if (mDetailScan != null && screenId < mDetailScan.getScreenCount() && screenId >= 0) {
			mDetailScan.snapToScreen(screenId, false, -1);
		}
	}

	@Override
	public void onPageScrolled(float percent) {
		// Only percentages from 0 to 100 inclusive are forwarded to the pager's scroller.
		if (mDetailScan != null && percent >= 0 && percent <= 100) {
			mDetailScan.getScreenScroller().setScrollPercent(percent);
		}
	}

	/**
	 * 点击后应该做的释放操作
	 */
	public void release() {
		// for detailscan
		if (mDetailScan != null) {
			// After release, methods that use mDetailScan or mIndicator without a check
			// (showPreview, setCurrentScreen, onBackPressed) would throw. Call it only when the
			// view is finished.
			mDetailScan.cleanup();
			mDetailScan = null;
		}
		if (mThemeInfo != null) {
			mThemeInfo = null;
		}
		if (mMenuPopup != null) {
			mMenuPopup.dismiss();
			mMenuPopup = null;
		}
		if (mIndicator != null) {
			mIndicator = null;
		}
		if (mTitleBar != null) {
			mTitleBar = null;
		}
		if (mBackButton != null) {
			mBackButton = null;
		}
		if (mShareButton != null) {
			mShareButton = null;
		}
		if (mMenuButton != null) {
			mMenuButton = null;
		}
		if (mApplyButton != null) {
			mApplyButton = null;
		}
		if (mExtraButton != null) {
			mExtraButton = null;
		}
		if (LinearUpdateView != null) {
			LinearUpdateView = null;
		}
		if (mMenuList != null) {
			mMenuList = null;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}
		if (v == mBackButton) {
			// Going back is posted to the view's queue and runs 250 ms later, not inside the
			// click.
			v.postDelayed(new Runnable() {
				@Override
				public void run() {
					onBackPressed();
				}
			}, 250);
		}else if (v == mShareButton) {
			// Sharing runs only when more than 1000 ms have passed since the previous share click.
			if(isRapidClick(v)) {
				shareTheme();
			
			}
		}
		else if (v == mMenuButton) {
			//判定当前主题，根据不同的主题给出不同的方案，使他在当前主题下不能被删除
			//此处方案是将mThemeInfo与当前主题比较，若相同，则调用showDeleteDialog,给出tips,让用户更改主题
			String currentTheme = ThemeManager.getInstance().resolveCurrentTheme(mContext);
			// The menu button goes straight to delete handling, the same path as the delete menu
			// item.
			handleThemeAction(mThemeInfo, currentTheme);
		}
		// Details中的Update按钮
		else if (v == updateButton) {
			try {
				
				// Explicit component: the theme package plus the class named in version2. A
				// failure to start it is only printed.
				Intent mIntent = new Intent();
				mIntent.setClassName(mThemeInfo.packageName, mThemeInfo.version2);
				mContext.startActivity(mIntent);
				
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		else if (v == mApplyButton) // 应用按钮
		{
			DrawableItem item = mThemeInfo;
			// 该主题已应用
			if (item.packageName.equals(ThemeManager.getInstance().getCurrentThemePackage(mContext))) {
				Toast.makeText(mContext, getResources().getString(R.string.theme_apply_ed), Toast.LENGTH_SHORT).show();
			} else if (mThemeInfo.version != 1 && mThemeInfo.version != 0)
			{
				if (mThemeInfo.version == 2 && item.downloadUrl != null) //主题商店获取unlock theme
				{
					if (item != null) {
						ToucherStatisticsManager.getInstance(TouchHelperApplication.getAppContext()).recordStatistics(
								"a003", item.url, item.packageName, 24);
					}
					AppLauncherUtils.openMarket(mContext, item.downloadUrl);
				}
			} else // 已安装主题
			{
				// If iconResId exceeds the version code AppLauncherUtils reports, the update
				// dialog opens and applying stops.
				DrawableItem infoChecker = ThemeManager.getInstance().getThemeByPackage(item.packageName);
				if (null != infoChecker) {
					if (infoChecker.iconResId > AppLauncherUtils.getVersionCode(mContext, "com.sytadex.go.toucherpro")) {
						startUpdateDialog(mContext);
						return;
					}
				
					
					// When showTitle is set, the paid check runs unless both showIcon is set and
					// the application is active. A false result aborts applying.
					if (infoChecker.showTitle) {
						if(!(infoChecker.showIcon && TouchHelperApplication.getInstance().isActive())) {
							if(!ProKeyChecker.checkThemePaidAndLaunch(mContext, infoChecker.packageName)) {
								return;
							}
						}
					}
				}
				
				// Order: record statistics, store the theme as current, broadcast the selection,
				// apply it, broadcast a theme-manager refresh, then close. The finish cast
				// requires mContext to be an Activity.
				ToucherStatisticsManager.getInstance(TouchHelperApplication.getAppContext()).recordStatistics("i000",
						item.url, item.packageName, 27);
				ThemeManager.getInstance().setCurrentTheme(mContext, item.packageName);
				Intent mIntent = new Intent("com.sytadex.go.touchhelperex.theme.ref_curr_selected_item.action");
				mIntent.putExtra("current_package", item.packageName);
				mContext.sendBroadcast(mIntent);
				
				if (item instanceof DrawableItem) {
					ThemeManager.getInstance().applyThemePoint(mContext, (DrawableItem) item);
				}
				
				Intent intent = new Intent("com.sytadex.go.toucherpro.theme.refthememanager.action");
				intent.putExtra("current_package", item.packageName);
				mContext.sendBroadcast(intent);
				
				((Activity) mContext).finish();
			}
		} // 应用按钮
	}
	
	
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * 从信息模式回到预览模式，否则关闭界面
	 */
	public void onBackPressed() {
		// In info mode, this rebuilds the preview pages and resyncs the indicator, the same steps
		// as showPreview. Otherwise it closes the hosting Activity.
		if (mIsInfoType)
		{
			mIsInfoType = false;
			mDetailScan.setmIsInfoTextView(mIsInfoType);
			setupMenu();

			mDetailScan.removeAllViews();
			mDetailScan.setInfoBean(mThemeInfo);
			mIndicator.setTotal(mDetailScan.getScreenCount());
			mIndicator.setCurrent(mDetailScan.getCurrentScreen());

		}
		else
		{
			((Activity) mContext).finish();
		}
	}

	/**
	 * Returns true when more than 1000 ms separate this call from the previous one, and always
	 * stores the new time. For example, previous 5000 and now 5800 gives 800, so false; now 6200
	 * gives 1200, so true.
	 */
	private boolean isRapidClick(View v) {
		boolean result = false;
		float lastClickTime = mLastClickTime;
		mLastClickTime=SystemClock.uptimeMillis();
		if(mLastClickTime - lastClickTime > 1000) {
			result = true;
		}
		return result;
	}

	/**
	 * 更新显示的主题
	 */
	public void onThemeChanged(DrawableItem info) {
		setThemeInfoBean(info);
	}

	/**
	 * Requires mDetailScan to be bound and not released.
	 */
	public void setCurrentScreen(int screen) {
		mDetailScan.setCurrentScreen(screen);
	}

	/**
	 * Clears the pager, shows only the given title, then turns the bottom button into an inert
	 * blank button.
	 */
	public void showTitle(String title, String uri) {

		if (mDetailScan != null) {
			mDetailScan.removeAllViews();
			mDetailScan.resetScreens();
		}
		TextView titleBar = (TextView) findViewById(R.id.detail_title).findViewById(R.id.detail_text);
		titleBar.setText(title);

		configureGetButton(title, uri);
	}
	
	public void clearState() {
	
	}
	
	/**
	 * 将应用按钮配置为不可点击的空白获取样式
	 * 
	 * @param title
	 * @param uri
	 */
	private void configureGetButton(String title, String uri) {
        // Same styling as the version 2 "get" button, but with empty text, no listener and
        // clickable off, so taps do nothing.
        mTitleBar = (LinearLayout) findViewById(R.id.detail_title);
        mTitleBar.findViewById(R.id.theme_detail_apply_btn).setVisibility(View.GONE);
        mTitleBar.findViewById(R.id.theme_featured_detail_apply_btn).setVisibility(View.GONE);
        findViewById(R.id.detail_buttons).setVisibility(View.VISIBLE);
        mApplyButton = findViewById(R.id.detail_buttons).findViewById(R.id.theme_apply);
        mApplyButton.setBackgroundResource(R.drawable.theme_detail_get_selector);
        
       
       
        ((Button) mApplyButton).setTextColor(0xffecf3dc);
        ((Button) mApplyButton).setShadowLayer(0, 0, 1, 0x80000000);
        ((Button) mApplyButton).setTextSize(13.3f);

        ((Button) mApplyButton).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        ((Button) mApplyButton).setText("");
        mApplyButton.setClickable(false);
        mApplyButton.setOnClickListener(null);
        
        
	}

	/**
	 * Must run before setupMenu and onItemClick, both of which compare against these strings.
	 */
	private void loadMenuStrings() {
		mResetText = mResources.getString(R.string.theme_detail_menu_reset);
		mDeleteText = mResources.getString(R.string.theme_detail_menu_del);
		mInfoText = mResources.getString(R.string.theme_detail_menu_info);
		mPreviewText = mResources.getString(R.string.theme_detail_menu_preview);
	}

	private void showInfo() {

	}


	/**
	 * The current theme gets a confirmation dialog, whose OK button also ends in uninstallTheme.
	 * Any other theme, or one with a null title, is uninstalled directly.
	 */
	private void handleThemeAction(DrawableItem info, String currentTheme) {
		
		if (info.title != null && info.packageName.equals(currentTheme)) // 删除
		{
			showDeleteDialog(info);
		} else
		{
			uninstallTheme(info);
		}

	}

	/**
	 * Acts only on installed packages. If the package has an active device admin, it first
	 * launches mThemeInfo's version2 activity (using mThemeInfo, not info). If that throws, it
	 * falls back to the system uninstall screen for the package URI. getContext must be an
	 * Activity.
	 */
	private void uninstallTheme(DrawableItem info) {
		String packageName = info.packageName;
		if (AppUtils2.isPackageInstalled(mContext,packageName)) {
			if(isDeviceAdminActive(info)) {
				try {
					Intent mIntent = new Intent();
					mIntent.setClassName(mThemeInfo.packageName, mThemeInfo.version2);
					mContext.startActivity(mIntent);
				} catch (Exception e) {
					Uri packageURI = Uri.parse("package:" + packageName);
					Intent intent = new Intent(Intent.ACTION_DELETE, packageURI);
					((Activity)getContext()).startActivity(intent);
				}
			} else {
				Uri packageURI = Uri.parse("package:" + packageName);
				Intent intent = new Intent(Intent.ACTION_DELETE, packageURI);
				((Activity)getContext()).startActivity(intent);
			}
		}
	}

	/**
	 * 弹出"删除"提示对话框
	 * 
	 * @param info
	 */
	private void showDeleteDialog(final DrawableItem info) {
		// The custom layout is set after show() because an AlertDialog builds its own content
		// during show, which would replace a layout set earlier.
		final Dialog dialog = new AlertDialog.Builder(getContext()).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_view_layout);
		TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialog_title);
		dialogTitle.setText(getContext().getString(R.string.hint));

		TextView deleteMsg = (TextView) dialog.findViewById(R.id.dialog_msg);
		deleteMsg.setText(getContext().getString(R.string.delete_current_theme_hint));

		Button cancel = (Button) dialog.findViewById(R.id.dialog_cancle_btn);
		cancel.setText(getContext().getString(R.string.cancel));
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// OK closes the dialog, then uninstalls the same item the dialog was opened for.
		Button ok = (Button) dialog.findViewById(R.id.dialog_ok_btn);
		ok.setText(getContext().getString(R.string.delete));
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				uninstallTheme(info);
			}
		});
	}

	/**
	 * 主题分享
	 */
	private void shareTheme() {
		
		//提供图片
		prepareShareContent();
		//优先显示的分享应用
		Intent intent = new Intent(Intent.ACTION_SEND);
        // Finds every app that accepts plain-text ACTION_SEND. If there are none, nothing is
        // shown.
        intent.setType("text/plain");
        PackageManager pm = getContext().getPackageManager();
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
        String[] preferredList = new String[]{"com.facebook.katana", "com.twitter.android", "com.sina.weibo"};   
        if (!resolveInfos.isEmpty()) {  
        	// The three preferred package intents come first, whether or not those apps are
        	// installed. Then one intent is added per other handler whose package name contains
        	// none of the preferred names.
        	List<Intent> intents = new ArrayList<Intent>();
        	for(int i=0; i<preferredList.length; i++){
        		intents.add(createShareIntent(preferredList[i]));
        	}
        	for (ResolveInfo resolveInfo : resolveInfos) {
        		ActivityInfo activity=resolveInfo.activityInfo;
        		if(!(activity.packageName.contains(preferredList[0]) || activity.packageName.contains(preferredList[1])
        				|| activity.packageName.contains(preferredList[2]))){
        			Intent in = createShareIntent(activity.packageName);
        			intents.add(in);
        		}
        	}
        	//将最后一个intent用于弹框，不能放在intents中。
        	Intent intentOpen = Intent.createChooser(intents.get(intents.size() - 1), getContext().getString(R.string.choose_share_way));
        	if(intentOpen != null){
        		intents.remove(intents.size() - 1);
        		intentOpen.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[]{}));
        		//如果没有匹配的应用，打开网页
        		try{
        			getContext().startActivity(intentOpen);
        		} catch(android.content.ActivityNotFoundException ex){
                    Uri uriMarket = Uri.parse("http://themes.example/xuan/xuanList.aspx?fr=launcher");
                    if (uriMarket != null) {
                    	Intent intentMarket = new Intent(Intent.ACTION_VIEW, uriMarket);
                    	intentMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    	AppUtils2.startActivitySafely(getContext(), intentMarket);
                    }
                }catch (Exception e){
                }
        	}
        }
	}
	
	@Override
	public void onDismiss() {

	}

	private void dismissMenu() {
		if (mMenuPopup != null) {
			mMenuPopup.dismiss();
		}

	}

	/**
	 * True only while a popup exists and is on screen.
	 */
	private boolean isMenuShowing() {
		return mMenuPopup != null && mMenuPopup.isShowing();

	}

	/**
	 * 点击MenuItem
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The tag set in MenuAdapter.getView picks the action, checked in the order reset, delete,
		// info, preview. The popup is then dismissed if it is showing.
		String buttonTitle = (String) view.getTag();
		if (mResetText.equals(buttonTitle)) {
			resetTheme();
		} else if (mDeleteText.equals(buttonTitle)) {
			//判定当前主题，根据不同的主题给出不同的方案，使他在当前主题下不能被删除
			//此处方案是将mThemeInfo与当前主题比较，若相同，则调用showDeleteDialog,给出tips,让用户更改主题
			String currentTheme = ThemeManager.getInstance().resolveCurrentTheme(mContext);
			handleThemeAction(mThemeInfo, currentTheme);
		} else if (mInfoText.equals(buttonTitle)) {
			showInfo();
		} else if (mPreviewText.equals(buttonTitle)) {
			showPreview();
		}
		if (isMenuShowing()) {
			dismissMenu();
		}
	}

	/**
	 * Leaves info mode, rebuilds the menu, reloads the theme into the pager, then syncs the
	 * indicator's total and position from the pager.
	 */
	private void showPreview() {
		mIsInfoType = false;
		mDetailScan.setmIsInfoTextView(mIsInfoType);
		setupMenu();

		mDetailScan.removeAllViews();
		mDetailScan.setInfoBean(mThemeInfo);
		mIndicator.setTotal(mDetailScan.getScreenCount());
		mIndicator.setCurrent(mDetailScan.getCurrentScreen());
		
	}

	/**
	 * The flag is pushed to the pager before setInfoBean so the reload uses it.
	 */
	private void resetTheme() {
		mDetailScan.removeAllViews();
		mIsThemeModifyed = false;
		mDetailScan.setmIsThemeModifyed(mIsThemeModifyed);
		mDetailScan.setInfoBean(mThemeInfo);
		setupMenu();
	}

	/**
	 * A null argument is ignored. The theme is stored at once but only displayed when the pager is
	 * bound. Order matters: clear both views, set the flag before setInfoBean, read the page count
	 * back into the indicator, and load strings before setupButtons and setupMenu read them.
	 */
	public void setThemeInfoBean(DrawableItem info) {
		if (info != null) {
			mThemeInfo = info;
			
			if (mDetailScan != null) {
				mDetailScan.removeAllViews();
				mIndicator.removeAllViews();
				
				mDetailScan.setmIsThemeModifyed(mIsThemeModifyed);
				mDetailScan.setInfoBean(info);//初始化数据
				
				mIndicator.setTotal(mDetailScan.getScreenCount());
				mIndicator.setCurrent(mDetailScan.getCurrentScreen());
				
				mIsInfoType = false;//默认进入该detail viewe后在预览界面
				((TextView) findViewById(R.id.detail_title).findViewById(R.id.detail_text)).setText(info.title);
				loadMenuStrings();
				setupButtons();
				setupMenu();
			}
		}
	}

	public Intent createShareIntent(String className) {
		 
	    Intent intent;
	    // The argument is a package name. The messaging package gets an explicit compose activity,
	    // SMS extras and a JPEG file URI built from the theme title, the same path
	    // prepareShareContent uses. Any other package gets a plain-text intent carrying the
	    // subject, body and mShareImageUri.
	    if (className.endsWith("com.android.mms")) {//明示,Intent对象中已经包含接收组件的类名(包名+类名)，如果不存在这个类名，则会抛出异常。
	        intent = new Intent(Intent.ACTION_SEND);
	        intent.setClassName("com.android.mms", "com.android.mms.ui.ComposeMessageActivity");
	        intent.putExtra("subject", mShareSubject);
	        intent.putExtra("sms_body", mShareBody);
	        String path ="/sdcard/share_image/"+((mThemeInfo != null)?mThemeInfo.title:null)+ ".jpg";
	        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));
	        intent.setType("image/jpeg");
	    } else {
	        intent = new Intent(Intent.ACTION_SEND);
	        intent.setType("text/plain");
	        intent.setPackage(className);
	        intent.putExtra(Intent.EXTRA_SUBJECT, mShareSubject);
	        intent.putExtra(Intent.EXTRA_TEXT, mShareBody);
	        intent.putExtra(Intent.EXTRA_STREAM, mShareImageUri);
	    }
	    return intent;
	}

	/**
	 * Builds the subject, and a body with the theme title between two resource strings. It reuses
	 * an existing title-named JPEG, or else loads the first preview, saves it through ThemeScanner
	 * and recycles the bitmap. If saving fails, mShareImageUri keeps its earlier value. All
	 * exceptions are only printed.
	 */
	private void prepareShareContent() {
		try {
			mShareSubject = mResources.getString(R.string.share_title);
			mShareBody = mResources.getString(R.string.share_content_theme1) + mThemeInfo.title + mResources.getString(R.string.share_content_theme2);
			
			String imageName = mThemeInfo.title;
			mShareImagePath = "/sdcard/share_image/";
			String existsPath = mShareImagePath + imageName  + ".jpg"; 
			File existsFile = new File(existsPath);
			//判断该地址的文件是否已经存在，若不存在的话重新虚拟。
			if( !existsFile.exists() ){
				Bitmap bitmap = com.sytadex.go.touchhelperex.themescan.ThemeScanner.getInstance(mContext).loadBitmap(mThemeInfo.packageName, mThemeInfo.getFirstPreview());
				try {
					mShareImageUri = Uri.fromFile(com.sytadex.go.touchhelperex.themescan.ThemeScanner.getInstance(mContext).saveShareImage(mThemeInfo.title, bitmap));
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					 // 无论是否异常都释放图片
	                bitmap.recycle();
				}
			} else {
				mShareImageUri = Uri.fromFile(existsFile);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {

		// On rotation or another configuration change, the popup is closed and the buttons are set
		// up again for the new layout.
		if (isMenuShowing()) {
			dismissMenu();
		}
		setupButtons();
	}
	
	
	
	
	
	@SuppressLint("NewApi")
	private boolean isDeviceAdminActive(DrawableItem item) {
		// Looks for receivers in the theme package that handle the device-admin-enabled action.
		// None means false; otherwise it checks whether the first one is an active admin.
		Intent intent = new Intent("android.app.action.DEVICE_ADMIN_ENABLED");
		PackageManager pm = getContext().getPackageManager();
		
		String pkg = item.packageName;
		
		intent.setPackage(pkg);
		List<ResolveInfo> list = pm.queryBroadcastReceivers(intent, 0);
		if (list == null || list.size() == 0) {
			return false;
		}
		
		// DevicePolicyManager exists only above SDK level 7; older devices report false.
		if(Build.VERSION.SDK_INT > 7){
			DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getContext()
					.getSystemService(Context.DEVICE_POLICY_SERVICE);
			return devicePolicyManager.isAdminActive(
					new ComponentName(pkg, list.get(0).activityInfo.name));
		}else{
			return false;
		}
	}
	
	
	/**
	 * 有强制升级按钮时，需要弹出dialog；
	 * 
	 * @param context
	 *            上下文
	 */
	private void startUpdateDialog(Context context) {
		// NEW_TASK lets the dialog activity start from a non-Activity context. Start failures are
		// ignored.
		try {
			Intent intent = new Intent(context, UpdateDialog.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
		}
	}


	
}
