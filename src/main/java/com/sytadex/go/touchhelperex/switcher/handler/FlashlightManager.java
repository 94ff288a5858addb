/*
 * Drives the camera flash as a torch through the legacy Camera API and tracks an on/off flag.
 * turnOn opens the camera, sets torch flash mode and starts a preview. turnOff closes the camera,
 * clears torchOn and tells the listener. A failure while opening calls turnOff and shows a toast.
 * The methods that touch the held camera are synchronized on the instance, and getInstance keeps
 * one shared instance.
 */
package com.sytadex.go.touchhelperex.switcher.handler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Toast;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.utils.DeviceUtils;

/**
 * 手电筒管理类.
 */

public class FlashlightManager {
    /**
     * Flash light listener interface.
     * 
     */
    public interface TorchListener {
        /**
         * On torch state changed.
         * 
         * @param torchOn
         */
        void onTorchStateChanged(boolean torchOn);
    }

    /**
     * 上下文对象.
     */
    protected Context context;

    /**
     * Windows管理器.
     */
    private WindowManager windowManager;

    /**
     * windows参数.
     */
    private LayoutParams layoutParams;

    /**
     * 相机对象.
     */
    private Camera camera;

    public boolean torchOn = false;

    private TorchListener torchListener;

    private static FlashlightManager instance;

    /**
     * The first caller's context is kept. Later calls get the same instance, whatever context they
     * pass.
     */
    public static FlashlightManager getInstance(Context context) {
        if (instance == null) {
            instance = new FlashlightManager(context);
        }
        return instance;
    }

    public FlashlightManager(Context context) {
        this.context = context;
        windowManager = (WindowManager) this.context
                .getSystemService(Context.WINDOW_SERVICE);

        // A 1x1 system-alert window at the top right that takes no focus and lets touches outside
        // it pass through.
        layoutParams = new LayoutParams();
        layoutParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.width = 1;
        layoutParams.height = 1;
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        layoutParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
                | LayoutParams.FLAG_NOT_FOCUSABLE;
    }

    public boolean hasFlash() {
        // A device name of "m9" always reports no flash. On other devices the package manager's
        // camera-flash feature decides.
        if (android.os.Build.DEVICE.trim().toLowerCase().equals("m9")) {
            return false;
        } else {
            return this.context.getPackageManager()
                    .hasSystemFeature("android.hardware.camera.flash");
        }
    }

    /**
     * 该方法用于开启闪光灯.
     */
    @SuppressLint("NewApi")
    private synchronized void openCamera() {
        boolean success = true;
        try {
            // Camera.open opens the first back-facing camera and throws if that camera is in use.
            // If open or setPreviewTexture throws, closeCamera releases whatever was obtained and
            // clears the field.
            camera = Camera.open();
            if (DeviceUtils.supportsPreviewTexture) {
                // A SurfaceTexture gives the preview a target without drawing anything on screen.
                // It is attached only when the DeviceUtils flag allows it.
                camera.setPreviewTexture(new SurfaceTexture(0));
            }
        } catch (Exception ex) {
            closeCamera();
        }

        // camera is null here when open returned nothing or when the catch above already closed
        // it.
        if (camera != null) {
            try {
                Camera.Parameters params = camera.getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(params);
                camera.startPreview();

                // The listener hears "on" only after the parameters are set and the preview has
                // started.
                if (torchListener != null) {
                    torchListener.onTorchStateChanged(true);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                success = false;
            }
        } else {
            success = false;
        }

        // A null camera or a runtime failure while setting up the torch ends here, in turnOff plus
        // a toast.
        if (!success) {
            turnOff();
            Toast.makeText(context, R.string.prompt_open_camera_failed,
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 关闭相机.
     */
    protected synchronized void closeCamera() {
        if (camera != null) {
            try {
                // Flash mode is set to off before release. If that fails, the finally block still
                // stops and releases the camera.
                Camera.Parameters params = camera.getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(params);
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                // The held camera is always stopped, released and set to null here.
                if (camera != null) {
                    camera.setPreviewCallback(null);
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }
            }
        }
    }

    public synchronized void turnOn() {
        openCamera();
        torchOn = true;
    }

    public synchronized void turnOff() {
        closeCamera();
        torchOn = false;

        // The listener is told "off" on every turnOff, including one caused by a failed open.
        if (torchListener != null) {
            torchListener.onTorchStateChanged(false);
        }
    }

	/**
	 * Probes the camera by opening it, writing its own parameters back and releasing it. The
	 * result is false if either step throws, for example while another client holds the camera.
	 */
	public static boolean canOpenCamera() {
		Camera camera = null;
		boolean success = true;
		try {
			camera = Camera.open();
			camera.setParameters(camera.getParameters());
		} catch (Exception ex) {
			success = false;
		}

		// The probe camera is released whether or not the parameter call succeeded.
		if (camera != null) {
			camera.release();
		}

		return success;
	}
}
