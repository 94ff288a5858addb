package com.sytadex.go.touchhelperex.touchPoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.sytadex.go.utils.AndroidUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShortcutItemTest {

	@Test
	public void aShortcutReadBackFromItsStoredUriEqualsTheSavedOne() {
		ShortcutItem saved = shortcut("Call Ann", "tel:123");
		ShortcutItem loaded = new ShortcutItem();
		loaded.title = "Call Ann";
		loaded.intent = AndroidUtils.parseIntentUri(AndroidUtils.intentToUri(saved.intent));

		assertEquals(saved, loaded);
		assertNotEquals(saved, shortcut("Call Ann", "tel:456"));
	}

	private ShortcutItem shortcut(String title, String uri) {
		ShortcutItem item = new ShortcutItem();
		item.title = title;
		item.intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
		return item;
	}
}
