/*
 * Runs the manga search screen: a search box whose focus shows a history list stored in the
 * database, where rows can be swiped away, and a result grid that fills one source at a time.
 * Submitting a query, from the keyboard or a history row, saves the word, cancels the held
 * searcher's tasks, rebuilds the searchers and the result adapter, and starts page 0 of the chosen
 * source. The searcher reports back through the FilterConfig methods here: each batch of results
 * is appended to mangaInfos and triggers the next page. When paging stops, a page is empty or a
 * request fails, the next entry of pendingSources is searched under its own header. The list mode
 * chosen from the menu is stored in preferences and applied again whenever a result list is built.
 */
package com.telroza.manga_fans.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telroza.manga_fans.R;
import com.telroza.manga_fans.adapter.GridSpanSizeLookup;
import com.telroza.manga_fans.adapter.ResultAdapter;
import com.telroza.manga_fans.adapter.SearchHistoryAdapter;
import com.telroza.manga_fans.adapter.SearchRecorder;
import com.telroza.manga_fans.db.MangaDbUtils;
import com.telroza.manga_fans.components.SearchInput;
import com.telroza.manga_fans.image.ImageSize;
import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.source.listener.FilterConfig;
import com.telroza.manga_fans.source.SourceFactory;
import com.telroza.manga_fans.util.ErrorLogger;
import com.telroza.manga_fans.util.DisplayUtils;
import com.telroza.manga_fans.util.ViewTransitions;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.MangaSource;
import com.telroza.manga_fans.sqlEntrity.SqlSearchHistory;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.helper.StringUtil;
import org.xutils.DbManager;

