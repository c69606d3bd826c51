// Stand-in for the camera barcode scanner com.selsanex.zxing.client.android.CaptureActivity
// (a ZXing build, served by no registry). There is no camera: the code is typed into an EditText
// (id android.R.id.edit) and the button (id android.R.id.button1) returns it as the "SCAN_RESULT"
// extra with RESULT_OK, as the scanner does.
package com.selsanex.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity implements View.OnClickListener {

	private EditText codeEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		codeEdit = new EditText(this);
		codeEdit.setId(android.R.id.edit);
		codeEdit.setSingleLine();
		codeEdit.setHint("Barcode");
		layout.addView(codeEdit);

		Button button = new Button(this);
		button.setId(android.R.id.button1);
		button.setText(android.R.string.ok);
		button.setOnClickListener(this);
		layout.addView(button);

		setContentView(layout);
	}

	@Override
	public void onClick(View v) {
		Intent result = new Intent();
		result.putExtra("SCAN_RESULT", codeEdit.getText().toString());
		setResult(RESULT_OK, result);
		finish();
	}
}
