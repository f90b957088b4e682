// Stands in for Mang Hub, https://mangahub.io, with its GraphQL API (api.mangahub.io) and image host
// (cdn.mangahub.io) (sites.md §12).

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class MangaHub extends Site {

    private static final String API = "api.mangahub.io";
    private static final String CDN = "cdn.mangahub.io";
    private static final Pattern CDN_IMAGE = Pattern.compile("/file/imghub/([a-z-]+)/(\\d+)/(\\d+)\\.jpg");
    private static final Pattern QUERY_SLUG = Pattern.compile("slug:\\\\?\"([^\"\\\\]+)");
    private static final Pattern QUERY_NUMBER = Pattern.compile("number:([0-9.]+)");

    // One page for the popular list and the search; no page count.
    private static final String LIST = """
            <html><body>
            <div id="mangalist">
             <div class="row">
            {items} </div>
            </div>
            </body></html>
            """;

    private static final String ITEM = """
              <div class="media-manga media">
               <div class="media-left"><a href="{base}/manga/{slug}"><img class="manga-thumb" src="{base}/cover/{slug}.jpg" alt="{name}"></a></div>
               <div class="media-body"><h4 class="media-heading"><a href="{base}/manga/{slug}">{name}</a> <small>#{chapterCount}</small></h4></div>
              </div>
            """;

    // The detail parser strips the words Author, Artist and Status out of those rows; the catalog has none of them.
    private static final String DETAIL = """
            <html><body>
            <div id="mangadetail">
             <section class="_2fecr">
              <div class="container-fluid">
               <div class="row">
                <div class="_4RcEi col-md-3 col-sm-4 col-xs-6"><img src="{base}/cover/{slug}.jpg" alt="{name}"></div>
                <div class="_3QCtP col-md-9 col-sm-8 col-xs-6">
                 <h1>{name}<small>{aName}</small></h1>
                 <div>
                  <div><span>Author</span><span>{author}</span></div>
                  <div><span>Artist</span><span>{artist}</span></div>
                  <div><span>Status</span><span>{status}</span></div>
                  <div><span>Views</span><span>{views}</span></div>
                  <div>{genreLinks}</div>
                 </div>
                </div>
               </div>
              </div>
             </section>
             <div id="noanim-content-tab-pane-99"><div><p>{summary}</p></div></div>
             <ul class="list-group">
            {chapters} </ul>
            </div>
            </body></html>
            """;

    // Chapter links must be https://mangahub.io/chapter/{slug}/chapter-{n}: the app builds its GraphQL query from that path.
    private static final String CHAPTER = """
              <li><a href="{base}/chapter/{slug}/chapter-{n}"><span>#{n}</span> <span>{title}</span><small>{date}</small></a></li>
            """;

    // The chapter page itself: the app GETs it for a preload and drops the answer (slip §4.17).
    private static final String READER = """
            <html><body>
            <div id="mangareader">
            {images}</div>
            </body></html>
            """;

    MangaHub(Catalog catalog) {
        super("https://mangahub.io", catalog);
    }

    @Override
    List<String> hosts() {
        return List.of("mangahub.io", API, CDN);
    }

    @Override
    Reply page(Req r) {
        if (r.host.equals(API)) {
            return r.path.equals("/graphql") ? graphql(r) : null;
        }
        if (r.host.equals(CDN)) {
            Matcher m = CDN_IMAGE.matcher(r.path);
            return m.matches() ? image(m.group(1), toInt(m.group(2), -1), toInt(m.group(3), -1)) : null;
        }
        String[] parts = r.path.split("/");
        if (parts.length >= 2 && parts[1].equals("popular")) {
            // /popular, /popular/page/{i+1}
            int page = parts.length == 4 && parts[2].equals("page") ? toInt(parts[3], -1) : parts.length == 2 ? 1 : -1;
            return page < 1 ? null : Reply.html(fill(LIST, Map.of("items", each(pageOf(catalog.popular(), page - 1), ITEM))));
        }
        if (r.path.equals("/search")) {
            // The app sends no page number: every hit on one page.
            return Reply.html(fill(LIST, Map.of("items", each(catalog.search(r.param("q")), ITEM))));
        }
        Catalog.Manga m = parts.length >= 3 ? catalog.find(parts[2]) : null;
        if (m == null) {
            return null;
        }
        if (parts.length == 3 && parts[1].equals("manga")) {
            Map<String, String> v = vars(m);
            v.put("chapters", eachChapter(m, true, CHAPTER));
            return Reply.html(fill(DETAIL, v));
        }
        Catalog.Chapter c = parts.length == 4 && parts[1].equals("chapter") && parts[3].startsWith("chapter-")
                ? m.chapter(toInt(parts[3].substring(8), -1)) : null;
        if (c == null) {
            return null;
        }
        Map<String, String> v = vars(m, c);
        v.put("images", eachPage(m, c, " <img src=\"https://" + CDN + "/file/imghub/{slug}/{n}/{p}.jpg\">\n"));
        return Reply.html(fill(READER, v));
    }

    /**
     * The chapter query {chapter(x:m01,slug:"…",number:…){…}}, taken from the form field, the URL
     * parameter, the "query" header or a JSON body, whichever holds it. pages is a string holding a
     * JSON object of 0-based page keys to paths under the image host's /file/imghub/.
     */
    private Reply graphql(Req r) {
        String query = "";
        for (String candidate : List.of(r.form("query"), r.param("query"), r.headers.getOrDefault("query", ""), r.body)) {
            if (QUERY_SLUG.matcher(candidate).find()) {
                query = candidate;
                break;
            }
        }
        Matcher slug = QUERY_SLUG.matcher(query);
        Matcher number = QUERY_NUMBER.matcher(query);
        Catalog.Manga m = slug.find() ? catalog.find(slug.group(1)) : null;
        Catalog.Chapter c = m != null && number.find() ? m.chapter((int) Double.parseDouble(number.group(1))) : null;
        if (c == null) {
            return Reply.json("{\"data\":{\"chapter\":null}}");
        }
        StringBuilder pages = new StringBuilder("{");
        for (int p = 1; p <= c.pages; p++) {
            pages.append(p > 1 ? "," : "").append(json(String.valueOf(p - 1))).append(':')
                    .append(json(m.slug + "/" + c.n + "/" + p + ".jpg"));
        }
        pages.append('}');
        int mangaId = catalog.popular().indexOf(m) + 1;
        // The webtoon, yaoi, porn, licensed and other flags are false for every title here, where
        // the real API reports each title's own values.
        return Reply.json("{\"data\":{\"chapter\":{\"id\":" + (mangaId * 1000 + c.n) + ",\"title\":" + json(c.title)
                + ",\"mangaID\":" + mangaId + ",\"number\":" + c.n + ",\"slug\":\"chapter-" + c.n + "\",\"date\":"
                + json(c.date) + ",\"pages\":" + json(pages.toString()) + ",\"manga\":{\"id\":" + mangaId
                + ",\"title\":" + json(m.name) + ",\"slug\":" + json(m.slug) + ",\"mainSlug\":" + json(m.slug)
                + ",\"author\":" + json(m.author) + ",\"isWebtoon\":false,\"isYaoi\":false,\"isPorn\":false,"
                + "\"isSoftPorn\":false,\"unauthFile\":false,\"isLicensed\":false}}}}");
    }

    private static String json(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
