/*
 * Parses a paged manga grid into MangaInfo entries, each with URL, name, thumbnail, source, score
 * and two list lines. doInBackground casts its arguments to String[] and passes them to
 * parseMangaGrid. Only when the source reports current page 0 does the page also set the source's
 * start page from its navigation bar. A non-numeric navigation label throws NumberFormatException
 * out of the parse.
 */
package com.telroza.manga_fans.source.paged;

import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MangaGridTask extends  com.telroza.manga_fans.source.task.PopularListTask {
    protected Object doInBackground(Object[] objects) {
        return parseMangaGrid((String[]) objects);
    }
    public MangaGridTask(BaseSource source) {
        super(source);
    }
    protected ArrayList<MangaInfo> parseMangaGrid(String... strings) {
        if(strings[0]!=null&& strings[0].length()!=0) {
            ArrayList<MangaInfo> items = new ArrayList<>();
            Document doc = Jsoup.parse(strings[0]);
            if(source.getCurrentPage() == 0){
                Elements elePage = doc.select("#nav > ul>li");
                // Three or fewer navigation items count as a single page.
                if(elePage.size()<=3)
                    source.setStartPage(1);
                else{
                    // The second-to-last item's link text is the page count: with five items, the
                    // fourth item's text "12" sets the start page to 12.
                    String str = elePage.get(elePage.size()-2).select("a").text();
                    int page = Integer.parseInt(str);
                    source.setStartPage(page);
                }
            }
            Elements elements = doc.select("#mangalist > ul > li");
            for (int i = 0; i < elements.size(); i++) {
                Element element = elements.get(i);
                // The "http:" prefix completes protocol-relative hrefs such as "//host/manga".
                String url = "http:" + element.select("a").attr("href");
                String iconURL = element.select("a> div>img").attr("src");
                String name = element.select(".manga_text > a").text();
                String score = element.select(".manga_text> p:nth-child(2)>.rate").text();
                String time = element.select(".manga_text> p:nth-child(3)").attr("title");
                String chapterString = element.select(".manga_text> p:nth-child(4)").text();
                MangaInfo info = new MangaInfo(url, name);
                info.setThumpURL(iconURL);
                info.setMangaSource(source.getSource());
                ArrayList<String> detailData = new ArrayList<>();
                try {
                    // A blank or non-numeric rate throws here and is caught, so the entry keeps no
                    // score instead of failing the whole list. "3.5" is stored as 350.
                    info.setScore((int)(Float.parseFloat(score)*100));
                }catch (NumberFormatException e){
                    e.printStackTrace();
                }
                // listInfo keeps a fixed order: the chapter text first, then the title attribute
                // of the third paragraph.
                detailData.add(chapterString);
                detailData.add(time);
                info.setListInfo(detailData);
                items.add(info);
            }
            return items;
        }return null;
    }
}
