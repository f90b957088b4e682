/*
 * Builds a MangaInfo for a series from its detail HTML, then fetches the chapter list over HTTP by
 * following pagination links page by page. The network calls are synchronous, so parseInfo blocks
 * its calling thread until every chapter page has loaded. Chapters from all pages are joined,
 * reversed and renumbered so sort runs from 0 to n-1. Any failure while fetching chapters makes
 * the whole result null.
 */
package com.telroza.manga_fans.parsers.second;

import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.source.task.MangaInfoTask;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;
import java.util.Collections;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SeriesDetailTask extends MangaInfoTask {
    private int currentPage = 1;


    @Override
    protected Object doInBackground(Object[] objects) {
        return parseInfo((String[])objects);
    }

    @Override
    protected void onCancelled(Object o) {
        // Sends the untyped cancel hook through finishCancel, casting the partial result to
        // MangaInfo.
        finishCancel((MangaInfo)o);
    }

    public SeriesDetailTask(BaseSource source) {
        super(source);
    }

    @Override
    protected MangaInfo parseInfo(String... result) {
        if (result[0] == null || result[0].length() == 0) {//说明无效链接
            return null;
        }
        String html = result[0];
        // result[1] serves both as the stored URL and as the first chapter page fetched, because
        // the chapter list is loaded again from the detail URL.
        String url = result[1];
        MangaInfo manga = new MangaInfo();
        manga.setMangaURL(result[1]);
        Document doc = Jsoup.parse(html);
        String thumpURL = doc.select("#series_image").attr("src");
        String name = doc.select("#series_info > div.right_col > h1").text();
        // The site's "Manga Titles:" label is rewritten so the stored text reads "Alternative
        // Name:".
        String aName = doc.select("#series_details > div:nth-child(1)").text().replace("Manga Titles:", "Alternative Name:");
        String yearsReleased = doc.select("#series_details > div:nth-child(4)").text();
        String authorAndArtist = doc.select("#series_details > div:nth-child(3)").text();
        String genres = doc.select("#series_details > div:nth-child(6)").text();
        String summary = doc.select("#full_notes").text();
        // Chapters load before any field is set, so a failure never returns a half-filled
        // MangaInfo.
        ArrayList<Chapter> chapters=loadChapters(url,new ArrayList<Chapter>());
        if (chapters == null) return null;
        manga.setThumpURL(thumpURL);
        manga.setName(name);
        manga.setYearsRelase(yearsReleased);
        manga.setaName(aName);
        manga.setGenres(genres);
        // The author and artist line is stored in the status field.
        manga.setStatus(authorAndArtist);
        manga.setSummary(summary);
        manga.setManga_source_id(source.getSource().getId());
        manga.setMangaSource(source.getSource());
        // Example: pages listing c3, c2 and then c1 give [c3,c2,c1]. Reversing yields [c1,c2,c3],
        // and the loop sets their sorts to 0, 1 and 2.
        Collections.reverse(chapters);
        for (int i = 0; i < chapters.size(); i++) {
            chapters.get(i).setSort(i);
        }
        manga.setChapters(chapters);

        return manga;
    }

    // fetches the chapter page and follows the last pagination link to collect the remaining chapters
    private ArrayList<Chapter> loadChapters(String url, ArrayList<Chapter> chapterList) {
        Document doc;
        // Any failure, including a network error partway through, is printed and returns null, so
        // no partial list passes for the whole one. Each further page adds one level of recursion.
        try {
            String content = x.http().getSync(new RequestParams(url), String.class);
            doc = Jsoup.parse(content);
            // The same list object is passed down through each recursive call and filled in place.
            chapterList = parseChapters(chapterList, doc);
            Elements pagination=doc.select(".pagination>li");
            if (pagination.size()>0){
                // Only the last pagination item is followed. When its anchor has no href, the
                // recursion stops and the collected list is returned.
                String nextUrl=pagination.get(pagination.size()-1).select("a").attr("href");
                if (nextUrl!=null&&!nextUrl.isEmpty()){
                    return loadChapters(nextUrl,chapterList);
                }else {
                    return chapterList;
                }

            }
            return chapterList;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return null;
        }
    }

    private ArrayList<Chapter> parseChapters(ArrayList<Chapter> chapterList, Document doc) {
        Elements chapters = doc.select("#chapters>ul>li");

        for (int i = 0; i < chapters.size(); i++) {
            Chapter ch = new Chapter();
            // Both sort values set in this loop are replaced when parseInfo renumbers the reversed
            // list.
            ch.setSort(chapters.size()-1-i);
            String chapterURL = chapters.get(i).select("a").attr("href");
            String chapterName = chapters.get(i).select("a").text();
            String addTime = chapters.get(i).select(".right_text").text();
            ch.setAddTime(addTime);
            ch.setChapterName(chapterName);
            ch.setChapterURL(chapterURL);
            ch.setSort(i-1);
            chapterList.add(ch);
        }
        return chapterList;
    }

    /**
     * Passes the cancelled MangaInfo, which may be null, to the base class's cancel handler.
     */
    protected void finishCancel(MangaInfo obj) {
       super.onCancelled(obj);
    }

}
