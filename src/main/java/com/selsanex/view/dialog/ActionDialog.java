/*
 * A non-cancelable dialog built from a caller-chosen layout, offering actions on a catalogue item.
 * The constructor wires every known action button that the layout actually contains to this
 * dialog. show(Bib) hides, shows or relabels those buttons according to the item's format, hold
 * state, checkout and shelf state, then displays the dialog. Any click dismisses it, and every
 * button except cancel forwards its view id to the registered listener.
 */
package com.selsanex.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.selsanex.R;
import com.selsanex.api.BCCheckedOutItem;
import com.selsanex.api.BCHold;
import com.selsanex.api.BCShelfItem;
import com.selsanex.api.Bib;
import com.selsanex.api.Format;
import com.selsanex.api.HoldStatus;
import com.selsanex.listeners.OnDialogActionListener;
import com.selsanex.utils.StringUtils;

public class ActionDialog extends Dialog implements View.OnClickListener {

	private OnDialogActionListener dialogActionListener;
	private View dialogView;

	/**
	 * The template is a layout resource id; buttons it lacks are tolerated, since every lookup
	 * here and in show is null-checked.
	 */
	public ActionDialog(Context context, int template) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dialogView = inflater.inflate(template, null);

		setContentView(dialogView);
		setCancelable(false);

		setOnClickListener(R.id.action_hold);
		setOnClickListener(R.id.action_add_to_shelf);
		setOnClickListener(R.id.action_check_availability);
		setOnClickListener(R.id.action_cancel);
		setOnClickListener(R.id.action_suspend);
		setOnClickListener(R.id.action_cancel_hold);
		setOnClickListener(R.id.action_activate);
		setOnClickListener(R.id.action_renew);
		setOnClickListener(R.id.action_move_to);
		setOnClickListener(R.id.action_map_available_copies);
		setOnClickListener(R.id.action_remove);
		setOnClickListener(R.id.action_private);
		setOnClickListener(R.id.action_read_now);
	}

	public void setOnDialogActionListener(OnDialogActionListener dialogActionListener) {
		this.dialogActionListener = dialogActionListener;
	}

	@Override
	public void onClick(View v) {
		// Dismisses on every button, including cancel, before forwarding the action.
		dismiss();

		if (dialogActionListener != null && v.getId() != R.id.action_cancel) {
			dialogActionListener.onDialogAction(v.getId());
		}
	}

	public void show(Bib item) {

		Button dialogHoldButton = (Button) dialogView.findViewById(R.id.action_hold);
		Button dialogSuspendHoldButton = (Button) dialogView.findViewById(R.id.action_suspend);
		Button dialogCancelHoldButton = (Button) dialogView.findViewById(R.id.action_cancel_hold);
		Button dialogCheckAvailabilityButton = (Button) dialogView.findViewById(R.id.action_check_availability);
		Button dialogMapAvailableCopiesButton = (Button) dialogView.findViewById(R.id.action_map_available_copies);
		Button dialogPrivateButton = (Button) dialogView.findViewById(R.id.action_private);
		Button dialogAddToShelfButton = (Button) dialogView.findViewById(R.id.action_add_to_shelf);
		Button dialogMoveToButton = (Button) dialogView.findViewById(R.id.action_move_to);
		Button dialogReadNowButton = (Button) dialogView.findViewById(R.id.action_read_now);
		Button dialogRenewButton = (Button) dialogView.findViewById(R.id.action_renew);
		
		Format format = item.getFormat();
		
		// A null format counts as neither downloadable nor an ebook.
		boolean isDownloadable = format != null && format.isDownloadable();
		boolean isBook = format != null && format.equals(Format.EBOOK);
		// Read-now needs an ebook whose runtime class is exactly BCCheckedOutItem (not a subclass)
		// and which has a non-null read-now URL.
		boolean canReadNow = isBook && item.getClass() == BCCheckedOutItem.class && ((BCCheckedOutItem)item).getReadNowUrl() != null;
		
		// Renew is hidden by the config flag, for ebooks, or for downloadable items; this code
		// only ever sets it to GONE.
		boolean renewDisabled = getContext().getResources().getBoolean(R.bool.CCL_renew_disabled);
		
		if (dialogRenewButton != null && (renewDisabled || isBook || isDownloadable))
			dialogRenewButton.setVisibility(View.GONE);

		if (dialogHoldButton != null) {
			// Hold is hidden when read-now applies, when a downloadable item has no download URL,
			// or when a non-downloadable item is already held or checked out; a downloadable item
			// with a URL shows "download" even if held.
			dialogHoldButton.setText(isDownloadable ? R.string.download : R.string.hold);
			dialogHoldButton.setVisibility(canReadNow || isDownloadable && StringUtils.isNullOrEmpty(item.getDownloadUrl()) 
					|| !isDownloadable && (item.isHolded() || item instanceof BCCheckedOutItem)
					? View.GONE : View.VISIBLE);
		}

		if (dialogReadNowButton != null) {
			dialogReadNowButton.setVisibility(canReadNow ? View.VISIBLE : View.GONE);
		}
		
		if (dialogCancelHoldButton != null) {
			boolean isHold = item.isHolded();
			// Cancel-hold is hidden for holds in transit or ready for pickup; a held item that is
			// not a BCHold still shows it.
			if (isHold && item instanceof BCHold) {
				BCHold hold = ((BCHold) item);
				isHold = hold.getStatus() != HoldStatus.IN_TRANSIT && hold.getStatus() != HoldStatus.READY_FOR_PICKUP;
			}
			dialogCancelHoldButton.setVisibility(isHold ? View.VISIBLE : View.GONE);
		}

		// Same visibility rule as cancel-hold, computed separately.
		if (dialogSuspendHoldButton != null) {
			boolean isHold = item.isHolded();
			if (isHold && item instanceof BCHold) {
				BCHold hold = ((BCHold) item);
				isHold = hold.getStatus() != HoldStatus.IN_TRANSIT && hold.getStatus() != HoldStatus.READY_FOR_PICKUP;
			}
			dialogSuspendHoldButton.setVisibility(isHold ? View.VISIBLE : View.GONE);
		}
		
		if (dialogCheckAvailabilityButton != null) {
			dialogCheckAvailabilityButton.setVisibility(isDownloadable ? View.GONE : View.VISIBLE);
		}

		if (dialogMapAvailableCopiesButton != null) {
			dialogMapAvailableCopiesButton.setVisibility(isDownloadable ? View.GONE : View.VISIBLE);
		}

		if (dialogPrivateButton != null) {
			// Items that are not shelf items always get the make-private label.
			boolean isPrivate = (item instanceof BCShelfItem) && ((BCShelfItem) item).isPrivate();
			dialogPrivateButton.setText(isPrivate ? R.string.make_public : R.string.make_private);
		}

		if (dialogAddToShelfButton != null) {
			// Add-to-shelf and move-to are mutually exclusive, both decided by isOnShelve.
			dialogAddToShelfButton.setVisibility(item.isOnShelve() ? View.GONE : View.VISIBLE);
		}

		if (dialogMoveToButton != null) {
			dialogMoveToButton.setVisibility(item.isOnShelve() ? View.VISIBLE : View.GONE);
		}

		super.show();
	}

	/**
	 * Looks up the id in the inflated view and skips ids the template does not contain.
	 */
	private void setOnClickListener(int id) {
		View childView = dialogView.findViewById(id);
		if (childView != null) {
			childView.setOnClickListener(this);
		}
	}
}
