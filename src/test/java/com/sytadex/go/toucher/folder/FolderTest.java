/*
 * Installs three apps and sets the paid state. It then makes a folder from the add menu, fills it
 * from the picker and by dropping Chrome onto it, and checks the folder's titles, its items and
 * its 2 × 2 icon. Next it starts each of the folder's apps from the open folder, deletes Notes in
 * the folder's own edit mode, and checks both the folder store and the point apps. The panel
 * window is fetched once, while the cell and folder views are found again after each change.
 */
package com.sytadex.go.toucher.folder;

import static com.sytadex.go.toucherpro.host.AppsHost.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import com.sytadex.go.toucher.app.AppCellView;
import com.sytadex.go.toucher.folder2.FolderDataHandler;
import com.sytadex.go.toucher.folder2.FolderItem;
import com.sytadex.go.toucher.titlecontainer.AppsDelModelLayout;
import com.sytadex.go.toucherpro.host.AppHost;
import com.sytadex.go.toucherpro.host.AppsHost;
import com.sytadex.go.touchhelperex.global.TouchHelperApplication;
import com.sytadex.go.touchhelperex.touchPoint.APPsItemView;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedContainer;
import com.sytadex.go.touchhelperex.touchPoint.data.TouchPointDataHandler;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * A folder of the apps cell (a paid feature): made from the add menu, it opens, takes apps from
 * the picker and an app dropped onto it, shows up to four of them in its icon, and loses one
 * removed in its own edit mode; a tap on one of its apps starts it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FolderTest {

	@Test
	public void aNewFolderTakesPickedAndDroppedAppsShowsThemInItsIconAndLosesARemovedOne() {
		AppsHost.install("com.android.dialer", "Phone");
		AppsHost.install("com.android.chrome", "Chrome");
		AppsHost.install("com.example.notes", "Notes");
		AppHost host = AppHost.launch();
		// The paid state, set as the app's key check sets it.
		TouchHelperApplication.getInstance().activateStats(true);
		AppCellView cell = AppsHost.openAppsCell(host);
		SuspendedContainer panel = host.window(SuspendedContainer.class);

		// The cell's untitled slot at index 2 opens the add menu. The new folder has its own
		// untitled slot at child 0, which is tapped to add Notes.
		host.tap(cell.getChildAt(2));
		AppsHost.menu(host, 303);
		FolderCellView folder = AppHost.find(panel, FolderCellView.class);
		host.tap(folder.getChildAt(0));
		AppsHost.menu(host, 301);
		AppsHost.pick(host, shadowOf(host.app).getNextStartedActivity(), "Notes");

		folder = AppHost.find(panel, FolderCellView.class);
		assertEquals(Arrays.asList("Notes", null), titles(folder));

		host.tap(panel, 2, 2);
		// Dropping cell child 1 (Chrome) onto child 2 (the folder) puts Chrome into the folder
		// after Notes, and the folder moves to index 1.
		AppsHost.longPressAndDrag(host, cell.getChildAt(1), cell.getChildAt(2));

		assertEquals(Arrays.asList("Phone", "Folder", null), titles(cell));
		FolderItem item = (FolderItem) ((APPsItemView) cell.getChildAt(1)).getAppItem();
		assertEquals(Arrays.asList("Notes", "Chrome"), titles(item.items));
		// Two apps: the upper half of the 2 x 2 icon.
		Bitmap icon = ((BitmapDrawable) item.getIcon()).getBitmap();
		// In a 2 × 2 grid, a quarter of the width falls at the centre of one slot. With a 96 px
		// icon, (24,24) is the top-left app, (72,24) the top-right app and (24,72) the empty
		// bottom-left slot.
		int quarter = icon.getWidth() / 4;
		assertNotEquals(Color.TRANSPARENT, icon.getPixel(quarter, quarter));
		assertNotEquals(Color.TRANSPARENT, icon.getPixel(3 * quarter, quarter));
		assertEquals(Color.TRANSPARENT, icon.getPixel(quarter, 3 * quarter));

		// Ends the panel's edit mode; the next tap opens the folder, which shows Notes, Chrome and
		// its untitled slot.
		host.tap(AppHost.find(panel, AppsDelModelLayout.class));
		host.tap(cell.getChildAt(1));
		folder = AppHost.find(panel, FolderCellView.class);
		assertEquals(Arrays.asList("Notes", "Chrome", null), titles(folder));

		// A tap on an app of the open folder closes the folder and starts that app.
		String[] apps = { "com.example.notes", "com.android.chrome" };
		// Each pass starts one app, then reopens the cell and the folder, because the tap closed
		// the folder.
		for (int i = 0; i < apps.length; i++) {
			host.tap(folder.getChildAt(i));
			assertFalse(folder.isAttachedToWindow());
			assertEquals(new ComponentName(apps[i], apps[i] + ".Main"),
					shadowOf(host.app).getNextStartedActivity().getComponent());
			cell = AppsHost.openAppsCell(host);
			host.tap(cell.getChildAt(1));
			folder = AppHost.find(panel, FolderCellView.class);
		}

		// An 800 ms press enters the folder's edit mode, where the delete badge appears.
		host.press(folder.getChildAt(0), 800);
		AppsHost.tapDeleteBadge(host, folder.getChildAt(0));
		assertEquals(Arrays.asList("Chrome", null), titles(folder));
		// The done control inside FolderFrame ends the folder's own edit mode, not the panel's.
		host.tap(AppHost.find(AppHost.find(panel, FolderFrame.class), AppsDelModelLayout.class));

		// Both stores are read afresh: the folder keeps only Chrome, and the cell still lists
		// Phone and the folder.
		assertEquals(Arrays.asList("Chrome"),
				titles(FolderDataHandler.getInstance(host.app).getItems(item.folderId)));
		assertEquals(Arrays.asList("Phone", "Folder"), titles(new TouchPointDataHandler(host.app).getPointApps(2)));
	}
}
