/*
 * Maps one row of the xUtils table "history" to a plain object, holding for each m_id a last read
 * time, a chapter_sort value and a page_num, which the ORM reads and writes through these fields.
 */
package com.telroza.manga_fans.sqlEntrity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "history", onCreated = "")
public class SqlHistory {
    /**
     * Primary key with autoGen off, so the caller must set m_id before saving, because the
     * database never assigns one.
     */
    @Column(name = "m_id", property = "NOT NULL", isId = true, autoGen = false)
    private int m_id;
    @Column(name = "last_read_time")
    private long last_read_time;
    @Column(name = "chapter_sort")
    private int chapter_sort;
    @Column(name = "page_num")
    private int page_num;


    public int getM_id() {
        return m_id;
    }

    public void setM_id(int m_id) {
        this.m_id = m_id;
    }

    public long getLast_read_time() {
        return last_read_time;
    }

    public void setLast_read_time(long last_read_time) {
        this.last_read_time = last_read_time;
    }

    public int getChapter_sort() {
        return chapter_sort;
    }

    public void setChapter_sort(int chapter_sort) {
        this.chapter_sort = chapter_sort;
    }

    public int getPage_num() {
        return page_num;
    }

    public void setPage_num(int page_num) {
        this.page_num = page_num;
    }

    @Override
    public String toString() {
        // Lists all four columns in one line for logging.
        return "SqlHistory{" +
                "m_id=" + m_id +
                ", last_read_time=" + last_read_time +
                ", chapter_sort=" + chapter_sort +
                ", page_num=" + page_num +
                '}';
    }
}
