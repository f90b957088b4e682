/*
 * Turns a chapter page's HTML into that chapter's MangaPage list, one entry per option in the
 * page-select dropdown. Each option value becomes an http page URL. Only the first entry also gets
 * an image source, read from the same HTML with the source's imageSelector. Every entry is tagged
 * with the chapter id and a willCache of -1 before the list goes back to the ChapterPagesTask
 * base.
 */
package com.telroza.manga_fans.parsing.mangatown;

import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.source.task.ChapterPagesTask;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.MangaPage;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ChapterPageTask extends ChapterPagesTask {

    public ChapterPageTask(BaseSource source, MangaInfo mangaItem, Chapter chapter) {
        super(source, mangaItem, chapter);
    }

    @Override
    protected ArrayList<MangaPage> parsePages(String... params) {
        // Null or empty params, or a null first param, give null rather than an empty list.
        if (params == null||params.length==0) {
            return null;
        } else {
            if (params[0] == null) {
                return null;
            } else {
                ArrayList<MangaPage> pages = new ArrayList<>();
                String response = params[0];
                Document doc = Jsoup.parse(response);
                String chapterUrl=chapter.getChapterURL().replace("1.html","");
                Elements elements = doc.select("body > section > div:nth-child(1) > div.go_page.clearfix > div.page_select > select > option");
                // The last option is not turned into a page, so five options build pages 0 to 3,
                // and one option builds none.
                for (int i = 0; i < elements.size() - 1; i++) {
                    Element ele = elements.get(i);
                    String url ="http://"+ele.val();
                    MangaPage page = new MangaPage();
                    page.setPageURL(url);
                    page.setPageNumber(i);
                    // The image found in this HTML is attached to page 0 only; later pages carry
                    // only their URL.
                    if (i == 0) {
                        Elements img = doc.select(source.imageSelector);
                        page.setImgSrc(img.attr("src"));
                    }
                    page.setChapter_id(chapter.getId());
                    page.setWillCache(-1);
                    pages.add(page);
                }
                return pages;
            }
        }
    }
}
