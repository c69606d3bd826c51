/*
 * Performs a login off the UI thread, then reports the outcome through the activity and records
 * the session. doInBackground stores the api's login result; on an exception it logs it, passes it
 * to activity.setError and leaves the result null. onPostExecute dismisses progress and branches
 * on that result. Null shows the error and a BCException shows a message dialog. A BCLogin either
 * opens the register dialog when it has no user, or fills SessionManager and notifies the
 * listener.
 */
package com.selsanex.async;

import android.os.AsyncTask;

import com.selsanex.R;
import com.selsanex.api.BCApi;
import com.selsanex.api.BCException;
import com.selsanex.api.BCLogin;
import com.selsanex.api.BCObject;
import com.selsanex.listeners.OnLoggedInListener;
import com.selsanex.manager.ApplicationManager;
import com.selsanex.manager.PreferenceManager;
import com.selsanex.manager.SessionManager;
import com.selsanex.utils.LogUtils;
import com.selsanex.view.DefaultMenuActivity;

public class LoginTask extends AsyncTask<Void, Void, Void> {
  
  private DefaultMenuActivity activity;
  private String username;
  private String pin;
  private boolean rememberMe;
  
  private BCObject loginResult;
  
  private ApplicationManager applicationManager = ApplicationManager.getInstance();
  private SessionManager sessionManager = applicationManager.getSessionManager();
  private PreferenceManager preferenceManager = applicationManager.getPreferenceManager();
  
  private OnLoggedInListener loggedInListener;
  
  @Override
  protected Void doInBackground(Void... params) {
    BCApi api = new BCApi();
    api.cacheIfPossible = false;
    
    try{
      this.loginResult = api.login(username, pin);
    } catch(Exception e){
      LogUtils.d("user login settings", e);
      activity.setError(e);
    }
    
    return null;
  }
  
  @Override
  protected void onPostExecute(Void aVoid) {
    super.onPostExecute(aVoid);

    activity.dismissProgress();

    // Branch order is null, then BCException, then BCLogin; a result of any other BCObject type
    // ends after dismissProgress.
    if(loginResult == null){
      activity.showError();
    }
    else if(loginResult instanceof BCException) {
      LogUtils.d("login exception: " + ((BCException) loginResult).getMessage());
      String dialogMessage;
      // Only this exact message code gets the localized max-attempts text; any other code shows
      // the exception's formatted message.
      if(((BCException) loginResult).getMessage().equals("MAX_LOGIN_ATTEMPT_EXCEEDED")) {
        dialogMessage = applicationManager.getContext().getString(R.string.max_login_attempts);
      } else {
        dialogMessage = ((BCException) loginResult).getFormattedMessage();
      }
      
      activity.showOkDialog(dialogMessage);
    }
    else if(loginResult instanceof BCLogin){
      BCLogin login = (BCLogin) this.loginResult;
      
      // Credentials are saved before the user check, so they persist even when registration
      // follows; when rememberMe is false, nothing already stored is cleared.
      if(rememberMe){
        preferenceManager.putValue(PreferenceManager.USERNAME, this.username);
        preferenceManager.putValue(PreferenceManager.PASSWORD, this.pin);
      }
      
      if(login.getUser() == null){
        // LoginData passes the typed inputs and the listener on to the register dialog.
        activity.showDialog(DefaultMenuActivity.REGISTER_DIALOG, new LoginData(username, pin, rememberMe, loggedInListener));
      } else {
        // Login success
      
        sessionManager.setSessionId(login.getSessionId());
        sessionManager.setUser(login.getUser());
        sessionManager.setBarcode(login.getBarcode());
        
        // A failure storing the barcode is only logged and does not stop the listener call.
        try{
          preferenceManager.putValue(PreferenceManager.LAST_LOGGED_BARCODE, sessionManager.getBarcode());
        } catch(Exception e){
          LogUtils.d("failed adding barcode to sharedPrefs", e);
        }
        
        if(loggedInListener != null)
          loggedInListener.onLoggedIn();
      }
    }
  }
  
  /**
   * Stores the inputs only; the login starts when the caller executes the task.
   */
  public LoginTask(String username, String pin, DefaultMenuActivity activity, boolean rememberMe, OnLoggedInListener loggedInListener) {
    this.username = username;
    this.pin = pin;
    this.activity = activity;
    this.loggedInListener = loggedInListener;
    this.rememberMe = rememberMe;
  }
  
  public static class LoginData {
    
    public String username;
    public String pin;
    public boolean rememberMe;
    public OnLoggedInListener loggedInListener;
    
    public LoginData(String username, String pin, boolean rememberMe, OnLoggedInListener loggedInListener) {
      this.username = username;
      this.pin = pin;
      this.rememberMe = rememberMe;
      this.loggedInListener = loggedInListener;
    }
    
  }
  
}
