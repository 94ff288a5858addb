/*
 * ThemeManager is a process-wide singleton that keeps a TreeMap of installed skin packages, found
 * by querying activities for the theme action intent, plus two built-in entries. It also tracks
 * the current skin package and the current point picture, and saves both through ThemePrefs and
 * SettingsManager. applyTheme drives the main path: it adds the package to the map when needed,
 * checks the required version and payment, saves the choice, and applies the skin's first point.
 * It then starts the floating service, launches the skin package or broadcasts a reskin, and
 * reloads the panel style. Point lists come from getAllPoints and are matched to the current point
 * by a "package_name" key. Most fields cache saved values lazily, so null or -1 means not read
 * yet; only getInstance and loadThemeMap are synchronized.
 */
package com.sytadex.go.touchhelperex.theme;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Message;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.db.SettingsManager;
import com.sytadex.go.touchhelperex.db.ThemePrefs;
import com.sytadex.go.touchhelperex.global.ExternalPaths;
import com.sytadex.go.touchhelperex.global.PathConstants;
import com.sytadex.go.touchhelperex.global.SkinTypeface;
import com.sytadex.go.touchhelperex.global.TouchHelperApplication;
import com.sytadex.go.touchhelperex.themescan.EventDispatcher;
import com.sytadex.go.touchhelperex.themescan.ThemeListManager;
import com.sytadex.go.touchhelperex.themescan.recommend.ThemeRecommendLoader;
import com.sytadex.go.touchhelperex.themescan.recommend.ThemeScanCallback;
import com.sytadex.go.touchhelperex.themescan.utils.AppUtils2;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedService;
import com.sytadex.go.toucher.tab.theme.bean.ItemConfig;
import com.sytadex.go.toucher.diypoint2.DiyPointManager;
import com.sytadex.go.toucher.prime.ProKeyChecker;
import com.sytadex.go.utils.AndroidUtils;
import com.sytadex.go.utils.AppLauncherUtils;
import com.sytadex.go.utils.LogUtil;
import com.sytadex.utils.components.dialog.UpdateDialog;
import com.sytadex.framework.message.StatisticsAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 主题相关工具类
 */
public class ThemeManager {
    /**
     * Mirrors the value last passed to setTutorialShown; setSkinFlag writes only when the value
     * changes.
     */
    private boolean skinFlag = false;
    /**
     * -1 means the panel count has not been read yet; getStyleIndex fills it from SettingsManager
     * on first use.
     */
    private int styleIndex = -1;
    /**
     * Raw list of package-name strings given to setPackageList; removePackage and savePackageList
     * both do nothing while it is null.
     */
    private List packageList;
    /**
     * Installed skins keyed by package name with DrawableItem values; null until loadThemeMap or
     * queryThemeMap builds it, and set back to null by releaseThemes so the next reader rescans.
     */
    private TreeMap themeMap;
    /**
     * Its items are released and the field reset to null by releaseThemes.
     */
    private TreeMap otherThemeMap;
    /**
     * Panel config of the current skin; non-null only after updatePointStyle or loadPointStyle
     * found the skin's item with selected set.
     */
    private ItemConfig currentPointStyle;
    /**
     * Panel config of the app's own package, parsed once by getDefaultPointStyle and then reused.
     */
    private ItemConfig defaultPointStyle;
    /**
     * Cached current point; null until getCurrentPoint or loadCurrentPoint reads it from
     * SettingsManager, and compared by key in applyPoint to skip re-applying the same point.
     */
    private PictureItem currentPoint;
    /**
     * Cycles through 0..5 in nextPointBgKey and is shared by every caller, so background keys keep
     * rotating across calls.
     */
    private int pointBgCounter;
    public final static String paidThemesFile = ExternalPaths.GoThemePaths.goThemeDir + "paidthemes.xml";
    /**
     * In-memory copy of the saved skin package; null means not resolved yet, and
     * resolveCurrentTheme or getCurrentThemePackage fill it.
     */
    public String currentThemePackage;
    private static ThemeManager instance;
    private int themeIndex = -1;
    private int pointIndex = -1;
    private int iconIndex = -1;
    private int colorIndex = -1;
    private int alphaIndex = -1;
    private int sizeIndex = -1;

    /**
     * Private, so getInstance is the only way to obtain the manager and all callers share one set
     * of caches.
     */
    private ThemeManager() {
    }

