/*
 * Parses a manga's detail page into one MangaInfo holding its cover, summary, names, score,
 * author, status, release, artist, genres and chapter list. doInBackground casts its arguments to
 * String[] and passes them to parseMangaDetail. That method expects the HTML in the first element
 * and the manga's URL in the second. Chapters are built from the chapter list items in reverse
 * document order, so sort numbers count up from the last item.
 */
package com.telroza.manga_fans.source.paged;

import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class MangaDetailTask extends  com.telroza.manga_fans.source.task.MangaInfoTask {
    public MangaDetailTask(BaseSource source) {
        super(source);
    }
    protected Object doInBackground(Object[] objects) {
        return parseMangaDetail((String[]) objects);
    }

    protected MangaInfo parseMangaDetail(String... strings) {
        // Only the HTML is checked; a missing second element throws ArrayIndexOutOfBoundsException
        // when the URL is read.
        if(strings[0]!=null && strings[0].length()!=0) {
            String html = strings[0];
            MangaInfo mangaInfo = new MangaInfo();
            mangaInfo.setMangaURL(strings[1]);
            Document doc = Jsoup.parse(html);
            mangaInfo.setThumpURL(doc.select(".cover>img").attr("src"));
            mangaInfo.setSummary(doc.select("#title > p").html());
            mangaInfo.setName(doc.select("#title>h1").text());
            mangaInfo.setaName(doc.select("#title>h3").text());
            String score = doc.select("#series_info > div:nth-child(7) > span").text();
            Pattern pattern = Pattern.compile("Average \\d.\\d\\d ");
            Matcher matcher = pattern.matcher(score);
            if (matcher.find()) {
                // The match keeps its trailing space, and both the word and all whitespace are
                // stripped: "Average 4.50 " becomes "4.50", stored as 450. With no match the score
                // is left unset.
                String result = matcher.group().replaceAll("(Average)|(\\s)","");
                System.out.println(result);
                mangaInfo.setScore((int)(Float.parseFloat(result)*100));
            }
            mangaInfo.setAuthor(doc.select("#title > table > tbody > tr:nth-child(2) > td:nth-child(2)").text());
            mangaInfo.setStatus(doc.select("#series_info > div:nth-child(5) > span").text());
            mangaInfo.setYearsRelase(doc.select("#title > table > tbody > tr:nth-child(2) > td:nth-child(1) > a").text());
            // Artist and genres are the text of the third and fourth cells.
            mangaInfo.setArtist("Artist(s):"+doc.select("#title > table > tbody > tr:nth-child(2) > td:nth-child(3)").text());
            mangaInfo.setGenres("Genre(s):" + doc.select("#title > table > tbody > tr:nth-child(2) > td:nth-child(4)").text());
            ArrayList<Chapter> chapters = new ArrayList<>();
            Elements elements = doc.select("#chapters > ul > li");
            // With three items, j = 2 gets sort 0, j = 1 gets 1 and j = 0 gets 2.
            for (int j = elements.size()-1; j >= 0; j--) {
                Chapter chapter = new Chapter();
                chapter.setSort(elements.size()-1 - j);
                String cURL = elements.get(j).select("div >h3>a").attr("href");
                // When the h3 link has no href, the h4 link is used. With neither, cURL stays ""
                // and the chapter URL becomes just "http:".
                if (cURL == null || cURL.equals("")) {
                    cURL = elements.get(j).select("div >h4>a").attr("href");
                }
                cURL = "http:" + cURL;
                chapter.setChapterURL(cURL);
                // Name and info each join the h3 and h4 texts with no separator, so whichever
                // heading exists supplies the text.
                String name = elements.get(j).select("div >h3>a").text();
                name += elements.get(j).select("div >h4>a").text();
                chapter.setChapterName(name);
                String info = elements.get(j).select("div >h3>span").text();
                info += elements.get(j).select("div >h4>span").text();
                chapter.setChapterInfo(info);
                String addTime = elements.get(j).select("div >span").text();
                chapter.setAddTime(addTime);
                chapters.add(chapter);
            }
            mangaInfo.setChapters(chapters);
            return mangaInfo;
        }
        return null;
    }
}
