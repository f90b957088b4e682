/*
 * Runs an Android service that caches manga chapters under cacheDir, keeping the queue in
 * mangaInfos and saving progress through the xUtils DbManager. An intent whose downloadAction is
 * 1150 starts a manga through startCaching, and 1152 stops one through stopManga. A bound client
 * reads the queue and receives progress events through DownloadBinder and DownloadCallback. Each
 * chapter runs as a chain: downloadNextChapter asks the manga's source provider for the page list,
 * onChapterPagesResolved starts the page downloads, and onPageSaved counts pages until the chapter
 * is done and then calls downloadNextChapter again. When a manga has no chapters left it is marked
 * complete, and startNextManga re-sends 1150 for the next stopped, incomplete manga or stops the
 * service.
 */
package com.telroza.manga_fans.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;

import com.telroza.manga_fans.MyApp;
import com.telroza.manga_fans.R;
import com.telroza.manga_fans.activity.DownloadsActivity;
import com.telroza.manga_fans.db.MangaDbUtils;
import com.telroza.manga_fans.helpers.NotificationHelper;
import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.source.SourceFactory;
import com.telroza.manga_fans.source.listener.PageCallback;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.MangaPage;
import com.telroza.manga_fans.sqlEntrity.MangaSource;
import com.telroza.manga_fans.util.ErrorLogger;
import com.telroza.manga_fans.util.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.common.task.Priority;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DownloadService extends Service implements PageCallback{

    /**
     * Live queue of every manga the service knows about. The binder hands out this same list, and
     * the callbacks find manga in it by id or by download status.
     */
    private ArrayList<MangaInfo> mangaInfos;

    /**
     * Created in onCreate. The download chain calls its callback field without checking it, so the
     * field starts as the no-op EmptyDownloadCallback until a client sets its own.
     */
    private DownloadBinder binder;

    /**
     * Base directory taken from MyApp.filesPath; page downloads, thumbnails and deleteCachedManga
     * all place or remove files under it.
     */
    private String cacheDir;
    private DbManager db;

    /**
     * Loads the queue from the database and rebuilds each manga's pending chapter list and total.
     * It then creates the binder and takes a partial wake lock that only onDestroy releases.
     */
    @Override
    public void onCreate() {
        db = ((MyApp)getApplication()).getDatabase();
        cacheDir = ((MyApp)getApplication()).filesPath;
        // Before any manga is stored the query finds no table and returns null; the list then
        // starts empty, so the binder, wake lock and notification manager are always created.
        mangaInfos = MangaDbUtils.findCacheableInfos(db);
        if(mangaInfos == null) mangaInfos = new ArrayList<>();
        if(mangaInfos != null){
            for (int i = 0; i < mangaInfos.size(); i++) {
                MangaInfo mangaInfo = mangaInfos.get(i);
                // allCacheCount is reset to the size of the reloaded chapter list, while
                // completeCount keeps whatever value was stored.
                ArrayList<Chapter> chapters = MangaDbUtils.findCacheableChapters(db, mangaInfo);
                mangaInfo.setaLLWillCacheChapter(chapters);
                mangaInfo.setAllCacheCount(chapters.size());
                try {
                    db.saveOrUpdate(mangaInfo);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }

            binder = new DownloadBinder();
            PowerManager mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
            // A partial wake lock keeps the CPU running with the screen off; it is acquired with
            // no timeout.
            wakeLock = mPowerManager.newWakeLock( PowerManager.PARTIAL_WAKE_LOCK, "Saving manga" );

            wakeLock.acquire();
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        super.onCreate();

    }

    /**
     * Releases the wake lock taken in onCreate and removes the foreground notification along with
     * the service.
     */
    @Override
    public void onDestroy() {
        if(wakeLock!=null)
            wakeLock.release();
        stopForeground(true);
        super.onDestroy();


    }

    /**
     * Dispatches on the downloadAction extra: 1150 starts caching the manga named by mangaInfoID,
     * and 1152 stops it. Any other value, including the default 0, does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent!=null)
        switch (intent.getIntExtra("downloadAction", 0)){
            case 1150: // 开始下载
                Bundle b = intent.getExtras();
                int mangaInfoID = b.getInt("mangaInfoID");
                int mangaSourceID = b.getInt("mangaSourceID");
                // When the id is already queued, the queued MangaInfo is reused so its provider,
                // notification helper and status carry over. Only an unlisted id is loaded from
                // the database and appended.
                int pos = -1;
                for (int i = 0; i < mangaInfos.size(); i++) {
                    if (mangaInfos.get(i).getId() == mangaInfoID)
                    {
                        pos = i;
                        break;
                    }
                }
                try {
                    MangaInfo mangaInfo = db.findById(MangaInfo.class, mangaInfoID);
                    MangaSource mangaSource = db.findById(MangaSource.class, mangaSourceID);
                    if (pos == -1){
                        mangaInfos.add(mangaInfo);
                        pos = mangaInfos.size()-1;
                        mangaInfo = mangaInfos.get(pos);
                    }else
                        mangaInfo = mangaInfos.get(pos);

                    startCaching(mangaInfo);
                } catch (DbException e) {
                    e.printStackTrace();
                }

                break;
            case 1152: // 停止下载
                Bundle b2 = intent.getExtras();
                int stopId = b2.getInt("mangaInfoID");
                // Only the first queued manga with this id is stopped; an id that is not in the
                // queue is ignored.
                for (int i = 0; i < mangaInfos.size(); i++) {
                    if (stopId == mangaInfos.get(i).getId() ){
                        MangaInfo mangaInfo = mangaInfos.get(i);
                        stopManga(mangaInfo);
                        break;
                    }
                }
                break;
        }
        // The base Service implementation returns START_STICKY, so the system recreates a killed
        // service and may call this with a null intent, which the check at the top lets through.
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    /**
     * Before returning the binder, appends manga that are stored in the database but missing from
     * the queue. It then recomputes every manga's pending chapters, total and completed count and
     * saves them.
     */
    @Override
    public IBinder onBind(Intent intent) {

        // 把数据库中新增的缓存漫画加入列表。
        ArrayList<MangaInfo> storedInfos = MangaDbUtils.findCacheableInfos(db);
        if (storedInfos != null && mangaInfos != null){
            // The merge only runs when the sizes differ; for example, 3 stored and 3 queued skips
            // it even if the ids do not match.
            if (storedInfos.size() != mangaInfos.size()) {
                for (int i = 0; i < storedInfos.size(); i++) {
                    boolean flag = true;
                    for (int j = 0; j < mangaInfos.size(); j++) {
                        if (mangaInfos.get(j).getId() == storedInfos.get(i).getId()) {
                            flag = false;
                            break;
                        }
                    }
                    if (flag) {
                        MangaInfo info = storedInfos.get(i);
                        mangaInfos.add(info);
                    }
                }
            }
        }
        if (mangaInfos != null)
            for (int i = 0; i < mangaInfos.size(); i++) {
                MangaInfo mangaInfo = mangaInfos.get(i);
                ArrayList<Chapter> chapters = MangaDbUtils.findCacheableChapters(db, mangaInfo);
                mangaInfo.setaLLWillCacheChapter(chapters);
                mangaInfo.setAllCacheCount(chapters.size());
                // completeCount is taken from the database count of cached chapters here, unlike
                // onCreate, which keeps the stored value.
                mangaInfo.setCompleteCount(countCompletedChapters(mangaInfo));
                try {

                    db.saveOrUpdate(mangaInfo);

                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        return binder;
    }

    /**
     * Starts a fresh run: reloads the pending chapters, sets completeCount to 0, marks the manga
     * DOWNLOAD_PRESTART and saves it, then shows the notifications and starts the chapter chain.
     * Any chapter in the list with willCache 1 is skipped by downloadNextChapter and counted back
     * into completeCount.
     */
    public void startCaching(MangaInfo mangaInfo)  {

        ArrayList<Chapter> chapters = MangaDbUtils.findCacheableChapters(db,mangaInfo);
        mangaInfo.setaLLWillCacheChapter(chapters);
        mangaInfo.setAllCacheCount(chapters.size());
        mangaInfo.setCompleteCount(0);

        //发送开始通知
        mangaInfo.setDownloadStaus(MangaInfo.DOWNLOAD_PRESTART);
        try {
            db.saveOrUpdate(mangaInfo);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // The manga notification must exist before downloadNextChapter, which writes progress
        // through getNotificationHelper().
        showForegroundNotification();
        showMangaNotification(mangaInfo);

        binder.callback.onMangaStarted(mangaInfo);

        //开始下载！
        downloadNextChapter(mangaInfo);
    }

    /**
     * Counts manga not at DOWNLOAD_STOP_PAUSE as started and manga flagged complete as finished.
     * For example, one downloading, one finished and one stopped incomplete gives "Start Caching:
     * 1  Complete: 1". Each call re-posts under the same id, replacing the previous text.
     */
    public void showForegroundNotification(){
        int start = 0;
        int finish = 0;
        for (int i = 0; i < mangaInfos.size(); i++) {
            // 891 = 已停止
            if (mangaInfos.get(i).getDownloadStaus() != MangaInfo.DOWNLOAD_STOP_PAUSE)
                start++;
            if (mangaInfos.get(i).getComplete())
                finish++;
        }

        // startForeground refuses id 0; the manga notifications use the manga ids, all above 0.
        int id = -1;
        NotificationHelper notificationHelper =  new NotificationHelper(this)
                .setLowPriority();
        notificationHelper.setSmallIcon(R.mipmap.ic_launcher)
                .setTitle("Cache Service Is Starting");
        notificationHelper.setText("Start Caching: " + start + "  Complete: " + finish);
        notificationHelper.show(id);
        startForeground(id, notificationHelper.build());
    }

    // 缓存下一章，直到所有全部结束。
    public void downloadNextChapter(MangaInfo mangaInfo){
        // The head of aLLWillCacheChapter is always the chapter in progress. onPageSaved removes
        // index 0 when that chapter finishes, so the list shrinks by one per chapter.
        if (mangaInfo.getaLLWillCacheChapter().size() >0){
            // 如果还有 chapter 没有被缓存
            Chapter nextChapter = mangaInfo.getaLLWillCacheChapter().get(0);
            // A chapter with willCache 1 is dropped without a download; each such chapter adds one
            // recursive call before the first uncached chapter is reached.
            if (nextChapter.getWillCache() == 1) {

                // 如果这一章已经被缓存，那么只要移动到下一张。
                mangaInfo.getaLLWillCacheChapter().remove(0);
                mangaInfo.setCompleteCount(mangaInfo.getCompleteCount()+1);
                try {
                    db.saveOrUpdate(mangaInfo);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                downloadNextChapter(mangaInfo);
            } else
            {
                // The provider is created once per manga and kept on it, so later chapters reuse
                // it, and stopManga and removeMangas cancel through this same object.
                if (mangaInfo.getMangaProvider() == null) {
                    attachProvider(mangaInfo);
                }
                binder.callback.onChapterStarted(mangaInfo, nextChapter);
                // The service becomes the page callback, and the status is set to DOWNLOAD_PENDING
                // before the task is created, because onChapterPagesResolved ignores results for a
                // manga in any other status.
                mangaInfo.getMangaProvider().setPageCallback(this);
                // 96 = 正在获取章节页面
                mangaInfo.setDownloadStaus(MangaInfo.DOWNLOAD_PENDING);
                // 生成 Chapter 的内容
                mangaInfo.getMangaProvider().createPageListTask(mangaInfo, nextChapter);
                // Progress is completed over total chapters; for example, 4 of 10 just before the
                // fifth chapter starts.
                mangaInfo.getNotificationHelper()
                        .setText("start:" + nextChapter.getChapterName())
                        .setProgress(mangaInfo.getCompleteCount(), mangaInfo.getAllCacheCount())
                        .show(mangaInfo.getId());
            }
        }else{
            // 如果已经全部缓存，这一本漫画。
            mangaInfo.getNotificationHelper()
                    .setProgress(1, 1)
                    .setTitle("All Complete!"+ mangaInfo.getName())
                    .show(mangaInfo.getId());
            // Marking the manga stopped and complete before startNextManga keeps it from being
            // picked again, since that method only restarts manga that are stopped and not
            // complete.
            mangaInfo.setDownloadStaus(MangaInfo.DOWNLOAD_STOP_PAUSE);
            mangaInfo.setComplete(true);
            // 继续下载下一本漫画。
            startNextManga();
            try {
                db.saveOrUpdate(mangaInfo);
            } catch (DbException e) {
                e.printStackTrace();
            }
            binder.callback.onMangaFinished(mangaInfo);
        }
        showForegroundNotification();

    }

// 附加漫画源
    public MangaInfo attachProvider(MangaInfo mangaInfo){
        // Looks up the source row by manga_source_id, builds the matching provider through
        // SourceFactory and stores it on the manga; the same MangaInfo is returned.
        BaseSource mangaProvider ;
        int sourceID = mangaInfo.getManga_source_id();

        MangaSource mangaSource = MangaDbUtils.findSourceById(db,sourceID);

        mangaProvider = SourceFactory.create(mangaSource);
        mangaProvider.setSource(mangaSource);
        mangaInfo.setMangaProvider(mangaProvider);
        return mangaInfo;
    }

    // 主要缓存工作-0-成功获取章节
    @Override
    public void onChapterPagesResolved(MangaInfo mangaInfo, Chapter chapter, ArrayList<MangaPage> mangaPages) {
        //STOP了就不要继续了。。
        if(mangaInfo.getDownloadStaus() != MangaInfo.DOWNLOAD_PENDING)
            return;
        // Page rows are written before any download starts. The pageCount set below is the target
        // that onPageSaved counts up to.
        for (int i = 0; i < mangaPages.size(); i++) {
            MangaPage mangaPage = mangaPages.get(i);
            MangaDbUtils.saveMangaPageIfAbsent(db, mangaPage);
        }

        try {
            chapter.setPageCount(mangaPages.size());
            db.saveOrUpdate(chapter);
            // 655 = 正在下载页面
            mangaInfo.setDownloadStaus(MangaInfo.DOWNLOAD_START);
            // Without a network, no page download is started and every queued manga is stopped;
            // the last stopManga call finds none running and stops the service.
            if (NetworkUtils.isNetworkAvailable(this))
            {
                mangaInfo.getMangaProvider().downloadChapterPages(db, mangaInfo,chapter, cacheDir, this);
            }else
            {
                // 如果没有网络了，那么就stop 所有的 Manga.
                for (int i = 0; i < mangaInfos.size(); i++) {
                    stopManga(mangaInfos.get(i));
                }
                return;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    // 主要缓存工作-0-无法成功获得本章的 Page LIST---这里没有试图重新连接
    @Override
    public void onChapterPagesResolveError(IOException e) {
        // The manga waiting for a page list (96) is stopped, so its row offers to resume it.
        ErrorLogger.getInstance().log("onChapterPagesReslovedError @DOWNLOAD SERVICE: ", e);
        // The error names no manga, so every manga at DOWNLOAD_PENDING is stopped, not only the
        // one whose list failed.
        for (int i = 0; i < mangaInfos.size(); i++) {
            if (mangaInfos.get(i).getDownloadStaus() == MangaInfo.DOWNLOAD_PENDING) stopManga(mangaInfos.get(i));
        }
    }

    // 主要缓存工作-1-在下载完一个page后--储存到数据库
    @Override
    public void onPageSaved(MangaInfo mangaInfo, Chapter chapter, MangaPage mangaPage, boolean forceOK) {
        System.out.println(mangaInfo.getDownloadStaus()+ "================================================\n\n\n\n" );
        // Pages that arrive after a stop are dropped, because stopManga and removeMangas move the
        // manga to DOWNLOAD_STOP_PAUSE.
        if(mangaInfo.getDownloadStaus() != MangaInfo.DOWNLOAD_START)
            return;
        try {
            // 存到数据库中。
            db.saveOrUpdate(mangaPage);
            // The counter rises by one per call, whether the page was saved or failed. The chapter
            // finishes only on an exact match with pageCount; for example, on the 20th call for a
            // 20-page chapter.
            chapter.setCompleteDownloadPageCount(chapter.getCompleteDownloadPageCount()+1);
            if (chapter.getCompleteDownloadPageCount() == chapter.getPageCount()){
                // willCache 1 marks the chapter done so a later run of downloadNextChapter skips it
                // instead of downloading again.
                chapter.setWillCache(1);
                db.saveOrUpdate(chapter);
                // 完成这个 Chapter
                binder.callback.onChapterFinished(mangaInfo,chapter);
                // Index 0 is the chapter just finished, the one downloadNextChapter took from the
                // head of the list.
                mangaInfo.getaLLWillCacheChapter().remove(0);
                mangaInfo.setCompleteCount(mangaInfo.getCompleteCount()+1);
                db.saveOrUpdate(mangaInfo);
                // The title shows total, then completed chapters, such as "[10/4]Name" after the
                // fourth of ten; the text shows pageCount, then pages done.
                mangaInfo.getNotificationHelper()
                        .setTitle("["+mangaInfo.getAllCacheCount()+"/"+mangaInfo.getCompleteCount()+"]"+mangaInfo.getName())
                        .setProgress(mangaInfo.getCompleteCount(), mangaInfo.getAllCacheCount())
                        .setText("["+chapter.getPageCount()+"|"+chapter.getCompleteDownloadPageCount()+"] "+chapter.getChapterName())
                        .show(mangaInfo.getId());
                downloadNextChapter(mangaInfo);
            }else{
                // With forceOK true the notification is left as it was, but the client callback
                // still fires.
                if (!forceOK)
                    mangaInfo.getNotificationHelper()
                        .setTitle("["+mangaInfo.getAllCacheCount()+"/"+mangaInfo.getCompleteCount()+"]"+mangaInfo.getName())
                        .setProgress(mangaInfo.getCompleteCount(), mangaInfo.getAllCacheCount())
                        .setText("["+chapter.getPageCount()+"|"+chapter.getCompleteDownloadPageCount()+"] "+chapter.getChapterName())
                        .show(mangaInfo.getId());


                binder.callback.onPageDownloaded(mangaInfo,chapter,mangaPage);
            }

        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    // 主要缓存工作-1-错误：没有网络就全部停止，否则把这一页当作完成继续
    @Override
    public void onPageError(MangaInfo mangaInfo, Chapter chapter, MangaPage mangaPage, Throwable paramThrowable) {
        // With a network, the failed page is counted through onPageSaved so the chapter can still
        // reach its page count. Without one, every manga is stopped instead.
        if(!NetworkUtils.isNetworkAvailable(this)) {
            // 如果没有网络了，那么就stop 所有的 Manga.
            for (int i = 0; i < mangaInfos.size(); i++) {
                stopManga(mangaInfos.get(i));
            }
            return;
        }

        onPageSaved(mangaInfo, chapter, mangaPage, false);

    }
    /**
     * Acquired in onCreate and released in onDestroy.
     */
    private PowerManager.WakeLock wakeLock;

    // 展示漫画缓存信息的栏目
    public void showMangaNotification(MangaInfo mangaInfo){

        NotificationHelper notificationHelper;

        // Each start of caching gives the manga a new helper, keyed by its id and opening
        // DownloadsActivity with that id. The thumbnail loads afterwards and adds a large icon to
        // this helper.
        notificationHelper = new NotificationHelper(this);

        notificationHelper.setTitle("["+mangaInfo.getAllCacheCount()+"/"+mangaInfo.getCompleteCount()+"]"+mangaInfo.getName())
                .setText("Prending....")
                .setContentIntent(
                        new Intent(this, DownloadsActivity.class)
                                .putExtra("mangaInfoID", mangaInfo.getId()))
                .setProgress(mangaInfo.getCompleteCount(), mangaInfo.getAllCacheCount())
                .setSmallIcon(R.mipmap.ic_launcher);
        mangaInfo.setNotificationHelper(notificationHelper);
        notificationHelper.show(mangaInfo.getId());
        loadThumbnail(mangaInfo);
    }



    private NotificationManager notificationManager;
    String notifyIdKey = "FORGANT_NOTIFY_ID";
    String notifyIdKeyCopy = "FORGANT_NOTIFY_ID";
    String descriptionKey = "FORGANT_Download_DESCRITPION";
    private ArrayList<Callback.Cancelable> cancelables = new ArrayList<>();


    public void loadThumbnail(final MangaInfo mangaInfo){

        // The thumbnail goes to cacheDir/<id>/<id>.jpg; for example, manga 42 gives
        // cacheDir/42/42.jpg.
        final String fileName = mangaInfo.getId()+".jpg";
        final String outputPath = cacheDir + File.separator+mangaInfo.getId()+File.separator+fileName;

        final RequestParams params = new RequestParams(mangaInfo.getThumpURL());

        // Auto-resume lets xUtils continue a partial file already at that path instead of starting
        // over.
        params.setAutoResume(true);
        params.setSaveFilePath(outputPath);
        params.setPriority(Priority.UI_TOP);
        x.http().get(params,
                new Callback.CommonCallback<File>() {
                    @Override
                    public void onSuccess(File result) {
                        onSaved(result);
                    }

                    public void onSaved(File result){
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ErrorLogger.getInstance().log("onError @Download Service:" + params.getUri());

                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                    }

                    // onFinished follows success, error and cancel alike, so the path is saved and
                    // the icon set even when the download failed. BitmapFactory.decodeFile returns
                    // null for a missing or unreadable file.
                    @Override
                    public void onFinished() {
                        mangaInfo.setLocalthump(outputPath);
                        try {
                            db.saveOrUpdate(mangaInfo);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }

                        mangaInfo.getNotificationHelper().setLargeIcon(BitmapFactory.decodeFile(mangaInfo.getLocalthump()));
                        mangaInfo.getNotificationHelper().show(mangaInfo.getId());
                    }
                });
    }

    /**
     * Cancels the provider's tasks first, then sets 891 so any callback still arriving is dropped
     * by the 96 and 655 checks. With no manga left at 96 or 655 the service stops itself, as
     * startNextManga does when the queue is done, and so lets go of its wake lock.
     */
    public void stopManga(MangaInfo mangaInfo){
        // 停止这本漫画的所有下载
        if(mangaInfo.getMangaProvider() != null)
            mangaInfo.getMangaProvider().cancelAll();
        mangaInfo.setDownloadStaus(MangaInfo.DOWNLOAD_STOP_PAUSE);
        binder.callback.onMangaStopped(mangaInfo);
        for (int i = 0; i < mangaInfos.size(); i++) {
            if (mangaInfos.get(i).getDownloadStaus() == MangaInfo.DOWNLOAD_PENDING || mangaInfos.get(i).getDownloadStaus() == MangaInfo.DOWNLOAD_START) return;
        }
        stopSelf();
    }
    /**
     * Restarts the first queued manga that is stopped and not complete by sending action 1150 to
     * this service, so it goes through onStartCommand and startCaching like a user request. Manga
     * the user stopped also qualify; with none left, the service stops.
     */
    public void startNextManga(){
        for (int i = 0; i < mangaInfos.size(); i++) {
            MangaInfo mangaInfo = mangaInfos.get(i);
            boolean flag = !mangaInfo.getComplete() && mangaInfo.getDownloadStaus() == MangaInfo.DOWNLOAD_STOP_PAUSE;
            if (flag){
                Intent intent = new Intent(this, DownloadService.class);
                Bundle bundle = new Bundle();
                bundle.putInt("mangaInfoID", mangaInfo.getId());
                bundle.putInt("mangaSourceID", mangaInfo.getManga_source_id());
                intent.putExtra("downloadAction", 1150);
                intent.putExtras(bundle);
                startService(intent);
                return;
            }
        }

        stopSelf();
    }

    /**
     * Gives a bound client the live queue, the callback slot and the remove and refresh
     * operations, all acting on the service's own fields.
     */
    public class DownloadBinder extends Binder {
        public DownloadCallback callback = new EmptyDownloadCallback();

        /**
         * Returns the service's list itself, so the client sees later changes and any change it
         * makes reaches the service.
         */
        public ArrayList<MangaInfo> getMangaInfos(){
            return mangaInfos;
        }

        public void setCallback(DownloadCallback callback){
            this.callback = callback;
        }

        /**
         * For each id: stops the manga, cancels its provider, deletes its files, notification and
         * row, and tells the client. Removal goes through the iterator, which avoids
         * ConcurrentModificationException; ids not in the queue are skipped.
         */
        public void removeMangas(ArrayList<Integer> mangaIds){

            for (int i = 0; i < mangaIds.size(); i++) {
                final int mangaID = mangaIds.get(i);
                for(final Iterator<MangaInfo> it = mangaInfos.iterator(); it.hasNext();){
                    final MangaInfo info = it.next();
                    if (info.getId() == mangaID)
                    {
                        // 停止这本漫画的下载状态
                        info.setDownloadStaus(MangaInfo.DOWNLOAD_STOP_PAUSE);
                        if(info.getMangaProvider() != null)
                            info.getMangaProvider().cancelAll();
                        // File deletion runs on a new thread while the row delete below runs here,
                        // so the two may finish in either order.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                MangaDbUtils.deleteCachedManga(db, info, cacheDir);
                            }
                        }).start();

                        try {
                            if(info.getNotificationHelper() !=null)
                                info.getNotificationHelper().cancel(mangaID);
                            db.delete(info);
                        } catch ( DbException e) {
                            ErrorLogger.getInstance().log(e.getMessage());
                        }

                        // 移除这本漫画
                        binder.callback.onMangaRemoved(mangaID);
                        it.remove();
                    }
                }
            }
        }

        /**
         * Repeats onBind's merge and recount: appends stored manga missing from the queue when the
         * sizes differ, then reloads each manga's pending chapters and counts and saves them.
         */
        public void refreshMangas(MangaInfo mangaInfo, Chapter chapter) {
            ArrayList<MangaInfo> storedInfos = MangaDbUtils.findCacheableInfos(db);
            if (storedInfos != null && mangaInfos != null){
                if (storedInfos.size() != mangaInfos.size()) {
                    for (int i = 0; i < storedInfos.size(); i++) {
                        boolean flag = true;
                        for (int j = 0; j < mangaInfos.size(); j++) {
                            if (mangaInfos.get(j).getId() == storedInfos.get(i).getId()) {
                                flag = false;
                                break;
                            }
                        }
                        if (flag) {
                            MangaInfo info = storedInfos.get(i);
                            mangaInfos.add(info);
                        }
                    }
                }
            }
            if (mangaInfos != null)
                for (int i = 0; i < mangaInfos.size(); i++) {
                    MangaInfo info = mangaInfos.get(i);
                    ArrayList<Chapter> chapters = MangaDbUtils.findCacheableChapters(db, info);
                    info.setaLLWillCacheChapter(chapters);
                    info.setAllCacheCount(chapters.size());
                    info.setCompleteCount(countCompletedChapters(info));
                    try {

                        db.saveOrUpdate(info);

                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
        }
    }


    /**
     * No-op default, so the service can call binder.callback before any client has set one.
     */
    public class EmptyDownloadCallback implements DownloadCallback {

        @Override
        public void onMangaStarted(MangaInfo mangaInfo) {

        }

        @Override
        public void onChapterStarted(MangaInfo mangaInfo, Chapter chapter) {

        }

        @Override
        public void onPageDownloaded(MangaInfo mangaInfo, Chapter chapter, MangaPage mangaPage) {

        }

        @Override
        public void onMangaRemoved(int mangaID) {

        }

        @Override
        public void onMangaFinished(MangaInfo mangaInfo) {

        }

        @Override
        public void onChapterFinished(MangaInfo mangaInfo, Chapter chapter) {

        }

        @Override
        public void onMangaStopped(MangaInfo mangaInfo) {

        }

    }

    /**
     * Takes the completed count from the database through countCachedChapters, not from the
     * in-memory counter.
     */
    public int countCompletedChapters(MangaInfo mangaInfo){
        return MangaDbUtils.countCachedChapters(db,mangaInfo);
    }


    /**
     * Events the service reports to a bound client, from manga start through chapter and page
     * progress to finish, stop and removal.
     */
    public interface DownloadCallback {
        public void onMangaStarted(MangaInfo mangaInfo);
        public void onChapterStarted(MangaInfo mangaInfo, Chapter chapter);
        public void onPageDownloaded(MangaInfo mangaInfo, Chapter chapter, MangaPage mangaPage);
        public void onMangaRemoved(int mangaID);
        public void onMangaFinished(MangaInfo mangaInfo);
        public void onChapterFinished(MangaInfo mangaInfo, Chapter chapter);
        public void onMangaStopped(MangaInfo mangaInfo);
    }
}
