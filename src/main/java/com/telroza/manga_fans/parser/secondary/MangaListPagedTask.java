/*
 * Parses one page of a manga list into a new list of MangaInfo entries, one per media block,
 * without changing the source's start page.
 */
package com.telroza.manga_fans.parser.secondary;

import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.source.task.FavoriteListTask;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MangaListPagedTask extends FavoriteListTask {
    @Override
    protected Object doInBackground(Object[] o) {
        return parseListPaged((String[]) o);
    }

    public MangaListPagedTask(BaseSource source) {
        super(source);
    }

    protected ArrayList<MangaInfo> parseListPaged(String... strings) {
        // Null or empty HTML yields null; a page with no media blocks yields an empty list.
        if(strings[0]==null||
                strings[0].length()==0)return null;
        ArrayList<MangaInfo> mangas=new ArrayList<>();
        Document doc=Jsoup.parse(strings[0]);
        Elements eles=doc.select("#mangalist > div>.media-manga");
        for(int i=0;i<eles.size();i++){
            Element elementItem=eles.get(i);
            String thumpURL=elementItem.select(".media-left>a>img").attr("src");
            // The title comes from the thumbnail's alt text and the URL from the link around it.
            String title=elementItem.select(".media-left>a>img").attr("alt");
            String mangaurl=elementItem.select(".media-left>a").attr("href");
            String newchapter=elementItem.select(".media-body > h4 > small").text();
            MangaInfo info=new MangaInfo(mangaurl,title);
            info.setMangaSource(source.getSource());
            info.setThumpURL(thumpURL);
            info.setListInfo(new ArrayList<String>());
            info.getListInfo().add(newchapter);
            // An empty second entry keeps listInfo at two strings, the same shape as the series
            // lists, which carry a description in that slot.
            info.getListInfo().add("");
            mangas.add(info);
        }
        return mangas;
    }
}
