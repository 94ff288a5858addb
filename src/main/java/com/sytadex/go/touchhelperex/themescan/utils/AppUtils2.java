/*
 * Static helpers that query the PackageManager and system services about installed packages, the
 * default home app, the system flag and lock state, plus a guarded activity launch. The helpers do
 * not depend on one another except that isGooglePlayInstalled delegates to isPackageInstalled.
 * isSystemApp and hasLauncherActivity take their context from TouchHelperApplication, so they need
 * that application context to exist.
 */
package com.sytadex.go.touchhelperex.themescan.utils;

import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.sytadex.go.touchhelperex.global.TouchHelperApplication;

import java.util.List;

public class AppUtils2 {
    /**
     * Presence is judged only by whether getPackageInfo returns without throwing. A null context
     * or name, an unknown package or any other exception all yield false.
     */
    public static boolean isPackageInstalled(Context context, String packageName){
        boolean installed = false;
        try{
            if( context == null || packageName == null){
                return installed;
            }
            PackageManager pm = context.getPackageManager();
            pm.getPackageInfo(packageName, PackageManager.GET_SHARED_LIBRARY_FILES);
            installed = true;
        }catch(PackageManager.NameNotFoundException e){
            installed = false;
        }catch(Exception e){
            installed = false;
        }
        return installed;
    }
    /**
     * startActivity in try catch
     */
    public static void startActivitySafely(Context context, Intent intent) {
        // A null context is ignored silently, with nothing logged.
        if (context == null) {
            return;
        }

        // Only these two exception types are caught and logged; any other runtime exception from
        // startActivity still reaches the caller.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("AppUtils", "saveStartActivity err " + e.getMessage());
        } catch (SecurityException e) {
            Log.e("AppUtils", "saveStartActivity err " + e.getMessage());
        }
    }

    public static boolean isGooglePlayInstalled(Context context) {
        // Looks up the Play Store by its package name through isPackageInstalled, so it inherits
        // the same false-on-error rules.
        return isPackageInstalled(context, "com.android.vending");
    }

    /**
     * Resolves the MAIN/HOME intent to the activity the system would pick by default. There is no
     * null check here, so the context must be non-null.
     */
    public static String getDefaultHomePackage(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        PackageManager pm = context.getPackageManager();
        ResolveInfo info = pm.resolveActivity(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null || info.activityInfo == null) {
            return null;
        }

        String defaultPkg = info.activityInfo.packageName;;
        // A result owned by the "android" package is the platform itself rather than a chosen home
        // app, so it is reported as having no default.
        if (defaultPkg.equals("android")) {
            return null;
        }

        return defaultPkg;
    }

    /**
     * True only when the package exists and its FLAG_SYSTEM bit is set. For an unknown package the
     * trace is printed and the result is false.
     */
    public static boolean isSystemApp(String pkgName) {
        boolean result = false;

        PackageManager pm = TouchHelperApplication.getAppContext().getApplicationContext().getPackageManager();
        PackageInfo pkg;
        try {
            pkg = pm.getPackageInfo(pkgName, PackageManager.GET_CONFIGURATIONS);

            if ((pkg.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                result = true;
                return result;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Despite its name, this queries activities of the package that match MAIN with the HOME
     * category. It returns true when at least one exists, and false on an empty result or any
     * exception.
     */
    public static boolean hasLauncherActivity(String pkg) {
        try {
            Intent i = new Intent(Intent.ACTION_MAIN, null);
            i.addCategory(Intent.CATEGORY_HOME);
            i.setPackage(pkg);
            final Context context = TouchHelperApplication.getAppContext().getApplicationContext();
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> list = pm.queryIntentActivities(i, 0);
            if (list == null || list.size() <= 0) {
                return false;
            }

            ResolveInfo info = list.iterator().next();
            return info != null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * getSystemService runs outside the try, so the context must be non-null. Any failure inside
     * the try, including a null manager, leaves the result false.
     */
    public static boolean isKeyguardLocked(Context context) {
        KeyguardManager km =
            (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        boolean isLocked = false;
        try {
            isLocked =  km.inKeyguardRestrictedInputMode();
        } catch (Exception e){
            e.printStackTrace();
        }
        return isLocked;
    }

    /**
     * The Android release the device runs, as the statistics line reports it.
     */
    public static String getSystemVersion(Context context) {
        // The context is not used; the value is read straight from the Build constant.
        return android.os.Build.VERSION.RELEASE;
    }
}
