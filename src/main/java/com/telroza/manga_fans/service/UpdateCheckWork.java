/*
 * Checks followed manga for new chapters as a WorkManager job and posts a notification listing
 * them. doWork reads recent UpdateInfo rows, finds each manga and its source, and asks a provider
 * to refresh the manga with this worker as page handler. onMangaRefreshed matches the result to
 * its stored row by mangaURL and compares the chapter count with the UpdateInfo total. It then
 * records a baseline, moves the check time, or marks an update and notifies. Tapping the
 * notification opens MangaDetailActivity above MainActivity.
 */
package com.telroza.manga_fans.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.telroza.manga_fans.MyApp;
import com.telroza.manga_fans.R;
import com.telroza.manga_fans.activity.MainActivity;
import com.telroza.manga_fans.activity.MangaDetailActivity;
import com.telroza.manga_fans.db.MangaDbUtils;
import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.source.SourceFactory;
import com.telroza.manga_fans.source.listener.PageHandler;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.MangaSource;
import com.telroza.manga_fans.sqlEntrity.UpdateInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.xutils.ex.DbException;

public class UpdateCheckWork extends Worker implements PageHandler {

    /**
     * Set in onMangaRefreshed before createChannel reads it.
     */
    private NotificationManager notificationManager;
    /**
     * Only assigned on Android O and later, inside createChannel.
     */
    private String channelId;

    public UpdateCheckWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Passes 5 to findRecentUpdateInfos and starts one refresh task per entry. It returns success
     * in every branch; refresh results are handled in onMangaRefreshed, not in the return value.
     */
    @NonNull
    @Override
    public Result doWork() {
        MyApp app = (MyApp) getApplicationContext();
        ArrayList<UpdateInfo> updateInfos = MangaDbUtils.findRecentUpdateInfos(app.getDatabase(),5);
        if (updateInfos != null){
            for (int i = 0; i < updateInfos.size(); i++) {
                UpdateInfo updateInfo = updateInfos.get(i);
                MangaInfo mangaInfo = MangaDbUtils.findInfoOnlyById(app.getDatabase(), updateInfo.getM_id());
                // A missing manga or source is passed over; later entries in the list are still
                // checked.
                if(mangaInfo == null)
                    continue;
                MangaSource mangaSource = MangaDbUtils.findSourceBySid(app.getDatabase(),mangaInfo.getManga_source_id());
                if(mangaSource == null)
                    continue;
                // Each entry gets a new provider bound to the app context, with this worker as
                // handler and its own source row.
                BaseSource mangaProvider = SourceFactory.create(mangaSource);
                mangaProvider.setAppContext(app);
                mangaProvider.setPageHandler(this);
                mangaProvider.setSource(mangaSource);
                mangaProvider.createMangaRefreshTask(mangaInfo);
            }
        }else
            return Result.success();
        return Result.success();
    }

