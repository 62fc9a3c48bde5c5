/*
 * Shows diary entries for a date range as an HTML page in a WebView and lets the user share it as
 * an image or print it. onCreate sets the range from one month ago to today and loads b.html; on
 * the first page load HelloWebViewClient writes StH.getH() into the document and calls initJs.
 * About 1.5 s later, and again whenever the page calls chsel or a date is picked, getStaticsData
 * reads matching rows from DefecationDiaryEnMemo and pushes each one to the page through
 * javascript: URLs. Calls from the page's android object and from timers reach the UI thread
 * through main-looper handlers. mThis, webView and mDBHelper are static, so goUrl and the share
 * handler use the latest created instance's view.
 */
package com.calretix.DefecationDiaryV2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.view.Menu;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class St extends Activity {
    ImageButton imageButtonBack;
    ImageButton imageButtonPrint;
    ImageButton imageButtonShare;
    private AdView adView;
    private String banner_id = "ca-app-pub-0000000000000000/0000000000";
    /**
     * Static, set in each onCreate; handlerFinish finishes whichever instance it points at.
     */
    public static St mThis;
    static MyDBHelper mDBHelper;
    public static WebView webView;
    DateFormat dateFormat;
    DateFormat dateFormatShort;
    DateFormat timeFormat;

    /**
     * Dialog ids for the start and end date pickers in createDialog.
     */
    static final int DATE_DIALOG_ID_1 = 0;      //스태틱 변수
    static final int DATE_DIALOG_ID_2 = 1;      //스태틱 변수
    /**
     * Range bounds with months 1 to 12; Calendar and DatePicker months are 0-based, so every
     * hand-off adds or subtracts one.
     */
    private int mYear1 , mMonth1 , mDay1 ;
    private int mYear2 , mMonth2 , mDay2 ;

    /**
     * Calendar copies of the bounds, used to format the date labels sent to the page.
     */
    Calendar startDate;
    Calendar endDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any WebView is created; it lets draw() render the whole page rather than
        // only the visible part, which the share capture relies on.
        WebView.enableSlowWholeDocumentDraw();

        setContentView(R.layout.st);

        mThis = this;

        adView= AdAdmob.loadBanner(this, banner_id);

        imageButtonBack = findViewById(R.id.imageButtonBack);
        imageButtonBack.setOnClickListener( view -> act_imageButtonBack());


        imageButtonShare = findViewById(R.id.imageButtonShare);
        imageButtonShare.setOnClickListener( view ->  act_imageButtonShare());

        imageButtonPrint = findViewById(R.id.imageButtonPrint);
        imageButtonPrint.setOnClickListener( view ->  act_imageButtonPrint());



        startDate = Calendar.getInstance();
        endDate = Calendar.getInstance();

        dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM) ;
        dateFormatShort = DateFormat.getDateInstance(DateFormat.SHORT) ;
        timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT) ;

        // The end bound is today.
        Calendar calendar02 = Calendar.getInstance();
        mYear2 = calendar02.get(Calendar.YEAR) ;
        mMonth2 = calendar02.get(Calendar.MONTH) + 1 ;
        mDay2= calendar02.get(Calendar.DAY_OF_MONTH) ;

        // The start bound is one month back; Calendar clamps the day, so day 31 becomes the last
        // day of a 30-day previous month.
        startDate.add(Calendar.MONTH, -1);
        mYear1 = startDate.get(Calendar.YEAR) ;
        mMonth1 = startDate.get(Calendar.MONTH) + 1 ;
        mDay1= startDate.get(Calendar.DAY_OF_MONTH) ;


        mDBHelper = new MyDBHelper(mThis, MyDBHelper.dbNm, null, MyDBHelper.dbVer);

        webView = findViewById(R.id.webView1);

        // 새창 안띄우기 (webviewclient 상속)
        webView.setWebViewClient(new HelloWebViewClient());

        // WebViewClient 와 WebChromeClient 차이
        // WebViewClient 페이지 이동 관련 제어
        // WebChromeClient 는 프로그래스바, 로케이션 등 다양한 정보에 관여

        webView.setWebChromeClient(new WebChromeClient());
        webView.setWillNotCacheDrawing(true);
        // JavaScript must be on for the bridge and for every javascript: URL loaded below.
        webView.getSettings().setJavaScriptEnabled(true);                       //자바스크립트 사용 가능
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true); 	                //줌 컨트롤 사용 가능
        webView.getSettings().setLoadsImagesAutomatically(true); 	            //그림을 자동으로 로드

        webView.getSettings().setDomStorageEnabled(true);                               //로컬스토리지 상용 가능 여부 설정
        webView.getSettings().setAllowFileAccess(true) ;

        // Methods the page calls run on a WebView thread, not the UI thread, so each one only
        // posts a message to a main-looper handler.
        final class JavaScriptExtention {

            @JavascriptInterface
            public void goParams(String p) {
            }

            @JavascriptInterface
            public void chsel(String p) {

                // Reloads the rows for the current range on the UI thread.
                Message msg = handlerGetStaticsData.obtainMessage();
                handlerGetStaticsData.sendMessage(msg);

            }

            @JavascriptInterface
            public void thisClose() {

                Message msg = handlerFinish.obtainMessage();
                handlerFinish.sendMessage(msg);

            }

            @JavascriptInterface
            public void popDate1(){

                // Opens the start-date picker; popDate2 below opens the end-date picker the same
                // way.
                Message msg = popDate1.obtainMessage();
                popDate1.sendMessage(msg);

            }

            @JavascriptInterface
            public void popDate2(){

                Message msg = popDate2.obtainMessage();
                popDate2.sendMessage(msg);

            }


        }

        // The page reaches these methods as window.android, for example android.popDate1().
        webView.addJavascriptInterface(new JavaScriptExtention(), "android");

        //뷰를 먼저 그려 놓고 안드로이드가 보이게 강제
        webView.setDrawingCacheEnabled(true);

        // Only starts loading; the page-finished callback adds the markup.
        goUrl();

        // Rows are first loaded 1.5 s after onCreate from a timer thread and posted back to the UI
        // thread; the page's addList and setDate functions must exist by then for the rows to
        // show.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                Message message = handlerGetStaticsData.obtainMessage();
                handlerGetStaticsData.sendMessage(message);
            }
        };

        Timer timer = new Timer();
        timer.schedule(timerTask, 1500);       //1500ms 후

    }


    /**
     * Prints the rendered page on A4 with no margins, naming the job after the app.
     */
    private void act_imageButtonPrint() {
        PrintManager printManager = (PrintManager)this.getSystemService(Context.PRINT_SERVICE);
        String jobName = getString(R.string.app_name);
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter(jobName);
        PrintAttributes.Builder builder = new PrintAttributes.Builder();
        builder.setMediaSize(PrintAttributes.MediaSize.ISO_A4);
        builder.setMinMargins(PrintAttributes.Margins.NO_MARGINS);
        printManager.print(jobName, printAdapter, builder.build());
    }

    @Override
    public void onPause() {
        // Ad pause and destroy run before the superclass call, resume after it.
        AdAdmob.adPause( adView);
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        AdAdmob.adResume( adView);

    }
    @Override
    public void onDestroy() {
        AdAdmob.adDestroy( adView);
        super.onDestroy();
    }


    /**
     * Static, so it loads into the view of the latest created instance.
     */
    public static void goUrl() {
        webView.loadUrl("file:///android_asset/b.html");
    }

    private void act_imageButtonShare(){
        goShare();
    }

    private void act_imageButtonBack(){
        finish();
    }


    /**
     * Shows the loading dialog, then a timer posts to handlerShare after 100 ms, so the capture
     * runs in a later UI-thread message.
     */
    public void goShare(){

        CDialog.showLoading(mThis);

        TimerTask t = new TimerTask() {
            @Override public void run() {
                try {
                    handlerShare.sendMessage(handlerShare.obtainMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Timer timer = new Timer();
        timer.schedule(t, 100);
    }


    /** 핸들러에 의해서 발생하는일 */
    final Handler handlerShare = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {


            // Content height is in page units; multiplying by the scale gives pixels. Example:
            // content 2000 at scale 2.0 gives a 4000-pixel-high bitmap, which at width 1080 and 4
            // bytes per ARGB_8888 pixel needs about 17 MB.
            float zoom = webView.getScale();
            int height = (int) (webView.getContentHeight() * zoom);

            Bitmap bmp = Bitmap.createBitmap(webView.getWidth(), height,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            webView.draw(canvas);


            //───────────────────────────────────────────────
            //이미지로 변환 공유
            File bitmapFile = new File(getCacheDir(), System.currentTimeMillis() + ".png");

            // Each share writes a new PNG, named by the current time in milliseconds, into the
            // cache dir; an IOException is printed and the steps below still run.
            try {
                FileOutputStream fos = new FileOutputStream(bitmapFile);
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            bitmapFile.setReadable(true, false);


            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From Android N a content URI is used; the authority, package name plus
                // .provider, must match a FileProvider declared by the app.
                uri = FileProvider.getUriForFile(mThis, getPackageName() + ".provider", bitmapFile);

                //Granting temporary permission to provide the FileProvider communication
                List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

                // The intent carries no grant flags, so read and write access is granted to every
                // activity that can receive it.
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

            } else{
                uri = Uri.fromFile(bitmapFile);
            }
            intent.putExtra(Intent.EXTRA_STREAM, uri);

            // A null chooser title leaves the system default; the loading dialog is hidden once
            // the chooser has been started.
            startActivity(Intent.createChooser(intent, null));
            CDialog.hideLoading();

        }
    };



    /** 핸들러에 의해서 발생하는일 */
    final Handler handlerFinish = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            // Finishes the static instance when the page calls thisClose.
            mThis.finish();
        }
    };


    /** 핸들러에 의해서 발생하는일 */
    final Handler popDate1 = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            createDialog(DATE_DIALOG_ID_1).show();
        }
    };

    /** 핸들러에 의해서 발생하는일 */
    final Handler popDate2 = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            createDialog(DATE_DIALOG_ID_2).show();
        }
    };


    /**
     * Stores the picked start day with a 1-based month, updates the page label, then reloads the
     * rows for the new range.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener1 = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mYear1 = year ;
            mMonth1 = monthOfYear + 1 ;
            mDay1 = dayOfMonth ;
            startDate.set(mYear1,mMonth1-1,mDay1);
            webView.loadUrl("javascript:setDate1( '" + dateFormat.format ( startDate.getTime() )  + "');");
            getStaticsData();
        }
    };

    /**
     * Same steps for the end bound.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener2 = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mYear2 = year ;
            mMonth2 = monthOfYear + 1 ;
            mDay2 = dayOfMonth ;
            endDate.set(mYear2,mMonth2-1,mDay2);
            webView.loadUrl("javascript:setDate2( '" + dateFormat.format ( endDate.getTime() )  + "');");
            getStaticsData();
        }
    };

    /**
     * DatePickerDialog wants a 0-based month, hence the minus one; any other id returns an empty
     * AlertDialog from the builder.
     */
    protected Dialog createDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (id) {
            case DATE_DIALOG_ID_1:
                return new DatePickerDialog(this, mDateSetListener1, mYear1, mMonth1 - 1 , mDay1);
            case DATE_DIALOG_ID_2:
                return new DatePickerDialog(this, mDateSetListener2, mYear2, mMonth2 - 1 , mDay2);
        }
        return builder.create();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * One instance is set in onCreate, so its flag lives as long as the activity.
     */
    class HelloWebViewClient extends WebViewClient {

        private boolean isPageFinished = false;

        /**
         * Every link loads in this same WebView and is not passed to another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (failingUrl.equals("에러 url")) {
                Toast.makeText(getApplicationContext(), "Oh no! " + failingUrl, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        // 페이지 이동 및 history 시 발생되는 호출
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // javascript  calendar 가 최초 1회만 생성되도록 처리
            if (!isPageFinished) {
                // 달력그리기
                webView.loadUrl("javascript:document.write(\"" + StH.getH() + "\")");
                // Queued after the document.write call, so initJs runs once the StH markup is in
                // the page.
                webView.loadUrl("javascript:initJs();");
                isPageFinished = true;
            }

        }
    }

    /**
     * Both the start-up timer and the page's chsel post here, so getStaticsData and its WebView
     * calls run on the UI thread.
     */
    final Handler handlerGetStaticsData = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            getStaticsData();
        }
    };


    public void getStaticsData(){

        // setdivChart is called before any addList for the new query.
        webView.loadUrl("javascript:setdivChart();");

        NumberFormat nf = NumberFormat.getNumberInstance();

        SQLiteDatabase db;
        db = mDBHelper.getWritableDatabase();

        String sql;
        sql= "SELECT  yy ,mm,dd,hh,mi, feel,memo , dYN, f1, _id FROM DefecationDiaryEnMemo WHERE 1=1";
        // Dates compare as yyyymmdd integers, both ends inclusive and time of day ignored.
        // Example: year Y, month 3, day 7 gives Y*10000 + 307, which lies between month 3 day 1
        // and month 3 day 31 of that year.
        sql= sql + " and (yy * 10000 + mm * 100 + dd ) >=" + (mYear1*10000 +  mMonth1*100 + mDay1) ;
        sql= sql + " and " + "(yy * 10000 + mm * 100 + dd ) <=" +  (mYear2*10000 + mMonth2*100 + mDay2) + " " ;
        // Oldest first, so the page receives rows in time order.
        sql= sql + " order by yy asc, mm  asc , dd  asc, hh  asc , mi asc  ";

        Cursor cursor = db.rawQuery(sql, null);
        String tempDate ;

        while (cursor.moveToNext()) {
            int tempYy = cursor.getInt(0);
            int tempMm = cursor.getInt(1);
            int tempDd = cursor.getInt(2);
            int tempHh = cursor.getInt(3);
            int tempMi = cursor.getInt(4);
            String tempFeel = cursor.getString(5);
            String tempMemo = cursor.getString(6);
            String tempDYN = cursor.getString(7);
            String tempF1 = cursor.getString(8);

            Calendar calendar = Calendar.getInstance();
            // The month goes back to 0-based for Calendar; only the formatted date and time taken
            // from it are used.
            calendar.set(tempYy,tempMm-1,tempDd,tempHh,tempMi);
            tempDate=dateFormatShort.format ( calendar.getTime() );
            // 자바스크립트 문자열 안에 들어가므로 이스케이프; addList's escHtml turns line breaks into <br>
            tempMemo = jsString(tempMemo);
            String tempTime=timeFormat.format ( calendar.getTime() );

            // Every text value goes through jsString; a null column becomes the word null inside
            // the quotes, so the page receives the string 'null'.
            webView.loadUrl("javascript:addList(  '"+ jsString(tempDate) + "'  ,'"+ jsString(tempTime) + "' ,'"  + jsString(tempDYN) + "' ,'"  + jsString(tempF1) +"', '" + jsString(tempFeel) + "' , '" + tempMemo  + "' );");
        }
        cursor.close();
        // Closed after each load; the next call reopens it through the shared helper.
        db.close();

        // The range is pushed back to the page's labels after every load, keeping them in step
        // with the stored bounds.
        startDate.set(mYear1,mMonth1-1,mDay1);
        endDate.set(mYear2,mMonth2-1,mDay2);

        webView.loadUrl("javascript:setDate1('" + dateFormat.format ( startDate.getTime() )  + "');");
        webView.loadUrl("javascript:setDate2('" + dateFormat.format ( endDate.getTime() )  + "');");

    }

    static String jsString(String s) {
        if (s == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '<': sb.append("\\x3C"); break;
                case '>': sb.append("\\x3E"); break;
                case '%': sb.append("\\x25"); break;
                default:
                    if (c < 0x20 || c == 0x2028 || c == 0x2029) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

}
