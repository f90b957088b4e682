/*
 * Builds and posts notifications through setters that return the helper for chaining. The
 * constructor picks one builder by SDK level: from Android O it registers a low-importance channel
 * and uses a platform Notification.Builder on it, below O a NotificationCompat.Builder. Settings
 * accumulate on that builder across calls, so a later show or build reuses everything set earlier,
 * and notify posts under the caller's id, replacing a notification already shown with that id.
 */
package com.telroza.manga_fans.helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.NotificationCompat;

import com.telroza.manga_fans.utils.ContextHelper;

/*
 * A helper to manage notifications
 */

public class NotificationHelper {
	/**
	 * Exactly one of compatBuilder and channelBuilder is created. That choice is fixed by the SDK
	 * level at construction, and every setter writes to whichever one exists.
	 */
	private NotificationManager manager;

	@Nullable
	private NotificationCompat.Action action = null;
	private NotificationCompat.Builder compatBuilder;
	private Notification.Builder channelBuilder;
    private Context c;
    private ContextHelper helper;
    /**
     * Always true exactly when channelBuilder is set, since both are assigned in the same branch.
     */
    boolean useChannel=false;
    /**
     * Registering the same channel id on every construction updates the existing channel instead
     * of adding another.
     */
    String CHANNEL_NAME="my_package_channel";
    String CHANNEL_ID="my_package_channel_1";
    String CHANNEL_DESCRIPTION="my_package_first_channel";

    public NotificationHelper(Context c) {
        this.c = c;
        helper = new ContextHelper(c);
		if(manager == null)
			manager = (NotificationManager)c.getSystemService(Context.NOTIFICATION_SERVICE);

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            useChannel=true;
            // IMPORTANCE_LOW lets channel notifications appear without sound, and the priority
            // setters below cannot raise it.
            NotificationChannel channel =new NotificationChannel(CHANNEL_ID,CHANNEL_NAME,NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(CHANNEL_DESCRIPTION);
            channel.enableLights(true);
            manager.createNotificationChannel(channel);
            channelBuilder=new Notification.Builder(c,CHANNEL_ID);
        }else{

            compatBuilder = new NotificationCompat.Builder(c);
        }
    }

    public NotificationHelper setContentIntent(Intent in) {
        if(channelBuilder!=null){
            // FLAG_IMMUTABLE stops the app that receives the PendingIntent from filling in or
            // changing the wrapped Intent.
            channelBuilder.setContentIntent(PendingIntent.getActivity(c, 0, in, PendingIntent.FLAG_IMMUTABLE));
        }else{
            compatBuilder.setContentIntent(PendingIntent.getActivity(c, 0, in, PendingIntent.FLAG_IMMUTABLE));
        }

        return this;
    }

    // Only applies to the compat builder; channel notifications take their importance from the channel
    public NotificationHelper setHighPriority() {
      if(channelBuilder!=null){

      }else {
          compatBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
      }
		return this;
	}

    // Only applies to the compat builder; the channel is already created at low importance
    public NotificationHelper setLowPriority() {
        if(compatBuilder!=null){
            compatBuilder.setPriority(NotificationCompat.PRIORITY_LOW);
        }
        return this;
    }

	public NotificationHelper setTitle(String s) {
    if(channelBuilder!=null){
        channelBuilder.setContentTitle(s);
    }else {
        compatBuilder.setContentTitle(s);
    }

		return this;
	}

	/**
	 * Resolves the string through the stored context, then takes the same path as setTitle.
	 */
	public NotificationHelper setTitleRes(@StringRes int res) {
		return setTitle(c.getString(res));
	}

	public NotificationHelper setSmallIcon(@DrawableRes int res) {
		if(channelBuilder!=null){
			channelBuilder.setSmallIcon(res);
		}else {
			compatBuilder.setSmallIcon(res);
		}
		return this;
	}

	public NotificationHelper setLargeIconRes(@DrawableRes int res) {
		if(channelBuilder!=null){
			channelBuilder.setLargeIcon(BitmapFactory.decodeResource(c.getResources(),res));
		}else {
			compatBuilder.setLargeIcon(BitmapFactory.decodeResource(c.getResources(), res));
		}
		return this;
	}

	public NotificationHelper setLargeIcon(Bitmap bitmap) {
		if(channelBuilder!=null){
			channelBuilder.setLargeIcon(bitmap);
		}else {
			compatBuilder.setLargeIcon(bitmap);
		}
		return this;
	}

	// Sets content text
	public NotificationHelper setText(String txt) {
		if(channelBuilder!=null){
			channelBuilder.setContentText(txt);
		}else {
			compatBuilder.setContentText(txt);
		}
		return this;
	}

	public NotificationHelper setTextRes(@StringRes int res) {
		return setText(c.getString(res));
	}

	/**
	 * The builder takes (max, progress), so the order flips here; setProgress(30, 120) shows a bar
	 * one quarter full.
	 */
	public NotificationHelper setProgress(int progress, int max) {
		if(channelBuilder!=null){
			channelBuilder.setProgress(max,progress,false);
		}else {
			compatBuilder.setProgress(max,progress, false);
		}
		return this;
	}

	/**
	 * A zero maximum with indeterminate set shows a moving bar with no fixed fill.
	 */
	public NotificationHelper setIndeterminate() {
		if(channelBuilder!=null){
			channelBuilder.setProgress(0,0,true);
		}else {
			compatBuilder.setProgress(0, 0, true);
		}
		return this;
	}

	/**
	 * A zero maximum with indeterminate off removes the bar from the notification.
	 */
	public NotificationHelper clearProgress() {
		if(channelBuilder!=null){
			channelBuilder.setProgress(0,0,false);
		}else {
			compatBuilder.setProgress(0, 0, false);
		}
		return this;
	}

	/**
	 * Posts with a null ticker, which clears a ticker left on the builder by an earlier
	 * showWithTickerRes.
	 */
	public void show(int id) {
		notify(id, null);
	}

	public void showWithTitleRes(int id, @StringRes int titleRes) {
		setTitleRes(titleRes);
		show(id);
	}

	public void showWithTickerRes(int id, @StringRes int tickerRes) {
		notify(id, c.getString(tickerRes));
	}

	/**
	 * The ticker goes on the builder before the build so the posted notification carries it;
	 * useChannel is true exactly when channelBuilder exists, so the branch reads the same builder
	 * the setters wrote to.
	 */
	public void notify(int id, @Nullable String ticker) {
		if(channelBuilder!=null){
			channelBuilder.setTicker(ticker);
		}else {
			compatBuilder.setTicker(ticker);
		}

        if(useChannel){
            Notification notification=channelBuilder.build();
            manager.notify(id,notification);

        }else {
            final Notification notification = compatBuilder.build();
            manager.notify(id, notification);
        }
	}

	/**
	 * Builds from the current builder state without posting it or changing the ticker.
	 */
	public Notification build() {
		return channelBuilder!=null ? channelBuilder.build() : compatBuilder.build();
	}
	
	/**
	 * Removes the notification posted under this id by show or notify.
	 */
	public void cancel(int id) {
		manager.cancel(id);
	}
}
