// Stands in for Fun Manga, http://www.funmanga.com (sites.md §9).

import java.util.Map;

/**
 * Serves the popular list, the search answer, title pages and all-pages chapter views from the
 * shared catalog; other paths, slugs and chapter numbers give null.
 */
class FunManga extends Site {

    // Also the answer to the search POST, whose parser reads .content>.content-inner>.row.
    private static final String LIST = """
            <html><body>
            <div class="content">
             <div class="content-inner">
            {items} </div>
            </div>
            </body></html>
            """;

    private static final String ITEM = """
              <div class="row manga-list-style">
               <div class="col-md-4"><a href="{base}/{slug}" title="{name}"><img src="{base}/cover/{slug}.jpg" alt="{name}"></a></div>
               <div class="col-md-8">
                <dl class="dl-horizontal">
                 <dt>Name</dt><dd>{name}</dd>
                 <dt>Genres</dt><dd>{genres}</dd>
                 <dt>Status</dt><dd>{status}</dd>
                 <dt>Latest</dt><dd>Chapter {chapterCount}</dd>
                </dl>
               </div>
              </div>
            """;

    private static final String DETAIL = """
            <html><body>
            <div class="container manga-info">
             <div>
              <div class="col-md-8">
               <div>
                <div>
                 <h5>{name}</h5>
                 <div class="row">
                  <div class="col-md-4"><img src="{base}/cover/{slug}.jpg" alt="{name}"></div>
                  <div class="col-md-8">
                   <dl class="dl-horizontal">
                    <dt>Alternative</dt><dd>{aName}</dd>
                    <dt>Status</dt><dd>{status}</dd>
                    <dt>Genres</dt><dd>{genres}</dd>
                    <dt>Type</dt><dd>{type}</dd>
                    <dt>Author</dt><dd>{author}</dd>
                    <dt>Artist</dt><dd>{artist}</dd>
                   </dl>
                  </div>
                 </div>
                 <div class="note note-default margin-top-15">{summary}</div>
                </div>
                <div id="chapter_list">
                 <ul>
            {chapters}     </ul>
                </div>
               </div>
              </div>
             </div>
            </div>
            </body></html>
            """;

    private static final String CHAPTER = """
                  <li><a href="{base}/{slug}/{n}"><span class="val">Chapter {n}</span><span class="date">{date}</span></a></li>
            """;

    private static final String PAGES = """
            <html><body>
            <div class="content-inner inner-page">
            {images}</div>
            </body></html>
            """;

    private static final String IMAGE = """
             <img src="{base}/img/{slug}/{n}/{p}.jpg" class="img-responsive" alt="{name} {n} - Page {p}">
            """;

    FunManga(Catalog catalog) {
        super("http://www.funmanga.com", catalog);
    }

    @Override
    Reply page(Req r) {
        String[] parts = r.path.split("/");
        if (parts.length >= 2 && parts[1].equals("popular-manga")) {
            int page = parts.length > 2 ? toInt(parts[2], -1) : 1;
            return page < 1 ? null : Reply.html(fill(LIST, Map.of("items", each(pageOf(catalog.popular(), page - 1), ITEM))));
        }
        // Only the manga-name form field is read, so any other search field the app posts is
        // ignored, and the whole hit list comes back on one page.
        if (r.path.equals("/service/advanced_search") && r.method.equals("POST")) {
            // Routed by Host: the app's POST also carries "authority: www.readmng.com" (slip §4.14).
            return Reply.html(fill(LIST, Map.of("items", each(catalog.search(r.form("manga-name")), ITEM))));
        }
        Catalog.Manga m = parts.length >= 2 ? catalog.find(parts[1]) : null;
        if (m == null) {
            return null;
        }
        if (parts.length == 2) {
            Map<String, String> v = vars(m);
            v.put("chapters", eachChapter(m, true, CHAPTER));
            return Reply.html(fill(DETAIL, v));
        }
        Catalog.Chapter c = parts.length == 4 && parts[3].equals("all-pages") ? m.chapter(toInt(parts[2], -1)) : null;
        if (c == null) {
            return null;
        }
        Map<String, String> v = vars(m, c);
        v.put("images", eachPage(m, c, IMAGE));
        return Reply.html(fill(PAGES, v));
    }
}
