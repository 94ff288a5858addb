/*
 * Collects a feedback title and message, and on send builds an email for any app that accepts a
 * plain-text ACTION_SEND. The subject names the edition and its installed version, and the body
 * holds the user's text followed by device and memory details. The activity finishes only after a
 * send attempt with both fields filled. If no app accepts the send intent, it opens a web page in
 * the stock browser, and logs an error when that fails too.
 */
package com.sytadex.go.touchhelperex.touchPoint;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sytadex.go.toucher.prime.ProKeyChecker;
import com.sytadex.go.toucherpro.R;
import com.sytadex.go.utils.AppLauncherUtils;
import com.sytadex.go.utils.DeviceUtils;
import com.sytadex.go.utils.LogUtil;

public class FeedbackActivity extends Activity {

	private EditText titleEdit = null;

	private EditText msgEdit = null;

	private Button sendButton = null;

	public int entranceType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity_layout);
		
		// The entrance extra chooses the subject wording; a missing extra counts as 2.
		entranceType = getIntent().getIntExtra("entrance_for_feedback", 2);
		initViews();
	}

	private void initViews() {
		titleEdit = (EditText) findViewById(R.id.feedback_edit_title);
		msgEdit = (EditText) findViewById(R.id.feedback_edit_msg);
		sendButton = (Button) findViewById(R.id.feedback_send_btn);

		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A failed check leaves the activity open with a toast, so the user can correct
				// the fields.
				if (validateInput()) {
					sendFeedback();
					finish();
				}
			}
		};

		sendButton.setOnClickListener(listener);
	}

	/**
	 * 发送反馈
	 */
	private void sendFeedback() {
		sendEmail();
	}

	/**
	 * 校验输入合法性
	 * 
	 * @return 合法相应为true，否则为false
	 */
	private boolean validateInput() {
		// The title is checked first, so at most one toast appears per tap.
		String title = titleEdit.getText().toString();
		String msg = msgEdit.getText().toString();

		if (title == null || title.equals("")) {
			Toast.makeText(FeedbackActivity.this,
					R.string.feedback_edit_title_tip, Toast.LENGTH_LONG).show();
			return false;
		}

		if (msg == null || msg.equals("")) {
			Toast.makeText(FeedbackActivity.this, R.string.feedback_edit_msg_tip, Toast.LENGTH_LONG)
					.show();
			return false;
		}

		return true;
	}

	/**
	 * Type 2 names the free edition with this app's package version. Any other value names the
	 * premium edition with whichever key package is installed, checking the first key package
	 * before the second, and passes null when neither is installed.
	 */
	private String buildSubject() {
		// Subject
		String sub = null;
		if (entranceType == 2) {//免费版本
			sub = "Toucher(" + AppLauncherUtils.getVersionName(getApplicationContext(), "com.sytadex.go.toucherpro") + ")"
					+" Feedback";
		} else {//专业版本
			String pkgName = null;
			if (ProKeyChecker.isPackageInstalled(getApplicationContext(),
					"com.sytadex.go.toucherpro.key")) {
				pkgName = "com.sytadex.go.toucherpro.key";
			} else if (ProKeyChecker.isPackageInstalled(getApplicationContext(),
					"com.sytadex.go.toucherpro.key.getjar")) {
				pkgName = "com.sytadex.go.toucherpro.key.getjar";
			}
			sub = "Toucher Premium(" + AppLauncherUtils.getVersionName(getApplicationContext(), pkgName) + ")"
					 + " Feedback";
		}
		return sub;
	}

	private String buildBody() {
		// Content
		// Title section
		String msgTitleSection = getString(R.string.feedback_mail_tip_title) + titleEdit.getText()
				 + "\n\n";

		// Detail section
		String msgContentSection = getString(R.string.feedback_mail_tip_detail) + msgEdit.getText()
				 + "\n\n";
		
		// The title and detail sections each end with a blank line before the device details,
		// which follow one per line. The memory totals are divided by 1024 twice and labelled MB;
		// the heap limit comes from Runtime.maxMemory in bytes, so 268435456 becomes 256MB.
		String bodyBuilder = msgTitleSection + msgContentSection;
		
		// System Info section
		bodyBuilder = new StringBuffer(bodyBuilder)
				.append("\nProduct=" + Build.PRODUCT)
				.append("\nPhoneModel=" + Build.MODEL)
				.append("\nROM=" + Build.DISPLAY)
				.append("\nBoard=" + Build.BOARD)
				.append("\nDevice=" + Build.DEVICE)
				.append("\nDensity="
						+ String.valueOf(getResources().getDisplayMetrics().density))
				.append("\nPackageName=" + getPackageName())
				.append("\nAndroidVersion=" + Build.VERSION.RELEASE)
				.append("\nTotalMemSize="
						+ DeviceUtils.getTotalMemory() / 1024l / 1024l + "MB")
				.append("\nFreeMemSize="
						+ DeviceUtils.getFreeMemory() / 1024l / 1024l + "MB")
				.append("\nRom App Heap Size="
						+ Integer.toString((int) (Runtime.getRuntime()
								.maxMemory() / 1024 / 1024)) + "MB")
				.toString();
		
		return bodyBuilder;
	}

	private void sendEmail() {
		final String subject = buildSubject();

		final String content = buildBody();

		Intent it = new Intent(android.content.Intent.ACTION_SEND);

		// Starts the receiving app in a task of its own.
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		String targets[] = new String[] { "feedback@mail.example" };
		it.putExtra(android.content.Intent.EXTRA_EMAIL, targets);

		it.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);

		it.putExtra(android.content.Intent.EXTRA_TEXT, content);

		it.setType("text/plain");
		// startActivity throws ActivityNotFoundException when no app handles the intent, which
		// leads to the browser fallback.
		try {
			startActivity(it);
		} catch (Exception e) {
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			Uri uri = Uri.parse("http://home.example");
			intent.setData(uri);
			// The browser is named by package and class, so the fallback works only where that
			// exact activity exists; otherwise the inner catch logs the failure.
			intent.setClassName("com.android.browser",
					"com.android.browser.BrowserActivity");
			try {
				startActivity(intent);
			} catch (Exception ex) {
				LogUtil.logErrorMessage("FeedbackActivity", "startActivityForResult have exception = " + e.getMessage());
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the view references and detaches the click listener so the destroyed activity's
		// views are no longer held.
		if (titleEdit != null) {
			titleEdit = null;
		}
		if (msgEdit != null) {
			msgEdit = null;
		}
		if (sendButton != null) {
			sendButton.setOnClickListener(null);
			sendButton = null;
		}
	}
}
