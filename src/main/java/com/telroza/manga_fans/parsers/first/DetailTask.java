/*
 * Turns a detail page's HTML into a MangaInfo. result[0] holds the page markup and result[1] the
 * URL stored on the result. Header fields come from fixed CSS selectors, several of them prefixed
 * with a label. The chapter list is rebuilt so that the last list item on the page gets sort 0.
 * Missing or empty markup gives null instead of a MangaInfo.
 */
package com.telroza.manga_fans.parsers.first;

import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.source.task.MangaInfoTask;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class DetailTask extends MangaInfoTask {

    @Override
    protected Object doInBackground(Object[] objects) {
        // The cast works only when the argument array is really a String[], not just an Object[]
        // that holds strings.
        return parseInfo((String[])objects);
    }

    public DetailTask(BaseSource source) {
        super(source);

    }

    @Override
    protected MangaInfo parseInfo(String... result) {
        if (result[0] == null || result[0].length() == 0) {//说明无效链接
            return null;
        }
        String html = result[0];
        MangaInfo manga = new MangaInfo();
        manga.setMangaURL(result[1]);
        Document doc = Jsoup.parse(html);
        String thumpURL = doc.select(".row > div.col-md-4>img").attr("src");
        String name = doc.select("body > div.container.manga-info > div > div.col-md-8 > div > div:nth-child(1) > h5").text();
        // The label prefixes keep these fields from ever being empty. A selector that matches
        // nothing still gives, for example, "Type:", because jsoup returns an empty string when
        // nothing matches.
        String readType = "Type:" + doc.select(".media-body > div > div:nth-child(3)>.summary-content").text();
        String aName = "Alternative:" + doc.select("body > div.container.manga-info > div > div.col-md-8 > div > div:nth-child(1) > div.row > div.col-md-8 > dl > dd:nth-child(2)").text();
        String genres = "Genre(s):" + doc.select("body > div.container.manga-info > div > div.col-md-8 > div > div:nth-child(1) > div.row > div.col-md-8 > dl > dd:nth-child(6)").text();
        String author = "Author(s):" + doc.select("body > div.container.manga-info > div > div.col-md-8 > div > div:nth-child(1) > div.row > div.col-md-8 > dl > dd:nth-child(10)").text();
        String artist = "Artist(s):" + doc.select("body > div.container > div > div.col-md-8 > div > div > div:nth-child(2) > div.col-md-8 > dl > dd:nth-child(12)").text();
        // html() keeps the summary's inner markup instead of flattening it to plain text.
        String summary = doc.select("body > div.container.manga-info > div > div.col-md-8 > div > div:nth-child(1) > div.note.note-default.margin-top-15").html();
        manga.setThumpURL(thumpURL);
        manga.setName(name);
        manga.setReadType(readType);
        manga.setaName(aName);
        manga.setGenres(genres);
        manga.setAuthor(author);
        manga.setArtist(artist);
        manga.setSummary(summary);
        Elements chapters = doc.select("#chapter_list > ul > li");
        ArrayList<Chapter> chapterList = new ArrayList<>();
        Chapter ch = null;
        int chapterSize = chapters.size();
        // the page lists the newest chapter first, so walk it backwards
        for (int i = chapters.size() - 1; i >= 0; i--) {
            ch = new Chapter();
            // Sort counts up from the bottom of the list. With 3 items, i=2 gives 0, i=1 gives 1
            // and i=0 gives 2.
            ch.setSort(chapterSize-i-1);
            // "/all-pages" is added to each link, so the stored chapter URL differs from the href
            // on the page.
            ch.setChapterURL(chapters.get(i).select("a").attr("href") + "/all-pages");
            ch.setChapterName(chapters.get(i).select("a>.val").text());
            ch.setAddTime(chapters.get(i).select("a>.date").text());
            chapterList.add(ch);
        }
        manga.setChapters(chapterList);
        return manga;
    }
}
