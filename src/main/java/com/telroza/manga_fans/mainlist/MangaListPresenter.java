/*
 * Drives the main manga list screen of MainActivity. It fills the source submenu and picks the
 * saved source, then shows one of four lists chosen by the listfor intent extra: three are read
 * from the database and one is paged from the network source. Results come back through the
 * listener callbacks it implements, mainly onMangaListLoaded, which appends to the list the
 * adapter shows and may then start a time-gated update check. It also rebuilds the grid for the
 * saved list mode, resumes the most recently read manga by opening its detail and page screens
 * together, and records chapter counts when a manga is refreshed. State is shared through fields:
 * the adapter and its backing list, the current source and loader, and the history fields that
 * resumeReadHistory fills before openDetailAndPage or onMangaLoaded read them.
 */
package com.telroza.manga_fans.mainlist;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.Toast;

import com.telroza.manga_fans.R;
import com.telroza.manga_fans.adapter.EndlessScrollListener;
import com.telroza.manga_fans.adapter.GridSpanSizeLookup;
import com.telroza.manga_fans.adapter.MangaListAdapter;
import com.telroza.manga_fans.activity.MainActivity;
import com.telroza.manga_fans.activity.MangaDetailActivity;
import com.telroza.manga_fans.activity.PageActivity;
import com.telroza.manga_fans.activity.SearchActivity;
import com.telroza.manga_fans.ui.NetworkDialog;
import com.telroza.manga_fans.ui.ConfirmRemoveDialog;
import com.telroza.manga_fans.ui.UpdateDialog;
import com.telroza.manga_fans.db.MangaDbUtils;
import com.telroza.manga_fans.image.ImageSize;
import com.telroza.manga_fans.helpers.SchedulePrefs;
import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.source.PageLoader;
import com.telroza.manga_fans.source.SourceFactory;
import com.telroza.manga_fans.source.listener.ChapterListener;
import com.telroza.manga_fans.source.listener.DownloadListener;
import com.telroza.manga_fans.source.listener.PageHandler;
import com.telroza.manga_fans.source.UpdateCheckResult;
import com.telroza.manga_fans.util.DisplayUtils;
import com.telroza.manga_fans.util.ErrorLogger;
import com.telroza.manga_fans.util.NetworkUtils;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.MangaSource;
import com.telroza.manga_fans.sqlEntrity.SqlHistory;
import com.telroza.manga_fans.sqlEntrity.UpdateInfo;
import com.telroza.manga_fans.sqlEntrity.starf.PageListSort;

import java.io.IOException;
import java.util.ArrayList;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

public  class MangaListPresenter  implements DownloadListener, ChapterListener, PageHandler {

    /**
     * Which list this screen shows, overwritten by setupList from the intent. The code treats 46
     * as the paged network list, and 344, 890 and 214 as read history, favourites and updated
     * manga loaded from the database.
     */
    public int listFor=890;
    private Resources resources;
    private GridLayoutManager layoutManager;
    private MangaListAdapter adapter;
    /**
     * Backing list shared with the adapter. Items are only ever appended, in onMangaListLoaded,
     * and click handlers index it by the position stored in each item view's tag.
     */
    private ArrayList<MangaInfo> mangaList;
    private MainActivity activity;
    private RecyclerView recyclerView;
    private BaseSource sourceLoader;
    private MangaSource currentSource;
    /**
     * Last paged load created by the source loader, kept so cancelLoading can stop it; it stays
     * null for the database-backed lists.
     */
    private  PageLoader loadTask;
    /**
     * Guards resumeReadHistory against running twice at once. Every exit of that flow must clear
     * it, either directly or through openDetailAndPage.
     */
    private boolean isResumingHistory=false;
    /**
     * Background task started by checkForUpdates: the work runs off the main thread and the result
     * is handled back on it, where an UpdateDialog is shown if updates are reported.
     */
    private class UpdateCheckTask extends AsyncTask<Void, Void, UpdateCheckResult> {
        private int errorCount = 0;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected UpdateCheckResult doInBackground(Void... voids) {

             return fetchUpdateInfo(voids);
        }

        @Override
        protected void onPostExecute(UpdateCheckResult updateCheckResult) {
              onUpdateResult(updateCheckResult);
        }

        /**
         * Runs on the background thread and returns a newly constructed result, so whatever that
         * result's hasUpdate reports decides the rest.
         */
        protected UpdateCheckResult fetchUpdateInfo(Void... voids) {
            return new UpdateCheckResult();
        }

