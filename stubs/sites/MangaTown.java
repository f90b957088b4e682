// Stands in for Manga Town, http://www.mangatown.com (sites.md §5).

import java.util.List;
import java.util.Map;

class MangaTown extends Site {

    private static final String LIST = """
            <html><body>
            <ul class="manga_pic_list">
            {items}</ul>
            <div class="next-page">{pager}</div>
            </body></html>
            """;

    // Every item carries a plain number in p.score: the search parser parses it unguarded (slip §4.5).
    private static final String ITEM = """
             <li>
              <a class="manga_cover" href="//www.mangatown.com/manga/{slug}/" title="{name}"><img src="{base}/cover/{slug}.jpg" alt="{name}"></a>
              <p class="title"><a href="//www.mangatown.com/manga/{slug}/" title="{name}">{name}</a></p>
              <p class="score">{rating}</p>
              <p class="keyWord">{genres}</p>
              <p class="view">{aName}</p>
              <p class="view">{author}</p>
              <p class="view">Chapter {chapterCount}</p>
              <p class="view">{status}</p>
             </li>
            """;

    private static final String SEARCH = """
            <html><body>
            <section>
             <article>
              <div>
               <div class="manga_text_content search_result">
                <ul class="manga_pic_list">
            {items}    </ul>
               </div>
              </div>
             </article>
            </section>
            </body></html>
            """;

    /**
     * Every title shows Demographic Shounen here, and Type comes from vars as Manga, whatever the
     * catalog holds; the real site gives each title its own.
     */
    private static final String DETAIL = """
            <html><body>
            <section>
             <article>
              <div>
               <div>
                <h1 class="title-top">{name}</h1>
                <div class="detail_info clearfix">
                 <img src="{base}/cover/{slug}.jpg" alt="{name}">
                 <ul>
                  <li><b>Demographic:</b> Shounen</li>
                  <li id="rate"><span>{rating}</span></li>
                  <li><b>Alternative Name:</b>{aName}</li>
                  <li><b>Type:</b> {type}</li>
                  <li><b>Genre(s):</b>{genreLinks}</li>
                  <li><b>Author(s):</b><a href="#">{author}</a></li>
                  <li><b>Artist(s):</b><a href="#">{artist}</a></li>
                  <li><b>Status(s):</b>{status}</li>
                 </ul>
                 <span id="show">{summary}</span>
                </div>
                <div class="chapter_content">
                 <ul class="chapter_list">
            {chapters}     </ul>
                </div>
               </div>
              </div>
             </article>
            </section>
            </body></html>
            """;

    private static final String CHAPTER = """
                  <li><a href="//www.mangatown.com/manga/{slug}/c{n3}/1.html">{name} {n}</a><span>{title}</span><span class="time">{date}</span></li>
            """;

    // Both page parsers drop the last option, hence the "Featured" one (sites.md §5).
    private static final String PAGES = """
            <html><body>
            <section>
             <div>
              <div class="go_page clearfix">
               <div class="page_select">
                <select onchange="javascript:location.href=this.value;">
            {options}     <option value="www.mangatown.com/manga/{slug}/c{n3}/featured.html">Featured</option>
                </select>
               </div>
              </div>
             </div>
             <div id="viewer" class="read_img"><a href="//www.mangatown.com/manga/{slug}/c{n3}/{pNext}.html"><img id="image" src="{base}/img/{slug}/{n}/{p}.jpg" alt="{name} {n} - Page {p}"></a></div>
            </section>
            </body></html>
            """;

    private static final String OPTION = """
                 <option value="www.mangatown.com/manga/{slug}/c{n3}/{p}.html">{p}</option>
            """;

    MangaTown(Catalog catalog) {
        super("http://www.mangatown.com", catalog);
    }

    @Override
    Reply page(Req r) {
        String[] parts = r.path.split("/");
        if (parts.length >= 2 && parts[1].equals("hot")) {
            int page = parts.length > 2 ? toInt(parts[2].replace(".htm", ""), -1) : 1;
            return page < 1 ? null : list(catalog.popular(), page);
        }
        if (r.path.equals("/search.php")) {
            List<Catalog.Manga> hits = catalog.search(r.param("name"));
            String items = each(pageOf(hits, r.intParam("page", 1) - 1), ITEM);
            return Reply.html(fill(SEARCH, Map.of("items", items)));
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

    /** .next-page: one link per page, then "next" while there is one; the parser reads the second-to-last. */
    private Reply list(List<Catalog.Manga> all, int page) {
        StringBuilder pager = new StringBuilder();
        int pages = pageCount(all);
        for (int k = 1; k <= pages; k++) {
            pager.append("<a href=\"").append(base).append(k == 1 ? "/hot/" : "/hot/" + k + ".htm").append("\">")
                    .append(k).append("</a>");
        }
        if (page < pages) {
            pager.append("<a class=\"next\" href=\"").append(base).append("/hot/").append(page + 1).append(".htm\">&gt;</a>");
        }
        return Reply.html(fill(LIST, Map.of("items", each(pageOf(all, page - 1), ITEM), "pager", pager.toString())));
    }
}
