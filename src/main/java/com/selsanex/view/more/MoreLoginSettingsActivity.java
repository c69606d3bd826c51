/*
 * Lets the user log in, log out and manage remembered credentials. On creation the form is filled
 * from stored preferences, and the current session decides whether the logged-in name and the
 * logout button appear. One click listener serves every control. The header's done button
 * validates input and starts a LoginTask, whose success callback closes the screen. The
 * remember-me box either asks for confirmation or logs out.
 */
package com.selsanex.view.more;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.selsanex.R;
import com.selsanex.async.LoginTask;
import com.selsanex.listeners.OnLoggedInListener;
import com.selsanex.manager.PreferenceManager;
import com.selsanex.utils.LogUtils;
import com.selsanex.utils.StringUtils;
import com.selsanex.view.DefaultMenuActivity;
import com.selsanex.view.dialog.ForgotPinDialog;
import com.selsanex.view.widget.ButtonHeader;

import java.text.MessageFormat;

public class MoreLoginSettingsActivity extends DefaultMenuActivity implements View.OnClickListener, OnLoggedInListener {

	private TextView loggedAs;
	private EditText usernameField;
	private EditText pinField;
	private CheckBox rememberMe;
	private ForgotPinDialog forgotPinDialog;

	@Override
	protected void setView() {

		setContentView(R.layout.more_login_settings);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		ButtonHeader header = new ButtonHeader(this);
		header.setCaption(R.string.login_settings);
		header.setOnDoneClickListener(this);

		View forgotPin = findViewById(R.id.forgot_pin);
		forgotPin.setOnClickListener(this);

		View notRegistered = findViewById(R.id.not_registered);
		notRegistered.setOnClickListener(this);

		loggedAs = (TextView) findViewById(R.id.username);
		rememberMe = (CheckBox) findViewById(R.id.remember_me);
		rememberMe.setOnClickListener(this);
		usernameField = (EditText) findViewById(R.id.username_barcode);
		pinField = (EditText) findViewById(R.id.pin);
		forgotPinDialog = new ForgotPinDialog(MoreLoginSettingsActivity.this);

		String username = preferenceManager.getValue(PreferenceManager.USERNAME);
		String pin = preferenceManager.getValue(PreferenceManager.PASSWORD);
		// Both stored values must be non-empty to fill the form and tick remember-me; if only one
		// is stored, the form stays blank.
		if (!StringUtils.isNullOrEmpty(username)
			&& !StringUtils.isNullOrEmpty(pin))
		{
			usernameField.setText(username);
			pinField.setText(pin);
			rememberMe.setChecked(true);
		}

		if (sessionManager.getUser() != null) {
			loggedAs.setText(MessageFormat.format(getString(R.string.user_logged_in_as), sessionManager.getUser().getDisplayName()));
			loggedAs.setVisibility(View.VISIBLE);
		}

		Button logout = (Button) findViewById(R.id.log_out);
		// Without a session id, the logout button keeps its layout visibility and gets no
		// listener.
		if (!StringUtils.isNullOrEmpty(sessionManager.getSessionId())) {
			logout.setVisibility(View.VISIBLE);
			logout.setOnClickListener(this);
		}
	}

	/**
	 * Cancelling the remember-me dialog unticks the box that opened it.
	 */
	private class RememberMeCancelListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			rememberMe.setChecked(false);
		}

	}

	@Override
	public void onClick(View v) {

		switch(v.getId()) {
			case R.id.log_out:
				logOut();
				break;
			case R.id.not_registered:
				Intent registrationIntent = new Intent(Intent.ACTION_VIEW);
				String url = "https://library.example/user/login" + StringUtils.getLocaleUrlParameter();
				LogUtils.d(url + " | URL HERE");
				Uri registrationUri = Uri.parse(url);
				registrationIntent.setData(registrationUri);
				startActivity(registrationIntent);
				break;
			case R.id.forgot_pin:
				forgotPinDialog.show();
				break;
			case R.id.button_header:

				String enteredUsername = usernameField.getText().toString();
				String enteredPin = pinField.getText().toString();

				// ERROR_FLAG means the input passed validation; any other result is shown to the
				// user and no login is attempted.
				int validation = sessionManager.validateCredentials(enteredUsername, enteredPin);
				if (validation != ERROR_FLAG)
					showOkDialog(validation);
				else {
					showProgress();
					// The remember-me state goes to the task, and this activity is also its
					// listener, so onLoggedIn closes the screen after a successful login.
					new LoginTask(enteredUsername, enteredPin, this, rememberMe.isChecked(), this).execute();
				}
				break;
			// The click arrives after the box has toggled, so isChecked is the new state. Ticking
			// asks for confirmation; unticking logs out fully and closes the screen.
			case R.id.remember_me:
				if (rememberMe.isChecked()) {
					setOnDialogCancelClickListener(new RememberMeCancelListener());
					showDialog(REMEMBER_ME_DIALOG);
				} else
					logOut();
				break;
		}
	}

	/**
	 * Clears the session, the form and both stored credentials, then closes the screen, so
	 * unticking remember-me ends the whole login.
	 */
	private void logOut() {

		sessionManager.logout();
		usernameField.setText(null);
		pinField.setText(null);
		rememberMe.setChecked(false);
		loggedAs.setText(null);
		loggedAs.setVisibility(View.GONE);
		preferenceManager.putValue(PreferenceManager.USERNAME, null);
		preferenceManager.putValue(PreferenceManager.PASSWORD, null);
		finish();
	}

	@Override
	public void onLoggedIn() {

		finish();
	}

	@Override
	public String getPageName() {

		return "/LoginSettings";
	}
}
