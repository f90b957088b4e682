/*
 * Parses a manga's detail page into a MangaInfo holding its properties, summary and chapter list.
 * params[0] is the HTML and params[1] is the manga URL stored on the result. Properties are read
 * by fixed row position from the properties table. Each row after the first in the chapter table
 * becomes a Chapter whose URL is prefixed with the source's base URL.
 */
package com.telroza.manga_fans.task;

import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MangaInfoTask extends com.telroza.manga_fans.source.task.MangaInfoTask {
    protected MangaInfo doInBackground(String... params) {
        return  parseInfo(params);
    }

    public MangaInfoTask(BaseSource source) {
        super(source);
    }

    @Override
    protected MangaInfo parseInfo(String... params){
        // Only the HTML is checked. params[1] is read without a check, so both entries must be
        // present.
        if(params[0]==null||params[0].length()==0){
            return null;
        }
        MangaInfo mangaInfo=new MangaInfo();
        String html=params[0];
        mangaInfo.setMangaURL(params[1]);
        Document doc= Jsoup.parse(html);
        String thumpURL=doc.select("#mangaimg>img").attr("src");
        thumpURL=thumpURL.replace("http:","https:");
        mangaInfo.setThumpURL(thumpURL);
        // Rows 0 to 7 are read by index, each value coming from the row's second cell. Fewer than
        // eight rows, or a row with fewer than two cells, makes get throw
        // IndexOutOfBoundsException.
        Elements infoE=doc.select("#mangaproperties>table>tbody>tr");
        //name
        String name= infoE.get(0).select("td").get(1).text();
        mangaInfo.setName(name);
        //ename
        String aName= infoE.get(1).select("td").get(1).text();
        mangaInfo.setaName(aName);
        //year
        String year= infoE.get(2).select("td").get(1).text();
        mangaInfo.setYearsRelase(year);
        //status
        String status= infoE.get(3).select("td").get(1).text();
        mangaInfo.setStatus(status);
        //author
        String author= infoE.get(4).select("td").get(1).text();
        mangaInfo.setAuthor(author);
        //artist
        String artist= infoE.get(5).select("td").get(1).text();
        mangaInfo.setArtist(artist);
        //readType
        String readType= infoE.get(6).select("td").get(1).text();
        mangaInfo.setReadType(readType);
        //genre
        Elements genreLinks= infoE.get(7).select("td").get(1).select("a");
        String genre="";
        // Each genre's link text is followed by ";". Links "Action" and "Comedy" give
        // "Action;Comedy;", and no links give "".
        for(int i=0;i<genreLinks.size();i++){
            genre+=genreLinks.get(i).text()+";";
        }
        mangaInfo.setGenres(genre);

        //summary
        String summary= doc.select("#readmangasum > p").text();
        mangaInfo.setSummary(summary);
        Elements chapterEs=doc.select("#chapterlist>table>tbody>tr");

        ArrayList<Chapter> chapters=new ArrayList<>();
        // Starting at 1 means the table's first row is never read as a chapter. Sort is i-1, so
        // the first chapter row gets sort 0.
        for(int i=1;i<chapterEs.size();i++){
            Chapter chapter=new Chapter();
            Elements chapterEs_info=chapterEs.get(i).select("td");
            Element link=chapterEs_info.get(0);
            String info=link.text();
            String href=source.getSource().getMangaDemo()+link.select("a").attr("href");
            String chapterName=link.select("a").text();
            // Removes the link text from the cell text, so cell "Ch 5 : Title" with link "Ch 5"
            // leaves " : Title". Every occurrence of the name is removed.
            info=info.replace(chapterName,"");
            // Each chapter row needs at least two cells, and the second one holds the added time.
            String addTime=chapterEs_info.get(1).text();
            chapter.setAddTime(addTime);
            chapter.setChapterName(chapterName);
            chapter.setChapterInfo(info);
            chapter.setChapterURL(href);
            chapter.setSort(i-1);
            chapters.add(chapter);
        }
        mangaInfo.setMangaSource(source.getSource());
        mangaInfo.setChapters(chapters);
        return mangaInfo;
    }
}
