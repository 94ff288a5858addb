/*
 * Crops an image, previews it as a masked custom point at a user-chosen size and transparency, and
 * then either writes it to an output URI or registers it as a new custom point. onCreate reads the
 * intent extras and, if no "data" bitmap is given, decodes the intent's URI. It then wires the
 * buttons and seek bars and places one centered crop box on the CropImageView. The Next button
 * runs showPreview, which crops to mOutputX by mOutputY, masks the result and draws it over a
 * background into mPreviewBitmap. The preview's Next button passes that bitmap to saveBitmap,
 * which finishes the activity.
 */
package com.sytadex.go.toucher.diypoint;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sytadex.go.toucher.diypoint2.DiyPointManager;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.db.SettingsManager;
import com.sytadex.go.touchhelperex.global.PathConstants;
import com.sytadex.go.touchhelperex.theme.PictureItem;
import com.sytadex.go.touchhelperex.theme.ThemeManager;
import com.sytadex.go.touchhelperex.themescan.utils.FileUtil;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedService;
import com.sytadex.go.utils.BitmapUtils;
import com.sytadex.go.utils.ImageFileUtils;
import com.sytadex.go.utils.LogUtil;
import com.sytadex.go.utils.ScreenUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends MonitoredActivity {

    /**
     * Used both to read the source URI in loadBitmap and to write mOutputUri in saveBitmap.
     */
    private ContentResolver mContentResolver;

    /**
     * Source image, taken from the "data" extra or decoded by loadBitmap; it is recycled in
     * onDestroy.
     */
    private Bitmap mBitmap;
    /**
     * Masked and composed result built by showPreview; this is what the preview's Next button
     * saves.
     */
    private Bitmap mPreviewBitmap;

    HighlightView mCropView;

    /**
     * When both are nonzero, setupHighlightView shapes the crop box to this ratio and locks it.
     */
    private int mAspectX;
    private int mAspectY;

    // Output image
    private int mOutputX;
    /**
     * Size of the cropped bitmap; cropBitmap allocates one only when both values are positive.
     */
    private int mOutputY;
    private boolean mScale;
    private boolean mScaleUp = true;

    boolean mLegacyFlag;
    boolean mUnusedFlag;

    /**
     * Used to defer clearing and recycling the saved bitmap until the current click handler
     * returns.
     */
    private final Handler mHandler = new Handler();

    /**
     * Applies only when writing to mOutputUri; the "outputFormat" extra overrides it through
     * valueOf, which throws on an unknown name.
     */
    private Bitmap.CompressFormat mOutputFormat = Bitmap.CompressFormat.JPEG;
    private Uri mOutputUri = null;
    private boolean mSetWallpaper = false;
    private boolean mCropAllowed = true;

    /**
     * Built from resource ids in the extras, where -1 means none, and handed to the crop box in
     * setupHighlightView.
     */
    private Drawable mArrowHorizontal;
    private Drawable mArrowVertical;
    private Drawable mArrowExtra;

    private CropImageView mImageView;

    private ImageView mCropNextButton;
    private ImageView mCropBackButton;
    private ImageView mPreviewNextButton;
    private ImageView mPreviewBackButton;
    
    private ImageView mPreviewImage;
    
    private LinearLayout mPreviewLayout;
    
    private RelativeLayout mCropLayout;
    
    private String mAlphaTitle;
	private String mSizeTitle;
	
	/**
	 * Percentages from 1 to 100, loaded from SettingsManager and changed by the seek bars;
	 * sendSettingsMessages compares them with the stored values.
	 */
	private int mSizeValue = 0;
	private int mAlphaValue = 0;
	private SeekBar mSizeSeekBar = null;
	private SeekBar mAlphaSeekBar = null;
	
	/**
	 * Set by loadBitmap from the decoded bitmap.
	 */
	private boolean mHasAlpha = true;
	
	private boolean mInitFlag = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContentResolver = getContentResolver();

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cropimage);

        Intent intent = getIntent();

        Bundle extras = intent.getExtras();

        if (extras != null) {
            mOutputUri = extras.getParcelable(MediaStore.EXTRA_OUTPUT);

            if (mOutputUri != null) {
                String outputFormatString = extras.getString("outputFormat");

                if (outputFormatString != null) {
                    mOutputFormat = Bitmap.CompressFormat.valueOf(outputFormatString);
                }
            } else {
                mSetWallpaper = extras.getBoolean("setWallpaper");
            }

            // A bitmap passed in "data" wins; the URI in the intent data is decoded only when it
            // is absent.
            mBitmap = (Bitmap) extras.getParcelable("data");

            mAspectX = extras.getInt("aspectX");
            mAspectY = extras.getInt("aspectY");
            mOutputX = extras.getInt("outputX");
            mOutputY = extras.getInt("outputY");
            mScale = extras.getBoolean("scale", false);
            mScaleUp = extras.getBoolean("scaleUpIfNeeded", false);
            
            Resources r = getResources();
            
            int horizontalRes = extras.getInt("arrowHorizontal", -1);
            if (horizontalRes != -1) {
            	mArrowHorizontal = r.getDrawable(horizontalRes);
            }
            
            int verticalRes = extras.getInt("arrowVertical", -1);
            if (verticalRes != -1) {
            	mArrowVertical = r.getDrawable(verticalRes);
            }
        }

        // Decode failures are only logged and leave mBitmap null, so the crop box is then set up
        // on a 0 by 0 image.
        if (mBitmap == null) {
            Uri target = intent.getData();

            try {
                loadBitmap(target);
            } catch (OutOfMemoryError e) {
                System.gc();
                LogUtil.logError("CropImageActivity", e);
            } catch (Exception e) {
                LogUtil.logException("CropImageActivity", e);
            }
        }
        
        mCropLayout = (RelativeLayout) findViewById(R.id.crop_layout);
        mPreviewLayout = (LinearLayout) findViewById(R.id.preview_layout);
        // The crop and preview layouts are shown one at a time; showPreview and hidePreview swap
        // them.
        mPreviewLayout.setVisibility(View.GONE);
        mPreviewImage = (ImageView) findViewById(R.id.point_preview);
        mImageView = (CropImageView) findViewById(R.id.image);
        
        mCropBackButton = (ImageView) findViewById(R.id.crop_back);
        mCropBackButton.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		setResult(RESULT_CANCELED);
        		finish();
        	}
        });
        
        // mPreviewImage is already found at this point, so the initial setAlpha and setSize calls
        // take effect; initSeekBars then reads the loaded values.
        loadSettings();
        initSeekBars();
        
        mCropNextButton = (ImageView) findViewById(R.id.crop_next);
        mCropNextButton.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		showPreview();
        	}
        });
        
        mPreviewBackButton = (ImageView) findViewById(R.id.preview_back);
        mPreviewBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hidePreview();
			}
		});
        
        mPreviewNextButton = (ImageView) findViewById(R.id.preview_next);
        mPreviewNextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mPreviewBitmap is null when showPreview ran out of memory, and then nothing is
				// saved.
				if (mPreviewBitmap != null && !mPreviewBitmap.isRecycled()) {
					saveBitmap(mPreviewBitmap);
				}
			}
		});

        mImageView.setImageBitmapResetBase(mBitmap, true);

        setupHighlightView();
        
        // setupHighlightView adds exactly one highlight view, so index 0 is that view; cropBitmap
        // later reads its crop rectangle.
        mCropView = (HighlightView) mImageView.mHighlightViews.get(0);
        mCropView.setFocus(true);
    }
    
    /**
     * Passes isInit true because the fields have just been set to the same values, and the
     * equality check would otherwise skip applying them to the preview.
     */
    private void loadSettings() {
        mAlphaTitle = getString(R.string.point_setting_alpha);
        mSizeTitle = getString(R.string.point_setting_size);
        
        SettingsManager settingsManager = SettingsManager.getInstance(getApplicationContext());
        mSizeValue = settingsManager.getPointSize();
        mAlphaValue = settingsManager.getPointAlpha();
        
        setAlpha(mAlphaValue, true);
        setSize(mSizeValue, true);
    }
    
    private void initSeekBars() {
    	final TextView sizeTitleView = (TextView)findViewById(R.id.seekbar1_title);
		final TextView alphaTitleView = (TextView)findViewById(R.id.seekbar2_title);

		// For example, a stored size of 50 shows as the size title followed by ":50%".
		sizeTitleView.setText(mSizeTitle + ":" + String.valueOf(mSizeValue) + "%");
		alphaTitleView.setText(mAlphaTitle + ":" + String.valueOf(mAlphaValue) + "%");
		
		mSizeSeekBar = (SeekBar) findViewById(R.id.desk_setting_dialog_seekbar1);
		// Called before setMax and setProgress, so the padding is in place when the thumb is first
		// positioned.
		centerSeekBarThumb(mSizeSeekBar);
		mAlphaSeekBar = (SeekBar) findViewById(R.id.desk_setting_dialog_seekbar2);
		centerSeekBarThumb(mAlphaSeekBar);
		
		// The bars run 0..99, and listeners add 1, so stored values cover 1..100 percent; the
		// initial progress is the stored value less 1.
		mSizeSeekBar.setMax(99);
		mSizeSeekBar.setProgress(mSizeValue - 1);
		
		mAlphaSeekBar.setMax(99);
		mAlphaSeekBar.setProgress(mAlphaValue - 1);
		
		// Listeners are attached after setProgress, so setting the initial progress does not call
		// setSize or setAlpha.
		mSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
				// Progress 49 displays 50% and sets the size to 50.
				sizeTitleView.setText(mSizeTitle + ":" + String.valueOf(arg1 + 1) + "%");
				setSize(arg1 + 1, false);
			}
		});
		
		mAlphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
				alphaTitleView.setText(mAlphaTitle + ":" + String.valueOf(arg1 + 1) + "%");
				setAlpha(arg1 + 1, false);
			}
		});
    }

	/**
	 * Maps 1 to 100 percent onto ImageView alpha 76 to 255 as 75 + value * 180 / 100; for example,
	 * 50 gives 165 and 100 gives 255.
	 */
	private void setAlpha(int alpha, boolean isInit) {
		if (mAlphaValue != alpha || isInit) {
			mAlphaValue = alpha;
			alpha = 75 + mAlphaValue * 180 / 100;
			if (mPreviewImage != null) {
				mPreviewImage.setAlpha(alpha);
			}
		}
	}
    
    /**
     * The side in pixels is dipToPx(63) * percent / 100 + dipToPx(21). For example, if those two
     * values are 189 and 63, then 50% gives 94 + 63 = 157. The cast requires the preview image to
     * sit in a RelativeLayout.
     */
    private void setSize(int progress, boolean isInit) {
    	if (mSizeValue != progress || isInit) {
    		mSizeValue = progress;
			int minSize = ScreenUtils.dipToPx(21.0F);
			int size = ScreenUtils.dipToPx(63.0F) * mSizeValue / 100 + minSize;
			if (mPreviewImage != null) {
				RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams)mPreviewImage.getLayoutParams();
				lps.width = size;
				lps.height = size;
				mPreviewImage.setLayoutParams(lps);
			}
    	}
	}
    
    /**
     * Notifies SuspendedService only of values that differ from those stored in SettingsManager,
     * with the new value in arg1: what 208 carries alpha and 207 carries size. This method does
     * not store the values itself.
     */
    private void sendSettingsMessages() {
    	SettingsManager settings = SettingsManager.getInstance(getApplicationContext());
    	if (settings.getPointAlpha() != mAlphaValue) {
	    	Message msg = new Message();
			msg.what = 208;
			msg.arg1 = (int) mAlphaValue;
			SuspendedService.sendMessage(msg);
    	}
    	
    	if (settings.getPointSize() != mSizeValue) {
	    	Message msg = new Message();
			msg.what = 207;
			msg.arg1 = (int) mSizeValue;
			SuspendedService.sendMessage(msg);
    	}
	}
    
    /**
     * Half the thumb drawable's width is used as both the thumb offset and the side padding, so
     * the thumb is not clipped at either end of the bar.
     */
    private void centerSeekBarThumb(SeekBar seekBar) {
		Drawable seekBarThumb = getResources().getDrawable(R.drawable.volume_seekbar_select);
		int distance = seekBarThumb.getIntrinsicWidth() / 2;
		
		seekBar.setThumbOffset(distance);
		seekBar.setPadding(distance, 0, distance, 0);
	}
    
    /**
     * An OutOfMemoryError during cropping, masking or composing is swallowed. The preview then
     * keeps showing any earlier mPreviewBitmap.
     */
    protected void showPreview() {
    	if (mCropLayout != null && mPreviewLayout != null && mPreviewImage != null) {
    		mCropLayout.setVisibility(View.GONE);
    		mPreviewLayout.setVisibility(View.VISIBLE);
    		
    		try {
    			Bitmap bmTemp = BitmapFactory.decodeResource(getResources(), R.drawable.diypoint_background);
    			Bitmap cropBitmap = cropBitmap();
    			Bitmap bitmap = ScreenUtils.applyMaskDrawable(getApplicationContext(), cropBitmap, getResources().getDrawable(R.drawable.diy_point_mask)).getBitmap();
    			mPreviewBitmap = BitmapUtils.composeBitmaps(bmTemp, bitmap, new Paint(Paint.ANTI_ALIAS_FLAG));

    		} catch (OutOfMemoryError e) {}
    		
    		if (mPreviewBitmap != null) {
    			mPreviewImage.setImageBitmap(mPreviewBitmap);
    		}
    	}
	}
    
    protected void hidePreview() {
    	if (mCropLayout != null && mPreviewLayout != null ) {
			mCropLayout.setVisibility(View.VISIBLE);
    		mPreviewLayout.setVisibility(View.GONE);
    	}
	}
    
    /**
     * The file path is needed only to read the EXIF rotation, and falls back to the temp image
     * path. Decoding retries at sample sizes 1, 2, 4 and so on, up to 1024, doubling after each
     * OutOfMemoryError. That makes at most 11 attempts, and it returns true only after a decode
     * and rotation succeed.
     */
    private boolean loadBitmap(Uri uri) {
    	boolean loaded = false;
    	String imagePath = ImageFileUtils.getImagePath(uri, this);
		if (imagePath == null) {
			imagePath = PathConstants.ToucherPaths.tempImagePath;
		}
		int rotate = 0;
		if (imagePath != null) {
			rotate = BitmapUtils.getExifRotation(imagePath);
		}
		final BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 1;
		for (int sampleSize = 1; ; sampleSize *= 2) {
			try {
				// A fresh stream is opened on each attempt because a failed decode has already
				// consumed the previous one.
				InputStream inputStream = mContentResolver.openInputStream(uri);
				opts.inSampleSize = sampleSize;
				opts.inJustDecodeBounds = false;
				mBitmap = null;
				mBitmap = BitmapFactory.decodeStream(inputStream, null, opts);
				mBitmap = ImageFileUtils.rotateBitmap(rotate, mBitmap);
				// If decodeStream returned null, this call throws and the catch for Throwable ends
				// the loop with false.
				mHasAlpha = mBitmap.hasAlpha();
				loaded = true;
				break;
			} catch (OutOfMemoryError error) {
				if (sampleSize >= 1024) {
					break;
				}
			} catch (Throwable t) {
				break;
			}
		}
    	return loaded;
    }
    
    /**
     * Scales the crop rectangle's region of mBitmap into a new mOutputX by mOutputY bitmap; a 400
     * by 400 crop with a 200 by 200 output halves each side. It returns null when the output size
     * is not positive or allocation fails, and exceptions while drawing are logged rather than
     * rethrown.
     */
    private Bitmap cropBitmap() {
    	Bitmap.Config config = Bitmap.Config.ARGB_8888;
		if (!mHasAlpha) {
		    config = Bitmap.Config.ARGB_8888;
		}

		final Rect dirtyRect = mCropView.getCropRect();
		Bitmap croppedImage = null;
		try {
		    if (mOutputX > 0 && mOutputY > 0) {
		        croppedImage = Bitmap.createBitmap(mOutputX, mOutputY, config);
		    } else {
		        croppedImage = null;
		    }
		} catch (OutOfMemoryError e) {
			LogUtil.logError("CropImageActivity", e);
		}

		try {
		    final Canvas canvas = new Canvas(croppedImage);
		    // Adds anti-aliasing and bitmap filtering to every draw on this canvas, which smooths
		    // the scaling.
		    canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
		            | Paint.FILTER_BITMAP_FLAG));
		    final Rect dstRect = new Rect(0, 0, mOutputX, mOutputY);

		    canvas.drawBitmap(mBitmap, dirtyRect, dstRect, null);
		} catch (Exception e) {
		    LogUtil.logException("CropImageActivity", e);
		}
		
		return croppedImage;
    }

    /**
     * Treats the URI's path as a file path, creating missing parent directories and an empty file
     * so openOutputStream can write there; failures are only logged.
     */
    private void createFileIfNeeded(Uri uri) {
        final String path = uri.getPath();
        if (path != null) {
            final File file = new File(path);
            if (!file.exists()) {
                try {
                    final File parent = file.getParentFile();
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                    file.createNewFile();
                } catch (Exception e) {
                    LogUtil.logException("CropImageActivity", e);
                }
            }
        }
    }

    /**
     * With an output URI, it writes the bitmap at quality 100 and returns the URI with RESULT_OK,
     * but only if the stream opened. Otherwise it stores the bitmap's bytes as a new custom point,
     * applies it as the current point, and returns the bitmap and point id. Both paths then post
     * the cleanup and finish.
     */
    private void saveBitmap(final Bitmap bitmap) {
    	if (bitmap != null) {
    		if (mOutputUri != null) {
                createFileIfNeeded(mOutputUri);

                OutputStream outputStream = null;
                try {
                    outputStream = mContentResolver.openOutputStream(mOutputUri);

                    if (outputStream != null) {
                        bitmap.compress(mOutputFormat, 100, outputStream);
                        setResult(RESULT_OK, new Intent().setData(mOutputUri));
                    }
                } catch (IOException ex) {
                	LogUtil.logErrorMessage("CropImageActivity", "Cannot open file: " + mOutputUri + ex);
                } catch (IllegalStateException ex) {
                	LogUtil.logErrorMessage("CropImageActivity", "IllegalStateException Error");
                } catch (OutOfMemoryError ex) {
                	LogUtil.logErrorMessage("CropImageActivity", "IllegalStateException Error");
                } catch (Exception ex) {
                    // do nothing
                } finally {
                    FileUtil.close(outputStream);
                }
            } else {
            	int pointId = DiyPointManager.getInstance(getApplicationContext()).addDiyPoint(BitmapUtils.bitmapToBytes(bitmap));
            	// The item's key is derived from the point id returned by addDiyPoint; for
            	// example, id 7 gives "diypoint_7".
            	PictureItem item = new PictureItem(1);
            	item.position = pointId;
            	item.type = 1;
            	item.icon = Bitmap.createBitmap(bitmap);
            	// The thumbnail is the bitmap with the diypoint_foreground drawable drawn over it.
            	item.thumbnail = BitmapUtils.composeBitmaps(bitmap, BitmapFactory.decodeResource(getResources(), R.drawable.diypoint_foreground), new Paint(Paint.ANTI_ALIAS_FLAG));
            	item.key = "diypoint_" + item.position;
            	
            	ThemeManager.getInstance().applyPoint(getApplicationContext(), item);
            	
            	// Sent after applyPoint so SuspendedService also gets any size or alpha changes
            	// made on the preview screen.
            	sendSettingsMessages();
            	
            	Bundle extras = new Bundle();
                extras.putParcelable("data", bitmap);
                extras.putInt("point_id", pointId);
                setResult(RESULT_OK,
                        new Intent().setAction("inline-data").putExtras(extras));
            }
    		
    		// Clears the views before recycling so neither one draws the recycled bitmap.
    		mHandler.post(new Runnable() {
                public void run() {
                    mImageView.clear();
                    mPreviewImage.setImageBitmap(null);
                    bitmap.recycle();
                }
            });
    		
    		finish();
    	}
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        if (mImageView != null) {
            mImageView.clear();
        }

        if (mBitmap != null) {
	        if (!mBitmap.isRecycled()) {
	        	mBitmap.recycle();
	        }
	        mBitmap = null;
        }
        
        // saveBitmap's posted task may already have recycled this bitmap, hence the check.
        if (mPreviewBitmap != null) {
	        if (!mPreviewBitmap.isRecycled()) {
	        	mPreviewBitmap.recycle();
	        }
	        mPreviewBitmap = null;
        }
    }

    /**
     * The box is centered and its side is four fifths of the image's shorter side, then narrowed
     * to the aspect ratio. For example, a 1000 by 600 image at 4:3 gives a side of 480, a height
     * of 480 * 3 / 4 = 360, and a box at (260, 120) to (740, 480).
     */
    private void setupHighlightView() {
        HighlightView highlightView = new HighlightView(mImageView);
        final int width = (mBitmap != null) ? mBitmap.getWidth() : 0;
        final int height = (mBitmap != null) ? mBitmap.getHeight() : 0;

        Rect imageRect = new Rect(0, 0, width, height);
        
        int radius = Math.min(width, height) * 4 / 5; 
        int cropWidth = radius;
        int cropHeight = radius;
        if (mAspectX != 0 && mAspectY != 0) {
            if (mAspectX > mAspectY) {
                cropHeight = cropWidth * mAspectY / mAspectX;
            } else {
                cropWidth = cropHeight * mAspectX / mAspectY;
            }
        }

        int x = (width - cropWidth) / 2;
        int y = (height - cropHeight) / 2;

        RectF cropRect = new RectF(x, y, x + cropWidth, y + cropHeight);

        boolean maintainAspectRatio = false;
        if (mAspectX != 0 && mAspectY != 0) {
            maintainAspectRatio = true;
        }

        highlightView.setup(null, imageRect, cropRect, mCropAllowed, maintainAspectRatio);

        mImageView.add(highlightView);

        highlightView.setArrowDrawables(mArrowHorizontal, mArrowVertical, mArrowExtra);
    }
}
