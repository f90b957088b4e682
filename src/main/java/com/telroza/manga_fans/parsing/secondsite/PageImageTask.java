/*
 * Turns a chapter page's HTML into MangaPage entries, one per image under page_chapter, numbered
 * from 0. Only the image source and the number are set on each entry. The result is passed to
 * deliverList, which hands it to the source's task factory.
 */
package com.telroza.manga_fans.parsing.secondsite;

import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.source.task.PageListTask;
import com.telroza.manga_fans.sqlEntrity.MangaPage;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class PageImageTask extends PageListTask {
    public PageImageTask(BaseSource source, boolean checkUpdate) {
        super(source, checkUpdate);
    }

    @Override
    protected ArrayList<MangaPage> parseList(String... params) {
        if (params[0] == null || params[0].length() == 0) {
            return null;
        } else {
            ArrayList<MangaPage> pages = new ArrayList<>();
            String response = params[0];
            Document doc = Jsoup.parse(response);
            Elements list = doc.select(".page_chapter> img");

            // No image is skipped, so three images give pages 0 to 2. No images give an empty
            // list, not null, and deliverList then passes it on as loaded rather than as an error.
            for (int ic = 0; ic < list.size(); ic++) {
                String img = list.get(ic).attr("src");
                MangaPage page = new MangaPage();
                page.setImgSrc(img);
                page.setPageNumber(ic);
                pages.add(page);
            }
            return pages;
        }
    }

    /**
     * Does nothing when the source has no task factory. A null list is reported as a load error.
     * Otherwise checkUpdate picks onPreloadPagesLoaded over onPagesLoaded.
     */
    @Override
    protected void deliverList(ArrayList<MangaPage> mangaPages) {
        if (source.getTaskFactory() != null) {

            // Only null counts as an error, and parseList returns null only when the response is
            // null or empty.
            if (mangaPages == null) {
                source.getTaskFactory().onLoadError(new IOException("Load Error @BasePage"));
            } else {
                if (!checkUpdate) {
                    source.getTaskFactory().onPagesLoaded(mangaPages);
                } else {
                    source.getTaskFactory().onPreloadPagesLoaded(mangaPages);
                }
            }
        }
    }
}
