/*
 * Turns a choice made in an action dialog into a library operation on the selected bib: placing or
 * cancelling a hold, shelving, suspending, renewing, removing or mapping available copies.
 * onDialogAction stores an action code and gathers any extra input it needs, such as a pickup
 * branch, shelf status, suspend dates or a yes/no confirmation. It then calls executeBibAction,
 * either directly or through checkSession and the login dialog. executeBibAction handles
 * navigation and view intents itself and hands every other action to BibActionTask, which calls
 * BCApi off the UI thread and posts the outcome back through handler. The fields action,
 * actionBib, actionBranch, actionStatus and the suspend dates must be set before executeBibAction
 * runs, because the task reads them when it executes.
 */
package com.selsanex.view;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Toast;

import com.selsanex.R;
import com.selsanex.api.BCApi;
import com.selsanex.api.BCBranchInfo;
import com.selsanex.api.BCCheckedOutItem;
import com.selsanex.api.BCException;
import com.selsanex.api.BCHold;
import com.selsanex.api.BCLibraryItem;
import com.selsanex.api.BCShelfItem;
import com.selsanex.api.Bib;
import com.selsanex.api.UserContentStatus;
import com.selsanex.listeners.OnDialogActionListener;
import com.selsanex.listeners.OnLoggedInListener;
import com.selsanex.manager.ApplicationManager;
import com.selsanex.manager.PreferenceManager;
import com.selsanex.settings.Constants;
import com.selsanex.utils.LogUtils;
import com.selsanex.utils.StringUtils;
import com.selsanex.utils.TrackersWrapper;
import com.selsanex.view.borrowing.BorrowingAvailabilityDetailsActivity;
import com.selsanex.view.borrowing.BorrowingOverDueActivity;
import com.selsanex.view.borrowing.BorrowingSuspendedHoldsActivity;
import com.selsanex.view.branches.BranchesMapActivity;
import com.selsanex.view.dialog.ActionDialog;
import com.selsanex.view.dialog.BranchesDialog;
import com.selsanex.view.dialog.LoginDialog;
import com.selsanex.view.dialog.ShelfsDialog;
import com.selsanex.view.dialog.YesNoDialog;
import com.selsanex.view.discover.AvailableAtActivity;
import com.selsanex.view.discover.BibMainActivity;
import com.selsanex.view.shelves.ShelvesBaseActivity;

import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Listens for menu items from actionDialog through onDialogAction, and for the done buttons of the
 * branch and shelf dialogs through onClick. Subclasses supply the dialog layout, the bib in
 * actionBib and how that bib is removed from their own list.
 */
