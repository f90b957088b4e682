/*
 * Turns the HTML of one chapter page into that chapter's page list. Each option of the page menu
 * becomes a MangaPage tied to this task's chapter, and its URL is the source's base URL plus the
 * option value.
 */
package com.telroza.manga_fans.task;

import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.MangaPage;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class ChapterPagesTask extends com.telroza.manga_fans.source.task.ChapterPagesTask {

    protected ArrayList<MangaPage> doInBackground(String... params) {
        return parsePages(params);
    }

    public ChapterPagesTask(BaseSource source, MangaInfo mangaInfo, Chapter chapter) {
        super(source, mangaInfo, chapter);
    }



    @Override
    protected ArrayList<MangaPage> parsePages(String...params){
        // Null or missing HTML yields null. HTML that has no menu options yields an empty list.
        if(params==null||params.length==0||params[0]==null){
            return null;
        }
        ArrayList<MangaPage> pageList=new ArrayList<>();
        String html=params[0];
        Document doc=Jsoup.parse(html);
        Elements options=doc.select("#pageMenu>option");
        for(int i=0;i<options.size();i++){
            // The option value is appended unchanged, so value "/a/1/3" gives getMangaDemo() +
            // "/a/1/3".
            String pageURL=source.getSource().getMangaDemo()+options.get(i).attr("value");
            MangaPage p=new MangaPage();
            p.setPageURL(pageURL);
            // Only the first page gets an image source here, taken from the image already in this
            // HTML. PageLoadTask fetches only pages whose image source is still null.
            if(i==0){
                //同步head文件
                p.setImgSrc(doc.select("#imgholder>a>img").attr("src"));
            }
            // Numbering is zero-based and follows menu order.
            p.setPageNumber(i);
            p.setChapter_id(chapter.getId());
            p.setWillCache(-1);
            pageList.add(p);
        }
        return pageList;
    }
}
