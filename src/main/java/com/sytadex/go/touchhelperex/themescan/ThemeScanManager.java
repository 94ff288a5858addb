/*
 * A process-wide singleton that finds, caches and downloads theme thumbnails. loadThemeDrawable
 * first checks the entry maps: version 2 icons by packageName in remoteEntries, other versions in
 * localEntries, PictureItem types 1, 3 and 5 by author, and large previews by getKey. On a miss it
 * loads synchronously from resources and registers an IconEntry carrying the caller's listener. If
 * still empty, it queues a DrawableLoadTask on the six-thread pool. That task tries the cached
 * icon file or resources, then posts to the handler either 930005 with the result or 930001 to
 * download. downloadIcon runs on the three-thread pool, saves the image as a PNG and posts 930002.
 * The handler then passes the drawable to the entry's listeners.
 */
package com.sytadex.go.touchhelperex.themescan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.sytadex.go.toucher.network.NetworkMonitor;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.global.ExternalPaths;
import com.sytadex.go.touchhelperex.theme.DrawableItem;
import com.sytadex.go.touchhelperex.theme.PictureItem;
import com.sytadex.go.touchhelperex.theme.ThemeInfo;
import com.sytadex.go.touchhelperex.themescan.download.ThreadPoolManager;
import com.sytadex.go.touchhelperex.themescan.utils.FileUtil;
import com.sytadex.go.utils.Md5Utils;
import com.sytadex.utils.net.HttpRequester;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * 主题图标的加载、缓存以及下载管理
 */
public class ThemeScanManager {
	/**
	 * Only cleared in destroy and null-checked in downloadIcon.
	 */
	ConcurrentHashMap drawableCache = new ConcurrentHashMap(100);
	/**
	 * Icon entries for version 2 themes, keyed by packageName.
	 */
	private LinkedHashMap remoteEntries;
	/**
	 * Icon entries for all other versions, keyed by packageName.
	 */
	private LinkedHashMap localEntries;
	/**
	 * Large preview entries keyed by ThemeInfo.getKey().
	 */
	private LinkedHashMap previewEntries;
	private ThemeScanner resourceLoader;
	private Context context;
	private static ThemeScanManager instance = null;
	/**
	 * Entries for PictureItem types 1, 3 and 5, keyed by author.
	 */
	private LinkedHashMap themeDrawables;
	private ArrayList pendingLoads = new ArrayList(5);
	private Handler handler = null;
	/**
	 * URLs currently downloading, so a second request for the same URL returns at once.
	 */
	private ArrayList downloadingUrls = new ArrayList();
	private ThreadPoolManager themeExecutor;
	private ThreadPoolManager downloadExecutor;

	private ThemeScanManager(Context context) {
		this.context = context;
		this.resourceLoader = ThemeScanner.getInstance(this.context);
		this.remoteEntries = new LinkedHashMap();
		this.localEntries = new LinkedHashMap();
		this.previewEntries = new LinkedHashMap();
		this.themeDrawables = new LinkedHashMap();

		// Two named pools are set up: six threads for local loads and three for network downloads.
		ThreadPoolManager.configure("theme", 6, 6, 0, TimeUnit.SECONDS);
		this.themeExecutor = ThreadPoolManager.getInstance("theme");
		ThreadPoolManager.configure("themedownload", 3, 3, 0,
				TimeUnit.SECONDS);
		this.downloadExecutor = ThreadPoolManager.getInstance("themedownload");
		createHandler();
	}

