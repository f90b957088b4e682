/*
 * Reads and writes reading-history rows for one manga through the xUtils DbManager. findHistory
 * returns the first row with the manga's id, findHistoryByChapter narrows that to the chapter's
 * sort value, and saveHistory inserts or updates a row. Lookups print a DbException and return
 * null, so a caller gets the same result for no row and for a failed query.
 */
package com.telroza.manga_fans.helpers;

import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.SqlHistory;

import java.util.ArrayList;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class HistoryQuery {
    private DbManager dbManager;
    private MangaInfo mangaInfo;
    private Chapter chapter;

    public HistoryQuery(DbManager dbManager, MangaInfo mangaInfo, Chapter chapter) {
        this.dbManager = dbManager;
        this.mangaInfo = mangaInfo;
        this.chapter = chapter;
    }

    /**
     * chapter stays null with this constructor, so findHistoryByChapter needs the three-argument
     * one.
     */
    public HistoryQuery(DbManager dbManager, MangaInfo mangaInfo) {
        this.dbManager = dbManager;
        this.mangaInfo = mangaInfo;
    }

    public SqlHistory findHistory() {
        SqlHistory history = null;
        try {
            history = dbManager.selector(SqlHistory.class)
                    .where("m_id", "=", mangaInfo.getId()).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return history;
    }

    /**
     * Matches on the chapter's sort value, not on any chapter id.
     */
    public SqlHistory findHistoryByChapter() {
        SqlHistory history = null;
        try {
            history = dbManager.selector(SqlHistory.class)
                    .where("m_id", "=", mangaInfo.getId())
                    .and("chapter_sort", "=", chapter.getSort())
                    .findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return history;
    }

    public void saveHistory(SqlHistory history) {
        try {
            // saveOrUpdate inserts a new row or updates an existing one; a failure is only
            // printed.
            dbManager.saveOrUpdate(history);

            ArrayList<SqlHistory> sqlHistories = (ArrayList<SqlHistory>) dbManager.selector(SqlHistory.class)
                    .findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


}
