/*
 * Parses the HTML of a chapter's first page into that chapter's MangaPage list. doInBackground
 * casts its arguments to String[] and passes them to parseChapterPages. That method builds one
 * page URL per option of the page selector, starting from the chapter's own URL. Only the first
 * page gets an image source, read through the source's imageSelector; each kept page is tied to
 * the chapter's id.
 */
package com.telroza.manga_fans.source.paged;

import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.MangaPage;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class ChapterPagesTask extends com.telroza.manga_fans.source.task.ChapterPagesTask {
    public ChapterPagesTask(BaseSource source, MangaInfo manga, Chapter chapter) {
        super(source, manga, chapter);
    }
    protected Object doInBackground(Object[] objects) {
        return parseChapterPages((String[]) objects);
    }
    protected ArrayList<MangaPage> parseChapterPages(String... strings) {
        // A null or empty array, or a null first element, returns null; a page with no matching
        // options returns an empty list.
        if (strings != null && strings.length != 0) {
            if (strings[0] != null) {
                ArrayList<MangaPage> pages = new ArrayList<>();
                String html = strings[0];
                Document doc = Jsoup.parse(html);
                String cURL = chapter.getChapterURL();
                // replace removes every occurrence, so ".../c01/1.html" becomes ".../c01/", and an
                // option valued "4" then gives ".../c01/4.html".
                cURL = cURL.replace("1.html", "");
                Elements elements = doc.select("#top_bar > div > div > select>option");
                // The bound is size - 1, so the last option never becomes a page.
                for (int t = 0; t < elements.size() - 1; t++) {
                    String str = elements.get(t).attr("value") + ".html";
                    MangaPage page = new MangaPage();
                    page.setPageURL(cURL + str);
                    if (t == 0) {
                        page.setImgSrc(doc.select(source.imageSelector).attr("src"));
                    }
                    page.setPageNumber(t);
                    // An option valued 0 is dropped, but its index is still used up, so the pages
                    // after it keep their option position as page number.
                    if (!str.equals("0.html")) {
                        page.setChapter_id(chapter.getId());
                        page.setWillCache(-1);
                        pages.add(page);
                    }
                }
                return pages;
            }
        }
        return null;
    }
}
