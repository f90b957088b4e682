/*
 * Runs the manga detail screen. It reads the requested manga and source from the launching intent,
 * shows a stored copy from the database when there is one, and asks the source loader for fresh
 * details, which arrive in onMangaLoaded. refreshViews fills the header, builds the Summary and
 * Chapters pages, sets the menu icons and marks either the new chapters or the last-read chapter.
 * Menu actions and chapter clicks open dialogs or PageActivity, and the chapter-select dialog's
 * result starts DownloadService, whose progress callbacks refresh chapter rows only for the manga
 * shown here. onCreate must run first, and refreshViews needs mangaInfo set before it is called.
 */
package com.telroza.manga_fans.mainlist;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.telroza.manga_fans.R;
import com.telroza.manga_fans.adapter.ChapterAdapter;
import com.telroza.manga_fans.adapter.ViewPagerAdapter;
import com.telroza.manga_fans.activity.MangaDetailActivity;
import com.telroza.manga_fans.activity.PageActivity;
import com.telroza.manga_fans.ui.ChapterSelectDialog;
import com.telroza.manga_fans.ui.DeleteCacheDialog;
import com.telroza.manga_fans.ui.NetworkDialog;
import com.telroza.manga_fans.helpers.FavoriteToggle;
import com.telroza.manga_fans.helpers.HistoryQuery;
import com.telroza.manga_fans.helpers.ShareHelper;
import com.telroza.manga_fans.db.MangaDbUtils;
import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.source.PageLoader;
import com.telroza.manga_fans.source.SourceFactory;
import com.telroza.manga_fans.source.SourceLoaderEvents;
import com.telroza.manga_fans.util.ErrorLogger;
import com.telroza.manga_fans.util.NetworkUtils;
import com.telroza.manga_fans.service.DownloadService;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.MangaPage;
import com.telroza.manga_fans.sqlEntrity.MangaSource;
import com.telroza.manga_fans.sqlEntrity.SqlHistory;
import com.telroza.manga_fans.sqlEntrity.UpdateInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xutils.ex.DbException;
import org.xutils.x;

public class MangaDetailPresenter implements ChapterAdapter.ChapterClickListener, ChapterSelectDialog.OnDownloadFinishedListener, DeleteCacheDialog.OnChapterRemovedListener, SourceLoaderEvents.DownloadListener, DownloadService.DownloadCallback {

    /**
     * Replaced by the bound service's list once the connection comes up, then sorted so the most
     * recently added download comes first.
     */
    ArrayList<MangaInfo> downloadingMangas = new ArrayList<>();
    boolean loaded = false;
    /**
     * Time in milliseconds of the last chapter click that opened a page, used to drop repeat
     * clicks.
     */
    long lastClickTime = 0;
    private MangaDetailActivity activity;
    private BaseSource loader;
    private MangaInfo mangaInfo;
    private PageLoader detailRequest;
    private MangaInfo requestedInfo;
    private MangaSource mangaSource;
    private ChapterAdapter chapterAdapter;
    /**
     * Set true when PageActivity returns result code 1, or taken from a new intent's showDownload
     * extra.
     */
    private boolean showDownload = false;
    private DownloadService.DownloadBinder downloadBinder;
    /**
     * List index of the chapter the reading history points at, 0 when there is none;
     * ChapterSelectDialog starts from it.
     */
    private int lastChapterIndex = 0;
    private DownloadConnection downloadConnection;
    /**
     * How many chapters at the end of the list count as new, from the showNewNumber extra; 0 means
     * the reading history is marked instead.
     */
    private int newChapterCount = 0;

    public MangaDetailPresenter(MangaDetailActivity activity) {
        this.activity = activity;
    }

