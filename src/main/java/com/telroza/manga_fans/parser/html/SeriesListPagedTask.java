/*
 * Parses one page of a series list into MangaInfo entries. It also records on the source a start
 * page derived from the pagination links.
 */
package com.telroza.manga_fans.parser.html;

import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.source.task.FavoriteListTask;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SeriesListPagedTask extends FavoriteListTask {
    @Override
    protected Object doInBackground(Object[] o) {return parseListPaged((String[])o);}

    public SeriesListPagedTask(BaseSource source) {
        super(source);
    }

    protected ArrayList<MangaInfo> parseListPaged(String... strings) {
        if(strings[0]==null||strings[0].length()==0)return null;
        Document doc= Jsoup.parse(strings[0]);
        Elements maxpage=doc.select(".pagination>li>a");
        // The start page is one less than the number of pagination links: five links give 4, while
        // one link or none gives 0.
        if(maxpage.size()>1){
            source.setStartPage(maxpage.size() - 1);
        } else {
            source.setStartPage(0);
        }
        Elements eli=doc.select(".series_list>ul>li");
        for(int i=0;i<eli.size();i++){
            Element elementItem=eli.get(i);
            String thumpURL=elementItem.select(".left_col>a>img").attr("src");
            String title=elementItem.select(".right_col > h3 > a").text();
            String mangaurl=elementItem.select(".right_col > h3 > a").attr("href");
            // The description drops its "[More]" marker. listInfo then holds the newest chapter
            // text at index 0 and this description at index 1.
            String desc=elementItem.select(".right_col>.descr").text().replace("[More]","");
            String newchapter=elementItem.select(".right_col > div:nth-child(3) > span:nth-child(1)").text();
            MangaInfo info=new MangaInfo(mangaurl,title);
            info.setMangaSource(source.getSource());
            info.setThumpURL(thumpURL);
            info.setListInfo(new ArrayList<String>());
            info.getListInfo().add(newchapter);
            info.getListInfo().add(desc);
            // Entries go into the task's items list, which this method never clears, so repeated
            // calls on one task add to the same list that it returns.
            items.add(info);
        }
        return items;
    }
}
