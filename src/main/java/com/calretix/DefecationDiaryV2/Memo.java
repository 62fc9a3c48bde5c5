/*
 * onCreate reads the "pid" extra, looks the row up by _id and fills the pickers, radio groups and
 * text fields from it. Without a row it uses defaults (feel 1, dYN "Y", empty texts) on the
 * calendar's chosen day or today. Save collects the widgets into ContentValues and inserts or
 * updates by pid, and Delete removes the row. Both end in refreshAndFinish, which redraws the
 * calendar's month when one exists and closes the form.
 */
package com.calretix.DefecationDiaryV2;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Entry form: shows, changes or deletes the row whose _id comes in the "pid" extra; without one
 * (or for an id that is gone) it writes a new entry on the day chosen in the calendar, else today.
 */
public class Memo extends Activity {
    static Memo mThis;
    MyDBHelper mDBHelper;
    DatePicker datePicker1;
    TimePicker timePicker1;
    RadioGroup radioGroupDYN;
    RadioGroup radioGroupFeel;
    EditText editTextF1;
    EditText editTextMemo;
    Button buttonSave;
    Button buttonDelete;
    /** -1 for a new entry. */
    int pid;
    /** The pickers have no seconds; a new entry keeps the current one, a changed entry its own. */
    int ss;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.memo);
        mThis = this;
        mDBHelper = new MyDBHelper(this, MyDBHelper.dbNm, null, MyDBHelper.dbVer);

        datePicker1 = findViewById(R.id.datePicker1);
        timePicker1 = findViewById(R.id.timePicker1);
        radioGroupDYN = findViewById(R.id.radioGroupDYN);
        radioGroupFeel = findViewById(R.id.radioGroupFeel);
        editTextF1 = findViewById(R.id.editTextF1);
        editTextMemo = findViewById(R.id.editTextMemo);
        buttonSave = findViewById(R.id.buttonSave);
        buttonSave.setOnClickListener(view -> act_buttonSave());
        buttonDelete = findViewById(R.id.buttonDelete);
        buttonDelete.setOnClickListener(view -> act_buttonDelete());

        // A missing extra gives -1, which goes through the same lookup and lands in the no-row
        // branch.
        pid = getIntent().getIntExtra("pid", -1);
        Calendar cal = Calendar.getInstance();
        if (Common.sY != -1) {
            // Common.sM is 1-based and Calendar's month is 0-based. The time of day stays the
            // current one, so a new entry on a chosen day gets the present hour and minute.
            cal.set(Common.sY, Common.sM - 1, Common.sD);
        }
        int feel = 1;
        String dYN = "Y";
        String f1 = "";
        String memo = "";

        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT yy, mm, dd, hh, mi, ss, feel, dYN, f1, memo FROM DefecationDiaryEnMemo WHERE _id=?",
                new String[]{String.valueOf(pid)});
        if (cursor.moveToNext()) {
            cal.set(cursor.getInt(0), cursor.getInt(1) - 1, cursor.getInt(2), cursor.getInt(3), cursor.getInt(4), cursor.getInt(5));
            feel = cursor.getInt(6);
            dYN = cursor.getString(7);
            f1 = cursor.getString(8);
            memo = cursor.getString(9);
        } else {
            // Resetting pid makes Save insert rather than update an id that matched nothing;
            // Delete is hidden because there is no row to remove.
            pid = -1;
            buttonDelete.setVisibility(View.GONE);
        }
        cursor.close();
        db.close();

        datePicker1.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        timePicker1.setHour(cal.get(Calendar.HOUR_OF_DAY));
        timePicker1.setMinute(cal.get(Calendar.MINUTE));
        ss = cal.get(Calendar.SECOND);
        // Any value but "N", null included, checks Y.
        radioGroupDYN.check("N".equals(dYN) ? R.id.radioN : R.id.radioY);
        // The feel buttons stand in the order 1, 2, 3, 4 (own word); a restored row may have none.
        if (feel >= 1 && feel <= 4) {
            ((RadioButton) radioGroupFeel.getChildAt(feel - 1)).setChecked(true);
        }
        editTextF1.setText(f1);
        editTextMemo.setText(memo);
    }

    private void act_buttonSave() {
        ContentValues values = new ContentValues();
        values.put("yy", datePicker1.getYear());
        // DatePicker months are 0-based, while stored months are 1-based, as getMemoList and
        // getMemo query them.
        values.put("mm", datePicker1.getMonth() + 1);
        values.put("dd", datePicker1.getDayOfMonth());
        values.put("hh", timePicker1.getHour());
        values.put("mi", timePicker1.getMinute());
        values.put("ss", ss);
        // The index of the checked button plus one: radioFeel4, the fourth child, gives 4. With
        // none checked the id is -1, findViewById returns null and indexOfChild gives -1, so 0 is
        // stored.
        values.put("feel", radioGroupFeel.indexOfChild(findViewById(radioGroupFeel.getCheckedRadioButtonId())) + 1);
        values.put("dYN", radioGroupDYN.getCheckedRadioButtonId() == R.id.radioN ? "N" : "Y");
        values.put("f1", editTextF1.getText().toString());
        values.put("memo", editTextMemo.getText().toString());

        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        if (pid == -1) {
            // pic and f2 are filled only on insert, as empty strings; an update leaves them as
            // they were.
            values.put("pic", "");
            values.put("f2", "");
            db.insert(MyDBHelper.tbNm1, null, values);
        } else {
            // An update keeps the row's _id, so the ids the calendar hands to modify stay valid.
            db.update(MyDBHelper.tbNm1, values, "_id=?", new String[]{String.valueOf(pid)});
        }
        db.close();
        refreshAndFinish();
    }

    private void act_buttonDelete() {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        db.delete(MyDBHelper.tbNm1, "_id=?", new String[]{String.valueOf(pid)});
        db.close();
        refreshAndFinish();
    }

    public void refreshAndFinish() {
        // Content.mThis is null until a calendar has been created.
        if (Content.mThis != null) {
            Content.setDDClick();
        }
        finish();
    }
}