    /**
     * Synchronized so that two threads calling at the same time on first use cannot create two
     * instances with separate caches.
     */
    public synchronized static ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    /**
     * 应用皮肤
     *
     * @param context
     * @param packageName 皮肤包名
     */
    public void applyTheme(Context context, String packageName) {
        // A null package or context returns before anything is read or saved. Otherwise the steps
        // run in a fixed order: refresh the map entry, run the version and payment gates, save the
        // package, apply its first point, pick a launch path, then reload the panel style. Any
        // gate that fails returns before the save, so the saved skin stays unchanged.
        if (packageName == null || context == null) {
            return;
        }

        //记录切换前主题是否可用
        boolean lastThemeValid = isCurrentThemeEnabled(context);

        //尝试更新主题
        if (!packageName.equals("com.sytadex.go.touchhelperex.theme.default")
                && !packageName.equals("com.sytadex.go.touchhelperex.theme.ui3")) {
            // Only an already-loaded map gets the missing package added; the two built-in names
            // are skipped because they have no package to parse, and addTheme replaces any stale
            // entry.
            if (themeMap != null) {
                if (!themeMap.containsKey(packageName)) {
                    addTheme(context, packageName, true);
                }
            }
        }

        // When the map was never loaded, this full scan picks up a newly installed package anyway.
        if (themeMap == null) {
            themeMap = loadThemeMap(context);
        }

        // A package that is not installed, or whose config failed to parse, has no entry, so the
        // call ends with nothing saved.
        DrawableItem item = (DrawableItem) themeMap.get(packageName);
        if (item == null) {
            return;
        }

        // 主题要求的版本高于当前版本，弹出更新对话框
        if (item.iconResId > AppLauncherUtils.getVersionCode(context, "com.sytadex.go.toucherpro")) {
            // iconResId is compared with the installed version code of com.sytadex.go.toucherpro;
            // for example, 120 against an installed 110 shows the update dialog and stops here.
            showUpdateDialog(context);
            return;
        } else if (item.showTitle) {
            // With showTitle set, the payment check is skipped only when showIcon is set and the
            // application reports itself active; a false result from checkThemePaidAndLaunch stops
            // before saving.
            if (!item.showIcon || !TouchHelperApplication.getInstance().isActive()) {
                //检查是否已付费
                if (!ProKeyChecker.checkThemePaidAndLaunch(
                        context, item.packageName)) {
                    return;
                }
            }
        }

        //判断是否需要重新加载皮肤
        boolean needReloadSkin = false;
        // Read the saved package lazily so the comparison below has something to compare against.
        if (currentThemePackage == null) {
            currentThemePackage = getCurrentThemePackage(context);
        }
        // needReloadSkin is true only when the package really changes; re-applying the current
        // skin still saves and continues but sends no kill broadcast and no service reset.
        if (!currentThemePackage.equals(packageName)) {
            currentThemePackage = packageName;
            needReloadSkin = true;
        }
        // Saved both to ThemePrefs and to the SettingsManager store, as setCurrentTheme also does.
        new ThemePrefs(context).saveCurrentTheme(currentThemePackage);

        // 保存统一配置中心
        SettingsManager.getInstance(context).setCurrentTheme(currentThemePackage);
        // The skin's first point is applied before the launch path, so the service already has the
        // new point when the skin is started.
        applyThemePoint(context, item);

        //根据切换前后主题的可用状态决定启动方式
        boolean nowThemeValid = isCurrentThemeEnabled(context);

        // Path 0 is taken when the skin before or after the change is not enabled. For example,
        // ui3 (always enabled) to a package whose item is selected gives true and true, so path 1
        // sends only the reskin broadcast.
        int launchType = (!lastThemeValid || !nowThemeValid) ? 0 : 1;

        //启动主题
        if (launchType == 0) {
            // An item with selected set starts the floating service, and on a change the kill
            // broadcast carries the ui3 name as current_package.
            if (item.selected) {
                applyThemeSilently(context, "com.sytadex.go.touchhelperex.theme.ui3", needReloadSkin);
            } else if (packageName.equals("com.sytadex.go.touchhelperex.theme.default")
                    || packageName.equals("com.sytadex.go.touchhelperex.theme.ui3")) {
                // The two built-in skins have no activity to start, so they are applied through
                // the service only.
                applyThemeSilently(context, packageName, needReloadSkin);
            } else {
                // Any other package gets its theme activity started.
                launchAndNotify(context, packageName, needReloadSkin);
            }

        } else {
            // Both skins are enabled, so a reskin broadcast with the new package is enough.
            sendApplySkinBroadcast(context, currentThemePackage);
        }

        //更新点样式
        updatePointStyle(context, item);
    }

    /**
     * 设置安装包列表
     *
     * @param packageList
     */
    public void setPackageList(List packageList) {
        // Stores the caller's list object itself, so removePackage later changes that same list.
        this.packageList = packageList;
    }

    /**
     * 移除安装包
     *
     * @param packageName
     */
    public void removePackage(String packageName) {
        // A null name, a list that was never set, or a name not in the list is ignored, and no
        // statistics message is sent.
        if (packageName != null && packageList != null) {
            if (packageList.contains(packageName)) {
                packageList.remove(packageName);
                // Reports the remaining list size after the removal.
                StatisticsAgent.sendMessage(12,
                        this,
                        72, packageList.size(), new Object[0]);
            }
        }
    }

