package com.selsanex.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;

import com.selsanex.BuildConfig;
import com.selsanex.utils.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Performs the HTTP requests of the application, keeps their responses in the
 * cache when asked and parses the XML answers of the library service.
 */
public class NetworkManager {

    private static final int TIMEOUT_IN_MS = 30000;
    private static final int BUFFER_SIZE = 8192;

    /**
     * Shows refreshing while a request runs; set by the screen in front.
     */
    public SwipeRefreshLayout swipeRefreshLayout;

    private Context context;
    private CacheManager cacheManager;
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    public NetworkManager(Context context) {
        this.context = context;
    }

    public void setCacheManager(CacheManager cacheManager) {
        this.cacheManager = cacheManager;
    }

    /**
     * Requests the given url and parses the XML answer into the handler. An
     * {@code <Exception>} answer of the service is parsed like any other
     * answer, so that the handler can report it.
     *
     * @param useCache
     *            the answer is taken from and kept in the cache.
     * @param url
     *            of the request.
     * @param handler
     *            receives the parsed document; {@code null} only makes the call.
     */
    public void parseXmlStream(boolean useCache, String url, ContentHandler handler) throws Exception {
        byte[] data = getBytes(useCache, url);
        if (handler != null) {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XMLReader reader = factory.newSAXParser().getXMLReader();
            reader.setContentHandler(handler);
            reader.parse(new InputSource(new ByteArrayInputStream(data)));
        }
    }

    /**
     * @return the image found at the given url.
     */
    public Bitmap createBitmap(String url) throws IOException {
        byte[] data = getBytes(true, url);
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * @return {@code true} if the device has a connected network.
     */
    public boolean isInternetAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    private byte[] getBytes(boolean useCache, String url) throws IOException {
        if (useCache) {
            byte[] cached = cacheManager.get(url);
            if (cached != null)
                return cached;
        }

        SwipeRefreshLayout refreshLayout = swipeRefreshLayout;
        setRefreshing(refreshLayout, true);
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        try {
            if (BuildConfig.USE_PROXY) {
                Proxy proxy = new Proxy(Proxy.Type.HTTP,
                        new InetSocketAddress(BuildConfig.PROXY_IP, BuildConfig.PROXY_PORT));
                connection = (HttpURLConnection) new URL(url).openConnection(proxy);
            } else {
                connection = (HttpURLConnection) new URL(url).openConnection();
            }
            connection.setConnectTimeout(TIMEOUT_IN_MS);
            connection.setReadTimeout(TIMEOUT_IN_MS);

            // the service describes its errors in the body of error answers
            int responseCode = connection.getResponseCode();
            boolean failed = responseCode >= HttpURLConnection.HTTP_BAD_REQUEST;
            inputStream = failed ? connection.getErrorStream() : connection.getInputStream();
            if (inputStream == null)
                throw new IOException("HTTP " + responseCode + " for " + url);

            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            int count;
            while ((count = inputStream.read(buffer)) != -1)
                output.write(buffer, 0, count);
            byte[] data = output.toByteArray();

            if (useCache && !failed)
                cacheManager.put(url, data);
            return data;
        } finally {
            FileUtils.close(inputStream);
            if (connection != null)
                connection.disconnect();
            setRefreshing(refreshLayout, false);
        }
    }

    private void setRefreshing(final SwipeRefreshLayout refreshLayout, final boolean refreshing) {
        if (refreshLayout != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(refreshing);
                }
            });
        }
    }
}
