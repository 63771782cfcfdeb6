/*
 * Shows the bundled help page, in Russian when that is the default language, or the license page
 * when the LICENSE extra is true. An optional "HA" extra becomes a "#" anchor at the end of the
 * help URL, and back first steps through the web view's history while it has focus.
 */
package com.jalmezo.towngamehelper.gui;

import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jalmezo.towngamehelper.R;
import com.jalmezo.towngamehelper.types.Language;

public class ActivityHelp extends BaseTrackActivity {
	
	private final String helpPath = "file:///android_asset/help";
	private final String htmlSuffix = ".html";	
	private WebView webView;
	
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		
			
        Bundle extras = getIntent().getExtras();
        String anchor = "";
        boolean license = false;
        
        if (extras != null) {
        	anchor = extras.getString("HA", "");
        	if (anchor != null)
        		if (anchor.length() != 0)
        			anchor = "#" + anchor;
        	license = extras.getBoolean("LICENSE");
        }
        
		webView = (WebView)findViewById(R.id.webView);
		final WebSettings webSettings = webView.getSettings();
		webSettings.setDefaultTextEncodingName("utf-8");
	
		if (!license) {
			final String url = Language.getDefault() == Language.RUSSIAN 
					? helpPath + "_" + Language.RUSSIAN.code + htmlSuffix + anchor
					: helpPath + htmlSuffix + anchor;
		
			// The help page loads after 400 ms through a Handler on the creating thread, while the
			// license page loads at once.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (webView != null)
						webView.loadUrl(url);
				}																								 
			}, 400);
		}
		else {
			setTitle(getString(R.string.about_text_license));
			webView.loadUrl("file:///android_asset/license.html");			
		}		
	}
	
	@Override public void onBackPressed() {
		if (webView != null)
			if (webView.isFocused() && webView.canGoBack()) {
				webView.goBack();
				return;
			}
	    super.onBackPressed();
	    finish();
	}	
}
