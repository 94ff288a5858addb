/*
 * Provides the switch that mounts and unmounts the external SD card through the platform mount
 * service, which it reaches by reflection. The constructor resolves the service and its methods
 * into fields once, then registers a media receiver. Any field that cannot be resolved stays null,
 * and the operation that needs it returns early, falls back to a status broadcast, or reports
 * false. toggle reads the mass-storage and mount state to choose between showing a toast,
 * unmounting and mounting. The resulting state goes out as broadcast intents with a STATUS extra.
 */
package com.sytadex.go.touchhelperex.switcher.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.utils.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * SD卡挂载开关对象
 */
class SdVolumeHandler implements SwitchHandler{
	private static final String TAG = "StorageManager";
	/**
	 * Read once when the class loads and passed as the volume path to both mountVolume and
	 * unmountVolume.
	 */
	private static final String sdPath = Environment.getExternalStorageDirectory()
	    .toString();
	/**
	 * Reflection handles filled in by initReflection. Each one stays null when a lookup it depends
	 * on fails, and the methods that use a Method field check it for null first.
	 */
	private Class mountServiceClass = null;
    private Class serviceManagerClass = null;
    private Object mountService = null;
    Method getServiceMethod = null;
    Class mountStubClass = null;
    Method asInterfaceMethod = null;
    Object mountServiceBinder = null;
    Method registerListenerMethod = null;
    Method unregisterListenerMethod = null;
    Method isUsbMassStorageConnectedMethod = null;
    Method unmountVolumeMethod = null;
    Method mountVolumeMethod = null;
    Method getVolumeStateMethod = null;
    Class mountListenerClass = null;
    Class mountListenerStubClass = null; 
	/**
	 * Message 0 triggers broadcastStatus. toggle posts it 5 seconds after an unmount, and the
	 * media receiver removes it when a real media event arrives first. The no-argument Handler
	 * constructor binds it to the looper of the thread that creates this object.
	 */
	private Handler statusHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
            	broadcastStatus();
            	break;
            }
        }
    };
	Method isUsbMassStorageEnabledMethod = null;
    Method setUsbMassStorageEnabledMethod = null;
	
	Context context;
	SdMediaReceiver mediaReceiver;
	
	
	/**
	 * Reflection failures are caught and logged so that the media receiver is still registered.
	 * The receiver stays registered until release is called.
	 */
	public SdVolumeHandler(Context context)
	{
		this.context = context;
		try {
			initReflection();
		} catch (Exception e) {
			LogUtil.logException(TAG, e);
	    }
		
		mediaReceiver = new SdMediaReceiver();
		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		filter.addAction(Intent.ACTION_MEDIA_SHARED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		filter.addAction("android.intent.action.ACTION_MEDIA_UNMOUNTED");
		filter.addAction("android.intent.action.ACTION_MEDIA_BAD_REMOVAL");
		// Media intents carry a file: URI for the volume. A filter without a data scheme matches
		// only intents with no data, so without this line none of these actions would be received.
		filter.addDataScheme("file");
		context.registerReceiver(mediaReceiver, filter);
	}
	
	/**
	 * Resolves the mount service in a chain where each step needs the one before it. It looks up
	 * the IMountService, ServiceManager and IMountServiceListener classes by name, gets the binder
	 * from ServiceManager.getService("mount"), wraps that binder with
	 * IMountService$Stub.asInterface, and finally picks the IMountService methods by name. A
	 * failed step is logged and leaves its field null, which skips every step that depends on it.
	 */
	private void initReflection()
	{   
        // Classes
        try {
			mountServiceClass = Class.forName("android.os.storage.IMountService");
		} catch (ClassNotFoundException e) {
			LogUtil.logException(TAG, e);
		}

        try {
            serviceManagerClass = Class.forName("android.os.ServiceManager");
        } catch (ClassNotFoundException e) {
        	LogUtil.logException(TAG, e);
        }
        
        try {
			mountListenerClass = Class.forName("android.os.storage.IMountServiceListener");
		} catch (ClassNotFoundException e) {
			LogUtil.logException(TAG, e);
		}

        Class[] serviceManagerMethodsArguments = new Class[1];
        serviceManagerMethodsArguments[0] = String.class;
        if (serviceManagerClass != null) {
	        try {
	            getServiceMethod = serviceManagerClass.getMethod("getService", serviceManagerMethodsArguments );
	        } catch (SecurityException e) {
	        	LogUtil.logException(TAG, e);
	        } catch (NoSuchMethodException e) {
	        	LogUtil.logException(TAG, e);
	        }
        }

        if (mountServiceClass != null) {
	        // getClasses returns the public member classes, and the nested Stub is picked from
	        // among them by its binary name.
	        Class[] mountStubClasses = mountServiceClass.getClasses();
	        int size = mountStubClasses.length;
	        String name = new String();
	        for(int i = 0; i < size; i++) {
	        	name = mountStubClasses[i].getName();
	        	if (name.equals("android.os.storage.IMountService$Stub") || name == "android.os.storage.IMountService$Stub") {
	        		mountStubClass = mountStubClasses[i];
	        		break;
	        	}
	        }
        }
        
        if (mountListenerClass != null) {
	        Class[] mountListenerClasses = mountListenerClass.getClasses();
	        int size = mountListenerClasses.length;
	        String name = new String();
	        for(int i = 0; i < size; i++) {
	        	name = mountListenerClasses[i].getName();
	        	if (name.equals("android.os.storage.IMountServiceListener$Stub") || name == "android.os.storage.IMountServiceListener$Stub") {
	        		mountListenerStubClass = mountListenerClasses[i];
	        		break;
	        	}
	        }
        }
        // Methods
	        
        Object[] arrayOfServiceManagerMethodsArguments = new Object[1];
        arrayOfServiceManagerMethodsArguments[0] = "mount";

        if (getServiceMethod != null) {
	        try {
	            // This is a static call, so the receiver argument is null. The result is the raw
	            // binder of the service registered as "mount".
	            mountServiceBinder = getServiceMethod.invoke(null, arrayOfServiceManagerMethodsArguments);
	        } catch (IllegalArgumentException e) {
	        	LogUtil.logException(TAG, e);
	        } catch (IllegalAccessException e) {
	        	LogUtil.logException(TAG, e);
	        } catch (InvocationTargetException e) {
	        	LogUtil.logException(TAG, e);
	        }
        }
        
        if (mountStubClass != null) {
        	Method[] mountStubMethods = mountStubClass.getMethods();
            int size = mountStubMethods.length;
            Method method = null;
            String methodName = new String();
            for (int i = 0; i < size; i++) {
            	method = mountStubMethods[i];
            	methodName = method.getName();
            	// Takes the first method named asInterface without checking its parameter types.
            	if (methodName.equals("asInterface")) {
            		asInterfaceMethod = mountStubMethods[i];
            		break;
            	}
            }
        }
        
        if (asInterfaceMethod != null) {
	        try {
	            mountService = asInterfaceMethod.invoke(null, mountServiceBinder);
	        } catch (IllegalArgumentException e) {
	        	LogUtil.logException(TAG, e);
	        } catch (IllegalAccessException e) {
	        	LogUtil.logException(TAG, e);
	        } catch (InvocationTargetException e) {
	        	LogUtil.logException(TAG, e);
	        }
        }
        
        // Method lookup is skipped unless a service object was obtained, so every method field
        // stays null when the binder could not be wrapped.
        if (mountService != null && mountServiceClass != null) { 
	    	Method[] methods = mountServiceClass.getMethods();
	        int size = methods.length;
	        Method method = null;
	        String methodName = new String();
	        for(int i = 0; i < size; i++) {
	        	method = methods[i];
	        	methodName = method.getName();
	        	// There is no break, and each match overwrites the field, so when a name is
	        	// overloaded the last one returned by getMethods is kept.
	        	if (methodName.equals("setUsbMassStorageEnabled")) setUsbMassStorageEnabledMethod = method;
	        	if (methodName.equals("isUsbMassStorageEnabled")) isUsbMassStorageEnabledMethod = method;
	        	if (methodName.equals("isUsbMassStorageConnected")) isUsbMassStorageConnectedMethod = method;
	        	if (methodName.equals("registerListener")) registerListenerMethod = method;
	        	if (methodName.equals("unmountVolume")) unmountVolumeMethod = method;
	    		if (methodName.equals("mountVolume")) mountVolumeMethod = method;
	    		if (methodName.equals("getVolumeState")) getVolumeStateMethod = method;
	        }
        }
	}
	
	/**
	 * Does nothing where the system has no mount service; the state is broadcast again later.
	 */
	private void unmountSdVolume() {
		if (unmountVolumeMethod == null) {
			return;
		}
		// The array length must equal the resolved method's parameter count, otherwise invoke
		// throws IllegalArgumentException, which is only logged. For example, on SDK 13 the call
		// gets (sdPath, false), and on SDK 14 it gets (sdPath, false, false).
		Object[] args;
		//unmountVolume的参数个数随系统版本不同
		if (Build.VERSION.SDK_INT <= 13){ 
			args = new Object[2];
			args[0] = sdPath;
			args[1] = Boolean.valueOf(false);
		} else {
			args = new Object[3];
			args[0] = sdPath;
			args[1] = Boolean.valueOf(false);
			args[2] = Boolean.valueOf(false);
		}
		
	    try {
	    	// Failures are only logged. The switch state is brought up to date later by the media
	    	// receiver or by the delayed message that toggle posts.
	    	unmountVolumeMethod.invoke(mountService, args);
	    } catch (IllegalArgumentException e) {
	    	LogUtil.logException(TAG, e);
	    } catch (IllegalAccessException e) {
	    	LogUtil.logException(TAG, e);
	    } catch (InvocationTargetException e) {
	    	LogUtil.logException(TAG, e);
	    }
	}
	
	/**
	 * Where the system has no mount service, only the state is broadcast again.
	 */
	private void mountSdVolume() {
		if (mountVolumeMethod == null) {
			broadcastStatus();
			return;
		}
		Object[] args = new Object[1];
		args[0] = sdPath;
	    try {
	    	// On success nothing is broadcast here; the media receiver reports the new state when
	    	// the system announces the mount.
	    	mountVolumeMethod.invoke(mountService, args);
	    } catch (IllegalArgumentException e) {
	    	LogUtil.logException(TAG, e);
	    } catch (IllegalAccessException e) {
	    	LogUtil.logException(TAG, e);
	    } catch (InvocationTargetException e) {
	    	LogUtil.logException(TAG, e);
	    }
	}
	
	/**
	 * Returns false both when the card is not shared and when the method is unresolved or the call
	 * fails, so callers cannot tell these cases apart.
	 */
	public boolean isUsbMassStorageEnabled() {
	    if (isUsbMassStorageEnabledMethod != null) {
	        try {
	            return (Boolean) isUsbMassStorageEnabledMethod.invoke(mountService);
	        } catch (IllegalArgumentException e) {
	        	LogUtil.logException(TAG, e);
	        } catch (IllegalAccessException e) {
	        	LogUtil.logException(TAG, e);
	        } catch (InvocationTargetException e) {
	        	LogUtil.logException(TAG, e);
	        }
	    }
	    return false;
	}
	
	public Boolean isExternalStorageMounted() {
    	String stat = Environment.getExternalStorageState();
    	// MEDIA_CHECKING counts as mounted, so toggle unmounts a card that is still being checked
    	// after insertion rather than mounting it.
    	boolean mounted = stat.equals(Environment.MEDIA_MOUNTED) || stat.equals(Environment.MEDIA_CHECKING); 
    	return mounted;
    }
	
	/**
	 * Reports the USB mass-storage state under the same action the USB mass-storage switch uses:
	 * STATUS is 1 while shared and 0 otherwise. Below SDK 8 it adds no STATUS extra and sets the
	 * intent flags to 2 instead.
	 */
	public void broadcastSdMountChange() {
		Intent intent = new Intent("touch_helper_switch_sd_mount_change");
		if (Build.VERSION.SDK_INT < 8) {
            intent.setFlags(2);
        } else {
        	if (isUsbMassStorageEnabled()) {
    			intent.putExtra("STATUS", 1);
    		} else {
    			intent.putExtra("STATUS", 0);
    		}
        }
        context.sendBroadcast(intent);
	}
	
	@Override
	public void toggle() {
        // Below SDK 8 nothing is changed: the current state is re-sent, and a tip string goes out
        // as a toast request broadcast.
        if (Build.VERSION.SDK_INT < 8) {
            broadcastStatus();
            Intent ti = new Intent("com.sytadex.go.launcherex.gowidget.framework.ACTION_GO_WIDGET_TOAST_SWITCH");
            ti.putExtra("extra_toast_string", context
            .getResources().getString(R.string.sdk_volume_func_tips));
            context.sendBroadcast(ti);
        } else {
        	// While the card is shared over USB it is left alone. A toast is shown and the current
        	// state is re-sent, so the switch does not show a change.
        	if (isUsbMassStorageEnabled()){
        		Intent mToastIntent = new Intent(context, ToastActivity.class);
    			mToastIntent.putExtra("stringId", R.string.sdk_sd_in_mass);
    			mToastIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			context.startActivity(mToastIntent);
        		//通知修改其他处理。
        		broadcastStatus();
        	} else {
        		// A mounted or checking card is unmounted; otherwise a mount is requested.
        		if (isExternalStorageMounted()) {
        			unmountSdVolume();
        			// Removing first leaves at most one pending status message, so repeated taps
        			// within 5000 ms push the broadcast back instead of stacking it. The delayed
        			// broadcast reports the state even if no media intent ever arrives.
        			statusHandler.removeMessages(0);
        			statusHandler.sendEmptyMessageDelayed(0, 5000);
        		} else {
        			mountSdVolume();
        		} 
        	}
        }
	}

	@Override
	public void broadcastStatus() {
		Intent intent = new Intent("touch_helper_switch_sd_volume_mount_change");
		if (Build.VERSION.SDK_INT < 8) {
			intent.putExtra("STATUS", 2);
		} else {
        	if (isExternalStorageMounted()) {
    			intent.putExtra("STATUS", 1);
    		} else {
    			intent.putExtra("STATUS", 0);
    		}
        }
        context.sendBroadcast(intent);
	}
	
	@Override
	public void release() {
		if (mediaReceiver != null) {
			context.unregisterReceiver(mediaReceiver);
			mediaReceiver = null;
		}
	}

	@Override
	public int getType() {
		// Matches the id the factory builds this handler for, and the factory caches the handler
		// under this value.
		return 3;
	}
	
	/**
	 * Any matching media event cancels the pending delayed status message and immediately sends
	 * both the mount state and the mass-storage state.
	 */
	class SdMediaReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			statusHandler.removeMessages(0);
			broadcastStatus();
			broadcastSdMountChange();
		}	
		
	}
}
