/*
 * Robolectric tests of the entry form reached from the calendar. Each test starts Content after
 * agreeing, triggers a bridge call or button, and opens Memo with the intent Content started. It
 * then checks the stored rows through rows().
 */
package com.calretix.DefecationDiaryV2;

import static com.calretix.DefecationDiaryV2.TestRig.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

/** The entry form, opened from the calendar. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestRig.RecordingWebView.class)
public class MemoTest {
    Content content;
    RecordingWebView web;

    @Before
    public void startCalendar() {
        // Clears the chosen day left by other tests and stores agreement first, so Content stays
        // open instead of sending the user to consent.
        Common.sY = Common.sM = Common.sD = -1;
        agree();
        content = Robolectric.buildActivity(Content.class).setup().get();
        web = web(content.webView);
    }

    Memo open() {
        Intent intent = shadowOf(content).getNextStartedActivity();
        assertEquals(Memo.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Memo.class, intent).setup().get();
    }

    @Test
    public void writeChangeAndDeleteAnEntryFromTheCalendar() throws Exception {
        // Tapping March 5 stores that day in Common, which the new form takes as its date.
        bridge(content.webView, "getDefecationDiaryEnMemo", 2026, 3, 5);
        content.buttonNew.performClick();
        Memo memo = open();
        assertEquals(View.GONE, memo.buttonDelete.getVisibility());
        memo.timePicker1.setHour(7);
        memo.timePicker1.setMinute(45);
        memo.radioGroupFeel.check(R.id.radioFeel4);
        memo.editTextF1.setText("soft");
        memo.editTextMemo.setText("after coffee\nno pain");
        memo.buttonSave.performClick();
        assertTrue(memo.isFinishing());
        assertEquals("javascript:setDDClick();", web.getLastLoadedUrl());
        // The insert gives _id 1 and empty pic and f2; dYN is the default Y, and feel 4 comes from
        // the fourth radio button.
        assertEquals("[1|2026|3|5|7|45|4|Y|soft|after coffee\nno pain||]",
                rows("SELECT _id, yy, mm, dd, hh, mi, feel, dYN, f1, memo, pic, f2 FROM DefecationDiaryEnMemo").toString());
        bridge(content.webView, "getDefecationDiaryEnMemoList", 2026, 3);
        // The month list now marks the saved entry with its feel, dYN and f1.
        assertEquals("javascript:setDivFeel(2026,3,5,'4','Y','soft');", web.getLastLoadedUrl());

        bridge(content.webView, "modify", 1);
        memo = open();
        // A found row shows Delete and its stored values.
        assertEquals(View.VISIBLE, memo.buttonDelete.getVisibility());
        assertEquals("after coffee\nno pain", memo.editTextMemo.getText().toString());
        assertEquals(7, memo.timePicker1.getHour());
        assertEquals(R.id.radioFeel4, memo.radioGroupFeel.getCheckedRadioButtonId());
        // updateDate takes a 0-based month, so 2 and 6 mean March 6; f1 stays soft because the
        // form was filled from the row.
        memo.datePicker1.updateDate(2026, 2, 6);
        memo.radioGroupDYN.check(R.id.radioN);
        memo.radioGroupFeel.check(R.id.radioFeel2);
        memo.buttonSave.performClick();
        assertEquals("[1|2026|3|6|2|N|soft]", rows("SELECT _id, yy, mm, dd, feel, dYN, f1 FROM DefecationDiaryEnMemo").toString());

        bridge(content.webView, "modify", 1);
        memo = open();
        // Deleting removes the only row and, like saving, redraws the calendar.
        memo.buttonDelete.performClick();
        assertTrue(memo.isFinishing());
        assertEquals("javascript:setDDClick();", web.getLastLoadedUrl());
        assertEquals("[]", rows("SELECT _id FROM DefecationDiaryEnMemo").toString());
    }

    @Test
    public void withNoDayChosenANewEntryStartsToday() {
        // With no day chosen the date is today, and the defaults are Y and the first feel button.
        content.buttonNew.performClick();
        Memo memo = open();
        Calendar today = Calendar.getInstance();
        assertEquals(today.get(Calendar.YEAR), memo.datePicker1.getYear());
        assertEquals(today.get(Calendar.MONTH), memo.datePicker1.getMonth());
        assertEquals(today.get(Calendar.DAY_OF_MONTH), memo.datePicker1.getDayOfMonth());
        assertEquals(R.id.radioY, memo.radioGroupDYN.getCheckedRadioButtonId());
        assertEquals(R.id.radioFeel1, memo.radioGroupFeel.getCheckedRadioButtonId());
    }

    @Test
    public void anIdThatIsGoneGivesANewEntry() throws Exception {
        addEntry(2026, 1, 2, 3, 4, "3", "Y", "", "kept");
        // No row has _id 99, so the form opens as new and Save inserts _id 2 beside the kept row
        // instead of updating.
        bridge(content.webView, "modify", 99);
        Memo memo = open();
        assertEquals(View.GONE, memo.buttonDelete.getVisibility());
        memo.editTextMemo.setText("new");
        memo.buttonSave.performClick();
        assertEquals("[1|kept, 2|new]", rows("SELECT _id, memo FROM DefecationDiaryEnMemo").toString());
    }
}
