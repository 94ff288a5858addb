/*
 * Two-step dialog launched from the crash notification. It takes the report file name, channel,
 * exception class name and app label from the intent extras, then cancels the notification. The
 * first OK swaps the crash notice for a contact field prefilled from ContactPrefs. The second OK
 * reads the report file, submits it through CrashReporter and saves the contact. Cancel at either
 * step closes the dialog without sending anything.
 */
package com.sytadex.go.feedback.crash;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytadex.go.feedback.common.BaseActivity;
import com.sytadex.go.feedback.common.ResourceLoader;
import com.sytadex.go.feedback.common.SdkSettings;
import com.sytadex.go.feedback.contact.ContactPrefs;
import com.sytadex.go.touchhelperex.themescan.utils.FileUtil;
import com.sytadex.go.utils.LogUtil;

import java.io.File;

public class CrashReportDialog extends BaseActivity implements View.OnClickListener {
    private String reportFileName;
    private String reportChannel;
    private String reportTag;
    private String appName;
    private View dividerView;
    protected TextView titleView;
    protected LinearLayout contentLayout;
    protected Button okButton;
    protected Button cancelButton;
    private EditText contactInput;
    // 0: crash notice is shown, 1: contact input is shown
    private int step = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Settings are initialised before any layout, string or drawable is loaded below.
        SdkSettings.init(this);
        // The transparent window background leaves only the dialog layout visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(ResourceLoader.inflateLayout("base_dialog_layout.xml"));
        // These extras are the keys CrashHandler puts on the notification intent; any of them is
        // null if the activity is started without them.
        reportFileName = getIntent().getStringExtra("extra_report_file_name");
        reportChannel = getIntent().getStringExtra("extra_report_channel");
        reportTag = getIntent().getStringExtra("extra_report_tag");
        appName = getIntent().getStringExtra("extra_report_app_name");
        dividerView = findViewByTag("line");
        titleView = (TextView) findViewByTag("dialog_title");
        titleView.setText(String.format(ResourceLoader.getString("crash_dialog_title"), appName));
        StateListDrawable okBtnDrawable = createStateDrawable("go_recommend_ok_btn_select.9.png",
                "go_recommend_ok_btn.9.png", "go_recommend_ok_btn.9.png");
        okButton = (Button) findViewByTag("dialog_ok");
        okButton.setBackgroundDrawable(okBtnDrawable);
        okButton.setText(ResourceLoader.getString("crash_yes"));
        okButton.setOnClickListener(this);

        StateListDrawable cancelBtnDrawable = createStateDrawable("go_recommend_cancle_btn_select.9.png",
                "go_recommend_cancle_btn.9.png", "go_recommend_cancle_btn.9.png");
        cancelButton = (Button) findViewByTag("btn_cancle");
        cancelButton.setBackgroundDrawable(cancelBtnDrawable);
        cancelButton.setText(ResourceLoader.getString("crash_no"));
        cancelButton.setOnClickListener(this);
        LinearLayout dialog_layout = (LinearLayout) findViewByTag("dialog_layout");
        dialog_layout.setBackgroundDrawable(ResourceLoader.getDrawable("folder_edit_bg.9.png"));
        contentLayout = ((LinearLayout) findViewByTag("base_dialog_content_layout"));
        View dialogView = ResourceLoader.inflateLayout("desk_setting_normal_dialog.xml");
        ((TextView) dialogView.findViewWithTag("dialog_msg")).setText(ResourceLoader.getString("crash_dialog_text"));
        contentLayout.addView(dialogView);
        NotificationManager nm = (NotificationManager) getSystemService(
                NOTIFICATION_SERVICE);
        // Removes the notification that opened this dialog, using the same id CrashHandler posted
        // it under.
        nm.cancel(CrashHandler.NOTIFICATION_ID);
    }


    @Override
    public void onClick(View v) {
        if (v == okButton) {
            if (step == 0) {
                // The step moves first, so the next OK tap reaches the send branch and not this
                // one.
                step += 1;
                titleView.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
                // The title and divider are hidden and the notice view removed, so the contact
                // form alone fills the dialog.
                contentLayout.removeAllViews();
                View dialogView = ResourceLoader.inflateLayout("desk_setting_normal_edit_dialog.xml");
                ((TextView) dialogView.findViewWithTag("dialog_msg"))
                        .setText(ResourceLoader.getString("crash_dialog_text1"));
                okButton.setText(ResourceLoader.getString("crash_yes1"));
                cancelButton.setText(ResourceLoader.getString("crash_no1"));
                ImageView contact = (ImageView) dialogView.findViewWithTag("feedback_contact");
                contact.setBackgroundDrawable(ResourceLoader.getDrawable("input.9.png"));
                contactInput = (EditText) dialogView.findViewWithTag("edit_title");
                // Switches the icon beside the field between its normal and hover backgrounds as
                // the field gains and loses focus.
                contactInput.setOnFocusChangeListener(new FocusBackgroundListener(this, contact));
                String contactStr = ContactPrefs.getContact(this);
                // A saved contact is filled in; otherwise the field shows a hint.
                if (!TextUtils.isEmpty(contactStr)) {
                    contactInput.setText(contactStr);
                } else {
                    contactInput.setHint(ResourceLoader.getString("feedback_edit_title_tip1"));
                }
                contentLayout.addView(dialogView);
            } else if (step == 1) {
                try {
                    String contactStr = contactInput.getText().toString();

                    // A null file name throws here. The catch absorbs it, nothing is submitted,
                    // and the dialog still closes.
                    File reportFile = new File(reportFileName);
                    String strLog = FileUtil.readString(reportFile);
                    String logMessage = "logInfo : " + strLog;
                    LogUtil.logDebugMessage("CrashReportDialog", logMessage);
                    // 此处提交日志
                    CrashReporter.submitCrashReport(this, reportChannel, reportTag, contactStr,
                            strLog);
                    // The contact is saved only after submitCrashReport returns. If anything
                    // before it throws, the previous value is kept.
                    SharedPreferences pref = getSharedPreferences("GoFeedbackSDKConf",
                            Context.MODE_PRIVATE);
                    // commit writes synchronously, so the value is stored before finish runs.
                    pref.edit().putString("contact", contactStr).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after both success and failure, so the dialog never stays open after the
                // second OK.
                finish();
            }
        } else if (v == cancelButton) {
            finish();
        }
    }
}
