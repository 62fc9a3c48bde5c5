/*
 * Robolectric tests of the calendar screen, using TestRig's RecordingWebView, whose urls list and
 * last loaded URL the tests read. start() launches Content through the manifest's launcher intent.
 * The TestRig helpers agree, addEntry, bridge and rows store consent, seed rows, invoke a bridge
 * method and read the table. To check what the page would receive, the recorded javascript: URLs
 * from a given index are replayed in Js against stub functions that join their arguments.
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

/** Start and consent, the month calendar and the day detail. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestRig.RecordingWebView.class)
public class ContentTest {

    @Before
    public void clearDay() {
        // Common's day is static and would carry over from an earlier test; -1 means no day
        // chosen.
        Common.sY = Common.sM = Common.sD = -1;
    }

    /** The launcher's intent, as the manifest resolves it. */
    static Intent launcher() {
        return org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
    }

    static Content start() {
        assertEquals(Content.class.getName(), launcher().getComponent().getClassName());
        return Robolectric.buildActivity(Content.class, launcher()).setup().get();
    }

    @Test
    public void firstStartAsksForConsentAndAgreeingOpensTheCalendar() {
        Content first = start();
        // With no agreement stored, Content closes itself and starts Alert0.
        assertTrue(first.isFinishing());
        Intent ask = shadowOf(first).getNextStartedActivity();
        assertEquals(Alert0.class.getName(), ask.getComponent().getClassName());

        Alert0 alert = Robolectric.buildActivity(Alert0.class, ask).setup().get();
        // Reject is offered on the consent screen, unlike on the notice opened from the calendar.
        assertEquals(View.VISIBLE, alert.ButtonReject.getVisibility());
        alert.ButtonOK.performClick();
        assertTrue(alert.isFinishing());
        assertEquals(Content.class.getName(), shadowOf(alert).getNextStartedActivity().getComponent().getClassName());
        // Agreeing stores Y under agreePermissions in DefecationDiaryEnConfig, after which a new
        // start stays open.
        assertEquals("[Y]", rows("SELECT data FROM DefecationDiaryEnConfig WHERE key='agreePermissions'").toString());
        assertFalse(start().isFinishing());
    }

    @Test
    public void rejectingClosesAndTheNextStartAsksAgain() {
        Alert0 alert = Robolectric.buildActivity(Alert0.class, shadowOf(start()).getNextStartedActivity()).setup().get();
        alert.ButtonReject.performClick();
        assertTrue(alert.isFinishing());
        // Rejecting starts nothing and stores nothing, so the next start asks again.
        assertNull(shadowOf(alert).getNextStartedActivity());
        assertTrue(start().isFinishing());
    }

    @Test
    public void noticeFromTheCalendarOffersOnlyCloseAndReturns() {
        agree();
        Content content = start();
        content.buttonNotice.performClick();
        Alert0 alert = Robolectric.buildActivity(Alert0.class, shadowOf(content).getNextStartedActivity()).setup().get();
        assertEquals(View.GONE, alert.ButtonReject.getVisibility());
        assertEquals(alert.getString(R.string.alert009), alert.ButtonOK.getText().toString());
        alert.ButtonOK.performClick();
        assertTrue(alert.isFinishing());
        assertNull(shadowOf(alert).getNextStartedActivity());
    }

    @Test
    public void theThirdStartIsCountedAndRunsTheReviewFlow() {
        agree();
        for (int i = 0; i < 3; i++) {
            // Each start after agreeing adds one to activityCount in the app's shared preferences;
            // only the count is checked.
            assertFalse(start().isFinishing());
        }
        assertEquals(3, org.robolectric.RuntimeEnvironment.getApplication()
                .getSharedPreferences(BuildConfig.APPLICATION_ID, 0).getInt("activityCount", 0));
    }

    @Test
    public void monthShowsEachEntryOfThatMonthInTimeOrder() throws Exception {
        agree();
        // Day 5's 7:30 entry is added after its 9:00 one, and April and 2025 entries are mixed in,
        // so the expected order and filtering must come from the query, not from insertion order.
        addEntry(2026, 3, 5, 9, 0, "2", "Y", "", "second");
        addEntry(2026, 3, 5, 7, 30, "4", "Y", "it's \"ok\"", "first");
        addEntry(2026, 3, 20, 8, 0, "1", "N", "", "memo only");
        addEntry(2026, 4, 1, 8, 0, "3", "Y", "", "next month");
        addEntry(2025, 3, 5, 8, 0, "3", "Y", "", "last year");
        Content content = start();
        RecordingWebView web = web(content.webView);
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("function setDivFeel"));
        // Calls the client's onPageFinished directly to check that it starts initJs.
        web.getWebViewClient().onPageFinished(content.webView, null);
        assertEquals("javascript:initJs();", web.getLastLoadedUrl());

        int from = web.urls.size();
        bridge(content.webView, "getDefecationDiaryEnMemoList", 2026, 3);
        Js js = new Js();
        js.eval("var calls = []; function setDivFeel() { calls.push(Array.prototype.join.call(arguments, '|')); }");
        js.run(web.urls, from);
        // Fields are joined with |, so the apostrophe and double quotes of it's "ok" are seen to
        // survive escaping; the memo column is not sent.
        assertEquals("2026|3|5|4|Y|it's \"ok\"; 2026|3|5|2|Y|; 2026|3|20|1|N|", js.eval("calls.join('; ')"));
    }

    @Test
    public void tappingADayListsItsEntriesInTimeOrderAndRemembersTheDay() throws Exception {
        agree();
        addEntry(2026, 3, 5, 21, 0, "3", "Y", "", "evening");
        addEntry(2026, 3, 5, 7, 5, "4", "Y", "hard", "two\nlines");
        addEntry(2026, 3, 6, 8, 0, "1", "N", "", "next day");
        Content content = start();
        RecordingWebView web = web(content.webView);
        int from = web.urls.size();
        bridge(content.webView, "getDefecationDiaryEnMemo", 2026, 3, 5);
        // Packs the day into one number, 20260305, to compare all three fields at once.
        assertEquals(2026 * 10000 + 3 * 100 + 5, Common.sY * 10000 + Common.sM * 100 + Common.sD);

        Js js = new Js();
        // The stub drops date and time, whose text depends on the locale; the date is checked
        // separately below.
        js.eval("var calls = []; function setDetail(dt, tm, feel, dYN, memo, pid, f1) {"
                + " calls.push([feel, dYN, memo, pid, f1].join('|')); }");
        js.run(web.urls, from);
        // The 7:05 entry was inserted second, so it has _id 2 yet comes first; its line break
        // reaches the script intact.
        assertEquals("4|Y|two\nlines|2|hard; 3|Y|evening|1|", js.eval("calls.join('; ')"));
        // GregorianCalendar months are 0-based, so 2 is March, formatted with the activity's own
        // dateFormat.
        assertTrue(web.urls.get(from).contains("setDetail('" + content.dateFormat.format(
                new java.util.GregorianCalendar(2026, 2, 5).getTime())));
    }
}
