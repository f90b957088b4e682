/*
 * Sets up process-wide state once at startup. It opens the xUtils database, seeds language and
 * source rows into it, fills the thumbnail size presets, schedules a periodic update-check worker
 * and installs crash reporting. onCreate fixes the order: initDatabase must run before
 * initLanguages and initMangaSources, because both write through the database field, which is null
 * until then. Other components read this state through getDatabase, getPreferences,
 * getMangaSources and the public filesPath.
 */
package com.telroza.manga_fans;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.work.Configuration;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.telroza.manga_fans.util.ErrorLogger;
import com.telroza.manga_fans.db.MangaDbUtils;
import com.telroza.manga_fans.image.ImageSize;
import com.telroza.manga_fans.service.UpdateCheckWork;
import com.telroza.manga_fans.sqlEntrity.Language;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.MangaSource;
import com.telroza.manga_fans.sqlEntrity.UpdateInfo;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.xutils.DbManager;
import org.xutils.db.table.TableEntity;
import org.xutils.ex.DbException;
import org.xutils.x;

public class MyApp extends Application {
	private DbManager database;

	private ArrayList<Language> languages;
	private ArrayList<MangaSource> mangaSources;
	private SharedPreferences pref;

	private PeriodicWorkRequest updateWork;

	private boolean trustAllHosts = true;

	public String filesPath;		
	
	@Override
	public void onCreate() {

		super.onCreate();

		// Registers this application with xUtils before initDatabase calls x.getDb.
		x.Ext.init(this);

		x.Ext.setDebug(false);
		
		initDatabase();

		initPreferences();

		initLanguages();

		initMangaSources();

		initThumbSizes();	
		
		scheduleUpdateCheck();
		
		filesPath = this.getFilesPath(getApplicationContext());

		Fabric.with(this, new Crashlytics());

		ErrorLogger.init(this);
		
	        // Captures the current default verifier and installs a wrapper whose verify forwards
	        // every call to it, so each host gets the same accept or reject result as before.
	        final HostnameVerifier platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
	        HostnameVerifier hostnameVerifier = new HostnameVerifier() {
	    		@Override
	    		public boolean verify(String host, SSLSession sses) {
	    			return platformVerifier.verify(host, sses);
	    		}
	    	};
	        HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
		// Runs after scheduleUpdateCheck, so an interval rewritten here is used only when the work
		// is scheduled on the next start.
		adjustPreferences();
	}

