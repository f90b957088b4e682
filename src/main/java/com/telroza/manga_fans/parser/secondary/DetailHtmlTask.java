/*
 * Builds a MangaInfo from a manga detail page, reading each field by a fixed selector path and
 * adding a label prefix to most of them. Chapters come from a single list group. They are
 * collected in reverse document order, so the bottom item gets sort 0.
 */
package com.telroza.manga_fans.parser.secondary;

import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.source.task.MangaInfoTask;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class DetailHtmlTask extends MangaInfoTask {
    @Override
    protected Object doInBackground(Object[] o) {return parseInfo((String[])o);}

    public DetailHtmlTask(BaseSource source) {
        super(source);
    }

    @Override
    protected MangaInfo parseInfo(String... strings) {
        // Null or empty HTML yields null; otherwise strings[1] must hold the manga URL.
        if(strings[0]==null||strings[0].length()==0)return null;
        String res=strings[0];
        MangaInfo mg=new MangaInfo();
        mg.setMangaURL(strings[1]);
        Document doc= Jsoup.parse(res);
        mg.setThumpURL(doc.select("#mangadetail > section._2fecr > div.container-fluid > div > div._4RcEi.col-md-3.col-sm-4.col-xs-6>img")
                .attr("src"));
        String alt=doc.select("#mangadetail > section._2fecr > div.container-fluid > div > div._3QCtP.col-md-9.col-sm-8.col-xs-6 > h1 > small")
                .text();
        // The alternative names sit in a small element inside the h1, so the name is the h1 text
        // with that text removed.
        mg.setaName("Alternative:"+alt);
        mg.setName(doc.select("#mangadetail > section._2fecr > div.container-fluid > div > div._3QCtP.col-md-9.col-sm-8.col-xs-6 > h1")
                .text().replace(alt,""));
        // Each detail cell includes its own label word, which is removed before the field's own
        // prefix is added.
        mg.setAuthor("Author:"+doc.select("#mangadetail > section._2fecr > div.container-fluid > div > div._3QCtP.col-md-9.col-sm-8.col-xs-6 > div:nth-child(2) > div:nth-child(1)")
                .text().replace("Author",""));
        mg.setStatus("Status:"+doc.select("#mangadetail > section._2fecr > div.container-fluid > div > div._3QCtP.col-md-9.col-sm-8.col-xs-6 > div:nth-child(2) > div:nth-child(3)")
                .text().replace("Status",""));
        // The genres cell is not stripped, so its label word stays after the prefix.
        mg.setGenres("Geners:"+doc.select("#mangadetail > section._2fecr > div.container-fluid > div > div._3QCtP.col-md-9.col-sm-8.col-xs-6 > div:nth-child(2) > div:nth-child(5)")
                .text());
        mg.setArtist("Aritst:"+doc.select("#mangadetail > section._2fecr > div.container-fluid > div > div._3QCtP.col-md-9.col-sm-8.col-xs-6 > div:nth-child(2) > div:nth-child(2)")
                .text().replace("Artist",""));
        mg.setSummary(doc.select("#noanim-content-tab-pane-99 > div > p")
                .text());

        ArrayList<Chapter> chapters=new ArrayList<>();
        Elements eles=doc.select(".list-group>li");
        // Walks the items from bottom to top: with three items, item 2 gets sort 0, item 1 gets
        // sort 1 and item 0 gets sort 2.
        for(int i=eles.size()-1;i>=0;i--){
            Chapter chapter=new Chapter();
            chapter.setSort(eles.size() - 1 - i);
            String chapurl=eles.get(i).select("a").attr("href");
            String addtime=eles.get(i).select("a>small").text();
            // The time stamp is a small element inside the link, so it is removed from the link
            // text, leaving just the chapter name.
            String chapname=eles.get(i).select("a").text().replace(addtime,"");
            chapter.setAddTime(addtime);
            chapter.setChapterName(chapname);
            chapter.setChapterURL(chapurl);
            chapters.add(chapter);
        }
        mg.setManga_source_id(source.getSource().getId());
        mg.setMangaSource(source.getSource());
        mg.setChapters(chapters);
        return mg;
    }
}
