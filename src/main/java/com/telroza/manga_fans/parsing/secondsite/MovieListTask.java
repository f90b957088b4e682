/*
 * Parses one page of the second site's listing, made of ".box" blocks, into MangaInfo entries for
 * the PopularListTask base. On the first request, when the source's current page is 0, it also
 * sets the source's start page from the pagination elements. Each block gives a name, a URL as
 * written, a thumbnail, and a four-entry listInfo of genres, view count, score text and latest
 * chapter; no numeric score is set.
 */
package com.telroza.manga_fans.parsing.secondsite;

import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.source.task.PopularListTask;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MovieListTask extends PopularListTask {
    public MovieListTask(BaseSource source) {
        super(source);
    }

    @Override
    protected ArrayList<MangaInfo> parsePopular(String... params) {
        if (params[0] == null || params[0].length() == 0) {
            return null;
        } else {
            ArrayList<MangaInfo> mangas = new ArrayList<>();
            String response = params[0];
            Document document = Jsoup.parse(response);
            if (source.getCurrentPage() == 0) {
                Elements endPager = document.select(".pagination");
                // With zero or one .pagination element the start page is 1. Otherwise the last
                // element's whole text is parsed as an int, and non-numeric text throws
                // NumberFormatException.
                if (endPager.size() != 1 && endPager.size() != 0) {
                    int endPage = Integer.parseInt(endPager.get(endPager.size() - 1).text());
                    source.setStartPage(endPage);
                } else {
                    source.setStartPage(1);
                }
            }
            Elements list = document.select(".box");
            for(int i=0;i<list.size();i++){
                Element li = list.get(i);
                String mName = li.select("div.title > h2 > a").text();
                String mURL = li.select("div.title > h2 > a").attr("href");
                String mThumb = li.select("div.body > div.left > a>img").attr("src");
                String score = li.select("div.body > div.right > dl > dd:nth-child(2)").text();
                Elements genreLinks = li.select("div.body > div.right > dl > dd:nth-child(4) > a");
                String mKeyword="";
                // Genre link texts are joined with a ";" after each one, so two links give
                // "Action;Drama;" and no links give "".
                for(int j=0;j<genreLinks.size();j++){
                    mKeyword=mKeyword+genreLinks.get(j).text()+";";
                }
                String latestChapter = li.select("  div.body > div.right > dl > dd:nth-child(6)").text();
                // " Views" is appended even when the selected text is empty.
                String views = li.select(" div.body > div.right > dl > dd:nth-child(8)").text()+" Views";
                MangaInfo manga = new MangaInfo(mURL, mName);
                manga.setMangaSource(source.getSource());
                manga.setThumpURL(mThumb);
                manga.setListInfo(new ArrayList<>());
                // The listInfo entries are positional, in this order: genres, views, score, latest
                // chapter.
                manga.getListInfo().add(mKeyword);
                manga.getListInfo().add(views);
                manga.getListInfo().add(score);
                manga.getListInfo().add(latestChapter);
                mangas.add(manga);
            }
            return mangas;
        }
    }
}
