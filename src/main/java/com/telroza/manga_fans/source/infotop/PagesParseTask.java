/*
 * Extracts the #vungdoc images the same way as ChapterPagesParseTask, but for the page list task.
 * Pages carry only the image source and a zero-based number, and checkUpdate is handed to the base
 * class.
 */
package com.telroza.manga_fans.source.infotop;

import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.source.task.PageListTask;
import com.telroza.manga_fans.sqlEntrity.MangaPage;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class PagesParseTask extends PageListTask {

    public PagesParseTask(BaseSource source, boolean checkUpdate) {
        super(source, checkUpdate);
    }

    @Override
    protected ArrayList<MangaPage> parseList(String... params) {
        // Only a null or empty first entry returns null. params itself must be non-null and
        // non-empty here, since it is indexed before any check.
        if (params[0] == null || params[0].length() == 0) {
            return null;
        }
        ArrayList<MangaPage> pages = new ArrayList<>();
        org.jsoup.nodes.Document document = Jsoup.parse(params[0]);
        Elements select = document.select("#vungdoc>img");
        for(int i=0;i<select.size();i++){
            Element ele=select.get(i);
            final String imgSrc = ele.attr("src");
            MangaPage page=new MangaPage();
            page.setImgSrc(imgSrc);
            page.setPageNumber(i);
            pages.add(page);
        }
        return pages;
    }
}
