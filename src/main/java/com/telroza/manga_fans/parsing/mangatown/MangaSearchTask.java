/*
 * Parses a search results page into MangaInfo entries, adds each one to the items list inherited
 * from FavoriteListTask, and returns that list. Each result gives a name, an http URL, a
 * thumbnail, and a four-entry listInfo of genres, alias, author and status. It uses the listing
 * parser's per-item selectors but sets no score.
 */
package com.telroza.manga_fans.parsing.mangatown;

import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.source.task.FavoriteListTask;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MangaSearchTask extends FavoriteListTask {
    public MangaSearchTask(BaseSource source) {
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
            Elements list = document.select("body > section > article > div > div.manga_text_content.search_result > ul > li");


            for (int i = 0; i < list.size(); i++) {
                Element li = list.get(i);
                String mThumb = li.select("a>img").attr("src");
                String mName = li.select(".title>a").text();
                // The href gets only "http:" in front, so it is expected to start with "//".
                String mURL = "http:" + li.select(".title>a").attr("href");
                String mKeyword = li.select(".keyWord").text();//genres
                String mAlias = li.select("p:nth-child(5)").text();
                String mAuthor = li.select("p:nth-child(6)").text();
                String mStatus = li.select(" p:nth-child(8)").text();

                MangaInfo manga = new MangaInfo(mURL, mName);
                manga.setMangaSource(source.getSource());
                manga.setThumpURL(mThumb);
                manga.setListInfo(new ArrayList<>());
                manga.getListInfo().add(mKeyword);
                manga.getListInfo().add(mAlias);
                manga.getListInfo().add(mAuthor);
                manga.getListInfo().add(mStatus);
                // Results go into the inherited items list, not a fresh one, and this method never
                // clears that list first.
                items.add(manga);

            }
            return items;
        }
    }
}
