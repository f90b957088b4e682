/*
 * Parses a search result page into MangaInfo entries with a full URL, title, enlarged thumbnail
 * and list info. The entries are stored in the inherited items list and returned. On the first
 * page it also derives the source's start page from the pager links.
 */
package com.telroza.manga_fans.task;

import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class SearchMangaTask extends com.telroza.manga_fans.source.task.FavoriteListTask {

    protected ArrayList<MangaInfo> doInBackground(String... params) {
        return parseFavorites(params);
    }

    public SearchMangaTask(BaseSource source) {
        super(source);
    }

    @Override
    protected ArrayList<MangaInfo> parseFavorites(String...params){
        // Null or empty HTML yields null and leaves items as it was.
        if(params[0]==null||params[0].length()==0){
            return null;
        }
        Document doc= Jsoup.parse(params[0]); //解析HTML字符串返回一个Document实现
        //尝试获取页数
        if(source.getCurrentPage()==0){
            Elements pages=doc.select("#sp>a");
            // At most one pager link means a single page, so the start page is set to 1.
            if(pages.size()<=1){
                source.setStartPage(1);//此时是第一页
            }else {
                // With two or three links the second-to-last link is read, otherwise the last. The
                // href with "/search" through "p=" removed is parsed and divided by the page size,
                // so "/search/?w=x&p=60" with page size 30 gives 2. A non-numeric remainder throws
                // NumberFormatException.
                if(pages.size()<=3){
                    String page=pages.get(pages.size()-1-1).attr("href").replaceAll("/search.*p=","");
                    source.setStartPage(Integer.valueOf(page)/source.getPageSize());
                }else {
                    String page=pages.get(pages.size()-1).attr("href").replaceAll("/search.*p=","");
                    source.setStartPage(Integer.valueOf(page)/source.getPageSize());
                }
            }
        }
        Elements results = doc.select(".mangaresultinner");
        // A new list replaces items on each parse, so results from an earlier page never carry
        // over.
        this.items=new ArrayList<>();
        for(int i = 0; i < results.size(); i++){
            // Strips the CSS wrapper, so "background-image:url('X')" becomes X.
            String img=results.get(i).select(".imgsearchresults").attr("style").replace("background-image:url('","").replace("')","");
            String title=results.get(i).select(".result_info>.manga_name>div>h3>a").text();
            String href=results.get(i).select(".result_info>.manga_name>div>h3>a").attr("href");
            String chapterCount=results.get(i).select(".result_info>.chapter_count").text();
            String type=results.get(i).select(".result_info>.manga_type").text();
            String genre=results.get(i).select(".result_info>.manga_genre").text();
            // The relative href is prefixed with the source's base URL.
            MangaInfo mangaInfo=new MangaInfo(source.getSource().getMangaDemo()+href,title);
            mangaInfo.setMangaSource(source.getSource());
            Pattern thumpURLP=Pattern.compile("-r\\d.jpg");
            Matcher thumpURLM=thumpURLP.matcher(img);
            String size="";
            // The first "-r<digit>.jpg" becomes "-l<digit>.jpg", and replaceAll below writes that
            // replacement at every match. If nothing matches, the thumbnail URL equals the image
            // URL.
            if(thumpURLM.find()){
                size=thumpURLM.group().replaceAll("-r","-l");
            }
            mangaInfo.setThumpURL(img.replaceAll("-r\\d.jpg",size));
            // Always four entries: chapter count, type, genre, and an empty string.
            mangaInfo.setListInfo(new ArrayList<String>());
            mangaInfo.getListInfo().add(chapterCount);
            mangaInfo.getListInfo().add(type);
            mangaInfo.getListInfo().add(genre);
            mangaInfo.getListInfo().add("");
            items.add(mangaInfo);
        }
        return items;
    }
}
