/*
 * Hosts four equally sized, centred panels stacked in one frame: main, apps, switcher and setting,
 * indexed 0 to 3 through getContainer, with the visible one tracked by currentIndex. The show
 * methods make one panel visible and play its entry animation. switchContainer chains the outgoing
 * panel's hide animation into the incoming panel's show animation, and only then records the new
 * index. pendingSwitch is shared state: requestShow sets it, and if it is still set when a hide
 * animation ends, the switch is dropped and message 1000 goes to the handler. After release the
 * panel fields and handler are null, so only the null-checked methods stay usable.
 */
package com.sytadex.go.toucher.simple;

import android.content.Context;
import android.os.Handler;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;

import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.custompanel.PanelItem;
import com.sytadex.go.touchhelperex.switcher.SwitchState;
import com.sytadex.go.touchhelperex.theme.ThemeManager;
import com.sytadex.go.touchhelperex.touchPoint.AppItem;
import com.sytadex.go.touchhelperex.touchPoint.SuspendedService;

public class SimpleFrameView extends FrameLayout implements View.OnClickListener {

	private MainContainer mainContainer = null;
	private THAppsContainer appsContainer = null;
	private THSwitcherContainer switcherContainer = null;
	private THSettingContainer settingContainer = null;

	/**
	 * Index of the current panel: 0 main, 1 apps, 2 switcher, 3 setting; any other value maps to
	 * no panel in getContainer.
	 */
	private int currentIndex;
	/**
	 * Cleared by the show, switch and hide-all paths and set by requestShow; switchContainer reads
	 * it when its hide animation ends to decide whether to finish the switch.
	 */
	protected boolean pendingSwitch = false;
	private Handler handler;
	/**
	 * Millisecond timestamp that isIntervalElapsed measures the current time against.
	 */
	private long lastActionTime;

	public SimpleFrameView(Context context, Handler handler) {
		super(context);
		this.handler = handler;
		initViews();
	}

	private void initViews() {
		// The frame always starts on the main panel, which is the only one left visible below.
		currentIndex = 0;
		
		mainContainer = new MainContainer(getContext());
		mainContainer.setHandler(handler);
		// Each panel gets its own id (100 to 103) and its own LayoutParams instance, since every
		// addView call takes separate params.
		mainContainer.setId(100);
		LayoutParams containerParams = new LayoutParams(
				SimpleSuspendedContainer.containerSize,
				SimpleSuspendedContainer.containerSize);
		containerParams.gravity = Gravity.CENTER;
		mainContainer.setBackground(R.drawable.bg_touch);
		mainContainer.setOnClickListener(this);
		addView(mainContainer, containerParams);
		
		containerParams = new LayoutParams(
				SimpleSuspendedContainer.containerSize,
				SimpleSuspendedContainer.containerSize);
		appsContainer = new THAppsContainer(getContext());
		appsContainer.setHandler(handler);
		appsContainer.setId(101);
		containerParams.gravity = Gravity.CENTER;
		appsContainer.setBackground(R.drawable.bg_touch);
		appsContainer.setOnClickListener(this);
		addView(appsContainer, containerParams);
		// Later panels are added invisible so they keep their layout but do not draw over the main
		// panel.
		appsContainer.setVisibility(View.INVISIBLE);
		
		containerParams = new LayoutParams(
				SimpleSuspendedContainer.containerSize,
				SimpleSuspendedContainer.containerSize);
		containerParams.gravity = Gravity.CENTER;
		switcherContainer = new THSwitcherContainer(getContext());
		switcherContainer.setHandler(handler);
		SparseIntArray initIdMap = new SparseIntArray();
		initIdMap.put(0, 14);
		initIdMap.put(1, 21);
		initIdMap.put(2, 13);
		initIdMap.put(3, 18);
		initIdMap.put(5, 15);
		initIdMap.put(6, 19);
		initIdMap.put(7, 20);
		initIdMap.put(8, 5);
		switcherContainer.setBackground(R.drawable.bg_touch);
		switcherContainer.setId(102);
		switcherContainer.setOnClickListener(this);
		addView(switcherContainer, containerParams);
		switcherContainer.setVisibility(View.INVISIBLE);
		
		containerParams = new LayoutParams(
				SimpleSuspendedContainer.containerSize,
				SimpleSuspendedContainer.containerSize);
		containerParams.gravity = Gravity.CENTER;
		settingContainer = new THSettingContainer(getContext());
		settingContainer.setId(103);
		settingContainer.setHandler(handler);
		settingContainer.setBackground(R.drawable.bg_touch);
		settingContainer.setOnClickListener(this);
		addView(settingContainer, containerParams);
		settingContainer.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		
	}

