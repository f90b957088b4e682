/*
 * Parses a manga detail page into one MangaInfo, with params[0] as the HTML and params[1] as the
 * manga URL, which is stored unchanged. The cover, title, summary and property table fields are
 * read by CSS selector. Each chapter table row after the first then becomes a Chapter, and the
 * chapter list is attached before the MangaInfo is returned.
 */
package com.telroza.manga_fans.parse;

import android.util.Log;

import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.source.task.MangaInfoTask;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.xutils.BuildConfig;

public class MangaDetailTask extends MangaInfoTask {
    public MangaDetailTask(BaseSource source) {
        super(source);
    }

    @Override
    protected MangaInfo parseInfo(String... params) {
        // Callers must also pass the manga URL as params[1], which is read without any length
        // check.
        if (params[0] == null || params[0].length() == 0)
            return null;
        String html = params[0];
        MangaInfo mangaInfo = new MangaInfo();
        mangaInfo.setMangaURL(params[1]);
        Document doc = Jsoup.parse(html);
        String imgSrc = doc.select("#mangaimg > img").attr("src");
        String mangaName = doc.select("#mangaproperties > h1").text();
        // Fields are picked by table row position (nth-child), in the page's row order: alternate
        // name, year, status, author, artist, reading type, genres. The label prefix is kept even
        // when the cell is empty, e.g. "Status:" alone.
        String mangaAlternate = "Altemate Name: " + doc.select("#mangaproperties > table > tbody > tr:nth-child(2) > td:nth-child(2)").text();
        String mangaStatus = "Status:" + doc.select("#mangaproperties > table > tbody > tr:nth-child(4) > td:nth-child(2)").text();
        String mangaYearsRelease = "Years of Release:" + doc.select("#mangaproperties > table > tbody > tr:nth-child(3) > td:nth-child(2)").text();
        String mangaGenres = "Genres:" + doc.select("#mangaproperties > table > tbody > tr:nth-child(8) > td:nth-child(2)").text();
        String mangaAuthors = "Authors:" + doc.select("#mangaproperties > table > tbody > tr:nth-child(5) > td:nth-child(2)").text();
        String mangaArtist = "Aritst:" + doc.select("#mangaproperties > table > tbody > tr:nth-child(6) > td:nth-child(2)").text();
        String mangaReadingType = "Rading Type:" + doc.select("#mangaproperties > table > tbody > tr:nth-child(7) > td:nth-child(2)").text();
        // The selection's text is an empty string when the element is absent, so a missing summary
        // stores "" and never null.
        String mangaSum = doc.select("#readmangasum").text();
        mangaInfo.setName(mangaName);
        mangaInfo.setThumpURL(imgSrc);
        mangaInfo.setReadType(mangaReadingType);
        mangaInfo.setaName(mangaAlternate);
        mangaInfo.setStatus(mangaStatus);
        mangaInfo.setYearsRelase(mangaYearsRelease);
        mangaInfo.setGenres(mangaGenres);
        mangaInfo.setArtist(mangaArtist);
        mangaInfo.setAuthor(mangaAuthors);
        mangaInfo.setSummary(mangaSum);
        // All rows of the chapter table are selected, and the loop below decides which of them
        // become chapters.
        Elements chapterElements = doc.select("#listing>tbody>tr");
        if (BuildConfig.DEBUG) Log.d("MangaPandaDetialTask", chapterElements.toString());
        ArrayList<Chapter> chapters = new ArrayList<>();
        // Starting at 1 skips the row at index 0, so the second row is the first chapter.
        for (int i = 1; i < chapterElements.size(); i++) {
            Element element = chapterElements.get(i);
            String chapter_url = element.select("td:nth-child(1)>a").attr("href");
            String chapter_name = element.select("td:nth-child(1)>a").text();
            // This takes the whole first cell's text, and removing the link text leaves only the
            // remainder. For example, a cell reading "Title 12 : Start" with link text "Title 12"
            // leaves " : Start".
            String chapter_no = element.select("td:nth-child(1)").text();
            chapter_no = chapter_no.replace(chapter_name, "");
            // The second cell's text is stored as the chapter's add time without any parsing.
            String chapter_from = element.select(" td:nth-child(2)").text();
            Chapter chapter = new Chapter();
            chapter.setAddTime(chapter_from);
            /**
             * 将相对路径转变成绝对路径
             */
            chapter_url = source.getSource().getMangaDemo() + chapter_url;
            chapter.setChapterURL(chapter_url);
            chapter.setChapterName(chapter_name);
            chapter.setChapterInfo(chapter_no);
            // Sort indexes run from 0 in table order: the row at index 1 gets 0, the row at index
            // 2 gets 1, and so on.
            chapter.setSort(i - 1);
            chapters.add(chapter);
        }
        mangaInfo.setChapters(chapters);
        return mangaInfo;
    }
}
