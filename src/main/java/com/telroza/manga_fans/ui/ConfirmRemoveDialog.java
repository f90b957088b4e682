/*
 * Confirmation dialog built and shown in its constructor. listFor chooses which MangaDbUtils
 * delete runs on yes, after which the row is dropped from the shared list and the adapter redraws;
 * cancel does nothing.
 */
package com.telroza.manga_fans.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.telroza.manga_fans.MyApp;
import com.telroza.manga_fans.R;
import com.telroza.manga_fans.adapter.MangaListAdapter;
import com.telroza.manga_fans.db.MangaDbUtils;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import org.xutils.DbManager;

import java.util.ArrayList;

/**
 * Asks before a manga leaves a saved list, and shows itself as soon as it is constructed. On yes
 * the record behind that list (read history 344, favourite 890, update notice 214) is deleted and
 * the row leaves the list.
 */
public class ConfirmRemoveDialog {

    public ConfirmRemoveDialog(final Activity activity, final int position, final int listFor,
                               final ArrayList<MangaInfo> mangaList, final MangaListAdapter adapter) {
        // Read at construction, so the message names this manga even if the list changes before
        // the user answers.
        final MangaInfo manga = mangaList.get(position);
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.confirm_remove, manga.getName()))
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DbManager db = ((MyApp) activity.getApplication()).getDatabase();
                        // A listFor outside 344, 890 and 214 deletes no record, yet the row below
                        // is still removed from the list.
                        switch (listFor) {
                            case 344:
                                MangaDbUtils.deleteHistory(db, manga.getId());
                                break;
                            case 890:
                                MangaDbUtils.deleteFavorite(db, manga.getId());
                                break;
                            case 214:
                                MangaDbUtils.deleteUpdateInfo(db, manga.getId());
                                break;
                        }
                        // Removes by the index captured at construction, so the list must not
                        // shift while the dialog is open; notifyDataSetChanged then redraws every
                        // row.
                        mangaList.remove(position);
                        adapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
