/*
 * Screen for choosing the search sort order, kept in a SearchOption object: the radio group maps
 * latest to sort type 0 and plays to 1. Back saves the option and returns to search results for
 * the keyword this screen was opened with. The title bar's search button toggles a search layer
 * over the options. Search result navigation closes the layer and finishes the screen, and a push
 * listener callback finishes it too.
 */
package com.jalvodex.chapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import ch.app.fxgirl.R;

import com.jalvodex.chapp.control.JalvodexActivity;
import com.jalvodex.chapp.entity.SearchOption;
import com.jalvodex.chapp.type.PushListener;
import com.jalvodex.chapp.view.SearchView;
import com.jalvodex.chapp.view.TitleBarView;

public class SearchOptionActivity extends JalvodexActivity implements
        TitleBarView.OnTitleBarListener, SearchView.OnSearchListener, PushListener,
        RadioGroup.OnCheckedChangeListener {

    private TitleBarView titlebarLayout;
    private SearchView searchLayout;
    private LinearLayout contentsLayout;
    private RadioGroup sortGroup;

    private SearchOption mSearchOpt;
    private String mKeyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_option);

        titlebarLayout = (TitleBarView) findViewById(R.id.view_titlebar_layout);
        titlebarLayout.setTitlebarType(TitleBarView.TYPE_SUB_ACTIVITY);
        titlebarLayout.setOnTitleBarListener(this);
        searchLayout = (SearchView) findViewById(R.id.layout_search);
        searchLayout.setVisibility(View.INVISIBLE);
        searchLayout.setOnSearchListener(this);

        contentsLayout = (LinearLayout) findViewById(R.id.layout_contents);

        sortGroup = (RadioGroup) findViewById(R.id.search_opt_sort_type);
        // The listener is attached before setOptionValue, so the first check also fires
        // onCheckedChanged and writes the loaded sort type back unchanged.
        sortGroup.setOnCheckedChangeListener(this);
        mSearchOpt = new SearchOption(this);
        setOptionValue();

        // May be null if the launching intent had no keyword; it is passed on unchanged when Back
        // leaves the screen.
        mKeyword = getIntent().getStringExtra("keyword");
        // 서브타이틀 아이콘 및 텍스트 설정
        setSubTitle(R.drawable.btn_search_result_option_s, R.string.menu_search_option);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {

        super.onStart();
        setGoolgelAnalytics("Search Filter:: FXkorea");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void setSubTitle(int r_image_id, int r_title_id) {
        ImageView icon = (ImageView) findViewById(R.id.sub_title_icon);
        icon.setImageResource(r_image_id);
        TextView title = (TextView) findViewById(R.id.sub_title_text);
        title.setText(r_title_id);
    }

    public void setOptionValue() {
        // Sort type 1 selects plays; every other value, including 0, selects latest.
        if (mSearchOpt.getSort_type() == 1) {
            sortGroup.check(R.id.opt_value_plays);
        } else {
            sortGroup.check(R.id.opt_value_latest);
        }
    }

    @Override
    public void onBackPressed() {

        clickBtnBack();
    }

    @Override
    public void onTitleBarBtnClick(View v) {
        int type = v.getId();
        switch (type) {
            case R.id.btn_back: {
                clickBtnBack();
                break;
            }
            case R.id.btn_search: {
                clickBtnSearch();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void goSearchResult(String keyword) {
        // After the inherited goSearchResult runs, the layer is hidden and this screen finishes.
        super.goSearchResult(keyword);
        closeLayer();
        finish();
    }

    /**
     * The first Back only closes an open search layer; the next Back saves the sort option and
     * leaves through goSearchResult. Only this path calls save(), so a direct goSearchResult call
     * does not store the option.
     */
    public void clickBtnBack() {
        if (searchLayout.getVisibility() == View.VISIBLE) {
            closeLayer();
        } else {
            mSearchOpt.save();
            goSearchResult(mKeyword);
        }
    }

    /**
     * Toggles between the search layer and the option contents, leaving exactly one of the two
     * visible.
     */
    public void clickBtnSearch() {
        if (searchLayout.getVisibility() == View.VISIBLE) {
            searchLayout.setVisibility(View.INVISIBLE);
            contentsLayout.setVisibility(View.VISIBLE);
        } else {
            closeLayer();
            searchLayout.setVisibility(View.VISIBLE);
            contentsLayout.setVisibility(View.INVISIBLE);
        }
    }

    public void closeLayer() {
        searchLayout.setVisibility(View.INVISIBLE);
        contentsLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        switch (checkedId) {
            case R.id.opt_value_latest:
                // Only the two known ids change the value; any other id leaves the sort type as it
                // was.
                mSearchOpt.setSort_type(0);
                break;
            case R.id.opt_value_plays:
                mSearchOpt.setSort_type(1);
                break;
        }
    }

    @Override
    public void onPushListener() {
        finish();

    }

}
