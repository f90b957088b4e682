/*
 * Builds a MangaInfo from a title page's HTML in params[0] and stores params[1] as its URL. Each
 * text field is stored with a label prefix such as "Author(s):", so a missing element still gives
 * the bare label, not an empty string. Chapters from the chp_lst list are read back to front. Each
 * one gets a URL ending in "/all-pages", and its title is split on colons into name and info.
 */
package com.telroza.manga_fans.parsing.secondsite;

import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.source.task.MangaInfoTask;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * title info
 */
public class MovieDetailTask extends MangaInfoTask {

    public MovieDetailTask(BaseSource source) {
        super(source);
    }

    @Override
    protected MangaInfo parseInfo(String... params) {
        // Only params[0] is checked; a null or empty response returns null before params[1] is
        // read.
        if (params[0] == null || params[0].length() == 0) {
            return null;
        } else {
            String response = params[0];
            MangaInfo manga = new MangaInfo();

            manga.setMangaURL(params[1]);

            Document document = Jsoup.parse(response);
            String mThumb = document.select(".movie-meta > div > div > div.panel-body > div.col-md-3 > img").attr("src");
            String mName = document.select(".row.movie-meta > div > div > div.panel-heading.clearfix > h1").text();
            // Type and release are picked by position among the media-body rows (the third and the
            // eighth), so they depend on that row order.
            String mReadType = "Type:" + document.select(".media-body > div > div:nth-child(3)>.summary-content").text();
            String mAlias = "Alternative:" + document.select(".row.movie-meta > div > div > div.panel-body > div.col-md-9 > dl > dd:nth-child(2)").text();
            String mGenre = "Genre(s):" + document.select(".row.movie-meta > div > div > div.panel-body > div.col-md-9 > dl > dd:nth-child(6)").text();

            // Author and artist use long absolute paths from body and take only the first linked
            // name in each list.
            String mAuthor = "Author(s):" + document.select("body > div.content > div > div.col-single.col-md-8 > div > div > div:nth-child(2) > div > div > div.panel-body > ul > li.director > ul > li:nth-child(1) > a").text();
            String mArtist = "Artist(s):" + document.select("body > div.content > div > div.col-single.col-md-8 > div > div > div:nth-child(2) > div > div > div.panel-body > ul > li:nth-child(2) > ul > li:nth-child(1) > a").text();
            String mReleased = "Release:" + document.select(".media-body > div > div:nth-child(8)>.summary-content").text();
            String mSummary = document.select(".movie-meta > div > div > ul > li.list-group-item.movie-detail").text();

            manga.setThumpURL(mThumb);
            manga.setName(mName);
            manga.setReadType(mReadType);
            manga.setaName(mAlias);
            manga.setGenres(mGenre);
            manga.setAuthor(mAuthor);
            manga.setArtist(mArtist);
            manga.setYearsRelase(mReleased);
            manga.setSummary(mSummary);

            Elements chapters = document.select("ul.chp_lst>li");
            ArrayList<Chapter> chapter_list = new ArrayList<>();
            for (int c = chapters.size() - 1; c >= 0; c--) {
                Chapter ch = new Chapter();
                // Walking backwards gives sort 0 to the last list item: with four chapters, c=3
                // gets sort 0 and c=0 gets sort 3.
                ch.setSort(chapters.size() - 1 - c);
                // The href is used as given, with no scheme added, and "/all-pages" is appended to
                // form the stored chapter URL.
                ch.setChapterURL(chapters.get(c).select("a").attr("href") + "/all-pages");
                String title = chapters.get(c).select("a > span.val").text();
                // "Ch 12: The End" gives the name "Ch 12" and the info " The End", leading space
                // included. With no colon, only the name is set. Text after a second colon is
                // dropped.
                String[] ch_split = title.split(":");
                ch.setChapterName(ch_split[0]);
                if (ch_split.length >= 2)
                    ch.setChapterInfo(ch_split[1]);
                ch.setAddTime(chapters.get(c).select("a > span.dte").text());
                chapter_list.add(ch);
            }

            manga.setChapters(chapter_list);
            return manga;
        }
    }
}