    /**
     * 保存安装包列表
     *
     * @param context
     */
    public void savePackageList(Context context) {
        // A null or empty list writes nothing.
        if (packageList != null && packageList.size() > 0) {
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < packageList.size(); i++) {
                String temp = (String) packageList.get(i);
                // Each name is followed by "/", so ["a", "b"] becomes "a/b/".
                buffer.append(temp).append("/");
            }
            String dataStr = buffer.toString();
            String filePath = PathConstants.ToucherPaths.featureThemeDataPath;

            // The joined text is handed to appendToFile with the feature-theme data path.
            AndroidUtils.appendToFile(context, filePath, dataStr);
        }
    }

    /**
     * Starts the activity that the current skin package declares for the theme action. NEW_TASK is
     * needed when context is not an Activity. A missing activity is logged instead of thrown.
     */
    public void launchThemeSettings(Context context) {
        try {
            Intent intent = new Intent();
            intent.setPackage(currentThemePackage);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            intent.setAction("com.sytadex.go.touchhelperex.theme.action");
            context.startActivity(intent);

        } catch (Exception e) {
            LogUtil.logException("ThemeManager", e);
        }
    }

    /**
     * A null item does nothing. Exactly one point is applied: the first default point or the
     * skin's first sub-item.
     */
    public void applyThemePoint(Context context, DrawableItem item) {
        if (item == null) {
            return;
        }

        // version 0 marks the built-in entries made by loadThemeMap; scanned packages get version
        // 1.
        if (item.version == 0) {//默认点样式
            // The first default is one of the three older points only when it is the current one;
            // otherwise it is the one named default_point_1.
            List defaultPoints = getDefaultPoints(context);
            if (defaultPoints != null && defaultPoints.size() != 0) {
                PictureItem pictureItem = (PictureItem) defaultPoints.get(0);
                applyPoint(context, pictureItem);
            }
        } else {
            // 其他皮肤点样式，取第一个
            if (item != null && item.subItems != null
                    && item.subItems.size() > 0) {
                PictureItem pictureItem = (PictureItem) item.subItems.get(0);
                // A missing key is filled in the "package_name" form that getAllPoints and
                // loadCurrentPoint also use.
                if (pictureItem.key == null || pictureItem.key.equals("")) {
                    pictureItem.key = item.packageName + "_" + pictureItem.name;
                }
                applyPoint(context, pictureItem);
            }
        }
    }

    /**
     * 获取皮肤Map, 并标记选中(enabled)
     *
     * @param selfPackage
     * @param context
     * @return
     */
    public TreeMap getThemeMap(String selfPackage, Context context) {
        // Loads (or reuses) the shared map and then overrides every enabled flag so that only
        // selfPackage is marked. The flags therefore stay on the shared items. selfPackage must
        // not be null because equals is called on it. A null or empty map returns null.
        TreeMap themeMap = getInstance().loadThemeMap(context);
        if (themeMap == null || themeMap.size() <= 0) {
            return null;
        }

        Iterator it = themeMap.values().iterator();

        // 标记皮肤列表选中状态
        while (it.hasNext()) {
            DrawableItem item = (DrawableItem) it.next();
            if (selfPackage.equals(item.packageName)) {
                item.enabled = true;
            } else {
                item.enabled = false;
            }
        }
        return themeMap;
    }

    /**
     * The theme applied on the detail screen (refthememanager): marked in the map, saved as the
     * current one, and the panel skinned from it.
     */
    public void markSelectedTheme(Context context, String selfPackage) {
        // setCurrentTheme only saves the package; no broadcast, launch or payment check runs here.
        TreeMap themeMap = getThemeMap(selfPackage, context);
        setCurrentTheme(context, selfPackage);
        if (themeMap != null) {
            updatePointStyle(context, (DrawableItem) themeMap.get(selfPackage));
        }
    }

    /**
     * 标选中的点样式
     *
     * @param selfPackage
     * @param context
     */
    public void markSelectedPoint(String selfPackage, Context context) {
        // Marks by key in a list that getAllPoints has just built and already marked by the saved
        // point; here the marking follows selfPackage instead. An empty list does nothing.
        ArrayList<PictureItem> pointItems = getInstance().getAllPoints(context);
        if (pointItems == null || pointItems.size() <= 0) {
            return;
        }
        int size = pointItems.size();
        PictureItem pictureItem = null;
        for (int i = 0; i < size; i++) {
            pictureItem = (PictureItem) pointItems.get(i);

            // 标记点样式列表选中状态
            if (selfPackage.equals(pictureItem.key)) {
                pictureItem.enabled = true;
            } else {
                pictureItem.enabled = false;
            }
        }
    }


    /**
     * A null package is sent as an empty string. The extras also carry the resolved current skin,
     * which may fall back to ui3 and save it.
     */
    private void sendKillOtherBroadcast(Context context, String currentPackage) {
        String current = "";
        if (currentPackage != null) {
            current = currentPackage;
        }
        Intent intent = new Intent();
        intent.setAction("com.sytadex.go.toucherpro.theme.killother.action");
        intent.putExtra("current_package", current);
        intent.putExtra("current_skin_package", resolveCurrentTheme(context));
        context.sendBroadcast(intent);
    }



    /**
     * The receiver gets the skin package in current_skin_package, or an empty string when it is
     * null.
     */
    private void sendApplySkinBroadcast(Context context, String currentPackage) {
        String current = "";
        if (currentPackage != null) {
            current = currentPackage;
        }
        Intent intent = new Intent();
        intent.setAction("com.sytadex.go.toucherpro.applyskin.action");
        intent.putExtra("current_skin_package", current);
        context.sendBroadcast(intent);
    }

    /**
     * 从配置中读取皮肤包名
     *
     * @param context
     * @return
     */
    public String getCurrentThemePackage(Context context) {
        // ui3 is returned only when context is null; otherwise whatever SettingsManager holds,
        // even null or empty, is returned and cached.
        String pkName = "com.sytadex.go.touchhelperex.theme.ui3";
        if (context != null) {
            pkName = SettingsManager.getInstance(context).getCurrentTheme();
            currentThemePackage = pkName;
        }
        return pkName;
    }

    /**
     * 解析当前皮肤包名, 配置为空时恢复为默认皮肤
     *
     * @return
     */
    public String resolveCurrentTheme(Context context) {
        // Settings are read only while nothing is cached. An empty or missing setting saves ui3
        // through setCurrentTheme, so later calls return ui3 without reading again.
        if (currentThemePackage == null) {
            String packageName = SettingsManager.getInstance(context).getCurrentTheme();

            if (packageName == null || packageName.equals("")) {
                setCurrentTheme(context, "com.sytadex.go.touchhelperex.theme.ui3");
            } else {
                currentThemePackage = packageName;
            }
        }

        return currentThemePackage;
    }

    /**
     * 设置皮肤
     *
     * @param context
     * @param packageName
     */
    public void setCurrentTheme(Context context, String packageName) {
        // The in-memory value changes even with a null context, but it is saved only when a
        // context is given.
        currentThemePackage = packageName;

        if (context != null) {
            ThemePrefs preferences = new ThemePrefs(context);
            preferences.saveCurrentTheme(currentThemePackage);

            // 保存统一配置中心
            SettingsManager.getInstance(context).setCurrentTheme(
                    currentThemePackage);
        }
    }

    /**
     * Static check that only asks whether the package is installed and ignores the map.
     */
    public static boolean isThemeValid(Context context, String packageName) {
        return AppUtils2.isPackageInstalled(context, packageName);
    }

    public void refreshCurrentTheme(Context context) {
        // Drops the cached value in favour of the saved one before checking installation.
        currentThemePackage = SettingsManager.getInstance(context)
                .getCurrentTheme();
        // Ensures the map exists and re-marks the enabled flags for the new current skin.
        loadThemeMap(context);
        if (currentThemePackage != null
                && !"com.sytadex.go.touchhelperex.theme.default".equals(currentThemePackage)
                && !"com.sytadex.go.touchhelperex.theme.ui3".equals(currentThemePackage)) {
            // A saved package that is neither built-in nor installed is replaced by ui3 and saved.
            // A null setting skips this check.
            if (!AppLauncherUtils.isPackageInstalled(context, currentThemePackage)) {
                setCurrentTheme(context, "com.sytadex.go.touchhelperex.theme.ui3");
            }
        }
    }

    /**
     * 增量加载主题
     *
     * @param context
     * @param packagName
     */
    public void addTheme(Context context, String packagName, boolean isDecode) {
        // A null name does nothing; the map is loaded first so that the put below has a target.
        if (packagName == null) {
            return;
        }

        if (themeMap == null) {
            themeMap = loadThemeMap(context);
        }

        //添加或替换主题
        DrawableItem item = loadTheme(context, packagName, isDecode);
        // When parsing fails, the existing entry (if any) stays. Otherwise removeTheme releases
        // the old entry's resources before the new item is stored under the same key.
        if (item != null) {
            removeTheme(context, packagName);
            themeMap.put(packagName, item);
        }
    }

    /**
     * Returns null when context is null, when the package has no activity for the theme action, or
     * when ThemeParser cannot load its config. Only the first matching activity is used.
     */
    public DrawableItem loadTheme(Context context, String packageName, boolean isDecode) {
        DrawableItem item = null;
        if (context != null) {
            ThemeParser parser = new ThemeParser();
            PackageManager pm = context.getPackageManager();
            Intent intent = new Intent("com.sytadex.go.touchhelperex.theme.action");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setPackage(packageName);
            List<ResolveInfo> packages = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (packages != null && packages.size() > 0) {
                // 默认只取第一个Activity
                ResolveInfo info = packages.get(0);
                item = new DrawableItem();
                item = parser.loadConfig(context, info.activityInfo.packageName);
                if (item != null) {
                    if (isDecode) {
                        // The icon is decoded only with isDecode, so callers that need no icons
                        // skip that work.
                        item.icon = info.loadIcon(pm);
                    }
                    // version 1 separates scanned packages from the version 0 built-ins.
                    item.version = 1;
                    // The key comes from the resolved activity, not from the argument.
                    item.packageName = info.activityInfo.packageName;

                    //版本号
                    readPackageVersion(pm, item);
                }
            }
        }
        return item;
    }

    /**
     * 移除已删除的主题
     *
     * @param packageName 主题包名
     */
    public void removeTheme(Context context, String packageName) {
        // A null name, or a missing or empty map, does nothing.
        if (packageName == null || themeMap == null || themeMap.size() <= 0) {
            return;
        }

        // The app's own packages are never removed from the map.
        if (packageName.equals("com.sytadex.go.toucherpro")
                || packageName.equals("com.sytadex.go.touchhelperex")) {
            return;
        }

        //当前使用的主题被卸载后，返回默认主题
        DrawableItem item = null;
        // When the removed package is the current skin, ui3 is saved as current and its item's
        // point is applied. A kill broadcast tells the other side to reload.
        currentThemePackage = resolveCurrentTheme(context);
        if (currentThemePackage != null && currentThemePackage.equals(packageName)) {
            currentThemePackage = "com.sytadex.go.touchhelperex.theme.ui3";
            setCurrentTheme(context, currentThemePackage);
            item = (DrawableItem) themeMap.get(currentThemePackage);
            sendKillOtherBroadcast(context, currentThemePackage);
            //当前使用的点皮肤被卸载, 返回一个默认点样式
        } else if (getCurrentPoint(context).key.contains(packageName)) {
            //恢复默认点
            item = (DrawableItem) themeMap.get("com.sytadex.go.touchhelperex.theme.ui3");
        }

        //切换点样式
        if (item != null) {
            // The switch happens only when the ui3 entry exists, which loadThemeMap always
            // ensures.
            applyThemePoint(context, item);
            updatePointStyle(context, item);
        }

        // The removed entry's drawables are released so that nothing keeps them after the package
        // is gone.
        if (themeMap.containsKey(packageName)) {
            DrawableItem drawableItem = (DrawableItem) themeMap.remove(packageName);
            drawableItem.releaseResources();
        }
    }

    /**
     * 加载推荐主题列表, 列表回调时保存并发送主题更新广播
     *
     * @return 主题列表
     */
    public ArrayList scanThemes(final Context context, int handler, EventDispatcher.Listener listener) {
        // Returns whatever loadThemeList returns right away. The callback later stores the
        // delivered list and broadcasts FEATURED_THEME_CHANGED so the theme dialog can refresh its
        // tab.
        ArrayList arrayList = ThemeRecommendLoader.loadThemeList(context, new ThemeScanCallback() {

            @Override
            public void onThemesLoaded(ArrayList list, int handler) {

                // A null context skips both storing the list and sending the broadcast.
                if (context != null) {
                    ThemeListManager.getInstance(context).setThemeList(list);

                    //主题弹窗接收广播更新tab
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.FEATURED_THEME_CHANGED");
                    intent.setData(Uri.parse("package://"));
                    context.sendBroadcast(intent);

                }

            }
        }, 0);

        return arrayList;
    }

    /**
     * 获取本地皮肤列表，缺少默认皮肤时自动生成
     *
     * @param context
     * @return 皮肤列表
     */
    public synchronized TreeMap loadThemeMap(Context context) {
        // The packages are scanned only when no map is cached (first use or after releaseThemes);
        // otherwise the cached map is reused and only its built-ins and enabled flags are checked.
        // A null context returns null.
        if (context == null) {
            return null;
        }

        // 获取安装的皮肤列表，同时加载图标
        themeMap = getThemeMap(context, null, true);

        // 缺少默认主题时创建默认主题
        if (themeMap.get("com.sytadex.go.touchhelperex.theme.ui3") == null) {
            // Both built-in entries are created together, and only when ui3 is missing; they get
            // version 0 and the app icon, and previewUrls holds a drawable name rather than a URL.
            DrawableItem theme = new DrawableItem();
            theme.packageName = "com.sytadex.go.touchhelperex.theme.ui3";
            theme.icon = context.getResources().getDrawable(R.drawable.ic_launcher);
            theme.author = "theme_icon_default_ui3";
            theme.title = context.getString(R.string.default_theme);
            theme.version = 0;
            theme.height = 0;
            theme.previewUrls.add("theme_icon_default_ui3");
            themeMap.put("com.sytadex.go.touchhelperex.theme.ui3", theme);

            theme = new DrawableItem();
            theme.packageName = "com.sytadex.go.touchhelperex.theme.default";
            theme.icon = context.getResources().getDrawable(R.drawable.ic_launcher);
            theme.author = "theme_icon_default";
            theme.title = context.getString(R.string.touch_theme);
            theme.version = 0;
            theme.height = 0;
            theme.previewUrls.add("theme_icon_default");
            themeMap.put("com.sytadex.go.touchhelperex.theme.default", theme);
        }

        // 标记当前选中皮肤
        String packageName = resolveCurrentTheme(context);
        // Marks exactly the resolved current skin. If that package is not in the map, no entry
        // ends up enabled.
        Iterator it = themeMap.values().iterator();
        while (it.hasNext()) {
            DrawableItem item = (DrawableItem) it.next();
            if (item.packageName.equals(packageName)) {
                item.enabled = true;

            } else {
                item.enabled = false;
            }
        }
        return themeMap;
    }

    /**
     * 获取皮肤列表
     *
     * @param
     * @return TreeMap
     */
    public TreeMap getThemeMap(Context context, ThemeCallback callback, boolean isDecode) {
        // A cached map is returned as is and the callback is never called; only a missing map
        // triggers a scan, which ignores forceToUpdate.
        TreeMap map = null;
        if (themeMap == null) {
            map = queryThemeMap(context, false, callback, isDecode);
        } else {
            map = themeMap;
        }
        return map;
    }

    /**
     * @param context
     * @param forceToUpdate
     * @param callback
     * @param isDecode 是否解码
     * @return
     */
    public TreeMap queryThemeMap(Context context, boolean forceToUpdate, ThemeCallback callback, boolean isDecode) {
        // A null context returns null. With forceToUpdate set, the current map is returned
        // unchanged and may be null; otherwise the installed packages are scanned again.
        TreeMap map = null;
        if (context == null) {
            return null;
        }

        // 为true时直接返回已有列表，否则重新创建
        if (forceToUpdate) {
            map = themeMap;
        } else {

            try {
                // Old items are released and the old map object is cleared, so anyone still
                // holding it sees it empty.
                if (themeMap != null) {
                    Iterator it = themeMap.values().iterator();
                    while (it.hasNext()) {
                        DrawableItem item = (DrawableItem) it.next();
                        item.releaseResources();
                    }
                    themeMap.clear();
                }
                themeMap = new TreeMap();

                ThemeParser parser = new ThemeParser();
                PackageManager pm = context.getPackageManager();
                Intent intent = new Intent("com.sytadex.go.touchhelperex.theme.action");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // No package filter here, so every activity that handles the theme action is
                // found.
                List<ResolveInfo> packages = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (packages != null && packages.size() > 0) {
                    Iterator<ResolveInfo> iterator = packages.iterator();
                    while (iterator.hasNext()) {
                        ResolveInfo info = (ResolveInfo) iterator.next();
                        DrawableItem item = new DrawableItem();
                        item = parser.loadConfig(context, info.activityInfo.packageName);
                        if (item != null) {
                            if (isDecode) {
                                item.icon = info.loadIcon(pm);
                            }
                            item.version = 1;
                            item.packageName = info.activityInfo.packageName;
                            readPackageVersion(pm, item);
                            // Keyed by package, so a package with several matching activities ends
                            // with the item parsed last.
                            themeMap.put(item.packageName, item);
                            // The callback runs on the scanning thread after each item is parsed.
                            if (callback != null) {
                                // 每一项加载成功后同步回调
                                callback.onItemParsed(item);
                            }
                        }
                    }
                    // onMapLoaded runs only when at least one activity matched; an empty scan
                    // returns an empty map without calling it.
                    if (callback != null) {
                        // 加载完成后同步回调
                        callback.onMapLoaded(themeMap);
                    }
                    map = themeMap;
                } else {
                    map = themeMap;
                }

            } catch (Exception e) {
                // Any failure returns the partly filled map built so far.
                e.printStackTrace();
                map = themeMap;
            }

        }
        return map;
    }

    /**
     * 读取版本号
     *
     * @param item
     */
    private void readPackageVersion(PackageManager pm, DrawableItem item) {
        // subtitle gets the version code as text, and tag gets the version name; applyTheme reads
        // neither of them.
        try {
            PackageInfo info = pm.getPackageInfo(item.packageName,
                    PackageManager.GET_INSTRUMENTATION);
            item.subtitle = String.valueOf(info.versionCode);
            item.tag = info.versionName;
        } catch (Exception e) {
            // On failure, subtitle and tag keep whatever the parser set.
            LogUtil.logException("ThemeManager", e);
        }
    }

    /**
     * The field starts false, so a first call with false writes nothing to SettingsManager.
     */
    public void setSkinFlag(Context context, boolean value) {
        if (skinFlag != value) {
            skinFlag = value;
            SettingsManager.getInstance(context).setTutorialShown(value);
        }
    }

    /**
     * Writes to SettingsManager only when the value differs from the cached one.
     */
    public void setStyleIndex(Context context, int styleIndex) {
        if (this.styleIndex != styleIndex) {
            this.styleIndex = styleIndex;
            SettingsManager.getInstance(context).setPanelCount(styleIndex);
        }
    }

    /**
     * -1 means not read yet; after the first read the cached value is returned without checking
     * settings.
     */
    public int getStyleIndex(Context context) {
        if (styleIndex == -1) {
            styleIndex = SettingsManager.getInstance(context).getPanelCount();
        }
        return styleIndex;
    }

    /**
     * With the store app installed, its first-time flag is cleared and its themes screen is opened
     * by action. Otherwise, the first call opens its details page with a referrer and clears the
     * flag, and later calls open a market search. openMarketOrWeb gets a web URI to use as the
     * fallback.
     */
    public void openMarketForThemes(Context context) {
        SharedPreferences sp = context.getSharedPreferences(
                "config_file", Context.MODE_MULTI_PROCESS
                        | Context.MODE_PRIVATE);
        if (AppLauncherUtils.isPackageInstalled(context, "com.kittyplay.ex")) {
            sp.edit().putBoolean(
                    "pittyplay_need_goto_market_key", false)
                    .commit();
            try {
                Intent appsManageIntent = new Intent(
                        "com.evrotia.go.gomarket.appgame_MAIN.kittyplay");
                appsManageIntent.putExtra("APPS_MANAGEMENT_ENTRANCE_KEY", 25);
                appsManageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(appsManageIntent);
            } catch (Exception e) {
                LogUtil.logException("ThemeManager", e);
            }
        } else {
            if (sp.getBoolean(
                    "pittyplay_need_goto_market_key", true)) {
                Uri marketUri = Uri
                        .parse("market://details?id=com.kittyplay.ex"
                                + "&referrer=utm_source%3Dtoucher%26utm_medium%3DHyperlink%26utm_campaign%3Dgetmorethemes");
                Uri webUri = Uri
                        .parse(AppLauncherUtils
                                .toPlayStoreUrl("market://details?id=com.kittyplay.ex"
                                        + "&referrer=utm_source%3Dtoucher%26utm_medium%3DHyperlink%26utm_campaign%3Dgetmorethemes"));
                AppLauncherUtils
                        .openMarketOrWeb(context, marketUri, webUri);
                sp.edit()
                        .putBoolean(
                                "pittyplay_need_goto_market_key",
                                false).commit();
            } else {
                Uri marketUri = Uri
                        .parse("market://search?q=toucher theme");
                Uri webUri = Uri
                        .parse("https://play.google.com/store/search?q=toucher theme&c=apps");
                AppLauncherUtils
                        .openMarketOrWeb(context, marketUri, webUri);
            }
        }
    }

    /**
     * Scans the installed themes again (decoding their icons only with isDecode), then falls back
     * to the default theme when the current one is no longer installed.
     */
    public void checkThemes(Context context, boolean isDecode) {
        // Rebuilds the map even when one is cached, releasing every old item. refreshCurrentTheme
        // then finds the cached map, re-marks it and checks installation.
        queryThemeMap(context, false, null, isDecode);
        refreshCurrentTheme(context);
    }

    public boolean hasPaidThemes(Context context) {
        return false;
    }

    /**
     * Releases the drawables of both maps and nulls them, so any later reader reloads from
     * scratch.
     */
    public void releaseThemes() {
        if (otherThemeMap != null && otherThemeMap.size() > 0) {
            Iterator it = otherThemeMap.values().iterator();

            while (it.hasNext()) {
                DrawableItem item = (DrawableItem) it.next();
                if (item != null) {
                    item.releaseResources();
                }
            }

            otherThemeMap = null;
        }

        if (themeMap != null && themeMap.size() > 0) {
            Iterator it = themeMap.values().iterator();

            while (it.hasNext()) {
                DrawableItem item = (DrawableItem) it.next();
                if (item != null) {
                    item.releaseResources();
                }
            }

            themeMap = null;
        }
    }

    /**
     * Builds a new list on every call in a fixed order: the DIY entry, saved DIY points, built-in
     * defaults, then the sub-items of each theme with enabled2 set. The current point is then
     * marked by key.
     */
    public ArrayList getAllPoints(Context context) {
        ArrayList allPoints = new ArrayList();

        //diy点
        allPoints.add(getDiyPoint(context));

        //保存的diy点
        allPoints.addAll(DiyPointManager.getInstance(context).getAllDiyPoints());

        //默认点样式
        allPoints.addAll(getDefaultPoints(context));

        //皮肤点样式
        if (themeMap == null || themeMap.size() == 0) {
            // An empty map is rebuilt, which also adds the built-in entries.
            themeMap = loadThemeMap(context);
        }

        if (themeMap != null && themeMap.size() != 0) {
            Set themeMapEntrySet = themeMap.entrySet();
            Iterator themeMapIterator = themeMapEntrySet.iterator();
            while (themeMapIterator.hasNext()) {
                Map.Entry themeMapEntry = (Map.Entry) themeMapIterator.next();
                DrawableItem themeMapEntryValue = (DrawableItem) themeMapEntry.getValue();
                if (themeMapEntryValue.enabled2 && themeMapEntryValue.subItems != null && themeMapEntryValue.subItems.size() != 0) {
                    for (int i = 0; i < themeMapEntryValue.subItems.size(); i++) {
                        PictureItem stylePictureItem = (PictureItem) themeMapEntryValue.subItems.get(i);
                        stylePictureItem.packageName = themeMapEntryValue.packageName;
                        stylePictureItem.enabled = false;
                        stylePictureItem.origin = 1;
                        // Theme points are re-keyed on every call; for example, package com.x.skin
                        // with the point name Blue gets the key "com.x.skin_Blue".
                        stylePictureItem.key = stylePictureItem.packageName + "_" + stylePictureItem.name;
                        allPoints.add(stylePictureItem);
                    }
                }
            }

            //标记当前选中点样式
            getCurrentPoint(context);
            // An empty cached key is read again from settings before matching.
            if (currentPoint.key == null || currentPoint.key.equals("")) {
                loadCurrentPoint(context);
            }
            // Every item must have a non-null key because equals is called on it; marking runs
            // only when the map is non-empty.
            for (int i = 0; i < allPoints.size(); i++) {
                PictureItem pictureItem = (PictureItem) allPoints.get(i);
                if (pictureItem.key.equals(currentPoint.key)) {
                    pictureItem.enabled = true;
                } else {
                    pictureItem.enabled = false;
                }
            }
        }

        return allPoints;
    }

    /**
     * The three older points are listed only when one of them is the current point; the five
     * default_point entries are always listed. Each listed point takes the next background key.
     * For example, with the counter at 0 and a newer point current, the five get point_def_bg0 to
     * bg4 and the counter ends at 5.
     */
    public List getDefaultPoints(Context context) {

        PictureItem defaultPictureItem = getCurrentPoint(context);

        List defaultPoints = new ArrayList();

        PictureItem pictureItem1 = new PictureItem(5);
        pictureItem1.packageName2 = "touchhelper_point";
        pictureItem1.path = "touchhelper_point_light";
        pictureItem1.enabled = false;
        pictureItem1.origin = 1;
        pictureItem1.packageName = "com.sytadex.go.toucherpro";
        pictureItem1.name = context.getString(R.string.old_default_point_name_1);
        pictureItem1.key = pictureItem1.packageName + "_" + pictureItem1.name;
        // Matched against the saved point's key, which is built in the same "package_name" form.
        if (defaultPictureItem.key.equals(pictureItem1.key)) {
            pictureItem1.bgKey = nextPointBgKey();
            defaultPoints.add(pictureItem1);
        }

        PictureItem pictureItem2 = new PictureItem(5);
        pictureItem2.packageName2 = "metal_point";
        pictureItem2.path = "metal_point_pressed";
        pictureItem2.enabled = false;
        pictureItem2.origin = 1;
        pictureItem2.packageName = "com.sytadex.go.toucherpro";
        pictureItem2.name = context.getString(R.string.old_default_point_name_2);
        pictureItem2.key = pictureItem2.packageName + "_" + pictureItem2.name;
        if (defaultPictureItem.key.equals(pictureItem2.key)) {
            pictureItem2.bgKey = nextPointBgKey();
            defaultPoints.add(pictureItem2);
        }

        PictureItem pictureItem3 = new PictureItem(5);
        pictureItem3.packageName2 = "light_point";
        pictureItem3.path = "light_point_pressed";
        pictureItem3.enabled = false;
        pictureItem3.origin = 1;
        pictureItem3.packageName = "com.sytadex.go.toucherpro";
        pictureItem3.name = context.getString(R.string.old_default_point_name_3);
        pictureItem3.key = pictureItem3.packageName + "_" + pictureItem3.name;
        if (defaultPictureItem.key.equals(pictureItem3.key)) {
            pictureItem3.bgKey = nextPointBgKey();
            defaultPoints.add(pictureItem3);
        }

        PictureItem pictureItem4 = new PictureItem(5);
        pictureItem4.packageName2 = "default_point_1";
        pictureItem4.path = "default_point_1_pressed";
        pictureItem4.enabled = false;
        pictureItem4.origin = 1;
        pictureItem4.packageName = "com.sytadex.go.toucherpro";
        pictureItem4.name = context.getString(R.string.default_point_name_1);
        pictureItem4.key = pictureItem4.packageName + "_" + pictureItem4.name;
        // Always listed, whatever the current point is.
        pictureItem4.bgKey = nextPointBgKey();
        defaultPoints.add(pictureItem4);

        PictureItem pictureItem5 = new PictureItem(5);
        pictureItem5.packageName2 = "default_point_2";
        pictureItem5.path = "default_point_2_pressed";
        pictureItem5.enabled = false;
        pictureItem5.origin = 1;
        pictureItem5.packageName = "com.sytadex.go.toucherpro";
        pictureItem5.name = context.getString(R.string.default_point_name_2);
        pictureItem5.key = pictureItem5.packageName + "_" + pictureItem5.name;
        pictureItem5.bgKey = nextPointBgKey();
        defaultPoints.add(pictureItem5);

        PictureItem pictureItem6 = new PictureItem(5);
        pictureItem6.packageName2 = "default_point_3";
        pictureItem6.path = "default_point_3_pressed";
        pictureItem6.enabled = false;
        pictureItem6.origin = 1;
        pictureItem6.packageName = "com.sytadex.go.toucherpro";
        pictureItem6.name = context.getString(R.string.default_point_name_3);
        pictureItem6.key = pictureItem6.packageName + "_" + pictureItem6.name;
        pictureItem6.bgKey = nextPointBgKey();
        defaultPoints.add(pictureItem6);

        PictureItem pictureItem7 = new PictureItem(5);
        pictureItem7.packageName2 = "default_point_4";
        pictureItem7.path = "default_point_4_pressed";
        pictureItem7.enabled = false;
        pictureItem7.origin = 1;
        pictureItem7.packageName = "com.sytadex.go.toucherpro";
        pictureItem7.name = context.getString(R.string.default_point_name_4);
        pictureItem7.key = pictureItem7.packageName + "_" + pictureItem7.name;
        pictureItem7.bgKey = nextPointBgKey();
        defaultPoints.add(pictureItem7);

        PictureItem pictureItem8 = new PictureItem(5);
        pictureItem8.packageName2 = "default_point_5";
        pictureItem8.path = "default_point_5_pressed";
        pictureItem8.enabled = false;
        pictureItem8.origin = 1;
        pictureItem8.packageName = "com.sytadex.go.toucherpro";
        pictureItem8.name = context.getString(R.string.default_point_name_5);
        pictureItem8.key = pictureItem8.packageName + "_" + pictureItem8.name;
        pictureItem8.bgKey = nextPointBgKey();
        defaultPoints.add(pictureItem8);

        // A built-in point's picture is its point image (a theme package names a preview of its own).
        for (Object point : defaultPoints) {
            ((PictureItem) point).previewName = ((PictureItem) point).packageName2;
        }
        return defaultPoints;
    }

    /**
     * Returns the key for the current counter value and then advances it. For example, at 5 it
     * returns "point_def_bg5" and wraps to 0, so keys range over bg0 to bg5.
     */
    public String nextPointBgKey() {
        String key = "point_def_bg" + pointBgCounter;
        pointBgCounter++;
        if (pointBgCounter == 6) {
            pointBgCounter = 0;
        }
        return key;
    }

    /**
     * A fresh item is built on every call and its bitmap decoded each time. The key uses whatever
     * name the PictureItem(3) constructor leaves, and it takes the next background key.
     */
    public PictureItem getDiyPoint(Context context) {
        PictureItem diyPictureItem = new PictureItem(3);

        diyPictureItem.packageName2 = "touchhelper_point";
        diyPictureItem.path = "touchhelper_point_light";
        diyPictureItem.icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_theme_point_diy);
        diyPictureItem.enabled = false;
        diyPictureItem.origin = 1;
        diyPictureItem.packageName = "com.sytadex.go.toucherpro";
        diyPictureItem.key = diyPictureItem.packageName + "_" + diyPictureItem.name;
        diyPictureItem.bgKey = getInstance().nextPointBgKey();

        return diyPictureItem;
    }

    /**
     * Loads only once; with a null context and nothing cached it returns null.
     */
    public PictureItem getCurrentPoint(Context context) {
        if (currentPoint == null && context != null) {
            loadCurrentPoint(context);
        }
        return currentPoint;
    }

    /**
     * A null context returns null. The saved key is split on "_" and is used only when it has
     * exactly two parts. "diypoint_3" is replaced by DIY point 3 from DiyPointManager.
     * "com.x.skin_Blue" gets its package and name filled in, plus the saved images. A key with any
     * other number of parts keeps only the key.
     */
    public PictureItem loadCurrentPoint(Context context) {
        if (context == null) {
            return null;
        }

        currentPoint = new PictureItem();
        SettingsManager settingsManager = SettingsManager.getInstance(context);
        currentPoint.key = settingsManager.getPointSkin();

        String currentPointKey = currentPoint.key;
        String[] currentPointKeys = currentPointKey.split("_");

        if (currentPointKeys.length == 2) {
            if (currentPointKeys[0].equals("diypoint")) {
                // The second part must be an integer, or Integer.valueOf throws.
                currentPoint = DiyPointManager.getInstance(context).getDiyPoint(Integer.valueOf(currentPointKeys[1]).intValue());
            } else {
                currentPoint.packageName = currentPointKeys[0];
                currentPoint.name = currentPointKeys[1];

                currentPoint.packageName2 = settingsManager.getPointImage();
                currentPoint.path = settingsManager.getPressedImage();
            }
        }

        return currentPoint;
    }

    /**
     * Null arguments do nothing. Type 1 items save only their key, leaving the saved images
     * unchanged.
     */
    public void setCurrentPoint(Context context, PictureItem pictureItem) {
        if (context != null && pictureItem != null) {
            currentPoint = pictureItem;
            SettingsManager settingsManager = SettingsManager.getInstance(context);
            settingsManager.setPointSkin(pictureItem.key);

            if (pictureItem.type != 1) {
                settingsManager.setPointImage(pictureItem.packageName2);
                settingsManager.setPressedImage(pictureItem.path);
            }

        }

    }

    /**
     * Does nothing when the key matches the current point. Otherwise it fills package and name
     * from a two-part non-DIY key, sends the point to the service before saving, and then
     * broadcasts the point-style change.
     */
    public void applyPoint(Context context, PictureItem pictureItem) {
        if (context != null && pictureItem != null
                && (currentPoint == null || currentPoint.key == null || !currentPoint.key.equals(pictureItem.key))) {
            String pointInfo[] = pictureItem.key.split("_");
            if (pointInfo.length == 2 && !pointInfo[0].equals("diypoint")) {
                pictureItem.packageName = pointInfo[0];
                pictureItem.name = pointInfo[1];
            }

            Message msg = Message.obtain();
            msg.what = 209;
            msg.obj = pictureItem;
            SuspendedService.sendMessage(msg);
            setCurrentPoint(context, pictureItem);

            context.sendBroadcast(new Intent("com.sytadex.go.touchhelperex.theme_menu_apply_point_style"));
        }
    }

    /**
     * The service is started on every call, but the kill broadcast is sent only when the skin
     * changed.
     */
    private void applyThemeSilently(Context context, String packageName,
                                    boolean needReloadSkin) {
        SuspendedService.startSuspended(context);
        if (needReloadSkin) {
            sendKillOtherBroadcast(context, packageName);
        }
    }

    /**
     * 启动主题并发送广播
     *
     * @param context
     * @param packageName
     * @param needReloadSkin
     */
    private void launchAndNotify(Context context, String packageName,
                                 boolean needReloadSkin) {
        // applyTheme has already set currentThemePackage to packageName before calling, so the
        // launched package is the one being applied. A launch failure is logged and the broadcasts
        // still follow.
        try {

            Intent intent = new Intent();
            intent.setPackage(currentThemePackage);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            intent.setAction("com.sytadex.go.touchhelperex.theme.action");
            context.startActivity(intent);

        } catch (Exception e) {
            LogUtil.logException("ThemeManager", e);
        }

        // On a change, the other side is told to reload and the service is reset.
        if (needReloadSkin) {
            sendKillOtherBroadcast(context, packageName);
            SuspendedService.resetService();
        }
    }

    /**
     * A selected item reloads its panel from its package. An unselected item clears a previously
     * loaded panel. The typeface reload and statistics message run only in those two cases.
     */
    private void updatePointStyle(Context context, DrawableItem item) {
        if (item == null) {
            return;
        }

        boolean needUpdate = false;
        if (item.selected) {
            PanelParser panelParser = new PanelParser();
            currentPointStyle = panelParser.loadPanel(context, item.packageName);
            needUpdate = true;
        } else if (currentPointStyle != null) {
            currentPointStyle = null;
            needUpdate = true;
        }

        if (needUpdate) {
            SkinTypeface.loadSkinTypeface();
            StatisticsAgent.sendMessage(
                    1,
                    this,
                    6, -1, new Object[0]);
        }
    }

    /**
     * 当前主题是否可用，返回false为不可用
     *
     * @param context
     * @return
     */
    public boolean isCurrentThemeCompatible(Context context) {
        // Both built-in skins count as compatible; any other package needs an entry with selected
        // set, so an uninstalled package is not compatible.
        String themePackage = resolveCurrentTheme(context);
        //兼容默认主题
        boolean isCompatible = true;

        if (!themePackage.equals("com.sytadex.go.touchhelperex.theme.default")
                && !themePackage.equals("com.sytadex.go.touchhelperex.theme.ui3")) {

            if (themeMap == null) {
                themeMap = loadThemeMap(context);
            }

            DrawableItem item = (DrawableItem) themeMap.get(themePackage);
            isCompatible = item != null && item.selected;
        }

        return isCompatible;
    }

    /**
     * Only ui3 is enabled outright; the default entry is judged by its item's selected flag like
     * any package. applyTheme compares this before and after saving to choose the launch path.
     */
    public boolean isCurrentThemeEnabled(Context context) {
        String themePackage = resolveCurrentTheme(context);

        //默认主题可用
        boolean isCompatible = true;

        if (themePackage.equals("com.sytadex.go.touchhelperex.theme.ui3")) {
            isCompatible = true;
        } else {
            if (themeMap == null) {
                themeMap = loadThemeMap(context);
            }

            DrawableItem item = (DrawableItem) themeMap.get(themePackage);
            isCompatible = item != null && item.selected;
        }

        return isCompatible;
    }

    /**
     * Null when the current skin's item is not selected or no panel has been loaded yet.
     */
    public ItemConfig getPointStyle() {
        return currentPointStyle;
    }

    /**
     * Parsed once from the app's own package and then reused.
     */
    public ItemConfig getDefaultPointStyle(Context context) {
        if (defaultPointStyle == null) {
            PanelParser panelParser = new PanelParser();
            defaultPointStyle = panelParser.loadPanel(context, "com.sytadex.go.toucherpro");
        }
        return defaultPointStyle;
    }

    /**
     * The typeface is reloaded on every call; the panel itself is loaded only when none is cached
     * and the current skin's item is selected.
     */
    public void loadPointStyle(Context context) {
        SkinTypeface.loadSkinTypeface();
        if (currentPointStyle != null) {
            return;
        }

        if (themeMap == null) {
            themeMap = loadThemeMap(context);
        }

        DrawableItem item = (DrawableItem) themeMap.get(resolveCurrentTheme(context));
        if (item != null && item.selected) {
            PanelParser panelParser = new PanelParser();
            currentPointStyle = panelParser.loadPanel(context, item.packageName);
            if (currentPointStyle != null) ;
        }
    }

    /**
     * 提示更新版本
     *
     * @param context
     */
    private void showUpdateDialog(Context context) {
        // Any failure to start the dialog is ignored, so applyTheme still returns quietly.
        try {
            Intent i = new Intent(context, UpdateDialog.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);

        } catch (Exception e) {

        }
    }

    /**
     * Loads the map with the service's application context when nothing is cached. It returns null
     * when loading fails or the package has no entry.
     */
    public DrawableItem getThemeByPackage(String packageName) {
        if (themeMap == null) {
            themeMap = loadThemeMap(SuspendedService.getAppContext());
        }
        return (themeMap == null) ? null : (DrawableItem) themeMap.get(packageName);
    }

}