        /**
         * Runs on the main thread. The schedule time is saved before the empty check, so a result
         * that reports an update but carries no items still records the check time.
         */
        protected void onUpdateResult(UpdateCheckResult result) {
            super.onPostExecute(result);

            if (result.hasUpdate()) {
                new SchedulePrefs(activity).saveTime("app_update");

                UpdateCheckResult.UpdateItem[] updates = result.getItems();
                if (updates.length == 0) { // No update found
                    return; 
                }

                String[] choices = new String[updates.length];
                for (int i = 0; i < choices.length; i++) {
                    choices[i] = updates[i].getTitle();
                }

               new UpdateDialog(activity,updates);
            }
        }
    }
    /**
     * Chapter sort of the history entry being resumed, passed to PageActivity as chapterTag.
     */
    int historyChapterSort = 0;

    /**
     * recentManga and historyMangaSource carry the manga and source of the resume flow from
     * resumeReadHistory to the later onMangaLoaded callback.
     */
    MangaInfo recentManga;
    MangaSource historyMangaSource;
    /**
     * Construction does all setup at once, the source submenu and then the list, so the activity's
     * menu, drawer, recycler view and progress bar must already exist.
     */
    public MangaListPresenter(MainActivity activity){
        this.activity=activity;
        setupSourceMenu();
        setupList();
    }


    public void setupList() {
        // A missing extra means 46, the paged network list of the current source.
        listFor = activity.getIntent().getIntExtra("listfor", 46);
        if (NetworkUtils.isNetworkAvailable(activity)) {
            activity.getMainProgressBar().setVisibility(View.VISIBLE);
            // Order matters: the source must be chosen before setupSourceLoader reads it, and the
            // adapter must exist first because the saved lists call onMangaListLoaded
            // synchronously inside setupSourceLoader.
            selectSource();
            setupRecyclerView();
            setupSourceLoader();
            showRecentRead();
            // The saved list mode defaults to 660, the plain list layout.
            applyListMode(activity.getApp().getPreferences().getInt("list_mode", 660), activity.getResources());
        } else {
            // No connection: show the network dialog, its result comes back with request code 828
            NetworkDialog dialog = new NetworkDialog(activity);
            dialog.show(828);

        }

        // Launch counter stored as isOpenDrawer. The drawer opens on its own only when the counter
        // reads 0, and it wraps to 0 on reaching 800. Example: a stored 799 becomes 800, is reset
        // to 0, and the next launch opens the drawer, so it opens on the first launch and every
        // 800th after.
        int num = activity.getApp().getPreferences().getInt("isOpenDrawer", 0);
        if (0 == num) {
            activity.getDrawerLayout().openDrawer(GravityCompat.START);
            num += 1;
            activity.getApp().getPreferences().edit().putInt("isOpenDrawer", num).commit();
        } else {
            num += 1;
            if (num >= 800) {
                num = 0;
            }
            activity.getApp().getPreferences().edit().putInt("isOpenDrawer", num).commit();
        }

    }
    private void setupSourceMenu() {
        Menu menu = activity.getMenu();
        SubMenu subMenu = menu.findItem(R.id.nav_sub_source).getSubMenu();
          ArrayList<MangaSource> sources = activity.getApp().getMangaSources();
        for (int i = 0; i < sources.size(); ++i) {
            // Each item id is 1000000000 plus the source's index, and the check loop below finds
            // items with the same formula; the leading spaces indent the name.
            subMenu.add(Menu.NONE, 1000000000 + i, i, "     " + sources.get(i).getSourceName());

        }


        // The saved source_id is an index into the source list; if it is out of range, no item is
        // checked.
        int selectedId = activity.getApp().getPreferences().getInt("source_id", 0);

        for(int i=0;i<sources.size();i++){
            if(i==selectedId){
                subMenu.findItem(i + 1000000000).setChecked(true);
            }else{
                subMenu.findItem(i + 1000000000).setChecked(false);
            }

        }


        // Makes the group exclusively checkable, so at most one source shows as selected.
        subMenu.setGroupCheckable(Menu.NONE, true, true);
    }
    /**
     * An index past the end of the list, or a NullPointerException, falls back to the first
     * source. Both fallbacks call get(0), so the source list must not be empty.
     */
    public void selectSource() {
        int selectedId = activity.getApp().getPreferences().getInt("source_id", 0);

        try{
            if(selectedId<activity.getApp().getMangaSources().size()){
                currentSource=activity.getApp().getMangaSources().get(selectedId);
            }else{
                currentSource=activity.getApp().getMangaSources().get(0);
            }

        }catch(NullPointerException e) {
            currentSource=activity.getApp().getMangaSources().get(0);

        }
    }
/**
 * Builds the loader for the current source and registers this presenter as its chapter listener.
 * For the three saved lists it reads the rows from the database and passes them at once to
 * onMangaListLoaded through that listener. For the network list it creates the task for page 0 in
 * popular order and keeps it in loadTask. Any other listFor value gets no title and no items.
 */
private void setupSourceLoader(){
        sourceLoader = SourceFactory.create(this.currentSource);
        // Only the source whose demo address equals this string is given the activity as its
        // context.
        if("http://mangafreak.net".equals(currentSource.getMangaDemo())){
            sourceLoader.setAppContext(activity);
        }
        sourceLoader.setSource(currentSource);
        sourceLoader.setChapterListener(this);

        switch (listFor) {
            case 344: {
                activity.getSupportActionBar().setTitle("Read History");
                sourceLoader.getChapterListener().onMangaListLoaded(MangaDbUtils.findReadHistory(activity.getApp().getDatabase()));
                break;
            }
            case 890: {
                activity.getSupportActionBar().setTitle("My Favourites ");
                sourceLoader.getChapterListener().onMangaListLoaded(MangaDbUtils.findFavoriteInfos(activity.getApp().getDatabase()));

                break;
            }
            case 214: {
                activity.getSupportActionBar().setTitle("Update Notice List");
                sourceLoader.getChapterListener().onMangaListLoaded(MangaDbUtils.findUpdatedInfos(activity.getApp().getDatabase()));
                break;
            }
            case 46: {
                loadTask= sourceLoader.createListTask(PageListSort.POPULAR, 0);
                activity.getSupportActionBar().setTitle(currentSource.getSourceName());
                break;
            }

        }
}

