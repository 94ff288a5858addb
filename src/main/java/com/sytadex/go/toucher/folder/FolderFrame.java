/*
 * Builds and runs the floating folder window, which stacks a fading shadow panel, the folder's
 * cell grid (FolderCellView) and a sliding "edit mode" bar (AppsDelModelLayout) at a position
 * given in window coordinates. The constructor creates the children, registers with
 * StatisticsAgent and prepares the animations, so release() must be called to undo the
 * registration. Edit mode can be switched by the bar's own click, by StatisticsAgent message 83,
 * or by calling setAppDelState directly. Each switch animates the bar, regenerates the folder icon
 * and notifies the folder item's listener. Clicking anywhere outside the cell view fades the
 * shadow out and sends a close message 200 ms later.
 */
package com.sytadex.go.toucher.folder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.sytadex.framework.message.StatisticsAgent;
import com.sytadex.go.toucher.folder2.FolderDataHandler;
import com.sytadex.go.toucher.folder2.FolderItem;
import com.sytadex.go.toucher.titlecontainer.AppsDelModelLayout;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.global.TouchHelperApplication;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedContainer;
import com.sytadex.go.utils.ProgressTimer;
import com.sytadex.go.utils.ScreenUtils;

/**
 * 文件夹窗口
 * 
 */
