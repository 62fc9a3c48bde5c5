/*
 * Manages the app's SQLite database through SQLiteOpenHelper: a key/value config table and a table
 * of diary entries. onCreate makes both tables, and onUpgrade drops them, so all data is lost
 * whenever the version rises. putKeyData and getKeyData work on a database the caller has already
 * opened.
 */
package com.calretix.DefecationDiaryV2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;


public class MyDBHelper extends SQLiteOpenHelper {


	public static String PageNm = "DefecationDiaryV2";
	public static int dbVer = 5;
	static public String dbNm = "eonDefecationDiaryEn.db";
	public static String tbNm1 = "DefecationDiaryEnMemo";
	public static String tbNm2 = "DefecationDiaryEnConfig";

	// 생성자
	public MyDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE DefecationDiaryEnConfig(_id INTEGER PRIMARY KEY AUTOINCREMENT,  key TEXT, data TEXT  );");

		// Each entry stores its date and time split into yy through ss, plus feel, dYN, picture
		// and free-text fields.
		db.execSQL("CREATE TABLE DefecationDiaryEnMemo  (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "yy INTEGER(4) ,mm INTEGER(2),dd INTEGER(2),hh INTEGER(2),mi INTEGER(2),ss INTEGER(2),feel  INTEGER(2),"
				+ "dYN varchar(1),pic varchar(500),f1 varchar(300),f2 varchar(300), memo text);");
		
		
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS DefecationDiaryEnConfig;");
		db.execSQL("DROP TABLE IF EXISTS DefecationDiaryEnMemo;");
		onCreate(db);
	}



	public void putKeyData(SQLiteDatabase db, String key, String data)
	{
		// The bound lookup only decides whether to insert or update.
		Cursor c = db.rawQuery("SELECT data FROM DefecationDiaryEnConfig WHERE key=?", new String[]{ String.valueOf(key) });
		String  sql = "";
		if(c.getCount() == 0)
		{
			// Single quotes become backticks before being put into the SQL, so values saved with '
			// come back from getKeyData with ` in their place.
			sql = "insert into DefecationDiaryEnConfig (key ,data) values  ( '"+ key.replaceAll("'", "`") +"' , '"+ data.replaceAll("'", "`") +"' );";
		}
		else
		{
			sql="update DefecationDiaryEnConfig set data = '"+ data.replaceAll("'", "`") +"'  where key ='"+key.replaceAll("'", "`") +"'  ";
		}
		db.execSQL(sql);
		c.close();
	}
	
	public String getKeyData(SQLiteDatabase db, String key)
	{
		Cursor c = db.rawQuery("SELECT data FROM DefecationDiaryEnConfig WHERE key=?", new String[]{ String.valueOf(key) });

		// Returns null for a key that was never stored.
		if(c.getCount() == 0)
		{
			c.close();
			return null;
		}
		
		c.moveToNext();
		String r = c.getString(0);
		c.close();

		return r;
	}

}
