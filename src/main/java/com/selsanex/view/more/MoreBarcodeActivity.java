/*
 * Shows the patron's barcode as an image drawn to the size of its view. A background task takes
 * the barcode from the session or, failing that, from the last stored login. If none is found, it
 * opens a login dialog, and the dialog's success callback runs the task again. Results return to
 * the main thread through a handler, and drawing is posted to the image view so it reads the
 * view's measured size.
 */
package com.selsanex.view.more;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.Toast;

import com.selsanex.R;
import com.selsanex.barcode.BarcodeFactory;
import com.selsanex.listeners.OnLoggedInListener;
import com.selsanex.manager.ApplicationManager;
import com.selsanex.manager.PreferenceManager;
import com.selsanex.utils.LogUtils;
import com.selsanex.utils.StringUtils;
import com.selsanex.view.DefaultMenuActivity;
import com.selsanex.view.dialog.LoginDialog;
import com.selsanex.view.widget.TextHeader;

public class MoreBarcodeActivity extends DefaultMenuActivity implements OnLoggedInListener {
    private ImageView barcodeView;
    private LoginDialog loginDialog;
    /**
     * Created along with the activity on the main thread, so runnables posted to it run there and
     * may touch views.
     */
    private Handler handler = new Handler();
    /**
     * Written by the background task and read by the runnables it posts.
     */
    private String barcode = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextHeader header = new TextHeader(this);
        header.setCaption(R.string.my_barcode);

        barcodeView = (ImageView) findViewById(R.id.barcode_image);

        loginDialog = new LoginDialog(this);
        loginDialog.setOnLoggedInListener(this);

        showProgress();
        
        new BarcodeUpdateTask().execute();
    }
    
    private class BarcodeUpdateTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                barcode = sessionManager.getBarcode();
                if (barcode == null) {
                	barcode = applicationManager.getPreferenceManager().getValue(PreferenceManager.LAST_LOGGED_BARCODE);
                }
                
                // With no barcode at all, the progress dialog is removed and the user is asked to
                // log in instead of a barcode being drawn.
                if (StringUtils.isNullOrEmpty(barcode)) {
                	handler.post(new Runnable() {
                		@Override
                        public void run() {
                			dismissProgress();
                			loginDialog.show();
                		}
                	});
                	return null;
                }
            } catch (Exception e) {
            	LogUtils.d("get barcode", e);
                // An error does not stop the flow: the runnable below still shows it and tries to
                // draw.
                setError(e);
            }
            
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                    showError();
                    redrawBarcode(barcode);
                }
            });
            
            return null;
        }
    }
    
    private void redrawBarcode(String barcode) {
        barcodeView.post(new Runnable() {
            @Override
			public void run() {
                // Looks the barcode up again, in the same session-then-preference order as the
                // task.
                String barcode = sessionManager.getBarcode();
                if (barcode == null) {
                    barcode = applicationManager.getPreferenceManager().getValue(PreferenceManager.LAST_LOGGED_BARCODE);
                }
                
        		// A view not yet laid out has zero size, so nothing is drawn.
        		if ((StringUtils.isNullOrEmpty(barcode)) || (barcodeView.getWidth() <= 0) || (barcodeView.getHeight() <= 0)) {
        			return;
        		}
        		
        		String barcodeType = ApplicationManager.getInstance().getContext().getResources()
        				.getString(R.string.patron_barcode_type);
        		
        		// Accepts digits, an optional slash, then digits, with at least two digits in all:
        		// 12345 and 12/34 pass, A123 fails. A failing value under the Codabar type only
        		// raises a toast; the bitmap is still built.
        		if (!barcode.matches("^\\d+/?\\d+$") && barcodeType.equals(BarcodeFactory.TYPE_CODABAR)) {
        			Context context = ApplicationManager.getInstance().getContext();
                	String msg = context.getString(R.string.errors_invalid_barcode) + " (" + barcode + ")";
                	int duration = Toast.LENGTH_LONG;
                	Toast toast = Toast.makeText(context, msg, duration);
                	toast.show();
        		}
        		
                Bitmap bmp = BarcodeFactory.createBarcodeBitmap(barcodeView.getWidth(), barcodeView.getHeight(),
                        barcode, barcodeType);
                barcodeView.setImageBitmap(bmp);
            }
        });
    }
    
    @Override
    protected void setView() {
        setContentView(R.layout.more_barcode);
    }
    
    @Override
    public void onLoggedIn() {
        showProgress();
        new BarcodeUpdateTask().execute();
    }
    
    @Override
    public String getPageName() {
        return "/Barcode";
    }
}
