/*
 * Turns a reader page's HTML into MangaPage entries from the page-select dropdown: one http URL
 * per option except the last. Only page 0 gets its image source, read with the source's
 * imageSelector. Unlike the chapter variant, it sets no chapter id and no willCache.
 */
package com.telroza.manga_fans.parsing.mangatown;

import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.source.task.PageListTask;
import com.telroza.manga_fans.sqlEntrity.MangaPage;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class PageUrlListTask extends PageListTask {
    public PageUrlListTask(BaseSource source, boolean checkUpdate) {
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
            Elements elements = doc.select(".page_select > select > option");
            // With n options, pages 0 to n-2 are built. A dropdown with one option, or none, gives
            // an empty list rather than null.
            for (int i = 0; i < elements.size() - 1; i++) {
                Element ele = elements.get(i);
                String url = "http://" + ele.val();
                MangaPage page = new MangaPage();
                page.setPageURL(url);
                page.setPageNumber(i);
                if (i == 0) {
                    Elements img = doc.select(source.imageSelector);
                    page.setImgSrc(img.attr("src"));
                }
                pages.add(page);
            }
            return pages;
        }

    }
}
