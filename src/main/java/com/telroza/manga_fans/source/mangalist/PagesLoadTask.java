/*
 * Parses the viewer canvas images of a reader page into zero-based MangaPage records with https
 * sources. deliverList is overridden so results reach the source's task factory callbacks instead
 * of the base class.
 */
package com.telroza.manga_fans.source.mangalist;

import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.source.task.PageListTask;
import com.telroza.manga_fans.sqlEntrity.MangaPage;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class PagesLoadTask extends PageListTask {
    public PagesLoadTask(BaseSource source, boolean checkUpdate) {
        super(source, checkUpdate);
    }

    @Override
    protected ArrayList<MangaPage> parseList(String... params) {
        // Null or empty HTML returns null, which deliverList reports to the task factory as a load
        // error.
        if ((params[0] == null || params[0].length() == 0)) {
            return null;
        }
        ArrayList<MangaPage> pages = new ArrayList<>();
        org.jsoup.nodes.Document document = Jsoup.parse(params[0]);
        Elements select = document.select(".viewer>.canvas>a> img");
        for (int i = 0; i < select.size(); i++) {
            Element ele = select.get(i);
            String imgSrc = ele.attr("src");
            // src may be protocol-relative or already absolute
            imgSrc = "https:" + imgSrc;
            imgSrc = imgSrc.replaceAll("https:https:", "https:");
            MangaPage page = new MangaPage();
            page.setImgSrc(imgSrc);
            page.setPageNumber(i);
            pages.add(page);
        }
        return pages;
    }

    @Override
    protected void deliverList(ArrayList<MangaPage> pages) {
        if (source.getTaskFactory() != null) {
            // Without a task factory nothing is delivered. A null list, from empty input, is
            // reported as an IOException. Otherwise checkUpdate picks the preload callback over
            // the loaded one.
            if (pages == null) {
                source.getTaskFactory().onLoadError(new IOException("Load Error @BasePage"));
            } else if (!checkUpdate) source.getTaskFactory().onPagesLoaded(pages);
            else source.getTaskFactory().onPreloadPagesLoaded(pages);
        }
    }
}
