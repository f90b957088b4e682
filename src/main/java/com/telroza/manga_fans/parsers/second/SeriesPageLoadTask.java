/*
 * Parses a series chapter's reader page into MangaPages, one per page-selector option numbered
 * from 0, each holding the option's URL. Only the first page also gets the viewer image source.
 * The untyped cancel and progress hooks are linked to typed helpers that call the base-class
 * versions.
 */
package com.telroza.manga_fans.parsers.second;

import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.source.task.PageListTask;
import com.telroza.manga_fans.sqlEntrity.MangaPage;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class SeriesPageLoadTask extends PageListTask {


    @Override
    protected Object doInBackground(Object[] objects) {
        return parseList((String[])objects);
    }

    @Override
    protected void onCancelled(Object o) {
        // The cancel hook casts the partial result to a page list before passing it up through
        // cancelWithPages.
        cancelWithPages((ArrayList<MangaPage>)o);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        // The cast requires the progress values to have been published as an Integer[].
        reportProgress((Integer[])values);
    }

    public SeriesPageLoadTask(BaseSource source, boolean checkUpdate) {
        super(source ,checkUpdate);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }


    protected void reportProgress(Integer... values) {
        super.onProgressUpdate(values);
    }

    protected void cancelWithPages(ArrayList<MangaPage> pages) {
        super.onCancelled(pages);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected ArrayList<MangaPage> parseList(String... result) {
        // Only null or empty markup gives null. Markup with no page selector gives an empty list.
        if (result[0] == null || result[0].length() == 0) {
            return null;
        }
        ArrayList<MangaPage> pages = new ArrayList<>();
        Document doc = Jsoup.parse(result[0]);
        Elements pagelist = doc.select("#asset_2>.page_select>option");
        for (int i = 0; i < pagelist.size(); i++) {
            String url = pagelist.get(i).attr("value");
            MangaPage page = new MangaPage();
            page.setPageURL(url);
            if (i==0){
                page.setImgSrc(doc.select("#manga_viewer>a>img").attr("src"));
            }
            // Unlike the chapter-pages parser, no chapter id or cache flag is set.
            page.setPageNumber(i);
            pages.add(page);
        }
        return pages;
    }

}
