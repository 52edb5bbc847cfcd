/*
 * Launch screen that waits one second, then loads a full-screen interstitial and moves on to
 * SplashActivity whether the ad loads or fails. When the app is already running and the launcher
 * starts this screen again, it finishes at once so the existing task comes forward. The delayed
 * load is posted on a handler that onDestroy clears.
 */
package run.photo.editor.eyes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import run.photo.editor.eyes.R;

public class NewSplashActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds before the ad load starts.
     */
    public static int SPLASH_DELAY_MS = 1000;

    public InterstitialAd interstitialAd;
    private final Handler handler = new Handler();


    public static void startSplashAd(NewSplashActivity activity) {
        activity.loadSplashAd();
    }

    /**
     * A loaded ad is shown after SplashActivity has been started and this screen finished, so the
     * ad appears over the next screen; a failed load moves on without an ad.
     */
    private void loadSplashAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.INTERSTIAL_ID));

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (interstitialAd.isLoaded()) {
                    Intent main = new Intent(NewSplashActivity.this, SplashActivity.class);
                    startActivity(main);
                    finish();
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Intent main = new Intent(NewSplashActivity.this, SplashActivity.class);
                startActivity(main);
                finish();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
        AdRequest request = new AdRequest.Builder().build();
        interstitialAd.loadAd(request);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_splash);
        // Initializes the Mobile Ads SDK with the app id before any ad request is made.
        MobileAds.initialize(this, getString(R.string.APP_ID));
        // A launcher MAIN intent arriving when this activity is not the task root means the app is
        // already open; finishing returns the user to it and skips the splash.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startSplashAd(NewSplashActivity.this);
            }
        }, SPLASH_DELAY_MS);
    }

    /** Leaving before the delay ends drops the pending ad load and the next screen. */
    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
