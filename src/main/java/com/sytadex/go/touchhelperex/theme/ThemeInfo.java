package com.sytadex.go.touchhelperex.theme;

import java.util.ArrayList;
import java.util.List;

/**
 * Descriptor that represents a theme entry.
 * <p>
 * Concrete sub-classes must expose the key that identifies the theme.
 */
public abstract class ThemeInfo {
	public int order;
	public String title;
	/**
	 * A built-in theme's icon, by resource name.
	 */
	public String author;
	/**
	 * A featured theme's icon URL.
	 */
	public String description;

	/**
	 * Raw lists; entries are cast to String when read, so anything else stored fails in
	 * getFirstPreview.
	 */
	public List previewUrls = new ArrayList();
	public String iconUrl;
	/**
	 * The source kind: 0 built-in, 1 installed, 2 featured at the store, 3 the "more" entry.
	 */
	public int version;
	public String downloadUrl;

	public List tags = new ArrayList();

	public boolean enabled;

	public boolean isDefault;

	public String packageName;

	/**
	 * Key that identifies the theme.
	 *
	 * @return key of the theme.
	 */
	public abstract String getKey();

	/**
	 * Helper that returns the first preview URL in {@link #previewUrls}.
	 *
	 * @return preview URL or {@code null} when none is available.
	 */
	public String getFirstPreview() {
		// A null or empty list yields null rather than throwing.
		if (previewUrls != null && previewUrls.size() > 0) {
			return (String) previewUrls.get(0);
		}
		return null;
	}
}
