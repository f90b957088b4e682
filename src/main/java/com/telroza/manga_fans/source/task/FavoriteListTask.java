package com.telroza.manga_fans.source.task;

import android.os.AsyncTask;

import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Base favorites task. Subclasses override parseFavorites.
 */
public class FavoriteListTask extends AsyncTask {

    protected BaseSource source;
    protected ArrayList<MangaInfo> items = new ArrayList<MangaInfo>();

    protected Object doInBackground(Object[] params) {
        return parseFavorites((String[]) params);
    }

    protected void onPostExecute(Object o) {
        deliverFavorites((ArrayList) o);
    }

    public FavoriteListTask(BaseSource source) {
        this.source = source;
    }

    protected ArrayList<MangaInfo> parseFavorites(String... html) {
        return null;
    }

    /**
     * getFilter is called without a null check, so it must be set before the task finishes. A null
     * list becomes onSearchError, an empty list onNoResult, and anything else addResults.
     */
    protected void deliverFavorites(ArrayList<MangaInfo> data) {
        super.onPostExecute(data);
        if (data == null) {
            source.getFilter().onSearchError(new IOException("Load Error"));
            return;
        }
        if (data.size() == 0) {
            source.getFilter().onNoResult();
        } else {
            source.getFilter().addResults(data);
        }

    }

}
