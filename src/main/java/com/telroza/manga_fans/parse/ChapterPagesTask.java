/*
 * Turns a chapter reader page's HTML into its page records. Each option of the page dropdown
 * becomes one MangaPage with an absolute URL, its zero-based position, the owning chapter's id and
 * a will-cache flag of -1. Only the first page gets an image source, because only that image is
 * present in the given HTML.
 */
package com.telroza.manga_fans.parse;

import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.MangaPage;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * Manga Page
 * 获取Manga Pages任务
 */

public class ChapterPagesTask extends com.telroza.manga_fans.source.task.ChapterPagesTask {
    public ChapterPagesTask(BaseSource host, MangaInfo manga, Chapter chapter) {
        super(host, manga, chapter);

    }

    @Override
    protected ArrayList<MangaPage> parsePages(String... params) {
        // A missing or null argument yields null rather than an empty list, while a page with no
        // dropdown options yields an empty list.
        if (params == null || params.length == 0 || params[0] == null)
            return null;
        ArrayList<MangaPage> mangaPages = new ArrayList<MangaPage>();
        Document doc = Jsoup.parse(params[0]);
        Elements elements = doc.select("#pageMenu>option");
        for (int i = 0; i < elements.size(); i++) {
            String url = elements.get(i).attr("value");
            //将相对路径转变为绝对路径
            url = source.getSource().getMangaDemo() + url;
            MangaPage page = new MangaPage();
            page.setPageURL(url);
            if (i == 0) {
                String imgSrc = doc.select("#imgholder>a>img").attr("src");
                page.setImgSrc(imgSrc);
            }
            // Page numbers follow dropdown order, starting at 0.
            page.setPageNumber(i);
            page.setChapter_id(chapter.getId());
            page.setWillCache(-1);
            mangaPages.add(page);
        }
        return mangaPages;
    }
}
