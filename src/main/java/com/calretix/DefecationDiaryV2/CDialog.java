package com.calretix.DefecationDiaryV2;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

/**
 * A loading dialog that the user cannot cancel, shown while work runs and hidden after it.
 */
public class CDialog {
    static Dialog loading;

    public static void showLoading(Activity activity) {
        loading = new Dialog(activity);
        loading.setCancelable(false);
        loading.setContentView(new ProgressBar(activity));
        loading.show();
    }

    public static void hideLoading() {
        if (loading != null) {
            loading.dismiss();
            loading = null;
        }
    }
}
