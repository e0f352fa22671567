package hu.fenvebex.debrecen.debreceni_programok.ui.settings;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import hu.fenvebex.debrecen.debreceni_programok.R;
import hu.fenvebex.debrecen.debreceni_programok.utils.PropertyManager;

/**
 * InformationsFragmentDialog dialog for showing informations in DialogFragment in webview
 */
public class InformationsFragmentDialog extends DialogFragment {
    public static final String TAG = InformationsFragmentDialog.class.getName();

    private TextView backBtn;
    private TextView headerNameTv;
    private WebView webview;

    private View view;

    public static InformationsFragmentDialog newInstance(String header, String url) {
        InformationsFragmentDialog informationsFragmentDialog = new InformationsFragmentDialog();
        Bundle bundle = new Bundle();
        bundle.putString("header", header);
        bundle.putString("url", url);
        informationsFragmentDialog.setArguments(bundle);
        return informationsFragmentDialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.view  = inflater.inflate(R.layout.fragment_informations, container, false);
        init();
        load();
        actions();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getDialog() is non-null here only when the fragment is shown as a dialog; embedded use
        // would throw.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    private void init(){
        backBtn = view.findViewById(R.id.back_btn);
        headerNameTv = view.findViewById(R.id.header_name_tv);
        webview = view.findViewById(R.id.webview);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void load(){
        headerNameTv.setText(getHeaderText());
        webview = view.findViewById(R.id.webview);
        String url = getUrl();
        // The URL is loaded before JavaScript and the client are set; both apply to the page as it
        // loads because loading is asynchronous on the UI thread.
        webview.loadUrl(url);
        this.enableJavaScriptForWebView();
        this.forcePagesToOpenInWebView();
    }

    private void actions(){
        backBtn.setOnClickListener(view -> dismiss());
    }
    @SuppressLint("SetJavaScriptEnabled")
    private void enableJavaScriptForWebView(){
        // Enable Javascript
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
    }
    /**
     * Force links and redirects to open in the WebView instead of in a browser
     */
    private void forcePagesToOpenInWebView(){
        // Force links and redirects to open in the WebView instead of in a browser
        webview.setWebViewClient(new MyBrowser());
    }

    private String getHeaderText(){
        String name = getArguments().getString("header");
        // A null header falls back to the generic informations title.
        return name == null ? getString(R.string.settings_informations) : name;
    }

    private String getUrl(){
        String url = getArguments().getString("url");
        // A null url argument falls back to the "mainSite" property, so newInstance(header, null)
        // shows the main site.
        return url == null ? new PropertyManager(requireActivity()).getProperty("mainSite") : url;

    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null)
        {
            // Stretches the dialog window to full screen; set in onStart because the window is
            // laid out by then.
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public int getTheme() {
        return R.style.DialogFragmentTheme;
    }

    private class MyBrowser extends WebViewClient {
        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only these phone, SMS, MMS and mail schemes leave the WebView through ACTION_VIEW;
            // every other URL, including plain http, stays inside it. A link that no app handles
            // does nothing.
            if (!url.startsWith("tel:") && !url.startsWith("sms:") && !url.startsWith("smsto:") && !url.startsWith("mailto:") && !url.startsWith("mms:") && !url.startsWith("mmsto:")) {
                view.loadUrl(url);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No app handles the link.
                }
            }
            return true;
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // From API 24 this overload is used instead; it routes mailto and tel out itself and
            // hands every other URL, sms and mms links among them, to the overload above. A link
            // that no app handles does nothing.
            final Uri uri = request.getUrl();
            try {
                if (uri.toString().startsWith("mailto:")){
                    // ACTION_SENDTO with a mailto URI opens a mail composer rather than a generic
                    // viewer.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    startActivity(intent);
                }else if (uri.toString().startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    startActivity(intent);
                }else {
                    shouldOverrideUrlLoading(view, uri.toString());
                }
            } catch (ActivityNotFoundException e) {
                // No app handles the link.
            }
            // Returning true means the client has handled the load itself, including a URL that
            // the overload above loaded into the WebView.
            return true;
        }
    }
}
