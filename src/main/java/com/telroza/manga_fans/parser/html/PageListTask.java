/*
 * Turns a chapter reader page into MangaPage entries, one per option in the page selector. Cancel
 * and progress callbacks pass through small helpers to the base task.
 */
package com.telroza.manga_fans.parser.html;

import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.sqlEntrity.MangaPage;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class PageListTask extends com.telroza.manga_fans.source.task.PageListTask {

    /**
     * Casts the raw task arguments to strings; the first must be the page HTML.
     */
    @Override
    protected Object doInBackground(Object[] o) {return parsePages((String[]) o);}

    @Override
    protected void onCancelled(Object o) {
        // The cancelled result is cast to a page list, so it must be one or null.
        reportCancelled((ArrayList<MangaPage>) o);
    }

    @Override
    protected void onProgressUpdate(Object[] o) {
        reportProgress((Integer[]) o);
    }

    public PageListTask(BaseSource source, boolean checkUpdate) {
        super(source, checkUpdate);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
    protected void reportProgress(Integer... integers) {
        super.onProgressUpdate(integers);
    }
    protected void reportCancelled(ArrayList<MangaPage> mangaPages) {
        super.onCancelled(mangaPages);
    }
    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    protected ArrayList<MangaPage> parsePages(String... s) {
        if(s[0]==null||s[0].length()==0)return null;
        ArrayList<MangaPage> list=new ArrayList<>();
        Document doc=Jsoup.parse(s[0]);
        // Each option's value becomes a page URL, numbered by position: with 20 options the
        // entries are numbered 0 to 19.
        Elements eles=doc.select("#asset_2>.page_select>option");
        for(int i=0;i<eles.size();i++){
            String url=eles.get(i).attr("value");
                MangaPage page=new MangaPage();
                page.setPageURL(url);
                // Only index 0 gets an image source, taken from the viewer image of the parsed
                // document; the other entries carry only their page URL.
                if (i == 0) {
                    String image_url = doc.select("#manga_viewer>a>img").attr("src");
                    page.setImgSrc(image_url);
                }
                page.setPageNumber(i);
                list.add(page);
        }
        return list;
    }
}
