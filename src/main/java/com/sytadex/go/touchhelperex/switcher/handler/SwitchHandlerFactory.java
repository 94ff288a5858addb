/*
 * Keeps one lazily created factory that builds switch handlers by numeric id and caches them in
 * two sparse arrays. One array holds handlers requested with hasProHadler set and the other holds
 * the rest, and releaseAll releases both together. getInstance is synchronized, but getHandler and
 * releaseAll are not, so concurrent calls to them are not serialised.
 */
package com.sytadex.go.touchhelperex.switcher.handler;

import android.content.Context;
import android.util.SparseArray;

import com.sytadex.go.utils.LogUtil;

public class SwitchHandlerFactory {
	
	private static SwitchHandlerFactory instance;
	private SparseArray handlersById = new SparseArray();
	private SparseArray sharedHandlersById = new SparseArray();
	
	/**
	 * 必须使用getInstance静态方法来创建实例
	 */
	private SwitchHandlerFactory(){
		
	}
	
	/**
	 * 获取对象
	 */
	synchronized public static SwitchHandlerFactory getInstance(){
		if (instance == null) {
			instance = new SwitchHandlerFactory();			
		}
		return instance;
	}
	
	/**
	 * 创建开关处理对象，开关对象采用缓存机制，每次只创建一次
	 * @param id 开关对应id
	 */
	public SwitchHandler getHandler(Context context, int id) {
		return getHandler(context, id, false);
	}
	
	/**
	 * Looks up by id but stores under handler.getType(). When these differ, later calls with that
	 * id miss the cache and build another handler.
	 */
	public SwitchHandler getHandler(Context context, int id, boolean hasProHadler) {
		SwitchHandler theType = null;
		if (hasProHadler) {
			theType = (SwitchHandler) sharedHandlersById.get(id);
		} else {
			theType = (SwitchHandler) handlersById.get(id);
		}
		// With no context nothing can be built, so an EmptySwitchHandler is returned. It is cached
		// in handlersById even when hasProHadler is true.
		if (context == null) {
			if (theType == null) {
				theType = new EmptySwitchHandler();
				handlersById.put(theType.getType(), theType);
			}
		} else {
			// Cached handlers outlive the caller, so they are given the application context rather
			// than the caller's context.
			context = context.getApplicationContext();
			if (theType == null) {
				SwitchHandler handler;
				switch (id) {
				case 1:
					handler = new IndividualSwitchHandler(context);
					break;
				case 2:
					handler = new ScreenTimeoutHandler(context);
					break;
				case 3:
					handler = new SdVolumeHandler(context);
					break;
				case 4:
					handler = new UsbMassStorageHandler(context);
					break;
				case 5:
					handler = new RingerHandler(context);
					break;
				case 6:
					handler = new VibrateHandler(context);
					break;
				case 7:
					handler = new RebootHandler(context);
					break;
				case 9:
					handler = new LockScreenHandler(context);
					break;
				case 10:
					handler = new HapticFeedbackHandler(context);
					break;
				case 11:
					handler = new GpsHandler(context);
					break;	
				case 12:
					handler = new ExtraSwitchHandler(context);
					break;
				case 13:
					handler = new FlashLightHandler(context);
					break;
				case 14:
					handler = new BrightnessHandler(context);
					break;
				case 15:
					handler = new BluetoothHandler(context);
					break;
				case 16:
					handler = new BatteryHandler(context);
					break;
				case 17:
					handler = new SyncHandler(context);
					break;
				case 18:
					handler = new AutoRotateSwitch(context);
					break;
				case 19:
					handler = new AirplaneModeSwitch(context);
					break;
				case 20:
					// This is the only case that passes hasProHadler to the handler it builds.
					handler = new DelegatingHandler(context, hasProHadler);
					break;
				case 21: 
					handler = new WifiHandler(context);
					break;
				// Any id not listed, such as 8, gets an EmptySwitchHandler.
				default:
					handler = new EmptySwitchHandler();
					break;
				}
				if (hasProHadler) {
					sharedHandlersById.put(handler.getType(), handler);
				} else {
					handlersById.put(handler.getType(), handler);
				}
				theType = handler;
			}
		}

		return theType;
	}
	
	/**
	 * 释放资源
	 */
	public void releaseAll(){
		try{			
			// Shared handlers are released before the others, and each array is cleared only after
			// all of its handlers have been released. An exception from any release is caught
			// outside both loops, so the handlers after it are neither released nor cleared.
			for (SparseArray handlers : new SparseArray[] {sharedHandlersById, handlersById}) {
				final int n = handlers.size();
			    for (int i = 0; i < n; ++i) {
			    	SwitchHandler result = (SwitchHandler) handlers.valueAt(i);
			    	result.release();
			    }			
				handlers.clear();
			}
		}
		catch (Exception e) {
			LogUtil.logException("SwitchHandlerFactory", e);
		}
	}
}
