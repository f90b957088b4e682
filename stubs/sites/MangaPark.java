// Stands in for Manga Park, https://mangapark.me (sites.md §8).

import java.util.List;
import java.util.Map;

class MangaPark extends Site {

    // One page for both the popular list (?orderby=views) and the search (?q=).
    private static final String LIST = """
            <html><body>
            <div class="manga-list">
            {items}</div>
            <div id="paging-bar"><ul>{pager}</ul></div>
            </body></html>
            """;

    // Thumbnails are protocol-relative: the parsers prefix "https:".
    private static final String ITEM = """
             <div class="item">
              <table>
               <tbody>
                <tr>
                 <td><a class="cover" href="/manga/{slug}" title="{name}"><img src="//mangapark.me/cover/{slug}.jpg" alt="{name}"></a></td>
                 <td>
                  <div class="info radius">
                   <div class="field">Latest: ch.{chapterCount}</div>
                   <div class="field last">{summary}</div>
                  </div>
                 </td>
                </tr>
               </tbody>
              </table>
             </div>
            """;

    /**
     * Every title shows Rank 1 here, where the real site shows each title's own rank.
     */
    private static final String DETAIL = """
            <html><body>
            <section class="manga">
             <div class="content">
              <div class="hd"><h1><a href="/manga/{slug}">{name}</a></h1></div>
              <table>
               <tbody>
                <tr>
                 <td><div class="cover"><img src="//mangapark.me/cover/{slug}.jpg" alt="{name}"></div></td>
                 <td>
                  <table>
                   <tbody>
                    <tr><th>Rating</th><td>{rating}</td></tr>
                    <tr><th>Popularity</th><td>{views}</td></tr>
                    <tr><th>Rank</th><td>1</td></tr>
                    <tr><th>Alternative</th><td>{aName}</td></tr>
                    <tr><th>Author(s)</th><td><a href="#">{author}</a></td></tr>
                    <tr><th>Artist(s)</th><td><a href="#">{artist}</a></td></tr>
                    <tr><th>Genre(s)</th><td>{genreLinks}</td></tr>
                    <tr><th>Type</th><td>{type}</td></tr>
                    <tr><th>Release</th><td>{year}</td></tr>
                    <tr><th>Status</th><td>{status}</td></tr>
                   </tbody>
                  </table>
                 </td>
                </tr>
               </tbody>
              </table>
              <p class="summary">{summary}</p>
             </div>
             <div id="list">
              <div class="stream">
               <div class="volume">
                <ul class="chapter">
            {chapters}    </ul>
               </div>
              </div>
             </div>
            </section>
            </body></html>
            """;

    private static final String CHAPTER = """
                 <li><span><a href="/manga/{slug}/s1/c{n}/1">ch.{n}</a>: {title}</span><i>{date}</i></li>
            """;

    // The reader's parser reads .viewer>.canvas>a>img; the download parser's .inner-page>img is the
    // app's slip (§4.6) and is not served.
    private static final String PAGES = """
            <html><body>
            <div class="viewer">
            {images}</div>
            </body></html>
            """;

    private static final String IMAGE = """
             <div class="canvas"><a href="#"><img src="//mangapark.me/img/{slug}/{n}/{p}.jpg" alt="{name} {n} - Page {p}"></a></div>
            """;

    MangaPark(Catalog catalog) {
        super("https://mangapark.me", catalog);
    }

    @Override
    Reply page(Req r) {
        String[] parts = r.path.split("/");
        if (r.path.equals("/search")) {
            // ?orderby=views is the popular list, ?q= the search; both page with &page={i+1}.
            List<Catalog.Manga> all = r.has("q") ? catalog.search(r.param("q")) : catalog.popular();
            StringBuilder pager = new StringBuilder();
            for (int k = 1; k <= pageCount(all); k++) {
                pager.append("<li><a href=\"#\">").append(k).append("</a></li>");
            }
            pager.append("<li><a href=\"#\">next</a></li><li><a href=\"#\">last</a></li>");
            return Reply.html(fill(LIST, Map.of("items", each(pageOf(all, r.intParam("page", 1) - 1), ITEM),
                    "pager", pager.toString())));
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
        // /manga/{slug}/s1/c{n}: the parser strips the link's trailing /1.
        Catalog.Chapter c = parts.length == 5 && parts[3].equals("s1") && parts[4].startsWith("c")
                ? m.chapter(toInt(parts[4].substring(1), -1)) : null;
        if (c == null) {
            return null;
        }
        Map<String, String> v = vars(m, c);
        v.put("images", eachPage(m, c, IMAGE));
        return Reply.html(fill(PAGES, v));
    }
}
