/*
 * Parses a manga list page into MangaInfo entries, one per media block, each tagged with the
 * task's source.
 */
package com.telroza.manga_fans.parser.secondary;

import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.source.task.PopularListTask;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MangaListTask extends PopularListTask {
    @Override
    protected Object doInBackground(Object[] o) {return parseList((String[])o);}

    public MangaListTask(BaseSource source) {
        super(source);
    }

    protected ArrayList<MangaInfo> parseList(String... strings) {
        // A null or empty argument array or a null first string yields null; an empty string
        // yields an empty list.
        if(strings==null||strings.length==0)return null;
        String res=strings[0];
        if(res==null)return null;
        Document doc= Jsoup.parse(res);
        Elements eli=doc.select("#mangalist > div>.media-manga");
        ArrayList<MangaInfo> mangas=new ArrayList<>();
        for(int i=0;i<eli.size();i++){
            Element elementItem=eli.get(i);
            String thumpURL=elementItem.select(".media-left>a>img").attr("src");
            String title=elementItem.select(".media-left>a>img").attr("alt");
            String mangaurl=elementItem.select(".media-left>a").attr("href");
            // The newest chapter label is the small text in the media heading and becomes the
            // first listInfo entry.
            String newchapter=elementItem.select(".media-body > h4 > small").text();
            MangaInfo info=new MangaInfo(mangaurl,title);
            info.setMangaSource(source.getSource());
            info.setThumpURL(thumpURL);
            info.setListInfo(new ArrayList<String>());
            info.getListInfo().add(newchapter);
            // The second listInfo entry is an empty string, so listInfo always has two entries.
            info.getListInfo().add("");
            mangas.add(info);
        }
        return mangas;
    }
}
