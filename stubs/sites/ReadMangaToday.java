// Stands in for Read Manga Today, https://www.readmng.com (sites.md §7).

import java.util.Map;

class ReadMangaToday extends Site {

    // Also the answer to the search POST. At most one .pagination: the list parser reads its whole text
    // as a number when there are two or more.
    private static final String LIST = """
            <html><body>
            <div class="manga-list">
            {items}</div>
            <ul class="pagination"><li><a href="{base}/hot-manga">1</a></li></ul>
            </body></html>
            """;

    private static final String ITEM = """
             <div class="box">
              <div class="title"><h2><a href="{base}/{slug}">{name}</a></h2></div>
              <div class="body">
               <div class="left"><a href="{base}/{slug}"><img src="{base}/cover/{slug}.jpg" alt="{name}"></a></div>
               <div class="right">
                <dl>
                 <dt>Rating:</dt><dd>{rating}</dd>
                 <dt>Genres:</dt><dd>{genreLinks}</dd>
                 <dt>Latest:</dt><dd>Chapter {chapterCount}</dd>
                 <dt>Views:</dt><dd>{views}</dd>
                </dl>
                <p class="summary">{summary}</p>
               </div>
              </div>
             </div>
            """;

    private static final String DETAIL = """
            <html><body>
            <div class="content">
             <div>
              <div class="col-single col-md-8">
               <div>
                <div>
                 <div class="row movie-meta">
                  <div>
                   <div>
                    <div class="panel-heading clearfix"><h1>{name}</h1></div>
                    <div class="panel-body">
                     <div class="col-md-3"><img src="{base}/cover/{slug}.jpg" alt="{name}"></div>
                     <div class="col-md-9">
                      <dl>
                       <dt>Alternative Name:</dt><dd>{aName}</dd>
                       <dt>Status:</dt><dd>{status}</dd>
                       <dt>Genres:</dt><dd>{genreLinks}</dd>
                      </dl>
                     </div>
                    </div>
                    <ul><li class="list-group-item movie-detail">{summary}</li></ul>
                   </div>
                  </div>
                 </div>
                 <div>
                  <div>
                   <div>
                    <div class="panel-body">
                     <ul>
                      <li class="director"><ul><li><a href="#">{author}</a></li></ul></li>
                      <li><ul><li><a href="#">{artist}</a></li></ul></li>
                     </ul>
                    </div>
                   </div>
                  </div>
                 </div>
                </div>
               </div>
              </div>
             </div>
            </div>
            <ul class="chp_lst">
            {chapters}</ul>
            </body></html>
            """;

    private static final String CHAPTER = """
             <li><a href="{base}/{slug}/{n}"><span class="val">Chapter {n}: {title}</span><span class="dte">{date}</span></a></li>
            """;

    // No page-list script in <head>: only the misrouted preload parser reads one (slip §4.2), and the
    // reader's parser reads .page_chapter images, so that is the shape served.
    private static final String PAGES = """
            <html><body>
            <div class="page_chapter">
            {images}</div>
            </body></html>
            """;

    private static final String IMAGE = """
             <img src="{base}/img/{slug}/{n}/{p}.jpg" class="img-responsive" alt="{name} {n} - Page {p}">
            """;

    ReadMangaToday(Catalog catalog) {
        super("https://www.readmng.com", catalog);
    }

    @Override
    Reply page(Req r) {
        String[] parts = r.path.split("/");
        if (parts.length >= 2 && parts[1].equals("hot-manga")) {
            int page = parts.length > 2 ? toInt(parts[2], -1) : 1;
            // The pagination always holds one link to the first page, so the hot list shows a
            // single page however many titles the catalog has, while the real list ran over many
            // pages.
            return page < 1 ? null : Reply.html(fill(LIST, Map.of("base", base,
                    "items", each(pageOf(catalog.popular(), page - 1), ITEM))));
        }
        if (r.path.equals("/service/advanced_search") && r.method.equals("POST")) {
            // The app sends the form unencoded and ignores the page: one answer with every hit.
            String items = each(catalog.search(r.form("manga-name")), ITEM);
            return Reply.html(fill(LIST, Map.of("base", base, "items", items)));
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
