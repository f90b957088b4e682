/*
 * Parses the same paged list markup as the grid parser into MangaInfo entries for a
 * FavoriteListTask. doInBackground casts its arguments to String[] and passes them to
 * parseMangaList. On current page 0 the navigation bar also sets the source's start page. The
 * entries are added to the inherited items list instead of a list created here.
 */
package com.telroza.manga_fans.source.paged;

import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MangaListTask extends  com.telroza.manga_fans.source.task.FavoriteListTask {
    protected Object doInBackground(Object[] objects) {
        return parseMangaList((String[]) objects);
    }
    public MangaListTask(BaseSource source) {
        super(source);
    }
    protected ArrayList<MangaInfo> parseMangaList(String... strings) {
        if(strings[0]!=null&& strings[0].length()!=0) {
            Document doc = Jsoup.parse(strings[0]);
            // The page count is read only for page 0; later pages leave the start page as it is.
            if(source.getCurrentPage() == 0){
                Elements elePage = doc.select("#nav > ul>li");
                if(elePage.size()<=3)
                source.setStartPage(1);
                else{
                    // With more than three items, the second-to-last item's link text is the page
                    // count; an item reading "7" sets 7, and a non-number throws.
                    String str = elePage.get(elePage.size()-2).select("a").text();
                    int page = Integer.parseInt(str);
                    source.setStartPage(page);
                }
            }
            Elements elements = doc.select("#mangalist > ul > li");
            for (int i = 0; i < elements.size(); i++) {
                Element element = elements.get(i);
                String url = "http:" + element.select("a").attr("href");
                String iconURL = element.select("a> div>img").attr("src");
                String name = element.select(".manga_text > a").text();
                // The score, time and chapter lines are read by paragraph position inside
                // .manga_text, so they depend on the paragraph order in each item.
                String score = element.select(".manga_text> p:nth-child(2)>.rate").text();
                String time = element.select(".manga_text> p:nth-child(3)").attr("title");
                String chapterString = element.select(".manga_text> p:nth-child(4)").text();
                MangaInfo info = new MangaInfo(url, name);
                info.setThumpURL(iconURL);
                info.setMangaSource(source.getSource());
                try {
                    // A rate that fails to parse is only logged and the entry is still added
                    // without a score; a rate of "4" becomes 400.
                    info.setScore((int)(Float.parseFloat(score)*100));
                }catch (NumberFormatException e){
                    e.printStackTrace();
                }
                ArrayList<String> detailData = new ArrayList<>();
                detailData.add(chapterString);
                detailData.add(time);
                info.setListInfo(detailData);
                // items is not created in this method, so entries are appended to the inherited
                // list.
                items.add(info);
            }
            return items;
        }return null;
    }
}
