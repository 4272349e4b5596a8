/*
 * Builds its form in code: a phone field and a Send button. Send takes the title and share_link
 * from StoryPage.pageData and the number from the field. It posts them as a form body to
 * HomePage.sms_share_url on a new thread, and closes the activity at once. The user sees no
 * result, and any failure is only printed.
 */
package com.galrevex.common.network;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galrevex.common.windows.HomePage;
import com.galrevex.common.windows.StoryPage;

import java.net.HttpURLConnection;
import java.net.URLEncoder;

/**
 * Asks for a phone number and posts the open story's link to the provider's SMS service
 * (HomePage.sms_share_url), which texts it.
 */
public class SMSPostActivity extends Activity {
	private static String smsPrefix = "";

	public static void setSMSPrefix(String prefix) {
		smsPrefix = prefix;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Share this story by SMS");
		final EditText phone = new EditText(this);
		phone.setHint("Phone number");
		phone.setInputType(InputType.TYPE_CLASS_PHONE);
		Button send = new Button(this);
		send.setText("Send");
		send.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Prefix, title and link are joined with single spaces. An empty prefix still
				// leaves a leading space.
				final String message = smsPrefix + " " + StoryPage.pageData.get("title") + " " + StoryPage.pageData.get("share_link");
				final String number = phone.getText().toString();
				// The post runs off the main thread, where Android refuses network calls.
				new Thread() {
					public void run() {
						try {
							HttpURLConnection connection = NetworkHandler.getInstance().openConnection(HomePage.sms_share_url);
							connection.setDoOutput(true);
							// Both values are URL-encoded. For example, the number "+1 555" is
							// sent as %2B1+555.
							connection.getOutputStream().write(("phone=" + URLEncoder.encode(number, "UTF-8") + "&message=" + URLEncoder.encode(message, "UTF-8")).getBytes("UTF-8"));
							// Asking for the response code is what sends the body and waits for
							// the answer. The code itself is not checked.
							connection.getResponseCode();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
				finish();
			}
		});
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(phone);
		layout.addView(send);
		setContentView(layout);
	}
}
