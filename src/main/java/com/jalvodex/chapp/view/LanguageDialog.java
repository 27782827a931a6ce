/*
 * Lets the user pick the app language from a list holding Korean and English, in a dialog without
 * a title bar. The constructor runs its steps in a fixed order: the content view comes before the
 * view lookups, and the list data before the adapter that wraps it. Picks and the close button are
 * forwarded to the listener, and setNowLocale marks the current choice in the list.
 */
package com.jalvodex.chapp.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import ch.app.fxgirl.R;

import com.jalvodex.chapp.adapter.LanguageAdapter;
import com.jalvodex.chapp.entity.Language;

import java.util.ArrayList;
import java.util.List;

public class LanguageDialog extends Dialog implements View.OnClickListener {

	private Context mContext;
	private ListView mListView;
	private List<Language> mListItem;
	private LanguageAdapter adapter;
	private TextView mTitle;
	private ImageButton btnClose;
	/**
	 * Both click handlers use it without a null check, so it must be set before the dialog is
	 * shown.
	 */
	private OnListViewDialogListener mListener;

	public LanguageDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_list);
        mContext = context;
        
        findViews();
        setLocaleData();
        createListViewDialog();
	}
	
	public interface OnListViewDialogListener {
		public void setSelectedLanguage(Language language, int pos);
		public void onClickDialogClose();
		public void showLanguageDialog();
	}
	
	public void setOnListViewDialogListener(OnListViewDialogListener listener) {
		mListener = listener;
	}
	
	public void setLocaleData() {
		
		// 국가 리스트
		mListItem = new ArrayList<Language>();
		// The order here is the display order, and list positions index this list directly.
		mListItem.add(new Language(mContext, "ko"));
	    mListItem.add(new Language(mContext, "en"));
		
	}
	
	private void findViews() {

		mListView = (ListView) findViewById(R.id.list_view_dialog);
		mTitle = (TextView) findViewById(R.id.dialog_list_title);
		mTitle.setText(mContext.getResources().getString(R.string.label_setting_language));
		btnClose = (ImageButton) findViewById(R.id.btn_dialog_close);
		btnClose.setOnClickListener(this);
	}

	
	private void createListViewDialog()	{
		
		adapter = new LanguageAdapter(mContext, R.layout.item_dialog_list, mListItem);
		mListView.setAdapter(adapter);
		mListView.setSelector(android.R.color.transparent);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The adapter wraps this same list, so the clicked position is a valid index into
				// it.
				Language language = mListItem.get(position);
				mListener.setSelectedLanguage(language, position);
			}
		});

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.btn_dialog_close:

				mListener.onClickDialogClose();

				break;

			default:
		}
	}
	
	/**
	 * Records the current locale in the adapter and redraws the rows so the list marks it.
	 */
	public void setNowLocale(String locale)
	{
		adapter.setNowLocale(locale);
		adapter.notifyDataSetChanged();
	}
		
	
}
