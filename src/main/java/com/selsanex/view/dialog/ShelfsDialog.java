/*
 * Wraps an AlertDialog that lists content statuses as single-choice items, each labelled from that
 * status's string resource, with Done and Cancel buttons. Tapping an item only records
 * selectedIndex. Done calls the registered listener, which can then read the choice through
 * getSelectedStatus.
 */
package com.selsanex.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.selsanex.R;
import com.selsanex.api.UserContentStatus;

public class ShelfsDialog implements DialogInterface.OnClickListener
{
	private UserContentStatus[] statuses;
	private DialogInterface.OnClickListener onDoneClickListener;
	private AlertDialog dialog;
	private int selectedIndex = 0;

	public ShelfsDialog(Context context, UserContentStatus[] statuses)
	{
		// If the first entry is null, the whole array is replaced with every UserContentStatus
		// value. An empty array throws here because index 0 is read.
		if (statuses[0] == null) statuses = UserContentStatus.values();
		this.statuses = statuses;

		String[] shelfNames = new String[statuses.length];
		for (int i = 0; i < statuses.length; ++i)
		{
			shelfNames[i] = context.getString(statuses[i].getResId());
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setPositiveButton(R.string.done, this);
		builder.setNegativeButton(R.string.cancel, null);
		// The initial check mark is at index 0, which matches the start value of selectedIndex.
		builder.setSingleChoiceItems(shelfNames, selectedIndex, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				selectedIndex = which;
			}
		});
		dialog = builder.create();
	}

	public void setOnDoneClickListener(DialogInterface.OnClickListener listener)
	{
		onDoneClickListener = listener;
	}

	public UserContentStatus getSelectedStatus()
	{
		return statuses[selectedIndex];
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		if (onDoneClickListener != null && selectedIndex != -1)
		{
			// The listener receives R.id.action_add_to_shelf as its which argument instead of the
			// button constant.
			onDoneClickListener.onClick(dialog, R.id.action_add_to_shelf);
		}
	}

	public void show()
	{
		dialog.show();
	}

	public void dismiss()
	{
		dialog.dismiss();
	}
}
