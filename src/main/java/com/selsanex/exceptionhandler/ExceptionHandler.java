/*
 * Writes an uncaught exception's stack trace to a timestamped file in the app's reports folder,
 * can also post it with app and device details to a fixed HTTP endpoint, and then passes the
 * exception on to the handler that was the default when this one was built. The constructor
 * creates the folder and reads the app version. uncaughtException writes the file first and calls
 * sendToServer only when Constants.SEND_CRASH_TO_SERVER is set, so the upload always comes after
 * the local write.
 */
package com.selsanex.exceptionhandler;

import android.content.Context;
import android.os.Build;

import com.selsanex.settings.Constants;
import com.selsanex.utils.FileUtils;
import com.selsanex.utils.LogUtils;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Default handler captured at construction; uncaughtException forwards every exception to it
     * after reporting.
     */
    private Thread.UncaughtExceptionHandler ueh;
    private String reportsPath;
    private String appVersion;

    private static final String DEBUG_REMOTE_STACKTRACE = "http://203.0.113.10:8086/exception-handler/upload.html";

    private static final String deviceID = "not available";

    public ExceptionHandler(Context ctx) {
        // This cannot be this instance, since it is read during construction; it holds whatever
        // default existed at that moment.
        this.ueh = Thread.getDefaultUncaughtExceptionHandler();
        this.reportsPath = FileUtils.getAndroidFilePath(ctx, "reports/");
        // Creates the reports folder up front so the FileWriter in uncaughtException has a
        // directory to write into.
        FileUtils.checkAndCreateFolders(this.reportsPath);
        try {
            this.appVersion = ctx.getPackageManager().getPackageInfo(
                    ctx.getPackageName(), 0).versionName;
        } catch (Exception e) {
            this.appVersion = "appVersion: Name not found";
        }
    }

    @Override
    public void uncaughtException(Thread thr, Throwable e) {
        // Minute-resolution name: two crashes within the same minute map to the same file, and
        // FileWriter replaces the earlier one.
        SimpleDateFormat format = new SimpleDateFormat("MMddyyyyHHmm", Locale.US);
        String timestamp = format.format(new Date());
        FileWriter stackTraceFileWriter = null;
        String stacktrace = "";
        try {
            // The trace is rendered once into memory for the upload and again straight into the
            // file below.
            final Writer result = new StringWriter();
            final PrintWriter resultWriter = new PrintWriter(result);
            e.printStackTrace(resultWriter);
            stacktrace = result.toString();
            String filePath = reportsPath + timestamp + ".stacktrace";
            stackTraceFileWriter = new FileWriter(filePath);
            PrintWriter printWriter = new PrintWriter(stackTraceFileWriter);
            e.printStackTrace(printWriter);
            printWriter.flush();
            if (Constants.SEND_CRASH_TO_SERVER)
                sendToServer(stacktrace, "selsanex-Exception-" + timestamp + ".log");
        } catch (Exception e1) {
            // Write or upload failures are only logged, so the original exception still reaches
            // the previous handler.
            LogUtils.d("report write error", e1);
        } finally {
            FileUtils.close(stackTraceFileWriter);
        }
        // Runs after finally has closed the file, whatever happened above.
        ueh.uncaughtException(thr, e);
    }

    public void sendToServer(String stacktrace, String filename)
            throws IOException {

        HttpParams myHttpParams = new BasicHttpParams();
        // Half-second connect and read limits keep the upload from long delaying the hand-off to
        // the previous handler.
        HttpConnectionParams.setConnectionTimeout(myHttpParams, 500);
        HttpConnectionParams.setSoTimeout(myHttpParams, 500);
        DefaultHttpClient httpClient = new DefaultHttpClient(myHttpParams);
        HttpPost httpPost = new HttpPost(DEBUG_REMOTE_STACKTRACE);

        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("imei", deviceID));
        nvps.add(new BasicNameValuePair("appVersion", appVersion));
        nvps.add(new BasicNameValuePair("devBoard", Build.BOARD));
        nvps.add(new BasicNameValuePair("devBrand", Build.BRAND));
        nvps.add(new BasicNameValuePair("devDevice", Build.DEVICE));
        nvps.add(new BasicNameValuePair("devId", Build.ID));
        nvps.add(new BasicNameValuePair("devManufacturer",
                Build.MANUFACTURER));
        nvps.add(new BasicNameValuePair("devModel", Build.MODEL));
        nvps.add(new BasicNameValuePair("devProduct", Build.PRODUCT));
        nvps.add(new BasicNameValuePair("devVersionCodename",
                Build.VERSION.CODENAME));
        nvps.add(new BasicNameValuePair("devVersionIncremental",
                Build.VERSION.INCREMENTAL));
        nvps.add(new BasicNameValuePair("devVersionRelease",
                Build.VERSION.RELEASE));
        nvps.add(new BasicNameValuePair("devVersionSDK",
                Build.VERSION.SDK));
        nvps.add(new BasicNameValuePair("filename", filename));
        nvps.add(new BasicNameValuePair("stacktrace", stacktrace));
        // Fields go as a form-encoded UTF-8 body; the response is never read, so only I/O failures
        // reach the caller.
        httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
        httpClient.execute(httpPost);
    }
}
