/*
 * Runs the downloads list screen: it binds to DownloadService and, once connected, takes the
 * service's manga list, sorts it with the most recently cached first, and builds the RecyclerView
 * adapter over it. It registers itself as the service callback, so progress events refresh the row
 * whose manga id matches. Row clicks open the detail screen, and the row button sends an action
 * code to the service, gated by network state and a Wi-Fi preference. A delete action mode
 * collects the checked rows and passes their ids to the binder. downloadBinder, mangaInfos and
 * adapter stay null until the service connects, so every path that uses them depends on that
 * connection having happened.
 */
package com.telroza.manga_fans.mainlist;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.telroza.manga_fans.R;
import com.telroza.manga_fans.activity.DownloadsActivity;
import com.telroza.manga_fans.activity.MangaDetailActivity;
import com.telroza.manga_fans.adapter.DownloadAdapter;
import com.telroza.manga_fans.ui.CacheClearDialog;
import com.telroza.manga_fans.ui.NetworkDialog;
import com.telroza.manga_fans.db.MangaDbUtils;
import com.telroza.manga_fans.service.DownloadService;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.MangaPage;
import com.telroza.manga_fans.sqlEntrity.MangaSource;
import com.telroza.manga_fans.util.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DownloadListController implements DownloadAdapter.DownloadListener, DownloadService.DownloadCallback {

    /**
     * Set only in onServiceConnected, so it is null until the bind completes.
     */
    private DownloadService.DownloadBinder downloadBinder;
    /**
     * List indices double as adapter positions; every position-based handler indexes this list
     * directly.
     */
    private ArrayList<MangaInfo> mangaInfos;
    DownloadsActivity activity;
    private final DownloadServiceConnection serviceConnection;
    /**
     * True from the action mode's creation until its destruction, and mirrored into the adapter to
     * show checkboxes.
     */
    public boolean selectionMode = false;
    private DownloadAdapter adapter;
    private ActionMode actionMode;

    public DownloadListController(DownloadsActivity activity) {
        this.activity = activity;
        Intent serviceIntent = new Intent(this.activity, DownloadService.class);
        serviceConnection = new DownloadServiceConnection();
        try {
            // Any exception from unbinding a connection that was never bound is swallowed, so
            // construction always reaches the bind.
            this.activity.unbindService(serviceConnection);
        } catch (Exception e) {

        }
        // BIND_AUTO_CREATE starts the service if needed; the binder arrives later, asynchronously,
        // in onServiceConnected.
        this.activity.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onMangaStarted(MangaInfo mangaInfo) {
        // findPositionById returns -1 for a manga not in the list, so events for unknown ids
        // refresh nothing.
        int position = findPositionById(mangaInfo.getId());
        if (position >= 0) adapter.notifyItemChanged(position);
    }

    @Override
    public void onPageDownloaded(MangaInfo mangaInfo, Chapter chapter, MangaPage page) {
        int position = findPositionById(mangaInfo.getId());
        if (position >= 0) adapter.notifyItemChanged(position);
    }

    @Override
    public void onChapterStarted(MangaInfo info, Chapter chapter) {
    }

    @Override
    public void onChapterFinished(MangaInfo mangaInfo, Chapter chapter) {
        int position = findPositionById(mangaInfo.getId());
        if (position >= 0) {
            adapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onMangaFinished(MangaInfo mangaInfo) {
    }

    @Override
    public void onMangaStopped(MangaInfo mangaInfo) {
        int position = findPositionById(mangaInfo.getId());
        if (position >= 0) adapter.notifyItemChanged(position);
    }

    @Override
    public void onMangaRemoved(int id) {
        // Only the removed id is known here, so the whole list is redrawn rather than a single
        // row.
        adapter.notifyDataSetChanged();
    }

    private class DownloadServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Registering the callback before building the list lets later service events reach
            // this controller.
            downloadBinder = (DownloadService.DownloadBinder) service;
            downloadBinder.setCallback(DownloadListController.this);
            mangaInfos = downloadBinder.getMangaInfos();
            System.out.println(mangaInfos);
            CacheTimeComparator cacheTimeComparator = new CacheTimeComparator();
            // Sorts in place, newest cache time first, before the adapter is built, so row
            // positions follow this order.
            Collections.sort(mangaInfos, cacheTimeComparator);
            //orders list by last add to cache
            System.out.println(mangaInfos);
            // The adapter is created only here, because it needs both the list and the binder.
            setupRecyclerView();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }

    /** Back in front, the screen takes the service's callbacks again from a detail screen. */
    public void onResume() {
        // The null check covers a resume that happens before the service has connected.
        if (downloadBinder != null) downloadBinder.setCallback(this);
    }

    public void unbindDownloadService() {
        activity.unbindService(serviceConnection);
    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        activity.getRecyclerView().setLayoutManager(layoutManager);
        adapter = new DownloadAdapter(mangaInfos, activity.getApp().filesPath, downloadBinder);
        // Every position starts unchecked, so the array has one false entry for each row, keyed 0
        // to size minus 1.
        SparseBooleanArray array = new SparseBooleanArray();
        for (int i = 0; i < mangaInfos.size(); i++) {
            array.put(i, false);
        }
        adapter.setCheckedItems(array);
        adapter.setListener(this);

        // With no item animator, the frequent notifyItemChanged calls from progress callbacks
        // redraw rows without a change animation.
        activity.getRecyclerView().setItemAnimator(null);
        activity.getRecyclerView().setAdapter(adapter);
    }

    @Override
    public void onItemClick(View view, int position) {
        MangaInfo info = mangaInfos.get(position);
        // The detail screen gets the database copy of the manga, and that copy's source id selects
        // the source.
        MangaInfo searchInfo = MangaDbUtils.findInfo(activity.getApp().getDatabase(), info);
        Intent detailActivityIntent = new Intent(activity, MangaDetailActivity.class);
        detailActivityIntent.putExtra("mangaInfo", searchInfo);
        detailActivityIntent.putExtra("mangaSource", MangaDbUtils.findSourceById(activity.getApp().getDatabase(), searchInfo.getManga_source_id()));
        activity.startActivity(detailActivityIntent);
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    @Override
    public void onButtonClick(View view, int position) {
        MangaInfo info = mangaInfos.get(position);
        MangaSource source = MangaDbUtils.findSourceById(activity.getApp().getDatabase(), info.getManga_source_id());
        Bundle downloadBundle = new Bundle();
        Intent downloadIntent = new Intent(activity, DownloadService.class);


        // Started or pending manga get action 1152 and only their id.
        if (info.getDownloadStaus() == MangaInfo.DOWNLOAD_START || info.getDownloadStaus() == MangaInfo.DOWNLOAD_PENDING) {
            downloadIntent.putExtra("downloadAction", 1152);
            downloadBundle.putInt("mangaInfoID", info.getId());
        }

        // A stopped or paused manga gets action 1150 plus its id and its source id.
        if (info.getDownloadStaus() == MangaInfo.DOWNLOAD_STOP_PAUSE) {
            downloadIntent.putExtra("downloadAction", 1150);
            downloadBundle.putInt("mangaInfoID", info.getId());
            downloadBundle.putInt("mangaSourceID", source.getId());
        }
        downloadIntent.putExtras(downloadBundle);

        // Action 1152 goes to the service with no network check. Any other status leaves no action
        // extra, so the default 0 also takes the network-checked branch.
        if (downloadIntent.getIntExtra("downloadAction", 0) == 1152) {
            activity.startService(downloadIntent);
        } else {
            if (NetworkUtils.isNetworkAvailable(activity)) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                // The default is true, so until the user changes the setting, a download starts
                // only over Wi-Fi; on mobile data the no-Wi-Fi dialog appears instead.
                boolean overWifi = prefs.getBoolean("over_wifi_only_download", true);
                boolean wiFi = NetworkUtils.isWifiConnected(activity);
                if (overWifi) {
                    if (wiFi) {
                        activity.startService(downloadIntent);
                    } else {
                        NetworkDialog dialog = new NetworkDialog(activity);
                        dialog.showNoWifi();
                    }
                } else {
                    activity.startService(downloadIntent);
                }
            } else {
                NetworkDialog dialog = new NetworkDialog(activity);
                dialog.showNoNetwork();
            }
        }
    }

    public boolean onMenuItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.delete_btn) {
            // The delete button opens the selection action mode; the returned mode is kept in
            // actionMode.
            actionMode = activity.startSupportActionMode(new DeleteActionModeCallback());
        }
        if (item.getItemId() == android.R.id.home) {
            activity.finish();
        }
        // Every item is reported as handled, including ones matched by neither branch.
        return true;
    }

    @Override
    public void onCheckedChange(View view, int position) {

    }

    public void onListReset() {

    }

    //Inner classes
    public class DeleteActionModeCallback implements ActionMode.Callback, CacheClearDialog.ConfirmCallback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Entering selection clears any earlier checks, with one false entry for each row.
            SparseBooleanArray array = new SparseBooleanArray();
            for (int i = 0; i < mangaInfos.size(); i++) {
                array.put(i, false);
            }
            adapter.setCheckedItems(array);
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.download_action_mode, menu);
            selectionMode = true;
            adapter.setShowCheckboxes(selectionMode);
            adapter.notifyDataSetChanged();
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.all_btn:
                    // Checks every row, then redraws so all checkboxes appear ticked.
                    adapter.checkAll();
                    adapter.notifyDataSetChanged();
                    CacheClearDialog cacheClearDialog = new CacheClearDialog(activity);
                    cacheClearDialog.setListener(this);
                    break;

                case R.id.delete_btn2:
                    CacheClearDialog cacheClearDialog2 = new CacheClearDialog(activity);
                    cacheClearDialog2.setListener(this);
                    break;
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            selectionMode = false;
            adapter.setShowCheckboxes(selectionMode);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onConfirm() {
            // get(i) reads by key, and the keys were put as positions 0 to n-1, so each checked
            // key i maps to mangaInfos index i.
            SparseBooleanArray mangasToRemove = adapter.getCheckedItems();
            ArrayList<Integer> mangaInfoIds = new ArrayList<Integer>();
            for (int i = 0; i < mangasToRemove.size(); i++) {
                if (mangasToRemove.get(i)) {
                    System.out.println("DELETE" + i);
                    // collect ids of checked manga
                    mangaInfoIds.add(mangaInfos.get(i).getId());
                }
                adapter.setCheckedItems(new SparseBooleanArray()); //wipes out the checks
                adapter.notifyDataSetChanged(); // notifies on redraw
            }
            // The binder receives the ids, not positions, so the list order at removal time does
            // not matter.
            downloadBinder.removeMangas(mangaInfoIds);
        }

        @Override
        public void onCancel() {
            // Checks are reset in place on the adapter's own array, so the dialog being cancelled
            // leaves every row unchecked.
            SparseBooleanArray checkedItems = adapter.getCheckedItems();
            for (int i = 0; i < checkedItems.size(); i++) {
                checkedItems.put(i, false);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Orders by add_cache_time descending; for times 500 and 300 it returns -1, so the 500 entry
     * sorts first, and equal times return 0.
     */
    class CacheTimeComparator implements Comparator {
        @Override
        public int compare(Object a, Object b) {
            MangaInfo mangaInfo1 = (MangaInfo) a;
            MangaInfo mangaInfo2 = (MangaInfo) b;
            if (mangaInfo1.getAdd_cache_time() > mangaInfo2.getAdd_cache_time()) return -1;
            if (mangaInfo1.getAdd_cache_time() == mangaInfo2.getAdd_cache_time()) return 0;
            return 1;
        }
    }

    /**
     * A linear scan returning the first index whose id matches, or -1 when none does or the list
     * is empty.
     */
    public int findPositionById(int id) {
        for (int i = 0; i < mangaInfos.size(); i++) {
            if (mangaInfos.get(i).getId() == id) return i;
        }
        return -1;
    }
}
