/*
 * Settings screen built in three steps when its view is created. init looks up the views and sets
 * up the app bar and toolbar. load fills the views from stored preferences and the app version.
 * actions wires the listeners. The two switches write booleans back to preferences as they change,
 * and the language row opens LanguageChooserDialog. The support, data security, terms-of-use and
 * impressum rows each open InformationsFragmentDialog with a header and a URL property chosen by
 * the stored language. Row taps are ignored whenever AppUtils.doubleClickHaldler() returns true.
 */
package hu.fenvebex.debrecen.debreceni_programok.ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.suke.widget.SwitchButton;

import hu.fenvebex.debrecen.debreceni_programok.DebrecenApplication;
import hu.fenvebex.debrecen.debreceni_programok.R;
import hu.fenvebex.debrecen.debreceni_programok.data.model.event.AppBarEventModel;
import hu.fenvebex.debrecen.debreceni_programok.enums.MenuEnums;
import hu.fenvebex.debrecen.debreceni_programok.ui.FragmentParent;
import hu.fenvebex.debrecen.debreceni_programok.ui.event.EventFragment;
import hu.fenvebex.debrecen.debreceni_programok.utils.AppUtils;
import hu.fenvebex.debrecen.debreceni_programok.utils.PrefsUtils;
import hu.fenvebex.debrecen.debreceni_programok.utils.PropertyManager;

import org.greenrobot.eventbus.EventBus;

/**
 * SettingsFragment shows the app settings to the user
 */
public class SettingsFragment extends FragmentParent {
    public static final String TAG = EventFragment.class.getName();

    private Toolbar toolbar;

    private TextView currentLanguage;
    private TextView versionNameTv;
    private RelativeLayout impressumRly;
    private SwitchButton recommendSwitch;
    private SwitchButton likedSwitch;
    private RelativeLayout languageRly;
    private RelativeLayout supportRly;
    private RelativeLayout securityRly;
    private RelativeLayout termsOfUseRly;

    /**
     * The inflated root, kept so init can find child views; onCreateView assigns it before init
     * runs.
     */
    private View view;

    /**
     * Returns a SettingsFragment with the given arguments.
     */
    public static SettingsFragment newInstance(Bundle bundle) {
        SettingsFragment settingsFragment = new SettingsFragment();
        settingsFragment.setArguments(bundle);
        return settingsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.fragment_settings, container, false);
        init();
        load();
        // actions runs after load, so setting the switches from preferences fires no listener and
        // writes nothing back.
        actions();

