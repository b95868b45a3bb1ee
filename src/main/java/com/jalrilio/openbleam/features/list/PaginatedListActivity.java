package com.jalrilio.openbleam.features.list;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.annotation.StringRes;

import com.jalrilio.openbleam.features.core.BaseAppCompatActivity;
import com.jalrilio.openbleam.features.core.R;

/**
 * Hosts a PaginatedListFragment in contentFrame under an optional search field: a search
 * (the keyboard's search action) restarts paging and loads what matches the text. Subclasses set
 * fragment and add it. Filter and sort given to the screen are kept here for the fragment.
 */
public class PaginatedListActivity<T> extends BaseAppCompatActivity {

    protected PaginatedListFragment<T> fragment;
    private boolean searchLayoutIncluded = true;
    // Kept for the subclasses that set it; these lists show no subtitle of their own.
    private boolean hasSubTitle = true;
    private String parameterFilter;
    private String parameterSort;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paginated_list_act);
        setIncludeSearchLayout(searchLayoutIncluded);
        searchEditText().setOnEditorActionListener((textView, actionId, event) -> {
            if (actionId != EditorInfo.IME_ACTION_SEARCH || fragment == null || fragment.getPresenter() == null) {
                return false;
            }
            fragment.getPresenter().resetPaging();
            fragment.getPresenter().loadData(textView.getText().toString());
            return true;
        });
    }

    private EditText searchEditText() {
        return findViewById(R.id.editText_search);
    }

    public boolean getIncludeSearchLayout() {
        return searchLayoutIncluded;
    }

    public void setIncludeSearchLayout(boolean includeSearchLayout) {
        this.searchLayoutIncluded = includeSearchLayout;
        // ListOfFeatureActivity sets it in its constructor, before the activity has a context:
        // onCreate applies it then
        View layout = getBaseContext() == null ? null : findViewById(R.id.layout_search);
        if (layout != null) {
            layout.setVisibility(includeSearchLayout ? View.VISIBLE : View.GONE);
        }
    }

    public void setHasSubTitle(boolean hasSubTitle) {
        this.hasSubTitle = hasSubTitle;
    }

    public void setSearchEditTextHint(@StringRes int hint) {
        searchEditText().setHint(hint);
    }

    public void setSearchEditText(String text) {
        searchEditText().setText(text);
    }

    public String getParameterFilter() {
        return parameterFilter;
    }

    public void setParameterFilter(String parameterFilter) {
        this.parameterFilter = parameterFilter;
    }

    public String getParameterSort() {
        return parameterSort;
    }

    public void setParameterSort(String parameterSort) {
        this.parameterSort = parameterSort;
    }
}
