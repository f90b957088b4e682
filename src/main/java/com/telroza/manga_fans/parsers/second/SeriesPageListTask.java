/*
 * Parses one reader page of a chapter into a MangaPage for each option in the page selector,
 * numbered from 0. Each page takes its URL from the option value, is linked to the chapter's id
 * and gets a willCache of -1.
 */
package com.telroza.manga_fans.parsers.second;

import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.source.task.ChapterPagesTask;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.MangaPage;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class SeriesPageListTask extends ChapterPagesTask {


    @Override
    protected Object doInBackground(Object[] objects) {
        return parsePages((String[])objects);
    }


    public SeriesPageListTask(BaseSource source, MangaInfo mangaInfo, Chapter chapter) {
        super(source, mangaInfo, chapter);
    }

    @Override
    protected ArrayList<MangaPage> parsePages(String... result) {
        if (result == null || result.length == 0 || result[0] == null) {
            return null;
        }
        ArrayList<MangaPage> pages = new ArrayList<>();
        Document doc = Jsoup.parse(result[0]);
        Elements pagelist = doc.select("#asset_2>.page_select>option");
        for (int i = 0; i < pagelist.size(); i++) {
            String url = pagelist.get(i).attr("value");
            MangaPage page = new MangaPage();
            page.setPageURL(url);
            // Only page 0 gets an image source, taken from the viewer image in this document. The
            // other pages hold just their page URL.
            if (i == 0) {
                page.setImgSrc(doc.select("#manga_viewer>a>img").attr("src"));
            }

            page.setPageNumber(i);
            page.setChapter_id(chapter.getId());
            page.setWillCache(-1);
            pages.add(page);
        }
        return pages;
    }


}
