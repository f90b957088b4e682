/*
 * Parses a series listing for favorites. It records the listing's page count on the shared
 * BaseSource and adds one MangaInfo per li under .series_list to the inherited items list. Each
 * entry carries the thumbnail, title, detail URL and source, and its listInfo holds author and
 * artist at index 0 and the description at index 1.
 */
package com.telroza.manga_fans.parsers.second;

import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.source.task.FavoriteListTask;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SeriesPagedListTask extends FavoriteListTask {


    @Override
    protected Object doInBackground(Object[] objects) {
        return parseFavorites((String[])objects);
    }

    public SeriesPagedListTask(BaseSource source) {
        super(source);
    }

    @Override
    protected ArrayList<MangaInfo> parseFavorites(String... result) {
        if (result[0] == null || result[0].length() == 0) {
            return null;
        }
        Document doc = Jsoup.parse(result[0]);
        Elements pages = doc.select(".pagination>li>a");
        // The start page is the number of pagination links minus one. For example, 5 links give 4,
        // while one link or none gives 0.
        if (pages.size() > 1) {
            source.setStartPage(pages.size() - 1);
        } else {
            source.setStartPage(0);
        }

        Elements mangas = doc.select(".series_list>ul>li");
        for (int i = 0; i < mangas.size(); i++) {
            Element title = mangas.get(i);
            String img = title.select(".left_col>a>img").attr("src");
            String name = title.select(".right_col > h3 > a").text();
            String detailURL = title.select(".right_col > h3 > a").attr("href");
            String desp = title.select(".right_col>.descr").text().replace("[More]", "");
            String authorAndartist=title.select(".right_col > div:nth-child(3) > span:nth-child(1)").text();
            MangaInfo manga=new MangaInfo(detailURL,name);
            manga.setMangaSource(source.getSource());
            manga.setThumpURL(img);
            manga.setListInfo(new ArrayList<String>());
            manga.getListInfo().add(authorAndartist);
            manga.getListInfo().add(desp);
            // Entries are added to the inherited items list, which is also the list returned; it
            // is not cleared here.
            items.add(manga);
        }
        return items;
    }


}