    private void initData() {
        this.newChapterCount = activity.getIntent().getIntExtra("showNewNumber", 0);
        this.requestedInfo = (MangaInfo) activity.getIntent().getSerializableExtra("mangaInfo");
        MangaSource sourcefinder = (MangaSource) activity.getIntent().getSerializableExtra("mangaSource");
        // The source from the intent serves only as a lookup sample; the stored row found from it
        // is what the loader, the intents and the database calls use.
        this.mangaSource = MangaDbUtils.findSourceByDemo(activity.getApp().getDatabase(), sourcefinder);

        this.loader = SourceFactory.create(mangaSource);
        loader.setSource(mangaSource);
        // This presenter receives the loader's onMangaLoaded and showLoadError callbacks.
        loader.setDownloadListener(this);
        // Online, a stored copy is shown at once while a task for fresh details is created;
        // offline, only a stored copy can be shown.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            MangaInfo minfo = MangaDbUtils.findInfoWithChapters(activity.getApp().getDatabase(), requestedInfo, mangaSource);
            if (minfo != null) {
                this.mangaInfo = minfo;
                refreshViews();
            }
            // The task is built from the intent's manga, not the stored copy, so its result
            // carries fresh chapter data.
            detailRequest = this.loader.createMangaTask(requestedInfo);
        } else {
            MangaInfo localInfo = MangaDbUtils.findInfoWithChapters(activity.getApp().getDatabase(), requestedInfo, mangaSource);
            if (localInfo != null) {
                this.mangaInfo = localInfo;
                activity.getProgressBar().setVisibility(View.GONE);
                refreshViews();
            } else {
                NetworkDialog ndialog = new NetworkDialog(activity);
                // 828 is the request code that onActivityResult matches to recreate the activity
                // once the dialog returns.
                ndialog.show(828);
            }

        }

    }

    /**
     * Called from every refreshViews, so it can run more than once per screen; mangaInfo must
     * already be set.
     */
    public void bindDownloadService() {
        Intent intent = new Intent(activity, DownloadService.class);
        activity.getProgressBar().setVisibility(View.GONE);
        // Binding happens only when willCache is above -2, for example -1 or 0; at -2 or below no
        // connection is made and the download callbacks never arrive.
        if (mangaInfo.getWillCache() > -2) {
            // The connection bound by an earlier refresh is let go before a new one binds.
            try {
                if (downloadConnection != null) activity.unbindService(downloadConnection);
            } catch (Exception e) {
            }
            downloadConnection = new DownloadConnection();
            activity.bindService(intent, downloadConnection, Context.BIND_AUTO_CREATE);

        }
    }

    /**
     * Any exception, for example when no connection was ever bound, is swallowed so that teardown
     * goes on.
     */
    public void unbindDownloadService() {
        try {
            activity.unbindService(downloadConnection);
        } catch (Exception e) {

        }

    }


    @Override
    public void showLoadError(IOException e) {
        activity.getProgressBar().setVisibility(View.GONE);
        Snackbar.make(activity.getPager(), "Load Error", Snackbar.LENGTH_LONG)
                .setAction("Action", null).show();
        ErrorLogger.getInstance().log(e);
    }


    @Override
    public void onMangaLoaded(MangaInfo mangaInfo) {
        activity.getProgressBar().setVisibility(View.GONE);
        this.mangaInfo = mangaInfo;
        this.mangaInfo.setManga_source_id(mangaSource.getId());
        // The info is saved only when no row exists yet, and the stored row is then read back so
        // that its database id is copied onto the fresh object. Update lookups and the id checks
        // in the download callbacks depend on that id.
        MangaDbUtils.saveInfoIfAbsent(activity.getApp().getDatabase(), mangaInfo, mangaSource);
        MangaInfo localInfo = MangaDbUtils.findInfo(activity.getApp().getDatabase(), this.mangaInfo);
        this.mangaInfo.setId(localInfo.getId());
        refreshViews();
    }

    /**
     * Rebuilds the whole screen from mangaInfo. It can run twice on one visit, first for the
     * stored copy and then for the loaded result.
     */
    public void refreshViews() {
        bindDownloadService();
        x.image().bind(activity.getCoverView(), mangaInfo.getThumpURL());
        activity.getTitleView().setText(mangaInfo.getName());
        activity.getSubtitleView().setText(mangaInfo.getaName());
        // Concatenation with a string turns null fields into the text "null" instead of throwing.
        activity.getGenresView().setText(" " + mangaInfo.getGenres());
        activity.getAuthorView().setText("" + mangaInfo.getAuthor());
        activity.getArtistView().setText("" + mangaInfo.getArtist());
        activity.getReleaseView().setText("" + mangaInfo.getYearsRelase());
        activity.getStatusView().setText("" + mangaInfo.getStatus());
        List<String> titles = new ArrayList<>();
        titles.add("Summary");
        titles.add("Chapters");

        activity.getTabs().addTab(activity.getTabs().newTab().setText("Summary"));
        activity.getTabs().addTab(activity.getTabs().newTab().setText("Chapters"));

        LayoutInflater mInflater = activity.getLayoutInflater();
        View summaryPage = mInflater.inflate(R.layout.manga_detial_summary_view, null);
        View chapterPage = mInflater.inflate(R.layout.manga_detial_tab_chapter, null);
        TextView summary = (TextView) summaryPage.findViewById(R.id.text_summary);
        String summary_string = mangaInfo.getSummary();
        // From API 24 the legacy mode flag is passed explicitly; older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            summary.setText(Html.fromHtml(summary_string, Html.FROM_HTML_MODE_LEGACY));
        } else {
            summary.setText(Html.fromHtml(summary_string));  //noinspection deprecation
        }
        List<View> pages = new ArrayList<>();
        pages.add(summaryPage);
        pages.add(chapterPage);
        // The pages and titles go to the adapter in the same order, so index 1 is the Chapters
        // page, which opens first; setupWithViewPager then ties the tabs to the pager's pages.
        activity.getPager().setAdapter(new ViewPagerAdapter(pages, titles));
        activity.getPager().setCurrentItem(1);
        activity.getTabs().setupWithViewPager(activity.getPager());
        RecyclerView chapterlist = (RecyclerView) chapterPage.findViewById(R.id.chapter_list);
        chapterlist.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter is handed the same mangaInfo whose chapter flags are set below, so
        // notifyItemChanged redraws those flags.
        chapterAdapter = new ChapterAdapter(this.mangaInfo, activity.getApp().getDatabase());
        chapterAdapter.setListener(this);
        chapterlist.setAdapter(chapterAdapter);
        chapterAdapter.notifyDataSetChanged();

        FavoriteToggle fl = new FavoriteToggle(activity.getApp().getDatabase(), mangaInfo);
        Menu menu = activity.getMenuToolbar().getMenu();
        // The favourite and notify items are found by their position in the toolbar menu, 1 and 3,
        // so changing the menu's order breaks these icons.
        MenuItem favouriteItem = menu.getItem(1);
        MenuItem notifyItem = menu.getItem(3);
        System.out.println(menu);
        if (fl.isFavorite()) {
            favouriteItem.setIcon(R.drawable.ic_favorite_light);
        } else {
            favouriteItem.setIcon(R.drawable.ic_favorite_outline_light);
        }
        UpdateInfo updateInfo = MangaDbUtils.findUpdateInfo(activity.getApp().getDatabase(), mangaInfo.getId());
        if (updateInfo != null) {
            notifyItem.setIcon(R.drawable.ic_notifications_black_24dp);
        } else {
            notifyItem.setIcon(R.drawable.ic_notifications_none_black_24dp);
        }

        // New-chapter marking and history marking are exclusive: a launch with a new count never
        // highlights the history chapter.
        if (newChapterCount != 0) {
            // The last newChapterCount chapters are flagged; with 20 chapters and a count of 3,
            // indices 17, 18 and 19 are marked.
            for (int i = mangaInfo.getChapters().size() - newChapterCount; i < mangaInfo.getChapters().size(); i++) {
                mangaInfo.getChapters().get(i).setNew(true);
                chapterAdapter.notifyItemChanged(i);
            }
        } else {
            HistoryQuery hq = new HistoryQuery(activity.getApp().getDatabase(), mangaInfo);
            SqlHistory history = hq.findHistory();
            // The history's chapter_sort marks the chapter with that sort, which in a stored copy
            // of only its saved chapters is not its list index. History pointing to no listed
            // chapter is ignored. lastChapterIndex, that chapter's index, later seeds
            // ChapterSelectDialog.
            for (int i = 0; history != null && i < mangaInfo.getChapters().size(); i++) {
                if (mangaInfo.getChapters().get(i).getSort() == history.getChapter_sort()) {
                    activity.getPager().setCurrentItem(1);
                    lastChapterIndex = i;
                    this.mangaInfo.getChapters().get(i).setHistory(true);
                    chapterlist.scrollToPosition(i);
                    chapterAdapter.notifyItemChanged(i);
                }
            }
        }
        activity.getMenuToolbar().setVisibility(View.VISIBLE);
        // Each tip is tried only if showTip returned false for the one before, so one call shows
        // at most one of the three tips.
        if (!activity.showTip(activity.getMenuToolbar().findViewById(R.id.action_favourite), R.string.action_favourite, R.string.tip_favourite)) {
            if (!activity.showTip(activity.getMenuToolbar().findViewById(R.id.action_save), R.string.save_manga, R.string.tip_save)) {
                activity.showTip(activity.getMenuToolbar().findViewById(R.id.action_notify), R.string.action_notify, R.string.tip_notify);
            }
        }

        // A score of 0 hides the rating view; otherwise the text shows score divided by 100, for
        // example 450 shows "4.5 ".
        if (mangaInfo.getScore() != 0) {
            activity.getRatingView().setRating(mangaInfo.getScore());
            activity.getRatingView().setText(mangaInfo.getScore() / 100.0f + " ");
        } else {
            activity.getRatingView().setVisibility(View.GONE);
        }

        // This branch works on the update record looked up above. It stores the current chapter
        // total, sets notify on and clears the updated flag, then saves.
        if (newChapterCount != 0) {
            chapterlist.scrollToPosition(mangaInfo.getChapters().size() - 1);
            updateInfo.setTotal_chapter_num(mangaInfo.getChapters().size());
            updateInfo.setIsnotify(true);
            updateInfo.setIs_updateed(false);
            try {
                activity.getApp().getDatabase().saveOrUpdate(updateInfo);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every item, handled or not, reports the event as consumed.
     */
    public boolean onMenuItemSelected(MenuItem item) {
        MenuItem favouriteItem, notifyItem;
        switch (item.getItemId()) {
            case android.R.id.home:
                activity.finish();
                break;
            case R.id.action_favourite:
                FavoriteToggle fl = new FavoriteToggle(activity.getApp().getDatabase(), mangaInfo);
                favouriteItem = activity.getMenuToolbar().getMenu().getItem(1);
                // toggle returns the new state, true meaning the manga is now a favourite, and the
                // icon and message follow it.
                if (fl.toggle()) {
                    favouriteItem.setIcon(R.drawable.ic_favorite_light);
                    showMessage("Added To Favourite List");
                } else {
                    favouriteItem.setIcon(R.drawable.ic_favorite_outline_light);
                    showMessage("Removed From  Favourite List");
                }
                break;
            case R.id.action_save:
                // The dialog is seeded with the history chapter index and calls onDownloadFinished
                // once the user confirms a selection.
                ChapterSelectDialog cd = new ChapterSelectDialog(activity, mangaInfo, mangaSource, lastChapterIndex);
                cd.setListener(this);
                break;
            case R.id.action_notify:
                notifyItem = activity.getMenuToolbar().getMenu().getItem(3);
                // An existing update record is deleted and a missing one is created, so each tap
                // flips the notify state.
                UpdateInfo updateInfo = MangaDbUtils.findUpdateInfo(activity.getApp().getDatabase(), mangaInfo.getId());
                if (updateInfo != null) {
                    MangaDbUtils.deleteUpdateInfo(activity.getApp().getDatabase(), mangaInfo.getId());
                    notifyItem.setIcon(R.drawable.ic_notifications_none_black_24dp);
                    showMessage(" removed this manga from [update notify] list ");
                } else {
                    notifyItem.setIcon(R.drawable.ic_notifications_black_24dp);
                    MangaDbUtils.saveUpdateInfoIfAbsent(activity.getApp().getDatabase(), mangaInfo);
                    showMessage(" added this manga to [update notify] list ");
                }
                break;
            case R.id.action_share:
                ShareHelper shareHelper = new ShareHelper(activity);
                shareHelper.shareManga(mangaInfo);
                break;
        }
        return true;
    }

    @Override
    public void onChapterClick(View view) {
        long thisTime = System.currentTimeMillis();
        // ignore clicks that come within a second of the last accepted one
        if (thisTime - lastClickTime > 1000) {
            // The row view's tag holds the chapter's list index, which is also passed to
            // PageActivity as chapterTag.
            final Chapter chapter = mangaInfo.getChapters().get((int) view.getTag());
            Intent intent = new Intent(activity, PageActivity.class);
            intent.putExtra("mangaInfo", mangaInfo);
            intent.putExtra("chapterTag", (int) view.getTag());
            intent.putExtra("mangaSource", mangaSource);
            // Request code 119 is matched in onActivityResult, where result code 1 sets
            // showDownload.
            activity.startActivityForResult(intent, 119);
            lastClickTime = thisTime;
        }
    }

    @Override
    public void onChapterDelete(View view) {
        // The dialog gets the adapter and the chapter index and reports back through
        // onChapterRemoved.
        DeleteCacheDialog deleteCacheDialog = new DeleteCacheDialog(activity, (int) view.getTag(), mangaInfo, chapterAdapter);
        deleteCacheDialog.setListener(this);
        deleteCacheDialog.show();
    }

    @Override
    public void onDownloadFinished(int count, MangaInfo mangaInfo) {
        Intent intent = new Intent(activity, DownloadService.class);
        Bundle bundle = new Bundle();
        bundle.putInt("mangaInfoID", mangaInfo.getId());
        bundle.putInt("mangaSourceID", mangaSource.getId());
        // 1150 is the downloadAction value this intent sends to DownloadService along with the
        // manga and source ids.
        intent.putExtra("downloadAction", 1150);
        intent.putExtras(bundle);
        // The add-cache time stamped here is the key CacheTimeComparator sorts on.
        mangaInfo.setAdd_cache_time(System.currentTimeMillis());
        mangaInfo.setComplete(false);
        try {
            activity.getApp().getDatabase().saveOrUpdate(mangaInfo);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (NetworkUtils.isNetworkAvailable(activity)) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
            // Wi-Fi only defaults to true, so on mobile data with the preference unset the service
            // is not started and a no-Wi-Fi dialog is shown instead.
            boolean overWifi = sp.getBoolean("over_wifi_only_download", true);
            boolean isWifi = NetworkUtils.isWifiConnected(activity);
            if (overWifi) {
                if (isWifi) {
                    activity.startService(intent);
                } else {
                    NetworkDialog ndialog = new NetworkDialog(activity);
                    ndialog.showNoWifi();
                }
            } else {
                activity.startService(intent);
            }
        } else {
            NetworkDialog ndialog = new NetworkDialog(activity);
            ndialog.showNoNetwork();
        }
        // This message appears even when the service was not started for lack of a network or
        // Wi-Fi.
        Snackbar.make(activity.getPager(), count + " Chapters will Download", Snackbar.LENGTH_LONG)
                .setAction("Action", null).show();
        chapterAdapter.notifyDataSetChanged();
    }

    public void onCreate() {
        initData();
    }

    public void showMessage(String msg) {
        // 3000 is a custom duration in milliseconds, not one of the Snackbar LENGTH constants.
        Snackbar.make(activity.getPager(), msg, 3000)
                .show();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 119 && resultCode == 1) {
            this.showDownload = true;
        }
        // Recreating the activity runs initData again, so a network that has come back is tried
        // anew.
        if (requestCode == 828) {
            activity.recreate();
        }
    }

    public void onNewIntent(Intent intent) {
        // A missing extra resets the flag to false.
        this.showDownload = intent.getBooleanExtra("showDownload", false);
    }

    public void onDestroy() {
        unbindDownloadService();
    }

    @Override
    public void onChapterRemoved(int i) {
        chapterAdapter.notifyItemChanged(i);
        downloadBinder.refreshMangas(mangaInfo, mangaInfo.getChapters().get(i));
    }

    @Override
    public void onMangaStarted(MangaInfo downloadMangaInfo) {
        // Service events cover every download, so only those whose id matches the manga on screen
        // cause a redraw.
        if (downloadMangaInfo.getId() == mangaInfo.getId()) {
            chapterAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onMangaStopped(MangaInfo downloadMangaInfo) {
    }

    @Override
    public void onChapterStarted(MangaInfo downloadMangaInfo, Chapter chapter) {
        if (downloadMangaInfo.getId() == mangaInfo.getId()) {
            // The chapter's sort value is used as the adapter position of its row.
            chapterAdapter.notifyItemChanged(chapter.getSort());
        }
    }

    @Override
    public void onPageDownloaded(MangaInfo downloadMangaInfo, Chapter chapter, MangaPage page) {
        if (downloadMangaInfo.getId() == mangaInfo.getId()) {
            chapterAdapter.notifyItemChanged(chapter.getSort());
        }
    }

    @Override
    public void onChapterFinished(MangaInfo downloadMangaInfo, Chapter chapter) {
        if (downloadMangaInfo.getId() == mangaInfo.getId()) {
            chapterAdapter.notifyItemChanged(chapter.getSort());
        }
    }

    @Override
    public void onMangaRemoved(int id) {
        // The service sends the removed manga's id.
        if (id == mangaInfo.getId()) {
            chapterAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onMangaFinished(MangaInfo downloadMangaInfo) {
    }

    /**
     * Stores the binder when the service connects and registers this presenter for its download
     * callbacks.
     */
    private class DownloadConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            downloadBinder = (DownloadService.DownloadBinder) service;
            downloadBinder.setCallback(MangaDetailPresenter.this);
            // The service's list replaces the field, so the sort below applies to the list the
            // binder returned.
            downloadingMangas = downloadBinder.getMangaInfos();
            System.out.println(downloadingMangas);
            CacheTimeComparator mComparator = new CacheTimeComparator();
            // After sorting, the most recently added manga is first.
            Collections.sort(downloadingMangas, mComparator);
            System.out.println(downloadingMangas);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    }

    /**
     * Orders MangaInfo objects by add-cache time, newest first: times 500 and 300 give -1, so 500
     * sorts before 300.
     */
    class CacheTimeComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            MangaInfo mangaInfo1 = (MangaInfo) o1;
            MangaInfo mangaInfo2 = (MangaInfo) o2;
            if (mangaInfo1.getAdd_cache_time() > mangaInfo2.getAdd_cache_time()) {
                return -1;
            } else {
                return 1;
            }
        }
    }


}
