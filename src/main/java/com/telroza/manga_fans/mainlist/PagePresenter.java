/*
 * Drives the manga page reader screen. The constructor reads the manga, its source and a chapter
 * index from the launching intent. It then either loads the chapter's stored pages from the
 * database, when the chapter is marked for caching, or asks the source for a chapter task whose
 * results return through onPagesLoaded. setupReader binds the page list to the reader's adapter
 * and restores the saved page from history. Each time scrolling stops it saves history again,
 * prefetches images and, near the end, preloads the next chapter. Key presses, menu actions and
 * overscroll gestures that change chapter all start a new PageActivity with the target chapter
 * index, and cancelLoads stops pending page and image work before the home action or overscroll
 * navigation leaves.
 */
package com.telroza.manga_fans.mainlist;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.telroza.manga_fans.R;
import com.telroza.manga_fans.activity.PageActivity;
import com.telroza.manga_fans.activity.SettingsActivity;
import com.telroza.manga_fans.adapter.ChapterListAdapter;
import com.telroza.manga_fans.adapter.MangaPageAdapter;
import com.telroza.manga_fans.ui.ChapterSelectDialog;
import com.telroza.manga_fans.ui.MessageDialog;
import com.telroza.manga_fans.ui.NetworkDialog;
import com.telroza.manga_fans.dialog.PageChangeListener;
import com.telroza.manga_fans.ui.PageChapterDialog;
import com.telroza.manga_fans.ui.ThumbsDialog;
import com.telroza.manga_fans.components.ReaderMenu;
import com.telroza.manga_fans.components.reader.MangaReader;
import com.telroza.manga_fans.components.reader.ReaderPageListener;
import com.telroza.manga_fans.components.reader.recyclerpager.RecyclerViewPager;
import com.telroza.manga_fans.db.MangaDbUtils;
import com.telroza.manga_fans.helpers.FavoriteToggle;
import com.telroza.manga_fans.helpers.HistoryQuery;
import com.telroza.manga_fans.helpers.ReaderSettings;
import com.telroza.manga_fans.helpers.StoragePermission;
import com.telroza.manga_fans.service.DownloadService;
import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.source.PageLoader;
import com.telroza.manga_fans.source.SourceFactory;
import com.telroza.manga_fans.source.SourceLoaderEvents;
import com.telroza.manga_fans.task.PageLoadTask;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.ISweb;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.MangaPage;
import com.telroza.manga_fans.sqlEntrity.MangaSource;
import com.telroza.manga_fans.sqlEntrity.SqlHistory;
import com.telroza.manga_fans.util.ErrorLogger;
import com.telroza.manga_fans.util.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;
import org.xutils.BuildConfig;
import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.common.task.Priority;
import org.xutils.common.util.FileUtil;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/*
 * Presenter for the page reader screen.
 */
public class PagePresenter implements View.OnClickListener, ChapterListAdapter.ItemClickListener, SourceLoaderEvents.ParserListener, MangaPageAdapter.PageLoadListener, ChapterSelectDialog.OnDownloadFinishedListener, PageChangeListener, ReaderMenu.Callback, ReaderPageListener, RecyclerViewPager.PageChangeListener, SourceLoaderEvents.CacheListener, SourceLoaderEvents.TaskFactory {

    /**
     * Host screen. Every view, the app's database and its preferences are reached through it.
     */
    PageActivity activity;
    //ActionBar & Setting UI
    private ReaderSettings readerSettings;
    /**
     * Created only by the title menu action. onItemClick dismisses it, so a chapter click depends
     * on that action having run first.
     */
    private PageChapterDialog chapterMenu;
    /**
     * Index of the current chapter in mangaInfo's chapter list, taken from the chapterTag extra
     * and 0 when the extra is absent. Neighbour chapters and navigation targets are this value
     * plus or minus one.
     */
    private final int chapterIndex;
    /**
     * Per-manga fit-width mode. setupReader restores it from the stored web setting, the menu
     * toggles it, and applySettings passes it to ReaderSettings.load and to the adapter.
     */
    private boolean webMode = false;

    //Manga & Chapters
    private MangaInfo mangaInfo;
    /**
     * After the constructor this holds the database copy of the chapter when one matches its sort
     * value, so flags such as willCache reflect stored state.
     */
    private Chapter chapter;
    /**
     * Stays null at index 0. Overscroll treats null as the first-chapter boundary and finishes the
     * activity instead of moving.
     */
    private Chapter prevChapter;
    /**
     * Stays null at the last index. Overscroll then shows the last-chapter text and finishes on
     * release.
     */
    private Chapter nextChapter;
    /**
     * Carried in every intent that opens another chapter, and its id goes to the download service.
     */
    private MangaSource mangaSource;
    /**
     * loadManga replaces the instance deserialized from the intent with a fresh one from
     * SourceFactory. Only the replacement gets the task factory and cache listener.
     */
    private BaseSource mangaProvider;
    /**
     * Shared by the adapter, the thumbnail dialog, prefetch and saveImage. onPagesLoaded replaces
     * it wholesale, and chapter navigation resets it to an empty list.
     */
    private ArrayList<MangaPage> pages;
    /**
     * Created only in network mode. cancelRequests returns immediately while it is null, which is
     * the case in cached mode.
     */
    private ArrayList<PageLoadTask> pendingRequests;
    /**
     * Chapter task from the source, set only in network mode. cancelLoads cancels it when present.
     */
    private PageLoader pageLoader;

    //Reader Control
    private MangaReader pager;
    /**
     * Both reader and pager come from activity.getReader(). pager is set in the constructor,
     * reader only in setupReader, so applySettings cannot run before setupReader.
     */
    private MangaReader reader;
    private MangaPageAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Set from the isTOEND extra. Backward navigation passes true so the previous chapter opens on
     * its last page.
     */
    private boolean toEnd;//刚进的时候是否是直接到结尾
    /**
     * Used for scroll prefetch, next-chapter warm-up and saveImage. For paginated sources
     * onPagesLoaded rebuilds it without the placeholder, error drawable and fade.
     */
    private ImageOptions imageOptions;

    /**
     * True when the chapter's willCache flag is 1. Pages then come from the database, no chapter
     * task is created, and scroll prefetch is skipped.
     */
    private boolean cachedMode = false;

