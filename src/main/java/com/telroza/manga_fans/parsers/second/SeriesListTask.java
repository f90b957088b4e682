/*
 * Parses a series listing into a fresh list of MangaInfo, one per li under .series_list, with the
 * thumbnail, title, detail URL and the task's source. listInfo holds the author and artist text at
 * index 0 and the description at index 1.
 */
package com.telroza.manga_fans.parsers.second;

import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.source.task.PopularListTask;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SeriesListTask extends PopularListTask {


    @Override
    protected Object doInBackground(Object[] objects) {
        return parsePopular((String[])objects);
    }

    public SeriesListTask(BaseSource source) {
        super(source);
    }

    @Override
    protected ArrayList<MangaInfo> parsePopular(String... result) {
        // Checks for a null or empty argument array as well as a null first string. An empty
        // string still parses and gives an empty list.
        if (result == null || result.length == 0 || result[0] == null) {
            return null;
        }
        ArrayList<MangaInfo> mangaInfos = new ArrayList<>();
        Document doc = Jsoup.parse(result[0]);
        Elements titles = doc.select(".series_list>ul>li");
        for (int i = 0; i < titles.size(); i++) {
            Element title = titles.get(i);
            String img = title.select(".left_col>a>img").attr("src");
            String name = title.select(".right_col > h3 > a").text();
            String detailURL = title.select(".right_col > h3 > a").attr("href");
            // The "[More]" link text is removed so only the description remains.
            String desp = title.select(".right_col>.descr").text().replace("[More]", "");
            String authorAndartist=title.select(".right_col > div:nth-child(3) > span:nth-child(1)").text();
            MangaInfo manga=new MangaInfo(detailURL,name);
            manga.setMangaSource(source.getSource());
            manga.setThumpURL(img);
            manga.setListInfo(new ArrayList<String>());
            manga.getListInfo().add(authorAndartist);
            manga.getListInfo().add(desp);
            mangaInfos.add(manga);
        }
        return mangaInfos;
    }

}