	public void onSwitchAnimation(AnimationSet setIn, final AnimationSet setOut) {
		
	}
	
	/**
	 * Clears pendingSwitch so no earlier request cancels later switches. An index outside 0 to 3
	 * shows the main panel but leaves currentIndex unchanged: with index 7, main is shown while
	 * getCurContainer still returns null.
	 */
	protected void showCurrentContainer() {
		pendingSwitch = false;
		switch (currentIndex) {
			case 0:
				showMainContainer();
				break;
			case 1:
				showAppsContainer();
				break;
			case 2:
				showSwitcherContainer();
				break;
			case 3:
				showSettingContainer();
				break;
	
			default:
				showMainContainer();
				break;
		}
	}

	protected void resetCurrentContainer() {
		// Hides whichever panel currentIndex names; nothing happens when the index has no panel.
		if (getContainer(currentIndex) != null)
			getContainer(currentIndex).hideWithListener(null, true);
	}
	
	private void reportFrameEvent() {
		SuspendedService.sendMessageWhat(407);
	}

	/**
	 * Every show method first sets all four visibilities so only the target draws, then clears any
	 * leftover animation so the entry animation starts fresh.
	 */
	private void showMainContainer() {
		mainContainer.setVisibility(View.VISIBLE);
		appsContainer.setVisibility(View.INVISIBLE);
		settingContainer.setVisibility(View.INVISIBLE);
		switcherContainer.setVisibility(View.INVISIBLE);

		mainContainer.clearAnimation();
		mainContainer.showWithListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Edit state and item animations are reset only once the entry animation has
				// finished.
				mainContainer.isEditing = false;
				mainContainer.clearItemAnimations();
			}
		}, true);
	}

	private void showSettingContainer() {
		mainContainer.setVisibility(View.INVISIBLE);
		appsContainer.setVisibility(View.INVISIBLE);
		settingContainer.setVisibility(View.VISIBLE);
		switcherContainer.setVisibility(View.INVISIBLE);

		settingContainer.clearAnimation();
		settingContainer.showWithListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				settingContainer.dirty = false;
				settingContainer.clearAnimations();
			}
		}, true);
	}

	private void showSwitcherContainer() {
		mainContainer.setVisibility(View.INVISIBLE);
		appsContainer.setVisibility(View.INVISIBLE);
		settingContainer.setVisibility(View.INVISIBLE);
		switcherContainer.setVisibility(View.VISIBLE);

		switcherContainer.clearAnimation();
		switcherContainer.showWithListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Of the four direct show paths, only switcher and apps notify the service after
				// their entry animation.
				switcherContainer.clickEnabled = false;
				switcherContainer.clearAnimations();
				reportFrameEvent();
			}
		}, true);
	}

	private void showAppsContainer() {
		mainContainer.setVisibility(View.INVISIBLE);
		appsContainer.setVisibility(View.VISIBLE);
		settingContainer.setVisibility(View.INVISIBLE);
		switcherContainer.setVisibility(View.INVISIBLE);

		appsContainer.clearAnimation();
		appsContainer.showWithListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				appsContainer.dragging = false;
				appsContainer.clearItemAnimations();
				reportFrameEvent();
			}
		}, true);
	}

	/**
	 * Traced with previous 0 and index 1: main animates out, then main turns invisible and apps
	 * visible and animates in. When that ends, currentIndex becomes 1 and the frame event is sent.
	 * Until the entry animation ends, getCurContainer still returns the outgoing panel. The call
	 * does nothing if either index has no panel.
	 */
	protected void switchContainer(final int previous, final int index) {
		final BaseContainer target = getContainer(index);
		final BaseContainer current = getContainer(previous);
		if (target == null || current == null) return;
		// Cleared before the hide starts, so only a requestShow arriving during the hide animation
		// cancels the switch.
		pendingSwitch = false;
		current.hideWithListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				current.isAnimatingOut = false;
				// On a pending request the target is never shown and currentIndex stays at
				// previous; the handler is asked for 1000 instead.
				if (pendingSwitch) {
					if (handler != null) {
						handler.sendEmptyMessage(1000);
					}
				} else {
					// The outgoing panel is hidden only after its exit animation, so the two
					// panels never animate at the same time.
					current.setVisibility(View.INVISIBLE);
					target.setVisibility(View.VISIBLE);
					target.showWithListener(new AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
							
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							target.isAnimatingIn = false;
							setCurrentContainer(index);
							// Apps (1) and switcher (2) report the frame event; main and setting
							// do not.
							if (index == 2 || index == 1) {
								reportFrameEvent();
							}
						}
					}, false);
				}
			}
		}, false);
	}

	/**
	 * Always clears suppression and sends 409 first. If a request is already pending and under
	 * 1000 ms have passed since lastActionTime, it stops there. Otherwise it marks a request
	 * pending and posts 1000 when the current panel is visible, or 115 when it is not. It then
	 * drops queued messages 110, 111, 112 and 114.
	 */
	protected void requestShow() {
		SuspendedService.setSuppressed(false);
		boolean canShow = isIntervalElapsed();
		SuspendedService.sendMessageWhat(409);
		if (pendingSwitch && !canShow) {
			return;
		} else {
			pendingSwitch = true;
		}

		if (handler != null) {
			
			// A null current panel, from an index outside 0 to 3, takes the 115 branch.
			if (getCurContainer() != null && getCurContainer().getVisibility() == View.VISIBLE) {
				handler.sendEmptyMessage(1000);
			} else {
				handler.sendEmptyMessage(115);
			}
		}
		removePendingMessages();
	}

	private boolean isIntervalElapsed() {
		// Example: with lastActionTime 5000 and now 5800, the difference is 800, so the result is
		// false; at 6000 or later it is true.
		return System.currentTimeMillis() - lastActionTime >= 1000;
	}

	private void removePendingMessages() {
		if (handler != null) {
			handler.removeMessages(111);
			handler.removeMessages(110);
			handler.removeMessages(112);
			handler.removeMessages(114);
		}
	}

	/**
	 * Only records the index; visibility and animations are left as they are.
	 */
	public void setCurrentContainer(int index) {
		currentIndex = index;
	}

	protected void searchApps(String query) {
		if (appsContainer != null)
			appsContainer.updateItemByPackage(query);
	}

	public void checkTheme() {
		// A style index of 0 resets the index to the main panel without changing what is shown.
		if (ThemeManager.getInstance().getStyleIndex(getContext()) == 0) {
			setCurrentContainer(0);
		}
	}

	public void addAppItem(AppItem item, int index) {
		if (appsContainer != null)
			appsContainer.setAppItem(item, index);
	}

	public void setSwitcherItem(SwitchState item) {
		if (switcherContainer != null)
			switcherContainer.updateSwitch(item);
	}

	public void addPanelItem(PanelItem item, int index) {
		if (mainContainer != null)
			mainContainer.setItemInfo(item, index);
	}

	public void refreshApps() {
		if (appsContainer != null)
			appsContainer.refreshAppData();
	}

	/**
	 * Each panel is released, has its animations cleared and its field nulled, so repeated calls
	 * skip it. Nulling the handler also stops the 1000 post in any switch callback that fires
	 * afterwards. removeAllViews then detaches the panels from the frame.
	 */
	public void release() {
		if (switcherContainer != null) {
			switcherContainer.release();
			switcherContainer.clearAnimations();
			switcherContainer.clearAnimation();
			switcherContainer = null;
		}
		if (mainContainer != null) {
			mainContainer.release();
			mainContainer.clearItemAnimations();
			mainContainer.clearAnimation();
			mainContainer = null;
		}
		if (appsContainer != null) {
			appsContainer.releaseItems();
			appsContainer.clearItemAnimations();
			appsContainer.clearAnimation();
			appsContainer = null;
		}
		if (settingContainer != null) {
			settingContainer.release();
			settingContainer.clearAnimations();
			settingContainer.clearAnimation();
			settingContainer = null;
		}
		if (handler != null)
			handler = null;
		removeAllViews();
	}

	public BaseContainer getCurContainer() {
		return getContainer(currentIndex);
	}

	/**
	 * Returns null for an index outside 0 to 3, and for any panel that release has already nulled.
	 */
	private BaseContainer getContainer(int index) {
		BaseContainer container = null;
		switch (index) {
			case 0:
				container = mainContainer;
				break;
			case 1:
				container = appsContainer;
				break;
			case 2:
				container = switcherContainer;
				break;
			case 3:
				container = settingContainer;
				break;
	
			default:
				break;
		}
		return container;
	}

	/**
	 * Hides all panels at once without animation, cancels any pending request and posts 115. The
	 * panels are used without null checks, so this must not run after release.
	 */
	public void hideAllContainers() {
		pendingSwitch = false;
		mainContainer.setVisibility(View.INVISIBLE);
		appsContainer.setVisibility(View.INVISIBLE);
		switcherContainer.setVisibility(View.INVISIBLE);
		settingContainer.setVisibility(View.INVISIBLE);
		if (handler != null)
			handler.sendEmptyMessage(115);
	}

}
