/*
 * Stand-in for SimpleTwitterActivity, outside code that signs the user in to Twitter and posts
 * the status it is handed. Sign-in services are not rebuilt here: this activity only shows the
 * status and closes when Close is tapped; nothing is posted.
 */
package com.opp.simpletwitteractivity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SimpleTwitterActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView status = new TextView(this);
		status.setText(getIntent().getStringExtra("twitter_status"));
		Button close = new Button(this);
		close.setText("Close");
		close.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(status);
		layout.addView(close);
		setContentView(layout);
	}
}
