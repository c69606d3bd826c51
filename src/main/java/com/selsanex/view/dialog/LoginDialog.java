/*
 * Shows a login form with username and PIN fields that cannot be closed with the back key. When
 * the preferences hold both a username and a PIN, the form is prefilled and remember-me is ticked.
 * Every click goes through onClick: cancel dismisses the dialog, forgot-PIN opens a dialog built
 * once in the constructor, and login checks the input with the session manager. Failed input shows
 * a message; otherwise a LoginTask starts with this dialog as its callback. A successful login
 * comes back through onLoggedIn, which dismisses the dialog and forwards to the registered
 * listener.
 */
package com.selsanex.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.selsanex.R;
import com.selsanex.async.LoginTask;
import com.selsanex.listeners.OnLoggedInListener;
import com.selsanex.manager.ApplicationManager;
import com.selsanex.manager.PreferenceManager;
import com.selsanex.manager.SessionManager;
import com.selsanex.utils.StringUtils;
import com.selsanex.view.DefaultMenuActivity;

public class LoginDialog extends Dialog implements View.OnClickListener, OnLoggedInListener
{
	private ApplicationManager applicationManager = ApplicationManager.getInstance();
	/**
	 * Taken from the application-wide ApplicationManager singleton once, when the dialog is
	 * constructed.
	 */
	private SessionManager sessionManager = applicationManager.getSessionManager();

	private DefaultMenuActivity activity;
	private OnLoggedInListener loggedInListener;
	private ForgotPinDialog forgotPinDialog;
	private CheckBox rememberMe;
	private EditText usernameField;
	private EditText pinField;

	public LoginDialog(DefaultMenuActivity activity)
	{
		super(activity);
		// Kept as a DefaultMenuActivity because onClick uses its showDialog, showOkDialog,
		// showProgress and dialog-cancel listener hooks.
		this.activity = activity;

		// requestWindowFeature has to come before setContentView; Android throws if it is called
		// after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.login_dialog, null);
		setContentView(view);
		// With cancelable off, neither the back key nor an outside tap closes the form; in this
		// class it closes through the cancel button or onLoggedIn.
		setCancelable(false);

		Button cancel = (Button)findViewById(R.id.cancel);
		cancel.setOnClickListener(this);

		Button login = (Button)findViewById(R.id.login);
		login.setOnClickListener(this);

		View forgotPin = findViewById(R.id.forgot_pin);
		forgotPin.setOnClickListener(this);
		// Built once here and reused on each forgot-PIN click.
		forgotPinDialog = new ForgotPinDialog(activity);

		rememberMe = (CheckBox)findViewById(R.id.remember_me);
		rememberMe.setOnClickListener(this);

		usernameField = (EditText)findViewById(R.id.username_barcode);
		pinField = (EditText)findViewById(R.id.pin);

		PreferenceManager preferenceManager = applicationManager.getPreferenceManager();
		String username = preferenceManager.getValue(PreferenceManager.USERNAME);
		String pin = preferenceManager.getValue(PreferenceManager.PASSWORD);

		// Prefills only when both stored values are non-empty, so a saved username without a PIN
		// leaves the form blank and remember-me unchecked.
		if (!StringUtils.isNullOrEmpty(username) &&
			!StringUtils.isNullOrEmpty(pin))
		{
			usernameField.setText(username);
			pinField.setText(pin);
			rememberMe.setChecked(true);
		}
	}

	public void setOnLoggedInListener(OnLoggedInListener loggedInListener)
	{
		this.loggedInListener = loggedInListener;
	}

	@Override
	public void onLoggedIn()
	{
		dismiss();
		if (loggedInListener != null) loggedInListener.onLoggedIn();
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.cancel:
				dismiss();
				break;

			case R.id.remember_me:
				// Only ticking the box opens the remember-me confirmation; unticking does nothing.
				// If that confirmation is cancelled, RememberMeCancelListener unticks the box
				// again.
				if (rememberMe.isChecked())
				{
					activity.setOnDialogCancelClickListener(new RememberMeCancelListener());
					activity.showDialog(DefaultMenuActivity.REMEMBER_ME_DIALOG);
				}
				break;

			case R.id.forgot_pin:
				forgotPinDialog.show();
				break;

			case R.id.login:
				String username = usernameField.getText().toString();
				String pin = pinField.getText().toString();
				// A result of -1 means the input passed these checks; any other value goes to
				// showOkDialog as the message id, and no task is started.
				int messageId = sessionManager.validateCredentials(username, pin);

				if (messageId != -1)
				{
					activity.showOkDialog(messageId);
				}
				else
				{
					activity.showProgress();
					// The remember-me state is read at submit time and handed to the task. Passing
					// this dialog as the OnLoggedInListener routes success back to onLoggedIn.
					new LoginTask(username, pin, activity, rememberMe.isChecked(), this).execute();
				}
				break;
		}
	}

	/**
	 * Inner class so it can reach the rememberMe field; it is installed as the cancel action of
	 * the remember-me confirmation.
	 */
	private class RememberMeCancelListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			rememberMe.setChecked(false);
		}
	}
}
