/*
 * Offers to add newly seen apps to the touch point: each incoming package becomes a grid cell the
 * user can tick, and the ticked apps are saved on confirm. onCreate loads the stored container
 * items for the current theme (container 1 for the default theme, 2 otherwise), builds the first
 * cell and shows a native ad unless the app is purchased. onNewIntent appends further packages to
 * the same grid, and onClick on the add button saves the ticked apps and finishes. A
 * package-removed receiver, registered in onCreate and unregistered in onDestroy, drops
 * uninstalled apps from the grid. Item ids are 1-based positions in selectedItems and also key the
 * adapter's checked map.
 */
package com.sytadex.utils.components.dialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.sytadex.go.toucher.prime.ProKeyChecker;
import com.sytadex.go.toucher.stats.StatsUploader;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.advert.AdManager2;
import com.sytadex.go.touchhelperex.advert.AdWrapper;
import com.sytadex.go.touchhelperex.global.TouchHelperApplication;
import com.sytadex.go.touchhelperex.theme.ThemeManager;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedService;
import com.sytadex.go.touchhelperex.touchPoint.data.TouchPointDataHandler;
import com.sytadex.go.utils.ScreenUtils;
import com.sytadex.framework.message.StatisticsAgent;
import com.sytadex.utils.effect.RippleRelativeLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InstallAppDialogActivity extends Activity implements View.OnClickListener, AppListAdapter.CheckedCountListener {
	private GridView appGrid;
	private TextView addText;
	private RippleRelativeLayout addButton;
	private ImageView adBanner, adIcon, adEnterView;
	private RelativeLayout adLayout;
	private TextView adAppName;

	private PackageRemovedReceiver packageReceiver;
	/**
	 * Holds this package's AppItem cells for the grid. The item at index i has itemId i + 1, which
	 * onClick relies on to map checked ids back to entries.
	 */
	private List selectedItems = new ArrayList();
	private AppListAdapter appAdapter;
	private TouchPointDataHandler dataManager;

	private String themeName;

	// order in which free point slots are filled
	private static final int[] slotOrder = new int[] {
			1,
			8,
			7,
			2,
			6,
			3,
			4,
			5, };

	/**
	 * Width of one grid cell; the grid is widened or narrowed by this amount whenever a cell is
	 * added or removed.
	 */
	private static final int itemWidthPx = ScreenUtils.dipToPx(66);

	/**
	 * Placement key passed to AdManager2; the ad fetched for it is cleared once it has been bound
	 * below.
	 */
	private int adPlacementId = 3168;
	private AdWrapper adItem;

	/**
	 * The intent is built from the application context with FLAG_ACTIVITY_NEW_TASK, so a
	 * non-activity context such as a service can start it. The package travels in the
	 * "package_name" extra.
	 */
	public static void start(Context context, String packageName) {
		Intent intent = new Intent(
				TouchHelperApplication.getAppContext(),
				InstallAppDialogActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("package_name", packageName);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appinstall_dialog);
		// The data handler must exist before setupViews, which reads stored container items
		// through it.
		dataManager = new TouchPointDataHandler(this);
		setupViews();
		registerPackageReceiver();
	}

	private void setupViews() {
		String enterPackage = getIntent().getStringExtra("package_name");
		String itemPackage = "";
		// Without a package there is nothing to offer, so the activity closes right away.
		if (null == enterPackage) {
			finish();
			return;
		}
		addButton = (RippleRelativeLayout) findViewById(R.id.app_install_add);
		addButton.setOnClickListener(this);
		addText = (TextView) findViewById(R.id.app_install_add_text);

		appGrid = (GridView) findViewById(R.id.app_install_gridview);
		// A transparent selector hides the grid's default press highlight.
		appGrid.setSelector(new ColorDrawable(0));
		themeName = ThemeManager.getInstance().resolveCurrentTheme(this);
		List items;
		// The default theme reads container 1 and other themes read container 2; the capacity
		// checks below are 8 and 24 respectively.
		if (themeName != null && themeName.equals("com.sytadex.go.touchhelperex.theme.default")) {
			items = dataManager.loadContainerItems(1);
		} else {
			items = dataManager.loadContainerItems(2);
		}
		if (items != null) {
			// A full container (8 items on the default theme, 24 on ui3) makes the activity
			// finish, because nothing more can be added.
			if ((themeName.equals("com.sytadex.go.touchhelperex.theme.default") && items.size() == 8)
					|| (themeName.equals("com.sytadex.go.touchhelperex.theme.ui3") && items.size() == 24)) {
				finish();
			}
			boolean conform = false;
			for (com.sytadex.go.touchhelperex.touchPoint.AppItem item : (List<com.sytadex.go.touchhelperex.touchPoint.AppItem>) items) {
				itemPackage = item.packageName;
				if (enterPackage.equals(itemPackage)) {
					conform = true;
					break;
				}
			}
			// A package that is already stored is not offered again.
			if (conform) {
				finish();
			}
		}

		// The first cell gets itemId 1, because selectedItems is still empty here.
		AppItem item = new AppItem();
		item.itemId = (long) selectedItems.size() + 1;
		item.info = dataManager.findAppByPackage(enterPackage);
		selectedItems.add(item);
		// The adapter is both the grid's data source and its item click listener, and it reports
		// tick changes back through onCheckedCountChanged.
		appAdapter = new AppListAdapter(selectedItems);
		appAdapter.setOnCheckedCountListener(this);
		appGrid.setOnItemClickListener(appAdapter);
		appGrid.setAdapter(appAdapter);
		
		adBanner = (ImageView)findViewById(R.id.app_install_ad_banner);
		adLayout = (RelativeLayout)findViewById(R.id.app_install_ad_layout);
		StatsUploader.getInstance(this).uploadRecord544("c000_quickadd_show", "", "");
		// Purchased users see no ad area at all.
		if (ProKeyChecker.isPurchased(this)) {
			adBanner.setVisibility(View.GONE);
			adLayout.setVisibility(View.GONE);
		} else {

			adItem = AdManager2.getInstance().getAd(adPlacementId);
			// The ad area is filled only when a native ad object is present; otherwise the banner
			// and the layout are both hidden.
			if (adItem != null && adItem.getFbNativeAd()!=null) {
				adItem.recordShow(adItem.getModuleId(), this);
				NativeAd adObj = adItem.getFbNativeAd();
				adIcon = (ImageView)findViewById(R.id.app_install_ad_icon);
				adEnterView = (ImageView)findViewById(R.id.app_install_ad_enter);
				Bitmap adBannerBitmap = adItem.getCoverBitmap();
				adBanner.setImageBitmap(adBannerBitmap);
				adIcon.setImageBitmap(adItem.getIconBitmap());
				adLayout.setOnClickListener(this);
				adAppName = (TextView)findViewById(R.id.app_install_ad_app);
				adAppName.setText(adItem.getTitle());
				adEnterView = (ImageView)findViewById(R.id.app_install_ad_enter);
				// Only the enter arrow is registered with the ad SDK, so taps on the wider ad
				// layout are forwarded to it in onClick.
				adObj.registerViewForInteraction(adEnterView);
				adObj.setAdListener(new AdListener() {
					
					@Override
					public void onError(Ad ad, AdError error) {
						
					}
					
					@Override
					public void onAdLoaded(Ad ad) {
						
					}
					
					@Override
					public void onAdClicked(Ad ad) {
						// SDK-reported clicks are recorded against the same module id as the show
						// recorded above.
						if (null != adItem) {
							adItem.recordClick(adItem.getModuleId(), InstallAppDialogActivity.this);
						}
					}
				});
				AdManager2.getInstance().clearAd(adPlacementId);
			} else {
				adBanner.setVisibility(View.GONE);
				adLayout.setVisibility(View.GONE);
			}
			
			

		}
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		String enterPackage = intent.getStringExtra("package_name");
		if (enterPackage == null) {
			return;
		}
		// No cell is added once the grid already holds four cells, and none is ever added on the
		// default theme.
		if (selectedItems != null && selectedItems.size() == 4
				|| (themeName != null && themeName.equals("com.sytadex.go.touchhelperex.theme.default"))) {
			return;
		} else {
			String itemPackage = "";
			List items;
			items = dataManager.loadContainerItems(2);
			if (items != null) {
				// Stored items plus already ticked cells are checked against the capacity. For
				// example, on ui3 with 22 stored and 2 ticked, 22 + 2 = 24 ≥ 24, so the new
				// package is ignored.
				if ((themeName.equals("com.sytadex.go.touchhelperex.theme.ui3") && items.size() + appAdapter.getCheckedIds().size() >= 24)
						|| (themeName.equals("com.sytadex.go.touchhelperex.theme.default")
								&& items.size() + appAdapter.getCheckedIds().size() >= 8)) {
					return;
				}
				boolean conform = false;
				for (com.sytadex.go.touchhelperex.touchPoint.AppItem item : (List<com.sytadex.go.touchhelperex.touchPoint.AppItem>) items) {
					itemPackage = item.packageName;
					if (enterPackage.equals(itemPackage)) {
						conform = true;
						break;
					}
				}
				if (conform) {
					return;
				}
			}
		}
		AppItem item = new AppItem();
		// New ids continue the 1-based sequence; for example, the third cell gets 2 + 1 = 3.
		item.itemId = (long) selectedItems.size() + 1;
		item.info = dataManager.findAppByPackage(enterPackage);
		selectedItems.add(item);
		// The grid grows by one cell width so the new column has room.
		appGrid.getLayoutParams().width += itemWidthPx;
		// New cells start ticked.
		appAdapter.putChecked(item.itemId, 1);
		onCheckedCountChanged(appAdapter.getCheckedIds().size() + 1);
		appAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(final View v) {
		if (v == addButton) {
			StatsUploader.getInstance(this).uploadRecord544("c000_quickadd_click", "", "");
			// With an empty grid or no adapter there is nothing to save, so the dialog just
			// closes.
			if (null == selectedItems || selectedItems.size() == 0) {
				finish();
				return;
			}
			if (null == appAdapter || null == appAdapter.getCheckedMap()) {
				finish();
				return;
			}

			ArrayList indexes = appAdapter.getCheckedIds();
			// If cells are shown but none are ticked, the user is told to choose one and the
			// dialog stays open.
			if (indexes == null || indexes.size() == 0) {
				Toast.makeText(this, R.string.app_install_choose_null, Toast.LENGTH_LONG)
						.show();
				return;
			}
			if (themeName != null && themeName.equals("com.sytadex.go.touchhelperex.theme.default")) {
				if (null == dataManager) {
					dataManager = new TouchPointDataHandler(this);
				}
				List items = dataManager.loadContainerItems(1);
				if (items != null) {
					List appItems = new ArrayList();
					// Checked ids are 1-based, so subtracting 1 gives the list position; for
					// example, id 3 maps to selectedItems.get(2).
					for (long index : (ArrayList<Long>) indexes) {
						AppItem item = (AppItem) selectedItems
								.get(Integer.valueOf(String.valueOf(index)) - 1);
						if (item != null) {
							appItems.add(item.info);
						}
					}
					// The whole batch is rejected if it would exceed 8 points; for example, 6
					// stored plus 3 ticked makes 9.
					if (items.size() + appItems.size() > 8) {
						Toast.makeText(
								this,
								getResources().getString(R.string.add_app_tip1) + " 8 "
										+ getResources().getString(R.string.add_app_tip2),
								Toast.LENGTH_LONG).show();
						return;
					}

					for (com.sytadex.go.touchhelperex.touchPoint.AppItem app : (List<com.sytadex.go.touchhelperex.touchPoint.AppItem>) appItems) {
						if (app != null) {
							int point = -1;
							// The first slot in slotOrder not used by a stored item is taken. For
							// example, with slots 1 and 8 taken, point becomes 7.
							for (int i = 0; i < 8; i++) {
								point = slotOrder[i];
								if (!hasSlot(point, items)) {
									break;
								}
							}
							// Only slots 1 through 8 are accepted; any other value skips the app
							// without saving it.
							if (point <= 0 || point >= 9) {
								continue;
							}
							// flags carries the slot number, which hasSlot compares against stored
							// items.
							app.flags = point;
							app.sortOrder = 1;
							dataManager.savePointApp(app);
							SuspendedService.sendPointMessage(app, point);
						}
					}
				}
				finish();

			} else {
				if (null == dataManager) {
					dataManager = new TouchPointDataHandler(this);
				}
				List items = dataManager.loadContainerItems(2);
				if (items != null) {
					List appItems = new ArrayList();
					for (long index : (ArrayList<Long>) indexes) {
						AppItem item = (AppItem) selectedItems
								.get(Integer.valueOf(String.valueOf(index)) - 1);
						if (item != null) {
							appItems.add(item.info);
						}
					}
					// The same batch limit applies for other themes, with 24 in place of 8.
					if (items.size() + appItems.size() > 24) {
						Toast.makeText(
								this,
								getResources().getString(R.string.add_app_tip1) + " 24 "
										+ getResources().getString(R.string.add_app_tip2),
								Toast.LENGTH_LONG).show();
						return;
					}
					// Appended apps take positions after the stored ones. For example, with 5
					// stored items, three ticked apps get flags 5, 6 and 7 in tick order.
					int index = items.size();

					for (com.sytadex.go.touchhelperex.touchPoint.AppItem app : (List<com.sytadex.go.touchhelperex.touchPoint.AppItem>) appItems) {
						if (app != null) {
							app.flags = index;
							app.sortOrder = 2;
							dataManager.savePointApp(app);
							index = index + 1;
						}
					}
					// The merged list, stored items followed by the new ones, is sent with the
					// StatisticsAgent message; SuspendedService then receives a layout message.
					items.addAll(appItems);
					StatisticsAgent.sendMessage(
							7,
							this, 0x2a, -1, items);

					StatisticsAgent.sendMessage(
							5,
							this, 0x42, 1);
					SuspendedService.sendLayoutMessage(0, -1);
				}
				finish();

			}

		} else if (v == adLayout) {
			// A tap on the ad layout is forwarded to the registered enter view, so the SDK handles
			// it as an ad click.
			if (null != adEnterView) {
				adEnterView.performClick();
				}
		}
	}

	@Override
	public void onCheckedCountChanged(final int count) {
		if (null != addText) {
			// The add label is grey while nothing is ticked and uses the accent colour otherwise.
			if (count == 0) {
				addText.setTextColor(getResources().getColor(
						R.color.dialog_btn_grey));
			} else {
				addText.setTextColor(getResources().getColor(
						R.color.color_accent));
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The receiver checks both of these fields for null, so a broadcast arriving after they
		// are cleared does nothing.
		if (appAdapter != null) {
			appAdapter.release();
			appAdapter = null;
		}
		if (selectedItems != null) {
			selectedItems.clear();
			selectedItems = null;
		}
		unregisterPackageReceiver();
		super.onDestroy();
	}

	private void registerPackageReceiver() {
		if (packageReceiver == null) {
			packageReceiver = new PackageRemovedReceiver();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// The "package" data scheme is required, because package broadcasts carry a package: URI
		// and would not match the filter without it.
		filter.addDataScheme("package");
		this.registerReceiver(packageReceiver, filter);
	}

	private void unregisterPackageReceiver() {
		if (packageReceiver != null) {
			unregisterReceiver(packageReceiver);
			packageReceiver = null;
		}
	}

	/**
	 * a receiver to receive package removed action
	 * 
	 */
	class PackageRemovedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			String action = intent.getAction();
			String packageName = intent.getDataString();
			if (packageName != null) {
				// The data string has the form "package:com.example.app", so the text after the
				// last colon is the bare package name.
				packageName = packageName.substring(packageName
						.lastIndexOf(":") + 1);
			}
			if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
				if (selectedItems != null && appAdapter != null) {
					boolean hasRemoved = false;
					Iterator<AppItem> iterator = selectedItems.iterator();
					while (iterator.hasNext()) {
						AppItem item = iterator.next();
						if (packageName.equals(item.info.packageName)) {
							// Removing the only cell would leave an empty grid, so the dialog
							// closes.
							if (selectedItems.size() == 1) {
								finish();
							}
							hasRemoved = true;
							// A ticked item is unticked first so the check count and the add label
							// stay correct.
							if (appAdapter.getCheckedMap().get(item.itemId) != null) {
								appAdapter.removeChecked(item.itemId);
								onCheckedCountChanged(appAdapter.getCheckedIds().size());
							}
							iterator.remove();
							// Only the first matching cell is removed.
							break;
						}
					}
					if (hasRemoved) {
						// Ids are 1-based positions (onClick, onNewIntent): those after the removed
						// item move up by one, with their check marks.
						for (int i = 0; i < selectedItems.size(); i++) {
							AppItem left = (AppItem) selectedItems.get(i);
							// The old mark is read before the id changes. For example, after id 2
							// of 3 is removed, old id 3 becomes id 2 and keeps its mark.
							Object checked = appAdapter.getCheckedMap().remove(left.itemId);
							left.itemId = (long) i + 1;
							appAdapter.getCheckedMap().put(left.itemId, checked);
						}
						// The grid shrinks by one cell width to match the removed column.
						appGrid.getLayoutParams().width -= itemWidthPx;
						appAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	/**
	 * Returns true when any stored item already uses this slot number in its flags; a null list
	 * counts as every slot being free.
	 */
	private boolean hasSlot(final int slot, final List pointAppList) {
		boolean exists = false;

		if (pointAppList != null) {
			for (com.sytadex.go.touchhelperex.touchPoint.AppItem oldPointItem : (List<com.sytadex.go.touchhelperex.touchPoint.AppItem>) pointAppList) {
				if (oldPointItem.flags == slot) {
					exists = true;
					break;
				}
			}
		}

		return exists;
	}

}
