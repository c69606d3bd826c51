/*
 * Opens a web view signed in with the username and PIN handed over by the previous screen, and
 * lets the user complete registration on the site. It closes with RESULT_OK once a requested or
 * finished page carries registration_success=true in its query. A progress dialog covers the first
 * load and is dismissed when a finished page has content. Back steps through the web view's
 * history before leaving the activity.
 */
package com.selsanex.view.discover;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selsanex.R;
import com.selsanex.async.LoginTask;
import com.selsanex.manager.ApplicationManager;
import com.selsanex.manager.NavigationManager;
import com.selsanex.utils.LogUtils;
import com.selsanex.view.widget.TextHeader;

import java.text.MessageFormat;

public class UserRegistrationActivity extends Activity {
    private WebView webView;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_registration);

        ApplicationManager applicationManager = ApplicationManager.getInstance();
        NavigationManager navigationManager = applicationManager.getNavigationManager();

        TextHeader header = new TextHeader(this);
        header.setCaption(R.string.user_registration);

        // The previous screen must have stored a LoginTask.LoginData as the shared object; the
        // cast fails on any other type.
        LoginTask.LoginData loginData = (LoginTask.LoginData) navigationManager.getSharedObject();

        String loginUrl = "https://clevnet.selsanex.com/user/login?name={0}&user_pin={1}";
        // Fills {0} with the username and {1} with the PIN, each percent-encoded so characters
        // such as & or spaces cannot break the query; String.valueOf turns a null field into the
        // text null.
        loginUrl = MessageFormat.format(loginUrl,
                                        Uri.encode(String.valueOf(loginData.username)),
                                        Uri.encode(String.valueOf(loginData.pin)));

        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSaveFormData(true);

        webView.setWebViewClient(new WebViewClient() {
        	private Uri uri;
        	
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				uri = Uri.parse(url);
				view.loadUrl(url);
				
				// the query may hold the user's pin, so it is left out of the log
				LogUtils.d("REGISTRATION " + uri.buildUpon().clearQuery().build());
				    	
		        // Boolean.valueOf is true only for the text true, ignoring case, and false for a
		        // missing parameter.
		        if (Boolean.valueOf(uri.getQueryParameter("registration_success"))) {
		        	LogUtils.d("REGISTRATION SUCCESS");       	
		            setResult(RESULT_OK);
		            finish();
		        }
		        
		        return true;
			}
        	
			@Override
		    public void onPageFinished(WebView view, String url) {
		    	// the query may hold the user's pin, so it is left out of the log
		    	LogUtils.d("PAGE FINISHED " + Uri.parse(url).buildUpon().clearQuery().build());

		    	uri = Uri.parse(url);

		        if (Boolean.valueOf(uri.getQueryParameter("registration_success"))) {
		            setResult(RESULT_OK);
		            finish();
		        }
		        
			    // A zero content height means nothing is drawn yet, so the dialog stays until a
			    // finished page shows content.
			    if (view.getContentHeight() != 0) {
			    	dismissProgress();
			    }
		    }
		    
			@Override
			@SuppressWarnings("deprecation")
			public void onFormResubmission(WebView view, Message dontResend, Message resend) {
				// Reposts the form without asking the user.
				resend.sendToTarget();
			}
        });

        webView.setWebChromeClient(new WebChromeClient());

        //loading site
        showProgress();
        webView.loadUrl(loginUrl);
    }

    @Override
    public void onBackPressed() {
    	LogUtils.d("canGoBack() " + webView.canGoBack());
    	if (webView.canGoBack()) {
    		webView.goBack();
    	} else {
    		super.onBackPressed();	
    	}
    }

    private void showProgress() {
        if (progressDialog == null || progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(this, null, getString(R.string.loading), true, false);
        }
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
