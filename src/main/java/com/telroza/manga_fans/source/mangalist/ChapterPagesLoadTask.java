/*
 * Turns a chapter's reader HTML into page records for the chapter task base class. There is one
 * record per image inside the viewer canvas anchors, each with an https source, a zero-based
 * number, the task's chapter id and willCache set to -1.
 */
package com.telroza.manga_fans.source.mangalist;

import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.source.task.ChapterPagesTask;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.MangaPage;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ChapterPagesLoadTask extends ChapterPagesTask {
    public ChapterPagesLoadTask(BaseSource source, MangaInfo mangaInfo, Chapter chapter) {
        super(source, mangaInfo, chapter);
    }

    @Override
    protected ArrayList<MangaPage> parsePages(String... params) {
        // A null params array, an empty array or a null first entry return null. Zero matching
        // images return an empty list.
        if (params == null || params.length == 0 || params[0] == null) {
            return null;
        }
        ArrayList<MangaPage> pages = new ArrayList<>();
        org.jsoup.nodes.Document document = Jsoup.parse(params[0]);
        // The reader's images, as PagesLoadTask reads them, numbered from 0 in document order.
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
            page.setChapter_id(chapter.getId());
            page.setWillCache(-1);
            pages.add(page);
        }
        return pages;
    }
}
