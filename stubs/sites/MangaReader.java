// Stands in for Manga Reader, https://www.mangareader.net (sites.md §1); Manga Panda reuses its pages.

import java.util.List;
import java.util.Map;

/**
 * Answers only the popular list, search, a title's page and its one-image-per-page chapter pages,
 * plus covers and images under {base}/cover and {base}/img; any other path, such as the /genre/
 * links the title pages carry, gives 404 here, while the real site served those pages.
 */
class MangaReader extends Site {

    private static final String LIST = """
            <html><body>
            <div id="mangaresults">
            {items}</div>
            <div id="sp">{pager}</div>
            </body></html>
            """;

    private static final String ITEM = """
             <div class="mangaresultitem">
              <div class="mangaresultinner">
               <div class="imgsearchresults" style="background-image:url('{base}/cover/{slug}.jpg')"></div>
               <div class="result_info">
                <div class="manga_name">
                 <div><h3><a href="/{slug}">{name}</a></h3></div>
                 <div class="author_name">{author}</div>
                </div>
                <div class="chapter_count">{chapterCount} Chapters</div>
                <div class="manga_type">{type}</div>
                <div class="manga_genre">{genres}</div>
               </div>
              </div>
             </div>
            """;

    private static final String DETAIL = """
            <html><body>
            <div id="mangaimg"><img src="{base}/cover/{slug}.jpg" alt="{name}"></div>
            <div id="mangaproperties">
             <h1>{name}</h1>
             <table>
              <tr><td>Name:</td><td><h2>{name}</h2></td></tr>
              <tr><td>Alternate Name:</td><td>{aName}</td></tr>
              <tr><td>Year of Release:</td><td>{year}</td></tr>
              <tr><td>Status:</td><td>{status}</td></tr>
              <tr><td>Author:</td><td>{author}</td></tr>
              <tr><td>Artist:</td><td>{artist}</td></tr>
              <tr><td>Reading Direction:</td><td>Right to Left</td></tr>
              <tr><td>Genre:</td><td>{genreLinks}</td></tr>
             </table>
            </div>
            <div id="readmangasum"><p>{summary}</p></div>
            <div id="chapterlist">
             <table id="listing">
              <tr class="table_head"><th>Chapter Name</th><th>Date Added</th></tr>
            {chapters} </table>
            </div>
            </body></html>
            """;

    private static final String CHAPTER = """
              <tr><td><div class="chico_manga"></div><a href="/{slug}/{n}">{name} {n}</a> : {title}</td><td>{date}</td></tr>
            """;

    private static final String PAGES = """
            <html><body>
            <div id="selectpage">
             <select id="pageMenu" name="pageMenu">
            {options} </select>
            </div>
            <div id="imgholder"><a href="/{slug}/{n}/{pNext}"><img id="img" src="{base}/img/{slug}/{n}/{p}.jpg" alt="{name} {n} - Page {p}"></a></div>
            </body></html>
            """;

    private static final String OPTION = """
              <option value="/{slug}/{n}/{p}">{p}</option>
            """;

    MangaReader(Catalog catalog) {
        this("https://www.mangareader.net", catalog);
    }

    MangaReader(String base, Catalog catalog) {
        super(base, catalog);
    }

    @Override
    Reply page(Req r) {
        String[] parts = r.path.split("/");
        if (parts.length < 2) {
            return null;
        }
        if (parts[1].equals("popular")) {
            // /popular/{30*i} (the app steps offsets by 30, one page); Manga Panda sends plain /popular for i=0.
            int offset = parts.length > 2 ? toInt(parts[2], -1) : 0;
            return offset < 0 ? null : list(catalog.popular(), offset / 30, popularPager(catalog.popular()));
        }
        if (parts[1].equals("search")) {
            List<Catalog.Manga> hits = catalog.search(r.param("w"));
            return list(hits, r.intParam("p", 0) / 30, searchPager(hits, r.param("w")));
        }
        Catalog.Manga m = catalog.find(parts[1]);
        if (m == null) {
            return null;
        }
        if (parts.length == 2) {
            Map<String, String> v = vars(m);
            v.put("chapters", eachChapter(m, false, CHAPTER));
            return Reply.html(fill(DETAIL, v));
        }
        Catalog.Chapter c = m.chapter(toInt(parts[2], -1));
        int p = parts.length > 3 ? toInt(parts[3], -1) : 1;
        if (c == null || p < 1 || p > c.pages || parts.length > 4) {
            return null;
        }
        Map<String, String> v = vars(m, c, p);
        v.put("options", eachPage(m, c, OPTION));
        return Reply.html(fill(PAGES, v));
    }

    private Reply list(List<Catalog.Manga> all, int index, String pager) {
        return Reply.html(fill(LIST, Map.of("items", each(pageOf(all, index), ITEM), "pager", pager)));
    }

    /** Manga Reader's popular parser reads the last link's offset (/popular/{int}) as the last page. */
    private String popularPager(List<Catalog.Manga> all) {
        int pages = pageCount(all);
        StringBuilder links = new StringBuilder();
        for (int k = 0; k < pages; k++) {
            links.append("<a href=\"/popular/").append(30 * k).append("\">").append(k + 1).append("</a>");
        }
        links.append("<a href=\"/popular/").append(30 * (pages - 1)).append("\">&gt;&gt;</a>");
        return pages > 1 ? links.toString() : "";
    }

    /** Page links, "next" and "last": with two or more pages (four or more links) the parser reads the last one. */
    private String searchPager(List<Catalog.Manga> all, String keyword) {
        int pages = pageCount(all);
        String href = "<a href=\"/search/?w=" + esc(encode(keyword)) + "&amp;p=";
        StringBuilder links = new StringBuilder();
        for (int k = 0; k < pages; k++) {
            links.append(href).append(30 * k).append("\">").append(k + 1).append("</a>");
        }
        links.append(href).append(30).append("\">&gt;</a>");
        links.append(href).append(30 * (pages - 1)).append("\">&gt;&gt;</a>");
        return pages > 1 ? links.toString() : "";
    }
}
