/*
 * Search bar with a keyword field and a list of past searches stored through JalvodexSqlManager.
 * Pressing Enter or tapping a history row saves the keyword, hands it to the OnSearchListener and
 * reloads the list; the remove action on a row deletes that keyword. Showing the view reloads
 * history and opens the keyboard. Hiding it clears the field, hides the keyboard and closes the
 * database.
 */
package com.jalvodex.chapp.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import ch.app.fxgirl.R;

import com.jalvodex.chapp.adapter.SearchHistoryAdapter;
import com.jalvodex.chapp.manager.JalvodexSqlManager;
import com.jalvodex.chapp.util.Logger;

import java.util.ArrayList;

public class SearchView extends LinearLayout implements View.OnKeyListener, 
SearchHistoryAdapter.OnSearchHistoryListener, AdapterView.OnItemClickListener {

	private Context mContext;
	private EditText edInputKeword;
	private InputMethodManager imm;
	private OnSearchListener listener;
	private ListView lvSearchHistory;
	private SearchHistoryAdapter mAdapter;
	/**
	 * The adapter holds this same list object, so history is refreshed by refilling the list in
	 * place rather than replacing it.
	 */
	private ArrayList<String> sHistory;
	private AlertDialog.Builder alertDlg;
	private JalvodexSqlManager sqlmgr;

	public interface OnSearchListener {
		public void goSearchResult(String keywords);
	}

	public SearchView(Context context) {
		super(context);
		mContext = context;

		init();
	}

	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		init();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Logger.d("##SearchView##onDraw");

	}
	
	public void init() {

		LayoutInflater
				inflater = (LayoutInflater) mContext.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_search_bar, this, true);

		edInputKeword = (EditText) findViewById(R.id.input_search_keword);
		edInputKeword.setOnKeyListener(this);
		edInputKeword.requestFocus();

		imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

		sqlmgr = new JalvodexSqlManager(mContext);
		sHistory = new ArrayList<String>();

		lvSearchHistory = (ListView) findViewById(R.id.listview_search_history);

		// Runs before the adapter exists, so getSearchHistory skips its notify step here.
		getSearchHistory();

		mAdapter = new SearchHistoryAdapter(mContext, R.layout.item_search_history, sHistory);
		lvSearchHistory.setAdapter(mAdapter);
		lvSearchHistory.setOnItemClickListener(this);
		mAdapter.setOnSearchHistoryListener(this);
		lvSearchHistory.setSelector(android.R.color.transparent);

		// One builder is reused for every empty-keyword alert; each use sets its message and
		// button again before show.
		alertDlg = new AlertDialog.Builder(mContext);
	
	}
	
	public void getSearchHistory() {
		sHistory.clear();
		sHistory.addAll(sqlmgr.getSearchHistory());

		if(mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	public void setOnSearchListener(OnSearchListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		
		Logger.d("##SearchView #setVisibility## " + (visibility == View.VISIBLE));
		
		if(visibility == View.VISIBLE) {
			getSearchHistory();
			edInputKeword.requestFocus();
			imm.showSoftInput(
					edInputKeword, InputMethodManager.SHOW_FORCED);
			
		} else {
			
			edInputKeword.setText("");
			imm.hideSoftInputFromWindow(edInputKeword.getWindowToken(),
					0);
			
			if(sqlmgr != null) {
				// The database is closed each time the view is hidden, and showing the view again
				// reads history through sqlmgr once more.
				sqlmgr.cloaseDb();
			}
		}
		
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		boolean keyAction= true;
		
		Logger.d("##SearchView##onKey##" + edInputKeword.getText().toString());
		
		// Only the release of Enter is handled and consumed; the press and all other keys return
		// false, so the field handles them normally.
		if(keyCode==KeyEvent.KEYCODE_ENTER &&  
				event.getAction()==KeyEvent.ACTION_UP) {
			
			// Without a listener, the Enter release is still consumed but nothing happens.
			if(listener != null) {
				String search_keyword = edInputKeword.getText().toString();
				// Whitespace-only input such as "   " trims to nothing and shows the alert
				// instead; a valid keyword is stored untrimmed.
				if (search_keyword.trim().length() > 0) {
					
					searchKeyword(search_keyword);
					
				} else {
					
					String alert_msg = mContext.getResources()
							.getString(R.string.alert_input_search_keyword);
					alertDlg.setMessage(alert_msg);
					alertDlg.setPositiveButton(R.string.alert_ok, null);
					alertDlg.show();
				}
			}
					
		} else {
			keyAction = false;
		} 
		
		return keyAction;
	}
	
	/**
	 * The listener must already be set, because history clicks reach this method without the null
	 * check that onKey makes. Saving comes before the reload so that the new keyword appears in
	 * the list.
	 */
	public void searchKeyword(String keyword) {
		sqlmgr.addSearchHistory(keyword);

		listener.goSearchResult(keyword);

		getSearchHistory();
	}
	
	@Override
	public void onSearchKeywordRemove(int itemIdx) {

		// itemIdx indexes the list as last loaded, and the entry is then deleted by its text.
		String keyword = sHistory.get(itemIdx);
		sqlmgr.deleteSearchHistory(keyword);
					
		getSearchHistory();
		
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position,
			long id) {
		
		String keyword = sHistory.get(position);					
		searchKeyword(keyword);
	
	}

}
