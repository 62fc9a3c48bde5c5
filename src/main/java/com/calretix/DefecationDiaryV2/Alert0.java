/*
 * Shows a consent screen whose layout depends on how it was started. Pressing OK stores
 * "agreePermissions" = "Y" through MyDBHelper. When the screen was opened without a "ParamID"
 * extra, as CPermission.checkAgree does, OK then opens Content. Reject only closes the screen, so
 * nothing is stored.
 */
package com.calretix.DefecationDiaryV2;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class Alert0 extends Activity {
    static Alert0 mThis;
    MyDBHelper mDBHelper;
    Button ButtonOK, ButtonReject;
    LinearLayout LinearLayoutQm;
    String ParamID;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert0);
        mThis =this;
        // Null when the caller put no "ParamID" extra. Null is the first-run path that goes on to
        // Content after agreement.
        ParamID = getIntent().getStringExtra("ParamID");
        mDBHelper = new MyDBHelper(this, MyDBHelper.dbNm, null, MyDBHelper.dbVer);
        ButtonOK = findViewById(R.id.ButtonOK);
        ButtonOK.setOnClickListener(view -> {act_ButtonOK();});
        LinearLayoutQm = findViewById(R.id.LinearLayoutQm);
        // On Android 10 (API 29) and later, the LinearLayoutQm section is hidden.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            LinearLayoutQm.setVisibility(View.GONE);
        }
        ButtonReject = findViewById(R.id.ButtonReject);
        ButtonReject.setOnClickListener(view -> {act_ButtonReject();});
        // The null check comes first so equals is never called on null. In "C" mode the user can
        // only confirm, so Reject is hidden and OK gets the alert009 label.
        if(ParamID != null && ParamID.equals("C")) {
            ButtonReject.setVisibility(View.GONE);
            ButtonOK.setText(getResources().getString(R.string.alert009));
        }
    }

    private void act_ButtonReject() {
        finish();
    }

    private void act_ButtonOK() {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // The flag is written before the screen closes, so CPermission.checkAgree reads "Y" on its
        // next check and no longer redirects here.
        mDBHelper.putKeyData(db, "agreePermissions", "Y");
        db.close();
        // Only the null-ParamID launch continues to Content. With any ParamID, for example "C",
        // the screen just closes and returns to the caller.
        if(ParamID==null) {
            goContent();
        }
        finish();
    }

    public void goContent() {
        Intent intent = new Intent(this, Content.class);
        // CLEAR_TOP together with SINGLE_TOP reuses an existing Content instance on the stack
        // instead of stacking another one.
        intent.addFlags(    Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
        );
        startActivity(intent);

    }

}
