/*
 * Downloads an APK from a URL passed in the start intent, shows its progress in a low-priority
 * notification and, once the file arrives, turns that notification into an install prompt and
 * launches the installer. start() packs the URL into the intent, and onCreate builds the one
 * NotificationHelper that onStartCommand and every download callback keep changing and reposting
 * under the same notification id. The xUtils callbacks run as onLoading updates, then onSuccess,
 * onError or onCancelled, then onFinished. onFinished reads the failed flag and install_intent set
 * by the earlier callbacks, and it stops the service.
 */
package com.telroza.manga_fans.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;

import com.telroza.manga_fans.R;
import com.telroza.manga_fans.helpers.NotificationHelper;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.task.Priority;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UpdateService extends Service {
	private NotificationHelper notificationHelper;
	
	/**
	 * The URL travels as the "url" extra, which onStartCommand reads back, so both sides must use
	 * the same key.
	 */
	public static void start(Context context,String url){
		context.startService(new Intent(context,UpdateService.class).putExtra("url",url));
	}
	public UpdateService() {
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Created once per service instance and shared by every download this instance starts; it
		// is set to low priority before any notification is shown.
		notificationHelper=new NotificationHelper(this).setLowPriority();
	}
	
	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String url;
		// A null intent or a missing url extra leaves nothing to download, so the service stops
		// itself at once.
		if (intent!=null && (url=intent.getStringExtra("url"))!=null){
				notificationHelper.setSmallIcon(android.R.drawable.stat_sys_download)
				                  .setIndeterminate()
				                  .setTitleRes(R.string.app_name)
				                  .setLargeIconRes(R.mipmap.ic_launcher)
				                  .setTextRes(R.string.update);
				
				// The APK always lands at this one fixed path in the app's internal files
				// directory, and with auto-rename off a later download targets the same name.
				String savePath = getFilesDirPath(this)+File.separator+"manga_all_update.apk";
				RequestParams requestParams = new RequestParams(url);
				requestParams.setSaveFilePath(savePath);
				requestParams.setPriority(Priority.BG_LOW);//后台下载
				requestParams.setAutoResume(false);//是否断点连接
				requestParams.setAutoRename(false);//是否重命名
				
				// The download runs asynchronously: this call only queues it and returns, and the
				// callbacks below finish the work.
				x.http().get(requestParams, new Callback.ProgressCallback<File>() {
					// Set by onError and onCancelled so that onFinished knows not to launch the
					// installer.
					boolean failed=false;
					// Built in installApk and read later in onFinished, which is why it is a field
					// of the callback rather than a local.
					Intent install_intent;
					
					@Override
					public void onSuccess(File result) {
						installApk(result);
					}
					
					public void installApk(File file){
						if (file!=null){
							//修改apk权限
							try {
								// The file sits in the app's private directory, so read permission
								// for others is added; if the command fails it is only logged and
								// installation is still attempted.
								String[] command = {"chmod", "604", file.getAbsolutePath()};//604 o+r
								Runtime runtime = Runtime.getRuntime();
								runtime.exec(command);
							} catch (IOException e) {
								e.printStackTrace();
							}
							
							install_intent = new Intent(Intent.ACTION_VIEW);
							install_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							Uri uri=null;
							// 由于没有在Activity环境下启动Activity,设置下面的标签
							//判断是否是AndroidN以及更高的版本
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
								install_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								// The authority must match a FileProvider registered under this
								// exact string, or getUriForFile throws.
								uri= FileProvider.getUriForFile(UpdateService.this, "com.telroza.manga_fans.fileProvider", file);
								List<ResolveInfo> resInfoList = getPackageManager()
										.queryIntentActivities(install_intent, PackageManager.MATCH_DEFAULT_ONLY);
								for (ResolveInfo resolveInfo : resInfoList) {
									String packageName = resolveInfo.activityInfo.packageName;
									grantUriPermission(packageName, uri,Intent.FLAG_GRANT_READ_URI_PERMISSION
											|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
								}
							}else {
								 uri= Uri.fromFile(file);
							}
							install_intent.setDataAndType(uri, "application/vnd.android.package-archive");
							
							// Replaces the progress bar with a finished notification whose tap
							// opens the same install intent.
							notificationHelper.clearProgress()
							                  .setSmallIcon(R.drawable.ic_system_update_alt_black_24dp)
							                  .setTextRes(R.string.click_to_install)
							                  .setContentIntent(install_intent)
							                  .showWithTitleRes(692,R.string.done);
							
						}else {
							notificationHelper.clearProgress()
							                  .setSmallIcon(R.drawable.ic_stat_error)
							                  .setTextRes(R.string.loading_error)
							                  .show(692);
						}
					}
					
					// Shows the error under the same notification id, so it replaces the progress
					// notification.
					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						failed=true;
						notificationHelper.clearProgress()
						                  .setSmallIcon(R.drawable.ic_stat_error)
						                  .setTextRes(R.string.loading_error)
						                  .show(692);
					}
					
					@Override
					public void onCancelled(Callback.CancelledException cex) {
						failed=true;
					}
					
					@Override
					public void onFinished() {
						// onFinished follows success, error and cancel alike; the installer is
						// started directly only when neither error nor cancel happened.
						if(!failed) startActivity(install_intent);
						UpdateService.this.stopForeground(false);
						UpdateService.this.stopSelf();
					}
					
					@Override
					public void onWaiting() {
					}
					
					@Override
					public void onStarted() {
					}
					
					// Byte counts are cast to int for the progress bar, so they are exact only
					// below 2^31 bytes; the text shows the raw counts, for example 524288/1048576.
					@Override
					public void onLoading(long total, long current, boolean isDownloading) {
						notificationHelper.setProgress((int)current,(int)total)
						                  .setText		(current+"/"+total)
						                  .show			(692);
					}
				});
		}else {
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	private String getFilesDirPath(Context context){
		return context.getFilesDir().getPath();
	}
	
}
