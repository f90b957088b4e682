/*
 * Builds a MangaInfo from a series detail page. Metadata comes from fixed selectors. Chapters come
 * from the page itself and from each further pagination page, each fetched synchronously on the
 * background thread. Chapters from the extra pages are collected first, from the last button down
 * to index 1. The current page's chapters are appended after them, and the whole list is then
 * renumbered by position. A single failed fetch discards everything and yields null.
 */
package com.telroza.manga_fans.parser.html;

import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.source.task.MangaInfoTask;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MangaDetailTask extends MangaInfoTask {
    /**
     * The task arguments go straight to parseInfo as strings: the HTML first, the manga URL
     * second.
     */
    @Override
    protected Object doInBackground(Object[] o) {return parseInfo((String[])o);}

    public MangaDetailTask(BaseSource source) {
        super(source);
    }

    @Override
    protected MangaInfo parseInfo(String... params) {
        // Null or empty HTML returns null before params[1] is read.
        if (params[0]==null||params[0].length()==0)return null;
        String res=params[0];
        MangaInfo mangaInfo=new MangaInfo();
        mangaInfo.setMangaURL(params[1]);
        Document doc= Jsoup.parse(res);
        mangaInfo.setThumpURL(doc.select("#series_image").attr("src"));
        mangaInfo.setName(doc.select("#series_info > div.right_col > h1").text());
        // The first details row keeps its text but gets a new label, so the stored value still
        // starts with a label.
        mangaInfo.setaName(
                doc.select("#series_details > div:nth-child(1)").text()
                        .replace("Manga Titles:","Alternative Name:"));
        mangaInfo.setYearsRelase(
                doc.select("#series_details > div:nth-child(4)").text());
        mangaInfo.setStatus(doc
                .select("#series_details > div:nth-child(3)").text());
        mangaInfo.setGenres(
                doc.select("#series_details > div:nth-child(6)").text());
        mangaInfo.setSummary(doc.select("#full_notes").text());
        ArrayList<Chapter>chapters=new ArrayList<>();
        Elements pages=doc.select(".pagination>li>button");
        // Load the chapters of the other list pages, skipping the first one
        if(pages.size()>=1){
            // Runs from the last button down to index 1. With three buttons, index 2 is fetched
            // and then index 1; with one button nothing is fetched.
            for(int i=pages.size()-1;i>=1;i--){
                String url=pages.get(i).attr("href");
                RequestParams param = new RequestParams(url);
                // A response may be served from cache for up to 960 seconds (1000 ms times 960).
                param.setCacheMaxAge(1000L * 960);
                try {
                    String result = x.http().getSync(param, String.class);
                    Document doc2= Jsoup.parse(result);
                    chapters =parseChapters(chapters,doc2);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    // One failed page aborts the whole parse, so the caller gets null rather than
                    // a partial chapter list.
                    return null;
                }
            }
        }
        chapters=parseChapters(chapters,doc);
        mangaInfo.setManga_source_id(source.getSource().getId());
        mangaInfo.setMangaSource(source.getSource());
        // Renumbers chapters by list position and replaces any sort values set in parseChapters,
        // so chapters from the extra pages get the lowest numbers.
        for(int i=0;i<chapters.size();i++){
            chapters.get(i).setSort(i);
        }
        mangaInfo.setChapters(chapters);
    return  mangaInfo;
    }

    /**
     * Appends this document's chapter items to the given list in reverse document order, last item
     * first, and returns that same list.
     */
    private ArrayList<Chapter> parseChapters(ArrayList<Chapter>chapters,Document doc){
        Elements chapterItems=doc.select("#chapters>ul>li");
        for (int i = chapterItems.size() - 1; i >= 0; i--) {
            Chapter chapter = new Chapter();
            chapter.setSort(chapterItems.size() - 1 - i);
            String chaptername = chapterItems.get(i).select("a").text();
            String chapterurl = chapterItems.get(i).select("a")
                    .attr("href");
            chapter.setAddTime(chapterItems.get(i).select(".right_text").text());
            chapter.setChapterName(chaptername);
            chapter.setChapterURL(chapterurl);
            chapter.setSort(i-1);
            chapters.add(chapter);
        }
        return chapters;
    }
}
