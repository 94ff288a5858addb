/*
 * Shows one app-wide rating dialog whose two buttons move it through three screens, keeping the
 * current screen in each button's integer tag rather than in a field. The first screen tags the
 * buttons 1 and 2. Like leads to the like screen (tags 3 and 4) and dislike to the feedback screen
 * (tags 5 and 6), where the like button opens the store page or the feedback activity
 * respectively. Each screen shown and each forward step uploads a stats record. Closing the dialog
 * clears the cached views and finishes the host if it is a FeedbackDialogActivity, so the next
 * show call inflates a fresh dialog.
 */
package com.sytadex.utils.components.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytadex.go.toucher.stats.StatsUploader;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.touchhelperex.global.TouchHelperApplication;
import com.sytadex.go.touchhelperex.guide.FeedbackDialogActivity;
import com.sytadex.go.touchhelperex.touchPoint.FeedbackActivity;
import com.sytadex.go.utils.AppLauncherUtils;

public class RateUsDialog {

	private static RateUsDialog instance = null;
	private Dialog dialog = null;
	private Activity activity = null;
	private View rootView = null;
	private View likeButton = null;
	private View dislikeButton = null;
	private View likeIcon = null;
	private View dislikeIcon = null;

	/**
	 * Shared by both buttons; the action depends on which button was pressed and on its current
	 * tag, which the screen methods rewrite.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View view) {

			// The action runs 250 ms after the click and reads the tag only when it runs, so it
			// sees any retagging done by an earlier delayed click.
			view.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Like button: tag 1 is the first screen, 3 the like screen and 5 the feedback
					// screen; any other tag does nothing.
					if (view.getId() == R.id.button_rate_like) {
						if (view.getTag() != null
								&& (Integer) view.getTag() == 1) {
							showLikeContent();
							// 统计按钮 喜欢按钮
							StatsUploader.getInstance(
									TouchHelperApplication.getAppContext())
									.uploadRecord543("guide_like_click", "",
											"");
						} else if (view.getTag() != null
								&& (Integer) view.getTag() == 3) {
							// Opens the store listing for this package through the launcher
							// helper, then closes the dialog.
							AppLauncherUtils
									.openMarket(
											TouchHelperApplication.getAppContext(),
											"market://details?id=com.sytadex.go.toucherpro");
							// 统计按钮 前往google play按钮
							StatsUploader.getInstance(
									TouchHelperApplication.getAppContext())
									.uploadRecord543("guide_like_con", "", "");
							dismissDialog();
						} else if (view.getTag() != null
								&& (Integer) view.getTag() == 5) {
							// Starts the feedback screen from the clicked view's context before
							// closing.
							openFeedbackActivity(view.getContext());
							// 统计按钮 发送反馈按钮
							StatsUploader.getInstance(
									TouchHelperApplication.getAppContext())
									.uploadRecord543("guide_feedback_click", "",
											"");
							dismissDialog();
						}
					} else if (view.getId() == R.id.button_rate_dislike) {
						// Dislike button: tag 2 on the first screen leads to the feedback screen,
						// while tags 4 and 6 just close the dialog.
						if (view.getTag() != null
								&& (Integer) view.getTag() == 2) {
							// 统计按钮 意见反馈按钮
							StatsUploader.getInstance(
									TouchHelperApplication.getAppContext())
									.uploadRecord543("guide_feedback_con", "",
											"");
							showFeedbackContent();
						} else {
							dismissDialog();
						}
					}
				}
			}, 250);
		}
	};

	/**
	 * Lazily creates the one instance on the first call and returns it afterwards; the instance
	 * outlives each dialog, and only its fields are reset between dialogs.
	 */
	public static RateUsDialog getInstance() {
		if (instance == null) {
			instance = new RateUsDialog();
		}
		return instance;
	}

