/*
 * Robolectric tests of the St statistics screen, opened through Content's statistics button so St
 * gets the same intent the app builds. The list tests write diary rows to the database and let St
 * hand its page to the recording WebView. They then replay the recorded javascript: URLs in Rhino:
 * loadPage captures the document.write and runs the page script, and list() replays every later
 * call to read divChart. loadPage must run before list and pick, because both reuse the js scope
 * it creates. The other tests check the share chooser's PNG, the recorded print job and the
 * banner's lifecycle state.
 */
package com.calretix.DefecationDiaryV2;

import static com.calretix.DefecationDiaryV2.TestRig.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.print.PrintAttributes;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.util.Calendar;

/** The statistics list, its share, print and ad banner. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TestRig.RecordingWebView.class, TestRig.RecordingPrintManager.class})
public class StTest {
    // Scope that loadPage creates and that list() and the wDate assertions read, so it is null
    // until loadPage has run.
    Js js;

    /** St as the calendar's statistics button opens it. */
    ActivityController<St> open() {
        // The agreement key is stored before Content is built, so Content starts with it already
        // in the database.
        agree();
        Content content = Robolectric.buildActivity(Content.class).setup().get();
        content.buttonSt.performClick();
        Intent intent = shadowOf(content).getNextStartedActivity();
        // Checks that the statistics button targets St before that same intent is used to build
        // St.
        assertEquals(St.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(St.class, intent).setup();
    }

    /** Writes the page as b.html's onPageFinished does, runs its script and asks for the list as initJs does. */
    void loadPage() throws Exception {
        // Calling onPageFinished by hand makes St load its javascript: URLs into the recording
        // shadow, as a real page load would.
        RecordingWebView web = web(St.webView);
        web.getWebViewClient().onPageFinished(St.webView, "file:///android_asset/b.html");
        js = new Js();
        // A fake document whose write only stores its argument in page, so the HTML the app writes
        // can be read back as a string.
        js.eval("var page; var document = {write: function (s) { page = s; }};");
        // The second-to-last URL is the write; the last must be the initJs call, which is checked
        // below.
        String write = web.urls.get(web.urls.size() - 2);
        assertTrue(write.startsWith("javascript:document.write("));
        js.eval(write.substring("javascript:".length()));
        String page = js.eval("page");
        // Stubs for the elements the page script touches: divChart receives the list and the wDate
        // fields receive the range dates.
        js.eval("var divChart = {innerHTML: ''}; document.all = {divChart: divChart, wDate1: {}, wDate2: {}};");
        // The offset 31 is the length of the opening script tag, so the slice is the script body
        // up to the first closing tag.
        js.eval(page.substring(page.indexOf("<script type='text/javascript'>") + 31, page.indexOf("</script>")));
        assertEquals("javascript:initJs();", web.getLastLoadedUrl());
        bridge(St.webView, "chsel", "bs");
    }

    /** The list as the page shows it after every call the app made since the page was written. */
    String list() {
        RecordingWebView web = web(St.webView);
        // Replays only the URLs after initJs, so each call the app made after loadPage, such as
        // the list data and date updates, reaches the same scope.
        js.run(web.urls, web.urls.indexOf("javascript:initJs();") + 1);
        return js.eval("divChart.innerHTML");
    }

    // The month is moved before the day, and Calendar clamps the day of month, so on March 31
    // day(1, 0) gives the last day of February. A negative daysBack gives a future day; day(0, -1)
    // is tomorrow.
    static Calendar day(int monthsBack, int daysBack) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -monthsBack);
        c.add(Calendar.DAY_OF_MONTH, -daysBack);
        return c;
    }

    static void add(Calendar c, int hh, String feel, String dYN, String f1, String memo) {
        // Calendar months count from zero and the table stores 1 to 12, hence the +1.
        addEntry(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), hh, 0, feel, dYN, f1, memo);
    }

    // Returns where memo first appears in the list, and fails with the whole list in the message
    // if it is absent.
    static int at(String list, String memo) {
        int i = list.indexOf(memo);
        assertTrue(memo + " in " + list, i >= 0);
        return i;
    }

    @Test
    public void listsAMonthAgoToTodayOldestFirst() throws Exception {
        add(day(0, 0), 20, "3", "Y", "", "evening");
        add(day(0, 0), 8, "4", "Y", "mushy", "line one\nline two");
        add(day(1, 0), 9, "1", "N", "", "a month ago");
        add(day(1, 1), 9, "2", "Y", "", "too old");
        add(day(0, -1), 9, "2", "Y", "", "tomorrow");
        St st = open().get();
        loadPage();
        String list = list();
        // "a month ago" must precede today's 8:00 entry, and today's 8:00 entry must precede
        // 20:00, even though 20:00 was inserted first. This shows the list is sorted by date and
        // hour, not by insertion.
        assertTrue(at(list, "a month ago") < at(list, "mushy"));
        // The newline in the memo shows up as a br tag.
        assertTrue(at(list, "line one<br>line two") < at(list, "evening"));
        assertTrue(list.contains("<font color=blue>\u270e</font>"));
        // One day beyond a month back and tomorrow both fall outside the default range.
        assertFalse(list.contains("too old") || list.contains("tomorrow"));
        assertEquals(st.dateFormat.format(day(1, 0).getTime()), js.eval("document.all.wDate1.value"));
        assertEquals(st.dateFormat.format(day(0, 0).getTime()), js.eval("document.all.wDate2.value"));
    }

    // Opens the picker through the page bridge, sets the date and confirms it. The month is given
    // 1 to 12 and passed zero-based; idling lets the app's callback reach the WebView.
    void pick(String popDate, int y, int m, int d) throws Exception {
        bridge(St.webView, popDate);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(y, m - 1, d);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void datePickersSetARangeThatMayCrossAYearEndBothEndsIncluded() throws Exception {
        // Rows are inserted out of date order, so the assertions test the list's sorting rather
        // than insertion order.
        addEntry(2025, 12, 29, 9, 0, "1", "Y", "", "before");
        addEntry(2026, 1, 2, 9, 0, "1", "Y", "", "last day");
        addEntry(2025, 12, 30, 9, 0, "1", "Y", "", "first day");
        addEntry(2025, 12, 31, 9, 0, "1", "Y", "", "new year's eve");
        addEntry(2026, 1, 3, 9, 0, "1", "Y", "", "after");
        St st = open().get();
        loadPage();
        pick("popDate1", 2025, 12, 30);
        pick("popDate2", 2026, 1, 2);
        String list = list();
        // The apostrophe arrives HTML-escaped as &#39;, so the escaped form is searched.
        assertTrue(at(list, "first day") < at(list, "new year&#39;s eve"));
        assertTrue(at(list, "new year&#39;s eve") < at(list, "last day"));
        // The 29th and the 3rd lie one day outside each end, which shows both picked days are
        // included and nothing beyond them.
        assertFalse(list.contains("before") || list.contains("after"));
        // GregorianCalendar months are zero-based, so 11 is December.
        assertEquals(st.dateFormat.format(new java.util.GregorianCalendar(2025, 11, 30).getTime()),
                js.eval("document.all.wDate1.value"));
    }

    @Test
    public void shareSendsThePageAsAPngThroughTheFileProvider() throws Exception {
        St st = open().get();
        // Gives the page a 200 by 300 size with scale 1, so the image the share draws has non-zero
        // dimensions.
        web(St.webView).contentHeight = 300;
        St.webView.setRight(200);
        St.webView.setBottom(300);
        st.imageButtonShare.performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        Intent chooser = null;
        // Polls up to 100 times at 20 ms, about two seconds, idling the main looper each round,
        // because the chooser may start only after the click has returned.
        for (int i = 0; i < 100 && chooser == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            chooser = shadowOf(st).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals(BuildConfig.APPLICATION_ID + ".provider", uri.getAuthority());
        // The loading dialog must already be closed once the chooser has started.
        assertFalse(loading.isShowing());
        try (InputStream in = st.getContentResolver().openInputStream(uri)) {
            byte[] head = new byte[4];
            assertEquals(4, in.read(head));
            // Reading as ISO-8859-1 maps each byte to one char, so 0x89 and the three letters of
            // the PNG signature compare directly.
            assertEquals("\u0089PNG", new String(head, "ISO-8859-1"));
        }
    }

    @Test
    public void printSendsThePageToThePrintManagerOnA4() {
        St st = open().get();
        st.imageButtonPrint.performClick();
        // RecordingPrintManager keeps the print call's arguments in static fields instead of
        // printing.
        assertEquals(st.getString(R.string.app_name), RecordingPrintManager.jobName);
        assertEquals(PrintAttributes.MediaSize.ISO_A4, RecordingPrintManager.attributes.getMediaSize());
    }

    @Test
    public void theBannerFollowsTheScreenAndBackCloses() {
        ActivityController<St> controller = open();
        St st = controller.get();
        AdView ad = (AdView) ((LinearLayout) st.findViewById(R.id.linearLayoutAd)).getChildAt(0);
        // The ad view only records the last lifecycle call it received, so its state string
        // follows St's resume, pause and destroy.
        assertEquals("resumed", ad.state);
        controller.pause();
        assertEquals("paused", ad.state);
        controller.resume();
        assertEquals("resumed", ad.state);
        st.imageButtonBack.performClick();
        // Back only finishes St; the ad is destroyed later, when the controller runs destroy.
        assertTrue(st.isFinishing());
        controller.pause().stop().destroy();
        assertEquals("destroyed", ad.state);
    }
}
