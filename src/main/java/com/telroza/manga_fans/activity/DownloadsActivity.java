package com.telroza.manga_fans.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.telroza.manga_fans.R;
import com.telroza.manga_fans.mainlist.DownloadListController;

/**
 * The download queue: each manga with its progress, pause and resume, and removal.
 * DownloadListController does the work once the download service is bound.
 */
public class DownloadsActivity extends BaseActivity {
    private DownloadListController controller;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloads);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.downloads);
        setupToolbar(toolbar);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        controller = new DownloadListController(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.downloads, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return controller.onMenuItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        controller.onResume();
    }

    @Override
    protected void onDestroy() {
        controller.unbindDownloadService();
        super.onDestroy();
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }
}
