/*
 * Keeps a local SQLite store of search keywords, one row per trimmed keyword with the time it was
 * last searched. addSearchHistory looks the keyword up and either refreshes its timestamp or
 * inserts it, and getSearchHistory returns the 30 most recent keywords. The shared db handle is
 * closed after every operation and reopened through openDb at the start of the next. openDb also
 * reruns onCreate, which is harmless because the table is created only if missing. Every value
 * read through CursorToDataTable has its quote marker turned back into a single quote.
 */
package com.jalvodex.chapp.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class JalvodexSqlManager extends SQLiteOpenHelper {

	private static final String DATABASE = "FXkorea.db";
	private static final int VERSION = 1;

	/**
	 * Marker that stands in for a single quote: changeSyntax turns it's into it<so>s, and
	 * changeSyntaxRestore turns it back.
	 */
	public final String SYTAX = "<so>";

	/**
	 * cdate holds milliseconds since the epoch from Date.getTime() and is used only to order the
	 * history.
	 */
	private final String CREATE_SEARCH_HISTORY = "create table if not exists search_history " + " ("
			+ " _id INTEGER primary key autoincrement, " + "   keyword TEXT not null, " + "   cdate INTEGER not null"
			+ " );";

	private final String DROP_SEARCH_HISTORY = "DROP TABLE IF EXISTS search_history";

	private SQLiteDatabase db;

	public JalvodexSqlManager(Context context) {
		super(context, DATABASE, null, VERSION);
		if (db != null && db.isOpen()) {
			db.close();
		}
		db = getWritableDatabase();
		// Running the create statement here makes sure the table exists even when the database
		// file already existed, since the helper calls onCreate on its own only for a new
		// database.
		onCreate(db);
	}

	public void openDb() {
		db = getWritableDatabase();
		onCreate(db);
	}

	public void cloaseDb() {
		if (db != null && db.isOpen())
			db.close();
	}

	public String changeSyntax(String data) {
		// The regex \' matches a literal quote; null input gives an empty string rather than null.
		return (data != null) ? data.replaceAll("\\'", SYTAX) : "";
	}

	public String changeSyntaxRestore(String data) {
		return (data != null) ? data.replaceAll(SYTAX, "'") : "";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		this.db = db;

		/**
		 * 검색어 임시저장할 테이블 생성
		 */
		db.execSQL(CREATE_SEARCH_HISTORY);

	}

	private void dropTable() {
		db.execSQL(DROP_SEARCH_HISTORY);
	}

	// 데이터 베이스 버전이 변경되었을때 사용
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Keeps one row per trimmed keyword, so searching for a keyword again only moves its cdate to
	 * now.
	 */
	public void addSearchHistory(String search_keyword) {
		if (isExistKeyword(search_keyword)) {
			updateSearchHistory(search_keyword);
		} else {
			insertSearchHistory(search_keyword);
		}
	}

	private void insertSearchHistory(String search_keyword) {
		if (!db.isOpen()) {
			openDb();
		}
		String query = " insert into search_history(keyword, cdate) values(? , ? ) ";

		db.execSQL(query, new Object[] { search_keyword.trim(), new Date().getTime() });
		cloaseDb();
	}

	private boolean isExistKeyword(String search_keyword) {

		boolean exist = true;
		if (!db.isOpen()) {
			openDb();
		}
		String query = " select _id from search_history where keyword = ?";

		Cursor c = db.rawQuery(query, new String[] { search_keyword.trim() });
		exist = (c.getCount() > 0) ? true : false;
		c.close();
		cloaseDb();

		return exist;
	}

	private void updateSearchHistory(String search_keyword) {
		if (!db.isOpen()) {
			openDb();
		}
		String query = " update search_history set cdate= ? where keyword = ?";
		db.execSQL(query, new Object[] { new Date().getTime(), search_keyword.trim() });
		cloaseDb();
	}

	public void deleteSearchHistory(String search_keyword) {
		if (!db.isOpen()) {
			openDb();
		}
		String query = " keyword = ?";

		// Matches the keyword exactly as passed, without the trimming that insert, lookup and
		// update apply.
		db.delete("search_history", query, new String[] { String.valueOf(search_keyword) });

		cloaseDb();

	}

	public ArrayList<String> getSearchHistory() {
		if (!db.isOpen()) {
			openDb();
		}

		String query = " select keyword from search_history order by cdate desc limit 30";
		Cursor c = db.rawQuery(query, null);

		ArrayList<HashMap<String, Object>> result = CursorToDataTable(c);

		ArrayList<String> searchKeywords = new ArrayList<String>();
		for (HashMap<String, Object> map : result) {

			searchKeywords.add((String) map.get("keyword"));
		}

		c.close();

		cloaseDb();

		return searchKeywords;

	}

	public ArrayList<HashMap<String, Object>> CursorToDataTable(Cursor c) {
		if (c == null) {
			return null;
		} else {
			// Each row becomes a map from column name to restored string, so a null column comes
			// back as an empty string. The cursor and the database are both closed before
			// returning.
			String[] names = c.getColumnNames();
			ArrayList<HashMap<String, Object>> dt = new ArrayList<HashMap<String, Object>>();
			while (c.moveToNext()) {
				HashMap<String, Object> dr = new HashMap<String, Object>();
				for (int j = 0; j < names.length; j++) {
					dr.put(names[j], changeSyntaxRestore(c.getString(j)));
				}
				dt.add(dr);
			}
			c.close();
			cloaseDb();
			return dt;
		}
	}

}
