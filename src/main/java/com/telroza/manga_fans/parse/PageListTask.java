/*
 * Parses a reader page's dropdown into MangaPage records holding an absolute URL and a zero-based
 * number, with an image source only on the first page. Unlike the chapter variant, it sets no
 * chapter id or cache flag. It also ties task cancellation to the source.
 */
package com.telroza.manga_fans.parse;

import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.sqlEntrity.MangaPage;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * PageList任务
 */

public class PageListTask extends com.telroza.manga_fans.source.task.PageListTask {
    public PageListTask(BaseSource host, boolean checkUpdate) {
        super(host, checkUpdate);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ArrayList<MangaPage> parseList(String... params) {
        // Empty or null HTML returns null, while a page with no dropdown options returns an empty
        // list.
        if (params[0] == null || params[0].length() == 0)
            return null;
        ArrayList<MangaPage> mangaPages = new ArrayList<>();
        Document doc = Jsoup.parse(params[0]);
        Elements elements = doc.select("#pageMenu>option");
        for (int i = 0; i < elements.size(); i++) {
            String url = elements.get(i).attr("value");
            //将相对路径转变为绝对路径
            url = source.getSource().getMangaDemo() + url;
            MangaPage page = new MangaPage();
            page.setPageURL(url);
            if (i == 0) {
                // Only the first page's image appears in this HTML, so later pages keep no image
                // source here.
                String imgSrc = doc.select("#imgholder>a>img").attr("src");
                page.setImgSrc(imgSrc);
            }
            page.setPageNumber(i);
            mangaPages.add(page);
        }
        return mangaPages;
    }

    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    protected void onCancelled(ArrayList<MangaPage> mangaPages) {
        super.onCancelled(mangaPages);
    }

    @Override
    protected void onCancelled() {
        // The source's cancelAll runs before the base cancellation handling, so the source is told
        // to stop before the task finishes cancelling.
        source.cancelAll();
        super.onCancelled();
    }
}
