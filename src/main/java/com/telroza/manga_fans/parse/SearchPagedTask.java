/*
 * Parses one search results page into MangaInfo items. On the first request, when the current page
 * is 0, it also reads the pager links to set the source's start page. Each result becomes a
 * MangaInfo with an absolute URL, a title, its source, a thumbnail rewritten from "-rN" to "-lN",
 * and a four-entry info list. The items are stored in the inherited items field and returned.
 */
package com.telroza.manga_fans.parse;

import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.source.task.FavoriteListTask;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * 搜索页
 */

public class SearchPagedTask extends FavoriteListTask {
    public SearchPagedTask(BaseSource source) {
        super(source);
    }

    @Override
    protected ArrayList<MangaInfo> parseFavorites(String... params) {
        if (params[0] == null || params[0].length() == 0)
            return null;
        Document doc = Jsoup.parse(params[0]);
        /**
         * 获取最大页数
         */
        if (source.getCurrentPage() == 0) {
            Elements elements = doc.select("#sp>a");
            // With zero or one pager link, the start page is set to 1.
            if (elements.size() <= 1) {
                source.setStartPage(1);
            } else {
                // 用分页链接中 p 参数的值除以每页数量得到最大页数
                String sourceMax = "";
                // With two or three links, the second-to-last link is read; with more, the last
                // one is. Stripping everything up to "p=" leaves the offset, so
                // "/search/?w=x&p=60" gives 60, and a page size of 30 gives 2 by integer division.
                // A remainder that is not a number throws NumberFormatException.
                if (elements.size() <= 3) {
                    sourceMax = elements.get(elements.size() - 1 - 1).attr("href");
                    sourceMax = sourceMax.replaceAll("/search.*p=", "");
                    int pageInt = new Integer(sourceMax);
                    int maxPage = pageInt / source.getPageSize();
                    source.setStartPage(maxPage);
                } else {
                    sourceMax = elements.get(elements.size() - 1).attr("href");
                    sourceMax = sourceMax.replaceAll("/search.*p=", "");
                    int pageInt = new Integer(sourceMax);
                    int maxPage = pageInt / source.getPageSize();
                    source.setStartPage(maxPage);
                }
            }
        }

        Elements elements = doc.select(".mangaresultinner");
        // Each call replaces the inherited items list rather than appending to it.
        items = new ArrayList<MangaInfo>();
        for (int i = 0; i < elements.size(); i++) {
            String image = elements.get(i).select(".imgsearchresults").attr("style");
            image = image.replace("background-image:url('", "");
            image = image.replace("')", "");
            String title = elements.get(i).select(".result_info>.manga_name>div>h3>a").text();
            String url = elements.get(i).select(".result_info>.manga_name>div>h3>a").attr("href");
            String chapterCount = elements.get(i).select(".result_info>.chapter_count").text();
            String mangaType = elements.get(i).select(".result_info>.manga_type").text();
            String mangaGener = elements.get(i).select(".result_info>.manga_genre").text();
            //将相对路径转变为绝对路径
            MangaInfo mangaInfo = new MangaInfo(source.getSource().getMangaDemo() + url, title);
            mangaInfo.setMangaSource(source.getSource());
            /**
             * 将图片地址中的 -rN.jpg 替换为 -lN.jpg
             */
            String pattern = "-r\\d.jpg";
            Pattern compile = Pattern.compile(pattern);
            Matcher matcher = compile.matcher(image);
            String replace = "";
            if (matcher.find()) {
                replace = matcher.group();
                replace = replace.replaceAll("-r", "-l");
            }
            image = image.replaceAll("-r\\d.jpg", replace);
            mangaInfo.setThumpURL(image);
            mangaInfo.setListInfo(new ArrayList<String>());
            mangaInfo.getListInfo().add(chapterCount);
            mangaInfo.getListInfo().add(mangaType);
            mangaInfo.getListInfo().add(mangaGener);
            // The fourth info entry is always an empty string.
            mangaInfo.getListInfo().add("");
            items.add(mangaInfo);
        }
        return items;
    }
}
