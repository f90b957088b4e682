/*
 * Parses a listing page into MangaInfo entries, one per .row under .content-inner. Each entry
 * carries the thumbnail, title, detail URL and the source from the task's BaseSource. Two display
 * strings go into listInfo: index 0 holds the chapter text from the eighth dd, and index 1 the
 * genres from the fourth.
 */
package com.telroza.manga_fans.parsers.first;

import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.source.task.FavoriteListTask;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MangaContentTask extends FavoriteListTask {


    @Override
    protected Object doInBackground(Object[] objects) {
        return parseFavorites((String[])objects);
    }

    public MangaContentTask(BaseSource source) {
        super(source);
    }

    @Override
    protected ArrayList<MangaInfo> parseFavorites(String... result) {
        // Only result[0] is read, and null or empty markup returns null rather than an empty list.
        if (result[0] == null || result[0].length() == 0) {
            return null;
        }
        Document doc = Jsoup.parse(result[0]);

        Elements content = doc.select(".content>.content-inner>.row");
        for (int i = 0; i < content.size(); i++) {
            Element ele = content.get(i);
            String imgURL = ele.select(".col-md-4>a > img").attr("src");
            String name = ele.select(".col-md-4>a").attr("title");
            String mangaURL = ele.select(".col-md-4>a").attr("href");
            String chapterIn = ele.select(".dl-horizontal>dd:nth-child(8)").text();
            String genres = ele.select("div.col-md-8 > dl > dd:nth-child(4)").text();
            MangaInfo mangaInfo = new MangaInfo(mangaURL, name);
            mangaInfo.setMangaSource(source.getSource());
            mangaInfo.setThumpURL(imgURL);
            mangaInfo.setListInfo(new ArrayList<String>());
            mangaInfo.getListInfo().add(chapterIn);
            mangaInfo.getListInfo().add(genres);
            // Entries are added to the inherited items list, and that same list is returned.
            // Anything already in it stays ahead of the new rows.
            items.add(mangaInfo);
        }
        return items;
    }


}
