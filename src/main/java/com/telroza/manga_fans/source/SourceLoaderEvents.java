/*
 * Gathers four listener interfaces in one holder; each extends its listener-package namesake
 * without adding methods, so implementing one fulfils the other.
 */
package com.telroza.manga_fans.source;

/**
 * The source listeners that the detail screen and the reader implement, under the names they
 * use for them.
 */
public final class SourceLoaderEvents {
    /**
     * Private, so the holder cannot be instantiated.
     */
    private SourceLoaderEvents() {
    }

    public interface DownloadListener extends com.telroza.manga_fans.source.listener.DownloadListener {
    }

    public interface ParserListener extends com.telroza.manga_fans.source.listener.ParserListener {
    }

    public interface CacheListener extends com.telroza.manga_fans.source.listener.CacheListener {
    }

    public interface TaskFactory extends com.telroza.manga_fans.source.listener.TaskFactory {
    }
}
