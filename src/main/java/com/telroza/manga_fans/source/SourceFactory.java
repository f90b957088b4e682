/*
 * Picks the source implementation for a site by matching the source's base address string exactly,
 * with no normalising of scheme, case or trailing slash. Each address maps to one parser class.
 * Any address not listed gets the same class as manganelo.
 */
package com.telroza.manga_fans.source;

import com.telroza.manga_fans.sqlEntrity.MangaSource;

public class SourceFactory {
    /**
     * Switching on a String calls equals on it, so a null address throws NullPointerException.
     */
    public static BaseSource create(MangaSource source) {
        switch (source.getMangaDemo()) {

            case "https://mangahub.io":
                return new MangaHubSource();

            case "http://www.funmanga.com":
                return new FunMangaSource();

            case "http://mangafreak.net":
                return new GenreSource();

            case "http://fanfox.net":
                return new FanfoxParser();

            // This suffixed address maps to the same parser as the plain one.
            case "http://fanfox.net4":
                return new FanfoxParser();

            case "https://freemanga.to":
                return new FreeMangaSource();

            case "http://www.mangabb.co":
                return new MangaDemoPopularSource();

            case "http://www.mangatown.com":
                return new MangaTownParser();

            case "http://www.goodmanga.net":
                return new MangaDemoSource();

            case "https://www.readmng.com":
                return new ReadMngParser();

            case "https://www.mangapanda.com":
                return new PagedSearchSource();

            case "https://mangapark.me":
                return new MangaParkSource();

            case "https://www.mangareader.net":
                return new AlphabeticalSource();

            case "https://manganelo.com":
                return new TopViewSource();

            // An unknown address still gets a working source rather than an error.
            default:
                return new TopViewSource();
        }
    }
}