public abstract class ActionMenuActivity<T extends Bib> extends DefaultMenuActivity
		implements OnDialogActionListener, DialogInterface.OnClickListener {
    /**
     * Internal action codes stored in the action field. They are separate from the R.id values the
     * dialog reports, and the field's default of 0 matches none of them.
     */
    public static final int ACTION_HOLD = 1;
    public static final int ACTION_ADD_TO_SHELF = 2;
    public static final int ACTION_CHECK_AVAILABILITY = 3;
    public static final int ACTION_CANCEL_HOLD = 4;
    public static final int ACTION_SUSPEND_HOLD = 5;
    public static final int ACTION_ACTIVATE_HOLD = 6;
    public static final int ACTION_RENEW_ITEM = 7;
    public static final int ACTION_MOVE_TO = 8;
    public static final int ACTION_DOWNLOAD = 9;
    public static final int ACTION_MAP_AVAIL_COPIES = 10;
    public static final int ACTION_REMOVE = 11;
    public static final int ACTION_MAKE_PRIVATE = 12;
    public static final int ACTION_READ_NOW = 13;

    protected ActionDialog actionDialog;
    /**
     * Last chosen action code. It is read by executeBibAction and copied into BibActionTask when
     * the task is created.
     */
    private int action = 0;
    protected T actionBib;

    /**
     * When non-empty, this hold id takes precedence over the bib's own ids for a cancel.
     */
    protected String holdId = "";
    protected ShelfsDialog shelfsDialog;
    private BranchesDialog branchesDialog;
    private LoginDialog loginDialog;
    /**
     * Pickup branch for a hold. It is set either by the single-branch shortcut or by the branch
     * dialog's done click.
     */
    private BCBranchInfo actionBranch;
    private UserContentStatus actionStatus;

    /**
     * Pickup branches copied in onCreate. The hold flow may replace this list from a background
     * thread when it is empty.
     */
    private List<BCBranchInfo> branches;
    private Date suspendDate;
    private Date endSuspendDate;
    /**
     * Created with the activity, so runnables posted by the tasks run on the thread that built it,
     * which is the UI thread.
     */
    private Handler handler = new Handler();

    /**
     * Passed negated to the cancel, suspend and activate API calls.
     */
    private boolean suspended;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dialogs are built once per activity. The login listener re-runs executeBibAction, so a
        // pending action resumes with whatever state is stored when login completes.
        actionDialog = new ActionDialog(this, getActionDialogTemplate());
        actionDialog.setOnDialogActionListener(this);
        loginDialog = new LoginDialog(this);
        loginDialog.setOnLoggedInListener(new OnLoggedInListener() {
            @Override
            public void onLoggedIn() {
                executeBibAction();
            }
        });

        branches = applicationManager.getPickupBranches();
        // The shelf dialog lists whatever getAvailableContentStatuses returns and reports its done
        // click back to this activity's onClick.
        shelfsDialog = new ShelfsDialog(this, getAvailableContentStatuses());
        shelfsDialog.setOnDoneClickListener(this);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    public abstract int getActionDialogTemplate();

    /**
     * By default every UserContentStatus is offered; subclasses can override this to narrow the
     * list.
     */
    public UserContentStatus[] getAvailableContentStatuses() {
        return UserContentStatus.values();
    }

    @Override
    public void onDialogAction(int action) {
        switch (action) {
            case R.id.action_read_now: {
                this.action = ACTION_READ_NOW;
                executeBibAction();
                break;
            }
            case R.id.action_hold: {
                // Downloadable formats skip the hold flow and open the bib's download URL instead.
                if(actionBib.getFormat().isDownloadable()) {
                    this.action = ACTION_DOWNLOAD;
                    executeBibAction();
                } else {
                    this.action = ACTION_HOLD;
                    branchesDialog = new BranchesDialog(this, branches, ActionMenuActivity.this);
                    // With exactly one pickup branch, that branch is chosen without showing a
                    // dialog and the flow goes straight to the session check.
                    if (branches.size() == 1) {
                        actionBranch = branches.get(0);
                        checkSession();
                    } else {
                        // With zero or several branches, a progress dialog covers the work. The
                        // worker thread reloads branches only when the list is empty, then returns
                        // to the UI thread to show the branch picker.
                        final ProgressDialog dialog = ProgressDialog.show(this, null, getString(R.string.loading), true, false);
                        if (branches.size() == 0) {
                            dialog.show();
                        }
                        new Thread() {
                            @Override
                            public void run() {
                                if (branches.size() == 0) {
                                    try {
                                        applicationManager.loadBranches();
                                        branches = applicationManager.getPickupBranches();
                                        // Freshly loaded branches are sorted by name before they
                                        // are shown. A load failure is only logged, which leaves
                                        // the list empty.
                                        Collections.sort(branches, new BCBranchInfo.NameComparator());
                                    } catch (Exception e) {
                                        LogUtils.d("Failed to load branches when tries to hold", e);
                                    }
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                        // If the list is still empty after the reload, an error is
                                        // shown and no branch dialog appears.
                                        if (branches.size() == 0) {
                                            showOkDialog(R.string.no_internet_server);
                                            return;
                                        }
                                        branchesDialog = new BranchesDialog(ActionMenuActivity.this, branches, ActionMenuActivity.this);
                                        branchesDialog.show();
                                    }
                                });
                            }
                        }.start();
                    }
                }

                TrackersWrapper.trackEvent(this, "Click", "Dialog", "Hold", 0);
                break;
            }
            case R.id.action_cancel_hold: {
                // Cancelling asks for confirmation first. The action code is set only when yes is
                // clicked, so dismissing the dialog leaves the previous code in place.
                YesNoDialog yesNoDialog = new YesNoDialog(ActionMenuActivity.this);
                yesNoDialog.setOnYesClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActionMenuActivity.this.action = ACTION_CANCEL_HOLD;
                        executeBibAction();
                    }
                });
                yesNoDialog.show();
                TrackersWrapper.trackEvent(this, "Click", "Dialog", "Cancel Hold", 0);
                break;
            }
            case R.id.action_add_to_shelf: {
                this.action = ACTION_ADD_TO_SHELF;
                shelfsDialog.show();
                TrackersWrapper.trackEvent(this, "Click", "Dialog", "Add to Shelf", 0);
                break;
            }
            case R.id.action_move_to: {
                // Move reuses the same shelf dialog as add. onClick stores the selected status
                // only when the dialog reports R.id.action_add_to_shelf.
                this.action = ACTION_MOVE_TO;
                shelfsDialog.show();
                TrackersWrapper.trackEvent(this, "Click", "Dialog", "More To", 0);
                break;
            }
            case R.id.action_check_availability: {
                this.action = ACTION_CHECK_AVAILABILITY;
                executeBibAction();
                TrackersWrapper.trackEvent(this, "Click", "Dialog", "Check Availability", 0);
                break;
            }
            case R.id.action_map_available_copies: {
                this.action = ACTION_MAP_AVAIL_COPIES;
                // Mapping bypasses executeBibAction. The false flag tells the task to open the map
                // screen instead of the list screen.
                new BibBranchesUpdateTask(actionBib, false).execute();
                break;
            }
            case R.id.action_renew: {
                this.action = ACTION_RENEW_ITEM;
                executeBibAction();
                TrackersWrapper.trackEvent(this, "Click", "Dialog", "Renew", 0);
                break;
            }
            case R.id.action_suspend: {
                this.action = ACTION_SUSPEND_HOLD;
	        
	            //Create date picker
	            Calendar today = Calendar.getInstance();
	            // Despite its name, this calendar is offset by a resource value. For example, an
	            // offset of 7 opens the end picker a week ahead. It is reused later to hold the
	            // chosen start date plus one day.
	            final Calendar tomorrow = Calendar.getInstance();
                //Default end date offset comes from resources
                int suspendEndDateDays = getResources().getInteger(R.integer.suspend_end_date_days_offset);
                tomorrow.add(Calendar.DAY_OF_MONTH, suspendEndDateDays);

	            //This is the end date DatePickerDialog (if second is necessary)
	            final DatePickerDialog endDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    
                    // Guards each picker so that executeBibAction runs at most once per dialog
                    // instance. New pickers are built on every suspend click, so the flag starts
                    // false each time.
                    public boolean calledAlready = false;
                    
	                @Override
	                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        //check if date was already set and return if so
                        if(calledAlready) return;
                        calledAlready = true;
                        
	                	//Set suspend end date
	                	ActionMenuActivity.this.endSuspendDate = new Date(year-1900, monthOfYear, dayOfMonth);
	                		                	
	                	//Execute action
	                	executeBibAction();
	                }
	            }, tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
				endDatePicker.setTitle(getResources().getString(R.string.suspend_end));
	            	            
	            //This is the start date or "only" date DatePickerDialog
	            final DatePickerDialog datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                    public boolean calledAlready = false;
                    
                    @Override
	                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        //check if date was already set and return if so
                        if(calledAlready) return;
                        calledAlready = true;
                        
	                	//Set suspend start date
	                	ActionMenuActivity.this.suspendDate = new Date(year-1900, monthOfYear, dayOfMonth);
	                	
	                	//if the end date is needed, show the end date picker, otherwise execute action (single date)
	                	if(Constants.IS_SUSPEND_DATE_END_NEEDED) {
                            //Adjust the end suspension date picker date to be the chosen date + 1
                            //this is because the suspension end date cannot be less/equal than the suspension start date
                            tomorrow.set(year, monthOfYear, dayOfMonth);
		                	// The end picker is reset to the chosen start plus one day, because
		                	// the end must fall after the start. For example, a start on the 10th
		                	// gives an end default and minimum of the 11th, and the last day of a
		                	// month rolls into the next month.
		                	tomorrow.add(Calendar.DAY_OF_MONTH,1);
                            
                            //get datepicker for minimum and update dialog date
                            DatePicker mDatePickerInstance = null;
                            // From API 11 the dialog exposes its DatePicker, so a minimum date can
                            // be set. Older versions reach the picker through its private
                            // mDatePicker field and get no minimum.
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                //Works from API 11
                                mDatePickerInstance = endDatePicker.getDatePicker();
                                mDatePickerInstance.setMinDate(tomorrow.getTimeInMillis());
                            } else { 
                                //Works in older versions
                                try {
                                    Field mDatePickerField = endDatePicker.getClass().getDeclaredField("mDatePicker");
                                    mDatePickerField.setAccessible(true);
                                    mDatePickerInstance = (DatePicker) mDatePickerField.get(endDatePicker);
                                } catch(NoSuchFieldException e) {
                                } catch(IllegalAccessException e) {
                                }
                            }
                            // Moves the end picker's displayed date to the new default before it
                            // is shown.
                            mDatePickerInstance.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));

                            //Show the end date picker
		                	endDatePicker.show();
	                	} else {
		                	executeBibAction();
	                	}
                	}
	            }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
	            datePicker.setTitle(R.string.suspend_start);
				// On API 11 and later, the start date cannot be earlier than now.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) datePicker.getDatePicker().setMinDate(today.getTimeInMillis());
	            
	            // Constants flags choose the flow. When neither date is needed, the action runs at
	            // once, and suspendDate and endSuspendDate keep whatever values they already had,
	            // which is null on first use.
	            if(! Constants.IS_SUSPEND_DATE_NEEDED && ! Constants.IS_SUSPEND_DATE_END_NEEDED) {
	            	//If no date is necessary, then just execute action
	            	executeBibAction();
	            } else if("librarya".equals("libraryd")) {
					//Suspend from today for one year
					suspendDate = new Date();
					Log.w("suspendDate date", suspendDate.toGMTString());
					endSuspendDate = new Date(suspendDate.getYear() + 1, suspendDate.getMonth(), suspendDate.getDate());
					Log.w("endSuspendDate date", endSuspendDate.toGMTString());
					
					executeBibAction();
				} else if (Constants.IS_SUSPEND_DATE_NEEDED) {
	            	// suspendDate defaults to now until the picker overwrites it. When an end date
	            	// follows, the positive button is relabelled "next" and the picker itself
	            	// handles that click.
	            	suspendDate = new Date();
	            	Log.w("suspendDate date", suspendDate.toGMTString());
					if(Constants.IS_SUSPEND_DATE_END_NEEDED) datePicker.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.next), datePicker);
					datePicker.show();
				} else {
	            	// When only an end date is asked for, the start is now and the end comes from
	            	// the end picker.
	            	endSuspendDate = new Date();
					endDatePicker.show();
				}
	            
	            TrackersWrapper.trackEvent(this, "Click", "Dialog", "Suspend", 0);
	            
	            break;
	        }
	        case R.id.action_activate: {
	            this.action = ACTION_ACTIVATE_HOLD;
	            executeBibAction();
	            TrackersWrapper.trackEvent(this, "Click", "Dialog", "Activate", 0);
	            break;
	        }
	        case R.id.action_remove: {
	            this.action = ACTION_REMOVE;
	            executeBibAction();
	            break;
	        }
	        case R.id.action_private: {
	            this.action = ACTION_MAKE_PRIVATE;
	            executeBibAction();
	            break;
	        }
		}
	}

	/**
	 * Receives the done click from the branch dialog or the shelf dialog, with the source dialog
	 * identified by which. Any value, including unmatched ones, still goes on to checkSession.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case R.id.action_hold:
			branchesDialog.dismiss();
			// The selected index is applied to the branches field, so it assumes the dialog lists
			// that same list in the same order.
			actionBranch = branches.get(branchesDialog.getSelectedIndex());
			break;
		case R.id.action_add_to_shelf:
			shelfsDialog.dismiss();
			actionStatus = shelfsDialog.getSelectedStatus();
			break;
		}
		
		checkSession();
	}

	/**
	 * An empty or null session id opens the login dialog, whose listener calls executeBibAction
	 * after login. Otherwise the action runs now.
	 */
	public void checkSession() {
		if (StringUtils.isNullOrEmpty(sessionManager.getSessionId())) {
			loginDialog.show();
		} else {
			executeBibAction();
		}
	}

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

	/**
	 * Check availability, download and read-now are handled locally without calling the API. Every
	 * other code shows progress and starts a BibActionTask, which dismisses that progress when it
	 * posts its result.
	 */
	private void executeBibAction() {
		if (action == ACTION_CHECK_AVAILABILITY) {
			navigationManager.startActivity(ActionMenuActivity.this, BorrowingAvailabilityDetailsActivity.class, actionBib.getBcId());
		} else if(action == ACTION_DOWNLOAD) {
			String downloadUrl = actionBib.getDownloadUrl();
            if (!StringUtils.isNullOrEmpty(downloadUrl)) {
                Uri uri = Uri.parse(downloadUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
		} else if(action == ACTION_READ_NOW) {
            // The cast requires actionBib to be a BCCheckedOutItem whenever read-now is offered.
            String readNowUrl = ((BCCheckedOutItem) actionBib).getReadNowUrl();
            if (!StringUtils.isNullOrEmpty(readNowUrl)) {
                
                String url = null;
                PreferenceManager preferenceManager = applicationManager.getPreferenceManager();
                String username = preferenceManager.getValue(PreferenceManager.USERNAME);
                String pin = preferenceManager.getValue(PreferenceManager.PASSWORD);
                // When both a username and a pin are stored, the read page opens inside
                // WebActivity. Otherwise url is still null here, so the fixed read page opens in
                // an external viewer.
                if(!StringUtils.isNullOrEmpty(username) && !StringUtils.isNullOrEmpty(pin)) {
                    //the app's web page logs in with a POST, so the credentials stay out of the URL
                    startWebActivity("read");
                    return;
                }
                if(url == null) url = "https://library.example/read";
                
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        } else {
			showProgress();
		    new BibActionTask(action, this).execute();
		}
	}

	/**
	 * Appends the given path to a fixed base and passes the result to WebActivity in the "url"
	 * extra.
	 */
	public void startWebActivity(String url) {
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("url", "https://library.example/" + url);
		startActivity(intent);
	}

	/**
	 * Subclasses drop actionBib from their displayed data. The task calls this only after a
	 * successful action, and for some actions only on certain screens.
	 */
	public abstract void removeActionBib();
	
	/**
	 * Hook that runs after a successful action, with true passed in. The default does nothing.
	 */
	public void executeAfterAction(boolean forceUpdate) {
		
	}

	/**
	 * Inner class, so it reads actionBib, actionBranch, actionStatus, the suspend dates and holdId
	 * from the activity while it runs in the background. The action code is copied when the task
	 * is created. API calls report failure by returning a BCException, kept in exception; thrown
	 * errors go to setError instead.
	 */
	private class BibActionTask extends AsyncTask<Void, Void, Void> {

		private int action;
        private ActionMenuActivity<? extends Bib> activity;
		private BCException exception;

        public BibActionTask(int action, ActionMenuActivity<? extends Bib> activity) {
            this.action = action;
            this.activity = activity;
        }

		@Override
		protected Void doInBackground(Void... params) {
            BCApi api = new BCApi();
			api.cacheIfPossible = false;
			try {
				BCHold hold;
				switch (action) {
				case ACTION_HOLD:

					if ("librarya".equals("libraryb") || "librarya".equals("libraryc")) {
						int holdsCount = api.getHolds(sessionManager.getSessionId(), true, 1, 20).getBcObjects().size();

						if ("librarya".equals("libraryb") && holdsCount == 10 || "librarya".equals("libraryb") && holdsCount == 10) {
							exception = new BCException();
							exception.setMessage(getString(R.string.holds_exceeded_message));
							break;
						}
					}
					// placeHold needs the branch chosen earlier. A null return leaves exception
					// unset, which the posted runnable treats as success.
					exception = api.placeHold(sessionManager.getSessionId(), actionBib.getBcId(), actionBranch.getId());
					
					break;
				case ACTION_ADD_TO_SHELF:
					exception = api.addToShelf(sessionManager.getSessionId(), actionBib.getBcId(), actionStatus);
					break;
				case ACTION_CANCEL_HOLD:
					// The hold id is chosen in this order: the holdId field when non-empty, then a
					// BCHold's own hold id, then the bib's getHoldId.
					if(StringUtils.isNullOrEmpty(holdId)) {
						if(actionBib instanceof BCHold) {
							hold = (BCHold) actionBib;
							exception = api.cancelHold(sessionManager.getSessionId(), !suspended, hold.getHoldId());
						} else {
							exception = api.cancelHold(sessionManager.getSessionId(), !suspended, actionBib.getHoldId());
						}
					} else {
						exception = api.cancelHold(sessionManager.getSessionId(), !suspended, holdId);
					}
					break;
				case ACTION_SUSPEND_HOLD:
					// Suspend and activate require actionBib to be a BCHold. The suspend dates may
					// be null when no picker was used.
					hold = (BCHold) actionBib;
	                exception = api.suspendHold(sessionManager.getSessionId(), !suspended, hold.getHoldId(), suspendDate, endSuspendDate);
					break;
				case ACTION_ACTIVATE_HOLD:
					hold = (BCHold) actionBib;
	                exception = api.activateHold(sessionManager.getSessionId(), !suspended, hold.getHoldId());
					break;
				case ACTION_RENEW_ITEM:
					BCCheckedOutItem checkedOutItem = (BCCheckedOutItem) actionBib;
		            exception = api.renewItem(sessionManager.getSessionId(), checkedOutItem.getItemId());
					break;
				case ACTION_MOVE_TO:
					exception = api.moveToShelf(sessionManager.getSessionId(), actionBib.getBcId(), actionStatus);
					break;
				case ACTION_REMOVE:
					// The return values here are ignored, so only thrown exceptions count as
					// failures for remove and privacy changes.
					api.removeFromShelf(sessionManager.getSessionId(), actionBib.getBcId());
					break;
				case ACTION_MAKE_PRIVATE:
					BCShelfItem shelfItem = (BCShelfItem) actionBib;
					// The item's private flag is flipped locally and that new value is sent. The
					// success message later reads the same flag.
					shelfItem.setPrivate(!shelfItem.isPrivate());
					api.setPrivateOption(sessionManager.getSessionId(), actionBib.getBcId(), shelfItem.isPrivate());
					break;
				default:
					break;
				}
			} catch (Exception e) {
				LogUtils.d("bib action", e);
				setError(e);
			}
			
			// All UI work is posted to the handler, because doInBackground runs off the main
			// thread. The task itself returns nothing.
			handler.post(new Runnable() {
				@Override
				public void run() {
					dismissProgress();
					showError();
					if (exception != null) {
						LogUtils.d("bib action exception: "
								+ exception.getFormattedMessage()
								+ exception.getType());
						// An invalid session reopens the login dialog, whose listener re-runs the
						// same action after login. A toast built on the application context shows
						// the server message.
						if (exception.isTypeSessionInvalid()) {
							loginDialog.show();

                            Context context = ApplicationManager.getInstance().getContext();
                            Toast.makeText(context, exception.getFormattedMessage(), Toast.LENGTH_LONG).show();
                        } else {
							// Errors of type OTHER have their text replaced by the generic
							// no-connection message before it is shown.
							if (exception.getType() == BCException.Type.OTHER) {
								exception.setMessage(getString(R.string.no_internet_server));
							}
							showOkDialog(exception.getFormattedMessage());
						}
					} else {
						// Each successful action builds its own toast text. Whether the bib is
						// removed depends on the action and on the hosting screen's class.
						String message = null;
						switch (action) {
						case ACTION_HOLD:
							message = MessageFormat.format(
									getString(R.string.place_hold_message),
									actionBib.getTitle());
							break;

						case ACTION_ADD_TO_SHELF:
							message = MessageFormat.format(getString(R.string.add_to_shelf_message),
									actionBib.getTitle(),
                                    getString(actionStatus.getResId()));
							break;

						case ACTION_CANCEL_HOLD:
							removeActionBib();
							message = getString(R.string.hold_cancelled);
							break;
						case ACTION_SUSPEND_HOLD:
							// A suspended hold stays visible on the suspended-holds screen and is
							// removed everywhere else.
							if(!activity.getClass().equals(
                                    BorrowingSuspendedHoldsActivity.class))
								removeActionBib();
							message = getString(R.string.hold_suspended);
							break;

						case ACTION_ACTIVATE_HOLD:
                            removeActionBib();
							message = getString(R.string.hold_activated);
							break;
						case ACTION_RENEW_ITEM:
							// A renewed item is removed only on the overdue screen, where it no
							// longer belongs.
							if (activity.getClass().equals(
                                    BorrowingOverDueActivity.class))
								removeActionBib();
							message = MessageFormat.format(
									getString(R.string.has_been_renewed),
									actionBib.getTitle());
							break;
						case ACTION_MOVE_TO:
							if (activity instanceof ShelvesBaseActivity
									|| activity instanceof BibMainActivity) {
								removeActionBib();
							}
							message = MessageFormat.format(getString(R.string.move_to_shelf_message),
									actionBib.getTitle(),
                                    getString(actionStatus.getResId()));
							break;
						case ACTION_REMOVE:
							removeActionBib();
							message = MessageFormat.format(getString(R.string.remove_from_shelf_message), actionBib.getTitle());
							break;
 						case ACTION_MAKE_PRIVATE:
 							BCShelfItem bib = (BCShelfItem) actionBib;
 							// The flag was already flipped in the background, so this message
 							// describes the item's new visibility.
 							int messageRes = bib.isPrivate() ? R.string.make_private_message : R.string.make_public_message;
 							message = MessageFormat.format(getString(messageRes), actionBib.getTitle());
 							break;
						default:
							break;
						}
                        int duration = Toast.LENGTH_LONG;
                        Toast toast = Toast.makeText(getApplicationContext(), message, duration);
                        toast.show();

                        // Runs only on the success path, after the toast is shown.
                        executeAfterAction(true);
					}
				}
			});
			return null;
		}
	}
	
	/**
	 * Finds the pickup branches that hold an available copy of a bib. It then opens either a list
	 * screen or a map screen, or shows a not-available message when none match.
	 */
	public class BibBranchesUpdateTask extends AsyncTask<Void, Void, Void> {
		
		private List<BCBranchInfo> availableBranches = new ArrayList<BCBranchInfo>();
		private Bib bib;
		private boolean listResult;
		
		public BibBranchesUpdateTask(Bib bib, boolean listResult) {
			this.bib = bib;
			this.listResult = listResult;
		}

		@Override
		protected Void doInBackground(Void... params) {
			List<BCLibraryItem> items = new ArrayList<BCLibraryItem>();
			try {
				BCApi api = new BCApi();
				api.cacheIfPossible = false;
				// If the fetch fails, items stays an empty list, so the task falls through to the
				// not-available message alongside the error.
				items = api.getItems(bib.getBcId());
			} catch (Exception e) {
				LogUtils.d("get bib items", e);
				setError(e);
			}
			
			Set<String> availableBranchIds = new HashSet<String>();
			for (BCLibraryItem libraryItem : items) {
				if (libraryItem.getStatus().isConsideredAvailable()) {
					// Branch ids are upper-cased with the US locale. Pickup branch ids are
					// compared as they are, so a match requires them to be upper case too.
					availableBranchIds.add(libraryItem.getBranchId().toUpperCase(Locale.US));
				}
			}
			
			// This local list shadows the activity's branches field and is read fresh from the
			// application manager.
			List<BCBranchInfo> branches = applicationManager.getPickupBranches();
			if (availableBranchIds.size() > 0) {
				for (BCBranchInfo branch : branches) {
					if (availableBranchIds.contains(branch.getId())) {
						availableBranches.add(branch);
					}
				}
			}
		
			handler.post(new Runnable() {
				@Override
				public void run() {
					dismissProgress();
					showError();
					if (availableBranches.size() == 0) {
						int resId = R.string.not_currently_available;
						// The single_library resource switches to the wording used for a single
						// library.
						if (getResources().getBoolean(R.bool.single_library)) {
							resId = R.string.not_currently_availible_single_library;
						}
						String message = MessageFormat.format(
								getString(resId), bib.getTitle());
						showOkDialog(message);
					} else {
						// listResult chooses the destination: true opens the AvailableAtActivity
						// list, false opens the branches map. Both receive the matching branches.
						if (listResult) {
							navigationManager.startActivity(ActionMenuActivity.this, AvailableAtActivity.class, availableBranches);
						} else {
							navigationManager.startActivity(ActionMenuActivity.this, BranchesMapActivity.class, availableBranches);
						}
					}
				}
			});
			
			return null;
		}
		
	}
}
