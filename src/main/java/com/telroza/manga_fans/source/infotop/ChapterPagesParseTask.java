/*
 * Turns a chapter's reader HTML into page records for the chapter task base class. Each image
 * directly under the element with id vungdoc becomes one page, numbered in document order and tied
 * to the task's chapter through its id.
 */
package com.telroza.manga_fans.source.infotop;

import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.source.task.ChapterPagesTask;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.MangaPage;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ChapterPagesParseTask extends ChapterPagesTask {


    public ChapterPagesParseTask(BaseSource source, MangaInfo mangaInfo, Chapter chapter) {
        super(source, mangaInfo, chapter);
    }


    @Override
    protected ArrayList<MangaPage> parsePages(String... params) {
        // A null params array, an empty array or a null first entry each return null. HTML with no
        // matching images returns an empty list instead.
        if (params == null || params.length == 0 || params[0] == null) {
            return null;
        }
        ArrayList<MangaPage> pages = new ArrayList<>();
        org.jsoup.nodes.Document document = Jsoup.parse(params[0]);
        Elements select = document.select("#vungdoc>img");
        for (int i = 0; i < select.size(); i++) {
            Element ele = select.get(i);
            final String imgSrc = ele.attr("src");
            MangaPage page = new MangaPage();
            page.setImgSrc(imgSrc);
            // Numbering starts at 0, so the third image found gets page number 2.
            page.setPageNumber(i);
            page.setChapter_id(chapter.getId());
            page.setWillCache(-1);
            pages.add(page);
        }
        return pages;
    }

}
