/*
 * Builds one MangaInfo from a manga's detail page HTML in params[0] and its URL in params[1].
 * Header fields come from the list items of the info block, the summary from #noidungm as raw
 * HTML, and the score from the rating text. The chapter rows are walked backwards so the resulting
 * Chapter list runs oldest first, with sort counting up from 0.
 */
package com.telroza.manga_fans.source.infotop;

import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.source.task.MangaInfoTask;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class InfoParseTask extends MangaInfoTask {

    public InfoParseTask(BaseSource source) {
        super(source);
    }

    @Override
    protected MangaInfo parseInfo(String... params) {
        // Only a null or empty first entry returns null. params[1] is read right after, so callers
        // must pass at least two entries.
        if (params[0] == null || params[0].length() == 0) {
            return null;
        }
        final String rawData=params[0];
        MangaInfo mangaInfo=new MangaInfo();
        mangaInfo.setMangaURL(params[1]);
        org.jsoup.nodes.Document doc = Jsoup.parse(rawData);
        Elements infoTop = doc.select(".manga-info-top");
        String thumpURL = infoTop.select(".manga-info-pic>img").attr("src").replace("http:","https:");
        mangaInfo.setThumpURL(thumpURL);
        Elements textLi = infoTop.select(".manga-info-text>li");
        String summary=doc.select("#noidungm").html();
        mangaInfo.setSummary(summary);
        // List items are read by fixed position: 0 gives name and alternative name, 1 author, 2
        // status, 3 release, 4 artist and 6 genres, with item 5 unused. Fewer than seven items
        // makes get throw IndexOutOfBoundsException.
        mangaInfo.setName(textLi.get(0).select("h1").text());
        mangaInfo.setAuthor(textLi.get(1).text());
        mangaInfo.setStatus(textLi.get(2).text());
        mangaInfo.setYearsRelase(textLi.get(3).text());
        mangaInfo.setArtist(textLi.get(4).text());
        mangaInfo.setaName(textLi.get(0).select(".story-alternative").text());
        mangaInfo.setGenres(textLi.get(6).text());
        // The rating text is parsed as a float, scaled by 100 and truncated, so "4.56" is stored
        // as 456. Empty or non-numeric text makes parseFloat throw NumberFormatException.
        mangaInfo.setScore((int) (Float.parseFloat(
                doc.select("#rate_row_cmd > em > em:nth-child(2) > em > em:nth-child(1)").text()
                )*100));
        Elements chapters = doc.select("#chapter > .manga-info-chapter > div.chapter-list >.row");
        ArrayList<Chapter> mChapters=new ArrayList<>();
        // the site lists the newest chapter first
        for(int i=chapters.size()-1;i>=0;i--){
            Element chapterEle = chapters.get(i);
            String url=chapterEle.select("span").get(0).select("a").attr("href");
            // The link text is split on colons: the first part is the name and the second is the
            // info. For example, "Chapter 5: The End" gives "Chapter 5" and " The End" with its
            // leading space. Text after a second colon is dropped.
            String[] textSplit = chapterEle.select("span").get(0).select("a").text().split(":");
            String name=textSplit[0];
            String info="";
            if(textSplit.length>=2)info=textSplit[1];
            // The third span of the row holds the added time.
            String addTime=chapterEle.select("span").get(2).text();
            Chapter chapter=new Chapter();
            chapter.setAddTime(addTime);
            chapter.setChapterName(name);
            chapter.setChapterInfo(info);
            chapter.setChapterURL(url);
            // Sort rises as i falls: with 10 rows, row 9 gets 0 and row 0 gets 9.
            chapter.setSort(chapters.size()-i-1);
            mChapters.add(chapter);
        }
        mangaInfo.setChapters(mChapters);
        System.out.println(mangaInfo);
        return mangaInfo;
    }
}
