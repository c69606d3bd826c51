/*
 * A non-cancelable dialog that asks for a username or barcode and sends a forgot-PIN request for
 * it. Send rejects empty input, shows the activity's progress, and runs the request in an
 * AsyncTask. The task posts its result back through a Handler, which hides the progress and shows
 * an error, the server's message, or a success message that also closes the dialog. Cancel just
 * dismisses.
 */
package com.selsanex.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.selsanex.R;
import com.selsanex.api.BCApi;
import com.selsanex.api.BCException;
import com.selsanex.api.BCLibrary;
import com.selsanex.api.BCObject;
import com.selsanex.utils.LogUtils;
import com.selsanex.utils.StringUtils;
import com.selsanex.view.DefaultMenuActivity;

public class ForgotPinDialog extends Dialog implements View.OnClickListener {
	private DefaultMenuActivity activity;
	private EditText usernameField;
	/**
	 * Created with the dialog, so it is bound to the constructing thread's looper; doInBackground
	 * posts its UI updates through it.
	 */
	private Handler handler = new Handler();
	
	public ForgotPinDialog(DefaultMenuActivity activity) {
		super(activity);
		this.activity = activity;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialog = inflater.inflate(R.layout.forgot_pin_dialog, null);
		setContentView(dialog);
		setCancelable(false);
		
		Button cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		
		Button send = (Button) findViewById(R.id.send);
		send.setOnClickListener(this);
		
		usernameField = (EditText)findViewById(R.id.username_barcode);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send:
			String username = usernameField.getText().toString();
			// Empty input shows an error and sends no request.
			if (StringUtils.isNullOrEmpty(username)) {
				activity.showOkDialog(R.string.errors_invalid_barcode);
				break;
			}
			
			activity.showProgress();
			new SendForgotPinTask().execute(username);
			break;
		case R.id.cancel:
			dismiss();
			break;
		}
	}
	
	private class SendForgotPinTask extends AsyncTask<String, Void, Void> {
		private BCObject response;

		@Override
		protected Void doInBackground(String... args) {
			String username = args[0];
			
			try {
				BCApi api = new BCApi();
				api.cacheIfPossible = false;
				response = api.forgotPassword(username);
			} catch (Exception e) {
				LogUtils.d("forgot password", e);
				// On failure the error is stored on the activity and response stays null, so the
				// posted runnable takes the showError branch.
				activity.setError(e);
			}
			
			// The UI work is posted to the handler rather than done on the background thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					activity.dismissProgress();
					// A response of any other type only hides the progress and leaves the dialog
					// open.
					if (response == null) {
						activity.showError();
					} else if (response instanceof BCException) {
						LogUtils.d("forgot password exception: " + ((BCException) response).getMessage());
						activity.showOkDialog(((BCException) response).getFormattedMessage());
					} else if (response instanceof BCLibrary) {
						// The dialog closes only on success; on an error it stays open so the user
						// can send again.
						dismiss();
						activity.showOkDialog(R.string.forgot_pin_sent_message);
					}
				}
			});

			return null;
		}
	}
}
