/*
 * Shows a hosted thanks page in a full-screen WebView, with a progress bar that disappears once
 * loading reaches 100. Links clicked in the page load in the same WebView, and back leads to
 * OptionsActivity instead of the previous screen.
 */
package com.seltavio.situps;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.seltavio.common.Analytics;

public class ThanksActivity extends LanguageActivity {
	private ProgressBar progressBar;
	private WebView webView;
	/**
	 * Static, so it is shared by every instance in the process. When set, the next onCreate also
	 * opens the page in the external browser and clears the flag, so this happens once per
	 * setting.
	 */
	private static boolean shouldOpenBrowser;
	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Window features have to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_PROGRESS); 
		
		setContentView(R.layout.more);
		if (layoutFailed)
			return;
		progressBar = (ProgressBar)findViewById(R.id.More_pb);
		webView = (WebView)findViewById(R.id.More_webView);
		
		webView.setWebChromeClient(new WebChromeClient() {  
		    public void onProgressChanged(WebView view, int progress) {  
		      if(progress == 100) {  
		    	  progressBar.setVisibility(View.GONE);  
		      }  
		    }  
		  });  
		
		webView.setWebViewClient(new WebViewClient() {
			// Loading the URL here and returning true keeps navigation inside this WebView instead
			// of handing links to a browser.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		
		WebSettings settings = webView.getSettings();
		// Turns off storing of passwords and form data entered in the page.
		settings.setSavePassword(false);
		settings.setSaveFormData(false);

		String url = "https://vendor.example/website/app/language/thanks_situps.html";
		webView.loadUrl(url);
				
        if(shouldOpenBrowser){
			openInBrowser(url);
			shouldOpenBrowser = false;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            goToOptions();
            return true;
        }
		return super.onKeyDown(keyCode, event);
	}
		
	private void goToOptions() {
		Intent intent = new Intent(this, OptionsActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK opens the browser in its own task.
	 */
	public void openInBrowser(String url){
    	Uri uri = Uri.parse(url);
    	Intent intent = new Intent(Intent.ACTION_VIEW);
    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	intent.setData(uri);
    	startActivity(intent);
    }
	
	@Override
	public void onStart() {
		super.onStart();
		Analytics.sendEvent(this, "Thanks");
	}
}
