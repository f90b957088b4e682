/*
 * Parses a manga detail page from the scripted site layout into one MangaInfo. doInBackground
 * casts its arguments to String[] and passes them to parseMangaDetail. That method expects the
 * HTML first and the manga's URL second. Summary rows are read by their position inside the media
 * body. Chapters come from the chapter table's rows in reverse order.
 */
package com.telroza.manga_fans.source.scripted;

import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class DetailInfoTask extends com.telroza.manga_fans.source.task.MangaInfoTask {
    protected Object doInBackground(Object[] objects) {
        return parseMangaDetail((String[]) objects);
    }
    public DetailInfoTask(BaseSource source) {
        super(source);
    }
    protected MangaInfo parseMangaDetail(String... strings) {
        // Only the HTML is checked; the URL in the second element must also be present or reading
        // it throws.
        if (strings[0] != null && strings[0].length() != 0) {
            String html = strings[0];
            MangaInfo mangaInfo = new MangaInfo();
            mangaInfo.setMangaURL(strings[1]);
            Document doc = Jsoup.parse(html);
            String mCoverURL = doc.select(".media-left.cover-manga.infopage > a > img").attr("src");
            String mName = doc.select(".media-body > div > h1 > span:nth-child(2)").text();
            // Each labelled value gets its label as a prefix. A missing row still yields the bare
            // label, such as "Type:", instead of an empty string.
            String mType = "Type:" + doc.select(".media-body > div > div:nth-child(3)>.summary-content").text();
            String mAName = "Alternative:" + doc.select(".media-body > div > div:nth-child(4)>.summary-content").text();
            String mGenre = "Genre(s):" + doc.select(".media-body > div > div:nth-child(5)>.summary-content").text();
            String mAuthor = "Author(s):" + doc.select(".media-body > div > div:nth-child(6)>.summary-content").text();
            String mArtist = "Artist(s):" + doc.select(".media-body > div > div:nth-child(7)>.summary-content").text();
            String mRelease = "Release:" + doc.select(".media-body > div > div:nth-child(8)>.summary-content").text();
            // The summary keeps its inner HTML rather than plain text, and the full-path selector
            // matches only when every ancestor is at that exact position.
            String mSummary = doc.select("body > div.main-content > div:nth-child(9) > div.container > div > div.col-md-12.col-sm-12 > div.media.latest-manga.info-page > div.media-body.main-page.infopage > div.media-body > div > div.content-summary").html();
            mangaInfo.setThumpURL(mCoverURL);
            mangaInfo.setName(mName);
            mangaInfo.setReadType(mType);
            mangaInfo.setaName(mAName);
            mangaInfo.setGenres(mGenre);
            mangaInfo.setAuthor(mAuthor);
            mangaInfo.setArtist(mArtist);
            mangaInfo.setYearsRelase(mRelease);
            mangaInfo.setSummary(mSummary);
            Elements elements = doc.select("#chapter > table > tbody > tr");
            ArrayList<Chapter> chapters = new ArrayList<>();
            // The last table row gets sort 0: with four rows, j = 3 gets 0 and j = 0 gets 3.
            for (int j = elements.size() - 1; j >= 0; j--) {
                Chapter chapter = new Chapter();
                chapter.setSort(elements.size() - 1 - j);
                // The href is stored as found, with no scheme added.
                String cURL = elements.get(j).select(".readIcon > a").attr("href");
                chapter.setChapterURL(cURL);
                String text = elements.get(j).select(".readIcon > a").text();
                // "Chapter 5: The Return" gives name "Chapter 5" and info " The Return", leading
                // space kept. Text after a second colon is dropped, and text with no colon leaves
                // the info unset.
                String[] temp = text.split(":");
                chapter.setChapterName(temp[0]);
                if (temp.length >= 2)
                    chapter.setChapterInfo(temp[1]);
                // "timeago" selects elements by tag name, not by class.
                String addTime = elements.get(j).select("timeago").text();
                chapter.setAddTime(addTime);
                chapters.add(chapter);
            }
            mangaInfo.setChapters(chapters);
            return mangaInfo;
        }
        return null;
    }
}
