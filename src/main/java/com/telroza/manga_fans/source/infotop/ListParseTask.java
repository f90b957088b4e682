/*
 * Parses a listing page into MangaInfo entries, one per .list-truyen-item-wrap block. Each entry
 * gets the block's first link as URL, that link's title as name, an https thumbnail and a
 * two-entry list info.
 */
package com.telroza.manga_fans.source.infotop;

import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.source.task.PopularListTask;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ListParseTask extends PopularListTask {

    public ListParseTask(BaseSource source) {
        super(source);
    }

    @Override
    protected ArrayList<MangaInfo> parsePopular(String... params) {
        // Null or empty HTML returns null, while a page with no blocks returns an empty list.
        if((params[0]==null||params[0].length()==0))return null;
        final String rawData=params[0];
        ArrayList<MangaInfo> popularMangaInfo=new ArrayList<>();
        org.jsoup.nodes.Document doc = Jsoup.parse(rawData);
        Elements mangas = doc.select(".list-truyen-item-wrap");
        for(int i=0;i<mangas.size();i++){
            // Each block must hold an anchor, because first() returns null otherwise and the attr
            // call below would throw.
            Element mangaEle = mangas.get(i).select("a").first();
            String url=mangaEle.attr("href");
            String name = mangaEle.attr("title");
            String thumpURL=mangaEle.select("img").attr("src").replace("http:","https:");
            String updateInfo=mangas.get(i).select("div>.aye_icon").text();
            String summary=mangas.get(i).select("p").text();
            MangaInfo info=new MangaInfo(url,name);
            info.setMangaSource(source.getSource());
            info.setThumpURL(thumpURL);
            info.setListInfo(new ArrayList<String>());
            // List info order here is update text at index 0 and summary at index 1.
            // SearchListTask and PagedListTask store summary first instead.
            info.getListInfo().add(updateInfo);
            info.getListInfo().add(summary);
            popularMangaInfo.add(info);
        }
        return popularMangaInfo;
    }
}
