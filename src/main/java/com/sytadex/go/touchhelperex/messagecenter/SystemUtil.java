/*
 * Static device and environment helpers for the message center. The main one is a random device id
 * kept both in preferences and in a file on external storage. The others cover external-storage
 * text I/O and checks for connectivity, installed packages, SIM or locale country, and app
 * launching. getOrCreateRandomId drives the private id helpers and keeps the two copies in step,
 * generating a new id only when both copies are missing.
 */
package com.sytadex.go.touchhelperex.messagecenter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.sytadex.go.touchhelperex.global.ExternalPaths;
import com.sytadex.go.touchhelperex.themescan.utils.FileUtil;
import com.sytadex.go.touchhelperex.mc.message.util.MessageUtils;
import com.sytadex.go.touchhelperex.mc.message.util.PrefsHelper;

import java.io.File;
import java.io.FileInputStream;
import java.util.Locale;
import java.util.Random;

import org.apache.http.util.EncodingUtils;

public class SystemUtil {
    private static SystemUtil instance = null;

    private static Context mContext = null;
 	/**
 	 * The file copy of the random id. It is read and written only while external storage is
 	 * mounted.
 	 */
 	private static final String deviceIdFilePath = ExternalPaths.GoThemePaths.externalRoot + "/Toucher/statistics/statistics" + "/deviceId.txt"; // 存放设备ID


    /**
     * Returns MessageUtils' saved uid, which is a different value from the random id below.
     */
    public static String getDeviceId(Context context) {
    	return MessageUtils.getSavedUid(context);
    }
    
    /**
	 * 获取随机deviceId
	 */
	public static String getOrCreateRandomId(Context context) {
		String randomDeviceId = readStoredRandomId(context);
		// This branch runs when preferences hold only the default that readStoredRandomId returns
		// for a missing entry. In that case the file copy is tried first, a new id is generated if
		// that fails, and the result is written back to preferences.
		if (randomDeviceId != null && randomDeviceId.equals("0000000000000000")) {
			// 从其他地方去获取ID
			randomDeviceId = readRandomIdFromFile();
			if (randomDeviceId == null) {
		
				try{
			      final long startTime = SystemClock.elapsedRealtime();
			       Random random = new Random();
			       long id = random.nextLong();
			       // Long.MIN_VALUE is drawn again because Math.abs would leave it negative.
			       while ( id == Long.MIN_VALUE) {
			           id = random.nextLong();
			       }
			       id = Math.abs(id);
			       // The elapsed realtime is added to the non-negative random value; for example,
			       // 42 plus 1000 ms gives "1042".
			       randomDeviceId = String.valueOf((id + startTime));
			       saveRandomIdToFile(randomDeviceId);
			        	
				}catch(Exception e){
					e.printStackTrace();
					// If generation or saving throws, the id is returned without being stored in
					// preferences and may still be null.
					return randomDeviceId;
				}

			}
			
			try {
				
				storeRandomId(context, randomDeviceId);
			}catch(Exception e){
					e.printStackTrace();
			}
		} else if (readRandomIdFromFile() == null) {
			saveRandomIdToFile(randomDeviceId);
		}

		return randomDeviceId;
	}

	private static String readStoredRandomId(Context context) {
		PrefsHelper prefsHelper = new PrefsHelper(context, "randomdeviceid",
				Context.MODE_PRIVATE);

		return prefsHelper.getString("random_device_id", "0000000000000000");

	}
	
	private static String readRandomIdFromFile() {
		return readSdCardFile(deviceIdFilePath);
	}
	
