/*
 * Reads every image under the page_chapter container and makes one MangaPage per image, numbered
 * from 0 in document order. Each page gets its image source directly, plus the chapter id and a
 * willCache of -1; no page URL is set.
 */
package com.telroza.manga_fans.parsing.secondsite;

import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.source.task.ChapterPagesTask;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.MangaPage;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class ChapterImageTask extends ChapterPagesTask {
    public ChapterImageTask(BaseSource source, MangaInfo mangaItem, Chapter chapter) {
        super(source, mangaItem, chapter);
    }

    @Override
    protected ArrayList<MangaPage> parsePages(String... params) {
        if (params[0] == null || params[0].length() == 0) {
            return null;
        } else {
            ArrayList<MangaPage> pages = new ArrayList<>();
            String response = params[0];
            Document doc = Jsoup.parse(response);
            Elements list = doc.select(".page_chapter> img");

            // No entry is skipped here, so three images give pages 0, 1 and 2. A page with no
            // matching images gives an empty list, not null.
            for (int ic = 0; ic < list.size(); ic++) {
                String img = list.get(ic).attr("src");
                MangaPage page = new MangaPage();
                page.setImgSrc(img);
                page.setPageNumber(ic);
                page.setChapter_id(chapter.getId());
                page.setWillCache(-1);
                pages.add(page);
            }
            return pages;
        }
    }
}
