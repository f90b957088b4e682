/*
 * Parses one page of a paged manga list into MangaInfo entries added to the inherited items list,
 * and returns that same list. When the source's current page is 0, it also reads the paging bar
 * for the last page number and stores it on the source through setStartPage.
 */
package com.telroza.manga_fans.source.mangalist;

import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.source.task.FavoriteListTask;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class PagedListTask extends FavoriteListTask {
    public PagedListTask(BaseSource source) {
        super(source);
    }

    @Override
    protected ArrayList<MangaInfo> parseFavorites(String... params){
        if((params[0]==null||params[0].length()==0))return null;
        final String rawData=params[0];
        Document doc = Jsoup.parse(rawData);
        if(source.getCurrentPage()==0){

            // the page count is read from the paging bar on the first page only
            Elements pagedIndex = doc.select("#paging-bar > ul>li");
            int maxPage=1;
            // With more than three paging items, the text of the third item from the end is
            // parsed. With three or fewer items, or text that is not an integer, maxPage stays 1.
            if(pagedIndex.size()>3) {
                String s = pagedIndex.get(pagedIndex.size() - 3).select("a").text();
                try {
                    maxPage=Integer.parseInt(s);
                } catch (Throwable t) {
                }
            }
            source.setStartPage(maxPage);
        }
        Elements mangas = doc.select(".manga-list >.item>table>tbody");
        for(int i=0;i<mangas.size();i++){
            Element singleManga = mangas.get(i);
            // The thumbnail gets an "https:" prefix, and the manga URL gets the string from
            // getMangaDemo() in front of the relative href.
            String thumpURL = "https:"+singleManga.select("tr>td:nth-child(1) >a > img").attr("src");
            String title=singleManga.select("tr>td:nth-child(1) >a").attr("title");
            String mangaURL = source.getSource().getMangaDemo()+singleManga.select("tr>td:nth-child(1) >a").attr("href");
            String summary="";
            String updateInfo=singleManga.select("tr > td:nth-child(2) > div.info.radius > div:nth-child(1)").text();
            MangaInfo info=new MangaInfo(mangaURL,title);
            info.setMangaSource(source.getSource());
            info.setThumpURL(thumpURL);
            info.setListInfo(new ArrayList<String>());
            // List info order is summary first, always an empty string here, then update info.
            info.getListInfo().add(summary);
            info.getListInfo().add(updateInfo);
            // Results go into the inherited items field rather than a local list, and that same
            // list is returned.
            items.add(info);
        }
        return items;
    }
}
