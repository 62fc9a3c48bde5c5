/*
 * Opens the database helper, runs the consent and rating checks, wires the four buttons and loads
 * ContentH's page into the WebView. Once the page finishes, initJs starts the script. The script's
 * bridge calls hop through main-looper Handlers into getMemoList and getMemo, which query
 * DefecationDiaryEnMemo and answer with one javascript: URL per row. getMemo leaves the tapped day
 * in Common.sY, sM and sD for Memo, and Memo reaches back through the static mThis to redraw the
 * month via setDDClick.
 */
package com.calretix.DefecationDiaryV2;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * Launcher and calendar screen: ContentH's page shows the month, and its script asks through the
 * "android" bridge for the month's marks and the chosen day's entries.
 */
public class Content extends Activity {
    /**
     * Set in each onCreate; Memo.refreshAndFinish checks it for null before calling setDDClick.
     */
    public static Content mThis;
    MyDBHelper mDBHelper;
    WebView webView;
    Button buttonNew;
    Button buttonSt;
    Button buttonRecovery;
    Button buttonNotice;
    DateFormat dateFormat;
    DateFormat timeFormat;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content);
        mThis = this;
        mDBHelper = new MyDBHelper(this, MyDBHelper.dbNm, null, MyDBHelper.dbVer);

        // As ContentTest shows, when no agreement is stored this finishes the activity and starts
        // Alert0 to ask for consent.
        CPermission.checkAgree(this, mDBHelper);
        CRate.checkRate(this);

        // Locale formats, used only by getMemo for the date and time shown with each entry.
        dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
        timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);

        buttonNew = findViewById(R.id.buttonNew);
        buttonNew.setOnClickListener(view -> act_buttonNew());
        buttonSt = findViewById(R.id.buttonSt);
        buttonSt.setOnClickListener(view -> startActivity(new Intent(this, St.class)));
        buttonRecovery = findViewById(R.id.buttonRecovery);
        buttonRecovery.setOnClickListener(view -> startActivity(new Intent(this, Recovery.class)));
        buttonNotice = findViewById(R.id.buttonNotice);
        buttonNotice.setOnClickListener(view -> act_buttonNotice());

        webView = findViewById(R.id.webView1);
        webView.getSettings().setJavaScriptEnabled(true);
        // The page has no onload of its own; initJs draws this month and selects today.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                webView.loadUrl("javascript:initJs();");
            }
        });

        // WebView calls these on a background thread; each only posts to a main-looper Handler.
        final class JavaScriptExtention {

            @JavascriptInterface
            public void getDefecationDiaryEnMemoList(int y, int m) {
                handlerMemoList.sendMessage(handlerMemoList.obtainMessage(0, y, m));
            }

            @JavascriptInterface
            public void getDefecationDiaryEnMemo(int y, int m, int d) {
                // Message has only two int arguments, so the day rides in what: 2026, 3, 5 becomes
                // what 5, arg1 2026, arg2 3, and handlerMemo unpacks it as getMemo(2026, 3, 5).
                handlerMemo.sendMessage(handlerMemo.obtainMessage(d, y, m));
            }

            @JavascriptInterface
            public void modify(int pid) {
                handlerModify.sendMessage(handlerModify.obtainMessage(0, pid, 0));
            }
        }

        webView.addJavascriptInterface(new JavaScriptExtention(), "android");
        webView.loadDataWithBaseURL(null, ContentH.getH(), "text/html", "utf-8", null);
    }

    /** Redraws the shown month, after an entry was written or the database restored. */
    public static void setDDClick() {
        mThis.webView.loadUrl("javascript:setDDClick();");
    }

    private void act_buttonNew() {
        startActivity(new Intent(this, Memo.class));
    }

    private void act_buttonNotice() {
        Intent intent = new Intent(this, Alert0.class);
        // ContentTest shows that with "C" Alert0 hides Reject and its OK only closes.
        intent.putExtra("ParamID", "C");
        startActivity(intent);
    }

    final Handler handlerMemoList = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            getMemoList(msg.arg1, msg.arg2);
        }
    };

    final Handler handlerMemo = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            getMemo(msg.arg1, msg.arg2, msg.what);
        }
    };

    final Handler handlerModify = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            // Memo treats an id with no row as a new entry.
            Intent intent = new Intent(mThis, Memo.class);
            intent.putExtra("pid", msg.arg1);
            startActivity(intent);
        }
    };

    /** Marks each entry of month m (1-based) of year y in the calendar, in time order. */
    public void getMemoList(int y, int m) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // yy and mm are bound as strings, and the order by dd, hh, mi, ss sends the marks in time
        // order. A March 2026 row with dd 5, feel 4, dYN Y and f1 soft yields
        // javascript:setDivFeel(2026,3,5,'4','Y','soft'); a month with no rows sends nothing.
        Cursor cursor = db.rawQuery("SELECT dd, feel, dYN, f1 FROM DefecationDiaryEnMemo WHERE yy=? and mm=?"
                        + " order by dd asc, hh asc, mi asc, ss asc",
                new String[]{String.valueOf(y), String.valueOf(m)});
        while (cursor.moveToNext()) {
            // Text columns pass through St.jsString before going inside single quotes; the tests
            // check that a value like it's "ok" arrives unchanged.
            webView.loadUrl("javascript:setDivFeel(" + y + "," + m + "," + cursor.getInt(0) + ",'" + St.jsString(cursor.getString(1))
                    + "','" + St.jsString(cursor.getString(2)) + "','" + St.jsString(cursor.getString(3)) + "');");
        }
        cursor.close();
        db.close();
    }

    /** Lists the entries of the day tapped, in time order, and remembers that day for a new entry. */
    public void getMemo(int y, int m, int d) {
        // These stay set after this activity; Memo.onCreate uses them as the date of a new entry,
        // and -1 in sY means no day was chosen.
        Common.sY = y;
        Common.sM = m;
        Common.sD = d;
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT hh, mi, feel, dYN, memo, _id, f1 FROM DefecationDiaryEnMemo WHERE yy=? and mm=? and dd=?"
                        + " order by hh asc, mi asc, ss asc",
                new String[]{String.valueOf(y), String.valueOf(m), String.valueOf(d)});
        while (cursor.moveToNext()) {
            Calendar calendar = Calendar.getInstance();
            // Calendar months are 0-based, hence m - 1; the seconds keep the current value, but
            // the SHORT time format does not show them.
            calendar.set(y, m - 1, d, cursor.getInt(0), cursor.getInt(1));
            // Arguments go as date, time, feel, dYN, memo, _id, f1; _id is an unquoted number that
            // the page can hand back to modify.
            webView.loadUrl("javascript:setDetail('" + St.jsString(dateFormat.format(calendar.getTime()))
                    + "','" + St.jsString(timeFormat.format(calendar.getTime())) + "','" + St.jsString(cursor.getString(2))
                    + "','" + St.jsString(cursor.getString(3)) + "','" + St.jsString(cursor.getString(4))
                    + "'," + cursor.getInt(5) + ",'" + St.jsString(cursor.getString(6)) + "');");
        }
        cursor.close();
        db.close();
    }
}
