/*
 * Parses a results listing of manga cards into summary MangaInfo objects. Each card supplies a
 * thumbnail URL taken from its inline background style, a name, an absolute detail URL, and a
 * three-entry info list. Missing or empty HTML returns null, and a page with no matching cards
 * returns an empty list.
 */
package com.telroza.manga_fans.parse;

import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.source.task.PopularListTask;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * Manga列表任务
 * <p/>
 * 分析Manga基本数据任务
 */
public class MangaListTask extends PopularListTask {
    public MangaListTask(BaseSource source) {
        super(source);
    }

    @Override
    protected ArrayList<MangaInfo> parsePopular(String... params) {
        if (params[0] == null || params[0].length() == 0)
            return null;
        ArrayList<MangaInfo> results = new ArrayList<>();
        Document doc = Jsoup.parse(params[0]);
        Elements searchResults = doc.select("#mangaresults > .mangaresultitem > .mangaresultinner");
        for (int i = 0; i < searchResults.size(); i++) {
            String mangaThurl = searchResults.get(i).select(".imgsearchresults").attr("style");
            // Both replacements strip the CSS wrapper, so "background-image:url('a.jpg')" becomes
            // "a.jpg". A style written any other way is left partly or wholly intact.
            mangaThurl = mangaThurl.replace("background-image:url('", "");
            mangaThurl = mangaThurl.replace("')", "");
            String mangaName = searchResults.get(i).select(".result_info>.manga_name>div>h3>a").text();
            String mangaDetailURL = searchResults.get(i).select(".result_info>.manga_name>div>h3>a").attr("href");
            // The info list is always filled in the order author, type, genre, and an empty string
            // stands in for any field that is missing.
            ArrayList<String> listInfo = new ArrayList<>();
            listInfo.add(searchResults.get(i).select(".result_info>.manga_name >.author_name").text());
            listInfo.add(searchResults.get(i).select(".result_info>.manga_type").text());
            listInfo.add(searchResults.get(i).select(".result_info>.manga_genre").text());
            MangaInfo mangaInfo = new MangaInfo();
            mangaInfo.setName(mangaName);
            mangaInfo.setThumpURL(mangaThurl);
            mangaInfo.setListInfo(listInfo);
            /**
             * 将相对路径转变成绝对路径
             */
            mangaInfo.setMangaURL(source.getSource().getMangaDemo() + mangaDetailURL);
            results.add(mangaInfo);
        }
        return results;
    }
}
