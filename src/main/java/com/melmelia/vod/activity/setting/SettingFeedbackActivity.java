/*
 * Collects feedback text and hands it to a mail app as a send-to intent, closing only once an app
 * accepts it. The back and submit buttons share one listener that branches on the view id. The
 * back button and the back key both close through Tools.activityFinish.
 */
package com.melmelia.vod.activity.setting;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melmelia.vod.BaseActivity;
import com.melmelia.vod.R;
import com.melmelia.vod.util.ToastUtil;
import com.melmelia.vod.util.Tools;

public class SettingFeedbackActivity extends BaseActivity {
	private Context context;
	private Button back = null;
	private TextView titleText;
	private EditText feedbackEdit;
	private Button submitBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.setting_feedback_layout);
		InitialView();
	}

	private void InitialView() {

		context = this;

		back = (Button) findViewById(R.id.backBtn);
		back.setText(context.getString(R.string.lab_setting_title));
		back.setOnClickListener(viewClickListener);

		submitBtn = (Button) findViewById(R.id.submitBtn);
		submitBtn.setOnClickListener(viewClickListener);
		feedbackEdit = (EditText) findViewById(R.id.feedbackEdit);

	}

	View.OnClickListener viewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.backBtn) {

				Tools.activityFinish(SettingFeedbackActivity.this);

			} else if (v.getId() == R.id.submitBtn) {

				String feedback = feedbackEdit.getText().toString();
				// Empty text shows a toast and keeps the screen open; the check is exact, so text
				// made only of spaces is still sent.
				if (!feedback.equals("")) {

					// ACTION_SENDTO with a mailto URI is offered only to apps that handle that
					// scheme; the subject is fixed and the body is the typed text.
					Intent data = new Intent(Intent.ACTION_SENDTO);
					data.setData(Uri.parse("mailto:feedback@mail.example"));
					data.putExtra(Intent.EXTRA_SUBJECT, "VOD意见反馈");
					data.putExtra(Intent.EXTRA_TEXT, feedback);
					try {
						startActivity(data);
					} catch (ActivityNotFoundException e) {
						// No mail app: the screen stays open with the text.
						ToastUtil.showToastAndCancel(context, context.getString(R.string.public_error));
						return;
					}

					// Reached only after startActivity succeeded.
					SettingFeedbackActivity.this.finish();

				} else {
					ToastUtil
							.showToastAndCancel(
									context,
									context.getString(R.string.lab_setting_feedback_null_message));
				}

			}

		}
	};

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Repeat events are ignored so a held back key closes once; false is returned for every
		// key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Tools.activityFinish(this);
		}

		return false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

	}

}
