/*
 * Four list orderings as int codes 0 to 3, with DEFAULT as 0.
 */
package com.telroza.manga_fans.sqlEntrity.starf;

public class PageListSort {
    public static final int DEFAULT = 0;
    public static final int LATEST = 1;
    public static final int GENRES = 2;
    public static final int POPULAR = 3;
}
