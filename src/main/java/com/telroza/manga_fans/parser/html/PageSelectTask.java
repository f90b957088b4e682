/*
 * Parses a chapter reader page into MangaPage entries tied to the task's chapter, one per page
 * selector option, in option order.
 */
package com.telroza.manga_fans.parser.html;

import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.source.task.ChapterPagesTask;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.MangaPage;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class PageSelectTask extends ChapterPagesTask {
    @Override
    protected Object doInBackground(Object[] o) {return parsePages((String[])o);}

    public PageSelectTask(BaseSource source, MangaInfo mangaInfo, Chapter chapter) {
        super(source, mangaInfo, chapter);
    }

    @Override
    protected ArrayList<MangaPage> parsePages(String... s) {
        // A null array, an empty array or a null first string yields null; an empty string still
        // parses and yields an empty list.
        if(s==null||s.length==0||s[0]==null)return null;
        ArrayList<MangaPage> list=new ArrayList<>();
        Document doc=Jsoup.parse(s[0]);
        Elements eles=doc.select("#asset_2>.page_select>option");
        for(int i=0;i<eles.size();i++){
            String url=eles.get(i).attr("value");
            MangaPage page=new MangaPage();
            page.setPageURL(url);
            // Only the first entry gets an image source, read from the viewer image in this
            // document.
            if (i == 0) {
                String image_url = doc.select("#manga_viewer>a>img").attr("src");
                page.setImgSrc(image_url);
            }
            page.setPageNumber(i);
            // Every page carries the chapter's id, and willCache is set to -1 on each entry.
            page.setChapter_id(chapter.getId());
            page.setWillCache(-1);
            list.add(page);
        }
        return list;
    }
}
