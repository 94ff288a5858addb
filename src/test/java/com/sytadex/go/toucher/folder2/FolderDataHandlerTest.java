/*
 * Saves three items to folder 42 and one to folder 7 through the shared FolderDataHandler, then
 * reloads folder 42, removes its first item and reloads again, checking order, equality and flags
 * each time. The item helper fills only the fields the handler is expected to store, and derives
 * component names from the length of the title.
 */
package com.sytadex.go.toucher.folder2;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.sytadex.go.touchhelperex.touchPoint.AppItem;
import com.sytadex.go.touchhelperex.touchPoint.ShortcutItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FolderDataHandlerTest {

	@Test
	public void folderItemsComeBackInOrderAndASavedShortcutMatchesItsReloadedSelf() {
		FolderDataHandler handler = FolderDataHandler.getInstance(RuntimeEnvironment.getApplication());
		AppItem app = item(new AppItem(), "Clock", 42);
		AppItem untitled = item(new AppItem(), "", 42);
		// The cast back is needed because item returns AppItem; the shortcut gets an intent and an
		// 8 by 8 bitmap icon, so its reloaded copy has both to be compared against.
		ShortcutItem call = (ShortcutItem) item(new ShortcutItem(), "Call Ann", 42);
		call.intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:123"));
		call.setIcon(new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(),
				Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		List items = new ArrayList();
		items.add(app);
		items.add(untitled);
		items.add(call);
		handler.saveItems(items, 42);
		// Folder 7 is saved only to show that reads and removals in folder 42 leave it alone; its
		// title "Other" gives the same component names as "Clock".
		handler.saveItems(new ArrayList(java.util.Collections.singletonList(item(new AppItem(), "Other", 7))), 7);

		List loaded = handler.getItems(42L);
		// Three items went in but two come back: the test expects the item with the empty title to
		// be left out.
		assertEquals(2, loaded.size());
		assertEquals("Clock", ((AppItem) loaded.get(0)).title);
		assertEquals(call, loaded.get(1));
		// The test expects flags to follow position: 1 while the shortcut is second, and 0 once it
		// is first.
		assertEquals(1, ((AppItem) loaded.get(1)).flags);

		handler.removeItem((AppItem) loaded.get(0), 42);
		loaded = handler.getItems(42L);
		assertEquals(1, loaded.size());
		assertEquals(call, loaded.get(0));
		assertEquals(0, ((AppItem) loaded.get(0)).flags);
		assertEquals(1, handler.getItems(7L).size());
	}

	private AppItem item(AppItem item, String title, long folderId) {
		item.title = title;
		// Worked example: "Clock" has five letters, so packageName is com.example.5 and className
		// is com.example.5.Main; the empty title gives com.example.0.
		item.packageName = "com.example." + title.length();
		item.className = item.packageName + ".Main";
		// installTime carries the folder id, so each item records the folder it was built for.
		item.installTime = folderId;
		return item;
	}
}
