/*
 * Static helpers for the storage-write permission and the stored consent flag. checkAgree reads
 * "agreePermissions". If that value is not "Y", it starts Alert0 and finishes the calling screen,
 * so the context passed to it must be an Activity. checkMPermission asks for the permission with
 * request code PERMISSION. createDialog with id 1 builds the denial dialog, which either asks
 * again or sends the user to the app's settings page.
 */
package com.calretix.DefecationDiaryV2;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class CPermission {
    static final int PERMISSION = 1;
    static int actType = 1;
    /**
     * The request code PERMISSION (1) comes back to the Activity's onRequestPermissionsResult. The
     * context is cast, so it must be an Activity.
     */
    public static void checkMPermission(Context context){
        ((Activity)context).requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION);
    }

    protected static Dialog createDialog(int id, Context context) {
        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(context);
        if(id ==1) {
            alert_confirm.setMessage(context.getResources().getString(R.string.sNoAgree));
            // This returns true after an earlier denial, so retrying can still show the system
            // prompt. It returns false when further prompts are blocked, so only the settings page
            // can grant the permission.
            if(((Activity)context).shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                alert_confirm.setPositiveButton(context.getResources().getString(R.string.retry), (dialog, which) -> {
                    checkMPermission(context);
                });
            } else {
                alert_confirm.setPositiveButton(context.getResources().getString(R.string.sSetting), (dialog, which) -> {
                    CPermission.goPermissionSetting(context);
                });
            }

            // Cancel has an empty handler and only dismisses the dialog.
            alert_confirm.setNeutralButton(context.getResources().getString(R.string.sCancel), (dialog, which) -> {

            });
        }
        // For any id other than 1 the dialog has no message and no buttons.
        return alert_confirm.create();

    }

    public static void goPermissionSetting(Context context){

        // The "package:" URI targets this app's own details page, where the permission can be
        // granted by hand.
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.parse("package:"+context.getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen out of the back stack and
        // recents once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }
    public static void checkAgree(Context context, MyDBHelper db) {
        SQLiteDatabase mySQL = db.getWritableDatabase();
        String agree = db.getKeyData(mySQL, "agreePermissions");
        mySQL.close();
        // A missing key gives null, and any value other than exactly "Y" counts as not agreed.
        if(agree==null||!agree.equals("Y")){
            Intent intent = new Intent(context, Alert0.class);
            intent.addFlags(    Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
            );
            context.startActivity(intent);
            ((Activity)context).finish();
        }
    }
}
