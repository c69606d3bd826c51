/*
 * Wraps a single-choice AlertDialog that lists branch names and preselects the preferred branch
 * stored in preferences. The chosen row is tracked in selectedIndex, and Done calls the caller's
 * listener only once a row is chosen; the caller then reads getSelectedIndex for the position.
 */
package com.selsanex.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.selsanex.R;
import com.selsanex.api.BCBranchInfo;
import com.selsanex.manager.ApplicationManager;
import com.selsanex.manager.PreferenceManager;
import com.selsanex.utils.StringUtils;

import java.util.Arrays;
import java.util.List;

public class BranchesDialog implements DialogInterface.OnClickListener {

	private DialogInterface.OnClickListener onDoneClickListener;
	private AlertDialog dialog;
	/**
	 * Stays negative until a row is chosen or a preferred branch is found.
	 */
	private int selectedIndex = -1;

	public BranchesDialog(Context context, List<BCBranchInfo> branches, DialogInterface.OnClickListener onDoneClickListener) {
		this.onDoneClickListener = onDoneClickListener;

		String[] branchesNames = new String[branches.size()];
		for (int i = 0; i < branchesNames.length; i++)
			branchesNames[i] = branches.get(i).getName();

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		String preferredBranchName = ApplicationManager.getInstance().getPreferenceManager()
				.getValue(PreferenceManager.PREFERRED_BRANCH_NAME);
		int checkedIndex = -1;
		if (!StringUtils.isNullOrEmpty(preferredBranchName)) {
			// binarySearch needs the names sorted ascending; for names [A, B, C], "B" gives 1,
			// while a missing "Bz" gives -3, leaving selectedIndex negative so Done does nothing
			// until a row is tapped.
			checkedIndex = Arrays.binarySearch(branchesNames, preferredBranchName);
			selectedIndex = checkedIndex;
		}

		dialogBuilder.setPositiveButton(context.getString(R.string.done), this);
		// Cancel only closes the dialog; no callback runs.
		dialogBuilder.setNegativeButton(context.getString(R.string.cancel), null);
		dialogBuilder.setSingleChoiceItems(branchesNames, checkedIndex, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				selectedIndex = which;
			}
		});

		dialog = dialogBuilder.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (onDoneClickListener != null && selectedIndex >= 0) {
			// Passes R.id.action_hold as the which argument rather than the button index, so the
			// listener must read getSelectedIndex for the chosen row.
			onDoneClickListener.onClick(dialog, R.id.action_hold);
		}
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
