/*
 * Base AsyncTask for parsing a manga's detail page off the UI thread and reporting the result to
 * two optional listeners on the source. Subclasses override parseInfo, and a null result counts as
 * failure. The download listener gets showLoadError or onMangaLoaded. The page handler gets
 * onRefreshError or onMangaRefreshed. Each listener is checked on its own, so both, one or neither
 * may be told.
 */
package com.telroza.manga_fans.source.task;

import android.os.AsyncTask;

import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.io.IOException;

public class MangaInfoTask extends AsyncTask {

    /**
     * Holds the second execute argument, the page URL, so error messages can name it. It stays
     * empty when only HTML is passed.
     */
    String detail = "";
    protected BaseSource source;

    protected Object doInBackground(Object[] params) {
        return parseInfo((String[]) params);
    }

    protected void onPostExecute(Object o) {
        deliverInfo((MangaInfo) o);
    }

    public MangaInfoTask(BaseSource source) {
        this.source = source;
    }

    protected MangaInfo parseInfo(String... params) {

        // Only set when a subclass calls this base method; an override that skips it leaves detail
        // empty.
        if (params.length > 1) {
            detail = params[1];
        }

        return null;
    }

    protected void deliverInfo(MangaInfo mangaInfo) {
        // Both branches run in turn, so one result can reach both listeners.
        if (this.source.getDownloadListener() != null) {
            if (mangaInfo == null) {
                this.source.getDownloadListener().showLoadError(new IOException("Load Error Detial " + " @ BASE DEITAL" + detail));
            } else {
                this.source.getDownloadListener().onMangaLoaded(mangaInfo);
            }
        }
        if (this.source.getPageHandler() != null) {
            if (mangaInfo == null) {
                this.source.getPageHandler().onRefreshError(new IOException(" check Update Error Detial " + " @ BASE DEITAL" + detail));
            } else {
                this.source.getPageHandler().onMangaRefreshed(mangaInfo);
            }
        }
        super.onPostExecute(mangaInfo);
    }
}
