/*
 * Holds one manga: the columns of the manga_info table, mapped through xUtils annotations, plus
 * runtime-only state used while reading and downloading it. The stored fields cover descriptive
 * data, the link to a source through manga_source_id, and cache counters. The fields without
 * annotations hold the loaded chapters, the source objects, notification objects and the download
 * status, and all of them are lost when the object is read back from the database. Indexes on
 * manga_source_id and mangaURL are created with the table. The DOWNLOAD_ codes are distinct ints
 * compared only for equality.
 */
package com.telroza.manga_fans.sqlEntrity;

import android.app.Notification;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import com.telroza.manga_fans.helpers.NotificationHelper;
import com.telroza.manga_fans.source.BaseSource;

import java.io.Serializable;
import java.util.ArrayList;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "manga_info", onCreated =
		"CREATE INDEX source_id ON manga_info (manga_source_id);"+
		"CREATE INDEX mangaURL ON manga_info (mangaURL);")
public class MangaInfo implements Serializable {
	
	/**
	 * Values for downloadStaus; only their identity matters, so a new state needs a value
	 * different from these five.
	 */
	public static final int DOWNLOAD_PENDING   = 96;
	public static final int DOWNLOAD_STOP_PAUSE= 891;
	public static final int DOWNLOAD_START     = 655;
	public static final int DOWNLOAD_COMPLETE  = 449;
	public static final int DOWNLOAD_PRESTART  = 454;
	
	/**
	 * The database generates this key; a MangaInfo built in code holds 0 here until an id is
	 * assigned.
	 */
	@Column(isId = true, name = "id", property = "NOT NULL",autoGen = true)
	private int          id;
	/**
	 * Indexed at table creation, so looking a manga up by its URL needs no full scan.
	 */
	@Column(name = "mangaURL")
	private String       mangaURL;
	@Column(name = "manga_source_id")
	private int          manga_source_id;
	@Column(name = "name")
	private String       name;
	@Column(name = "genres")
	private String       genres;
	@Column(name = "aName")
	private String       aName;
	@Column(name = "status")
	private String       status;
	@Column(name = "author")
	private String       author;
	@Column(name = "artist")
	private String       artist;
	@Column(name = "readType")
	private String       readType;
	@Column(name = "summary")
	private String       summary;
	@Column(name = "thumpURL")
	private String       thumpURL;
	/**
	 * Boxed Boolean defaulting to false; getComplete returns it unchanged, so unboxing it fails
	 * only after a null was stored.
	 */
	@Column(name = "isComplete")
	private Boolean      isComplete = false;
	@Column(name = "yearsRelase")
	private String       yearsRelase;
	/**
	 * Stays 0 unless given through the five-argument constructor or setScore.
	 */
	@Column(name = "score")
	private int          score = 0;
	@Column(name = "otherInfo")
	private String       otherInfo;
	/**
	 * These three cache counters are stored columns, unlike allCacheCount further down, so they
	 * survive a reload.
	 */
	@Column(name = "will_cache_chapter_count")
	private int          will_cache_chapter_count;
	@Column(name = "add_cache_time")
	private long         add_cache_time;
	@Column(name = "completeCount")
	private int          completeCount = 0;
	@Column(name = "localthump")
	private String       localthump;
	/**
	 * The notification objects are public and also have getters, so code can reach them either
	 * way; none is a column, so each is null on a loaded object until assigned.
	 */
	public  NotificationCompat.Builder notificationBuilder;
	public  Notification notification;
	public  NotificationHelper notificationHelper;
	/**
	 * Stored with -2 as the untouched value, the same default that Chapter.willCache uses.
	 */
	@Column(name = "willCache")
	private int willCache = -2; //返回值 -2 为初始值
	/**
	 * From here to willcacheChapter no field is a column: the chapters, source objects, status,
	 * counts and history positions exist only in memory and go back to their defaults on reload.
	 */
	private ArrayList<Chapter>   chapters;
	/**
	 * mangaSource and mangaProvider are separate objects, a MangaSource and a BaseSource, and
	 * setting either one changes neither the other nor manga_source_id.
	 */
	private MangaSource          mangaSource;
	private ArrayList<String>    listInfo;
	private BaseSource           mangaProvider;
	/**
	 * A new object starts as DOWNLOAD_STOP_PAUSE rather than DOWNLOAD_PENDING, so it counts as
	 * queued only after a caller changes the status.
	 */
	private int                  downloadStaus=DOWNLOAD_STOP_PAUSE;
	private int                  allCacheCount;
	/**
	 * Both positions start at 0 and change only through their setters.
	 */
	private int                  readHistoryChapterSort=0;
	private int                  getReadHistoryPageSort=0;
	/**
	 * Both lists start empty, so they are non-null unless a setter passes null; they are public
	 * and the getters return them directly, so other code can change them in place.
	 */
	public  ArrayList<Chapter>   aLLWillCacheChapter=new ArrayList<>();
	public  ArrayList<Chapter>   willcacheChapter=new ArrayList<>();
	
	
	private static class ChapterChapterChapterAsyncTask extends AsyncTask<Chapter,Chapter,Chapter[]>{
		
