// Stands in for Manga Nelo, https://manganelo.com (sites.md §2).

import java.util.List;
import java.util.Map;

/**
 * Serves the manga list, path-based search, title pages and chapter pages from the shared catalog;
 * every other path gives null.
 */
class MangaNelo extends Site {

    private static final String LIST = """
            <html><body>
            <div class="truyen-list">
            {items}</div>
            </body></html>
            """;

    private static final String ITEM = """
             <div class="list-truyen-item-wrap">
              <a class="list-story-item" href="{base}/manga/{slug}" title="{name}"><img src="{base}/cover/{slug}.jpg" alt="{name}"></a>
              <h3><a href="{base}/manga/{slug}">{name}</a></h3>
              <a class="list-story-item-wrap-chapter" href="{base}/chapter/{slug}/chapter_{chapterCount}">Chapter {chapterCount}</a>
              <div><span class="aye_icon">{views}</span></div>
              <p>{summary}</p>
             </div>
            """;

    private static final String SEARCH = """
            <html><body>
            <div class="panel_story_list">
            {items}</div>
            </body></html>
            """;

    private static final String SEARCH_ITEM = """
             <div class="daily-update-item">
              <a href="{base}/manga/{slug}"><img src="{base}/cover/{slug}.jpg" alt="{name}"></a>
              <div><span class="item-name"><a href="{base}/manga/{slug}">{name}</a></span></div>
             </div>
            """;

    /**
     * The author link reuses the title's slug, and no /author path is served, so following it gets
     * null; Last updated shows the release year, not an update time.
     */
    private static final String DETAIL = """
            <html><body>
            <div class="manga-info-top">
             <div class="manga-info-pic"><img src="{base}/cover/{slug}.jpg" alt="{name}"></div>
             <ul class="manga-info-text">
              <li><h1>{name}</h1><h2 class="story-alternative">{aName}</h2></li>
              <li>Author(s) : <a href="{base}/author/{slug}">{author}</a></li>
              <li>Status : {status}</li>
              <li>Last updated : {year}</li>
              <li>Artist : {artist}</li>
              <li>View : {views}</li>
              <li>Genres : {genreLinks}</li>
             </ul>
             <div id="rate_row_cmd"><em><em>Rating</em><em><em><em>{rating}</em></em></em></em></div>
            </div>
            <div id="noidungm">{summary}</div>
            <div id="chapter">
             <div class="manga-info-chapter">
              <div class="chapter-list">
            {chapters}  </div>
             </div>
            </div>
            </body></html>
            """;

    private static final String CHAPTER = """
               <div class="row"><span><a href="{base}/chapter/{slug}/chapter_{n}" title="{name} chapter {n}">Chapter {n}: {title}</a></span><span>{views}</span><span title="{date}">{date}</span></div>
            """;

    private static final String PAGES = """
            <html><body>
            <div class="vung-doc" id="vungdoc">
            {images}</div>
            </body></html>
            """;

    private static final String IMAGE = """
             <img src="{base}/img/{slug}/{n}/{p}.jpg" alt="{name} chapter {n} page {p}" title="">
            """;

    MangaNelo(Catalog catalog) {
        super("https://manganelo.com", catalog);
    }

    @Override
    Reply page(Req r) {
        String[] parts = r.path.split("/");
        if (r.path.equals("/manga_list")) {
            int page = r.intParam("page", 1);
            return Reply.html(fill(LIST, Map.of("items", each(pageOf(catalog.popular(), page - 1), ITEM))));
        }
        if (parts.length == 3 && parts[1].equals("search")) {
            // The app turns spaces into '_' (TopViewSource.createSearchTask); turn them back.
            List<Catalog.Manga> hits = catalog.search(parts[2].replace('_', ' '));
            return Reply.html(fill(SEARCH, Map.of("items", each(hits, SEARCH_ITEM))));
        }
        Catalog.Manga m = parts.length == 3 ? catalog.find(parts[2]) : null;
        if (m != null && parts[1].equals("manga")) {
            Map<String, String> v = vars(m);
            v.put("chapters", eachChapter(m, true, CHAPTER));
            return Reply.html(fill(DETAIL, v));
        }
        if (parts.length == 4 && parts[1].equals("chapter") && parts[3].startsWith("chapter_")) {
            m = catalog.find(parts[2]);
            Catalog.Chapter c = m == null ? null : m.chapter(toInt(parts[3].substring(8), -1));
            if (c != null) {
                Map<String, String> v = vars(m, c);
                v.put("images", eachPage(m, c, IMAGE));
                return Reply.html(fill(PAGES, v));
            }
        }
        return null;
    }
}