    //Ads Blocks  &AdMOB InterstitialAd.
    private boolean showAds = true;


    /**
     * The order matters here. cachedMode and pages must be set before loadManga, because in cached
     * mode loadManga calls setupReader at once, and setupToolbar reads the resolved chapter.
     */
    public PagePresenter(final PageActivity activity) {

        this.activity = activity;
        // The provider from the intent may be null. The null check avoids registering a parser on
        // a missing object.
        mangaProvider = (BaseSource) activity.getIntent().getSerializableExtra("mangaProvider");

        if (mangaProvider != null)
            mangaProvider.setParser(this);

        this.mangaSource = (MangaSource) activity.getIntent().getSerializableExtra("mangaSource");

        toEnd = activity.getIntent().getBooleanExtra("isTOEND", false);
        pager = activity.getReader();

        mangaInfo = (MangaInfo) activity.getIntent().getSerializableExtra("mangaInfo");
        this.chapterIndex = activity.getIntent().getIntExtra("chapterTag", 0);

        try {
            // An index outside the chapter list is only logged here. No exception leaves the
            // constructor at this point.
            this.chapter = mangaInfo.getChapters().get(chapterIndex);

        } catch (Exception e) {

            Log.d("", "PresenterPage: Erroor");
        }


        // Looks up the stored row by the chapter's sort within this manga. A null result keeps the
        // intent's copy.
        Chapter updatedChapter = MangaDbUtils.findChapterBySort(activity.getApp().getDatabase(), chapter, mangaInfo.getId());

        if (updatedChapter != null) chapter = updatedChapter;

        //获取标记.
        boolean willCache = chapter.getWillCache() == 1;

        if (willCache) {
            cachedMode = true;

        } else {
            cachedMode = false;
            // Only network mode tracks PageLoadTask requests, so cached mode leaves this list
            // null.
            pendingRequests = new ArrayList<>();
        }

        pages = new ArrayList<>();

        // With 5 chapters, index 0 gives no previous chapter and next index 1, and index 4 gives
        // previous index 3 and no next. A single chapter leaves both null.
        if (chapterIndex != 0) prevChapter = mangaInfo.getChapters().get(chapterIndex - 1);
        if (chapterIndex != (mangaInfo.getChapters().size() - 1))
            nextChapter = mangaInfo.getChapters().get(chapterIndex + 1);

        if (BuildConfig.DEBUG)
            Log.e("PresenterPage", "pageActivity.getApp().getPreferences().getInt" + activity.getApp().getPreferences().getInt("closeAds", 0));

        // closeAds counts how many times the banner was closed. At 2 the banner still loads. At 3
        // or more the banner is skipped and only an interstitial is prepared.
        if ((activity.getApp().getPreferences().getInt("closeAds", 0) >= 3)) {
            showAds = false;
        } else {
            showAds = true;
        }

        if (showAds) setupAdClicks();
        else {
            loadInterstitialAd();
        }


        // Every image request made with imageOptions runs at background priority, can be cancelled
        // quickly and sends cookies, which source image hosts may require.
        ImageOptions.ParamsBuilder paramsBuilder = new ImageOptions.ParamsBuilder() {
            @Override
            public RequestParams buildParams(RequestParams params, ImageOptions options) {
                params.setPriority(Priority.BG_NORMAL);
                params.setCancelFast(true);
                params.setUseCookie(true);
                return params;
            }
        };

        // Shows a placeholder while loading and an error drawable on failure, skips GIF animation
        // and keeps decoded images in the memory cache.
        imageOptions = new ImageOptions.Builder()
                .setFadeIn(true)
                .setLoadingDrawableId(R.drawable.placeholder)
                .setFailureDrawableId(R.drawable.loadingerror)
                .setIgnoreGif(true)
                .setUseMemCache(true)
                .setAnimation(null)
                .setParamsBuilder(paramsBuilder)
                .build();

        // In network mode this returns before pages exist. The reader is bound later in
        // onPagesLoaded while the loader view stays visible.
        loadManga();

        setupToolbar();

        activity.showTip(activity.getMenuButton(), R.string.menu, R.string.tip_reader_menu);

    }

