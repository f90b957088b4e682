/*
 * Parses a popular-list page into a fresh list of MangaInfo, one per .manga-list-style block. Each
 * entry has the thumbnail, title, detail URL and source, and its listInfo holds chapter text at
 * index 0 and genres at index 1. Parsing also changes the shared BaseSource: while its current
 * page is 0, the start page is set.
 */
package com.telroza.manga_fans.parsers.first;

import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.source.task.PopularListTask;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MangaListTask extends PopularListTask {


    @Override
    protected Object doInBackground(Object[] objects) {
        return parsePopular((String[])objects);
    }

    public MangaListTask(BaseSource source) {
        super(source);
    }

    @Override
    protected ArrayList<MangaInfo> parsePopular(String... result) {
        if (result[0] == null || result[0].length() == 0) {
            return null;
        }
        // A new list is built on each call, so unlike the favorites parser, results do not pile up
        // across calls.
        ArrayList<MangaInfo> mangaInfos = new ArrayList<>();
        Document doc = Jsoup.parse(result[0]);
        // This runs on every parse while the source's current page is 0, so the start page is set
        // again each time that page is parsed. Later pages leave it unchanged.
        if (source.getCurrentPage() == 0) {
            source.setStartPage(793);
        }

        Elements titles = doc.select(".manga-list-style");
        for (int i = 0; i < titles.size(); i++) {
            Element title = titles.get(i);
            String url = title.select("div.col-md-4 > a").attr("href");
            String img = title.select("div.col-md-4 > a > img").attr("src");
            String name = title.select("div.col-md-4 > a").attr("title");
            String genres = title.select("div.col-md-8 > dl > dd:nth-child(4)").text();
            String chapterinfo = title.select("div.col-md-8 > dl > dd:nth-child(8)").text();
            MangaInfo mangaInfo = new MangaInfo(url, name);
            mangaInfo.setThumpURL(img);
            mangaInfo.setMangaSource(source.getSource());
            ArrayList<String> infos = new ArrayList<>();
            infos.add(chapterinfo);
            infos.add(genres);
            mangaInfo.setListInfo(infos);
            mangaInfos.add(mangaInfo);
        }
        return mangaInfos;
    }

}
