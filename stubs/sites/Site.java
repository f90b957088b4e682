// Stands in for what every manga site shares: covers, page images, paging and the page templates' filling.

import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every site here serves covers and page images drawn by PageImage at the same {base}/cover and
 * {base}/img paths on its own host, where the real sites each lay out and host their images their
 * own way; handle answers those paths and hands every other path to the subclass's page.
 */
abstract class Site {

    /** One request, as the server read it off the wire. */
    static final class Req {
        final String method;
        final String host;
        final String path;
        final String query;
        final Map<String, String> headers;
        final String body;

        Req(String method, String host, String path, String query, Map<String, String> headers, String body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        /** A query parameter, decoded; "" when absent. */
        String param(String name) {
            String v = field(query, name);
            return v == null ? "" : v;
        }

        /** A field of a form-encoded body, decoded; "" when absent. */
        String form(String name) {
            String v = field(body, name);
            return v == null ? "" : v;
        }

        /** Whether the query names the parameter at all. */
        boolean has(String name) {
            return field(query, name) != null;
        }

        int intParam(String name, int otherwise) {
            return toInt(param(name), otherwise);
        }
    }

    /** One answer: status, content type and body. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply html(String s) {
            return new Reply(200, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        static Reply json(String s) {
            return new Reply(200, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        static Reply jpeg(byte[] b) {
            return new Reply(200, "image/jpeg", b);
        }
    }

    static final int PAGE_SIZE = 30;
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{(\\w+)\\}");
    private static final Pattern COVER = Pattern.compile("/cover/([a-z-]+)\\.jpg");
    private static final Pattern IMAGE = Pattern.compile("/img/([a-z-]+)/(\\d+)/(\\d+)\\.jpg");

    /** Scheme and host, as MyApp seeds it: the prefix of every absolute link this site emits. */
    final String base;
    final Catalog catalog;

    Site(String base, Catalog catalog) {
        this.base = base;
        this.catalog = catalog;
    }

    /** The site's own pages; null means 404. */
    abstract Reply page(Req r);

    /** The Host names this site answers (matched with or without "www."). */
    List<String> hosts() {
        return List.of(URI.create(base).getHost());
    }

    /** Covers ({base}/cover/{slug}.jpg) and page images ({base}/img/{slug}/{n}/{p}.jpg) on every site host. */
    Reply handle(Req r) {
        Matcher m = COVER.matcher(r.path);
        if (m.matches()) {
            return cover(m.group(1));
        }
        m = IMAGE.matcher(r.path);
        if (m.matches()) {
            return image(m.group(1), toInt(m.group(2), -1), toInt(m.group(3), -1));
        }
        return page(r);
    }

    Reply cover(String slug) {
        Catalog.Manga manga = catalog.find(slug);
        return manga == null ? null : Reply.jpeg(PageImage.jpeg(manga.name, 0, 0));
    }

    Reply image(String slug, int n, int p) {
        Catalog.Manga manga = catalog.find(slug);
        Catalog.Chapter c = manga == null ? null : manga.chapter(n);
        return c == null || p < 1 || p > c.pages ? null : Reply.jpeg(PageImage.jpeg(manga.name, n, p));
    }

    // ---- paging ----

    /** The titles on zero-based page index; empty past the end. */
    static List<Catalog.Manga> pageOf(List<Catalog.Manga> all, int index) {
        int from = index * PAGE_SIZE;
        return index < 0 || from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    /** Number of pages, at least 1. */
    static int pageCount(List<Catalog.Manga> all) {
        return Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
    }

    static int toInt(String s, int otherwise) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    // ---- templates ----

    /** Replaces each {key} of the template in one pass; unknown keys stay as they are. */
    static String fill(String template, Map<String, String> values) {
        Matcher m = PLACEHOLDER.matcher(template);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            String v = values.get(m.group(1));
            m.appendReplacement(out, Matcher.quoteReplacement(v == null ? m.group() : v));
        }
        m.appendTail(out);
        return out.toString();
    }

    /** The template filled once per title. */
    String each(List<Catalog.Manga> list, String template) {
        StringBuilder out = new StringBuilder();
        for (Catalog.Manga m : list) {
            out.append(fill(template, vars(m)));
        }
        return out.toString();
    }

    /** The template filled once per chapter, newest first when newestFirst. */
    String eachChapter(Catalog.Manga m, boolean newestFirst, String template) {
        List<Catalog.Chapter> chapters = m.chapters();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < chapters.size(); i++) {
            out.append(fill(template, vars(m, chapters.get(newestFirst ? chapters.size() - 1 - i : i))));
        }
        return out.toString();
    }

    /** The template filled once per page p = 1..pages. */
    String eachPage(Catalog.Manga m, Catalog.Chapter c, String template) {
        return eachPage(m, c, template, "");
    }

    /** As above, with the separator between (not after) the pages. */
    String eachPage(Catalog.Manga m, Catalog.Chapter c, String template, String separator) {
        StringBuilder out = new StringBuilder();
        for (int p = 1; p <= c.pages; p++) {
            out.append(p > 1 ? separator : "").append(fill(template, vars(m, c, p)));
        }
        return out.toString();
    }

    /** Title values, HTML-escaped. */
    Map<String, String> vars(Catalog.Manga m) {
        Map<String, String> v = new HashMap<>();
        Catalog.Chapter latest = m.latest();
        v.put("base", base);
        v.put("slug", m.slug);
        v.put("name", esc(m.name));
        v.put("aName", esc(m.aName));
        v.put("author", esc(m.author));
        v.put("artist", esc(m.artist));
        v.put("genres", esc(String.join(", ", m.genres)));
        v.put("status", m.status);
        v.put("year", String.valueOf(m.year));
        v.put("type", "Manga");
        v.put("rating", m.rating);
        v.put("views", String.valueOf(m.views));
        v.put("summary", esc(m.summary));
        v.put("chapterCount", String.valueOf(latest.n));
        v.put("date", esc(latest.date));
        StringBuilder links = new StringBuilder();
        for (String g : m.genres) {
            links.append("<a href=\"").append(base).append("/genre/").append(g.toLowerCase(Locale.ROOT))
                    .append("\">").append(esc(g)).append("</a> ");
        }
        v.put("genreLinks", links.toString().trim());
        return v;
    }

    /** Title and chapter values; {n3} is the number zero-padded to 3, {date} the chapter's date. */
    Map<String, String> vars(Catalog.Manga m, Catalog.Chapter c) {
        Map<String, String> v = vars(m);
        v.put("n", String.valueOf(c.n));
        v.put("n3", String.format(Locale.ROOT, "%03d", c.n));
        v.put("title", esc(c.title));
        v.put("date", esc(c.date));
        return v;
    }

    /** Title, chapter and page values: {p} the page (1-based), {pNext} the one after it (the last links to itself). */
    Map<String, String> vars(Catalog.Manga m, Catalog.Chapter c, int p) {
        Map<String, String> v = vars(m, c);
        v.put("p", String.valueOf(p));
        v.put("pNext", String.valueOf(p < c.pages ? p + 1 : c.pages));
        return v;
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("'", "&#39;");
    }

    // ---- decoding ----

    static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** Decodes %XX and '+'; a raw space or a stray '%' passes through as it is. */
    static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s.replace('+', ' ');
        }
    }

    /** The decoded value of name in a form-encoded string; null when absent. */
    private static String field(String encoded, String name) {
        if (encoded == null) {
            return null;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            if (key.equals(name)) {
                return eq < 0 ? "" : decode(pair.substring(eq + 1));
            }
        }
        return null;
    }
}
