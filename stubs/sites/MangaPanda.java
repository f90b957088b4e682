// Stands in for Manga Panda, https://www.mangapanda.com (sites.md §6): Manga Reader's pages on its own host.

class MangaPanda extends MangaReader {

    MangaPanda(Catalog catalog) {
        super("https://www.mangapanda.com", catalog);
    }
}
