/*
 * Shows a privacy policy page bundled in the app's assets in a full-screen WebView with JavaScript
 * enabled, and reports each load error as a short toast carrying the error description.
 */
package com.talridex.videotomp3;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class PrivacyPolicyActivity extends AppCompatActivity {
    private WebView mWebview ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebview  = new WebView(this);
        mWebview.getSettings().setJavaScriptEnabled(true); // enable javascript
        final Activity activity = this;
        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
            }
        });
        mWebview.loadUrl("file:///android_asset/PrivacyPolicy_MP3FastConverter.html");
        // The WebView is built in code and set as the whole content, so no layout resource is
        // used.
        setContentView(mWebview);
    }
}