        return view;
    }

    private void init() {
        recommendSwitch = view.findViewById(R.id.recommend_switch);
        likedSwitch = view.findViewById(R.id.liked_switch);
        languageRly = view.findViewById(R.id.language_content_rly);
        supportRly = view.findViewById(R.id.support_rly);
        securityRly = view.findViewById(R.id.security_rly);
        termsOfUseRly = view.findViewById(R.id.terms_rly);
        impressumRly = view.findViewById(R.id.impressum_rly);
        currentLanguage = view.findViewById(R.id.current_lang_tv);
        versionNameTv = view.findViewById(R.id.version_name_tv);
        // Posts an AppBarEventModel with MenuEnums.OPTIONS on the default EventBus, so subscribers
        // can adjust the app bar for this screen.
        EventBus.getDefault().post(new AppBarEventModel(MenuEnums.OPTIONS));
        changeToolbar(false, false, true, getResources().getString(R.string.settings), false, true);
        // Without this call onPrepareOptionsMenu would not be invoked for this fragment.
        setHasOptionsMenu(true);
    }

    private void load() {

        String lang = PrefsUtils.getSingleString(requireActivity(), "Accept-Language");
        // Example: a stored "hu" shows the Hungarian label; any other value, the empty string
        // included, shows English.
        if (lang.trim().equals("hu")) {
            currentLanguage.setText(getString(R.string.settings_language_hu));
        } else {
            currentLanguage.setText(getString(R.string.settings_language_en));
        }

        String versionName = AppUtils.getVersionNumber(DebrecenApplication.getAppContext());
        int versionCode = AppUtils.getVersionCode(DebrecenApplication.getAppContext());
        // The version line is hidden when the name is blank or the code is -1. Otherwise, e.g.
        // name "1.4" and code 12 give the settings_version text followed by "1.4(12)".
        if (versionName.trim().isEmpty() || versionCode == -1) {
            versionNameTv.setVisibility(View.GONE);
        } else {
            versionNameTv.setText(getString(R.string.settings_version).concat(versionName).concat("(" + versionCode + ")"));
        }

        // Each switch starts from its preference key; actions writes to the same keys.
        recommendSwitch.setChecked(PrefsUtils.getSingleBoolean(getContext(),"event_recommendation"));
        likedSwitch.setChecked(PrefsUtils.getSingleBoolean(getContext(),"event_notification"));
    }

    private void actions() {
        recommendSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                PrefsUtils.setSingleBoolean(getContext(),"event_recommendation",isChecked);
            }
        });
        likedSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                PrefsUtils.setSingleBoolean(getContext(),"event_notification",isChecked);
            }
        });

        languageRly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the chooser only when doubleClickHaldler returns false.
                if (!AppUtils.doubleClickHaldler())
                    startLanguageChooser();
            }
        });

        supportRly.setOnClickListener(view -> {
            if (!AppUtils.doubleClickHaldler()){
                String header = getString(R.string.settings_support);
                String url;
                // The four information rows follow one pattern: the stored language picks the Hu
                // or En property, so "hu" gives supportHu and any other value gives supportEn.
                String lang = PrefsUtils.getSingleString(requireActivity(), "Accept-Language");
                if (lang.trim().equals("hu")) {
                    url = new PropertyManager(requireActivity()).getProperty("supportHu");
                } else {
                    url = new PropertyManager(requireActivity()).getProperty("supportEn");
                }
                // If the URL passed is null, InformationsFragmentDialog falls back to its mainSite
                // property.
                startInformationDialog(header,url);
            }
        });
        securityRly.setOnClickListener(view -> {
            if (!AppUtils.doubleClickHaldler()){
                String header = getString(R.string.settings_data_security);
                String url;
                String lang = PrefsUtils.getSingleString(getActivity(), "Accept-Language");
                if (lang.trim().equals("hu")) {
                    url = new PropertyManager(getActivity()).getProperty("securityHu");
                } else {
                    url = new PropertyManager(getActivity()).getProperty("securityEn");
                }
                startInformationDialog(header,url);
            }
        });
        termsOfUseRly.setOnClickListener(view -> {
            if (!AppUtils.doubleClickHaldler()) {
                String header = getString(R.string.settings_terms_of_use);
                String url;
                String lang = PrefsUtils.getSingleString(getActivity(), "Accept-Language");
                if (lang.trim().equals("hu")) {
                    url = new PropertyManager(getActivity()).getProperty("termsOfUseHu");
                } else {
                    url = new PropertyManager(getActivity()).getProperty("termsOfUseEn");
                }
                startInformationDialog(header,url);
            }
        });
        impressumRly.setOnClickListener(view -> {
            if (!AppUtils.doubleClickHaldler()) {
                String header = getString(R.string.settings_impressum);
                String url;
                String lang = PrefsUtils.getSingleString(getActivity(), "Accept-Language");
                if (lang.trim().equals("hu")) {
                    url = new PropertyManager(getActivity()).getProperty("impressumHu");
                } else {
                    url = new PropertyManager(getActivity()).getProperty("impressumEn");
                }
                startInformationDialog(header,url);
            }
        });
    }

    private void startInformationDialog(String header, String url) {
        FragmentManager fm = requireActivity().getSupportFragmentManager();

        // Shown on the activity's fragment manager under the tag "fragment_info", not as a child
        // of this fragment.
        InformationsFragmentDialog.newInstance(header,url).show(fm,"fragment_info");
    }

    private void startLanguageChooser() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

        // Uses the activity's fragment manager like the information dialogs, under the tag
        // "fragment_chooser".
        LanguageChooserDialog.newInstance().show(fragmentManager,"fragment_chooser");
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the menu_fav item while this screen is shown.
        menu.findItem(R.id.menu_fav).setVisible(false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
