/*
 * xUtils maps this class to the favorite table: one row per favourite manga, keyed by its id, with
 * a long add_time value.
 */
package com.telroza.manga_fans.sqlEntrity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "favorite", onCreated = "")
public class Fav {
    /**
     * The key is not generated, so the caller must set m_id before saving. Only one favorite row
     * can exist per m_id.
     */
    @Column(name = "m_id", property = "NOT NULL", isId = true, autoGen = false)
    private int m_id;
    /**
     * A long with no NOT NULL constraint; if it is never set, 0 is saved.
     */
    @Column(name = "add_time")
    private long add_time;


    public int getM_id() {
        return m_id;
    }

    public void setM_id(int m_id) {
        this.m_id = m_id;
    }

    public long getAdd_time() {
        return add_time;
    }

    public void setAdd_time(long add_time) {
        this.add_time = add_time;
    }
}