	// 读SDCard的文件
	private static String readSdCardFile(String fileName) {
		// Returns null when storage is not mounted or the read throws. The bytes are decoded with
		// the platform default charset.
		try {
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				return null;
			}
				byte[] b = FileUtil.readBytes(fileName);
	
				return new String(b);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private static void saveRandomIdToFile(String randomDeviceId) {
		writeSdCardFile(randomDeviceId, deviceIdFilePath);
	}

		
	private static void storeRandomId(Context context, String id) {
		PrefsHelper prefsHelper = new PrefsHelper(context, "randomdeviceid",
				Context.MODE_PRIVATE);

		prefsHelper.putString("random_device_id", id);

		prefsHelper.commit2();
	}
		
	/**
	 * Does nothing for a null string or unmounted storage. Write errors are printed rather than
	 * thrown.
	 */
	public static void writeSdCardFile(String sourceStr, String fileName) {
		try {

			if ((sourceStr != null )&& Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
					FileUtil.writeBytes(sourceStr.getBytes(), fileName);
			
			}
		} catch (Exception e) {
		
			e.printStackTrace();
		}

	}
	
	/**
	 * 获取指定路径文本文件内容。
	 */
	public static String readTextFile(String szPath) {
		// Returns an empty string when storage is unmounted, the file is absent or reading fails.
		// The buffer is sized from available(), filled by a single read and decoded as UTF-8.
		String fileContent = "";
		try {

			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {// sdcard为可读可写模式
				File f = new File(szPath);
				if (f.exists()) {
					FileInputStream stream = new FileInputStream(szPath);
					int size = stream.available();
					byte[] buffer = new byte[size];
					stream.read(buffer);
					fileContent = EncodingUtils.getString(buffer, "UTF-8");
					stream.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileContent;
	}
	
	
	
	/**
	 * True only when there is a context, a ConnectivityManager and an active network that reports
	 * itself connected.
	 */
	public static boolean isNetworkConnected(Context context) {
	    if (context != null) {
	        ConnectivityManager connectivityManager = (ConnectivityManager) context
	                .getSystemService(Context.CONNECTIVITY_SERVICE);
	        if (connectivityManager != null) {
	            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
	            if (info != null && info.isConnected()) {
	                return true;
	            }
	        }
	    }
	    return false;
	}
	public static boolean isMarketInstalled(Context ctx) {
		return isPackageInstalled(ctx, "com.android.vending");
	
	}
	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed. That, any
	 * other failure, or a null argument yields false.
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
		boolean flag = false;
		if (context != null && packageName != null) {
			try {
				PackageManager pm = context.getPackageManager();
				pm.getPackageInfo(packageName, PackageManager.GET_SHARED_LIBRARY_FILES);
				flag = true;
			} catch (PackageManager.NameNotFoundException e) {
				flag = false;
			} catch (Exception e) {
				flag = false;
			}
		}
		
		return flag;
	}
	/**
	 * With a ready SIM and a non-empty operator code, the operator prefix decides. Otherwise the
	 * default locale's country decides, matching when it contains CN.
	 */
	public static boolean isInChina(Context context) {
	     boolean result = false;
	     if (context != null) {
	          TelephonyManager telephonyManager = (TelephonyManager) context
	                    .getSystemService(Context.TELEPHONY_SERVICE);

	          // 如果安装了SIM卡则用SIM卡判断国家

	          boolean isSimReady = telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
	          String simOperator = telephonyManager.getSimOperator();
	          if (!isSimReady || TextUtils.isEmpty(simOperator)) {

	               String country = Locale.getDefault().getCountry();
	               if (country != null && country.contains("CN")) {

	                    result = true;

	               }

	          } else {
				if (simOperator.startsWith("460")) { // 如果SIM卡国家是CN
					result = true; // 支持
				}
	          }
	     }
	     return result;
	}

	/**
	 * Returns true whenever a launch intent exists, even if startActivity then throws.
	 */
	public static boolean launchPackage(Context context, String packageName) {
		boolean flag = false;
		Intent i = getLaunchIntent(context, packageName);
		if (i != null) {
			flag = true;
			try {
				context.startActivity(i);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	
		return flag;
	}
	/**
	 * A null context throws IllegalArgumentException. The do-while(false) block lets a null
	 * package name or a null PackageManager break out with a null result.
	 */
	public static Intent getLaunchIntent(Context context, String packageName) {
		if (context == null) {
			throw new IllegalArgumentException("context can not be null");
		}
		Intent localIntent = null;
		do {
			if (packageName == null) {
				break;
			}
			PackageManager localPackageManager = context.getPackageManager();
			if (localPackageManager == null) {
				break;
			}
			localIntent = localPackageManager.getLaunchIntentForPackage(packageName);
		} while (false);
		return localIntent;
	}
}
