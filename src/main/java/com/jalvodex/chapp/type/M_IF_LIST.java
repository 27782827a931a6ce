/*
 * Generic callback contract for paged lists: it receives a result list with its request info, the
 * total and current page, and the loading state.
 */
package com.jalvodex.chapp.type;

import android.content.Context;

import java.util.List;

public interface M_IF_LIST<T> {

	public void setResultListObj(List<T> result, Object requestInfo);
	public void setTotalPage(int totalpage);
	public void setCurrPage(int currPage);

	public void showLoadingBar(boolean show);
	
	public Context getContext();
}