		@Override
		protected Chapter[] doInBackground(Chapter... params) {
			
			
			return new Chapter[0];
		}
	}
	/**
	 * No-argument constructor that xUtils needs to build instances from rows.
	 */
	public MangaInfo() {
	}
	
	public MangaInfo(String mangaURL, String name) {
		this.mangaURL = mangaURL;
		this.name = name;
	}
	
	/**
	 * Fills only the URL, both names, the thumbnail URL and the score; everything else keeps its
	 * default, for example isComplete false, willCache -2 and status DOWNLOAD_STOP_PAUSE.
	 */
	public MangaInfo(String mangaURL, String name, String aName, String thumpURL, int score) {
		this.mangaURL = mangaURL;
		this.name = name;
		this.aName = aName;
		this.thumpURL = thumpURL;
		this.score = score;
	}
	public String getLocalthump() {
		return localthump;
	}
	
	public void setLocalthump(String localthump) {
		this.localthump = localthump;
	}
	
	public NotificationCompat.Builder getNotificationBuilder() {
		return notificationBuilder;
	}
	
	public void setNotificationBuilder(NotificationCompat.Builder notificationBuilder) {
		this.notificationBuilder = notificationBuilder;
	}
	
	public Notification getNotification() {
		return notification;
	}
	
	public void setNotification(Notification notification) {
		this.notification = notification;
	}
	
	public NotificationHelper getNotificationHelper() {
		return notificationHelper;
	}
	
	public void setNotificationHelper(NotificationHelper notificationHelper) {
		this.notificationHelper = notificationHelper;
	}
	
	/**
	 * Returns one of the DOWNLOAD_ codes unless a setter stored some other int; nothing here
	 * checks the value.
	 */
	public int getDownloadStaus() {
		return downloadStaus;
	}
	
	public void setDownloadStaus(int downloadStaus) {
		this.downloadStaus = downloadStaus;
	}
	
	public BaseSource getMangaProvider() {
		return mangaProvider;
	}
	
	public void setMangaProvider(BaseSource mangaProvider) {
		this.mangaProvider = mangaProvider;
	}
	
	public MangaSource getMangaSource() {
		return mangaSource;
	}
	
	public void setMangaSource(MangaSource mangaSource) {
		this.mangaSource = mangaSource;
	}
	
	public ArrayList<String> getListInfo() {
		return listInfo;
	}
	
	public void setListInfo(ArrayList<String> listInfo) {
		this.listInfo = listInfo;
	}
	
	public int getAllCacheCount() {
		return allCacheCount;
	}
	public void setAllCacheCount(int allCacheCount) {
		this.allCacheCount = allCacheCount;
	}
	public void setAdd_cache_time(long add_cache_time) {
		this.add_cache_time = add_cache_time;
	}
	public long getAdd_cache_time() {
		return add_cache_time;
	}
	public int getCompleteCount() {
		return completeCount;
	}
	
	public void setCompleteCount(int completeCount) {
		this.completeCount = completeCount;
	}
	
	public String getMangaURL() {
		return mangaURL;
	}
	
	public void setMangaURL(String mangaURL) {
		this.mangaURL = mangaURL;
	}
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getGenres() {
		return genres;
	}
	
	public void setGenres(String genres) {
		this.genres = genres;
	}
	
	public String getaName() {
		return aName;
	}
	
	public void setaName(String aName) {
		this.aName = aName;
	}
	
