/*
 * Acts as the launch screen: it starts crash reporting, installs a crash handler, prepares the
 * shared banner and starts an interstitial load, then runs app initialization and hands off to
 * MainActivity before finishing itself. The constructor stores the activity in a static field that
 * getAdView uses as its context, so getAdView depends on an instance having been constructed
 * first. The banner and the interstitial are static and are created once per process, then reused.
 * restart relaunches this activity with a "restart" extra, and in that case onCreate repeats the
 * setup but finishes without opening MainActivity.
 */
package com.seltavio.situps;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.crittercism.app.Crittercism;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.seltavio.ads.AdMobUnitIds;
import com.seltavio.common.AppInitializer;
import com.seltavio.common.ErrorReporter;
import com.seltavio.situps.utils.RecoveryUtils;

public final class AdMobActivity extends Activity {
	
	public static AdMobActivity instance = null;
	public static AdView adView;
	private static com.google.android.gms.ads.InterstitialAd interstitialAd;
	
	public AdMobActivity()
	{
		// getAdView is static and has no context parameter, so it creates the banner with the
		// activity stored here.
		instance = this;
	}
	
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try
		{
			Crittercism.initialize(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		catch(Error error)
		{
			error.printStackTrace();
		}
		// Each onCreate installs a new handler, replacing whatever default handler was set before.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		getAdView();
		loadInterstitialAd();
		try
		{
			new AppInitializer(this);
		}
		catch(ExceptionInInitializerError ex)
		{
			// An initializer failure wipes settings, history, backups and the database so the next
			// start begins from empty data; any other Throwable is only reported.
			ErrorReporter.report(ex);
			RecoveryUtils.clearSettings(this);
			RecoveryUtils.clearHistory(this);
			RecoveryUtils.clearBackups(this);
			RecoveryUtils.clearDatabase(this);
		}
		catch(Throwable ex)
		{
			ErrorReporter.report(ex);
		}
	    Intent intent = getIntent();
	    // A launch made by restart stops here, after setup, without opening MainActivity.
	    if(intent != null && intent.getBooleanExtra("restart", false)){
	    	finish();
	    	return;
	    }
	    
		Intent todayWOIntent = new Intent(this, MainActivity.class);
		todayWOIntent.putExtra("ShouldBackupRestore",  true);
	    startActivity(todayWOIntent);
	    finish();
	}
	public static AdView getAdView()
	{		
		
		// Below Gingerbread no banner is created and the field's current value is returned.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
		{
			try
			{
				if(adView == null)
				{
					if(adView == null){
						// Create the adView
						adView = new AdView(instance);
						adView.setAdSize(AdSize.SMART_BANNER);
						adView.setAdUnitId(AdMobUnitIds.admobUnitIdFirst);
					}
				}
			}
			catch(VerifyError ex)
			{
				ex.printStackTrace();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return adView;
	}
	public final InterstitialAd loadInterstitialAd()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
		{
			try
			{
				if(interstitialAd == null)
				{
					interstitialAd = new InterstitialAd(this);
					interstitialAd.setAdUnitId(AdMobUnitIds.admobUnitIdSecond);
					interstitialAd.setAdListener(new AdMobListener(this));
				}
				// A fresh ad request is sent on every call, even when the interstitial already
				// exists.
				AdRequest adRequest = new AdRequest.Builder().build();
				// Load the interstitial ad
				interstitialAd.loadAd(adRequest);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			catch(Error ex)
			{
				ex.printStackTrace();
			}
		}
		
		return interstitialAd;
	}
	public static final void restart(Activity fromActivity) {
		Intent intent = new Intent();
		intent.putExtra("restart", true);
		intent.setComponent(new ComponentName(fromActivity.getApplicationContext(), AdMobActivity.class));
		fromActivity.startActivity(intent);
	}
}
