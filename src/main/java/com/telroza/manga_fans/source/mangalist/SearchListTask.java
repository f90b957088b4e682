/*
 * Parses a search results page into MangaInfo entries, one per table in the .manga-list items. The
 * URL and thumbnail get the getMangaDemo() string and "https:" prefixed. Each entry's list info
 * holds summary first, then update info.
 */
package com.telroza.manga_fans.source.mangalist;

import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.source.task.PopularListTask;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SearchListTask extends PopularListTask {
    public SearchListTask(BaseSource source) {
        super(source);
    }

    @Override
    protected ArrayList<MangaInfo> parsePopular(String... params) {
        // Null or empty HTML returns null, while a page with no result tables returns an empty
        // list.
        if ((params[0] == null || params[0].length() == 0)) return null;
        final String rawData = params[0];
        ArrayList<MangaInfo> popularMangaInfo = new ArrayList<>();
        org.jsoup.nodes.Document doc = Jsoup.parse(rawData);
        Elements mangas = doc.select(".manga-list >.item> table");
        for (int i = 0; i < mangas.size(); i++) {
            Element mangaEle = mangas.get(i);
            // The name comes from the thumbnail's alt attribute, so an item without an image gets
            // an empty name.
            String name = mangaEle.select("tbody > tr > td:nth-child(1) > a > img").attr("alt");
            String url = source.getSource().getMangaDemo() + mangaEle.select("tbody > tr > td:nth-child(1) > a").attr("href");
            String thumpURL = "https:" + mangaEle.select("tbody > tr > td:nth-child(1) > a > img").attr("src");
            String updateInfo = mangaEle.select("tbody > tr > td:nth-child(2) > div.info.radius > div:nth-child(1)").text();
            // The summary is the info box's div.field.last, and the update info two lines above is
            // its first div.
            String summary = mangaEle.select("tbody > tr > td:nth-child(2) > div.info.radius > div.field.last").text();
            MangaInfo info = new MangaInfo(url, name);
            info.setMangaSource(source.getSource());
            info.setThumpURL(thumpURL);
            info.setListInfo(new ArrayList<String>());
            info.getListInfo().add(summary);
            info.getListInfo().add(updateInfo);
            popularMangaInfo.add(info);
        }
        return popularMangaInfo;
    }


}
