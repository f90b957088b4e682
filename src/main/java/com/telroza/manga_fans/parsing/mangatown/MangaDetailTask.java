/*
 * Builds a MangaInfo from a title's detail-page HTML in params[0] and stores params[1] as its URL.
 * Name, cover, score, alias, author, artist, status and genres come from fixed positions in the
 * detail_info block. The summary keeps its inner HTML. The chapter list is read back to front into
 * Chapter objects. When no chapters are found, a licensing notice naming the title is put in front
 * of the summary.
 */
package com.telroza.manga_fans.parsing.mangatown;

import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.source.task.MangaInfoTask;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * title info
 */
public class MangaDetailTask extends MangaInfoTask {

    public MangaDetailTask(BaseSource source) {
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
            String mName = document.select(".title-top").text();
            String mThumb = document.select("body > section > article > div > div > div.detail_info.clearfix > img").attr("src");
            String mScore = document.select("#rate > span").text();
            // Each nth-child index ties a field to one row of the info list: 3 alias, 5 genres, 6
            // author, 7 artist, 8 status. If the page reorders its rows, every field shifts.
            String mAlias = document.select("body > section > article > div > div > div.detail_info.clearfix > ul > li:nth-child(3)").text();
            String mAuthor = document.select("body > section > article > div > div > div.detail_info.clearfix > ul > li:nth-child(6)").text();
            String mStatus = document.select("body > section > article > div > div > div.detail_info.clearfix > ul > li:nth-child(8)").text();
            String mGenres = document.select("body > section > article > div > div > div.detail_info.clearfix > ul > li:nth-child(5)").text();
            String mSummary = document.select("#show").html();
            Elements chapters = document.select("body > section > article > div > div > div.chapter_content > ul.chapter_list > li");

            manga.setName(mName);
            manga.setThumpURL(mThumb);
            if (!mScore.isEmpty())
                manga.setScore((int) (Float.parseFloat(mScore) * 100));
            manga.setaName(mAlias);
            manga.setAuthor(mAuthor);
            manga.setStatus(mStatus);
            manga.setGenres(mGenres);
            manga.setArtist(document.select("body > section > article > div > div > div.detail_info.clearfix > ul > li:nth-child(7)").text());

            manga.setSummary(mSummary);

            ArrayList<Chapter> chapter_list = new ArrayList<>();
            // Walking backwards gives sort 0 to the last list item: with 3 items, c=2 gets sort 0
            // and c=0 gets sort 2.
            for (int c = chapters.size() - 1; c >= 0; c--) {
                Chapter ch = new Chapter();
                Element ele = chapters.get(c);
                ch.setAddTime(ele.select("span.time").text());
                ch.setChapterName(ele.select("a").text());
                ch.setChapterInfo(ele.select("span:nth-child(2)").text());
                // Only "http:" is prepended, so the href is expected to start with "//".
                ch.setChapterURL("http:" + ele.select("a").attr("href"));
                ch.setSort(chapters.size() - c - 1);
                chapter_list.add(ch);
            }
            manga.setChapters(chapter_list);
            // An empty chapter list is the only trigger for the notice, which is HTML placed ahead
            // of the summary's own inner HTML.
            if (chapter_list.size() == 0) {
                mSummary = "The series<a href=''>" + mName + "</a> has been licensed, it is not available in <a href='' textColor='red'>MangaTown.</a><br/>" + mSummary;
                manga.setSummary(mSummary);
            }

            return manga;
        }
    }
}
