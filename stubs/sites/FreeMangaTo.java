// Stands in for Free Manga To, https://freemanga.to (sites.md §4).

import java.util.List;
import java.util.Map;

/**
 * Answers the directory, search, title and chapter paths from the shared catalog instead of a live
 * site's data, and gives null for any other path, unknown slug or chapter number.
 */
class FreeMangaTo extends Site {

    private static final String LIST = """
            <html><body>
            <div class="main-content">
             <div class="content-latest">
              <div>
               <div>
                <div class="col-sm-8 col-xs-4">
                 <div><h1>Manga Directory</h1></div>
                 <div></div>
                 <div>
                  <div class="letter-movies-lits">
                   <table>
                    <tbody>
            {items}        </tbody>
                   </table>
                  </div>
                 </div>
                 <div><nav><ul>{pager}</ul></nav></div>
                </div>
               </div>
              </div>
             </div>
            </div>
            </body></html>
            """;

    private static final String ITEM = """
                     <tr class="mlnew">
                      <td class="mlnh-thumb"><a href="{base}/manga/{slug}"><img data-src="{base}/cover/{slug}.jpg" src="{base}/cover/{slug}.jpg" alt="{name}"></a></td>
                      <td class="mlnh-2"><h2><a href="{base}/manga/{slug}">{name}</a></h2></td>
                      <td class="mlnh-5">{genres}</td>
                      <td class="mlnh-6">{views}</td>
                     </tr>
            """;

    private static final String SEARCH = """
            <html><body>
            <div class="search-result">
            {items}</div>
            <ul class="pagination pull-right">{pager}</ul>
            </body></html>
            """;

    private static final String SEARCH_ITEM = """
             <div class="media">
              <div class="media-left"><a href="{base}/manga/{slug}"><img data-src="{base}/cover/{slug}.jpg" src="{base}/cover/{slug}.jpg" alt="{name}"></a></div>
              <div class="media-body"><h4>{name}</h4></div>
             </div>
            """;

    private static final String DETAIL = """
            <html><body>
            <div class="main-content">
             <div></div><div></div><div></div><div></div><div></div><div></div><div></div><div></div>
             <div>
              <div class="container">
               <div>
                <div class="col-md-12 col-sm-12">
                 <div class="media latest-manga info-page">
                  <div class="media-left cover-manga infopage"><a href="{base}/manga/{slug}"><img src="{base}/cover/{slug}.jpg" alt="{name}"></a></div>
                  <div class="media-body main-page infopage">
                   <div class="media-body">
                    <div>
                     <h1><span>Manga</span><span>{name}</span></h1>
                     <div class="rating">{rating}</div>
                     <div><span class="summary-heading">Type</span><span class="summary-content">{type}</span></div>
                     <div><span class="summary-heading">Alternative</span><span class="summary-content">{aName}</span></div>
                     <div><span class="summary-heading">Genre(s)</span><span class="summary-content">{genres}</span></div>
                     <div><span class="summary-heading">Author(s)</span><span class="summary-content">{author}</span></div>
                     <div><span class="summary-heading">Artist(s)</span><span class="summary-content">{artist}</span></div>
                     <div><span class="summary-heading">Release</span><span class="summary-content">{year}</span></div>
                     <div class="content-summary">{summary}</div>
                    </div>
                   </div>
                  </div>
                 </div>
                </div>
               </div>
              </div>
             </div>
            </div>
            <div id="chapter">
             <table>
              <thead><tr><th>Chapter</th><th>Added</th></tr></thead>
              <tbody>
            {chapters}  </tbody>
             </table>
            </div>
            </body></html>
            """;

    private static final String CHAPTER = """
               <tr><td class="readIcon"><a href="{base}/manga/{slug}/chapter-{n}">Chapter {n}: {title}</a></td><td><timeago>{date}</timeago></td></tr>
            """;

    // The page list is a script in <head>: no trailing comma in the array (sites.md §4).
    private static final String PAGES = """
            <html><head>
            <script>var chapter = {id: {n}, image: [{images}],};</script>
            </head><body>
            <div id="viewer"></div>
            </body></html>
            """;

    FreeMangaTo(Catalog catalog) {
        super("https://freemanga.to", catalog);
    }

    @Override
    Reply page(Req r) {
        String[] parts = r.path.split("/");
        if (r.path.equals("/directory") || r.path.equals("/directory/")) {
            return list(catalog.popular(), r.intParam("p", 1), LIST, ITEM, "/directory/?p=");
        }
        if (r.path.equals("/search")) {
            String keyword = r.param("q");
            return list(catalog.search(keyword), r.intParam("p", 1), SEARCH, SEARCH_ITEM,
                    "/search?q=" + esc(encode(keyword)) + "&amp;p=");
        }
        Catalog.Manga m = parts.length >= 3 && parts[1].equals("manga") ? catalog.find(parts[2]) : null;
        if (m == null) {
            return null;
        }
        if (parts.length == 3) {
            Map<String, String> v = vars(m);
            v.put("chapters", eachChapter(m, true, CHAPTER));
            return Reply.html(fill(DETAIL, v));
        }
        Catalog.Chapter c = parts.length == 4 && parts[3].startsWith("chapter-") ? m.chapter(toInt(parts[3].substring(8), -1)) : null;
        if (c == null) {
            return null;
        }
        Map<String, String> v = vars(m, c);
        // Pages are listed as quoted URLs under this host's /img/ path, joined by commas; chapter
        // 2, with 3 + 2 % 3 = 5 pages, gets five entries.
        v.put("images", eachPage(m, c, "'{base}/img/{slug}/{n}/{p}.jpg'", ","));
        return Reply.html(fill(PAGES, v));
    }

    /** Pager: one link per page, the last one ("Last") carrying the last page number, which the list parser needs. */
    private Reply list(List<Catalog.Manga> all, int page, String template, String item, String href) {
        // Every page number gets its own link, whatever the count: with 3 pages the pager holds
        // links 1, 2 and 3, then Last pointing to 3.
        StringBuilder pager = new StringBuilder();
        int pages = pageCount(all);
        for (int k = 1; k <= pages; k++) {
            pager.append("<li><a href=\"").append(base).append(href).append(k).append("\" data-ci-pagination-page=\"")
                    .append(k).append("\">").append(k).append("</a></li>");
        }
        pager.append("<li><a href=\"").append(base).append(href).append(pages).append("\" data-ci-pagination-page=\"")
                .append(pages).append("\">Last</a></li>");
        return Reply.html(fill(template, Map.of("items", each(pageOf(all, page - 1), item), "pager", pager.toString())));
    }
}
