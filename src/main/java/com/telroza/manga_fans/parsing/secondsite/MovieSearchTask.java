/*
 * Parses search result ".box" blocks into MangaInfo entries and adds them to the items list
 * inherited from FavoriteListTask. Each result gets a name, a thumbnail, the cover link's URL as
 * its address, and a two-entry listInfo whose first slot is empty and whose second holds the
 * summary text.
 */
package com.telroza.manga_fans.parsing.secondsite;

import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.source.task.FavoriteListTask;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MovieSearchTask extends FavoriteListTask {
    public MovieSearchTask(BaseSource source) {
        super(source);
    }

    @Override
    protected ArrayList<MangaInfo> parseFavorites(String... params) {
        // A null or empty response returns null and adds nothing to items.
        if (params[0] == null || params[0].length() == 0) {
            return null;
        } else {
            String response = params[0];
            Document document = Jsoup.parse(response);
            Elements list = document.select(".box");
            for(int i=0;i<list.size();i++){
                Element li = list.get(i);
                String mThumb = li.select("div.body > div.left > a > img").attr("src");
                String mName = li.select(".title>h2").text();
                String mURL=li.select("div.body > div.left > a").attr("href");
                String summary = li.select(".body >.right >.summary").text();
                MangaInfo manga = new MangaInfo(mURL,mName);
                manga.setMangaSource(source.getSource());
                manga.setThumpURL(mThumb);
                manga.setListInfo(new ArrayList<>());
                // An empty string fills slot 0, so the summary always sits at index 1 of listInfo.
                manga.getListInfo().add("");
                manga.getListInfo().add(summary);
                // Entries go into the inherited items list, which this method does not clear
                // first.
                items.add(manga);

            }
            return items;
        }
    }
}
