// Stands in for Manga BB, http://www.mangabb.co (sites.md §10); Good Manga reuses its pages.

import java.util.List;
import java.util.Map;

/**
 * Serves popular pages, search results, title pages and single chapter pages from the shared
 * catalog, one image per page, taking the host as a parameter so another site can reuse the same
 * pages.
 */
class MangaBB extends Site {

    // One page for the popular list and the search.
    private static final String LIST = """
            <html><body>
            <div class="series_list">
             <ul>
            {items} </ul>
            </div>
            <ul class="pagination">{pager}</ul>
            </body></html>
            """;

    private static final String ITEM = """
              <li>
               <div class="left_col"><a href="{base}/{slug}"><img src="{base}/cover/{slug}.jpg" alt="{name}"></a></div>
               <div class="right_col">
                <h3><a href="{base}/{slug}">{name}</a></h3>
                <div class="descr">{summary} <a href="{base}/{slug}">[More]</a></div>
                <div><span>Chapter {chapterCount}</span> <span>{date}</span></div>
               </div>
              </li>
            """;

    // A single chapter page: no .pagination here, so Manga BB fetches no more chapter pages and Good
    // Manga's walk over the last pagination link ends at once.
    // Both sites' parsers read the third details row as author and artist, and show it as status.
    private static final String DETAIL = """
            <html><body>
            <div id="series_info">
             <div class="left_col"><img id="series_image" src="{base}/cover/{slug}.jpg" alt="{name}"></div>
             <div class="right_col">
              <h1>{name}</h1>
              <div id="series_details">
               <div><span>Manga Titles:</span> {aName}</div>
               <div><span>Status:</span> {status}</div>
               <div><span>Authors:</span> {author}, {artist}</div>
               <div><span>Released:</span> {year}</div>
               <div><span>Rank:</span> 1</div>
               <div><span>Genres:</span> {genreLinks}</div>
              </div>
              <div id="full_notes">{summary}</div>
             </div>
            </div>
            <div id="chapters">
             <ul>
            {chapters} </ul>
            </div>
            </body></html>
            """;

    private static final String CHAPTER = """
              <li><a href="{base}/{slug}/chapter/{n}">{name} {n}</a><span class="right_text">{date}</span></li>
            """;

    private static final String PAGES = """
            <html><body>
            <div id="asset_2">
             <select class="page_select" onchange="location=this.value">
            {options} </select>
            </div>
            <div id="manga_viewer"><a href="{base}/{slug}/chapter/{n}/page/{pNext}"><img src="{base}/img/{slug}/{n}/{p}.jpg" alt="{name} {n} - Page {p}"></a></div>
            </body></html>
            """;

    private static final String OPTION = """
              <option value="{base}/{slug}/chapter/{n}/page/{p}">{p}</option>
            """;

    MangaBB(Catalog catalog) {
        this("http://www.mangabb.co", catalog);
    }

    MangaBB(String base, Catalog catalog) {
        super(base, catalog);
    }

    @Override
    Reply page(Req r) {
        String[] parts = r.path.split("/");
        if (parts.length >= 2 && parts[1].equals("popular-manga")) {
            int page = parts.length > 2 ? toInt(parts[2], -1) : 1;
            return page < 1 ? null : list(catalog.popular(), page);
        }
        if (r.path.equals("/manga-search")) {
            return list(catalog.search(r.param("key")), r.intParam("page", 1));
        }
        Catalog.Manga m = parts.length >= 2 ? catalog.find(parts[1]) : null;
        if (m == null) {
            return null;
        }
        if (parts.length == 2) {
            // The Rank row of the detail page is fixed at 1 for every title rather than following
            // its views.
            Map<String, String> v = vars(m);
            v.put("chapters", eachChapter(m, true, CHAPTER));
            return Reply.html(fill(DETAIL, v));
        }
        // /{slug}/chapter/{n} is page 1; /{slug}/chapter/{n}/page/{p} any page.
        Catalog.Chapter c = parts.length >= 4 && parts[2].equals("chapter") ? m.chapter(toInt(parts[3], -1)) : null;
        int p = parts.length == 4 ? 1 : parts.length == 6 && parts[4].equals("page") ? toInt(parts[5], -1) : -1;
        if (c == null || p < 1 || p > c.pages) {
            return null;
        }
        Map<String, String> v = vars(m, c, p);
        v.put("options", eachPage(m, c, OPTION));
        return Reply.html(fill(PAGES, v));
    }

    /** Exactly one .pagination link per page: the search parsers take (links - 1) as the last page index. */
    private Reply list(List<Catalog.Manga> all, int page) {
        // The links carry '#' as their target and lead nowhere.
        StringBuilder pager = new StringBuilder();
        for (int k = 1; k <= pageCount(all); k++) {
            pager.append("<li><a href=\"#\">").append(k).append("</a></li>");
        }
        return Reply.html(fill(LIST, Map.of("items", each(pageOf(all, page - 1), ITEM), "pager", pager.toString())));
    }
}
