/*
 * Lets the user choose one of three sort types from a list built with SortingTypeAdapter, in a
 * dialog without a title bar. The constructor runs in a fixed order: content view, then view
 * lookups, then the list data, then the adapter over that list. Picks and the close button go to
 * the listener, and setNowSortType marks the current type.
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

import com.jalvodex.chapp.adapter.SortingTypeAdapter;
import com.jalvodex.chapp.entity.SortingType;

import java.util.ArrayList;
import java.util.List;

public class SortingTypeDialog extends Dialog implements View.OnClickListener {

	private Context mContext;
	private ListView mListView;
	private List<SortingType> mListItem;
	private SortingTypeAdapter adapter;
	private TextView mTitle;
	private ImageButton btnClose;
	/**
	 * Both click handlers call it without a null check, so set it before the dialog is shown.
	 */
	private OnListViewDialogListener mListener;

	public SortingTypeDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_list);
        mContext = context;
        
        findViews();
        setSortTypeData();
        createListViewDialog();
	}
	
	public interface OnListViewDialogListener {
		public void setSelectedSortType(SortingType sortType);
		public void onClickDialogClose();
	}
	
	public void setOnListViewDialogListener(OnListViewDialogListener listener) {
		mListener = listener;
	}
	
	public void setSortTypeData() {
		mListItem = new ArrayList<SortingType>();
		// Types are built from the codes 1, 2 and 3 in display order, and a row's position is its
		// index in this list.
		mListItem.add(new SortingType(mContext, 1));
		mListItem.add(new SortingType(mContext, 2));
		mListItem.add(new SortingType(mContext, 3));
	}
	
	private void findViews() {

		mListView = (ListView) findViewById(R.id.list_view_dialog);
		mTitle = (TextView) findViewById(R.id.dialog_list_title);
		mTitle.setText(mContext.getResources().getString(R.string.dialog_title_sortingtype));
		btnClose = (ImageButton) findViewById(R.id.btn_dialog_close);
		btnClose.setOnClickListener(this);
	}

	
	private void createListViewDialog()	{
		
		adapter = new SortingTypeAdapter(mContext, R.layout.item_dialog_list, mListItem);
		mListView.setAdapter(adapter);
		mListView.setSelector(android.R.color.transparent);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				SortingType sortType = mListItem.get(position);
				// Only the chosen SortingType is passed on; the dialog is not dismissed here, so
				// the listener decides whether it closes.
				mListener.setSelectedSortType(sortType);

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
	 * Passes the current type code to the adapter and redraws the rows so that type is marked.
	 */
	public void setNowSortType(int sort_type)
	{
		adapter.setSortType(sort_type);
		adapter.notifyDataSetChanged();
	}
		
	
}
