/*
 * Parses a chapter page into MangaPage entries and hands them to the source's task factory.
 * doInBackground casts its arguments to String[] and passes them to parsePages. onPostExecute then
 * passes the result to deliverList. The checkUpdate flag given to the constructor picks which
 * factory callback gets the pages. A null result is reported as a load error.
 */
package com.telroza.manga_fans.source.paged;

import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.sqlEntrity.MangaPage;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class PageListTask extends com.telroza.manga_fans.source.task.PageListTask {
    private String baseURL;

    protected Object doInBackground(Object[] objects) {
        return parsePages((String[]) objects);
    }

    protected void onPostExecute(Object o) {
        deliverList((ArrayList<MangaPage>) o);
    }
    protected ArrayList<MangaPage> parsePages(String... strings) {
        if(strings[0]!=null&& strings[0].length()!=0) {
            ArrayList<MangaPage> pages = new ArrayList<>();
            Document doc = Jsoup.parse(strings[0]);
            // baseURL keeps the chapter URL with "1.html" removed, such as ".../c02/" from
            // ".../c02/1.html", and each option value plus ".html" is appended to it.
            baseURL = strings[1].replace("1.html", "");
            Elements elements = doc.select("#top_bar > div > div > select.m>option");
            // Unlike the chapter parser, every option is visited, including the last.
            for (int i = 0; i < elements.size(); i++) {
                String str = elements.get(i).attr("value") + ".html";
                MangaPage page = new MangaPage();
                page.setPageURL(baseURL + str);
                if (i == 0) {
                    // Only index 0 gets an image source, read from the reader image selector.
                    page.setImgSrc(doc.select(".read_img>a>img").attr("src"));
                }
                page.setPageNumber(i);
                // Value 0 is skipped but keeps its index, so later page numbers still match option
                // positions.
                if(!str.equals("0.html")){
                    pages.add(page);
                }
        }
            return pages;
    }
        return null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    public PageListTask(BaseSource source, boolean checkUpdate) {
        super(source, checkUpdate);
    }

    @Override
    protected void deliverList(ArrayList<MangaPage> result) {
        // With no task factory the result is dropped. With a factory, a null list becomes an
        // IOException sent to onLoadError, and a list goes to onPreloadPagesLoaded when
        // checkUpdate is set or to onPagesLoaded otherwise.
        if (source.getTaskFactory() != null) {
            if (result != null) {
               if(!checkUpdate) {
                   source.getTaskFactory().onPagesLoaded(result);
               }else{
                   source.getTaskFactory().onPreloadPagesLoaded(result);
               }
            } else {
                source.getTaskFactory().onLoadError(new IOException("Load Error"));
            }
        }
    }
}
