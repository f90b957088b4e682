/*
 * Maps one row of the xUtils table "update_info" to an object keyed by m_id, carrying an s_id, two
 * flags, two chapter counts, two timestamps and a last chapter name. Each field starts from a
 * declared default, so an object built through either constructor has every column filled before
 * any setter runs. Callers change the rest through the setters before saving.
 */
package com.telroza.manga_fans.sqlEntrity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "update_info", onCreated = "")
public class UpdateInfo {
    /**
     * Primary key with autoGen off, so the value comes only from the caller, through the
     * two-argument constructor or setM_id.
     */
    @Column(name = "m_id", property = "" ,isId = true, autoGen = false)
    private int m_id;
    @Column(name = "s_id", property = "")
    private int s_id;
    @Column(name = "is_updateed", property = "")
    private boolean is_updateed = false;
    @Column(name = "isnotify", property = "")
    private boolean isnotify = false;
    /**
     * Starts at -1 rather than 0, so a count that was never set can be told apart from a stored
     * zero; update_chapter_num below uses the same starting value.
     */
    @Column(name = "total_chapter_num", property = "")
    private int total_chapter_num = -1;
    @Column(name = "update_chapter_num", property = "")
    private int update_chapter_num = -1;
    @Column(name = "add_time")
    private long add_time=0;
    @Column(name = "last_check_time")
    private long last_check_time=0;
    /**
     * Defaults to an empty string rather than null, so getLast_chapter_name returns non-null until
     * setLast_chapter_name is given null.
     */
    @Column(name = "last_chapter_name")
    private String last_chapter_name="";

    public UpdateInfo() {
    }

    /**
     * Sets only the two ids, so the flags stay false, the counts stay -1 and the times stay 0.
     */
    public UpdateInfo(int m_id, int s_id) {
        this.m_id = m_id;
        this.s_id = s_id;
    }

    public int getM_id() {
        return m_id;
    }

    public void setM_id(int m_id) {
        this.m_id = m_id;
    }

    public int getS_id() {
        return s_id;
    }

    public void setS_id(int s_id) {
        this.s_id = s_id;
    }

    public boolean isIs_updateed() {
        return is_updateed;
    }

    public void setIs_updateed(boolean is_updateed) {
        this.is_updateed = is_updateed;
    }

    public boolean isIsnotify() {
        return isnotify;
    }

    public void setIsnotify(boolean isnotify) {
        this.isnotify = isnotify;
    }

    public int getTotal_chapter_num() {
        return total_chapter_num;
    }

    public void setTotal_chapter_num(int total_chapter_num) {

        this.total_chapter_num = total_chapter_num;
    }

    public int getUpdate_chapter_num() {
        return update_chapter_num;
    }

    public void setUpdate_chapter_num(int update_chapter_num) {
        this.update_chapter_num = update_chapter_num;
    }

    public long getAdd_time() {
        return add_time;
    }

    public void setAdd_time(long add_time) {
        this.add_time = add_time;
    }

    public long getLast_check_time() {
        return last_check_time;
    }

    public void setLast_check_time(long last_check_time) {
        this.last_check_time = last_check_time;
    }

    public String getLast_chapter_name() {
        return last_chapter_name;
    }

    public void setLast_chapter_name(String last_chapter_name) {
        this.last_chapter_name = last_chapter_name;
    }

    @Override
    public String toString() {
        return "UpdateInfo{" +
                "m_id=" + m_id +
                ", s_id=" + s_id +
                ", is_updateed=" + is_updateed +
                ", isnotify=" + isnotify +
                ", total_chapter_num=" + total_chapter_num +
                ", update_chapter_num=" + update_chapter_num +
                ", add_time=" + add_time +
                ", last_check_time=" + last_check_time +
                ", last_chapter_name='" + last_chapter_name + '\'' +
                '}';
    }
}
