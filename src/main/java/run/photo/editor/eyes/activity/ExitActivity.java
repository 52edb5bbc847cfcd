/*
 * Exit-confirmation screen: it shows a banner ad when online, a popup menu for more apps, rating
 * and the privacy policy, and a grid of promoted apps that is filled once AdsPresenter calls back
 * onAdsLoaded. "Yes" sends an "ACTION_CLOSE" broadcast and finishes, so any receiver registered
 * for that action can react. "No" and the back key only finish this screen, returning to the one
 * below.
 */
package run.photo.editor.eyes.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import run.photo.editor.eyes.MitUtils.AdsGridServiceUtils.ConnectivityReceiver;
import run.photo.editor.eyes.MitUtils.AdsGridAdapter;
import run.photo.editor.eyes.MitUtils.AdsHelper;
import run.photo.editor.eyes.MitUtils.AdsPresenter;
import androidx.appcompat.widget.PopupMenu;
import run.photo.editor.eyes.MitUtils.UnderlineTextView;
import run.photo.editor.eyes.R;

public class ExitActivity extends AppCompatActivity implements View.OnClickListener,
        AdsPresenter.AdsListener  {
    public TextView yesText, noText;
    public UnderlineTextView privacyText;
    public ImageView optionMenuButton;
    public GridView adsGrid;
    public AdsPresenter adsPresenter;
    public Activity activity;
    public AdView bannerAd;
    public LinearLayout adsTextLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);

        activity = this;

        bannerAd = findViewById(R.id.adView);

        // The banner is only requested when a network is active or connecting; the empty listener
        // is attached regardless.
        if (isNetworkAvailable()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            bannerAd.loadAd(adRequest);
        }
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLeftApplication() {
            }
        });

        initViews();

        // initialised Ads Presenter
        adsPresenter = new AdsPresenter(activity);

        privacyText = findViewById(R.id.privacy);
        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdsHelper.openPrivacyPolicy(activity);
            }
        });

        optionMenuButton = findViewById(R.id.option_menu);
        optionMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu menuPopup = new PopupMenu(ExitActivity.this, view);
                menuPopup.getMenuInflater().inflate(R.menu.main_page_menu, menuPopup.getMenu());
                // &nbsp; keeps both spaces before "(Ads)", since HTML would collapse plain spaces
                // into one.
                menuPopup.getMenu().findItem(R.id.menu_moreapp).setTitle(Html.fromHtml("More Apps" + "&nbsp;&nbsp;" + "<font color='#EE0000'>(Ads)</font>"));
                menuPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menu_moreapp:
                                // More apps and rating only open when ConnectivityReceiver reports
                                // a connection; offline, the tap is consumed with no feedback,
                                // while the privacy policy opens regardless.
                                if (ConnectivityReceiver.isConnected()) {
                                    AdsHelper.openMoreApps(activity);
                                }
                                return true;
                            case R.id.menu_rateus:
                                if (ConnectivityReceiver.isConnected()) {
                                    AdsHelper.rateApp(activity);
                                }
                                return true;
                            case R.id.menu_privacy_policy:
                                AdsHelper.openPrivacyPolicy(ExitActivity.this);
                                return true;
                            default:
                                // Returning true for every item, including unknown ones, marks
                                // each click as handled.
                                return true;
                        }
                    }
                });
                menuPopup.show();
            }
        });


    }

    @Override
    public void onAdsLoaded(){
        // The grid and its heading are only made visible when at least one ad came back; an empty
        // list leaves them as they are.
        if (adsPresenter.adsList.size() != 0) {
            // show view
            adsGrid.setVisibility(View.VISIBLE);
            adsTextLayout.setVisibility(View.VISIBLE);

            AdsGridAdapter adapter = new AdsGridAdapter(activity, R.layout.ads_griditem,
                    adsPresenter.adsList);
            adsGrid.setAdapter(adapter);
            adsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // The click position indexes adsList directly, which works because the adapter
                    // was built from that same list in the same order.
                    String url = adsPresenter.adsList.get(position).getUrl();
                    AdsHelper.openUrl(activity, url);
                }
            });
        }
    }

    private void initViews() {
        adsGrid = findViewById(R.id.ads_gridview);
        adsTextLayout = findViewById(R.id.layout_adstext);
        noText = findViewById(R.id.txt_no);
        yesText = findViewById(R.id.txt_yes);
        yesText.setOnClickListener(this);
        noText.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Back closes only this screen and sends no close broadcast, the same as "No".
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_yes:
                // The broadcast goes out before this screen finishes; it carries only the action
                // string and no extras.
                sendBroadcast(new Intent("ACTION_CLOSE"));
                activity.finish();
                break;
            case R.id.txt_no:
                finish();
                break;
        }
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Like the viewer's check, this also treats a connection that is still being set up as
        // available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
}
