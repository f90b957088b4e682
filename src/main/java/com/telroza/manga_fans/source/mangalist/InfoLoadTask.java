/*
 * Builds a MangaInfo from a manga page's HTML in params[0] and its URL in params[1]. Header fields
 * are read from fixed rows of the detail table, and each gets a label prefix. The chapter list is
 * chosen by size from the #list .stream blocks, and its rows become Chapters whose URLs are
 * prefixed with the string from getMangaDemo().
 */
package com.telroza.manga_fans.source.mangalist;

import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.source.task.MangaInfoTask;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

public class InfoLoadTask extends MangaInfoTask{

    public InfoLoadTask(BaseSource source) {
        super(source);
    }

    @Override
    protected MangaInfo parseInfo(String... params) {
        // Null or empty HTML returns null, but params[1] must still be present.
        if (params[0] == null || params[0].length() == 0) {
            return null;
        }
        final String rawData=params[0];
        MangaInfo mangaInfo=new MangaInfo();
        mangaInfo.setMangaURL(params[1]);
        org.jsoup.nodes.Document doc = Jsoup.parse(rawData);
        String thumpURL ="https:"+ doc.select(".manga > .content > table > tbody > tr > td:nth-child(1) > div>img").attr("src");
        String name= doc.select(".manga >.content >.hd> h1 > a").text();
        // Inner table rows are fixed: 4 alternative, 5 author, 6 artist links, 7 genres, 8 type, 9
        // release and 10 status. Labels are added even to empty cells, giving for example
        // "Author(s):". Status gets no label.
        String readType="Type:" + doc.select("body > section.manga > div > table > tbody > tr > td:nth-child(2) > table > tbody > tr:nth-child(8) > td").text();
        String aName="Alternative:" + doc.select("body > section.manga > div > table > tbody > tr > td:nth-child(2) > table > tbody > tr:nth-child(4) > td").text();
        String  genres="Genre(s):" +doc.select("body > section.manga > div > table > tbody > tr > td:nth-child(2) > table > tbody > tr:nth-child(7) > td").text();
        String author="Author(s):" + doc.select("body > section.manga > div > table > tbody > tr > td:nth-child(2) > table > tbody > tr:nth-child(5) > td").text();
        String artist=  "Artist(s):" + doc.select("body > section.manga > div > table > tbody > tr > td:nth-child(2) > table > tbody > tr:nth-child(6) > td > a").text();
        String yearsRelease="Release:" + doc.select("body > section.manga > div > table > tbody > tr > td:nth-child(2) > table > tbody > tr:nth-child(9) > td").text();
        String summary=doc.select("body > section.manga > div > p").text();
        String status="" +doc.select("body > section.manga > div > table > tbody > tr > td:nth-child(2) > table > tbody > tr:nth-child(10) > td").text();
        mangaInfo.setThumpURL(thumpURL);
        mangaInfo.setName(name);
        mangaInfo.setReadType(readType);
        mangaInfo.setaName(aName);
        mangaInfo.setGenres(genres);
        mangaInfo.setAuthor(author);
        mangaInfo.setArtist(artist);
        mangaInfo.setStatus(status);
        mangaInfo.setYearsRelase(yearsRelease);
        mangaInfo.setSummary(summary);
        Elements chapterList = doc.select("#list >.stream")   ;
        // One Elements per .stream block, holding that block's li rows.
        ArrayList<Elements> ls=new ArrayList<>();
        for(int i=0;i<chapterList.size();i++){
            Elements element = chapterList.get(i).select("div>ul>li");
            ls.add(element);
        }
        Collections.sort(ls,new ChapterListComparator());
        for(int i=0;i<ls.size();i++){
            // Prints the block count once per block to standard output, with no effect on the
            // result.
            System.out.println(ls.size());
        }
        // A page with no .stream block leaves chapters null, so the manga comes with no chapters.
        Elements chapters=null;
        // after sorting, the longest chapter list is last
        if(ls.size()>2){
            chapters=ls.get(ls.size()-1);
        }else if(ls.size()>0){
            chapters=ls.get(ls.size()-1);
        }
        ArrayList<Chapter> mChapters=new ArrayList<>();
        if(chapters!=null)
        for(int i=chapters.size()-1;i>=0;i--){
            Chapter chapter=new Chapter();
            chapter.setSort(chapters.size()-1-i);
            // The regex drops only a trailing "/1" segment, so "/manga/x/c5/1" becomes
            // "/manga/x/c5", while "/manga/x/c11" is left unchanged.
            chapter.setChapterURL(source.getSource().getMangaDemo()+chapters.get(i).select("span > a").attr("href").replaceAll("/1$",""));
            String chapterName=chapters.get(i).select("span > a").text();
            // Info is the span text with every occurrence of the chapter name removed: "Ch 5
            // Title" minus "Ch 5" leaves " Title".
            String info=chapters.get(i).select("span").text().replace(chapterName,"");
            chapter.setChapterName(chapterName);
            chapter.setChapterInfo(info);
            String addTime=chapters.get(i).select("i").text();
            chapter.setAddTime(addTime);
            mChapters.add(chapter);
        }
        mangaInfo.setChapters(mChapters);
        return mangaInfo;
    }

    /**
     * Orders Elements by size, smaller first. It returns 1 only when the first is strictly larger,
     * and -1 otherwise, equal sizes included.
     */
    class ChapterListComparator implements Comparator{

        @Override
        public int compare(Object o1, Object o2) {
            Elements para1=(Elements)o1;
            Elements para2=(Elements)o2;
            if(para1.size()>para2.size()){
                return 1;
            }else{
                return -1;
            }

        }
    }
}
