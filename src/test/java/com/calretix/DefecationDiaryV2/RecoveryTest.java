/*
 * Robolectric tests of the Recovery screen opened from the calendar. A backup is driven by
 * answering its ACTION_CREATE_DOCUMENT request with a file URI. A restore answers
 * ACTION_OPEN_DOCUMENT with a content URI that the Documents provider at test.documents serves
 * from the same file, then confirms the dialog. Results are read from toasts, the path text, the
 * restore button's state and the rows of both tables. Permission tests lower Build.VERSION.SDK_INT
 * to 28 and feed onRequestPermissionsResult by hand, and the @After step puts it back.
 */
package com.calretix.DefecationDiaryV2;

import static com.calretix.DefecationDiaryV2.TestRig.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

/** Back up, restore, and the storage permission they ask for below Android 10. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestRig.RecordingWebView.class)
public class RecoveryTest {
    /**
     * Every column but _id, in insertion order, so a restored table compares equal by content.
     */
    static final String ENTRIES = "SELECT yy, mm, dd, hh, mi, ss, feel, dYN, pic, f1, f2, memo FROM DefecationDiaryEnMemo ORDER BY _id";
    Content content;
    Recovery recovery;
    File doc;

    @Before
    public void openFromTheCalendar() {
        agree();
        content = Robolectric.buildActivity(Content.class).setup().get();
        content.buttonRecovery.performClick();
        recovery = Robolectric.buildActivity(Recovery.class, shadowOf(content).getNextStartedActivity()).setup().get();
        // The backup target lives in the app's files directory; Documents serves it under the
        // authority used in restore's URI.
        doc = new File(recovery.getFilesDir(), "backup.db");
        Documents.file = doc;
        Robolectric.setupContentProvider(Documents.class, "test.documents");
    }

    @After
    public void backToThisSdk() {
        // SDK_INT is a static field, so a lowered value would leak into later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
    }

    void backUp() {
        recovery.buttonBackup.performClick();
        Intent create = shadowOf(recovery).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        // A successful copy to the chosen URI ends with the sEndBackup toast.
        shadowOf(recovery).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
        assertEquals(recovery.getString(R.string.sEndBackup), ShadowToast.getTextOfLatestToast());
    }

    void restore() {
        recovery.imageButtonOpen.performClick();
        Intent open = shadowOf(recovery).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
        shadowOf(recovery).receiveResult(open, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://test.documents/backup.db")));
        // Picking a file shows its name and enables the restore button.
        assertEquals("backup.db", recovery.textViewPath.getText().toString());
        assertTrue(recovery.buttonRecovery.isEnabled());
        recovery.buttonRecovery.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted to the main looper, so the restore has finished before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void clear() {
        SQLiteDatabase db = helper().getWritableDatabase();
        db.execSQL("DELETE FROM DefecationDiaryEnMemo");
        // Empties the config table too, so the agreement seen after restoring must come from the
        // backup.
        db.execSQL("DELETE FROM DefecationDiaryEnConfig");
        db.close();
    }

    @Test
    public void aBackupRestoredIntoAnEmptiedDatabaseGivesTheSameRowsAndCloseRefreshes() {
        addEntry(2026, 3, 5, 7, 30, "4", "Y", "it's", "two\nlines");
        addEntry(2026, 3, 6, 8, 0, "1", "N", "", "memo only");
        // The rows read before backing up are the reference for the restore.
        List<String> before = rows(ENTRIES);
        backUp();
        assertTrue(doc.length() > 0);
        clear();

        restore();
        assertEquals(recovery.getString(R.string.sEndRecovery), ShadowToast.getTextOfLatestToast());
        assertEquals(before, rows(ENTRIES));
        assertEquals("[agreePermissions|Y]", rows("SELECT key, data FROM DefecationDiaryEnConfig").toString());

        recovery.buttonClose.performClick();
        assertTrue(recovery.isFinishing());
        // Closing asks the calendar to redraw its month.
        assertEquals("javascript:setDDClick();", web(content.webView).getLastLoadedUrl());
    }

    @Test
    public void anEmptyBackupChangesNothing() {
        // The backup is taken before any entry exists; restoring it reports sNodata and keeps the
        // entry added since.
        backUp();
        addEntry(2026, 3, 5, 7, 30, "1", "Y", "", "kept");
        restore();
        assertEquals(recovery.getString(R.string.sNodata), ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows(ENTRIES).size());
    }

    @Test
    public void aFileThatIsNoDatabaseIsReported() throws Exception {
        // The text is long enough to be more than a header but is not a SQLite file; the path text
        // then reads Recovery Error.
        try (FileOutputStream out = new FileOutputStream(doc)) {
            out.write("not a database at all, just some text that fills more than a header".getBytes());
        }
        restore();
        assertEquals("Recovery Error ", recovery.textViewPath.getText().toString());
    }

    @Test
    public void aBackupWithOtherColumnsLeavesTheDiaryAsItWas() {
        addEntry(2026, 3, 5, 7, 30, "4", "Y", "", "kept");
        List<String> before = rows(ENTRIES);
        // A real database with a table of the same name but only three columns: the restore fails
        // with the same message and the current rows stay.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(doc, null);
        old.execSQL("CREATE TABLE DefecationDiaryEnMemo (_id INTEGER PRIMARY KEY, yy TEXT, memo TEXT)");
        old.execSQL("INSERT INTO DefecationDiaryEnMemo VALUES (1, '2025', 'older')");
        old.close();
        restore();
        assertEquals("Recovery Error ", recovery.textViewPath.getText().toString());
        assertEquals(before, rows(ENTRIES));
    }

    @Test
    public void aFailedCopyIsNotReportedAsDone() {
        recovery.buttonBackup.performClick();
        Intent create = shadowOf(recovery).getNextStartedActivityForResult().intent;
        shadowOf(recovery).receiveResult(create, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(recovery.getFilesDir(), "no/such/backup.db"))));
        assertNotEquals(recovery.getString(R.string.sEndBackup), ShadowToast.getTextOfLatestToast());

        recovery.imageButtonOpen.performClick();
        Intent open = shadowOf(recovery).getNextStartedActivityForResult().intent;
        shadowOf(recovery).receiveResult(open, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://test.documents/backup.db")));
        assertFalse(recovery.buttonRecovery.isEnabled());
    }

    void below10() {
        // Android 10 is API 29; below it the screen asks for WRITE_EXTERNAL_STORAGE before backing
        // up or restoring.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
    }

    void answer(int result) {
        // Checks that the last request was for that permission, then returns the given result
        // under the CPermission.PERMISSION request code.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(recovery).getLastRequestedPermission().requestedPermissions[0]);
        recovery.onRequestPermissionsResult(CPermission.PERMISSION,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{result});
    }

    @Test
    public void below10AGrantedPermissionGoesOnWithTheBackup() throws Exception {
        below10();
        addEntry(2026, 3, 5, 7, 30, "2", "Y", "", "saved");
        recovery.buttonBackup.performClick();
        // Until the permission is answered, no document picker has started.
        assertNotEquals(Intent.ACTION_CREATE_DOCUMENT, shadowOf(recovery).getNextStartedActivityForResult().intent.getAction());
        answer(PackageManager.PERMISSION_GRANTED);
        Intent create = shadowOf(recovery).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        shadowOf(recovery).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
        // The backup is a byte-for-byte copy of the database file.
        assertArrayEquals(Files.readAllBytes(recovery.getDatabasePath(MyDBHelper.dbNm).toPath()), Files.readAllBytes(doc.toPath()));
    }

    @Test
    public void below10AGrantedPermissionGoesOnWithTheRestoreQuestion() {
        below10();
        recovery.buttonRecovery.performClick();
        // No restore question appears before the permission is granted.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        answer(PackageManager.PERMISSION_GRANTED);
        assertEquals(recovery.getString(R.string.sRecoveryQ),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aRefusalOffersRetryOrOnceNotAskedAgainTheSettings() {
        below10();
        recovery.buttonBackup.performClick();
        // A rationale of true means the user may still be asked: the dialog offers retry, and
        // retry sends a new request.
        shadowOf(recovery.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        answer(PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(recovery.getString(R.string.sNoAgree), shadowOf(dialog).getMessage().toString());
        assertEquals(recovery.getString(R.string.retry), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        Object asked = shadowOf(recovery).getLastRequestedPermission();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(asked, shadowOf(recovery).getLastRequestedPermission());

        // A rationale of false after a refusal is the never-ask-again case: the button reads
        // sSetting and opens this app's details screen in Settings.
        shadowOf(recovery.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        answer(PackageManager.PERMISSION_DENIED);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(recovery.getString(R.string.sSetting), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(recovery).getNextStartedActivity().getAction());
    }
}
