/*
 * Persistent record of one chapter in the manga_chapter table, mapped by xUtils annotations, plus
 * a few in-memory fields for display and download tracking. Rows link to a manga through
 * manga_info_id. Indexes on that column, on willCache and on sort are created together with the
 * table.
 */
package com.telroza.manga_fans.sqlEntrity;

import java.io.Serializable;
import java.util.ArrayList;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Runs when xUtils creates the table and gives indexed lookups by manga, by cache flag and by
 * order.
 */
@Table(name = "manga_chapter", onCreated =
		"CREATE INDEX manga_info_id ON manga_chapter(manga_info_id);"+
		"CREATE INDEX willCache ON manga_chapter(willCache);"+
		"CREATE INDEX sort ON manga_chapter(sort);"
		)
public class Chapter implements Serializable {
	
	/**
	 * The database generates this primary key; a Chapter built in code holds 0 here until an id is
	 * assigned.
	 */
	@Column(isId = true, name = "id", property = "NOT NULL",autoGen = true)private int id;
	@Column(name = "manga_info_id") private int manga_info_id;
	@Column(name = "chapterName") private String chapterName;
	/**
	 * Starts as an empty string rather than null, so it needs no null check unless a setter passes
	 * null.
	 */
	@Column(name = "chapterInfo") private String chapterInfo="";
	@Column(name = "sort") private int sort;
	@Column(name = "chapterURL") private String chapterURL;
	@Column(name = "addTime") private String addTime;
	@Column(name = "pageCount") private int pageCount;
	
	/**
	 * Starts at -2 as the not-yet-set value; it is stored and indexed, so queries can filter on
	 * it.
	 */
	@Column(name = "willCache") private int willCache=-2; // -2 为初始值
	private ArrayList<MangaPage> pages;
	private boolean isHistory;
	private boolean isNew;
	
	public Chapter() {
	}
	private int completeDownloadPageCount=0;
	
	public int getCompleteDownloadPageCount() {
		return completeDownloadPageCount;
	}
	
	public void setCompleteDownloadPageCount(int completeDownloadPageCount) {
		this.completeDownloadPageCount = completeDownloadPageCount;
	}
	public boolean isNew() {
		return isNew;
	}
	
	public void setNew(boolean aNew) {
		isNew = aNew;
	}
	public String getChapterName() {
		return chapterName;
	}
	
	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}
	
	public String getChapterInfo() {
		return chapterInfo;
	}
	
	public void setChapterInfo(String chapterInfo) {
		this.chapterInfo = chapterInfo;
	}
	
	public int getSort() {
		return sort;
	}
	
	public void setSort(int sort) {
		this.sort = sort;
	}
	
	public String getChapterURL() {
		return chapterURL;
	}
	
	public void setChapterURL(String chapterURL) {
		this.chapterURL = chapterURL;
	}
	
	public String getAddTime() {
		return addTime;
	}
	
	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}
	
	public ArrayList<MangaPage> getPages() {
		return pages;
	}
	
	public void setPages(ArrayList<MangaPage> pages) {
		this.pages = pages;
	}
	
	public int getPageCount() {
		return pageCount;
	}
	
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
	
	public int getWillCache() {
		return willCache;
	}
	
	public void setWillCache(int willCache) {
		this.willCache = willCache;
	}
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public int getManga_info_id() {
		return manga_info_id;
	}
	
	public void setManga_info_id(int manga_info_id) {
		this.manga_info_id = manga_info_id;
	}
	
	@Override
	public String toString() {
		// Prints the stored fields, completeDownloadPageCount and the page list, but leaves out
		// isHistory and isNew; printing pages calls each MangaPage's toString in turn.
		return "Chapter{" +
				"id=" + id +
				", manga_info_id=" + manga_info_id +
				", chapterName='" + chapterName + '\'' +
				", chapterInfo='" + chapterInfo + '\'' +
				", sort=" + sort +
				", chapterURL='" + chapterURL + '\'' +
				", addTime='" + addTime + '\'' +
				", pageCount=" + pageCount +
				", completeDownloadPageCount=" + completeDownloadPageCount +
				", willCache=" + willCache +
				", pages=" + pages +
				'}';
	}
	
	public boolean isHistory() {
		return isHistory;
	}
	
	public void setHistory(boolean history) {
		isHistory = history;
	}
}
