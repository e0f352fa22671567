/*
 * Full-screen dialog for switching the app between English and Hungarian. On open it reads the
 * stored "Accept-Language" value and ticks Hungarian only when that value trims to "hu"; otherwise
 * it ticks English. Tapping the unticked row opens a confirmation alert. Confirming stores the new
 * code, sets it as the locale of the resources' configuration, and restarts through
 * SplashScreenActivity, finishing the current activity.
 */
package hu.fenvebex.debrecen.debreceni_programok.ui.settings;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import hu.fenvebex.debrecen.debreceni_programok.R;
import hu.fenvebex.debrecen.debreceni_programok.ui.activity.SplashScreenActivity;
import hu.fenvebex.debrecen.debreceni_programok.utils.PrefsUtils;

import java.util.Locale;

/**
 * LanguageChooserDialog dialog for select English or Hungarian language to app
 */
public class LanguageChooserDialog extends DialogFragment {

    public static final String TAG = LanguageChooserDialog.class.getName();

    private TextView backBtn;
    private TextView headerNameTv;
    private RelativeLayout englishLayout;
    private RelativeLayout hungaryLayout;
    private ImageView enCheckmark;
    private ImageView hunCheckmark;

    private View view;

    public static LanguageChooserDialog newInstance() {
        return new LanguageChooserDialog();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The steps must run in this order, because load and actions use the views that init looks
        // up.
        this.view  = inflater.inflate(R.layout.fragment_language_chooser, container, false);
        init();
        load();
        actions();
        return view;
    }

    private void init(){
        backBtn = view.findViewById(R.id.back_btn);
        headerNameTv = view.findViewById(R.id.header_name_tv);
        englishLayout = view.findViewById(R.id.en_rly);
        hungaryLayout = view.findViewById(R.id.hun_rly);
        enCheckmark = view.findViewById(R.id.en_iv);
        hunCheckmark = view.findViewById(R.id.hun_iv);
    }

    private void load(){
        headerNameTv.setText(getString(R.string.settings_language));
        // Same preference key that changeLayout writes, so the tick reflects the last confirmed
        // choice.
        String lang = PrefsUtils.getSingleString(requireActivity(), "Accept-Language");
        // Example: " hu" trims to "hu" and ticks Hungarian; "en", "" or "de" tick English.
        if (lang.trim().equals("hu")) {
            hunCheckmark.setVisibility(View.VISIBLE);
            enCheckmark.setVisibility(View.GONE);
        } else {
            hunCheckmark.setVisibility(View.GONE);
            enCheckmark.setVisibility(View.VISIBLE);
        }
    }

    private void actions(){
        englishLayout.setOnClickListener( view -> {
            // The checkmark's visibility stands for the current language, so a tap on the row
            // already chosen opens nothing.
            if(enCheckmark.getVisibility() != View.VISIBLE){
                setAlertDialog("en");
            }
        });
        hungaryLayout.setOnClickListener( view -> {
            if(hunCheckmark.getVisibility() != View.VISIBLE){
                setAlertDialog("hu");
            }
        });

        backBtn.setOnClickListener( view -> dismiss());
    }

    private void changeLayout(String s) {
        PrefsUtils.setSingleString(requireActivity(), "Accept-Language", s);
        // The Locale is built from the value read back from preferences rather than from the
        // argument; e.g. a stored "hu" gives a Hungarian locale.
        Locale locale = new Locale(PrefsUtils.getSingleString(requireActivity(), "Accept-Language"));
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        // Updates this Resources object in place; screens already drawn keep their old text, which
        // is why the activity is restarted next.
        resources.updateConfiguration(configuration, displayMetrics);
        restartApplication();
    }

    private void setAlertDialog(String s){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(requireActivity());
        LayoutInflater factory = getLayoutInflater();
        // Inflated with a null parent because the alert builder hosts the view itself.
        View alertDialogView = factory.inflate(R.layout.dialog_language_chooser, null);
        alertDialogBuilder.setView(alertDialogView);
        // Both buttons are looked up in this inflated view, so their listeners act on the alert
        // created from it.
        TextView trueButton = alertDialogView.findViewById(R.id.lang_choose_true);
        TextView falseButton = alertDialogView.findViewById(R.id.lang_choose_false);

        AlertDialog alertDialog = alertDialogBuilder.create();
        // Buttons are wired after show(); the confirm button dismisses the alert before the
        // activity finishes.
        alertDialog.show();
        falseButton.setOnClickListener(v -> alertDialog.dismiss());
        trueButton.setOnClickListener(v -> {
            alertDialog.dismiss();
            changeLayout(s);
        });
    }

    private void restartApplication() {
        Intent intent = new Intent(requireActivity(), SplashScreenActivity.class);
        // Sets the isTokenNeeded extra to true for the splash screen.
        intent.putExtra("isTokenNeeded",true);
        startActivity(intent);
        // Finishing the current activity after starting the splash screen leaves the restarted
        // screen in its place; this dialog is destroyed with the activity.
        requireActivity().finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog() returns null when the fragment is not shown as a dialog, so the size is set
        // only when a dialog exists.
        if (dialog != null)
        {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Stretches the window in both directions so the dialog covers the whole screen.
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public int getTheme() {
        return R.style.DialogFragmentTheme;
    }

}
