/*
 * Parses a chapter's page markup into one MangaPage per image under .inner-page, numbered from 0
 * in document order. Each page is linked to the chapter passed to the constructor through its id,
 * and gets a willCache of -1.
 */
package com.telroza.manga_fans.parsers.first;

import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.source.task.ChapterPagesTask;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.MangaPage;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class ImagePageListTask extends ChapterPagesTask {


    @Override
    protected Object doInBackground(Object[] objects) {
        return parsePages((String[])objects);
    }

    public ImagePageListTask(BaseSource source, MangaInfo mangaInfo, Chapter chapter) {
        super(source, mangaInfo, chapter);
    }

    @Override
    protected ArrayList<MangaPage> parsePages(String... result) {
        // An empty but non-null string passes this check and gives an empty list, not null.
        if (result == null||result.length==0||result[0] == null){
            return null;
        }
        ArrayList<MangaPage> pages = new ArrayList<>();
        Document doc= Jsoup.parse(result[0]);
        Elements images=doc.select(".inner-page>img");
        for (int i = 0; i < images.size(); i++) {
            MangaPage page=new MangaPage();
            page.setImgSrc(images.get(i).attr("src"));
            page.setPageNumber(i);
            // chapter is the inherited field set through the constructor, and it must not be null
            // at this point.
            page.setChapter_id(chapter.getId());
            page.setWillCache(-1);
            pages.add(page);
        }
        return pages;
    }

}
