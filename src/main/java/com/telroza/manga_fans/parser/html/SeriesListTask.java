/*
 * Parses a series list page into a new list of MangaInfo entries, one per list item, each tagged
 * with the task's source.
 */
package com.telroza.manga_fans.parser.html;

import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.source.task.PopularListTask;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SeriesListTask extends PopularListTask {
    @Override
    protected Object doInBackground(Object[] o) {return parseList((String[])o);}

    public SeriesListTask(BaseSource source) {
        super(source);
    }

    protected ArrayList<MangaInfo> parseList(String... strings) {
        // A missing or null first string yields null, while an empty string parses to an empty
        // list.
        if(strings==null||strings.length==0)return null;
        String res=strings[0];
        if(res==null)return null;
        Document doc= Jsoup.parse(res);
        Elements eli=doc.select(".series_list>ul>li");
        ArrayList<MangaInfo> mangas=new ArrayList<>();
        for(int i=0;i<eli.size();i++){
            Element elementItem=eli.get(i);
            String thumpURL=elementItem.select(".left_col>a>img").attr("src");
            String title=elementItem.select(".right_col > h3 > a").text();
            String mangaurl=elementItem.select(".right_col > h3 > a").attr("href");
            String desc=elementItem.select(".right_col>.descr").text().replace("[More]","");
            String newchapter=elementItem.select(".right_col > div:nth-child(3) > span:nth-child(1)").text();
            // The entry is built from the title link's href and text; an item with no link gets
            // empty strings, not null.
            MangaInfo info=new MangaInfo(mangaurl,title);
            info.setMangaSource(source.getSource());
            info.setThumpURL(thumpURL);
            // listInfo gets two strings: the newest chapter label first, then the description with
            // its "[More]" marker removed.
            info.setListInfo(new ArrayList<String>());
            info.getListInfo().add(newchapter);
            info.getListInfo().add(desc);
            mangas.add(info);
        }
        return mangas;
    }
}
