// Stands in for Good Manga, http://www.goodmanga.net (sites.md §11): Manga BB's pages on its own host.

class GoodManga extends MangaBB {

    GoodManga(Catalog catalog) {
        super("http://www.goodmanga.net", catalog);
    }
}
