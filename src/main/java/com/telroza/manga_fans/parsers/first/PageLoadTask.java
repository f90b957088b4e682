/*
 * Loads a chapter's image list and reports it to the source's task factory. The background step
 * parses the markup into MangaPages numbered from 0. The post-execute hook hands the list to
 * deliverList, which turns a null result into a load error and otherwise picks the callback by
 * checkUpdate.
 */
package com.telroza.manga_fans.parsers.first;

import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.source.task.PageListTask;
import com.telroza.manga_fans.sqlEntrity.MangaPage;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class PageLoadTask extends PageListTask {


    @Override
    protected Object doInBackground(Object[] objects) {
        return parseList((String[])objects);
    }

    @Override
    protected void onPostExecute(Object o) {
        // The cast is unchecked, but parseList only ever returns an ArrayList<MangaPage> or null.
        deliverList((ArrayList<MangaPage>) o);
    }

    public PageLoadTask(BaseSource source, boolean checkUpdate) {
        super(source, checkUpdate);
    }

    @Override
    protected ArrayList<MangaPage> parseList(String... result) {
        if (result[0] == null||result[0].length()==0){
            return null;
        }
        ArrayList<MangaPage> pages = new ArrayList<>();
        Document doc= Jsoup.parse(result[0]);
        Elements images=doc.select(".inner-page>img");
        for (int i = 0; i < images.size(); i++) {
            MangaPage page=new MangaPage();
            page.setImgSrc(images.get(i).attr("src"));
            // Unlike the chapter-pages parser, no chapter id or cache flag is set here.
            page.setPageNumber(i);
            pages.add(page);
        }
        return pages;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void deliverList(ArrayList<MangaPage> result) {
        // With no factory, the result is dropped without notice, even when it is null.
        if (source.getTaskFactory()==null){
            return;
        }
        if (result==null){
            source.getTaskFactory().onLoadError(new IOException("Load Error"));
            return;
        }
        // When checkUpdate is false the list is delivered as the pages to show; when true it is
        // delivered as preloaded pages.
        if (!checkUpdate){
            source.getTaskFactory().onPagesLoaded(result);
        }else {
            source.getTaskFactory().onPreloadPagesLoaded(result);
        }

    }
}
