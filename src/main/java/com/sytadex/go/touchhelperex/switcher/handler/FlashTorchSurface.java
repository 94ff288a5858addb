/*
 * Drives the camera flash in torch mode through a preview surface. startTorch opens the camera,
 * attaches it to this view's surface holder, starts the preview and sets torch mode. If the
 * surface does not exist yet, it only records a pending request, which surfaceCreated replays.
 * stopTorch turns the flash off and releases the camera, and surfaceDestroyed also releases it, so
 * camera holds the open device from a successful start until one of those runs. hasFlashHardware
 * is a static check callers can run beforehand.
 */
package com.sytadex.go.touchhelperex.switcher.handler;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class FlashTorchSurface extends SurfaceView implements SurfaceHolder.Callback {
	private SurfaceHolder holder = null;
	private Camera camera = null;
	/**
	 * Set when startTorch is called before the surface exists; stopTorch clears it, so a stop
	 * before creation cancels the deferred start.
	 */
	private boolean pendingStart = false;
	
    public FlashTorchSurface(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    	initSurfaceHolder();
	}
    
    public FlashTorchSurface(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	initSurfaceHolder();
	}
    
    public FlashTorchSurface(Context context) {
    	super(context);
    	initSurfaceHolder();
	}
    
    public static boolean hasFlashHardware(Context context) {
    	// 排除有bug的手机型号
    	if (Build.DEVICE.trim().toLowerCase().equals("m9")) {
    		return false;
    	}
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    public boolean startTorch() {
    	if (holder == null) {
    		// Returns true although nothing is lit yet; the result of the deferred start in
    		// surfaceCreated is discarded.
    		pendingStart = true;
    	} else {
            try {
                camera = Camera.open();
                camera.setPreviewDisplay(holder);
            } catch (Exception e) {
                // If open or setPreviewDisplay fails, the camera is released here so a later open
                // can succeed.
                if (camera != null) {
                    camera.release();
                    camera = null;
                }
                return false;
            }
            try {
                camera.startPreview();
                Camera.Parameters p = camera.getParameters();
                p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(p);
			} catch (RuntimeException e) {
				e.printStackTrace();
				// This stopTorch call does release the camera, because holder is non-null on this
				// branch.
				stopTorch(); // 停掉torch，否则camera就不会被释放掉了
				return false;
			}
    	}
    	return true;
    }
    
    public void stopTorch() {
    	pendingStart = false;
        if(holder != null) {
            if (camera != null) {
                try {
                    Camera.Parameters p = camera.getParameters();
                    p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(p);
                    camera.stopPreview();
                    camera.release();
                    camera = null;
				} catch (RuntimeException e) {
					e.printStackTrace();
					// Even if switching the flash off throws, the preview is stopped and the
					// camera released.
					camera.stopPreview();
					camera.release();
					camera = null;
				}

            }
        }
    }
    
    private void initSurfaceHolder() {
    	SurfaceHolder surfaceHolder = getHolder();
    	surfaceHolder.addCallback(this);
    	// Push-buffer surfaces are what camera preview needs on older platform levels.
    	surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }
    
    /*----------Interface SurfaceHolder.Callback method start----------*/
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.holder = holder;
		if (pendingStart) {
			pendingStart = false;
			// The return value is ignored; on failure camera stays null, while the caller already
			// got true.
			startTorch();
		}
	}

	@Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {};

	@Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releases without switching the flash mode off first; pendingStart and holder are left as
        // they are.
        if(camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
    /*----------Interface SurfaceHolder.Callback method end----------*/
}
