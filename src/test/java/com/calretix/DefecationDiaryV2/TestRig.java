/*
 * Shared fixtures for the Robolectric tests. Two shadows record what the app hands the WebView and
 * the PrintManager, a ContentProvider serves one file, and static helpers write and read the app's
 * SQLite database through MyDBHelper. Js evaluates page script with Rhino. Tests reach the
 * recorded URLs through web(), call the page's android interface through bridge(), and replay URLs
 * in order with Js.run.
 */
package com.calretix.DefecationDiaryV2;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.provider.OpenableColumns;
import android.webkit.WebView;

import org.mozilla.javascript.Scriptable;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helpers: the renderer's side of the WebView (every URL it is given, a content height),
 * the print service's side of PrintManager, a document app's provider, the app's database, and
 * Rhino to run the pages' scripts on the javascript: URLs the app hands its WebView.
 */
public class TestRig {

    /** A document app's provider that serves one file, as the system's picker hands it on. */
    public static class Documents extends ContentProvider {
        /**
         * Must be set before the provider is queried or opened; query and openFile both
         * dereference it.
         */
        static File file;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // One row with only the display name, which is all a caller reading OpenableColumns
            // needs here.
            MatrixCursor c = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            c.addRow(new Object[]{file.getName()});
            return c;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Read-only whatever mode is asked for.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Every URL passed to loadUrl, in call order; tests index into it and replay slices of it.
         */
        public final List<String> urls = new ArrayList<>();
        public int contentHeight;

        @Implementation
        protected void loadUrl(String url) {
            // Recording after super keeps the shadow's own last-URL tracking, which
            // getLastLoadedUrl reads.
            super.loadUrl(url);
            urls.add(url);
        }

        @Implementation
        protected int getContentHeight() {
            // Stays 0 unless a test sets it, as the share test does.
            return contentHeight;
        }

        @Implementation
        protected float getScale() {
            // A fixed scale of 1 means the content height in pixels equals contentHeight.
            return 1f;
        }
    }

    @Implements(PrintManager.class)
    public static class RecordingPrintManager {
        /**
         * Static, so values from one print call remain until the next call overwrites them.
         */
        static String jobName;
        static PrintAttributes attributes;

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attrs) {
            jobName = printJobName;
            attributes = attrs;
            // Returns no job; the app's call is only recorded.
            return null;
        }
    }

    static RecordingWebView web(WebView webView) {
        return Shadow.extract(webView);
    }

    static MyDBHelper helper() {
        // A new helper on each call, opened with the app's own name and version, so the tests use
        // the same database file as the app.
        return new MyDBHelper(RuntimeEnvironment.getApplication(), MyDBHelper.dbNm, null, MyDBHelper.dbVer);
    }

    static void agree() {
        MyDBHelper h = helper();
        SQLiteDatabase db = h.getWritableDatabase();
        h.putKeyData(db, "agreePermissions", "Y");
        db.close();
    }

    /**
     * Seconds, pic and f2 are fixed, so callers give only the date, hour, minute and visible
     * fields.
     */
    static void addEntry(int yy, int mm, int dd, int hh, int mi, String feel, String dYN, String f1, String memo) {
        ContentValues v = new ContentValues();
        v.put("yy", yy);
        v.put("mm", mm);
        v.put("dd", dd);
        v.put("hh", hh);
        v.put("mi", mi);
        v.put("ss", 0);
        v.put("feel", feel);
        v.put("dYN", dYN);
        v.put("f1", f1);
        v.put("memo", memo);
        v.put("pic", "");
        v.put("f2", "");
        SQLiteDatabase db = helper().getWritableDatabase();
        db.insert(MyDBHelper.tbNm1, null, v);
        db.close();
    }

    /** The rows of a query, each as its columns joined by |. */
    static List<String> rows(String sql) {
        SQLiteDatabase db = helper().getReadableDatabase();
        Cursor c = db.rawQuery(sql, null);
        List<String> out = new ArrayList<>();
        while (c.moveToNext()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < c.getColumnCount(); i++) {
                // Columns are joined by | without a leading separator; a null column appends the
                // text null.
                sb.append(i == 0 ? "" : "|").append(c.getString(i));
            }
            out.add(sb.toString());
        }
        c.close();
        db.close();
        return out;
    }

    /**
     * Calls a method of a page's "android" bridge as the page's script would, then lets the main
     * looper run what the bridge handed on to it.
     */
    static void bridge(WebView webView, String name, Object... args) throws Exception {
        // Uses the first declared method with the name; args must fit its parameters or invoke
        // throws.
        Object bridge = web(webView).getJavascriptInterface("android");
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                m.invoke(bridge, args);
                // Idling runs whatever the bridge method posted, so its effects are visible as
                // soon as bridge returns.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** One JavaScript scope, as a page's. */
    static class Js {
        /**
         * Context.enter binds the Rhino context to the calling thread, so each Js must be used on
         * the thread that made it.
         */
        final org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
        final Scriptable scope = cx.initStandardObjects();

        String eval(String source) {
            // Context.toString turns any result into a string, for example undefined into
            // "undefined".
            return org.mozilla.javascript.Context.toString(cx.evaluateString(scope, source, "page", 1, null));
        }

        /** Runs the javascript: URLs from the one with index from on. */
        void run(List<String> urls, int from) {
            for (String url : urls.subList(from, urls.size())) {
                // Strips the 11-character javascript: prefix without checking it, so every URL
                // from index from on must be a javascript: URL.
                eval(url.substring("javascript:".length()));
            }
        }
    }
}
