/*
 * Provides the switch that shares the SD card over USB mass storage. It uses the same reflection
 * chain as the SD mount switch to reach the platform mount service. toggle checks the USB
 * connection and the card state, then enables sharing on the calling thread or disables it on a
 * background AsyncTask. State goes out on two broadcast actions, the same ones the SD mount switch
 * sends: broadcastStatus reports whether mass storage is on, and broadcastVolumeState reports
 * whether the card is mounted. A media receiver re-sends both on each media event.
 */
package com.sytadex.go.touchhelperex.switcher.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.utils.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * usb mass storage开关对象
 */
class UsbMassStorageHandler implements SwitchHandler{
	private static final String TAG = "StorageManager";
	
	/**
	 * Reflection handles set by initReflection. Each one stays null when a lookup it depends on
	 * fails, and the methods that use a Method field check it for null first.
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
	 * Message 0 re-sends the volume state, and the media receiver removes any pending message 0
	 * before broadcasting. The no-argument constructor binds the handler to the looper of the
	 * thread that creates this object.
	 */
	private Handler statusHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
            	broadcastVolumeState();
            	break;
            }
        }
    };
	Method isUsbMassStorageEnabledMethod = null;
    Method setUsbMassStorageEnabledMethod = null;
	
	Context context;
	UsbMediaReceiver mediaReceiver;
	
	
	/**
	 * Reflection failures are logged so that the media receiver is still registered. The receiver
	 * stays registered until release is called.
	 */
	public UsbMassStorageHandler(Context context)
	{
		this.context = context;
		try {
			initReflection();
		} catch (Exception e) {
			LogUtil.logException(TAG, e);
	    }
		
		mediaReceiver = new UsbMediaReceiver();
		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		filter.addAction(Intent.ACTION_MEDIA_SHARED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		filter.addAction("android.intent.action.ACTION_MEDIA_UNMOUNTED");
		filter.addAction("android.intent.action.ACTION_MEDIA_BAD_REMOVAL");
		// Media intents carry a file: URI. Without a data scheme the filter would match none of
		// them.
		filter.addDataScheme("file");
		context.registerReceiver(mediaReceiver, filter);
	}
	
	/**
	 * Looks up the classes by name, gets the binder from ServiceManager.getService("mount"), wraps
	 * it with IMountService$Stub.asInterface, and then picks the IMountService methods by name. A
	 * failed step leaves its field null, and the steps that depend on it are skipped.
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
	            // This is a static call; the result is the raw binder registered under "mount".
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
            	// The first method named asInterface is used, whatever its parameters.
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
        
        // Method fields are filled only once a service object exists.
        if (mountService != null && mountServiceClass != null) { 
	    	Method[] methods = mountServiceClass.getMethods();
	        int size = methods.length;
	        Method method = null;
	        String methodName = new String();
	        for(int i = 0; i < size; i++) {
	        	method = methods[i];
	        	methodName = method.getName();
	        	// Each match overwrites the field without a break, so for an overloaded name the
	        	// last method returned by getMethods wins.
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
	 * Calls setUsbMassStorageEnabled(true) on the calling thread. When the method is unresolved
	 * nothing happens and nothing is broadcast. When the call throws, the current state is re-sent
	 * so the switch shows what the system reports.
	 */
	public void enableUsbMassStorage() {
        try {
            Object[] args = new Object[1];
            args[0] = Boolean.valueOf(true);
            if (setUsbMassStorageEnabledMethod != null) {
            	setUsbMassStorageEnabledMethod.invoke(mountService, args);
            }
        } catch (Exception e) {
        	LogUtil.logException(TAG, e);
        	//通知修改其他处理。
        	broadcastStatus();
        }
    }
	
	/**
	 * Turning sharing off goes through UsbToggleTask, so the binder call runs off the calling
	 * thread. Nothing happens when the method is unresolved.
	 */
	public void disableUsbMassStorageAsync() {
        if (setUsbMassStorageEnabledMethod != null) {
        	new UsbToggleTask(setUsbMassStorageEnabledMethod, mountService).execute();
        }
    }
	
	/**
	 * Returns false when the method is unresolved or the call fails, the same result as when
	 * sharing is off.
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
	
	/**
	 * Logs the result under the "ouTest" tag. Returns false when the method is unresolved or the
	 * call fails, and toggle treats that as no USB connection.
	 */
	public boolean isUsbMassStorageConnected() {
	    if (isUsbMassStorageConnectedMethod != null) {
	        try {
	        	Boolean isConnected = (Boolean) isUsbMassStorageConnectedMethod.invoke(mountService);
	            Log.i("ouTest", "isConnected : " + isConnected);
				return isConnected;
	        } catch (IllegalArgumentException e) {
	        	Log.i("ouTest", "IllegalArgumentException ");
	        	LogUtil.logException(TAG, e);
	        } catch (IllegalAccessException e) {
	        	Log.i("ouTest", "IllegalAccessException ");
	        	LogUtil.logException(TAG, e);
	        } catch (InvocationTargetException e) {
	        	Log.i("ouTest", "InvocationTargetException ");
	        	LogUtil.logException(TAG, e);
	        }
	    }
	    return false;
	}
	
	public Boolean isExternalStorageMounted() {
    	String stat = Environment.getExternalStorageState();
    	// MEDIA_CHECKING counts as mounted.
    	return (stat.equals(Environment.MEDIA_MOUNTED) || stat.equals(Environment.MEDIA_CHECKING)) ? true : false;
    }
	
	/**
	 * STATUS is 2 below SDK 8. Otherwise it is 1 when the card is mounted or checking and 0 in any
	 * other state, using the same action and values as SdVolumeHandler.broadcastStatus.
	 */
	public void broadcastVolumeState() {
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
	public void toggle() {
        // Below SDK 8 nothing is changed: both states are re-sent, and a tip string goes out as a
        // toast request broadcast.
        if (Build.VERSION.SDK_INT < 8) {
            broadcastStatus();
            broadcastVolumeState();
            Intent ti = new Intent("com.sytadex.go.launcherex.gowidget.framework.ACTION_GO_WIDGET_TOAST_SWITCH");
            ti.putExtra("extra_toast_string", context
            .getResources().getString(R.string.sdk_mass_func_tips));
            context.sendBroadcast(ti);
        } else {
        	// The checks run in order. With no USB connection, a toast is shown. Next, a card that
        	// is neither mounted nor already shared cannot be shared, so another toast is shown.
        	// Otherwise sharing flips. For example, if USB is connected, the card is mounted and
        	// sharing is off, enableUsbMassStorage runs; if USB is connected, the card is
        	// unmounted and sharing is on, disableUsbMassStorageAsync runs.
        	if (!isUsbMassStorageConnected()) {
				Intent mToastIntent = new Intent(context, ToastActivity.class);
				mToastIntent.putExtra("stringId", R.string.not_connect_not_support);
				mToastIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(mToastIntent);
        		//通知修改其他处理。
        		broadcastStatus();
        	} else if (!isExternalStorageMounted() && !isUsbMassStorageEnabled()) {
    			Intent mToastIntent = new Intent(context, ToastActivity.class);
				mToastIntent.putExtra("stringId", R.string.sd_mass_tips);
				mToastIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(mToastIntent);
    			//通知修改其他处理。
        		broadcastStatus();
    		} else {
    			if (isUsbMassStorageEnabled()) {
    				disableUsbMassStorageAsync();
    			} else {
    				enableUsbMassStorage();
    			}
    		}
        }
	}

	@Override
	public void broadcastStatus() {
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
	public void release() {
		if (mediaReceiver != null) {
			context.unregisterReceiver(mediaReceiver);
			mediaReceiver = null;
		}
	}
	
	/**
	 * The Method and target are passed in at construction, and doInBackground uses these copies
	 * rather than the handler's fields.
	 */
	class UsbToggleTask extends AsyncTask<Void, Void, Boolean> {
	    private Method setEnabledMethod;
	    private Object mountServiceTarget;

	    public UsbToggleTask(Method setEnabledMethod, Object mountServiceTarget) {
	        this.setEnabledMethod = setEnabledMethod;
	        this.mountServiceTarget = mountServiceTarget;
	    }

	    @Override
	    protected Boolean doInBackground(Void... args) {
			try {
				Object[] methodArgs = new Object[1];
				methodArgs[0] = Boolean.valueOf(false);
				setEnabledMethod.invoke(mountServiceTarget, methodArgs);
	        } catch (Exception e) {
	        	LogUtil.logException(TAG, e);
	        	//通知修改其他处理。
	        	broadcastStatus();
	        }
	        return true;
	    }

	}
	
	@Override
	public int getType() {
		// Matches the factory id that builds this handler and is the key the factory caches it
		// under.
		return 4;
	}
	
	/**
	 * Any matching media event cancels a pending status message and re-sends both the mount state
	 * and the mass-storage state.
	 */
	class UsbMediaReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			statusHandler.removeMessages(0);
			broadcastVolumeState();
			broadcastStatus();
		}	
	}
}
