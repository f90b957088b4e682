/*
 * Parses one page of the site's title listing into MangaInfo entries for the PopularListTask base.
 * On the first request, when the source's current page is 0, it also reads the pager and stores
 * the last page number as the source's start page. Each list item gives a name, an http URL, a
 * thumbnail, a score in hundredths, and a four-entry listInfo of genres, alias, author and status.
 */
package com.telroza.manga_fans.parsing.mangatown;

import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.source.task.PopularListTask;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * all mangas list
 */
public class MangaListTask extends PopularListTask {
    public MangaListTask(BaseSource source) {
        super(source);
    }

    @Override
    protected ArrayList<MangaInfo> parsePopular(String... params) {
        if (params == null || params.length == 0) {
            return null;
        } else {
            if (params[0] == null) {
                return null;
            } else {
                ArrayList<MangaInfo> mangas = new ArrayList<>();
                String response = params[0];
                Document document = Jsoup.parse(response);
                // The pager is read only at current page 0, so later pages keep the start page set
                // here.
                if(source.getCurrentPage()==0) {
                    Elements endPager = document.select(".next-page>a");
                    // With zero or one pager link the start page falls back to 1. Otherwise the
                    // text of the second-to-last link is parsed as the last page number; with four
                    // links, the third link's text is used. Non-numeric text there throws
                    // NumberFormatException out of parsePopular.
                    if (endPager.size() != 1 && endPager.size() != 0) {
                        int endPage = Integer.parseInt(endPager.get(endPager.size() - 2).text());
                        source.setStartPage(endPage);
                    } else {
                        source.setStartPage(1);
                    }
                }
                Elements list = document.select(".manga_pic_list>li");
                for(int i=0;i<list.size();i++){
                    Element li = list.get(i);
                    String mThumb = li.select("a>img").attr("src");
                    String mName = li.select(".title>a").text();
                    String mURL = "http:"+li.select(".title>a").attr("href");
                    String rawScore = li.select("p.score").text();
                    int mScore=0;
                    // A missing or non-numeric score prints the stack trace and keeps 0, so one
                    // bad item does not drop the whole list. "3.5" gives 350.
                    try {
                        mScore=(int)(Float.parseFloat(rawScore)*100);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    String mKeyword = li.select(".keyWord").text();//genres
                    String mAlias = li.select("p:nth-child(5)").text();
                    String mAuthor = li.select("p:nth-child(6)").text();
                    String mStatus = li.select(" p:nth-child(8)").text();

                    MangaInfo manga = new MangaInfo(mURL,mName);
                    manga.setMangaSource(source.getSource());
                    manga.setThumpURL(mThumb);
                    manga.setListInfo(new ArrayList<>());
                    // The listInfo entries are positional, in this order: keyword, alias, author,
                    // status.
                    manga.getListInfo().add(mKeyword);
                    manga.getListInfo().add(mAlias);
                    manga.getListInfo().add(mAuthor);
                    manga.getListInfo().add(mStatus);
                    manga.setScore(mScore);
                    mangas.add(manga);

                }
                return mangas;
            }
        }
    }
}
