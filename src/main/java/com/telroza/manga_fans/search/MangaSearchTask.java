/*
 * Parses a search results page into summary MangaInfo objects, one per result card. Each holds a
 * name, a thumbnail taken from the card's inline style, an absolute detail URL, and an info list
 * of author, type and genre. Missing or empty HTML returns null, and no matching cards returns an
 * empty list.
 */
package com.telroza.manga_fans.search;

import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.source.task.PopularListTask;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * 搜索任务
 */

public class MangaSearchTask extends PopularListTask {
    public MangaSearchTask(BaseSource source) {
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
            // The style wrapper is stripped, so "background-image:url('b.jpg')" yields "b.jpg".
            // Styles in another form are left partly unstripped.
            mangaThurl = mangaThurl.replace("background-image:url('", "");
            mangaThurl = mangaThurl.replace("')", "");
            String mangaName = searchResults.get(i).select(".result_info>.manga_name>div>h3>a").text();
            String mangaDetailURL = searchResults.get(i).select(".result_info>.manga_name>div>h3>a").attr("href");
            // Entries are added in a fixed order of author, type, genre, each being "" when its
            // element is absent.
            ArrayList<String> listInfo = new ArrayList<>();
            listInfo.add(searchResults.get(i).select(".result_info>.manga_name >.author_name").text());
            listInfo.add(searchResults.get(i).select(".result_info>.manga_type").text());
            listInfo.add(searchResults.get(i).select(".result_info>.manga_genre").text());
            MangaInfo mangaInfo = new MangaInfo();
            mangaInfo.setName(mangaName);
            mangaInfo.setThumpURL(mangaThurl);
            mangaInfo.setListInfo(listInfo);
            // The relative href is made absolute by prefixing the source's getMangaDemo value.
            mangaInfo.setMangaURL(source.getSource().getMangaDemo() + mangaDetailURL);
            results.add(mangaInfo);
        }
        return results;
    }
}
