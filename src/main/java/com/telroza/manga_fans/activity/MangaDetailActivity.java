package com.telroza.manga_fans.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telroza.manga_fans.R;
import com.telroza.manga_fans.components.RatingView;
import com.telroza.manga_fans.mainlist.MangaDetailPresenter;

/**
 * A manga's details, summary and chapters. MangaDetailPresenter does the work; this screen holds
 * the views and forwards menu clicks, results and the lifecycle to it.
 */
public class MangaDetailActivity extends BaseActivity {
    private MangaDetailPresenter presenter;
    private ProgressBar progressBar;
    private ViewPager pager;
    private TabLayout tabs;
    private ImageView coverView;
    private TextView titleView, subtitleView, genresView, authorView, artistView, releaseView, statusView;
    private Toolbar menuToolbar;
    private RatingView ratingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manga_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setupToolbar(toolbar);
        presenter = new MangaDetailPresenter(this);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        pager = (ViewPager) findViewById(R.id.pager);
        tabs = (TabLayout) findViewById(R.id.tabs);
        coverView = (ImageView) findViewById(R.id.cover);
        titleView = (TextView) findViewById(R.id.title);
        subtitleView = (TextView) findViewById(R.id.subtitle);
        genresView = (TextView) findViewById(R.id.genres);
        authorView = (TextView) findViewById(R.id.author);
        artistView = (TextView) findViewById(R.id.artist);
        releaseView = (TextView) findViewById(R.id.release);
        statusView = (TextView) findViewById(R.id.status);
        ratingView = (RatingView) findViewById(R.id.ratingView);
        // The presenter reads the favourite and notify items by index from this menu; the toolbar
        // stays hidden until the manga is loaded.
        menuToolbar = (Toolbar) findViewById(R.id.menu_toolbar);
        menuToolbar.inflateMenu(R.menu.manga_detail);
        menuToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return presenter.onMenuItemSelected(item);
            }
        });
        presenter.onCreate();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return presenter.onMenuItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        presenter.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        presenter.onDestroy();
        super.onDestroy();
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public ViewPager getPager() {
        return pager;
    }

    public TabLayout getTabs() {
        return tabs;
    }

    public ImageView getCoverView() {
        return coverView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getSubtitleView() {
        return subtitleView;
    }

    public TextView getGenresView() {
        return genresView;
    }

    public TextView getAuthorView() {
        return authorView;
    }

    public TextView getArtistView() {
        return artistView;
    }

    public TextView getReleaseView() {
        return releaseView;
    }

    public TextView getStatusView() {
        return statusView;
    }

    public Toolbar getMenuToolbar() {
        return menuToolbar;
    }

    public RatingView getRatingView() {
        return ratingView;
    }
}
