/*
 * Backs up the app's SQLite database to a document the user creates, and restores its two tables
 * from a document the user opens. Backup runs dbBackup, which launches the create-document picker;
 * onActivityResult then copies the database file into the returned URI. Opening a file copies it
 * to temp.db in the external cache, shows its display name and enables the restore button, whose
 * confirm dialog runs recoveryDB. Below Android 10 both actions first go through CPermission, and
 * CPermission.actType records which one onRequestPermissionsResult resumes. originalDB and
 * selectedFile carry the file paths from each launch to its result.
 */
package com.calretix.DefecationDiaryV2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.FileUtils;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.Menu;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;

public class Recovery extends Activity {
    /**
     * Points at this activity; the permission callback passes it to CPermission.createDialog as
     * the context.
     */
    Recovery mThis;
    Button buttonBackup;
    ImageButton imageButtonOpen;
    Button buttonRecovery;
    Button buttonClose;
    TextView textViewPath;

    /**
     * Request codes for the two document pickers; onActivityResult tells their results apart by
     * them.
     */
    private static final int WRITE_REQUEST_CODE = 43;
    private static final int READ_REQUEST_CODE = 45;
    MyDBHelper mDBHelper;
    /**
     * Set by dbBackup before the create-document picker opens; the backup branch of
     * onActivityResult copies from it.
     */
    File originalDB;
    /**
     * The local copy of the opened backup, kept as temp.db under the external cache; recoveryDB
     * reads it.
     */
    File selectedFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recovery);
        mThis = this;

        // Built with MyDBHelper.dbNm, the same name dbBackup passes to getDatabasePath, so a
        // backup copies the file this helper opens.
        mDBHelper = new MyDBHelper(this, MyDBHelper.dbNm, null, MyDBHelper.dbVer);

        buttonBackup = findViewById(R.id.buttonSave);
        buttonBackup.setOnClickListener(view -> act_buttonBackup());


        imageButtonOpen = findViewById(R.id.imageButtonOpen);
        imageButtonOpen.setOnClickListener(view -> act_imageButtonOpen());


        buttonRecovery = findViewById(R.id.buttonDel);
        buttonRecovery.setOnClickListener(view -> act_buttonRecovery());
        // Stays disabled until a picked file has been copied to temp.db, so recoveryDB is not
        // reached while selectedFile is unset.
        buttonRecovery.setEnabled(false);

        buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(view -> act_buttonClose());

        textViewPath = findViewById(R.id.textViewPath);

        SQLiteDatabase db;
        // Opening and closing a writable database makes the helper create or upgrade the file, so
        // getDatabasePath points at an existing file when a backup is taken.
        db = mDBHelper.getWritableDatabase();
        db.close();

    }


    /**
     * 버튼 기능
     */
    private void act_buttonClose() {
        refreshAndFinish();
    }

    private void act_buttonRecovery() {
        // Value 2 tells onRequestPermissionsResult to continue with the restore confirmation.
        CPermission.actType = 2;
        // Below Android 10 the storage permission comes first; onRequestPermissionsResult goes on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            CPermission.checkMPermission(this);
        } else {
            createDialog(2).show();
        }
    }

    private void act_imageButtonOpen() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Any MIME type is accepted, so a backup can be picked whatever type its provider reports.
        intent.setType("*/*");
        startActivityForResult(intent, READ_REQUEST_CODE);
    }

    private void act_buttonBackup() {
        // Value 1 tells onRequestPermissionsResult to continue with dbBackup.
        CPermission.actType = 1;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            CPermission.checkMPermission(this);
        } else {
            dbBackup();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code PERMISSION (1) is handled. One denied entry, or an empty result array,
        // shows the permission dialog instead of resuming.
        switch (requestCode) {
            case CPermission.PERMISSION: {

                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            CPermission.createDialog(1, mThis).show();
                            return;
                        }
                    }

                    // Any actType other than 1 resumes the restore confirmation.
                    if (CPermission.actType == 1) {
                        dbBackup();
                    } else {
                        createDialog(2).show();
                    }

                    return;
                }

                CPermission.createDialog(1, mThis).show();

            }
            break;
        }
    }

    /**
     * Only launches the picker, suggesting the database file name as the title; the copy happens
     * in onActivityResult once the user picks a place.
     */
    public void dbBackup() {

        try {
            // The database file where the context keeps it, <app data dir>/databases/<dbNm>.
            originalDB = getDatabasePath(MyDBHelper.dbNm);

            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("text/*");
            intent.putExtra(Intent.EXTRA_TITLE, originalDB.getName());

            startActivityForResult(intent, WRITE_REQUEST_CODE);
        } catch (Exception e) {
            Toast.makeText(this, "e :" + e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Both request codes are checked in turn, and a picker result other than RESULT_OK does
     * nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    Intent resultData) {
        // A copy error in either branch is shown instead of the completion toast.
        if (requestCode == WRITE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (resultData != null) {
                Uri uri = resultData.getData();
                // android 10 이상
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ContentResolver resolver = getContentResolver();
                    // The descriptor is opened for writing; try-with-resources closes the inner
                    // streams first, then the descriptor.
                    try (ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "w")) {
                        if (pfd != null) {
                            try (FileInputStream inputStream = new FileInputStream(originalDB);
                                 FileOutputStream fileOutputStream = new FileOutputStream(pfd.getFileDescriptor())) {
                                // FileUtils.copy exists only from Android 10, which is why this
                                // path is limited to Q and above.
                                FileUtils.copy(inputStream, fileOutputStream);
                            } catch (IOException e) {
                                e.printStackTrace();
                                Toast.makeText(this, "e :" + e.toString(), Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(this, "e :" + e.toString(), Toast.LENGTH_LONG).show();
                        return;
                    }
                } else {
                    // android 9 이하
                    try {

                        Uri originalUri = Uri.fromFile(originalDB);
                        // Below Android 10 the database is read through a file URI and the target
                        // through the resolver's output stream; both streams are handed to
                        // Common.copy.
                        Common.copy(getContentResolver().openInputStream(originalUri), getContentResolver().openOutputStream(uri));

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(this, "e :" + e.toString(), Toast.LENGTH_LONG).show();
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(this, "e :" + e.toString(), Toast.LENGTH_LONG).show();
                        return;
                    }


                }
                // Reached only when neither copy branch returned early.
                Toast.makeText(this, getResources().getString(R.string.sEndBackup), Toast.LENGTH_LONG).show();
            }
        }

        if (requestCode == READ_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (resultData != null) {
                Uri uri = resultData.getData();

                // A fixed name, so each pick overwrites the previous temporary copy.
                selectedFile = new File(getExternalCacheDir().getAbsolutePath() + "/temp.db");

                Uri selectedUri = Uri.fromFile(selectedFile);


                try {
                    // Copying first means a failed read leaves the restore button disabled and the
                    // shown name unchanged.
                    Common.copy(getContentResolver().openInputStream(uri), getContentResolver().openOutputStream(selectedUri));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "e :" + e.toString(), Toast.LENGTH_LONG).show();
                    buttonRecovery.setEnabled(false);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "e :" + e.toString(), Toast.LENGTH_LONG).show();
                    buttonRecovery.setEnabled(false);
                    return;
                }


                // The provider's row for the URI supplies OpenableColumns.DISPLAY_NAME, the name
                // shown to the user rather than a path.
                Cursor returnCursor =
                        getContentResolver().query(uri, null, null, null, null, null);
                returnCursor.moveToNext();
                String displayName = returnCursor.getString(returnCursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
                returnCursor.close();

                textViewPath.setText(displayName);
                // Only from here can recoveryDB run, with selectedFile pointing at the fresh copy.
                buttonRecovery.setEnabled(true);

            }
        }
    }


    /**
     * Replaces all rows of tbNm1 and tbNm2 in the app database with those of the opened copy; the
     * first table must have rows or nothing is changed.
     */
    public void recoveryDB() {
        SQLiteDatabase recoveryDB = null;
        SQLiteDatabase mainDB = null;
        Cursor backupCursor = null;
        try {


            if (!selectedFile.exists()) {
                Toast.makeText(this, getResources().getString(R.string.sNodata), Toast.LENGTH_LONG).show();
                return;
            }

            // Read-only, since the copy only serves as a source.
            recoveryDB = SQLiteDatabase.openDatabase(selectedFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);

            mainDB = mDBHelper.getWritableDatabase();

            backupCursor = recoveryDB.rawQuery("select * from " + MyDBHelper.tbNm1, null);

            String sql;

            //데이터가 없을 경우

            if (backupCursor.getCount() < 1) {
                // An empty first table stops before any delete, so the existing diary is left as
                // it is.
                Toast.makeText(this, getResources().getString(R.string.sNodata), Toast.LENGTH_LONG).show();
                backupCursor.close();

                recoveryDB.close();
                mainDB.close();
                return;
            }

            // 복구하기전에 기존 데이터 지움
            // One transaction holds both tables' deletes and inserts, so a failure keeps the old rows.
            mainDB.beginTransaction();
            // The delete runs inside the transaction, so it is undone if any insert below throws.
            mainDB.execSQL("delete from " + MyDBHelper.tbNm1);

            // Inserts are positional, so the backup table needs the same column count and order as
            // the current one.
            while (backupCursor.moveToNext()) {

                // Each row becomes its own INSERT with values in column order and no column list.
                sql = " insert into  " + MyDBHelper.tbNm1 + " values ( ";

                for (int idx = 0; idx < backupCursor.getColumnCount(); idx++) {

                    if (idx == 0) {
                        // The first column's backup value is dropped and null written in its
                        // place.
                        sql = sql + " null ";
                    } else {
                        // Other columns go in as quoted strings, so the column's type affinity
                        // decides how they are stored; SQL NULL and the text null both become an
                        // empty string. Example: a row (7, it's, NULL) yields values ( null
                        // ,'it''s','' ).
                        if (backupCursor.getString(idx) != null && !Objects.equals(backupCursor.getString(idx), "null")) {
                            sql = sql + "," + DatabaseUtils.sqlEscapeString(backupCursor.getString(idx));
                        } else {
                            sql = sql + "," + "'" + "'";
                        }
                    }
                }
                sql = sql + " ) ";
                mainDB.execSQL(sql);

            }

            backupCursor.close();

            // 두번째 테이블

            backupCursor = recoveryDB.rawQuery("select * from " + MyDBHelper.tbNm2, null);

            // 복구하기전에 기존 데이터 지움
            mainDB.execSQL("delete from " + MyDBHelper.tbNm2);

            // The second table is emptied and refilled even when the backup's second table has no
            // rows, unlike the first.
            String sqlInsert = "";
            while (backupCursor.moveToNext()) {
                sqlInsert = " insert into  " + MyDBHelper.tbNm2 + "  values ( ";

                for (int idx = 0; idx < backupCursor.getColumnCount(); idx++) {

                    if (idx == 0) {
                        // Same row rules as the first table: first column null, and NULL or the
                        // text null stored as ''.
                        sqlInsert = sqlInsert + " null ";
                    } else {
                        if (backupCursor.getString(idx) != null && !Objects.equals(backupCursor.getString(idx), "null")) {
                            sqlInsert = sqlInsert + "," + DatabaseUtils.sqlEscapeString(backupCursor.getString(idx));
                        } else {
                            sqlInsert = sqlInsert + "," + "'" + "'";
                        }
                    }
                }
                sqlInsert = sqlInsert + " ) ";

                mainDB.execSQL(sqlInsert);
            }
            // Committing here makes both tables' deletes and inserts permanent together.
            mainDB.setTransactionSuccessful();
            mainDB.endTransaction();

            backupCursor.close();

            recoveryDB.close();

            mainDB.close();
            // Shown only after the commit and all closes have succeeded.
            Toast.makeText(this, getResources().getString(R.string.sEndRecovery), Toast.LENGTH_LONG).show();


        } catch (Exception e) {
            // Any failure, such as a missing table or a column-count mismatch, shows this text;
            // the transaction is rolled back, so the diary keeps its rows.
            if (backupCursor != null) {
                backupCursor.close();
            }
            if (recoveryDB != null) {
                recoveryDB.close();
            }
            if (mainDB != null) {
                // Ending without setTransactionSuccessful rolls back every delete and insert made
                // so far.
                if (mainDB.inTransaction()) {
                    mainDB.endTransaction();
                }
                mainDB.close();
            }
            textViewPath.setText("Recovery Error ");
        }

    }

    /**
     * Calls Content.setDDClick only while Content.mThis is set, then closes this screen; the close
     * button is its caller here.
     */
    public void refreshAndFinish() {
        if (Content.mThis != null) {
            Content.setDDClick();
        }
        finish();
    }


    protected Dialog createDialog(int id) {
        // 만들 Dialog 의 상세 설정을 담을 Builder 객체 생성
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Only id 2 gets a title, message and buttons; any other id yields a dialog with nothing
        // set. OK runs recoveryDB, Cancel just dismisses.
        if (id == 2) {
            builder.setTitle("Notice");
            builder.setMessage(getResources().getString(R.string.sRecoveryQ));
            builder.setPositiveButton(getResources().getString(R.string.sOK), (dialog, whichButton) -> recoveryDB());
            builder.setNegativeButton(getResources().getString(R.string.sCancel), (dialog, which) -> dialog.cancel());
        }

        // builder 의 설정 내용을 담은 Dialog 객체 생성
        return builder.create();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items.
        return true;
    }

}
