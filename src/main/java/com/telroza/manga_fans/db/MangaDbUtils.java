/*
 * Wraps xUtils DbManager queries for the manga reader's local tables: sources, manga infos,
 * chapters, pages, search history, read history, favorites, update records and per-manga web
 * settings. Every method is static, and the database ones take the caller's DbManager; most catch
 * DbException, print the trace and return null, a default or nothing, so callers must expect null
 * results. Rows are matched by natural keys rather than ids: a source by manga_demo, a manga by
 * mangaURL plus manga_source_id, a chapter by manga_info_id plus chapterURL or sort, and a page by
 * chapter_id plus pageURL or imgSrc. The willCache column drives the offline cache: rows above -2
 * are kept for caching, -1 marks a queued chapter, 1 or more is counted as cached, and -2 marks a
 * released row. Cached files sit under cachePath/mangaInfoId/chapterId, and the delete and release
 * methods remove page rows before clearing those directories.
 */
package com.telroza.manga_fans.db;

import android.text.TextUtils;

import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.Fav;
import com.telroza.manga_fans.sqlEntrity.ISweb;
import com.telroza.manga_fans.sqlEntrity.Language;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.MangaPage;
import com.telroza.manga_fans.sqlEntrity.MangaSource;
import com.telroza.manga_fans.sqlEntrity.SqlHistory;
import com.telroza.manga_fans.sqlEntrity.SqlSearchHistory;
import com.telroza.manga_fans.sqlEntrity.UpdateInfo;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class MangaDbUtils {
    /**
     * Inserts the language only when no row has the same id, so repeated calls leave a single row;
     * an existing row is never updated from the argument.
     */
    public static void saveLanguageIfAbsent(DbManager db, Language language) {
        Language objLanguage;
        try {
            objLanguage = db.selector(Language.class).where("id", "=", language.getId()).findFirst();
            System.out.println(objLanguage+"------------------------------------------------------------------------");
            if(objLanguage == null){
                db.save(language);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sources are deduplicated by manga_demo, not by id; when a match exists the argument is not
     * saved, so the stored row holds the id and findSourceByDemo retrieves it.
     */
    public static void saveSourceIfAbsent(DbManager db, MangaSource mangaSource) {
        MangaSource objMangaSource = null;
        try {
            objMangaSource = db.selector(MangaSource.class).where("manga_demo", "=", mangaSource.getMangaDemo()).findFirst();
            System.out.println(objMangaSource+"------------------------------------------------------------------------");
            if(objMangaSource == null){
                db.save(mangaSource);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    /**
     * Only the argument's manga_demo is used; returns the first match, or null when none exists or
     * the query fails.
     */
    public static MangaSource findSourceByDemo(DbManager db, MangaSource mangaSource) {
        MangaSource objMangaSource = null;
        try {
            objMangaSource = db.selector(MangaSource.class).where("manga_demo", "=", mangaSource.getMangaDemo()).findFirst();
            return objMangaSource;
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }

    }
    /**
     * Looks up by primary key through findById; gives null on a miss or a DbException.
     */
    public static MangaSource findSourceById(DbManager db, int id) {
        MangaSource objMangaSource;
        try {
            objMangaSource = db.findById(MangaSource.class, id);
            return objMangaSource;
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * A manga is identified by its URL within one source, so the same URL under two sources gives
     * two rows. The duplicate check takes the source id from the mangaSource argument rather than
     * from mangaInfo.
     */
    public static void saveInfoIfAbsent(DbManager db, MangaInfo mangaInfo, MangaSource mangaSource) {
        MangaInfo objMangaInfo = null;
        try {
            objMangaInfo = db.selector(MangaInfo.class).where("mangaURL", "=", mangaInfo.getMangaURL()).and("manga_source_id","=",mangaSource.getId()).findFirst();
            System.out.println(objMangaInfo+"------------------------------------------------------------------------");
            if(objMangaInfo == null){
                db.save(mangaInfo);

            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same key as saveInfoIfAbsent, but reads the source id from mangaInfo itself;
     * returns the stored row or null.
     */
    public static MangaInfo findInfo(DbManager db, MangaInfo mangaInfo) {
        MangaInfo objMangaInfo = null;
        MangaSource objMangaSource;
        try {
            objMangaSource = db.findById(MangaSource.class, mangaInfo.getManga_source_id());
            objMangaInfo = db.selector(MangaInfo.class).where("mangaURL", "=", mangaInfo.getMangaURL()).and("manga_source_id","=",mangaInfo.getManga_source_id()).findFirst();

            if(objMangaInfo != null){
                return objMangaInfo;
            }else{
                return null;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
         return null;
    }

    /**
     * Inserts or updates the row as given; this is the path for persisting changed fields such as
     * the cache counters.
     */
    public static void saveOrUpdateInfo(DbManager db, MangaInfo mangaInfo) {
        try {
            db.saveOrUpdate(mangaInfo);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chapters are keyed by manga_info_id plus chapterURL. A new chapter is saved as given. For an
     * existing one, the only change is the cache mark: if the incoming chapter carries -1 and the
     * stored one is not 1, the stored row becomes -1. Example: stored 0 and incoming -1 give
     * stored -1; stored 1 and incoming -1 stay at 1; an incoming 0 never touches the stored row.
     */
    public static void saveChapterIfAbsent(DbManager db, Chapter chapter) {
        try {
            Chapter objchapter;
            objchapter = db.selector(Chapter.class)
                    .where("manga_info_id", "=", chapter.getManga_info_id()).and("chapterURL", "=", chapter.getChapterURL())
                    .findFirst();
            if(objchapter == null){
                db.save(chapter);
            } else if (chapter.getWillCache() == -1 && objchapter.getWillCache() != 1){
                objchapter.setWillCache(-1);
                db.saveOrUpdate(objchapter);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike saveChapterIfAbsent, the -1 mark is applied whatever the argument's own willCache
     * holds. A missing chapter is inserted already marked, and a stored one is marked unless it is
     * at 1, which is left unchanged.
     */
    public static void markChapterForCache(DbManager db, Chapter chapter) {
        try {
            Chapter objchapter;
            objchapter = db.selector(Chapter.class)
                    .where("manga_info_id", "=", chapter.getManga_info_id()).and("chapterURL", "=", chapter.getChapterURL())
                    .findFirst();
            if(objchapter == null){
                chapter.setWillCache(-1);
                db.save(chapter);
            } else if (objchapter.getWillCache() != 1){
                objchapter.setWillCache(-1);
                db.saveOrUpdate(objchapter);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns every manga whose willCache is above -2, meaning not released by
     * releaseChapterCache; null if the query fails.
     */
    public static ArrayList<MangaInfo> findCacheableInfos(DbManager db){
        ArrayList<MangaInfo> objMangaInfos = null;
        try {
            objMangaInfos = (ArrayList<MangaInfo>) db.selector(MangaInfo.class).where("willCache", ">", -2).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return objMangaInfos;

    }

    /**
     * Removes a cached manga completely. Each chapter above -2 goes through deleteCachedChapter,
     * which drops its page rows, its chapter row and its folder. Then the manga row is deleted and
     * its folder removed. Chapters at -2 are not selected, so their rows stay in the Chapter
     * table.
     */
    public static void deleteCachedManga(DbManager db,MangaInfo mangaInfo, String cachePath) {
        // Example: cachePath /c and manga id 7 give /c/7 on Android's "/" separator.
        String mangaCachePath = cachePath + File.separator + mangaInfo.getId();
        try {
            ArrayList<Chapter> cachedChapters = (ArrayList<Chapter>) db
                    .selector(Chapter.class)
                    .where("manga_info_id", "=", mangaInfo.getId())
                    .and("willCache", ">", -2)
                    .findAll();
            int size = cachedChapters.size();
            for (int i = 0; i < size; i++) {
                deleteCachedChapter(db,cachedChapters.get(i), cachePath,mangaCachePath);

            }
            db.delete(mangaInfo);
            // Runs after the per-chapter deletions; with deleteRoot true it removes any remaining
            // files and then the manga folder itself.
            deleteRecursively(mangaCachePath,true);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * cachePath is not read here; the chapter folder is built from mangaCachePath, so /c/7 and
     * chapter 42 give /c/7/42. Page rows are deleted one by one, then the chapter row, then the
     * files on disk.
     */
    public static void deleteCachedChapter(DbManager db,Chapter chapter, String cachePath, String mangaCachePath) {
        String chapterCachePath = mangaCachePath + File.separator + chapter.getId();
        try {
            ArrayList<MangaPage> objMangaPages = (ArrayList<MangaPage>) db
                    .selector(MangaPage.class)
                    .where("chapter_id", "=", chapter.getId())
                    .findAll();
            int size = objMangaPages.size();
            for (int i = 0; i < size; i++) {
                System.out.println(objMangaPages.get(i).getLocal_path());
                db.delete(objMangaPages.get(i));
            }
            db.delete(chapter);
            deleteRecursively(chapterCachePath,true);
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    /**
     * Frees one chapter's cache but keeps the chapter row. The stored chapter is found by manga id
     * and sort rather than by the argument's id; its pages are deleted, its willCache is set to
     * -2, and the manga's allCacheCount and completeCount each drop by one. When allCacheCount
     * reaches 0, the manga itself is set to -2 with add_cache_time 0, which keeps it out of
     * findCacheableInfos.
     */
    public static void releaseChapterCache(DbManager db,MangaInfo mangaInfo, Chapter chapter, String cachePath) {
        Chapter objChapter = findChapterBySort(db,chapter,mangaInfo.getId());
        String mangaCachePath = cachePath + File.separator + mangaInfo.getId();
        String chapterCachePath = mangaCachePath + File.separator + objChapter.getId();
        try {
            ArrayList<MangaPage> objMangaPages = (ArrayList<MangaPage>) db
                    .selector(MangaPage.class)
                    .where("chapter_id", "=", objChapter.getId())
                    .findAll();
            int size = objMangaPages.size();
            for (int i = 0; i < size; i++) {
                System.out.println(objMangaPages.get(i).getLocal_path());
                db.delete(objMangaPages.get(i));
            }
            objChapter.setWillCache(-2);
            db.saveOrUpdate(objChapter);
            // The counters change on the passed mangaInfo object, so the caller sees the new
            // values. Example: 3 and 3 become 2 and 2; 1 and 1 reach 0 and trigger the manga-level
            // reset below.
            mangaInfo.setAllCacheCount(mangaInfo.getAllCacheCount()-1);
            mangaInfo.setCompleteCount(mangaInfo.getCompleteCount()-1);
            db.saveOrUpdate(mangaInfo);
            // A second saveOrUpdate is needed because the first one ran before these manga-level
            // fields changed.
            if(mangaInfo.getAllCacheCount()==0){
                mangaInfo.setWillCache(-2);
                mangaInfo.setAdd_cache_time(0);
                db.saveOrUpdate(mangaInfo);
            }
            // Files are removed last, after the database already reflects the release.
            deleteRecursively(chapterCachePath,true);
        } catch (DbException e) {
            e.printStackTrace();
        }


    }

    /**
     * Deletes depth first. Children are always removed with deleteRoot true, while the top path is
     * kept when deleteRoot is false, so false only empties a folder and true removes the folder as
     * well. A directory is deleted only once listFiles reports it empty, so a child that could not
     * be removed leaves its parents in place. A null or empty path does nothing, and any exception
     * is printed and swallowed.
     */
    public static void deleteRecursively(String dirPath,boolean deleteRoot) {
        if(!TextUtils.isEmpty(dirPath)){
            try {
                File parentFile = new File(dirPath);
                if (parentFile.isDirectory()) {
                    File[] files = parentFile.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        deleteRecursively(files[i].getAbsolutePath(),true);
                    }
                }
                if (deleteRoot) {
                    // A path that is not a directory is deleted directly; for a path that does not
                    // exist, File.delete just returns false.
                    if (!parentFile.isDirectory()) {
                        parentFile.delete();
                        System.out.println(">>>>>>>>>deleteFile:" + parentFile.getAbsolutePath() + "       " + parentFile.getName());
                    } else if (parentFile.listFiles().length == 0) {
                        parentFile.delete();
                        System.out.println(">>>^deleteDIR::" + parentFile.getAbsolutePath());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Returns the chapters of one manga that are still above -2, the same filter deleteCachedManga
     * uses; null on a DbException.
     */
    public static ArrayList<Chapter> findCacheableChapters(DbManager db, MangaInfo mangaInfo){
        ArrayList<Chapter> objChapters = null;
        try {
            objChapters =  (ArrayList<Chapter>) db.selector(Chapter.class).where("manga_info_id", "=", mangaInfo.getId()).and("willCache", ">", -2).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return objChapters;

    }

    /**
     * A page is keyed within its chapter by imgSrc when pageURL is null and imgSrc is set, and by
     * pageURL otherwise. Example: a page with a null pageURL and an image source is deduplicated
     * on imgSrc, while any page that has a pageURL is deduplicated on it, whatever imgSrc holds.
     */
    public static void saveMangaPageIfAbsent(DbManager db, MangaPage mangaPage) {
        if(mangaPage.getPageURL() == null && mangaPage.getImgSrc() != null && mangaPage.getImgSrc() != ""){
            try {
                MangaPage objMangaPage = null;
                objMangaPage = db.selector(MangaPage.class)
                        .where("chapter_id", "=", mangaPage.getChapter_id()).and("imgSrc", "=", mangaPage.getImgSrc())
                        .findFirst();
                if(objMangaPage == null){
                    db.save(mangaPage);
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }else {
            try {
                MangaPage objMangaPage = null;
                objMangaPage = db.selector(MangaPage.class)
                        .where("chapter_id", "=", mangaPage.getChapter_id()).and("pageURL", "=", mangaPage.getPageURL())
                        .findFirst();
                if(objMangaPage == null){
                    db.save(mangaPage);
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Matches the manga by URL plus the source argument's id, among rows above -2. It returns that
     * manga with all of its chapters (of any willCache) and the given source attached, or null
     * when there is no such row or the query fails.
     */
    public static MangaInfo findInfoWithChapters(DbManager db, MangaInfo mangaInfo, MangaSource mangaSource) {
        String url = mangaInfo.getMangaURL();
        MangaInfo objMangaInfo;
        ArrayList<MangaInfo>  infos;
        ArrayList<Chapter> objChapters;
        try {
            infos = (ArrayList<MangaInfo>) db.selector(MangaInfo.class).findAll();
            objMangaInfo = db.selector(MangaInfo.class).where("mangaURL", "=", url).and("manga_source_id","=",mangaSource.getId()).and("willCache",">","-2").findFirst();
            if(objMangaInfo != null){
                objChapters = (ArrayList<Chapter>) db.selector(Chapter.class).where("manga_info_id","=",objMangaInfo.getId()).findAll();

                if(objChapters != null){
                    objMangaInfo.setChapters(objChapters);
                    objMangaInfo.setMangaSource(mangaSource);
                    return objMangaInfo;

                }else{
                    return null;
                }
            }else{
                return null;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Pages are sorted by pageNumber ascending, since xUtils orderBy without a flag is ascending;
     * null on failure.
     */
    public static ArrayList<MangaPage> findPagesByChapter(DbManager db,Chapter chapter){
        ArrayList<MangaPage> objMangaPages = null;
        try {
            objMangaPages = (ArrayList<MangaPage>) db.selector(MangaPage.class).where("chapter_id","=",chapter.getId()).orderBy("pageNumber").findAll();
            return objMangaPages;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Resolves a chapter by its sort position within a manga; releaseChapterCache relies on this
     * to find the stored row. Returns null when no chapter has that sort or the query fails.
     */
    public static Chapter findChapterBySort(DbManager db,Chapter chapter,int mangInfoId){
        Chapter objChapter = null;
        try {
            objChapter  =  db.selector(Chapter.class).where("manga_info_id","=",mangInfoId).and("sort","=",chapter.getSort()).findFirst();
            return objChapter;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return objChapter;

    }

    /**
     * Runs the same query as findChapterBySort and returns the same result.
     */
    public static Chapter findChapterBySortIn(DbManager db,Chapter chapter,int mangInfoId){
        Chapter objChapter = null;
        try {
            objChapter  =  db.selector(Chapter.class).where("manga_info_id","=",mangInfoId).and("sort","=",chapter.getSort()).findFirst();
            return objChapter;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return objChapter;
    }

    /**
     * Builds a fresh ISweb with only m_id and the flag set and passes it to saveOrUpdate, so
     * whether an existing row is replaced depends on how ISweb's key is mapped.
     */
    public static void saveWebSetting(DbManager db, int m_id, boolean type) {
        ISweb webSet = new ISweb();
        webSet.setM_id(m_id);
        webSet.setWebset(type);
        try {
            db.saveOrUpdate(webSet);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches the mid column against m_id; returns null when no row exists or on error.
     */
    public static ISweb findWebSetting(DbManager db, int m_id) {
        ISweb objwebSet = null;
        try {
            objwebSet = db.selector(ISweb.class).where("mid","=",m_id).findFirst();
            return objwebSet;
        } catch (DbException e) {
            e.printStackTrace();

        }
        return objwebSet;
    }

    /**
     * Deletes any earlier row with the same words before saving a new one, so each search word
     * appears once, as the most recently saved row.
     */
    public static void saveSearchWord(DbManager db,String words){
        try {
            SqlSearchHistory wordsHistory = null;
            wordsHistory = db.selector(SqlSearchHistory.class).where("words","=",words).findFirst();
            if(wordsHistory != null){
                db.delete(wordsHistory);
            }
            db.saveOrUpdate(new SqlSearchHistory(words));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * In xUtils, orderBy with true sorts descending, so rows with the highest id come first.
     */
    public static ArrayList<SqlSearchHistory> findSearchHistory(DbManager db) {
        try {
            return (ArrayList<SqlSearchHistory>) db.selector(SqlSearchHistory.class).orderBy("id",true).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void deleteSearchHistory(DbManager db, SqlSearchHistory searchHistory) {
        try {
            db.delete(searchHistory);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns every source except those sharing the current one's manga_demo; null on failure.
     */
    public static ArrayList<MangaSource> findOtherSources(DbManager db,MangaSource  curSource) {
        try {
            return (ArrayList<MangaSource>)db.selector(MangaSource.class).where("manga_demo", "!=", curSource.getMangaDemo()).findAll();
        } catch (DbException e) {
            e.printStackTrace();

        }
        return null;
    }

    /**
     * Builds display entries from the read history, newest last_read_time first. Each history row
     * is resolved to its manga with its source attached, and rows whose manga no longer exists are
     * skipped. Each entry carries the chapter sort and page number to resume from, plus list
     * lines: "Last Read:   " with a yyyy-MM-dd date, then the genres string when it is not empty.
     */
    public static ArrayList<MangaInfo> findReadHistory(DbManager db){
        try {
            ArrayList<SqlHistory> history = (ArrayList<SqlHistory>) db.selector(SqlHistory.class).orderBy("last_read_time",true).findAll();
            ArrayList<MangaInfo>  objMangaInfos = new ArrayList<>();
            if(history != null){
                for(int i = 0; i <history.size(); i++){
                    MangaInfo info = findInfoWithSourceById(db,history.get(i).getM_id());
                    if(info != null){
                        info.setReadHistoryChapterSort(history.get(i).getChapter_sort());
                        info.setGetReadHistoryPageSort(history.get(i).getPage_num());
                        ArrayList<String> listStr = new ArrayList<>();
                        listStr.add("Last Read:   "+formatDate(history.get(i).getLast_read_time()));
                        if(info.getGenres() != null && !info.getGenres().isEmpty()){
                            listStr.add(info.getGenres());
                        }
                        objMangaInfos.add(info);
                        info.setListInfo(listStr);
                    }
                }
            }
            return objMangaInfos;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Follows the same pattern as findReadHistory, newest add_time first, but the first line is
     * the add date and no resume position is set.
     */
    public static ArrayList<MangaInfo> findFavoriteInfos(DbManager db) {
        try {
            ArrayList<Fav> favList =(ArrayList<Fav>) db.selector(Fav.class).orderBy("add_time",true).findAll();
            ArrayList<MangaInfo> objInfos = new ArrayList<>();
            if(favList != null){
                for (int i = 0; i < favList.size(); i++) {
                    MangaInfo objInfo = MangaDbUtils.findInfoWithSourceById(db,favList.get(i).getM_id());
                    if(objInfo != null){
                        ArrayList<String> listInfo = new ArrayList<>();
                        listInfo.add("Add Time:   "+formatDate(favList.get(i).getAdd_time()));
                        if(objInfo.getGenres() != null && !objInfo.getGenres().isEmpty()){
                            listInfo.add(objInfo.getGenres());
                        }
                        objInfo.setListInfo(listInfo);
                        objInfos.add(objInfo);
                    }
                }
            }
            return objInfos;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Treats time as milliseconds since the epoch and formats only the date part in the device's
     * default time zone; 0 gives the epoch day in that zone.
     */
    public static String formatDate(long time){
        //这里long是时间戳long，以毫秒值为单位
        Date date = new Date(time);//其实就是date的构造函数可以传入long型的时间戳代表日期的

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        //用sdf将日期转换为指定格式的字符串
        return sdf.format(date);
    }

    /**
     * Loads a manga by id, then attaches the source whose s_id equals its manga_source_id. The
     * manga is still returned when no source matches, with a null source.
     */
    public static MangaInfo findInfoWithSourceById(DbManager db, int m_id) {
        MangaInfo objMangaInfo = null;
        MangaSource objMangaSource;
        try {
            objMangaInfo = db.selector(MangaInfo.class).where("id", "=", m_id).findFirst();
            if(objMangaInfo == null){
                return null;
            }else {
                objMangaSource = db.selector(MangaSource.class).where("s_id","=",objMangaInfo.getManga_source_id()).findFirst();
                objMangaInfo.setMangaSource(objMangaSource);
                return objMangaInfo;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Matches on s_id, the same column findInfoWithSourceById uses, not on the row id that
     * findSourceById uses.
     */
    public static MangaSource findSourceBySid(DbManager db, int source_id) {
        MangaSource objMangaSource = null;
        try {
            objMangaSource = db.selector(MangaSource.class).where("s_id", "=", source_id).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return  objMangaSource;
    }

    /**
     * Keeps at most one update record per manga: a new UpdateInfo with the manga's id and source
     * id is saved only when none has that m_id, and an existing record keeps its check time and
     * chapter count.
     */
    public static void saveUpdateInfoIfAbsent(DbManager db, MangaInfo mangaInfo) {
        UpdateInfo objItem = null;

        try {
            objItem = db.selector(UpdateInfo.class).where("m_id","=",mangaInfo.getId()).findFirst();
            if(objItem == null){
                db.save(new UpdateInfo(mangaInfo.getId(),mangaInfo.getManga_source_id()));
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes only the first matching record, which is the only one when records come from
     * saveUpdateInfoIfAbsent.
     */
    public static void deleteUpdateInfo(DbManager db, int m_id) {
        UpdateInfo objItem = null;

        try {
            objItem = db.selector(UpdateInfo.class).where("m_id","=",m_id).findFirst();
            if(objItem != null){
                db.delete(objItem);
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes at most one history row for the manga; nothing happens when none exists.
     */
    public static void deleteHistory(DbManager db, int m_id) {
        SqlHistory objItem = null;
        try {
            objItem = db.selector(SqlHistory.class).where("m_id","=",m_id).findFirst();
            if(objItem != null){
                db.delete(objItem);
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes at most one favorite row for the manga; nothing happens when none exists.
     */
    public static void deleteFavorite(DbManager db, int m_id) {
        Fav objItem = null;

        try {
            objItem = db.selector(Fav.class).where("m_id","=",m_id).findFirst();
            if(objItem != null){
                db.delete(objItem);
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike most methods here, a DbException is swallowed without printing; the result is then
     * null.
     */
    public static UpdateInfo findUpdateInfo(DbManager db, int mangaInfoId) {
        UpdateInfo objItem = null;
        try {
            objItem = db.selector(UpdateInfo.class).where("m_id", "=", mangaInfoId).findFirst();
        } catch (DbException e) {
        }
        return objItem;
    }

    public static ArrayList<UpdateInfo> findAllUpdateInfos(DbManager db) {
        ArrayList<UpdateInfo> objItems = null;
        try {
            objItems = (ArrayList<UpdateInfo>) db.selector(UpdateInfo.class).findAll();
        } catch (DbException e) {
        }
        return objItems;
    }
    /**
     * In xUtils, orderBy with false is ascending, so the records with the smallest last_check_time
     * come first. These include any at 0 or below, which findUpdatedInfos shows as unchecked.
     * limitNum caps how many are returned.
     */
    public static ArrayList<UpdateInfo> findRecentUpdateInfos(DbManager db, int limitNum) {
        ArrayList<UpdateInfo> objItems = null;
        try {
            objItems = (ArrayList<UpdateInfo>) db.selector(UpdateInfo.class)
                    .orderBy("last_check_time", false).limit(limitNum).findAll();
        } catch (DbException e) {
        }
        return objItems;
    }

    /**
     * Never returns null: a failed or empty lookup yields an empty list. Each record whose manga
     * still exists becomes an entry with two lines. The first is the new chapter count, shown as 0
     * when it is not positive, so -1 shows "New Chapter:0". The second is the last check time, or
     * "unchecked" when that time is not positive.
     */
    public static ArrayList<MangaInfo> findUpdatedInfos(DbManager db) {
        ArrayList<MangaInfo> objMangaInfos = new ArrayList<>();
        ArrayList<UpdateInfo> updateInfos = findAllUpdateInfos(db);
        if(updateInfos == null){
            return objMangaInfos;
        }
        for (int i = 0; i < updateInfos.size(); i++) {
            MangaInfo info = MangaDbUtils.findInfoWithSourceById(db,updateInfos.get(i).getM_id());
            if(info != null){

                ArrayList<String> listStr = new ArrayList<>();
                Long lastCheckedTime = updateInfos.get(i).getLast_check_time();
                if(updateInfos.get(i).getUpdate_chapter_num() > 0){
                    listStr.add("New Chapter:"+updateInfos.get(i).getUpdate_chapter_num());
                }else{
                    listStr.add("New Chapter:"+0);
                }
                if(lastCheckedTime > 0){
                // Unlike formatDate, this pattern includes the time of day down to seconds.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String time = format.format(new Date(lastCheckedTime));
                listStr.add("Last Checked: "+" "+time);
                }else{
                    listStr.add("Last Checked:"+"unchecked");
                }
                info.setListInfo(listStr);
                objMangaInfos.add(info);
            }
        }

        return objMangaInfos;
    }

    /**
     * Does the same lookup as findInfoWithSourceById without attaching the source; errors are
     * silent and give null.
     */
    public static MangaInfo findInfoOnlyById(DbManager db, int info_id) {
        MangaInfo objItem = null;
        try {
            objItem = db.selector(MangaInfo.class)
                    .where("id", "=", info_id).findFirst();
        } catch (DbException e) {
        }
        return objItem;
    }

    /**
     * Counts chapters with willCache of at least 1, which excludes those queued at -1 and those
     * released at -2; returns 0 on a DbException.
     */
    public static int countCachedChapters(DbManager db, MangaInfo mangaInfo) {
        ArrayList<Chapter> objChapter = null;
        int chapterSize = 0;
        try {
            objChapter = (ArrayList<Chapter>) db.selector(Chapter.class).where("manga_info_id", "=", mangaInfo.getId()).and("willCache", ">=", "1").findAll();
            chapterSize = objChapter.size();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return chapterSize;
    }
}
