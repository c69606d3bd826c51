package com.selsanex.manager;

import android.content.Context;
import android.text.format.DateUtils;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selsanex.R;
import com.selsanex.api.BCUser;
import com.selsanex.utils.StringUtils;

import java.text.MessageFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.cookie.Cookie;

/**
 * Retrieves and maintains user session data and allows validation on current
 * status of session.
 */
public class SessionManager {

    private String sessionId;
    private String barcode;
    private BCUser user;
    private long lastSessionVerificationInMs = 0; // 0 means never verified before 
    private String lastSessionVerificationId = null; // null means never verified before
    // timeout of the session verification request
    private static final int TIMEOUT_IN_MS = 10000;

    private List<Cookie> cookies;

    /**
     * Retrieves the barcode associated with current logged-in user.
     * 
     * @return Barcode or library Id associated with the user
     */
    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    /**
     * Retrieves the information about the logged-in user
     * 
     * @return BCUser object containing information about the logged-in user
     */
    public BCUser getUser() {
        return user;
    }

    public void setUser(BCUser user) {
        this.user = user;
    }

    /**
     * Retrieves the sessionId associated with current logged-in user.
     * 
     * @return sessionId for the current logged in user.
     */
    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Verifies if the current user session is still valid. This method is
     * invoked when the app is coming from a paused state.
     */
    public void verifySessionOnActivityResume() {
        // Does nothing without a session. Resume checks are limited to one per minute. The
        // timestamp is set here, which is why verifySession(true) does not set it again.
        if (!StringUtils.isNullOrEmpty(getSessionId())) {
            long timeNowInMs = new Date().getTime();
            if (timeNowInMs - lastSessionVerificationInMs > DateUtils.MINUTE_IN_MILLIS) {
                lastSessionVerificationInMs = timeNowInMs;
                verifySession(true);
            }
        }
    }

    /**
     * Verifies if the current user session is still valid.
     */
    public void verifySession() {
        verifySession(false);
    }

    /**
     * Verifies if the current user session is still valid and if it is not it
     * clears the session.
     * 
     * @param onActivityResume
     *            indicates if the method was called from an activity resume
     *            event. If called from activity resume, the last session
     *            timestamp is not updated here.
     */
    public void verifySession(boolean onActivityResume) {
        if (!StringUtils.isNullOrEmpty(getSessionId())) {
            if (!onActivityResume) {
                // Explicit checks also refresh the timestamp, so a resume within the next minute
                // skips verification.
                lastSessionVerificationInMs = new Date().getTime();
            }
            // Remembered so a reply that arrives after a logout or a new login does not clear the
            // newer session.
            lastSessionVerificationId = getSessionId();

            String url = MessageFormat.format("{0}/LoggedInAccount/{1}/SessionId", "https://catalog.example/api",
                    lastSessionVerificationId);
            StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // A valid reply is wrapped exactly in SessionId tags and contains "-".
                    // Anything else clears the session, but only the two known reasons below show
                    // a message.
                    if (!response.startsWith("<SessionId>") || !response.endsWith("</SessionId>")
                            || !response.contains("-")) {

                        // session still the one that was verified?
                        if (lastSessionVerificationId.equals(getSessionId())) {
                            clearSession();
                            Context context = ApplicationManager.getInstance().getContext();
                            if (response.contains("SESSION_TIMED_OUT")) {
                                Toast.makeText(context, R.string.session_expired, Toast.LENGTH_LONG).show();
                            } else if (response.contains("LOGGED_IN_BY_ANOTHER_SESSION")) {
                                Toast.makeText(context, R.string.logged_in_elsewhere, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // session still the one that was verified?
                    if (lastSessionVerificationId.equals(getSessionId())) {
                        Context context = ApplicationManager.getInstance().getContext();
                        // Timeouts, missing connections and network errors leave the session in
                        // place. Any other error, such as a server error response, clears it.
                        if (!isConnectionRelatedError(error)) {
                            clearSession();
                            Toast.makeText(context, R.string.session_verify_error, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });

            // One attempt of up to 10 s with no retries, so the error listener runs after the
            // first failure.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_IN_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            ApplicationManager.getInstance().getRequestQueue().add(stringRequest);
        }
    }

    /**
     * 
     * @param e
     *            {VolleyError} contains an error which occurs at connection
     *            level.
     * @return {true} if specific connection error.
     */
    private boolean isConnectionRelatedError(VolleyError e) {
        return e instanceof TimeoutError || e instanceof NoConnectionError || e instanceof NetworkError;
    }

    /**
     * Clear all user specific session data (data member information for the
     * sesion manager instance).
     */
    private void clearSession() {
        sessionId = null;
        user = null;
        // The timestamp is reset to 0, so the next resume check runs at once when a session
        // exists. barcode and cookies are kept.
        lastSessionVerificationInMs = 0;
    }

    /**
     * Logs out the session
     */
    public void logout() {
        clearSession();
        int duration = Toast.LENGTH_LONG;
        Context context = ApplicationManager.getInstance().getContext();
        String message = context.getString(R.string.signed_out_alert);
        Toast toast = Toast.makeText(context, message, duration);
        toast.show();
    }

    
    /**
     * validates user-submitted credentials
     * @param username user name entered by user
     * @param pin pin entered by user
     * @return returns a string resource id for providing user feedback on status
     */
    public int validateCredentials(String username, String pin) {
        // -1 means both fields are filled. Otherwise it is a string resource id. Input made only
        // of whitespace counts as empty.
        int messageId = -1;
        if (StringUtils.isNullOrEmpty(username.trim()) && StringUtils.isNullOrEmpty(pin.trim())) {
            messageId = R.string.enter_credentials_message;
        } else if (StringUtils.isNullOrEmpty(username.trim())) {
            messageId = R.string.enter_username_message;
        } else if (StringUtils.isNullOrEmpty(pin.trim())) {
            messageId = R.string.enter_pin_message;
        }
        return messageId;
    }

    public List<Cookie> getCookies() {
		return cookies;
	}

	public void setCookies(List<Cookie> cookies) {
		this.cookies = cookies;
	}
}