    /**
     * Starts with a single span; applyListMode sets the real count afterwards. The network list
     * uses the plain adapter and an endless-scroll listener, while the saved lists use the flagged
     * constructor and offer delete clicks.
     */
    private void setupRecyclerView() {
        recyclerView = activity.getRecyclerView();
        layoutManager = new GridLayoutManager(activity, 1);
        recyclerView.setLayoutManager(layoutManager);
        mangaList = new ArrayList<>();
        if (listFor == 46) {
            adapter = new MangaListAdapter(mangaList);
        } else {
            adapter = new MangaListAdapter(mangaList, true, false);
        }
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        adapter.setItemClickListener(new MangaListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View itemView) {
                // The adapter stores the item's position in the view's tag, which indexes
                // mangaList directly.
                int position = (int) itemView.getTag();
                MangaInfo info = mangaList.get(position);
                Intent it = new Intent(activity, MangaDetailActivity.class);
                it.putExtra("mangaInfo", info);
                // Network items belong to the current source, while saved items carry the source
                // they were stored with.
                if (listFor == 46) {
                    it.putExtra("mangaSource", currentSource);
                } else {
                    it.putExtra("mangaSource", info.getMangaSource());
                }
                it.putExtra("downloadAction", 1153);
                activity.startActivity(it);

            }


            @Override
            public void onDeleteClick(View itemView) {
                int position = (int) itemView.getTag();
                // Removal is left to the dialog, which gets the position, the list type, the
                // backing list and the adapter.
                new ConfirmRemoveDialog(activity,position,listFor,mangaList,adapter);
            }
        });
        if (listFor == 46) {
            // On each load-more request the loader's page counter is advanced before the next task
            // is created. Example: after page 0, the first request asks for page 1. With no
            // connection the page stays the same and the network dialog is shown instead.
            recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
                @Override
                public void onLoadMore() {
                    if (!NetworkUtils.isNetworkAvailable(activity)) {
                        NetworkDialog dialog = new NetworkDialog(activity);
                        dialog.show(828);
                    } else {
                        sourceLoader.setCurrentPage(sourceLoader.getCurrentPage() + 1);
                        loadTask = sourceLoader.createListTask(PageListSort.POPULAR, sourceLoader.getCurrentPage());
                    }

                }
            });
        }

        // The span lookup needs both the adapter and the layout manager, so it is installed after
        // both exist.
        GridSpanSizeLookup layoutLookup = new GridSpanSizeLookup(adapter, layoutManager);
        layoutManager.setSpanSizeLookup(layoutLookup);
    }
    @Override
    public void onMangaListLoaded(ArrayList<MangaInfo> manga ) {
        activity.getMainProgressBar().setVisibility(View.GONE);
        if (listFor == 46) {
            adapter.showFooter(LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.item_main_list_progressbar, recyclerView, false));

        }

        for (int i = 0; i < manga.size(); ++i) {
            mangaList.add(manga.get(i));
        }
        adapter.notifyDataSetChanged();
        switch (listFor) {
            case 890: {
                activity.getSupportActionBar().setTitle("My Favourites ");
                break;

            }
            case 344: {
                activity.getSupportActionBar().setTitle("Read History");
                break;
            }
            case 214: {
                activity.getSupportActionBar().setTitle("Update Notify");
                break;
            }
            case 46: {
                activity.getSupportActionBar().setTitle(currentSource.getSourceName());
                break;

            }

        }
        // Every completed load, saved or paged, may trigger the time-gated update check.
        checkForUpdates();
    }


    @Override
    public void onLoadError(Throwable t) {
        // Hiding the footer stops a failed page from leaving a loading row at the end of the list;
        // the message is logged with an e prefix.
        adapter.hideFooter();
        Snackbar.make(recyclerView, "Load Error  ", Snackbar.LENGTH_LONG)
                .setAction("Action", null).show();
        ErrorLogger.getInstance().log("e"+t.getLocalizedMessage());
    }

    @Override
    public void onSourceUnavailable() {
        adapter.hideFooter();
        // The indefinite snackbar's action opens the drawer, where the source submenu lets the
        // user pick another source.
        Snackbar.make(recyclerView, "Can not get source data, please select other source", Snackbar.LENGTH_INDEFINITE)
                .setAction("Select Source", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.getDrawerLayout().openDrawer(GravityCompat.START);
                    }
                }).show();
    }

    @Override
    public void onMangaLoaded(MangaInfo info) {

        info.setId(recentManga.getId());
        openDetailAndPage(info,historyMangaSource);
    }

    /**
     * Maps a list mode to a grid flag, a span count and an image size. Mode 660 is the plain list,
     * with two spans on large screens. Modes 661, 662 and 663 are grids whose span count
     * DisplayUtils derives from the extra large, large and medium image sizes.
     */
    public void applyListMode(int mode, Resources res) {
        int spanCount = 1;
        Boolean gridMode = true;
        ImageSize imgSize = ImageSize.PRESET_SMALL;
        resources = res;
        // An unknown mode keeps the defaults of one span in grid mode, and the mode is saved
        // either way.
        switch (mode) {
            case 660:
                gridMode = false;
                if (DisplayUtils.isLargeScreen(activity)) {
                    spanCount = 2;
                }
                imgSize = ImageSize.PRESET_SMALL;
                break;
            case 661:
                imgSize = ImageSize.PRESET_XLARGE;
                spanCount = DisplayUtils.getSpanCount(res, imgSize);
                break;
            case 662:
                imgSize = ImageSize.PRESET_LARGE;
                spanCount = DisplayUtils.getSpanCount(res, imgSize);
                break;
            case 663:
                imgSize = ImageSize.PRESET_MEDIUM;
                spanCount = DisplayUtils.getSpanCount(res, imgSize);

                break;
        }
        activity.getApp().getPreferences().edit().putInt("list_mode", mode).commit();
        updateSpanCount(gridMode, spanCount, imgSize);
    }
    public void updateSpanCount( Boolean gridMode,int newSpanCount, ImageSize imageSize) {
        GridLayoutManager lm = (GridLayoutManager) recyclerView.getLayoutManager();
        // The first fully visible item is remembered so it stays in view after the layout changes.
        int index = lm.findFirstCompletelyVisibleItemPosition();
        int oldCount = lm.getSpanCount();
        // Nothing is touched when neither the span count nor the grid mode changes; a list and a
        // grid of one column differ in mode alone.
        boolean isGridChanged = adapter.setGridMode(gridMode);
        if (oldCount != newSpanCount || isGridChanged) {
            lm.setSpanCount(newSpanCount);
            if (isGridChanged) {
                // Setting the adapter again makes the recycler view rebuild its item views, which
                // a switch between list and grid needs.
                recyclerView.setAdapter(adapter);
            }
            recyclerView.scrollToPosition(index);
        }


    }
    /**
     * Fixed value passed to SearchActivity as the provider extra.
     */
    public int getProviderType(){
        return 1;
    }
    public void onSearchMenuClicked(MenuItem item) {
        int i = item.getItemId();
        if ( i == R.id.action_search) {
            activity.startActivity(new Intent(activity, SearchActivity.class).putExtra("provider", getProviderType()).putExtra("mangaSource",currentSource));
        }
    }

    @Override
    public void onRefreshError(Exception e) {
        ErrorLogger.getInstance().log(e);
    }

    @Override
    public void showLoadError(IOException e) {

    }
    /**
     * Request 795 recreates the activity only when the display setting it holds differs from the
     * current one. Request 828, the network dialog, recreates it after 10000 ms (10 s), whatever
     * the result code.
     */
    public void handleActivityResult(int req, int res, Intent intent) {
        switch (req) {
            case 795: {
                if (activity.getDisplaySetting() != DisplayUtils.getDisplaySetting(activity)) {
                    activity.recreate();
                }
                break;
            }
            case 828: {
                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    public void run() {
                        activity.recreate();
                    }
                };

                handler.postDelayed(runnable, 10000);
            }
        }

    }
    /**
     * Only the network list creates a task; for the saved lists loadTask is null and nothing
     * happens.
     */
    public void cancelLoading(){
        if(loadTask!=null){
            loadTask.cancel();
        }
    }
    /**
     * Opens the most recently read manga. It takes the newest history row by descending
     * last_read_time and loads that manga and its source. With cached chapters it opens the detail
     * and page screens at once; otherwise it fetches the manga and finishes in onMangaLoaded.
     */
    public void resumeReadHistory() {
        if(isResumingHistory){
            return;
        }
        isResumingHistory=true;


        activity.getDrawerLayout().closeDrawer(GravityCompat.START);

        activity.getMainProgressBar().setVisibility(View.VISIBLE);

        DbManager db = this.activity.getApp().getDatabase();
        try {
            SqlHistory history = db.selector(SqlHistory.class).orderBy("last_read_time", true).findFirst();


            if (history == null) {
               activity.getMainProgressBar().setVisibility(View.GONE);
                Toast.makeText(activity, "Error :reading history is empty", Toast.LENGTH_LONG).show();
                isResumingHistory=false;
                return;
            }

            historyChapterSort = history.getChapter_sort();
            recentManga = db.selector(MangaInfo.class).where("id", "=", history.getM_id()).findFirst();
             if (recentManga== null) {
                // All history rows for the missing manga are deleted first, so the retry finds a
                // different entry and the recursion ends once history is empty or a valid entry
                // turns up.
                db.delete(SqlHistory.class, WhereBuilder.b("m_id", "=", history.getM_id()));
                // Retry with the next history entry
                isResumingHistory=false;
                resumeReadHistory();
                return;
            }
            historyMangaSource = db.selector(MangaSource.class).where("s_id", "=", recentManga.getManga_source_id()).findFirst();
            recentManga.setMangaSource(currentSource);
            BaseSource s = SourceFactory.create(historyMangaSource);
            s.setSource(historyMangaSource);
            // The presenter is registered as the download listener for the fetch started below.
            s.setDownloadListener(this);
            MangaInfo mangaInfoRes = MangaDbUtils.findInfoWithChapters(db, recentManga, historyMangaSource);


            if (mangaInfoRes != null) {
                recentManga = mangaInfoRes;
                recentManga.setMangaSource(historyMangaSource);



                openDetailAndPage(recentManga,historyMangaSource);
            } else {
                // Without cached chapters, the manga is fetched and the flow continues in
                // onMangaLoaded.
                s.createMangaTask(recentManga);

            }

        } catch (DbException e) {
            e.printStackTrace();
            // A database error clears the guard and hides the progress bar, so the user can try
            // again.
            isResumingHistory=false;
            activity.getMainProgressBar().setVisibility(View.GONE);
        }

    }
    /**
     * Starts the detail and page screens as one stack, so the reader opens on top and going back
     * returns to the detail screen. The page screen always gets historyMangaSource and
     * historyChapterSort, so this must run after resumeReadHistory has set them; it also clears
     * the resume guard.
     */
    public void openDetailAndPage(MangaInfo manga,MangaSource mangaSource) {



        activity.getMainProgressBar().setVisibility(View.GONE);
        Intent[] intents = new Intent[2];
        Intent it = new Intent(activity, MangaDetailActivity.class);
        it.putExtra("mangaInfo", manga);
        if (listFor == 46) {
            it.putExtra("mangaSource", mangaSource);
        } else {
            it.putExtra("mangaSource", manga.getMangaSource());
        }
        it.putExtra("downloadAction", 1153);
        intents[0] = it;

        Intent pageIntent = new Intent(activity, PageActivity.class);
        pageIntent.putExtra("mangaInfo", manga);
        pageIntent.putExtra("chapterTag", historyChapterSort);
        pageIntent.putExtra("mangaSource", historyMangaSource);
        intents[1] = pageIntent;
        activity.startActivities(intents);
        isResumingHistory=false;

    }



    @SuppressLint("RestrictedApi")
    public void showRecentRead() {

        DbManager db = activity.getApp().getDatabase();

        try {
            SqlHistory history = db.selector(SqlHistory.class).orderBy("last_read_time", true).findFirst();



            if (history == null) {
                return;
            }

            MangaInfo info = db.selector(MangaInfo.class).where("id", "=", history.getM_id()).findFirst();
            if (info == null) {
                return;
            }

            activity.getFab().setVisibility(View.VISIBLE);

            // xUtils loads the thumbnail into the header image.
            x.image().bind(activity.getHeaderImage(), info.getThumpURL());
            activity.getHeaderTitle().setText(" Recently Read: [" + info.getName() + "]");
            activity.getHeaderContent().setText("");
            activity.getHeaderContent().setVisibility(View.GONE);
            activity.getHeaderImage().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resumeReadHistory();
                }
            });
        } catch (DbException e) {
            e.printStackTrace();
        }

    }
    /**
     * Same work as showRecentRead, under a second name.
     */
    public void refreshRecent() {
        showRecentRead();
    }


    /**
     * The first call ever only stores the current time and runs no check. After that a task starts
     * when more than 28800000 ms have passed since the stored time, and the time is stored again.
     * Example: a time stored 9 hours ago is 32400000 ms old, over the limit, so the check runs.
     */
    private void checkForUpdates() {

        long lastCheckTime = activity.getApp().getPreferences().getLong("lastCheckTime", 0);
        if (lastCheckTime == 0) {
            activity.getApp().getPreferences().edit().putLong("lastCheckTime", System.currentTimeMillis()).commit();
            return;
        }

        // Check again once 8 hours have passed
        if (System.currentTimeMillis() - lastCheckTime > 28800000L) {
            UpdateCheckTask task = new UpdateCheckTask();
            task.execute();
            activity.getApp().getPreferences().edit().putLong("lastCheckTime", System.currentTimeMillis()).commit();
        }
    }

    @Override
    public void onMangaRefreshed(MangaInfo info) {
        try {
            DbManager db = activity.getApp().getDatabase();

            MangaInfo dbRes = db.selector(MangaInfo.class).where("mangaURL", "=", info.getMangaURL()).findFirst();

            if (null != dbRes) {
                // The refreshed info takes the stored row's id and source id, so the UpdateInfo
                // lookup by m_id uses the stored id.
                info.setId(dbRes.getId());
                info.setManga_source_id(dbRes.getManga_source_id());
                UpdateInfo updateInfo = db.selector(UpdateInfo.class).where("m_id", "=", info.getId()).findFirst();

                if (null != updateInfo) {

                    int totalChapter = info.getChapters().size();

                    long nowTime = System.currentTimeMillis();
                    if (updateInfo.getTotal_chapter_num() == -1) {
                        updateInfo.setTotal_chapter_num(totalChapter);
                        updateInfo.setAdd_time(nowTime);
                        updateInfo.setLast_check_time(nowTime);
                        // An empty chapter list leaves the last chapter name unset.
                        if (totalChapter > 0) {
                            updateInfo.setLast_chapter_name(info.getChapters().get(totalChapter - 1).getChapterName());
                        }

                    } else {
                        if (totalChapter > updateInfo.getTotal_chapter_num()) {//有更新
                            updateInfo.setLast_check_time(nowTime);
                            updateInfo.setIs_updateed(true);

                            updateInfo.setUpdate_chapter_num(info.getChapters().size() - updateInfo.getTotal_chapter_num());
                        } else {
                            // An equal or lower count only refreshes the check time and leaves the
                            // update flag as it was.
                            updateInfo.setLast_check_time(nowTime);

                        }
                    }
                    // Saved in every tracked case, even when only the check time changed.
                    activity.getApp().getDatabase().saveOrUpdate(updateInfo);
                }
            }


        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
