package com.telroza.manga_fans.sqlEntrity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "manga_page", onCreated = "CREATE INDEX chapterID ON manga_page(chapter_id);")
public class MangaPage{
	
	
	@Column(isId = true, name = "id", property = "NOT NULL",autoGen = true) private int id;
	@Column(name = "chapter_id") private int chapter_id;
	/**
	 * pageURL, imgSrc and isResloveImage have package access, so classes in this package can set
	 * them without the setters.
	 */
	@Column(name = "pageURL") String pageURL;
	@Column(name = "imgSrc") String imgSrc;
	/**
	 * Defaults to 0, unlike the -2 default of Chapter.willCache and MangaInfo.willCache.
	 */
	@Column(name = "willCache") private int willCache;
	@Column(name = "isResloveImage") boolean isResloveImage;
	
	@Column(name = "pageNumber")private int pageNumber;
	@Column(name = "local_path") private String local_path;
	/**
	 * Stays 0 until setRemoteSize stores a value.
	 */
	@Column(name = "remoteSize")private int remoteSize=0;
	
	private Boolean isCached=false; //已缓存或已下载
	
	public MangaPage() {
	}
	
	public Boolean getCached() {
		return isCached;
	}
	public void setCached(Boolean cached) {
		isCached = cached;
	}
	
	public int getRemoteSize() {
		return remoteSize;
	}
	public void setRemoteSize(int remoteSize) {
		this.remoteSize = remoteSize;
	}
	public String getLocal_path() {
		return local_path;
	}
	
	public void setLocal_path(String local_path) {
		this.local_path = local_path;
	}
	
	public int getPageNumber() {
		return pageNumber;
	}
	
	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}
	
	public String getPageURL() {
		return pageURL;
	}
	
	public void setPageURL(String pageURL) {
		this.pageURL = pageURL;
	}
	
	public String getImgSrc() {
		return imgSrc;
	}
	
	public void setImgSrc(String imgSrc) {
		this.imgSrc = imgSrc;
	}
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public int getChapter_id() {
		return chapter_id;
	}
	
	public void setChapter_id(int chapter_id) {
		this.chapter_id = chapter_id;
	}
	
	public int getWillCache() {
		return willCache;
	}
	
	public void setWillCache(int willCache) {
		this.willCache = willCache;
	}
	
	public boolean isResloveImage() {
		return isResloveImage;
	}
	
	public void setResloveImage(boolean resloveImage) {
		isResloveImage = resloveImage;
	}
	
	@Override
	public String toString() {
		return "MangaPage{" +
				"id=" + id +
				", chapter_id=" + chapter_id +
				", pageURL='" + pageURL + '\'' +
				", imgSrc='" + imgSrc + '\'' +
				", willCache=" + willCache +
				", isResloveImage=" + isResloveImage +
				", pageNumber=" + pageNumber +
				", local_path='" + local_path + '\'' +
				", remoteSize=" + remoteSize +
				", isCached=" + isCached +
				'}';
	}
}