/**
 * Registers itself as listener for the search box and for the history and result adapters, and as
 * the FilterConfig of each searcher given a filter, so the search callbacks arrive here.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener, SearchHistoryAdapter.SearchItemListener, ResultAdapter.ResultClickListener, SearchInput.TextChangeListener, FilterConfig {

    private SearchInput searchInput;
    private FrameLayout searchFrame;
    /**
     * Rows shown by historyAdapter; indexes read from view tags point into this list, so it must
     * stay in step with the adapter.
     */
    private ArrayList<SqlSearchHistory> searchHistory;
    private SearchHistoryAdapter historyAdapter;
    private RecyclerView recyclerView;
    private DbManager dbManager;
    private ProgressBar progressBar;
    /**
     * Searcher of the source being paged; searchNextSource replaces it, so it is the one
     * loadNextPage and onSearchError act on.
     */
    private BaseSource searcher;
    /**
     * Made for the first source alongside searcher but given no filter, so it receives no
     * callbacks.
     */
    private BaseSource mainSearcher;
    private RecyclerView resultRecycler;
    private GridLayoutManager layoutManager;
    /**
     * Results of the current query from all sources in arrival order; a fresh list is made for
     * each query and handed to the adapter, and result clicks index into it.
     */
    private ArrayList<MangaInfo> mangaInfos;
    private ResultAdapter resultAdapter;
    /**
     * Source searched first: taken from the launching intent, or the first app source when the
     * extra is absent.
     */
    private MangaSource mangaSource;
    private Toolbar toolbar;
    private TextView holderView;
    /**
     * Last submitted query; null until a search or a restore. It is saved across recreation and
     * written back into the box when the box loses focus.
     */
    @Nullable
    private String query;
    /**
     * Sources still to search for the current query, taken from the front by searchNextSource.
     */
    private ArrayList<MangaSource> pendingSources;
    /**
     * Assigned in setListMode, where the switch reads the parameter of the same name instead.
     */
    private Resources resources;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search2);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Search");

        // The database must be fetched before initSearchers, which queries it for the other
        // sources.
        dbManager = getApp().getDatabase();
        setupWindow();
        setupToolbar(toolbar);
        // Read before initSearchers, which falls back to the first app source only when this extra
        // is missing.
        mangaSource = (MangaSource) getIntent().getSerializableExtra("mangaSource");
        initSearchers();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        holderView = (TextView) findViewById(R.id.textView_holder);
        searchFrame = (FrameLayout) findViewById(R.id.search_frame);
        // Giving the frame a click listener makes it clickable, so taps on it go to the empty
        // onClick and don't reach views beneath.
        searchFrame.setOnClickListener(this);
        searchInput = (SearchInput) findViewById(R.id.searchInput);
        // The keyboard's search action submits a query, focus changes toggle the history frame,
        // and text changes are ignored.
        searchInput.getEditText().setOnEditorActionListener(this);
        searchInput.setOnEditFocusChangeListener(this);
        searchInput.setOnTextChangedListener(this);

        RecyclerView searchRecycler = (RecyclerView) searchFrame.findViewById(R.id.recyclerViewSearch);
        // A null result from the database is replaced by an empty list so the adapter and the
        // swipe code can index it.
        searchHistory = MangaDbUtils.findSearchHistory(dbManager);
        if (searchHistory == null) {
            searchHistory = new ArrayList<>();
        }
        historyAdapter = new SearchHistoryAdapter(this, searchHistory);
        historyAdapter.setListener(this);

        // Swipes in either direction delete a history row; dragging is off, with no drag
        // directions and onMove returning false.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The row's tag is read as its index in searchHistory; the adapter is notified
                // first, then the database row and the list entry are removed.
                int i = (int) viewHolder.itemView.getTag();

                historyAdapter.notifyItemRemoved(i);
                if (i <= searchHistory.size() - 1) {
                    // Rows after the removed one are marked changed so they are bound again at
                    // their new positions.
                    historyAdapter.notifyItemRangeChanged(i, searchHistory.size());
                }
                SqlSearchHistory item = searchHistory.get(i);
                MangaDbUtils.deleteSearchHistory(dbManager, item);
                searchHistory.remove(i);
            }
        });
        itemTouchHelper.attachToRecyclerView(searchRecycler);

        // A query kept from before recreation is put back in the box; setting the text does not
        // start a search.
        if (savedInstanceState != null) {
            query = savedInstanceState.getString("query");
        }
        searchRecycler.setAdapter(historyAdapter);
        searchInput.getEditText().setText(query);
    }

    /**
     * Creates two searchers for mangaSource through SourceFactory, makes this activity the filter
     * of searcher only, and loads the remaining sources into pendingSources. When no source was
     * passed, the app must hold at least one source for get(0).
     */
    private void initSearchers() {
        if (mangaSource == null) {
            mangaSource = getApp().getMangaSources().get(0);
        }
        mainSearcher = SourceFactory.create(mangaSource);
        mainSearcher.setSource(mangaSource);
        searcher = SourceFactory.create(mangaSource);
        searcher.setSource(mangaSource);

        searcher.setFilter(this);

        pendingSources = MangaDbUtils.findOtherSources(dbManager, mangaSource);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the submitted query is kept, not the results, so a recreated screen shows no
        // results until the user searches again.
        outState.putString("query", query);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The four list-mode items map to the codes setListMode handles: 660 is the list, and 661
        // to 663 are grids with shrinking image sizes.
        switch (item.getItemId()) {
            case R.id.listmode_list:
                setListMode(660, getResources());
                return true;
            case R.id.listmode_grid_large:
                setListMode(661, getResources());
                return true;
            case R.id.listmode_grid_medium:
                setListMode(662, getResources());
                return true;
            case R.id.listmode_grid_small:
                setListMode(663, getResources());
                return true;

            case R.id.action_clear:
                // History is kept both by SearchRecorder and in the database, so both are cleared;
                // the shared list is then emptied and handed back to the adapter.
                SearchRecorder.clearHistory(this);
                for (int i = 0; i < searchHistory.size(); i++) {
                    MangaDbUtils.deleteSearchHistory(dbManager, searchHistory.get(i));
                }
                searchHistory.clear();
                historyAdapter.setHistories(searchHistory);
                historyAdapter.notifyDataSetChanged();
                return true;
            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(View v) {
        // The view tag indexes searchHistory. The chosen words are shown, put in the box and
        // submitted by firing the search action, which reaches onEditorAction as a keyboard press
        // would.
        Toast.makeText(this, searchHistory.get((int) v.getTag()).getWords(), Toast.LENGTH_SHORT).show();
        SqlSearchHistory history = searchHistory.get((int) v.getTag());
        searchInput.setText(history.getWords());
        searchInput.getEditText().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Override
    public void onDeleteButtonClick(View v) {
        // Same removal as a swipe: notify the adapter, delete the database row, then drop the
        // entry from the list.
        int i = (int) v.getTag();
        historyAdapter.notifyItemRemoved(i);
        if (i <= searchHistory.size() - 1) {
            historyAdapter.notifyItemRangeChanged(i, searchHistory.size());
        }
        SqlSearchHistory item = searchHistory.get(i);
        MangaDbUtils.deleteSearchHistory(dbManager, item);
        searchHistory.remove(i);

    }

    @Override
    public boolean onEditorAction(final TextView v, int actionId, KeyEvent event) {
        // Other actions return false so the text view handles them itself.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            query = v.getText().toString();
            // A blank query is refused: the action is consumed, a toast shows, and the keyboard is
            // brought back after 500 ms.
            if (StringUtil.isBlank(query)) {
                showToast(R.string.search_query_empty, Gravity.TOP, Toast.LENGTH_SHORT);
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DisplayUtils.showKeyboard(v);
                    }
                }, 500);
                return true;
            }

            // The word is stored by SearchRecorder and in the database, and history is reloaded
            // from the database so the new word appears.
            SearchRecorder.saveQuery(this, query);
            DisplayUtils.hideKeyboard(v);
            recyclerView.requestFocus();
            MangaDbUtils.saveSearchWord(dbManager, query);
            searchHistory = MangaDbUtils.findSearchHistory(dbManager);
            historyAdapter.setHistories(searchHistory);
            historyAdapter.notifyDataSetChanged();
            // A new list for each query; it must exist before setupResultList builds the adapter
            // on it.
            mangaInfos = new ArrayList<>();
            // Tasks of the previous searcher are cancelled so that late results do not land in the
            // new list.
            if (searcher != null) {
                for (int i = 0; i < searcher.getTasks().size(); i++) {
                    searcher.getTasks().get(i).cancel(true);
                }
            }
            // The searchers are rebuilt for mangaSource, so each query starts again from the first
            // source even after others were reached.
            initSearchers();
            setupResultList();
            // The header of the first source goes in before any result, so its results fall
            // beneath it.
            resultAdapter.addSourceHeader(LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_source_view, resultRecycler, false), searcher.getSource().getSourceName());
            // pendingSources is refilled from the database so the other sources are searched again
            // for this query.
            pendingSources = MangaDbUtils.findOtherSources(dbManager, mangaSource);
            // Page 0 is requested here; loadNextPage advances from it.
            searcher.setCurrentPage(0);
            searcher.createSearchTask(query, 0);
            progressBar.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focus shows the history frame and toggles the toolbar. Losing focus hides the frame and
        // puts the last submitted query back, dropping unsubmitted edits.
        if (hasFocus) {
            ViewTransitions.crossFade(null, searchFrame);
            toggleToolbar(toolbar, true);

        } else {
            ViewTransitions.crossFade(searchFrame, null);
            searchInput.getEditText().setText(query);
            toggleToolbar(toolbar, false);
        }
    }

    public void setupResultList() {
        // Reuses the view also held as recyclerView; a new layout manager and adapter replace the
        // old ones on every query.
        resultRecycler = (RecyclerView) findViewById(R.id.recyclerView);
        layoutManager = new GridLayoutManager(this, 1);
        resultRecycler.setLayoutManager(layoutManager);
        resultAdapter = new ResultAdapter(mangaInfos);
        resultAdapter.setListener(this);
        resultRecycler.setAdapter(resultAdapter);
        // The span lookup needs both the adapter and the layout manager, so it is set after both
        // exist.
        GridSpanSizeLookup gridSpanSizeLookup = new GridSpanSizeLookup(resultAdapter, layoutManager);
        layoutManager.setSpanSizeLookup(gridSpanSizeLookup);
        // The stored mode is applied at once, or 660 (the list) when none is saved; setListMode
        // also writes it back.
        int modeFromSharePref = getApp().getPreferences().getInt("list_mode", 660);
        setListMode(modeFromSharePref, getResources());
    }

    @Override
    public void addResults(ArrayList<MangaInfo> results) {
        // Results are appended to mangaInfos, the adapter redraws, and the next page is requested
        // straight away.
        progressBar.setVisibility(View.GONE);
        for (int i = 0; i < results.size(); i++) {
            mangaInfos.add(results.get(i));
        }
        resultAdapter.notifyDataSetChanged();
        loadNextPage();
    }

    @Override
    public void addResult(MangaInfo result) {
        progressBar.setVisibility(View.GONE);
        mangaInfos.add(result);
        resultAdapter.notifyDataSetChanged();
    }

    // Results sent one at a time through addResult are complete: paging goes on as after
    // addResults.
    @Override
    public void notifyUpdated() {
        loadNextPage();
    }

    // A page without results ends this source's pages.
    @Override
    public void onNoResult() {
        searchNextSource();
    }

    @Override
    public void searchNextSource() {
        // The head of pendingSources becomes the new searcher with this activity as filter. It
        // gets a header with its name and starts at page 0, and it is removed only after its task
        // is created. With none left, a toast reports the end.
        if (pendingSources.size() > 0) {
            searcher = SourceFactory.create(pendingSources.get(0));
            searcher.setSource(pendingSources.get(0));
            String name = pendingSources.get(0).getSourceName();
            resultAdapter.addSourceHeader(LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_source_view, resultRecycler, false), name);
            searcher.setFilter(this);
            searcher.setCurrentPage(0);
            searcher.createSearchTask(query, 0);
            pendingSources.remove(0);
        } else {
            Toast.makeText(this, "all source search complete", Toast.LENGTH_SHORT).show();
        }
    }

    // A source that fails is logged and, as one without results, hands over to the next source.
    @Override
    public void onSearchError(IOException e) {
        if (searcher != null) {
            ErrorLogger.getInstance().log("search ERROR" + e.getLocalizedMessage() + searcher.getSource().getMangaDemo());
        } else {
            ErrorLogger.getInstance().log("search ERROR" + e.getLocalizedMessage());
        }
        searchNextSource();
    }

    @Override
    public void onResultItemClick(View v) {
        Intent intent = new Intent(this, MangaDetailActivity.class);
        // The tag indexes mangaInfos; the item's own source is passed, since the results of one
        // query come from several sources.
        MangaInfo mangaInfo = mangaInfos.get((int) v.getTag());
        intent.putExtra("mangaInfo", mangaInfo);
        intent.putExtra("mangaSource", mangaInfo.getMangaSource());
        intent.putExtra("downloadAction", 1153);
        startActivity(intent);
    }

    public void setListMode(int mode, Resources resources) {
        // Defaults are one column, the grid type and small images; each known mode overrides some
        // of them.
        int spanCount = 1;
        Boolean isGrid = true;
        ImageSize imageSize = ImageSize.PRESET_SMALL;
        // The field is set, but the switch below reads the resources parameter.
        this.resources = getResources();
        // An unrecognised mode keeps one column, the grid type and the small image size, and is
        // still persisted.
        switch (mode) {

            case 660:
                isGrid = false;
                // The list mode shows two columns in landscape and one otherwise.
                if (DisplayUtils.isLandscape(this)) {
                    spanCount = 2;
                }
                imageSize = ImageSize.PRESET_SMALL;
                break;

            case 661:
                imageSize = ImageSize.PRESET_XLARGE;
                // Grid modes let DisplayUtils derive the column count from the image size.
                spanCount = DisplayUtils.getSpanCount(resources, imageSize);
                break;

            case 662:
                imageSize = ImageSize.PRESET_LARGE;
                spanCount = DisplayUtils.getSpanCount(resources, imageSize);
                break;

            case 663:
                imageSize = ImageSize.PRESET_MEDIUM;
                spanCount = DisplayUtils.getSpanCount(resources, imageSize);
                break;
        }
        // commit writes the preference synchronously before the layout changes.
        getApp().getPreferences().edit().putInt("list_mode", mode).commit();
        updateSpanCount(isGrid, spanCount, imageSize);
    }

    public void updateSpanCount(boolean isGrid, int spanCount, ImageSize imageSize) {
        // Before the first search resultRecycler is null, so a menu choice only stores the mode,
        // and setupResultList applies it later.
        if (resultRecycler != null) {
            GridLayoutManager layoutManager = (GridLayoutManager) resultRecycler.getLayoutManager();
            // The first fully visible position is captured so the view scrolls back to it after
            // the change.
            int scrollPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            // This acts when the span count or the view type changes; a list and a grid of one
            // column differ in type alone.
            boolean typeSwitched = resultAdapter.switchViewType(isGrid);
            if (layoutManager.getSpanCount() != spanCount || typeSwitched) {
                layoutManager.setSpanCount(spanCount);
                if (typeSwitched) {
                    // Setting the adapter again makes the recycler drop the views built for the
                    // old type.
                    resultRecycler.setAdapter(resultAdapter);
                }
                resultRecycler.scrollToPosition(scrollPosition);
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s) {
    }

    // Keeps paging the current source, then hands over to the next source.
    public void loadNextPage() {
        // Example: with getStartPage 3, pages 1, 2 and 3 follow page 0, then the next source
        // starts. With 20, page 10 is the last, since 10 fails the <= 9 test. With 0, the next
        // source starts right after page 0.
        if (searcher.getCurrentPage() <= 9 && searcher.getCurrentPage() < searcher.getStartPage()) {
            searcher.setCurrentPage(searcher.getCurrentPage() + 1);
            searcher.createSearchTask(query, searcher.getCurrentPage());
        } else {
            // The filter is this activity, so this calls searchNextSource here.
            searcher.getFilter().searchNextSource();
        }
    }
}
