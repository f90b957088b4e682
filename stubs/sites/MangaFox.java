// Stands in for Manga Fox, http://fanfox.net (sites.md §3), in the shapes of the app's source/paged/* parsers.

import java.util.List;
import java.util.Map;

class MangaFox extends Site {

    private static final String LIST = """
            <html><body>
            <div id="mangalist">
             <ul class="list">
            {items} </ul>
            </div>
            <div id="nav"><ul>{pager}</ul></div>
            </body></html>
            """;

    private static final String ITEM = """
              <li>
               <a class="manga_img" href="//fanfox.net/manga/{slug}/" rel="{name}"><div><img src="{base}/cover/{slug}.jpg" alt="{name}"></div></a>
               <div class="manga_text">
                <a class="title" href="//fanfox.net/manga/{slug}/" rel="{name}">{name}</a>
                <p class="info"><span class="rate">{rating}</span></p>
                <p class="info" title="{date}">Updated</p>
                <p class="info">Chapter {chapterCount}</p>
               </div>
              </li>
            """;

    /**
     * Every title shows Rank 1 and the same count of 10 votes here, where the real site shows each
     * title's own rank and vote count.
     */
    private static final String DETAIL = """
            <html><body>
            <div id="title">
             <h1>{name}</h1>
             <h3>{aName}</h3>
             <table>
              <tr><th>Released:</th><th>Author(s):</th><th>Artist(s):</th><th>Genre(s):</th></tr>
              <tr><td><a href="#">{year}</a></td><td><a href="#">{author}</a></td><td><a href="#">{artist}</a></td><td>{genreLinks}</td></tr>
             </table>
             <p class="summary">{summary}</p>
            </div>
            <div id="series_info">
             <div class="cover"><img src="{base}/cover/{slug}.jpg" alt="{name}"></div>
             <div class="data"><span>Rank: 1</span></div>
             <div class="data"><span>Views: {views}</span></div>
             <div class="data"><span>Type: {type}</span></div>
             <div class="data"><span>{status}</span></div>
             <div class="data"><span>Released: {year}</span></div>
             <div class="data"><span>Average {rating} / 5 out of 10 total votes.</span></div>
            </div>
            <div id="chapters">
             <ul class="chlist">
            {chapters} </ul>
            </div>
            </body></html>
            """;

    private static final String CHAPTER = """
              <li><div><h3><a href="//fanfox.net/manga/{slug}/c{n3}/1.html" class="tips">{name} {n}</a><span class="title nowrap">{title}</span></h3><span class="date">{date}</span></div></li>
            """;

    // The last option (value 0) is there on purpose: the download parser drops the last option and the
    // reader's parser drops value 0, so both read the same pages (sites.md §3, slip §4.11).
    private static final String PAGES = """
            <html><body>
            <div id="top_bar">
             <div class="r">
              <div class="l">
               <select class="m" onchange="change_page(this)">
            {options}    <option value="0">Comments</option>
               </select>
              </div>
             </div>
            </div>
            <div class="read_img" id="viewer"><a href="//fanfox.net/manga/{slug}/c{n3}/{pNext}.html"><img id="image" src="{base}/img/{slug}/{n}/{p}.jpg" alt="{name} {n} - Page {p}"></a></div>
            </body></html>
            """;

    private static final String OPTION = """
                <option value="{p}">{p}</option>
            """;

    MangaFox(Catalog catalog) {
        super("http://fanfox.net", catalog);
    }

    @Override
    Reply page(Req r) {
        String[] parts = r.path.split("/");
        // The list and search paths are not in the app's code (no Manga Fox site class exists yet):
        // served here as sites.md assumes, MangaTown's engine shape: /directory/, /directory/{i+1}.htm
        // and /search.php?name={kw}[&page={i+1}]; any path under /directory and any /search* gets a list.
        if (r.path.startsWith("/directory")) {
            int page = parts.length > 2 ? toInt(parts[2].replace(".htm", ""), 1) : r.intParam("page", 1);
            return list(catalog.popular(), page);
        }
        if (r.path.startsWith("/search")) {
            String keyword = r.param("name").isEmpty() ? r.param("q") : r.param("name");
            return list(catalog.search(keyword), r.intParam("page", 1));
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
        // /manga/{slug}/c{n3}/{p}.html; 1.html is the chapter URL itself.
        Catalog.Chapter c = parts.length == 5 && parts[3].startsWith("c") ? m.chapter(toInt(parts[3].substring(1), -1)) : null;
        int p = parts.length == 5 ? toInt(parts[4].replace(".html", ""), -1) : -1;
        if (c == null || p < 1 || p > c.pages) {
            return null;
        }
        Map<String, String> v = vars(m, c, p);
        v.put("options", eachPage(m, c, OPTION));
        return Reply.html(fill(PAGES, v));
    }

    /** #nav: "<", one item per page, ">"; the parser reads the second-to-last item as the last page. */
    private Reply list(List<Catalog.Manga> all, int page) {
        StringBuilder pager = new StringBuilder("<li><a href=\"#\">&lt;</a></li>");
        for (int k = 1; k <= pageCount(all); k++) {
            pager.append("<li><a href=\"#\">").append(k).append("</a></li>");
        }
        pager.append("<li><a href=\"#\">&gt;</a></li>");
        return Reply.html(fill(LIST, Map.of("items", each(pageOf(all, page - 1), ITEM), "pager", pager.toString())));
    }
}
