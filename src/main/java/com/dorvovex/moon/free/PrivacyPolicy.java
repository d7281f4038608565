/*
 * Shows the privacy policy screen, rendering the HTML in the string resource so its tags appear as
 * formatting instead of literal text.
 */
package com.dorvovex.moon.free;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

public class PrivacyPolicy extends Activity {
	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		
		setContentView(R.layout.privacy_policy);
		
		TextView tv = findViewById(R.id.privacy_policy_text);
		String txt = getResources().getString(R.string.privacy_policy_content);
		tv.setText(Html.fromHtml(txt));
	} 
}
