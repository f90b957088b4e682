/*
 * Parses search results of the scripted site into MangaInfo entries for a FavoriteListTask.
 * doInBackground casts its arguments to String[] and passes them to parseMangaList. Each .media
 * block gives a URL, a thumbnail and a name, plus four blank list lines. On current page 0 the
 * pagination links then set the source's start page.
 */
package com.telroza.manga_fans.source.scripted;

import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SearchListTask extends com.telroza.manga_fans.source.task.FavoriteListTask {
    protected Object doInBackground(Object[] objects) {
        return parseMangaList((String[]) objects);
    }

    public SearchListTask(BaseSource source) {
        super(source);
    }

    protected ArrayList<MangaInfo> parseMangaList(String... strings) {
        if (strings[0] != null && strings[0].length() != 0) {
            Document doc = Jsoup.parse(strings[0]);
            // items is replaced by a new list, so each parse starts its results empty.
            items = new ArrayList<>();
            Elements elements = doc.select(".media");
            for (int i = 0; i < elements.size(); i++) {
                Element element = elements.get(i);
                String url = element.select(".media-left>a").attr("href");
                String iconURL = element.select("a>img").attr("data-src");
                String name = element.select(".media-body>h4").text();
                MangaInfo info = new MangaInfo(url, name);
                info.setThumpURL(iconURL);
                ArrayList<String> detailData = new ArrayList<>();
                // Four single-space strings fill listInfo, which has no per-item details here.
                detailData.add(" ");
                detailData.add(" ");
                detailData.add(" ");
                detailData.add(" ");
                info.setListInfo(detailData);
                info.setMangaSource(source.getSource());
                items.add(info);
            }
            // The same HTML is parsed a second time for pagination. Because this runs after the
            // list is built, a non-numeric page attribute throws and the built list is not
            // returned.
            Document pagingDoc = Jsoup.parse(strings[0]);
            if(source.getCurrentPage() == 0){
                Elements pageElement = pagingDoc.select(".pagination.pull-right>li");
               if(pageElement.size()==0)
                   source.setStartPage(1);
                else{
                   // The last pagination item's data-ci-pagination-page value is the page count;
                   // "9" sets 9, and no items sets 1.
                   String str = pageElement.get(pageElement.size()-1).select("a").attr("data-ci-pagination-page");
                   int page = Integer.parseInt(str);
                   source.setStartPage(page);
               }
            }
            return items;
        }
        return null;
    }
}
