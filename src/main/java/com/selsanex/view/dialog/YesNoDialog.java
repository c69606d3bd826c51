/*
 * Shows a title-less dialog with yes and no buttons. Either button closes it, and only yes then
 * calls the listener given to setOnYesClickListener, passing the clicked view.
 */
package com.selsanex.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.selsanex.R;

public class YesNoDialog extends Dialog implements View.OnClickListener
{
	private View.OnClickListener yesClickListener;

	public YesNoDialog(Context context)
	{
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.yes_no_dialog, null);
		setContentView(view);

		Button buttonNo = (Button)findViewById(R.id.button_no);
		buttonNo.setOnClickListener(this);

		Button buttonYes = (Button)findViewById(R.id.button_yes);
		buttonYes.setOnClickListener(this);
	}

	public void setOnYesClickListener(View.OnClickListener clickListener)
	{
		this.yesClickListener = clickListener;
	}

	@Override
	public void onClick(View v)
	{
		// Dismissal happens for both buttons before the check, so the yes listener runs after the
		// dialog has closed. With no listener set, yes behaves like no.
		dismiss();
		if (yesClickListener != null && v.getId() == R.id.button_yes)
		{
			yesClickListener.onClick(v);
		}
	}
}