public class FolderFrame extends ViewGroup implements View.OnClickListener,
		Animation.AnimationListener, StatisticsAgent.MessageHandler {

	//背景阴影图
	private Drawable shadowDrawable;
	
	// 文件夹UI
	private FolderCellView cellView;
	// 功能区视图
	private AppsDelModelLayout appDelLayout;
	// 背景阴影区视图
	private ImageView shadowView;

	// 移动动画
	private TranslateAnimation exitSlideAnim;
	private TranslateAnimation enterSlideAnim;
	
	// 窗口位置
	private int posX;
	private int posY;
	// 渐显动画
	private AlphaAnimation fadeInAnim;
	// 渐隐动画
	private AlphaAnimation fadeOutAnim;
	// 功能区动画
	private AnimationSet editEnterAnim;
	private AnimationSet editExitAnim;

	//时间线
	private ProgressTimer animTimer;

	// UI变量
	private int iconWidth;
	private int titleHeight;

	// 功能区状态
	private boolean appDelState;
	// 0: 功能区显示动画, 1: 功能区隐藏动画
	private int appDelAnimState;

	// 文件夹数据
	private FolderItem folderInfo;

	// 填充边距
	private int padding;

	DecelerateInterpolator interpolator = new DecelerateInterpolator();

	public FolderFrame(Context context, int x, int y, int folderIconWidth) {
		super(context);
		init(x, y, folderIconWidth);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (cellView != null) {
			// Only cellView is measured here, and it receives the parent's specs unchanged.
			cellView.measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are placed by posX/posY plus SuspendedContainer's background padding, not by
		// the l/t/r/b bounds this view is given.
		int layoutX = posX + SuspendedContainer.backgroundPadding.left;
		int layoutY = posY + SuspendedContainer.backgroundPadding.top;
		if (appDelLayout != null) {
			// The bar is inset by padding on all sides, and its bottom subtracts
			// backgroundPadding.top because layoutY already added it; for example posY=100,
			// top=10, title=80, padding=5 gives top 115 and bottom 175.
			appDelLayout.layout(layoutX + padding, layoutY + padding, layoutX
					+ SuspendedContainer.getMainWidth() - padding, layoutY
					+ SuspendedContainer.getTittleHeight() - padding
					- SuspendedContainer.backgroundPadding.top);
		}

		// The cell grid starts directly below the title strip, with no top background padding
		// added.
		layoutY = posY + SuspendedContainer.getTittleHeight();
		if (cellView != null) {
			cellView.layout(layoutX, layoutY, layoutX
					+ SuspendedContainer.getMainWidth(), layoutY
					+ SuspendedContainer.getMainHeight());
		}

		if (shadowView != null) {
			layoutX = posX + SuspendedContainer.backgroundPadding.left;
			layoutY = posY + SuspendedContainer.backgroundPadding.top;
			// The shadow covers the whole panel minus the background padding on each side.
			shadowView.layout(layoutX, layoutY, posX
					+ SuspendedContainer.getPannelWidth()
					- SuspendedContainer.backgroundPadding.right, posY
					+ SuspendedContainer.getPannelHeight()
					- SuspendedContainer.backgroundPadding.bottom);
		}
	}

	private void init(int x, int y, int folderIconWidth) {

		padding = ScreenUtils.dipToPx(5.0F);

		posX = x;
		posY = y;
		iconWidth = folderIconWidth;
		shadowDrawable = getResources().getDrawable(R.drawable.forder_shadow);

		// init shadow area
		shadowView = new ImageView(getContext());
		shadowView.setBackgroundDrawable(shadowDrawable);
		addView(shadowView);

		// init folder area
		cellView = new FolderCellView(getContext());
		cellView.setOnClickListener(this);
		cellView.setFolderIconWidth(iconWidth);
		addView(cellView);

		// init funciton area
		appDelLayout = new AppsDelModelLayout(getContext());
		appDelLayout.setBackgroundResource(R.drawable.app_del_exit_btn);
		appDelLayout.setText(getResources().getString(
				R.string.app_del_edit_mode));
		appDelLayout.setTextColor(Color.WHITE);
		appDelLayout.setTextSize(ScreenUtils.dipToPxFloor(18.0F));
		appDelLayout.setIcon(getResources().getDrawable(
				R.drawable.app_del_exit_done));
		appDelLayout.setVisibility(View.GONE);
		addView(appDelLayout);
		appDelLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setAppDelState(false);
			}
		});
		setOnClickListener(this);
		StatisticsAgent.registerHandler(this);

		// titleHeight has to be read before initAnimations, because the slide animations use it as
		// their travel distance.
		titleHeight = SuspendedContainer.getTittleHeight();
		initAnimations();
	}

	public void setPosition(int x, int y) {
		posX = x;
		posY = y;
		requestLayout();
	}

	private void initAnimations() {
		animTimer = new ProgressTimer();
		animTimer.reset();
		//阴影渐渐显示效果
		if (fadeInAnim == null) {
			fadeInAnim = new AlphaAnimation(0, 1);
			fadeInAnim.setDuration(200);
			fadeInAnim.setInterpolator(interpolator);

			// The shadow starts fading in as soon as the frame is built; shadowView already exists
			// at this point.
			shadowView.startAnimation(fadeInAnim);
		}
		if (fadeOutAnim == null) {
			fadeOutAnim = new AlphaAnimation(1, 0);
			fadeOutAnim.setDuration(200);
			fadeOutAnim.setInterpolator(interpolator);
		}
		
		//滑动功能区视图出现
		if (enterSlideAnim == null) {
			editEnterAnim = new AnimationSet(true);
			
			// The bar slides down from one title height above its place to its final spot while
			// fading in, over 200 ms.
			enterSlideAnim = new TranslateAnimation(0, 0,
					-titleHeight, 0);
			AlphaAnimation animation = new AlphaAnimation(0, 1);

			editEnterAnim.addAnimation(enterSlideAnim);
			editEnterAnim.addAnimation(animation);
			editEnterAnim.setInterpolator(interpolator);
			editEnterAnim.setDuration(200);
			editEnterAnim.setAnimationListener(this);

		}
		
		//滑动功能区视图隐藏
		if (exitSlideAnim == null) {
			editExitAnim = new AnimationSet(true);
			exitSlideAnim = new TranslateAnimation(0, 0, 0,
					-titleHeight);
			AlphaAnimation animation = new AlphaAnimation(1, 0);

			editExitAnim.addAnimation(exitSlideAnim);
			editExitAnim.addAnimation(animation);
			editExitAnim.setInterpolator(interpolator);
			editExitAnim.setDuration(200);
			editExitAnim.setAnimationListener(this);
		}
	}

	//显示功能区视图动画，并且，刷新文件夹UI
	public void setAppDelState(boolean state) {
		if (appDelState != state) {
			appDelState = state;
			if (appDelState) {
				// The bar is made visible before the enter animation starts so that it is drawn
				// while it slides in.
				appDelLayout.setVisibility(View.VISIBLE);
				appDelLayout.startAnimation(editEnterAnim);
				appDelAnimState = 0;
			} else {
				// On exit the bar stays visible until onAnimationEnd sets it to GONE, so the
				// slide-out can be seen.
				appDelLayout.startAnimation(editExitAnim);
				appDelAnimState = 1;
				cellView.onVisibilityChanged(false);
			}
			// notifyChange
			if (folderInfo != null) {
				FolderDataHandler folderDataHandler = FolderDataHandler
						.getInstance(TouchHelperApplication.getAppContext());
				// The folder icon is rebuilt on every state change and then pushed to the item's
				// listener.
				folderInfo.setIcon(folderDataHandler
						.createFolderIcon(folderInfo));

				folderInfo.notifyListener();
			}

		}
	}

	public void release() {
		// Pairs with registerHandler in init; without it the handler would stay registered.
		StatisticsAgent.unregisterHandler(this);
		if (cellView != null) {
			cellView.release();
		}
	}

	@Override
	public void onClick(View v) {
		// The frame registers itself as a click listener, so any click that reaches this method
		// from outside the cell grid closes the folder; clicks on the cell grid are ignored.
		if (v != cellView) {
			cellView.endReturn();

			shadowView.startAnimation(fadeOutAnim);
			// The 200 ms delay matches the fade-out duration, so the close message is sent after
			// the shadow has disappeared.
			this.postDelayed(new Runnable() {

				@Override
				public void run() {
					StatisticsAgent.sendMessage(1, this, 8, -1);
				}
			}, 200);
		}
	}

	public void setFolderInfo(FolderItem info) {
		// A null item is ignored, and the previous folder data is kept.
		if (info != null) {
			folderInfo = info;

			if (cellView != null) {
				cellView.setFolderData(folderInfo);
			}
		}
	}

	@Override
	public boolean handleMessage(Object who, int what, final int arg1,
			final Object... params) {
		switch (what) {
		case 83:
			// arg1 == 0 turns edit mode on, and any other value turns it off.
			setAppDelState(arg1 == 0);
			break;
		case 1002:
			updateCells();
		default:
			break;
		}
		// Returns false for every message.
		return false;
	}

	@Override
	public long getMessageHandlerId() {
		return 14L;
	}

	@Override
	public void onAnimationEnd(Animation arg0) {
		// Neither enter nor exit tracks which set fired; the value last written by setAppDelState
		// decides the final visibility.
		if (appDelAnimState == 0) {
			if (appDelLayout != null) {
				appDelLayout.setVisibility(View.VISIBLE);
			}
		} else if (appDelAnimState == 1) {
			if (appDelLayout != null) {
				appDelLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onAnimationRepeat(Animation arg0) {
	}

	@Override
	public void onAnimationStart(Animation arg0) {
	}

	private void updateCells() {
		if (cellView != null) {
			cellView.dismissMenu();
		}
	}

}