	@SuppressLint("InflateParams")
	public void show(Activity activity) {
		createDialog(activity);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("InflateParams")
	private void createDialog(Activity activity) {

		// While a dialog exists the call does nothing and the new activity is not stored, so a
		// second show before dismissal is ignored.
		if (dialog == null) {
			this.activity = activity;
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rootView = inflater.inflate(R.layout.view_rate_us, null);
			likeButton = rootView.findViewById(R.id.button_rate_like);
			dislikeButton = rootView.findViewById(R.id.button_rate_dislike);
			likeIcon = rootView.findViewById(R.id.rate_like_icon);
			dislikeIcon = rootView.findViewById(R.id.rate_dislike_icon);

			// Tags 1 and 2 mark the first screen for the click listener.
			likeButton.setTag(1);
			dislikeButton.setTag(2);

			likeButton.setOnClickListener(clickListener);
			dislikeButton.setOnClickListener(clickListener);

			dialog = new Dialog(activity, R.style.Dialog);
			dialog.setOwnerActivity(activity);
			dialog.setContentView(rootView);
			// Touches outside are ignored, so the dialog closes through its buttons or the back
			// key.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					// Clears the view references and releases activity, finishing a
					// FeedbackDialogActivity host when the dismiss bypasses dismissDialog.
					resetViews();
					if (RateUsDialog.this.activity instanceof FeedbackDialogActivity) {
						RateUsDialog.this.activity.finish();
					}
					RateUsDialog.this.activity = null;
				}
			});
			dialog.show();
			// 统计按钮 对话框弹出
			StatsUploader.getInstance(TouchHelperApplication.getAppContext())
					.uploadRecord543("guide_rating_show", "", "");
		}

	}

	private void showLikeContent() {
		if (dialog != null && rootView != null) {
			likeIcon.setVisibility(View.GONE);
			dislikeIcon.setVisibility(View.GONE);
			((TextView) rootView.findViewById(R.id.rate_title))
					.setText(TouchHelperApplication.getInstance().getString(
							R.string.rate_like_us));
			// The string resource takes two format arguments, filled here with an opening and a
			// closing font tag so that Html.fromHtml colours the text between them.
			String message = String.format(TouchHelperApplication
					.getInstance().getString(R.string.rate_5_stars),
					"<font color='#1f8e8a'>", "</font>");
			((TextView) rootView.findViewById(R.id.rate_message_content))
					.setText(Html.fromHtml(message));
			((TextView) rootView.findViewById(R.id.ok_text)).setText(TouchHelperApplication
					.getInstance().getString(R.string.rate_ok_sure));
			((TextView) rootView.findViewById(R.id.cancel_text))
					.setText(TouchHelperApplication.getInstance().getString(
							R.string.rate_no_thanks));
			((ImageView) rootView.findViewById(R.id.dialog_icon))
					.setImageDrawable(dialog.getContext().getResources()
							.getDrawable(R.drawable.pic_rate_like));
			// Retagging to 3 and 4 makes the next like click open the store and the next dislike
			// click close the dialog.
			likeButton.setTag(3);
			dislikeButton.setTag(4);
			// 统计按钮 喜欢应用弹窗
			StatsUploader.getInstance(TouchHelperApplication.getAppContext())
					.uploadRecord543("guide_like_show", "", "");
		}
	}

	private void showFeedbackContent() {
		if (dialog != null && rootView != null) {
			likeIcon.setVisibility(View.GONE);
			dislikeIcon.setVisibility(View.GONE);
			((TextView) rootView.findViewById(R.id.rate_title)).setText(TouchHelperApplication
					.getInstance().getString(R.string.rate_we_will_improve));
			((TextView) rootView.findViewById(R.id.ok_text)).setText(TouchHelperApplication
					.getInstance().getString(R.string.rate_ok_sure));
			((TextView) rootView.findViewById(R.id.cancel_text))
					.setText(TouchHelperApplication.getInstance().getString(
							R.string.rate_no_thanks));
			((TextView) rootView.findViewById(R.id.rate_message_content))
					.setText(TouchHelperApplication.getInstance().getString(
							R.string.rate_give_we_suggest));
			((ImageView) rootView.findViewById(R.id.dialog_icon))
					.setImageDrawable(dialog.getContext().getResources()
							.getDrawable(R.drawable.pic_rate_feedback));
			// Tags 5 and 6: like now opens the feedback activity, dislike closes.
			likeButton.setTag(5);
			dislikeButton.setTag(6);
			// 统计按钮意见反馈弹窗
			StatsUploader.getInstance(TouchHelperApplication.getAppContext())
					.uploadRecord543("guide_feedback_show", "", "");
		}
	}

	/**
	 * 重置控件
	 */
	private void resetViews() {
		// Leaves activity untouched; both callers clear it themselves after the optional finish.
		likeButton = null;
		dislikeIcon = null;
		dislikeButton = null;
		dialog = null;
		rootView = null;
		likeIcon = null;
	}

	/**
	 * 消除对话框
	 */
	private void dismissDialog() {
		// Does nothing when no dialog exists. Otherwise it finishes a FeedbackDialogActivity host,
		// as the dismiss listener also does, then drops the activity and view references so that
		// createDialog builds a new dialog next time.
		if (dialog != null) {
			dialog.dismiss();
			if (activity != null && activity instanceof FeedbackDialogActivity) {
				activity.finish();
			}
			activity = null;
			resetViews();
		}
	}

	/**
	 * 打开反馈页面
	 */
	private void openFeedbackActivity(Context context) {
		// Explicit intent to FeedbackActivity, started from the given context.
		Intent intent = new Intent();
		intent.setClass(context, FeedbackActivity.class);
		context.startActivity(intent);
	}

}
