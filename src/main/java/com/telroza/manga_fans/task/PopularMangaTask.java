/*
 * Parses a popular-manga listing page into MangaInfo entries. Each entry gets a full URL, a title,
 * an enlarged thumbnail URL and four list-info strings. On the first page it also reads the pager
 * to set the source's start page.
 */
package com.telroza.manga_fans.task;

import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class PopularMangaTask extends com.telroza.manga_fans.source.task.PopularListTask {
    protected ArrayList<MangaInfo> doInBackground(String... params) {
        return parsePopular(params);
    }

    public PopularMangaTask(BaseSource source) {
        super(source);
    }
    @Override
    protected ArrayList<MangaInfo> parsePopular(String... params) {
        if(params==null||params.length==0||params[0]==null){
            return null;
        }
        ArrayList<MangaInfo> temp=new ArrayList<>();
        String html=params[0];
        Document doc=Jsoup.parse(html);
        Elements infoEs=doc.select("#mangaresults>.mangaresultitem");
        //设置海量搜索 页数
        if(source.getCurrentPage()==0){
            Elements pageText= doc.select("#sp>a");
            for(int i=0;i<pageText.size();i++){
                if(i==pageText.size()-1){
                    String page=pageText.get(i).attr("href").replaceAll("/popular/","");
                    source.setStartPage(Integer.valueOf(page)/source.getPageSize());
                }
            }
        }
        for(int i=0;i<infoEs.size();i++){
            Element infoE=infoEs.get(i);
            String imgURL=infoE.select(".mangaresultinner>.imgsearchresults").attr("style");
            // Greedy match from the first "http" to the last "jpg" in the style text. Without a
            // match, the whole style string is kept as the URL.
            Pattern pattern= Pattern.compile("http.*.jpg");
            Matcher matcher=pattern.matcher(imgURL);
            if(matcher.find()){
                imgURL=matcher.group();
            }
            String title=infoE.select(".mangaresultinner>.result_info>.manga_name>div>h3>a").text();
            String url=infoE.select(".mangaresultinner>.result_info>.manga_name>div>h3>a").attr("href");
            String author =infoE.select(".mangaresultinner>.result_info>.manga_name>.author_name").text();
            String chapterCount=infoE.select(".mangaresultinner>.result_info>.chapter_count").text();
            String type=infoE.select(".mangaresultinner>.result_info>.manga_type").text();
            String genre=infoE.select(".mangaresultinner>.result_info>.manga_genre").text();
            // The relative href is prefixed with the source's base URL to form the entry's URL.
            MangaInfo mangaInfo=new MangaInfo(source.getSource().getMangaDemo()+url,title);
            mangaInfo.setMangaSource(source.getSource());
            Pattern thumpURLP=Pattern.compile("-r\\d.jpg");

            Matcher thumpURLM=thumpURLP.matcher(imgURL);
            String size="";
            // Swaps the size marker, so "-r0.jpg" becomes "-l0.jpg". replaceAll below puts this
            // first match's replacement at every match, and if nothing matches the URL is
            // unchanged.
            if(thumpURLM.find()){
                size=thumpURLM.group().replaceAll("-r","-l");
            }
            mangaInfo.setThumpURL(imgURL.replaceAll("-r\\d.jpg",size));
            // Entries are added in this order: author, chapter count, type, genre.
            mangaInfo.setListInfo(new ArrayList<String>());
            mangaInfo.getListInfo().add(author);
            mangaInfo.getListInfo().add(chapterCount);
            mangaInfo.getListInfo().add(type);
            mangaInfo.getListInfo().add(genre);
            temp.add(mangaInfo);
        }
        return temp;
    }
}