	private void createHandler() {
		// A Handler built with no looper argument binds to the thread that first calls
		// getInstance, so all listener dispatch happens there.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Both codes hand the entry's current drawable to its listeners under code 930002.
				case 930000:
				case 930002: {
					if (msg.obj != null) {
						IconEntry entry = (IconEntry) msg.obj;
						if (entry != null) {
							String url = entry.getUrl();
							entry.dispatch(930002, 0, entry.getDrawable(), url);
						}
					}
				}
					break;
				// Starts a download; a DrawableItem is first mapped back to its cached IconEntry,
				// and other ThemeInfo objects are ignored.
				case 930001:
					if (msg.obj != null) {
						if (msg.obj instanceof DrawableItem) {
							DrawableItem info = (DrawableItem) msg.obj;
							IconEntry iconEntry = findIconEntry(info);
							if (iconEntry != null
									&& iconEntry instanceof IconEntry) {
								downloadIcon((IconEntry) iconEntry);
							}
						} else if (msg.obj instanceof IconEntry) {
							downloadIcon((IconEntry) msg.obj);
						}

					}
					break;
				// A result object is matched to its entry by ThemeInfo, which also stores the
				// drawable on it; an IconEntry already holds its drawable.
				case 930005:
					if (msg.obj != null) {
						if (msg.obj instanceof ThemeDrawableResult) {
							ThemeDrawableResult loadResult = (ThemeDrawableResult) msg.obj;
							IconEntry iconEntry = findIconEntry(loadResult.themeInfo);
							if (iconEntry != null) {
								iconEntry.setDrawable(loadResult.drawable);
								iconEntry.dispatch(930005, 0,
										loadResult.drawable,
										loadResult.themeInfo.packageName);
							}
						} else if (msg.obj instanceof IconEntry) {
							IconEntry iconEntry = (IconEntry) msg.obj;
							iconEntry.dispatch(930005, 0, iconEntry.drawable,
									iconEntry.getUrl());
						}
					}
					break;
				}
			}
		};

	}

	/**
	 * Only the context from the first call is kept until destroy releases the instance.
	 */
	public static synchronized ThemeScanManager getInstance(Context context) {
		if (instance == null) {
			instance = new ThemeScanManager(context);
		}
		return instance;
	}

	/**
	 * Called from destroy so that the next getInstance builds a fresh manager.
	 */
	private static synchronized void releaseInstance() {
		instance = null;
	}

	/**
	 * Carries a loaded drawable together with its theme when no IconEntry was found for it.
	 */
	public static class ThemeDrawableResult {
		public Drawable drawable;
		public ThemeInfo themeInfo;
	}

	/**
	 * A listener-bearing holder for one icon: its drawable, the cached file at dir + fileName, and
	 * the url to fetch it from.
	 */
	public class IconEntry extends DrawableEntry {
		private String fileName;
		private String url;
		private String dir;

		public IconEntry() {
		}

		public IconEntry(String packageName, String fileName,
				Drawable drawable, String url, String dir) {
			this.packageName = packageName;
			this.fileName = fileName;
			this.drawable = drawable;
			this.url = url;
			this.dir = dir;
		}

		@Override
		public void setDrawable(Drawable drawable) {
			this.drawable = drawable;
		}

		public String getUrl() {
			return url;
		}

		public String getDir() {
			return dir;
		}
	}

	public class ThemeDrawableEntry extends DrawableEntry {
		public String author;

		public ThemeDrawableEntry(String packageName, String author,
				Drawable drawable) {
			this.packageName = packageName;
			this.author = author;
			this.drawable = drawable;
		}

	}


	/**
	 * Synchronous lookup by version: 0 and 2 go through loadLocalDrawable with author as the
	 * resource name; 1 loads author from the theme's own package and falls back to a built-in
	 * default chosen by order; any other version gives null.
	 */
	public Drawable getThemeDrawable(ThemeInfo themeInfo) {
		Drawable drawable = null;
		if (themeInfo.version == 2 || themeInfo.version == 0) {
			String path = null;

			// With a null path, loadLocalDrawable skips the file and goes straight to the resource
			// lookup.
			drawable = loadLocalDrawable(path, themeInfo.author);
		} else if (themeInfo.version == 1) {
			String packageName = themeInfo.packageName;
			String author = themeInfo.author;
			drawable = getResourceDrawable(packageName, author);

			if (drawable == null) {
				if (context != null && context.getResources() != null) {
					if (themeInfo.order == 1) {
						drawable = context.getResources().getDrawable(
								R.drawable.bg_theme_point_default);
					} else {
						drawable = context.getResources().getDrawable(
								R.drawable.bg_theme_default);
					}
				}
			}
		}
		return drawable;
	}

	/**
	 * 加载drawable，未缓存时交给线程池异步加载
	 * 
	 * @param themeInfo
	 * @param listener
	 * @param imageSize 0为小图，1为大图
	 * @return
	 */
	public Drawable loadThemeDrawable(ThemeInfo themeInfo,
			EventDispatcher.Listener listener, int imageSize) {
		// On a cache hit the drawable is returned at once and no listener is registered.
		Drawable drawable = getCachedDrawable(themeInfo, imageSize);

		if (drawable == null) {
			if (imageSize == 0) {
				String url = null;
				String dir = null;
				String fileName = null;
				boolean isLocalTheme = isLocalTheme(themeInfo);
				// Remote themes get their url from description and an MD5 file name under the icon
				// directory; if that name is null or empty, title is used.
				if (!isLocalTheme) {
					dir = ExternalPaths.GoThemePaths.goThemeDir + "icon/";
					url = themeInfo.description;
					if (themeInfo.description != null) {
						fileName = Md5Utils.md5(themeInfo.description);
					}
				}

				if (fileName == null || fileName.equals("")) {
					fileName = themeInfo.title;
				}
				// PictureItems of types 1, 3 and 5 get the scanner's default image; other types
				// try author, then "preview", from the theme's package.
				if (themeInfo.order == 1) {
					PictureItem pi = (PictureItem) themeInfo;
					if (pi.type != 3 && pi.type != 5 && pi.type != 1) {
						drawable = ThemeScanner
								.getInstance(this.context)
								.loadDrawable(themeInfo.packageName, themeInfo.author);
						if (drawable == null) {
							drawable = ThemeScanner
									.getInstance(this.context)
									.loadDrawable(themeInfo.packageName, "preview");
						}
					} else {
						drawable = ThemeScanner.getInstance(context)
								.getDefaultDrawable();
					}
				} else {
					// For other themes, versions other than 1 look up author in the app's own
					// package, and version 1 uses the first preview url as the resource name.
					if (themeInfo.version != 1) {
						drawable = ThemeScanner
								.getInstance(this.context)
								.loadDrawable("com.sytadex.go.toucherpro",
										themeInfo.author);
					} else {
						if (themeInfo.previewUrls != null
								&& themeInfo.previewUrls.size() > 0) {
							drawable = ThemeScanner.getInstance(this.context)
									.loadDrawable(themeInfo.packageName,
											(String) themeInfo.previewUrls.get(0));
						}
					}
				}
				// The entry carries the listener that later results are sent to; which map stores
				// it depends on order, type and version.
				IconEntry entry = new IconEntry(themeInfo.packageName,
						fileName, drawable, url, dir);
				entry.addListener(listener);
				if (themeInfo.order == 1) {
					PictureItem pi = (PictureItem) themeInfo;
					if (pi.type == 3 || pi.type == 5 || pi.type == 1) {
						ThemeDrawableEntry themeEntry = new ThemeDrawableEntry(
								pi.packageName, pi.author, drawable);
						themeDrawables.put(themeInfo.author, themeEntry);
					} else {
						// For other picture types, a version 1 entry is stored only when a
						// drawable was found; otherwise findIconEntry cannot find it.
						if (themeInfo.version == 2) {
							remoteEntries.put(themeInfo.packageName, entry);
						} else if (themeInfo.version == 1
								&& drawable != null) {
							localEntries.put(themeInfo.packageName, entry);
						}
					}

				} else {
					if (themeInfo.version == 2) {
						remoteEntries.put(themeInfo.packageName, entry);
					} else if (themeInfo.version == 1
							|| themeInfo.version == 3) {
						localEntries.put(themeInfo.packageName, entry);
					}

				}

			} else if (imageSize == 1) {
				// Large images: types 1 and 3 wrap the item's own bitmap and are not cached.
				// Others load previewName synchronously and cache it under getKey, even when null,
				// with no async fallback.
				PictureItem item = (PictureItem) themeInfo;
				if (item.type == 1 || item.type == 3) {
					drawable = new BitmapDrawable(
							context.getResources(), item.icon);
					return drawable;
				}

				drawable = ThemeScanner.getInstance(this.context).loadDrawable(
						item.packageName, item.previewName);

				ThemeDrawableEntry entry = new ThemeDrawableEntry(
						themeInfo.packageName, themeInfo.author, drawable);
				previewEntries.put(themeInfo.getKey(), entry);
				return drawable;
			}
			// Only small images reach here; a drawable that is still missing is loaded on the
			// theme pool and delivered through the entry's listener.
			if (drawable == null) {
				themeExecutor.execute(new DrawableLoadTask(themeInfo));
			}
		}
		return drawable;
	}

	private Drawable getResourceDrawable(String packageName, String resName) {
		// 可以通过resourceLoader加载资源图片
		return resourceLoader == null ? null : resourceLoader.loadDrawable(
				packageName, resName);
	}

	/**
	 * 先从本地文件加载图片，失败时再从资源中加载
	 * 
	 * @param fileName 本地图片路径
	 * @param resName 资源名
	 * @return
	 */
	private Drawable loadLocalDrawable(String fileName, String resName) {
		Drawable drawable = null;

		// OutOfMemoryError while decoding is swallowed and null is returned; the resource fallback
		// always uses the app's own package.
		try {
			if (fileName != null) {
				File file = new File(fileName);
				if (file != null && file.exists()) {
					Bitmap bitmap = BitmapFactory.decodeFile(fileName);
					if (bitmap != null) {
						drawable = new BitmapDrawable(bitmap);
					}
				}
			}

			if (drawable == null) {
				if (resourceLoader != null) {
					drawable = resourceLoader.loadDrawable("com.sytadex.go.toucherpro", resName);
				}
			}
		} catch (java.lang.OutOfMemoryError e) {
			// 内存溢出
		} catch (Exception e) {
			e.printStackTrace();
		}
		return drawable;
	}

	/**
	 * Versions 1 and 3 count as local; null and any other version, including 0 and 2, do not.
	 */
	private boolean isLocalTheme(ThemeInfo themeInfo) {
		if (themeInfo != null
				&& (themeInfo.version == 1 || themeInfo.version == 3)) {
			return true;
		}
		return false;
	}

	/**
	 * Runs on the theme pool and reports its result only by posting to the handler.
	 */
	private class DrawableLoadTask implements Runnable {
		private IconEntry iconEntry;
		private ThemeInfo themeInfo;

		public DrawableLoadTask(ThemeInfo themeInfo) {
			this.themeInfo = themeInfo;
		}

		public void run() {
			Drawable drawable = null;
			if (themeInfo != null) {
				// The entry is looked up at run time, so it finds the one loadThemeDrawable
				// registered before queuing this task.
				if (iconEntry == null) {
					iconEntry = findIconEntry(themeInfo);
				}
			}

			boolean islocalTheme = isLocalTheme(themeInfo);
			// Remote themes with an entry try the file dir + fileName, then a resource of that
			// name; everything else goes through getThemeDrawable.
			if (iconEntry != null && !islocalTheme) {
				drawable = loadLocalDrawable(
						iconEntry.getDir() + iconEntry.fileName,
						iconEntry.fileName);
			} else {
				if (themeInfo != null) {
					drawable = getThemeDrawable(themeInfo);
				}
			}
			if (handler != null) {
				// With nothing found, a remote theme and a network, code 930001 asks the main
				// thread to download; arg1 records whether the entry has a url.
				if (drawable == null && !islocalTheme
						&& NetworkMonitor.getInstance(context).isNetworkAvailable()) {
					Message message = handler.obtainMessage();
					message.what = 930001;
					if (iconEntry != null) {
						message.obj = iconEntry;
						if (iconEntry.url != null) {
							message.arg1 = 1;
						} else {
							message.arg1 = 0;
						}
					} else if (themeInfo != null) {
						message.obj = themeInfo;
						message.arg1 = 0;
					}
					handler.sendMessage(message);
				} else {
					// A found drawable is stored on the entry and posted as 930005; when nothing
					// is found and no download is possible, no message is sent.
					if (drawable != null) {
						Message message = handler.obtainMessage();
						message.what = 930005;
						if (iconEntry != null) {
							iconEntry.drawable = drawable;
							message.obj = iconEntry;
						} else if (themeInfo != null) {
							ThemeDrawableResult loadResult = new ThemeDrawableResult();
							loadResult.drawable = drawable;
							loadResult.themeInfo = themeInfo;
							message.obj = loadResult;
						}
						handler.sendMessage(message);
					}
				}
			}
		}
	}

	private void downloadIcon(final IconEntry iconEntry) {
		// Entries without a url are ignored.
		if (iconEntry != null && iconEntry.url != null) {
			downloadExecutor.execute(new Runnable() {
				public void run() {
					if (!downloadingUrls.contains(iconEntry.url)) {
						downloadingUrls.add(iconEntry.url);
					} else {
						return;
					}
					InputStream in = null;
					try {
						// The url is turned into a URI and passed through HttpRequester.target
						// before connecting, with 30-second connect and read timeouts.
						URL url = HttpRequester.target(new URL(iconEntry.url).toURI());
						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();
						conn.setConnectTimeout(30 * 1000);
						conn.setReadTimeout(30 * 1000);
						conn.connect();
						in = conn.getInputStream();
						Bitmap bitmap = BitmapFactory.decodeStream(in);
						// A decoded bitmap is saved as a PNG only if no file exists yet; a bare
						// file name is placed under dir, while a name containing a slash is used
						// as a path.
						if (drawableCache != null && handler != null) {
							if (bitmap != null) {
								String cacheFileName = iconEntry.fileName;
								if (!iconEntry.fileName.contains("/")) {
									if (iconEntry.dir != null) {
										cacheFileName = iconEntry.dir
												+ iconEntry.fileName;
									}
									if (!FileUtil.exists(cacheFileName)) {
										FileUtil.saveBitmap(bitmap,
												cacheFileName,
												Bitmap.CompressFormat.PNG);
									}
								} else {
									if (!FileUtil.exists(cacheFileName)) {
										FileUtil.saveBitmap(bitmap,
												cacheFileName,
												Bitmap.CompressFormat.PNG);
									}
								}
								// The drawable is set before posting, because the handler
								// dispatches entry.getDrawable().
								iconEntry.setDrawable(new BitmapDrawable(
										bitmap));
								Message message = handler.obtainMessage();
								message.what = 930002;
								message.obj = iconEntry;
								handler.sendMessage(message);
							}
						}
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (java.net.URISyntaxException e) {
						e.printStackTrace();
					} catch (java.lang.OutOfMemoryError e) {
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						// Removed in finally so that a failed download can be requested again.
						downloadingUrls.remove(iconEntry.url);
						if (in != null) {
							try {
								in.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			});
		}
	}

	/**
	 * The entry maps become null and the singleton is dropped; the next getInstance builds a fresh
	 * manager with new maps.
	 */
	public void destroy() {
		clearEntries();
		if (this.drawableCache != null) {
			this.drawableCache.clear();
		}
		resourceLoader = null;
		context = null;
		releaseInstance();
	}

	/**
	 * The base for cached entries: an event dispatcher holding a package name and a drawable.
	 */
	public abstract class DrawableEntry extends EventDispatcher {
		public String packageName;
		public Drawable drawable;

		public void setDrawable(Drawable drawable) {
			this.drawable = drawable;
		}

		public final Drawable getDrawable() {
			return drawable;
		}
	}

	/**
	 * Small images use the icon entry by version and packageName, replaced by the author-keyed
	 * entry for PictureItem types 1, 3 and 5; large images use the preview entry. Returns null on
	 * a miss.
	 */
	public Drawable getCachedDrawable(ThemeInfo themeInfo, int imageSize) {
		DrawableEntry entry = findIconEntry(themeInfo);
		if (imageSize == 0) {
			if (themeInfo.order == 1) {
				if (themeInfo instanceof PictureItem) {
					PictureItem pi = (PictureItem) themeInfo;
					if (pi.type == 3 || pi.type == 5 || pi.type == 1) {
						entry = findThemeEntry((PictureItem) themeInfo);
					}
				}

			}
		} else {
			entry = findPreviewEntry(themeInfo);
		}
		return (entry != null ? entry.getDrawable() : null);
	}

	/**
	 * Version 2 reads remoteEntries and all other versions read localEntries; returns null if the
	 * chosen map is null.
	 */
	public IconEntry findIconEntry(ThemeInfo info) {
		IconEntry iconEntry = null;
		if (info.version == 2 && remoteEntries != null) {
			iconEntry = (IconEntry) remoteEntries.get(info.packageName);
		} else if (localEntries != null) {
			iconEntry = (IconEntry) localEntries.get(info.packageName);
		}
		return iconEntry;
	}

	public ThemeDrawableEntry findThemeEntry(PictureItem info) {
		return (ThemeDrawableEntry) themeDrawables.get(info.author);
	}

	public ThemeDrawableEntry findPreviewEntry(ThemeInfo info) {
		return (ThemeDrawableEntry) previewEntries.get(info.getKey());
	}

	/**
	 * The maps are set to null, not just emptied; themeDrawables is left unchanged.
	 */
	public void clearEntries() {
		if (remoteEntries != null) {
			remoteEntries.clear();
			remoteEntries = null;
		}
		if (localEntries != null) {
			localEntries.clear();
			localEntries = null;
		}
		if (previewEntries != null) {
			previewEntries.clear();
			previewEntries = null;
		}
	}

	/**
	 * 为列表中的默认类型主题建立图标缓存条目
	 * 
	 * @param items
	 */
	public void cacheRemoteEntries(List items) {
		// Fills icon entries for order 0 items, each with a drawable loaded synchronously; an
		// exception stops the loop, and entries added before it remain.
		try {
			String packageName = null;
			String dir = null;
			String url = null;
			String fileName = null;

			for (Object itemObj : items) {
				if (((ThemeInfo) itemObj).order == 0) {
					DrawableItem item = (DrawableItem) itemObj;
					packageName = item.packageName;
					dir = ExternalPaths.GoThemePaths.goThemeDir + "icon/";
					url = item.description;
					fileName = Md5Utils.md5(item.description);
					if (fileName == null || fileName.equals("")) {
						fileName = item.author;
					}
					Drawable drawable = getThemeDrawable(item);
					IconEntry iconEntry = new IconEntry(packageName,
							fileName, drawable, url, dir);
					if (item.version == 2) {
						remoteEntries.put(packageName, iconEntry);
					} else {
						localEntries.put(packageName, iconEntry);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Flag 1 checks local entries, flag 2 checks previews, and any other flag checks remote
	 * entries; the result is true when the chosen map is non-empty.
	 */
	public boolean hasEntries(int flag) {
		boolean hasEntries = true;
		if (flag == 1) {
			if (localEntries.isEmpty()) {
				hasEntries = false;
			}

		} else if (flag == 2) {
			if (previewEntries.isEmpty()) {
				hasEntries = false;
			}
		} else {
			if (remoteEntries.isEmpty()) {
				hasEntries = false;
			}
		}

		return hasEntries;

	}

	/**
	 * Always returns null; the icon arrives through listener. The task tries the file dir +
	 * MD5(url), posting 930000 on a hit or 930001 to download on a miss.
	 */
	public Drawable loadPreviewIcon(final String appIconUrl,
			final EventDispatcher.Listener listener, final String dir) {
		themeExecutor.execute(new Runnable() {
			public void run() {

				IconEntry entry = new IconEntry();
				entry.fileName = Md5Utils.md5(appIconUrl);
				Drawable drawable = loadLocalDrawable(
						dir + entry.fileName,
						null);

				// When the file exists and remoteEntries holds an entry under that MD5 name, that
				// entry is updated instead of the new one.
				if (drawable != null && remoteEntries != null
						&& remoteEntries.containsKey(entry.fileName)) {
					entry = (IconEntry) remoteEntries.get(entry.fileName);
				}

				entry.drawable = drawable;
				entry.dir = dir;

				entry.url = appIconUrl;
				entry.addListener(listener);
				if (handler != null) {
					Message msg = handler.obtainMessage(930001);
					if (drawable != null) {
						msg.what = 930000;
					} else {
						// Misses while offline end silently: no message is sent, so the listener
						// is never called.
						if (!NetworkMonitor.getInstance(context).isNetworkAvailable()) {
							return;
						}
						msg.what = 930001;
					}
					msg.obj = entry;
					msg.arg1 = 1;
					handler.sendMessage(msg);
				}
			}
		});
		return null;
	}
}