    /**
     * Registers a low-importance channel on Android O and later, so notificationManager must
     * already be set. Registering the same id again does not create a second channel.
     */
    private void createChannel(){
        //创建通道
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            channelId = "ChanelWorkManger";

            notificationManager.createNotificationChannel(
                    new NotificationChannel(channelId, "MyChanel", NotificationManager.IMPORTANCE_LOW));
        }
    }

    @Override
    public void onMangaRefreshed(MangaInfo mangaInfo) {
        MyApp app = (MyApp) getApplicationContext();

        notificationManager = (NotificationManager) getApplicationContext().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(getApplicationContext());
        try {
            // The refreshed object takes the stored row's id and source id, which the UpdateInfo
            // lookup, notification id and PendingIntent request code then use.
            MangaInfo sourceMangaInfo = app.getDatabase().selector(MangaInfo.class).where("mangaURL", "=", mangaInfo.getMangaURL()).findFirst();
            if (sourceMangaInfo != null){
                mangaInfo.setId(sourceMangaInfo.getId());
                mangaInfo.setManga_source_id(sourceMangaInfo.getManga_source_id());
                UpdateInfo updateInfo = app.getDatabase().selector(UpdateInfo.class).where("m_id", "=", mangaInfo.getId()).findFirst();
                if (updateInfo !=null){
                    int refreshChapterNum = mangaInfo.getChapters().size();
                    // An empty refresh returns before anything is saved, so the stored total and
                    // check time stay as they were.
                    if (refreshChapterNum == 0){
                        return;
                    }
                    long now = System.currentTimeMillis();
                    // A total of -1 marks an entry never checked: the refreshed count becomes the
                    // baseline and no notification is posted.
                    if (updateInfo.getTotal_chapter_num() == -1){
                        updateInfo.setTotal_chapter_num(refreshChapterNum);
                        updateInfo.setAdd_time(now);
                        updateInfo.setLast_check_time(now);
                        if (refreshChapterNum != 0)
                            updateInfo.setLast_chapter_name(mangaInfo.getChapters().get(refreshChapterNum-1).getChapterName());
                    }else{
                        // No growth only moves the check time. Growth marks the entry updated and
                        // counts new chapters against the stored total, which this branch leaves
                        // unchanged; for example, a total of 20 and 23 refreshed chapters gives 3.
                        if (refreshChapterNum <= updateInfo.getTotal_chapter_num())
                            updateInfo.setLast_check_time(now);
                        else{
                            updateInfo.setLast_check_time(now);
                            updateInfo.setIs_updateed(true);
                            int newUpdateNum = mangaInfo.getChapters().size() - updateInfo.getTotal_chapter_num();
                            updateInfo.setUpdate_chapter_num(newUpdateNum);
                            updateInfo.setIsnotify(true);


                            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                createChannel();
                                builder.setChannelId(channelId);
                            }
                                // 注意版本的兼容性。
                                final String timeStamp =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis());

                                // Old platforms get the new chapter names joined into one text
                                // line, newer ones an InboxStyle line per chapter with the time as
                                // summary. Both loops cover the last newUpdateNum chapters,
                                // indices 20 to 22 in the example above.
                                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                    String chapterStringList = "";
                                    builder.setContentTitle("New Chapters updated ["+mangaInfo.getName()+"]");
                                    for (int i = mangaInfo.getChapters().size() - newUpdateNum; i < mangaInfo.getChapters().size(); i++) {
                                        chapterStringList = chapterStringList + "[New]"+mangaInfo.getChapters().get(i).getChapterName() + " ";
                                    }
                                    builder.setContentText(chapterStringList);
                                } else {
                                    Notification.InboxStyle style = new Notification.InboxStyle();
                                    style.setBigContentTitle("New Chapters updated ["+mangaInfo.getName()+"]");
                                    for (int i = mangaInfo.getChapters().size() - newUpdateNum; i < mangaInfo.getChapters().size(); i++) {
                                        style.addLine("[New]"+mangaInfo.getChapters().get(i).getChapterName() );
                                    }
                                    style.setSummaryText(timeStamp);
                                    builder.setStyle(style);
                                }
                            MangaSource mangaSource = MangaDbUtils.findSourceById(app.getDatabase(),sourceMangaInfo.getManga_source_id());

                            Intent intent = new Intent(getApplicationContext(),MangaDetailActivity.class);
                            intent.putExtra("mangaInfo",mangaInfo);
                            intent.putExtra("mangaSource",mangaSource);
                            intent.putExtra("downloadAction", 1153);
                            intent.putExtra("showNewNumber", newUpdateNum);
                            Intent backIntent = new Intent(getApplicationContext(),MainActivity.class);
                            final Intent[] intents = new Intent[] {
                                    backIntent,
                                    intent };
                            // The back stack puts MainActivity under MangaDetailActivity. Using
                            // the manga id as request code keeps one PendingIntent per manga, and
                            // FLAG_UPDATE_CURRENT swaps in the latest extras.
                            builder.setContentIntent(PendingIntent.getActivities(getApplicationContext(), sourceMangaInfo.getId(), intents, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                            builder.setAutoCancel(true);
                            builder.setSmallIcon(R.mipmap.ic_launcher);
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                // Notifying with the manga id replaces an earlier update notice
                                // for the same manga.
                                notificationManager.notify(sourceMangaInfo.getId(), builder.build());
                            } else {
                                notificationManager.notify("",sourceMangaInfo.getId(), builder.getNotification());
                            }
                        }
                    }
                    // Saved for both the baseline branch and the compare branch.
                    app.getDatabase().saveOrUpdate(updateInfo);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

    }
    /**
     * A failed refresh changes no UpdateInfo and posts nothing.
     */
    @Override
    public void onRefreshError(Exception exception) {

    }
}
