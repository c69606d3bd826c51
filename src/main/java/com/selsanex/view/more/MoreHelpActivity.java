/*
 * Shows help text from a raw resource in a WebView. The text is read line by line, and where a
 * marker line appears a CSS block is spliced in. That block hides every tagged section, then shows
 * the ones for Android and for this build's flags and country. An app-name placeholder is then
 * replaced throughout.
 */
package com.selsanex.view.more;

import android.os.Bundle;
import android.webkit.WebView;

import com.selsanex.BuildConfig;
import com.selsanex.R;
import com.selsanex.utils.FileUtils;
import com.selsanex.utils.LogUtils;
import com.selsanex.view.DefaultMenuActivity;
import com.selsanex.view.widget.TextHeader;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class MoreHelpActivity extends DefaultMenuActivity {

	@Override
	protected void setView() {

		setContentView(R.layout.more_help);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		TextHeader header = new TextHeader(this);
		header.setCaption(R.string.help);

		WebView webView = (WebView) findViewById(R.id.html_view);

		InputStream inputStream = null;
		BufferedReader bufferedReader = null;
		StringBuilder content = new StringBuilder();
		String line = "";
		boolean styleInserted = false;
		Exception exception = null;
		String data = null;

		// These four values decide which tagged sections the injected CSS shows; multilingual
		// support is true as soon as one additional language is configured.
		String libraryCountry = getString(R.string.library_country);
		boolean renewDisabled = getResources().getBoolean(R.bool.CCL_renew_disabled);
		boolean barcodeScannerAvailable = getResources().getBoolean(R.bool.barcode_scanner_available);
		boolean multilingualSupported = BuildConfig.ADDITIONAL_LANGUAGES.size() > 0;

		try {
			inputStream = getResources().openRawResource(R.raw.help);
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
			bufferedReader = new BufferedReader(inputStreamReader);

			// Only the first marker line is replaced, and the marker itself is dropped; every
			// other line is appended with a space instead of its line break.
			while((line = bufferedReader.readLine()) != null) {
				// Replace the marker with CSS rules that show only the sections relevant to this build
				if (!styleInserted && line.contains("/* INSERT CSS HERE */")) {
					styleInserted = true;
					// The hide rules must come before the show rules: *[platform] and
					// *[platform=android] have equal specificity, so the later rule wins. In the
					// other order the Android sections would stay hidden too.
					content.append(
							"*[platform] {display:none}\n" +
							"*[audience] {display:none}\n" +
							"*[otherprops] {display:none}\n" +
							"*[platform=android] {display:inline}\n" +
							"note[platform=android], p[platform=android] {display:block}\n" +
							"step[platform=android] { display: list-item }\n"                        
					);

					if (barcodeScannerAvailable) {
						content.append("*[otherprops=patron_barcode] {display:block}\n");
					}

					if (renewDisabled) {
						content.append("*[otherprops=ccl_renew_disabled] {display:block}\n");
					} else {
						content.append("*[otherprops=renew_enabled] {display:inline}\n");
					}

					if (multilingualSupported) {
						content.append("*[otherprops=multilingual] {display:block}\n");
					}
					
					// Any country value other than exactly USA, including an empty one, shows the
					// CA audience sections.
					if ("USA".equals(libraryCountry)) {
						content.append("*[audience=US] {display:inline}\n");
					} else {
						content.append("*[audience=CA] {display:inline}\n");
					}
				} else {
					content.append(line).append(" ");
				}
			}
		}
		catch (Exception ex) { exception = ex; }
		finally {
			// A read failure ends the loop but the text gathered so far is still loaded; the
			// exception is only logged here.
			if (exception != null)
				LogUtils.d("open selsanex help", exception);
			// Closing the reader also closes the wrapped stream; the stream is closed on its own
			// only when the reader was never built.
			if (bufferedReader != null)
				FileUtils.close(bufferedReader);
			else
				FileUtils.close(inputStream);
		}

		data = content.toString().replaceAll("%%APP_NAME%%", getString(R.string.app_name));

		// The XML MIME type makes the WebView parse the document as XML, so the injected CSS
		// styles its custom elements such as note and step.
		webView.loadDataWithBaseURL(null, data, "application/xml", "UTF-8", null);
	}

	@Override
	public String getPageName() {

		return "/Help";
	}
}
