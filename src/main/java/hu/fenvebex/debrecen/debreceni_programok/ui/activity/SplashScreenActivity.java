/*
 * Shows a splash screen whose background and app locale follow the stored Accept-Language
 * preference, then hands off to MainActivity with any notification payload from the "content"
 * extra. init applies the language first. It then either waits 800 ms, when a session token is
 * already stored, or requests a token from the API. Both the response and the failure callbacks
 * end in startMainActivity. When a token arrives, it subscribes to a Firebase Messaging topic
 * built from the language and that token.
 */
package hu.fenvebex.debrecen.debreceni_programok.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.messaging.FirebaseMessaging;

import hu.fenvebex.debrecen.debreceni_programok.DebrecenApplication;
import hu.fenvebex.debrecen.debreceni_programok.R;
import hu.fenvebex.debrecen.debreceni_programok.data.model.NotificationModel;
import hu.fenvebex.debrecen.debreceni_programok.data.model.OsVersion;
import hu.fenvebex.debrecen.debreceni_programok.data.model.Session;
import hu.fenvebex.debrecen.debreceni_programok.utils.Constans;
import hu.fenvebex.debrecen.debreceni_programok.utils.PrefsUtils;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashScreenActivity extends AppCompatActivity {

    public static final String TAG = SplashScreenActivity.class.getName();

    /**
     * Payload from the launching intent, passed on to MainActivity unchanged; it is null when the
     * screen opens without a "content" extra.
     */
    NotificationModel notificationModel;

    private LinearLayout linearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_screen);

        init();
    }

    private void init() {

        notificationModel = (NotificationModel) getIntent().getSerializableExtra("content");

        // Must be looked up before getLanguage runs, because getLanguage sets the background on
        // this layout.
        linearLayout = findViewById(R.id.root);

        getLanguage();

        // With no stored token one is fetched from the API; otherwise the screen just waits 800 ms
        // so the splash stays visible before moving on.
        if (PrefsUtils.getSingleString(this, "X-Session-Token").trim().isEmpty()) {

            getSessionToken();
        } else {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startMainActivity(notificationModel);
                }
            }, 800);

        }
    }

    private void getSessionToken() {

        OsVersion osVersion = new OsVersion();

        osVersion.setOs("android");

        DebrecenApplication.getApiService().getSessionToken(osVersion).enqueue(new Callback<Session>() {
            @Override
            public void onResponse(Call<Session> call, Response<Session> response) {

                // An HTTP error or an empty body stores no token but still lets the user in, as
                // a network failure does.
                if (response.body() != null) {

                    if (response.body().getToken() != null) {

                        // Stored under the same key that init checks, so the next launch skips
                        // this request.
                        PrefsUtils.setSingleString(SplashScreenActivity.this, "X-Session-Token", response.body().getToken());

                        // The topic suffix is hu for a stored Hungarian preference and en for any
                        // other value; with no stored language no topic is subscribed.
                        if (!PrefsUtils.getSingleString(SplashScreenActivity.this, "Accept-Language").trim().isEmpty() ) {

                            if (PrefsUtils.getSingleString(SplashScreenActivity.this, "Accept-Language").equals("hu")) {
                                FirebaseMessaging.getInstance().subscribeToTopic("session_v1_android_hu_" + response.body().getToken());
                            } else {
                                FirebaseMessaging.getInstance().subscribeToTopic("session_v1_android_en_" + response.body().getToken());
                            }
                        }
                    } else {

                        // A body without a token shows an error toast, yet the user still
                        // continues to MainActivity below.
                        Toast.makeText(SplashScreenActivity.this, getString(R.string.session_error), Toast.LENGTH_SHORT).show();
                    }
                }

                startMainActivity(notificationModel);
            }

            @Override
            public void onFailure(Call<Session> call, Throwable t) {

                // Network or conversion failures are only logged, and navigation continues without
                // a token.
                Log.d(TAG, t.toString());

                startMainActivity(notificationModel);
            }
        });
    }

    /**
     * Applies a stored language to the resources and picks the matching splash image. With none
     * stored, it saves hu when Constans.language is hu and en otherwise, so any other default
     * falls back to English.
     */
    private void getLanguage() {

        if (!PrefsUtils.getSingleString(this, "Accept-Language").trim().isEmpty()) {

            Locale locale = new Locale(PrefsUtils.getSingleString(this, "Accept-Language"));
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            // Setting the configuration's locale and calling updateConfiguration makes later
            // string lookups through these resources use the chosen language.
            conf.locale = locale;
            res.updateConfiguration(conf, dm);

            if (PrefsUtils.getSingleString(this, "Accept-Language").equals("hu")) {

                linearLayout.setBackground(getResources().getDrawable(R.drawable.landing_img));
            } else {
                linearLayout.setBackground(getResources().getDrawable(R.drawable.splash_eng));
            }
        } else {

            if (Constans.language.equals("hu")) {

                PrefsUtils.setSingleString(this, "Accept-Language", Constans.language);
                linearLayout.setBackground(getResources().getDrawable(R.drawable.landing_img));
                updateLocale();
            } else {

                PrefsUtils.setSingleString(this, "Accept-Language", "en");
                linearLayout.setBackground(getResources().getDrawable(R.drawable.splash_eng));
                updateLocale();
            }
        }
    }

    /**
     * Re-reads the value getLanguage has just saved and applies it as the resources' locale, in
     * the same way as the stored-language branch.
     */
    private void updateLocale() {
        Locale lang = new Locale(PrefsUtils.getSingleString(this, "Accept-Language"));
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = lang;
        resources.updateConfiguration(configuration, displayMetrics);
    }

    private void startMainActivity(NotificationModel notificationModel) {

        Intent mainIntent = new Intent(this, MainActivity.class);

        mainIntent.putExtra("content", notificationModel);
        // finish is called before startActivity so the splash leaves the back stack and Back from
        // MainActivity does not return to it.
        finish();
        startActivity(mainIntent);
    }
}
