package com.selsanex.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.selsanex.BuildConfig;
import com.selsanex.R;

/**
 * Builder of the force upgrade dialog: its button sends the user
 * to the application's page in the store.
 */
public class UpdateDialogBuilder extends AlertDialog.Builder implements DialogInterface.OnClickListener {

	private static final String MARKET_URI = "market://details?id=";

	private Context context;

	public UpdateDialogBuilder(Context context) {
		super(context);
		this.context = context;
		setCancelable(false);
		setPositiveButton(R.string.ok, this);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_URI + BuildConfig.APPLICATION_ID));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