	public String getStatus() {
		return status;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	public String getAuthor() {
		return author;
	}
	
	public void setAuthor(String author) {
		this.author = author;
	}
	
	public String getArtist() {
		return artist;
	}
	
	public void setArtist(String artist) {
		this.artist = artist;
	}
	
	public String getReadType() {
		return readType;
	}
	
	public void setReadType(String readType) {
		this.readType = readType;
	}
	
	public String getSummary() {
		return summary;
	}
	
	public void setSummary(String summary) {
		this.summary = summary;
	}
	
	public String getThumpURL() {
		return thumpURL;
	}
	
	public void setThumpURL(String thumpURL) {
		this.thumpURL = thumpURL;
	}
	
	public Boolean getComplete() {
		return isComplete;
	}
	
	public void setComplete(Boolean complete) {
		isComplete = complete;
	}
	
	public String getYearsRelase() {
		return yearsRelase;
	}
	
	public void setYearsRelase(String yearsRelase) {
		this.yearsRelase = yearsRelase;
	}
	
	public int getScore() {
		return score;
	}
	
	public void setScore(int score) {
		this.score = score;
	}
	
	public String getOtherInfo() {
		return otherInfo;
	}
	
	public void setOtherInfo(String otherInfo) {
		this.otherInfo = otherInfo;
	}
	
	public ArrayList<Chapter> getChapters() {
		return chapters;
	}
	
	public void setChapters(ArrayList<Chapter> chapters) {
		this.chapters = chapters;
	}
	
	public int getManga_source_id() {
		return manga_source_id;
	}
	public int getWillCache() {
		return willCache;
	}
	
	public void setWillCache(int willCache) {
		this.willCache = willCache;
	}
	public void setManga_source_id(int manga_source_id) {
		this.manga_source_id = manga_source_id;
	}
	public int getWill_cache_chapter_count() {
		return will_cache_chapter_count;
	}
	public void setWill_cache_chapter_count(int will_cache_chapter_count) {
		this.will_cache_chapter_count = will_cache_chapter_count;
	}
	public int getReadHistoryChapterSort() {
		return readHistoryChapterSort;
	}
	
	public void setReadHistoryChapterSort(int readHistoryChapterSort) {
		this.readHistoryChapterSort = readHistoryChapterSort;
	}
	public int getGetReadHistoryPageSort() {
		return getReadHistoryPageSort;
	}
	public void setGetReadHistoryPageSort(int getReadHistoryPageSort) {
		this.getReadHistoryPageSort = getReadHistoryPageSort;
	}
	/**
	 * Prints every field, including the notification objects and both chapter lists; with chapters
	 * loaded it also prints each Chapter and its pages, so the string can grow very large.
	 */
	@Override
	public String toString() {
		return "MangaInfo{" +
				"id=" + id +
				", mangaURL='" + mangaURL + '\'' +
				", manga_source_id=" + manga_source_id +
				", name='" + name + '\'' +
				", genres='" + genres + '\'' +
				", aName='" + aName + '\'' +
				", status='" + status + '\'' +
				", author='" + author + '\'' +
				", artist='" + artist + '\'' +
				", readType='" + readType + '\'' +
				", summary='" + summary + '\'' +
				", thumpURL='" + thumpURL + '\'' +
				", isComplete=" + isComplete +
				", yearsRelase='" + yearsRelase + '\'' +
				", score=" + score +
				", otherInfo='" + otherInfo + '\'' +
				", will_cache_chapter_count=" + will_cache_chapter_count +
				", add_cache_time=" + add_cache_time +
				", completeCount=" + completeCount +
				", localthump='" + localthump + '\'' +
				", notificationBuilder=" + notificationBuilder +
				", notification=" + notification +
				", notificationHelper=" + notificationHelper +
				", willCache=" + willCache +
				", chapters=" + chapters +
				", mangaSource=" + mangaSource +
				", listInfo=" + listInfo +
				", mangaProvider=" + mangaProvider +
				", downloadStaus=" + downloadStaus +
				", allCacheCount=" + allCacheCount +
				", readHistoryChapterSort=" + readHistoryChapterSort +
				", getReadHistoryPageSort=" + getReadHistoryPageSort +
				", aLLWillCacheChapter=" + aLLWillCacheChapter +
				", willcacheChapter=" + willcacheChapter +
				'}';
	}
	
	/**
	 * Returns the live list, not a copy, so a caller's changes show up here.
	 */
	public ArrayList<Chapter> getaLLWillCacheChapter() {
		return aLLWillCacheChapter;
	}
	
	public void setaLLWillCacheChapter(ArrayList<Chapter> aLLWillCacheChapter) {
		this.aLLWillCacheChapter = aLLWillCacheChapter;
	}
	public void onResloeImage(){
	
	}
	
	public ArrayList<Chapter> getWillcacheChapter() {
		return willcacheChapter;
	}
	
	public void setWillcacheChapter(ArrayList<Chapter> willcacheChapter) {
		this.willcacheChapter = willcacheChapter;
	}
}