    /**
     * Wires the banner. Closing it hides the container, prepares an interstitial and raises
     * closeAds. A failed load also hides it and prepares an interstitial, and a successful load
     * shows the container.
     */
    private void setupAdClicks() {

        activity.getCloseAdsButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                activity.getAdContainer().setVisibility(View.GONE);
                loadInterstitialAd();
                int closeCount = activity.getApp().getPreferences().getInt("closeAds", 0);

                // commit writes synchronously, so the raised count is already stored when the next
                // reader screen reads it in its constructor.
                activity.getApp().getPreferences().edit().putInt("closeAds", closeCount + 1).commit();

            }
        });

        activity.getAdView().setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                activity.getAdContainer().setVisibility(View.GONE);
                loadInterstitialAd();
            }

            @Override
            public void c() {

                super.c();
                loadInterstitialAd();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                activity.getAdContainer().setVisibility(View.VISIBLE);
            }
        });


        // The banner stays hidden until onAdLoaded makes its container visible.
        activity.getAdView().loadAd(activity.getApp().buildAdRequest());

    }


    /**
     * Null until loadInterstitialAd runs. onOverScrollEnd shows it only when it is non-null and
     * reports loaded.
     */
    private com.google.android.gms.ads.InterstitialAd interstitialAd;

    /**
     * Each call builds a new interstitial and replaces the previous one, so only the latest
     * request can be shown.
     */
    private void loadInterstitialAd() {

        interstitialAd = new com.google.android.gms.ads.InterstitialAd(activity);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        interstitialAd.loadAd(activity.getApp().buildAdRequest());

        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void b() {

                super.b();
                activity.onInterstitialClosed();
            }

            @Override
            public void c() {

                super.c();
                activity.onInterstitialClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void d() {
                super.d();
            }

            @Override
            public void e() {
                super.e();
            }

            @Override
            public void f() {
                super.f();
            }
        });
    }

    /**
     * Always builds a fresh provider from mangaSource and registers this presenter on it before
     * any result can arrive.
     */
    private void loadManga() {

        mangaProvider = SourceFactory.create(mangaSource);
        mangaProvider.setSource(mangaSource);

        // Cached mode reads the pages from the database, binds the reader at once and hides the
        // loader, so no network request is made for the page list.
        if (cachedMode) {
            pages = MangaDbUtils.findPagesByChapter(activity.getApp().getDatabase(), chapter);
            setupReader();
            activity.getLoader().setVisibility(View.GONE);
            mangaProvider.setParser(this);

        } else {
            // The task factory and cache listener are registered before createChapterTask so that
            // the task's results reach this presenter.
            mangaProvider.setTaskFactory(this);
            mangaProvider.setCacheListener(this);
            pageLoader = mangaProvider.createChapterTask(mangaInfo, chapter);
            // The loader stays visible until onPagesLoaded hides it. onKeyNavigation ignores the
            // menu key while it is shown.
            activity.getLoader().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds pages to the reader and restores reading state. It needs pages filled and pager set,
     * and it must run before applySettings, which uses reader and adapter.
     */
    private void setupReader() {

        reader = activity.getReader();
        reader.setItemAnimator(null);

        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        pager.setLayoutManager(layoutManager);
        pager.setLongClickable(false);
        pager.addPageChangeListener(this);
        pager.setOnOverScrollListener(this);
        // Captured once, so the progress bar maximum stays at the size the list had when the
        // reader was bound.
        final int pageCount = pages.size();

        // The adapter gets cachedMode so it can choose local files or network images, and this
        // presenter as its page listener.
        adapter = new MangaPageAdapter(pages, mangaProvider, cachedMode, activity);
        adapter.setPageListener(PagePresenter.this);

        pager.setAdapter(adapter);

        layoutManager.scrollToPosition(0);

        // Bound to this manga and chapter. Every save below writes the record for this chapter.
        final HistoryQuery historyQuery = new HistoryQuery(activity.getApp().getDatabase(), mangaInfo, chapter);

        pager.addOnScrollListener(new RecyclerView.OnScrollListener() {

            private LinearLayoutManager scrollLayout;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                super.onScrollStateChanged(recyclerView, newState);

                // History, progress and prefetch are
                // updated only when scrolling stops, using the last visible position.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    activity.getMenuPanel().getmProgressBar().setMax(pageCount);
                    scrollLayout = (LinearLayoutManager) pager.getLayoutManager();

                    // Debug trace of the four visible-position values.
                    System.out.println(scrollLayout.findLastCompletelyVisibleItemPosition() + "  >>   " + scrollLayout.findLastVisibleItemPosition() + "  " + scrollLayout.findFirstCompletelyVisibleItemPosition() + "  " + scrollLayout.findFirstVisibleItemPosition());

                    // Progress is the zero-based last visible index. With 10 pages and the last
                    // page in view it reads 9 against a maximum of 10.
                    activity.getMenuPanel().getmProgressBar().setProgress(scrollLayout.findLastVisibleItemPosition());


                    // A history record is written on every idle stop, so the resume point follows
                    // the last visible page.
                    SqlHistory history = new SqlHistory();
                    history.setM_id(mangaInfo.getId());
                    history.setChapter_sort(chapter.getSort());
                    history.setLast_read_time(System.currentTimeMillis());
                    history.setPage_num(scrollLayout.findLastVisibleItemPosition());
                    historyQuery.saveHistory(history);

                    if (!cachedMode) {

                        // Prefetch is driven from the last visible page. Cached chapters skip it
                        // because their images are local.
                        preloadImages(scrollLayout.findLastVisibleItemPosition());

                    }
                }
            }

        });


        // The stored web setting is read when the reader is bound, and the menu check box is
        // synced to it.
        ISweb sweb = MangaDbUtils.findWebSetting(activity.getApp().getDatabase(), mangaInfo.getId());

        if (sweb != null) {

            webMode = sweb.isWebset();

            activity.getMenuPanel().getmOptionsMenu().getMenu().findItem(R.id.action_webmode).setChecked(webMode);

        }

        // Buttons 1 and 2 are the add and remove favourite pair. Exactly one is shown, matching
        // the stored favourite state.
        FavoriteToggle fav = new FavoriteToggle(activity.getApp().getDatabase(), mangaInfo);

        if (fav.isFavorite()) {

            activity.getMenuPanel().getmButtons()[1].setVisibility(View.GONE);
            activity.getMenuPanel().getmButtons()[2].setVisibility(View.VISIBLE);
        } else {
            activity.getMenuPanel().getmButtons()[2].setVisibility(View.GONE);
            activity.getMenuPanel().getmButtons()[1].setVisibility(View.VISIBLE);
        }


        // Called after the adapter is created and webMode is restored, because it configures both.
        applySettings();


        // Restores the saved page. When no record exists, one is saved at page 0 so later stops
        // have a row for this chapter.
        SqlHistory history = historyQuery.findHistoryByChapter();

        if (history != null) {

            pager.scrollToPosition(history.getPage_num());
        } else {
            history = new SqlHistory();
            history.setM_id(mangaInfo.getId());
            history.setChapter_sort(chapter.getSort());
            history.setLast_read_time(System.currentTimeMillis());
            history.setPage_num(0);
            historyQuery.saveHistory(history);
        }

        // The final scroll decides the start position. toEnd jumps to the last index, e.g. 19 for
        // 20 pages; otherwise the reader returns to the saved page or stays at 0.
        if (toEnd) pager.scrollToPosition(pages.size() - 1);


        else {
            pager.scrollToPosition(0);

            if (history != null) {
                pager.scrollToPosition(history.getPage_num());

            }
        }

    }

    /**
     * Reloads reader settings and pushes them into pager, window, menu button, brightness and
     * adapter. It is called from setupReader and after the web mode toggle, and it needs reader
     * and adapter to exist.
     */
    public void applySettings() {
        int page = reader.getCurrentPosition();

        readerSettings = ReaderSettings.load(activity
                , webMode);

        // Passes three flags: direction equal to 1, direction equal to 2, and orientation equal to
        // 0.
        pager.setReadingMode(
                readerSettings.direction == 1
                , readerSettings.direction == 2
                , readerSettings.orientation == 0
        );

        if (readerSettings.keepScreenOn)
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (readerSettings.hideMenuButton)
            activity.getMenuButton().setImageDrawable(null);
        else
            activity.getMenuButton().setImageResource(R.drawable.ic_action_navigation_more_vert);

        // Only night mode tints the menu button. Day mode leaves the drawable's own colours.
        if (activity.isNightMode())
            activity.getMenuButton().setColorFilter(ContextCompat.getColor(activity, R.color.white_overlay_85));


        adapter.setScaleType(readerSettings.scaleType);
        adapter.setFitWidth(webMode);

        if (readerSettings.customBrightness) activity.getBrightnessControl().setBrightness(readerSettings.brightness);
        else activity.getBrightnessControl().resetBrightness();

        pager.setTapNavs(this.readerSettings.tapNavs);
        // Rebinds every visible page so a new scale type and fit-width mode take effect.
        adapter.notifyDataSetChanged();
    }

    /**
     * Title is the chapter name and chapter info joined by a colon. Progress starts at 0 until the
     * first idle scroll updates it.
     */
    private void setupToolbar() {
        activity.getMenuButton().setOnClickListener(this);
        activity.getMenuPanel().reset();

        activity.getMenuPanel().setTitleText(chapter.getChapterName() + ":" + chapter.getChapterInfo());
        activity.getMenuPanel().setCallback(this);
        activity.getMenuPanel().getmProgressBar().setProgress(0);
    }


    /**
     * Returns false until settings are loaded.
     */
    public boolean shouldHandleKey(int keyCode, KeyEvent event) {
        if (readerSettings == null) {
            return false;
        } else return readerSettings.volumeKeyNavigation && (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP);
    }

    /**
     * Returns true when the key moved a page or opened another chapter. Otherwise it returns
     * allowReaderHandleEvent unchanged, so the caller decides the default.
     */
    public boolean onKeyNavigation(int keyCode, KeyEvent event, boolean allowReaderHandleEvent) {

        if (keyCode == KeyEvent.KEYCODE_MENU) {

            // While the loader is visible the menu key does nothing, so the panel cannot open
            // before pages exist.
            if (activity.getLoader().getVisibility() == View.VISIBLE) return allowReaderHandleEvent;

            if (activity.getMenuPanel().isMenuVisible()) activity.getMenuPanel().hide();
            else activity.getMenuPanel().show();

            return allowReaderHandleEvent;
        }

        if (readerSettings == null || !readerSettings.volumeKeyNavigation) return allowReaderHandleEvent;

        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {

            // scrollToNext returns false at the last page. Only then is the next chapter opened.
            if (pager.scrollToNext(true)) {
                return true;
            } else {

                int previousSort = chapter.getSort();

                // The next chapter opens only while the current sort is below the last list index.
                // With 8 chapters, sort 6 opens chapterIndex + 1, and sort 7 lets the event fall
                // through.
                if (previousSort < mangaInfo.getChapters().size() - 1) {

                    Toast toast = Toast.makeText(activity, mangaInfo.getChapters().get(chapterIndex + 1).getChapterName(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP, 0, 0);
                    toast.show();

                    activity.getLoader().setVisibility(View.VISIBLE);
                    Intent intent = new Intent(activity, PageActivity.class);
                    intent.putExtra("mangaInfo", mangaInfo);
                    intent.putExtra("chapterTag", chapterIndex + 1);
                    // A forward move starts the next chapter at its saved page or at the first
                    // page.
                    intent.putExtra("isTOEND", false);
                    intent.putExtra("mangaSource", mangaSource);
                    // The list is reset before the new screen starts.
                    pages = new ArrayList<>();
                    activity.startActivity(intent);
                    return true;
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {

            if (pager.scrollToPrevious(true)) {
                return true;
            } else {

                int previousSort = chapter.getSort();

                // Going back from sort 0 is impossible. Otherwise the previous chapter opens with
                // isTOEND true, so it starts on its last page.
                if (previousSort > 0) {
                    activity.getLoader().setVisibility(View.VISIBLE);
                    Intent intent = new Intent(activity, PageActivity.class);
                    intent.putExtra("mangaInfo", mangaInfo);
                    intent.putExtra("chapterTag", chapterIndex - 1);
                    intent.putExtra("mangaSource", mangaSource);
                    intent.putExtra("isTOEND", true);
                    pages = new ArrayList<>();
                    activity.startActivity(intent);

                    Toast toast = Toast.makeText(activity, mangaInfo.getChapters().get(chapterIndex - 1).getChapterName(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP, 0, 0);
                    toast.show();

                    return true;
                }
            }
        }
        return allowReaderHandleEvent;
    }

    /**
     * Stops a running fling, e.g. before the screen is left.
     */
    public void stopScrolling() {
        pager.stopScroll();
    }


    /**
     * Stops all pending work: adapter image loads, prefetch handles, the chapter task and
     * PageLoadTask requests. Each is skipped when absent.
     */
    public void cancelLoads() {
        if (adapter != null) adapter.cancelLoading();

        cancelCancelables();

        if (pageLoader != null)
            pageLoader.cancel();

        cancelRequests();
    }

    //CallBack from Task Result


    @Override
    public void onPagesLoaded(ArrayList<MangaPage> arrayList) {

        // The loader is hidden first, and the incoming list replaces pages before the reader is
        // bound to it.
        activity.getLoader().setVisibility(View.GONE);
        pages = arrayList;

        // For a paginated source the list goes straight to the reader and imageOptions is rebuilt
        // with only the request parameters. Otherwise each page's HTML is fetched first to find
        // its image address.
        if (mangaProvider.paginated) {
            setupReader();
            ImageOptions.ParamsBuilder paramsBuilder = new ImageOptions.ParamsBuilder() {
                @Override
                public RequestParams buildParams(RequestParams params, ImageOptions options) {
                    params.setPriority(Priority.BG_NORMAL);
                    params.setCancelFast(true);
                    params.setUseCookie(true);
                    return params;
                }
            };

            imageOptions = new ImageOptions.Builder()
                    .setParamsBuilder(paramsBuilder)
                    .build();
        } else {

            // The requests are asynchronous, so setupReader binds the pages while they are still
            // pending, and each ImageSrcCallback later refreshes its own item.
            loadAllPages();
            setupReader();

        }
    }


    //if page from websource ,we just req  & parser,

    public void loadAllPages() {

        // Sends one GET per page URL. A response may be served from the HTTP cache within the
        // 86000 max age, and the loop index becomes the adapter position to refresh.
        for (int i = 0; i < pages.size(); i++) {

            RequestParams params = new RequestParams(pages.get(i).getPageURL());
            params.setCacheMaxAge(86000);
            x.http().get(params, new ImageSrcCallback(pages.get(i), i, false));
        }
    }

    /**
     * Handles the next chapter's page list. Only pages with no image address but a page URL are
     * fetched, and their callbacks are marked as preload, so the reader is not refreshed.
     */
    @Override
    public void onPreloadPagesLoaded(ArrayList<MangaPage> arrayList) {

        for (int i = 0; i < arrayList.size(); i++) {
            if (arrayList.get(i).getImgSrc() == null) {//if is null ,request from internet;
                if (arrayList.get(i).getPageURL() != null) {
                    RequestParams params = new RequestParams(arrayList.get(i).getPageURL());
                    params.setCacheMaxAge(86000);
                    x.http().get(params, new ImageSrcCallback(arrayList.get(i), i, true));
                }

            }
            if (BuildConfig.DEBUG) Log.d("PresenterPage", "this.nextChapter:" + arrayList);
        }

    }

    /**
     * Collects a page's HTML from the cache or the network and, once the request ends, extracts
     * the image address with the provider's selector.
     */
    private class ImageSrcCallback implements Callback.CacheCallback<String> {

        MangaPage page;
        int pageIndex;
        String html;
        boolean failed = false;
        boolean cancelled = false;
        private boolean fromPreload;

        @Override
        public boolean onCache(String data) {
            // Returning true accepts the cached HTML. A later success may bring null, and setHtml
            // then keeps the cached copy.
            return this.storeHtml(data);
        }

        @Override
        public void onSuccess(String data) {
            this.setHtml(data);
        }

        public ImageSrcCallback(MangaPage page, int pageIndex, boolean fromPreload) {
            this.page = page;
            this.pageIndex = pageIndex;
            this.fromPreload = fromPreload;
        }

        public boolean storeHtml(String htmlResult) {
            this.html = htmlResult;

            return true;
        }

        public void setHtml(String htmlResult) {

            if (htmlResult != null)
                this.html = htmlResult;
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            failed = true;
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            cancelled = true;
        }

        @Override
        public void onFinished() {


            // A failed or cancelled request leaves the page without an image address.
            if (failed || cancelled) return;


            Document doc = Jsoup.parse(html); //convert the string to html document
            // attr("src") returns the first matching element's src, or an empty string when
            // nothing matches, so url is never null here.
            Elements imgElms = doc.select(mangaProvider.imageSelector);

            String url = imgElms.attr("src");
            page.setImgSrc(url);


            // A normal load refreshes the page's own item. A preload only warms the image cache,
            // and only for pages numbered below 6, e.g. pages 0 to 5.
            if (!fromPreload)
                adapter.notifyItemChanged(pageIndex);
            else {

                if (page.getPageNumber() < 6) {

                    if (!url.isEmpty()) {
                        if (BuildConfig.DEBUG) Log.d("StringCacheCallback", url);

                        Callback.Cancelable cancelable = x.image().loadDrawable(url, imageOptions, null);

                        // The handle is kept so cancelCancelables can stop this warm-up as well.
                        PagePresenter.this.cancelables.add(cancelable);
                    }
                }
            }

        }
    }


    /**
     * Cancels each tracked PageLoadTask not yet cancelled, interrupting it if it is running.
     */
    public void cancelRequests() {

        if (pendingRequests == null) return;

        for (int i = 0; i < pendingRequests.size(); i++) {
            if (!pendingRequests.get(i).isCancelled())
                pendingRequests.get(i).cancel(true);
        }
    }

    /**
     * Image request handles from scroll prefetch and next-chapter warm-up, all cancelled together
     * by cancelCancelables.
     */
    private ArrayList<Callback.Cancelable> cancelables = new ArrayList<>();

    /**
     * The page number doubles as the adapter position of the page to redraw.
     */
    @Override
    public void onPageLoaded(MangaPage loadedPage) {
        adapter.notifyItemChanged(loadedPage.getPageNumber());
    }

    /**
     * Ensures the next chapter is requested at most once per presenter, however many prefetches
     * reach the end of the list.
     */
    boolean preloadedNext = false;

    @Override
    public void onPageError(MangaPage failPage) {

    }

    // The next chapter's pages arrive together through onPreloadPagesLoaded, so the page-by-page
    // preload reports need nothing here.
    @Override
    public void onPagePreloaded(MangaPage page) {
    }

    @Override
    public void onAllPagesLoaded() {
    }

    @Override
    public void onPreloadFinished() {
    }

    /**
     * Shows a snackbar and logs the error together with the chapter URL so the failing page list
     * can be traced.
     */
    @Override
    public void onLoadError(IOException error) {

        Snackbar.make(activity.getReader(), "Load Error", Snackbar.LENGTH_LONG)
                .setAction("Action", null).show();

        ErrorLogger.getInstance().log("Pageload:" + chapter.getChapterURL(), error);
    }

    /**
     * The panel's alpha follows the drag distance: delta -25 gives 0.5 and delta 50 gives 1. For
     * direction 2 the panel is laid out and shown if it was hidden.
     */
    @Override
    public void onOverScroll(int position, float delta) {
        if ((activity.getOverScrollPanel().getVisibility() == View.GONE)) {

            if (position == 2) {
                ((FrameLayout.LayoutParams) activity.getOverScrollText().getLayoutParams()).gravity = Gravity.CENTER;
                ((FrameLayout.LayoutParams) activity.getOverScrollArrow().getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                activity.getOverScrollPanel().setVisibility(View.VISIBLE);
            }
        }

        activity.getOverScrollPanel().setAlpha(Math.abs(delta / 50.0F));
    }

    @Override
    public void onOverScrollCancel(int position) {
        // Hiding the panel also makes onOverScrollEnd return early, so a cancelled drag never
        // changes chapter.
        activity.getOverScrollPanel().setVisibility(View.GONE);
    }

    /**
     * Sets the panel text from the logical direction and places the arrow for the physical edge.
     * The panel starts transparent until onOverScroll raises its alpha.
     */
    @Override
    public void onOverScrollStart(int direction) {

        int directionVector = computeDirection(direction);


        if (directionVector == -1) {
            if (prevChapter != null) {
                activity.getOverScrollText().setText("Previous:" + prevChapter.getChapterName());
            } else {
                activity.getOverScrollText().setText("This is First Chapter");
            }
        } else if (nextChapter == null)
            activity.getOverScrollText().setText("This is Last Chapter");
        else {
            activity.getOverScrollText().setText("Next:" + nextChapter.getChapterName());
        }

        activity.getOverScrollPanel().setAlpha(0);
        activity.getOverScrollPanel().setVisibility(View.VISIBLE);

        // Arrow placement per edge: 2 is top with no rotation, 0 is left at -90 degrees, 3 is
        // bottom at 180 degrees, and 1 is right at 90 degrees.
        if (direction == 2) {
            ((FrameLayout.LayoutParams) activity.getOverScrollText().getLayoutParams()).gravity = Gravity.CENTER;
            ((FrameLayout.LayoutParams) activity.getOverScrollArrow().getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            activity.getOverScrollArrow().setRotation(0);
        } else if (direction == 0) {
            ((FrameLayout.LayoutParams) activity.getOverScrollText().getLayoutParams()).gravity = Gravity.CENTER;
            ((FrameLayout.LayoutParams) activity.getOverScrollArrow().getLayoutParams()).gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            activity.getOverScrollArrow().setRotation(-90);
        } else if (direction == 3) {
            ((FrameLayout.LayoutParams) activity.getOverScrollText().getLayoutParams()).gravity = Gravity.CENTER;
            ((FrameLayout.LayoutParams) activity.getOverScrollArrow().getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            activity.getOverScrollArrow().setRotation(180);
        } else if (direction == 1) {
            ((FrameLayout.LayoutParams) activity.getOverScrollText().getLayoutParams()).gravity = Gravity.CENTER;
            ((FrameLayout.LayoutParams) activity.getOverScrollArrow().getLayoutParams()).gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            activity.getOverScrollArrow().setRotation(90);
        }
    }

    /**
     * Acts only when the panel is visible, that is after a start that was not cancelled. It stops
     * pending loads before leaving.
     */
    @Override
    public void onOverScrollEnd(int direction) {
        if (activity.getOverScrollPanel().getVisibility() != View.VISIBLE) return;
        activity.getOverScrollPanel().setVisibility(View.GONE);


        cancelLoads();
        int directionVector = computeDirection(direction);

        // At a boundary, with no previous chapter going back or no next chapter going forward, the
        // screen closes instead of opening a neighbour.
        if (directionVector == -1 && prevChapter == null ||
                directionVector == 1 && nextChapter == null) {
            activity.finish();
            return;
        }

        if (interstitialAd != null && interstitialAd.isLoaded()) {

            interstitialAd.show();
            // interadsShow counts up on each pass through this branch. Once it exceeds 20, both it
            // and closeAds go back to 0, so the banner comes back because closeAds drops below 3.
            // Starting from 0, the reset happens on the 22nd pass, when shows reads 21.
            int shows = activity.getApp().getPreferences().getInt("interadsShow", 0);

            if (shows > 20) {

                activity.getApp().getPreferences().edit().putInt("interadsShow", 0).commit();
                activity.getApp().getPreferences().edit().putInt("closeAds", 0).commit();

            } else {
                activity.getApp().getPreferences().edit().putInt("interadsShow", shows + 1).commit();
            }
        }

        activity.getLoader().setVisibility(View.VISIBLE);

        Intent intent = new Intent(activity, PageActivity.class);
        intent.putExtra("mangaInfo", mangaInfo);
        // The target index is the current index plus the direction, e.g. index 3 going back opens
        // index 2 with isTOEND true.
        intent.putExtra("chapterTag", chapterIndex + directionVector);
        intent.putExtra("mangaSource", mangaSource);

        if (directionVector == -1)
            intent.putExtra("isTOEND", true);

        else intent.putExtra("isTOEND", false);

        pages = new ArrayList<>();
        activity.startActivity(intent);

    }

    /**
     * Maps a physical edge to a chapter step. Edges 2 and 0 mean the previous chapter, and edges 1
     * and 3 mean the next chapter. A reversed pager swaps them, e.g. edge 0 reversed gives 1.
     */
    private int computeDirection(int direction) {
        if (direction == 2 || direction == 0) {
            return pager.isReversed() ? 1 : -1;

        } else {
            return pager.isReversed() ? -1 : 1;
        }
    }

    @Override
    public void onPageSwitched(final int oldPosition, final int newPosition) {

        if (BuildConfig.DEBUG) Log.d("PresenterPage", "oldPosition:" + oldPosition + " NewPos" + newPosition);

    }


    /**
     * The only view this listener handles is the menu button. Other ids are ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imageView_menu) {
            activity.getMenuPanel().show();
        }
    }

    /**
     * pos carries the selected item's id. currentReaderPos is read once so every action uses the
     * page shown when the menu was used.
     */
    @Override
    public void onMenuItemSelected(int pos, MenuItem m) {

        final int currentReaderPos = pager.getCurrentPosition();

        switch (pos) {

            // Pending loads are cancelled before the screen finishes.
            case android.R.id.home: {
                cancelLoads();

                activity.finish();

                break;
            }

            case android.R.id.title: {

                // The dialog and its adapter get the current index. Clicks come back through
                // onItemClick.
                chapterMenu = new PageChapterDialog(activity, chapterIndex, this.mangaInfo);

                ChapterListAdapter chapterAdapter = new ChapterListAdapter(mangaInfo, chapterIndex);
                chapterAdapter.setClickListener(this);

                chapterMenu.setAdapter(chapterAdapter);
                chapterMenu.populateList();

                break;
            }

            // The toggle flips the stored state. The button pair is then set for the favourite
            // case, matching the item that was pressed.
            case R.id.menuitem_favourite: {
                FavoriteToggle fav = new FavoriteToggle(activity.getApp().getDatabase(), mangaInfo);
                fav.toggle();
                activity.getMenuPanel().getmButtons()[1].setVisibility(View.GONE);
                activity.getMenuPanel().getmButtons()[2].setVisibility(View.VISIBLE);
                showMessage("Added To Favourite List");
                break;
            }
            case R.id.menuitem_unfavourite: {
                FavoriteToggle fav = new FavoriteToggle(activity.getApp().getDatabase(), mangaInfo);
                fav.toggle();
                activity.getMenuPanel().getmButtons()[1].setVisibility(View.VISIBLE);
                activity.getMenuPanel().getmButtons()[2].setVisibility(View.GONE);
                showMessage("Removed From  Favourite List");
                break;
            }

            // Both bookmark items share one call. The flag is true only for the add-bookmark item.
            case R.id.menuitem_bookmark:
            case R.id.menuitem_unbookmark:
                activity.getMenuPanel().setBookmarked(currentReaderPos, pos == R.id.menuitem_bookmark);
                break;

            case R.id.menuitem_thumblist: {
                // The dialog reports choices through onPageSelected and onPageChanged.
                ThumbsDialog dialog = new ThumbsDialog(activity, pages, currentReaderPos);
                dialog.setListener(this).show(currentReaderPos);
                break;
            }
            case R.id.nav_action_settings:
                // Opens settings at section 2 with request code 1299, so the activity can react to
                // the result.
                activity.startActivityForResult(new Intent(activity, SettingsActivity.class).putExtra("section", 2), 1299);
                break;

            case R.id.menuitem_rotation: {
                int o = activity.getResources().getConfiguration().orientation;
                // Flips orientation from the current configuration: landscape requests sensor
                // portrait, and anything else requests sensor landscape.
                activity.setRequestedOrientation(o == Configuration.ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            }

            case R.id.action_webmode:
                // The check mark is flipped by hand, then stored per manga and applied at once.
                m.setChecked(!m.isChecked());
                webMode = m.isChecked();
                MangaDbUtils.saveWebSetting(activity.getApp().getDatabase(), mangaInfo.getId(), webMode);

                applySettings();

                if (webMode) MessageDialog.showMessage(activity, R.string.tip_webtoon);


                break;

            case R.id.action_save:

                // The dialog reports its result through onDownloadFinished.
                new ChapterSelectDialog(activity, mangaInfo, mangaSource, chapterIndex).setListener(this);

                break;

            case R.id.action_save_image:
                // The image is saved only after the permission helper confirms the Pictures folder
                // is writable.
                if (StoragePermission.ensureWritable(activity, Environment.DIRECTORY_PICTURES))
                    saveImage(currentReaderPos);
                break;

            case R.id.action_save_more:
                // Marks chapters for caching starting at the current sort, off the main thread.
                new CacheChapterTask(activity.getApp().getDatabase(), mangaInfo).execute(chapter.getSort());
                break;

            default:
                break;

        }
    }

    /**
     * Copies the page's picture, from its file or from the image cache, into Pictures.
     */
    private void saveImage(int position) {
        MangaPage page = pages.get(position);
        // A local file is preferred when its path exists on disk. Otherwise the network image
        // address is used.
        String src = page.getLocal_path() != null && new File(page.getLocal_path()).exists() ? page.getLocal_path() : page.getImgSrc();
        x.image().loadFile(src, imageOptions, new Callback.CacheCallback<File>() {
            private File file;

            // A trusted cached file is followed by a null success.
            @Override
            public boolean onCache(File result) {
                file = result;
                return true;
            }

            @Override
            public void onSuccess(File result) {
                if (result != null) file = result;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel. The name is manga id, chapter sort and
                // one-based page, e.g. manga 12, sort 3, index 0 gives 12-3-1.jpg. A null file
                // reports the error message.
                File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        mangaInfo.getId() + "-" + chapter.getSort() + "-" + (position + 1) + ".jpg");
                if (file != null && FileUtil.copy(file.getPath(), saved.getPath())) showMessage("Saved to " + saved.getPath());
                else showMessage("Error Load page: " + (position + 1));
            }
        });
    }

    /**
     * Marks the chapters from a starting index to the end for caching in the background, then asks
     * the download service to fetch them, subject to network state.
     */
    class CacheChapterTask extends AsyncTask<Integer,Integer,Object>{

        private DbManager dbManager;
        private MangaInfo manga;
        /**
         * Counts the chapters marked. It is shown in the snackbar when the download starts.
         */
        private int loadedCount =0;
        public CacheChapterTask(DbManager manager, MangaInfo mangaInfo) {

            this.dbManager=manager;
            this.manga =mangaInfo;

        }

        @Override
        protected Object doInBackground(Integer... params) {

            return cacheChapters(params);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
           reportProgress(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Object result) {

            // Download action 1150 carries the manga and source ids as extras.
            Intent i = new Intent(activity, DownloadService.class);

            Bundle data = new Bundle();
            data.putInt("mangaInfoID", manga.getId());
            data.putInt("mangaSourceID", mangaSource.getId());
            i.putExtra("downloadAction", 1150);
            i.putExtras(data);

            // The add time and the incomplete flag are stored before the service starts. A
            // database failure is printed and does not stop the download request.
            manga.setAdd_cache_time(System.currentTimeMillis());
            manga.setComplete(false);

            try {
                activity.getApp().getDatabase().saveOrUpdate(manga);
            } catch (DbException e) {
                e.printStackTrace();
            }

            // No network shows a dialog. The wifi-only preference defaults to true, so the service
            // starts on mobile data only when the user turned that preference off.
            if (NetworkUtils.isNetworkAvailable(activity)) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
                boolean pref = sp.getBoolean("over_wifi_only_download", true);
                boolean onWifi = NetworkUtils.isWifiConnected(activity);
                if (pref) {
                    if (onWifi) {
                        activity.startService(i);
                        Snackbar.make(activity.getReader(), loadedCount + " Chapters will Download", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();

                    } else {
                        new NetworkDialog(activity).showNoWifi();
                    }
                } else {
                    activity.startService(i);

                }
            } else {
                new NetworkDialog(activity).showNoNetwork();
            }

        }

        /**
         * Forwards to the base AsyncTask implementation.
         */
        protected void reportProgress(Integer ...values){

            super.onProgressUpdate(values);
        }
        protected Object cacheChapters(Integer ...value){

            // The passed value is used as the first list index. With 12 chapters and a start of 5,
            // indices 5 to 11 are marked and loadedCount ends at 7.
            for (int i = value[0]; i < manga.getChapters().size(); i++) {

                Chapter chapter = manga.getChapters().get(i);
                chapter.setManga_info_id(manga.getId());

                MangaDbUtils.markChapterForCache(dbManager, chapter);
                loadedCount++;
            }

            return null;
        }
    }

    /**
     * The clicked view's tag holds the chapter index. No isTOEND extra is set, so the chapter
     * opens at its saved page.
     */
    @Override
    public void onItemClick(View view) {
        int pos = (Integer) view.getTag();
        Intent i = new Intent(activity, PageActivity.class);
        i.putExtra("mangaInfo", mangaInfo);
        i.putExtra("chapterTag", pos);
        i.putExtra("mangaSource", mangaSource);
        activity.getLoader().setVisibility(View.VISIBLE);

        // The dialog is dismissed before the new screen starts, so it does not remain attached to
        // this activity.
        chapterMenu.dismiss();
        activity.startActivity(i);
    }

    /**
     * The menu button follows the bars. The fullscreen flags need KitKat, which added immersive
     * sticky mode.
     */
    @Override
    public void onBarsToggled(boolean hidden) {
        activity.getMenuButton().setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View view = activity.getWindow().getDecorView();
            if (!hidden) {
                // When the bars are reported visible the window switches to immersive sticky
                // fullscreen. When they are hidden only the layout flags remain.
                view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            } else {
                view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
    }

    /**
     * The chosen thumbnail's item is redrawn before the reader jumps to it.
     */
    @Override
    public void onPageSelected(int i) {
        adapter.notifyItemChanged(i);
        pager.scrollToPosition(i);
    }


    @Override
    public void onPageChanged(int i) {
        pager.scrollToPosition(i);
    }


    /**
     * Snackbar accepts a custom duration in milliseconds, so messages stay for three seconds.
     */
    public void showMessage(String message) {
        Snackbar.make(activity.getReader(), message, 3000).show();
    }

    /**
     * Same download start as CacheChapterTask, but for the manga passed by the dialog, which
     * shadows the field, and with the dialog's chapter count.
     */
    @Override
    public void onDownloadFinished(int chaptersDownloaded, MangaInfo mangaInfo) {
        Intent i = new Intent(activity, DownloadService.class);

        Bundle data = new Bundle();
        data.putInt("mangaInfoID", mangaInfo.getId());
        data.putInt("mangaSourceID", mangaSource.getId());
        i.putExtra("downloadAction", 1150);
        i.putExtras(data);

        mangaInfo.setAdd_cache_time(System.currentTimeMillis());
        mangaInfo.setComplete(false);

        try {
            activity.getApp().getDatabase().saveOrUpdate(mangaInfo);
        } catch (DbException e) {
            e.printStackTrace();
        }

        if (NetworkUtils.isNetworkAvailable(activity)) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
            boolean pref = sp.getBoolean("over_wifi_only_download", true);
            boolean onWifi = NetworkUtils.isWifiConnected(activity);
            if (pref) {
                if (onWifi) {
                    activity.startService(i);
                    Snackbar.make(activity.getReader(), chaptersDownloaded + " Chapters will Download", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();

                } else {
                    new NetworkDialog(activity).showNoWifi();
                }
            } else {
                activity.startService(i);

            }
        } else {
            new NetworkDialog(activity).showNoNetwork();
        }
    }

    @Override
    public void onPageLoadFinished(int i) {
        if (this.reader.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && !reader.isComputingLayout()) {
        }
    }

    /**
     * The shown page number is one-based, e.g. index 4 is reported as page 5.
     */
    @Override
    public void onPageLoadFailed(int currentPageIndex) {


        showMessage("Error Load page: " + (currentPageIndex + 1) + ", Will use network load this page");

    }

    public void clearState() {

    }

    public void onEndHook() {


    }

    @Override
    public void onStartHook() {


    }

    @Override
    public void onStopHook() {


    }

    /**
     * Acts only after settings are loaded. It reads the brightness flag and value directly from
     * default preferences, and the value defaults to 0.
     */
    public void applyBrightness() {
        if (readerSettings != null) {
            if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("brightness", false))
                activity.getBrightnessControl().setBrightness(PreferenceManager.getDefaultSharedPreferences(activity).getInt("brightness_value", 0));
            else
                activity.getBrightnessControl().resetBrightness();

        }
    }

    /**
     * Warms the image cache ahead of the reader, starting two pages past the current one and
     * skipping pages without an address or already cached. The sixth eligible page raises the
     * count to 6 and returns, so at most five requests start per call. For example, current page 3
     * starts at index 5.
     */
    private void preloadImages(int currentPage) {

        int maxLoads = 6;
        int loadedCount = 0;

        for (int i = currentPage + 2; i < pages.size(); i++) {
            // if there isn't an imgSrc yet, so it can't be pre-loaded

            if (pages.get(i).getImgSrc() == null) continue;
            if (pages.get(i).getCached()) continue;

            if (++loadedCount >= maxLoads) return;

            if (BuildConfig.DEBUG)
                Log.d("perloadComplete:  ", " 开始: mangaPages.get(finalI).getPageNumber():" + pages.get(i).getPageNumber());

            final int finalI = i;

            Callback.Cancelable cancelable = x.image().loadDrawable(pages.get(i).getImgSrc(), imageOptions, new Callback.CommonCallback<Drawable>() {
                @Override
                public void onSuccess(Drawable drawable) {
                    showDrawable(drawable);
                }
                public void showDrawable(Drawable drawable) {

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                    // The page is marked cached whether or not the load succeeded, so it is not
                    // requested again by later prefetches.
                    if (pages != null && finalI < pages.size())
                        pages.get(finalI).setCached(true);

                    adapter.notifyItemChanged(finalI);

                    // Reaching either of the last two pages, e.g. index 18 or 19 of 20, triggers
                    // the next chapter's preload.
                    if (pages.size() - finalI <= 2) preloadNextChapter();

                }
            });

            cancelables.add(cancelable);

        }
    }


    /**
     * Cancels every stored handle that is not already cancelled. Null entries are skipped.
     */
    private void cancelCancelables() {
        for (int i = 0; i < cancelables.size(); i++) {
            if (cancelables.get(i) != null)
                if (!cancelables.get(i).isCancelled() && cancelables.get(i) != null)
                    cancelables.get(i).cancel();
        }
    }

    /**
     * Does nothing at the last chapter. Otherwise the source's image task for the next chapter is
     * started once.
     */
    private void preloadNextChapter() {

        if (nextChapter == null) return;

        if (!this.preloadedNext) {
            mangaProvider.createImageTask(mangaInfo, nextChapter);
            preloadedNext = true;
        }
    }
}