	protected void initDatabase() {
		// On each open the listener switches SQLite to write-ahead logging. On an upgrade to
		// version 2 it only calls tableIsExist on the UpdateInfo table and prints any failure.
		DbManager.DaoConfig daoConfig = new DbManager.DaoConfig().setDbName("appdata.db")
				.setDbVersion(2).setAllowTransaction(false)
				.setDbOpenListener(new DbManager.DbOpenListener() {
					@Override
					public void onDbOpened(DbManager db) {
						db.getDatabase().enableWriteAheadLogging();
					}
				}).setTableCreateListener(new DbManager.TableCreateListener() {
					@Override
					public void onTableCreated(DbManager db,  TableEntity<?> table) {

					}
				})
				.setDbUpgradeListener(new DbManager.DbUpgradeListener() {
					@Override
					public void onUpgrade(DbManager db, int oldVersion,
							int newVersion) {
						if (newVersion == 2) {
							try {
								db.getTable(UpdateInfo.class).tableIsExist();
							} catch (DbException e) {
								e.printStackTrace();
							}
						}
					}
				});

		database = x.getDb(daoConfig);
		try {
			// Logs every UpdateInfo and MangaInfo row at startup. String.valueOf turns a null
			// result into the text null, and a read failure is printed without stopping onCreate.
			Log.d("$1000","db.selector(UpdateInfo.class).findAll():" +String.valueOf(database.selector(UpdateInfo.class).findAll()));
			Log.d("$1000","db.selector(MangaInfo.class).findAll():" +String.valueOf(database.selector(MangaInfo.class).findAll()));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}		
	
	public void initLanguages() {
		languages = new ArrayList<Language>();
		// Ids 0 to 4 are fixed here, and each entry is passed to saveLanguageIfAbsent on every
		// start.
		languages.add(new Language(0, "EN", "English"));
		languages.add(new Language(1, "FR", "Français"));
		languages.add(new Language(2, "DE", "Deutsch"));
		languages.add(new Language(3, "ES", "El español"));
		languages.add(new Language(4, "PT", "Português"));
		
		for (int i = 0; i < languages.size(); i++) {
			MangaDbUtils.saveLanguageIfAbsent(database, languages.get(i));
		}		
	}

	public void initPreferences() {

		pref = getApplicationContext().getSharedPreferences("appsp", Context.MODE_PRIVATE);
	}
	
	public SharedPreferences getPreferences() {
		return pref;
	}

	public void initMangaSources() {
		mangaSources = new ArrayList<MangaSource>();	
		
		// Every entry passes id 0. The same list is returned by getMangaSources and is handed to
		// saveSourceIfAbsent one entry at a time on each start.
		mangaSources.add(new MangaSource(0, "https://www.mangareader.net", "Manga Reader"));
		mangaSources.add(new MangaSource(0, "https://manganelo.com", "Manga Nelo"));
		mangaSources.add(new MangaSource(0, "http://fanfox.net", "Manga Fox"));
		mangaSources.add(new MangaSource(0, "https://freemanga.to", "Free Manga To"));
		mangaSources.add(new MangaSource(0, "http://www.mangatown.com", "Manga Town"));
		mangaSources.add(new MangaSource(0, "https://www.mangapanda.com", "Manga Panda"));
		mangaSources.add(new MangaSource(0, "https://www.readmng.com", "Read Manga Today"));
		mangaSources.add(new MangaSource(0, "https://mangapark.me", "Manga Park"));
		mangaSources.add(new MangaSource(0, "http://www.funmanga.com", "Fun Manga"));
		mangaSources.add(new MangaSource(0, "http://www.mangabb.co", "Manga BB"));
		mangaSources.add(new MangaSource(0, "http://www.goodmanga.net", "Good Manga"));
		mangaSources.add(new MangaSource(0, "https://mangahub.io", "Mang Hub"));

		for (int i = 0; i < mangaSources.size(); i++) {
			MangaDbUtils.saveSourceIfAbsent(database, mangaSources.get(i));
		}
	}	
	
	private void initThumbSizes(){
		Resources res = getResources();
		// Writes static presets on ImageSize for other code to read. The small preset takes both
		// sides from dimension resources, and the other three pass a width plus the float ratio.
		ImageSize.PRESET_SMALL = new ImageSize(res.getDimensionPixelSize(R.dimen.thumb_width_list), res.getDimensionPixelSize(R.dimen.thumb_height_list));
		// width with a height/width ratio of 28/18
		ImageSize.PRESET_MEDIUM = new ImageSize(res.getDimensionPixelSize(R.dimen.thumb_width_small), 1.5555556F);
		ImageSize.PRESET_LARGE = new ImageSize(res.getDimensionPixelSize(R.dimen.thumb_width_medium), 1.5555556F);
		ImageSize.PRESET_XLARGE = new ImageSize(res.getDimensionPixelSize(R.dimen.thumb_width_large), 1.5555556F);
	}

	public ArrayList<MangaSource> getMangaSources() {
		return this.mangaSources;
	}

	public  DbManager getDatabase() {
		return this.database;
	}
	
	private String getFilesPath(Context context) {
		return context.getFilesDir().getPath();
	}	
	
	public AdRequest buildAdRequest() {
		return new AdRequest.Builder().build();
	}	
	public void scheduleUpdateCheck() {
		
		// Hours between checks, read from the default preferences rather than the appsp file held
		// in pref, with 3 when the key is absent.
		final int INTERVAL=PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("ckeck_interval",3);

		Constraints constraints = new Constraints.Builder()
				.setRequiresBatteryNotLow(true)
				.setRequiresCharging(false)
				.setRequiredNetworkType(NetworkType.CONNECTED)
				.build();

		//Building data payload for our UpdateCheckWork
		Data data = new Data.Builder().putString("type","checkupdate").build();

		
		//Building PeriodicWorkRequest
			try {
				// Exceptions from the builder are caught here, so startup goes on to the enqueue
				// below.
				updateWork = new PeriodicWorkRequest.Builder(UpdateCheckWork.class,INTERVAL, TimeUnit.HOURS)
								.setConstraints(constraints)
								.setInputData(data)
								.build();

			}
			catch (Exception e) {

			}
		//Enqueue our work. No library manifest is merged, so WorkManager's initializer provider
		//never runs and the app initializes it here.
		WorkManager.initialize(this, new Configuration.Builder().build());
		// REPLACE under one unique name means each start cancels any earlier schedule of that name
		// and enqueues this request, so the latest interval applies.
		WorkManager.getInstance().enqueueUniquePeriodicWork("myTestWork", ExistingPeriodicWorkPolicy.REPLACE,updateWork);	

	}
	public void adjustPreferences()
	{
			// A true brightness flag is reset to false on every start.
			if(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("brightness",false))
			{
				PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("brightness",false).commit();				
			}
				// Intervals of 2 hours or less become 3. For example, 2 is raised to 3 while 5 is
				// kept, and an absent key reads as 1 and so is also written as 3. commit writes
				// synchronously before onCreate returns.
				if(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("ckeck_interval",1)<=2)
				{
					PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt("ckeck_interval",3).commit();
				}
	}
}
