/*
 * Parses the latest-updates table of the scripted site into MangaInfo entries with URL, name,
 * thumbnail, source and two list lines. doInBackground casts its arguments to String[] and passes
 * them to parseMangaGrid. Pagination and rows are read from sibling blocks of one column, the
 * fourth and third child. Unlike the paged parsers, no score is set.
 */
package com.telroza.manga_fans.source.scripted;

import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class LatestListTask extends com.telroza.manga_fans.source.task.PopularListTask {
    protected Object doInBackground(Object[] objects) {
        return parseMangaGrid((String[]) objects);
    }
    public LatestListTask(BaseSource source) {
        super(source);
    }
    protected ArrayList<MangaInfo> parseMangaGrid(String... strings) {
        if(strings[0]!=null&& strings[0].length()!=0) {
            ArrayList<MangaInfo> items = new ArrayList<>();
            Document doc = Jsoup.parse(strings[0]);
            // Only on page 0, the last pagination link's data-ci-pagination-page gives the page
            // count. No links means one page, and a non-numeric value throws in parseInt.
            if(source.getCurrentPage() == 0){
                Elements elePage = doc.select("body > div.main-content > div.content-latest > div > div > div.col-sm-8.col-xs-4 > div:nth-child(4) > nav > ul > li > a");
                if(elePage.size()==0)
                    source.setStartPage(1);
                else{
                    String str = elePage.get(elePage.size()-1).attr("data-ci-pagination-page");
                    int page = Integer.parseInt(str);
                    source.setStartPage(page);
                }
            }
            // Only rows with class mlnew inside the table body become entries.
            Elements elements = doc.select("body > div.main-content > div.content-latest > div > div > div.col-sm-8.col-xs-4 > div:nth-child(3) > div.letter-movies-lits > table > tbody > .mlnew");
            for (int i = 0; i < elements.size(); i++) {
                Element element = elements.get(i);
                String url = element.select(".mlnh-thumb>a").attr("href");
                // The thumbnail comes from the img's data-src attribute, not src, so an image with
                // only src gives an empty thumbnail.
                String iconURL = element.select(".mlnh-thumb>a>img").attr("data-src");
                String name = element.select(".mlnh-2>h2>a").text();
                // Both lines keep their label even when the cell is missing, giving "Genres:" or
                // "Views:" alone.
                String genres = "Genres:" + element.select(".mlnh-5").text();
                String views = "Views:" + element.select(".mlnh-6").text();
                // listInfo holds views first and genres second, the reverse of the label order
                // above.
                ArrayList<String> detailData = new ArrayList<>();
                detailData.add(views);
                detailData.add(genres);
                MangaInfo info = new MangaInfo(url, name);
                info.setThumpURL(iconURL);
                info.setMangaSource(source.getSource());
                info.setListInfo(detailData);
                items.add(info);
            }
            // A table without matching rows returns an empty list, not null.
            return items;
        }return null;
    }
}
