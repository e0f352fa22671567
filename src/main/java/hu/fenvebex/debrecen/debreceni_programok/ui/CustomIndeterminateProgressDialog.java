/*
 * Shows a full-screen loading dialog that cannot be cancelled, with its image spinning to the
 * rotation animation, and hides it again; showProgressDialog builds a new dialog each time and
 * hideProgressDialog dismisses the last one built.
 */
package hu.fenvebex.debrecen.debreceni_programok.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import hu.fenvebex.debrecen.debreceni_programok.R;

public class CustomIndeterminateProgressDialog {

    private Dialog progressDialog;
    private Context context;
    private ImageView iv;

    public CustomIndeterminateProgressDialog(Context context) {
        this.context = context;
    }

    public void showProgressDialog() {
        progressDialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        progressDialog.setContentView(R.layout.layout_custom_loading);
        // The back key and outside touches cannot close it, so whoever shows it must call
        // hideProgressDialog to remove it.
        progressDialog.setCancelable(false);
        iv = progressDialog.findViewById(R.id.loading_iv);
        Animation anim = AnimationUtils.loadAnimation(context,R.anim.rotation);
        iv.startAnimation(anim);
        progressDialog.show();
    }

    public void hideProgressDialog() {
        // Does nothing if no dialog has been shown yet or the last one is already dismissed.
        if (progressDialog != null && progressDialog.isShowing()) {
            if(iv != null)
             iv.setAnimation(null);
            progressDialog.dismiss();
        }
    }
}
