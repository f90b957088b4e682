/*
 * Builds a chapter's page list from the HTML of one chapter page. Each option of the page menu
 * becomes a MangaPage with a zero-based number and a URL made of the source's base URL plus the
 * option value. Unlike ChapterPagesTask, these pages get no chapter id or cache flag.
 */
package com.telroza.manga_fans.task;

import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.sqlEntrity.MangaPage;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class PageMenuTask extends com.telroza.manga_fans.source.task.PageListTask {

    protected ArrayList<MangaPage> doInBackground(String... params) {
        // Runs in the background and hands the HTML in params[0] to parseList.
        return  parseList(params);
    }

    protected void onCancelled(ArrayList<MangaPage> pages) {
        deliverCancel(pages);
    }

    protected void onProgressUpdate(Integer... values) {
        reportProgress(values);
    }

    public PageMenuTask(BaseSource source, boolean preLoad) {
        super(source, preLoad);
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
    protected void reportProgress(Integer...values){
        super.onProgressUpdate(values);
    }
    protected void deliverCancel(ArrayList<MangaPage> result){
        super.onCancelled(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected ArrayList<MangaPage> parseList(String...params){
        // Null or empty HTML yields null. params itself must be non-null and non-empty.
        if(params[0]==null||params[0].length()==0){
            return null;
        }

        ArrayList<MangaPage> pageList=new ArrayList<>();
        String html=params[0];
        Document doc=Jsoup.parse(html);
        Elements options=doc.select("#pageMenu>option");
        for(int i=0;i<options.size();i++){
            String pageURL=source.getSource().getMangaDemo()+options.get(i).attr("value");
            MangaPage p=new MangaPage();
            p.setPageURL(pageURL);
            // The first page takes its image source from the image already shown in this HTML, and
            // the other pages keep a null one.
            if(i==0){
                //同步head文件
                p.setImgSrc(doc.select("#imgholder>a>img").attr("src"));
            }
            p.setPageNumber(i);
            // No chapter id is set, so these pages are not linked to any chapter record.
            pageList.add(p);
        }
        return pageList;
    }

}
