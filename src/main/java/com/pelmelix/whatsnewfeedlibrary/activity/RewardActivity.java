/*
 * Shows one WebView that opens the URL from the launching intent with an HTTP POST whose body is
 * "completedSurveyId=<id>", taking both values from the intent extras. Every link followed inside
 * the page is POSTed again with the same body and stays in this WebView. The back key steps back
 * through the WebView history before it leaves the activity.
 */
package com.pelmelix.whatsnewfeedlibrary.activity;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RewardActivity extends AppCompatActivity {
  private WebView mWebView;
  public static final String EXTRA_URL                  = "url";
  public static final String EXTRA_COMPLETED_SURVEY_ID  = "completedSurveyId";
  Bundle extras;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Extras are used without a null check, so the launching intent must carry EXTRA_URL and
    // EXTRA_COMPLETED_SURVEY_ID, as WhatsNewAdapter supplies them.
    extras                   = getIntent().getExtras();

    // requestFeature has to run before setContentView below, or the window throws.
    this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

    mWebView                 = new WebView(this);

    final String url         = extras.getString(EXTRA_URL);
    // For example, an id of "42" gives the body "completedSurveyId=42", and a missing extra gives
    // "completedSurveyId=null".
    final String postString  = EXTRA_COMPLETED_SURVEY_ID + "=" + extras.getString(EXTRA_COMPLETED_SURVEY_ID);

    try {
      URLEncoder.encode(postString, "UTF-8").getBytes();
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }

    WebViewClient client     = new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading ( WebView view, String url_assigned ) {
        final String postString = EXTRA_COMPLETED_SURVEY_ID + "=" + extras.getString(EXTRA_COMPLETED_SURVEY_ID);
        view.postUrl(url_assigned,postString.getBytes()); // load in the same webview
        return true; // DO NOT deploy anothter activity
      }
    };
    mWebView.setWebViewClient ( client );
    setContentView(mWebView);
    mWebView.postUrl(url, postString.getBytes());
  }

  @Override
  public boolean onKeyDown(final int keyCode, final KeyEvent event) {
    // Back is consumed only while there is history; otherwise the default handling finishes the
    // activity.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
      mWebView.goBack();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }
}
