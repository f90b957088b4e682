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
	 * Exactly one of nc and n2 is created. That choice is fixed by the SDK level at construction,
	 * and every setter writes to whichever one exists.
	 */
	private NotificationManager n;

	@Nullable
	private NotificationCompat.Action action = null;
	private NotificationCompat.Builder nc;
	private Notification.Builder n2;
    private Context c;
    private ContextHelper helper;
    /**
     * Always true exactly when n2 is set, since both are assigned in the same branch.
     */
    boolean useChannel=false;
    String CHANNEL_NAME="my_package_channel";
    String CHANNEL_ID="my_package_channel_1";
    String CHANNEL_DESCRIPTION="my_package_first_channel";

    public NotificationHelper(Context c) {
        this.c = c;
        helper = new ContextHelper(c);
		if(n == null)
			n = (NotificationManager)c.getSystemService(Context.NOTIFICATION_SERVICE);

        // Android 8.0 and later require a channel for every notification. Creating an existing
        // channel id again leaves it unchanged.
        if(Build.VERSION.SDK_INT>=26){
            useChannel=true;
            // Low importance is the channel default; it is not overridden per notification on
            // these devices.
            NotificationChannel channel =new NotificationChannel(CHANNEL_ID,CHANNEL_NAME,NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(CHANNEL_DESCRIPTION);
            channel.enableLights(true);
            n.createNotificationChannel(channel);
            n2=new Notification.Builder(c,CHANNEL_ID);
        }else{

            nc = new NotificationCompat.Builder(c);
        }
    }

    public NotificationHelper setContentIntent(Intent in) {
        if(n2!=null){
            n2.setContentIntent(PendingIntent.getActivity(c, 0, in, PendingIntent.FLAG_IMMUTABLE));
        }else{
            nc.setContentIntent(PendingIntent.getActivity(c, 0, in, PendingIntent.FLAG_IMMUTABLE));
        }

        return this;
    }

    // Only applies to the compat builder; channel notifications take their importance from the channel
    public NotificationHelper setHighPriority() {
      if(n2!=null){

      }else {
          nc.setPriority(NotificationCompat.PRIORITY_HIGH);
      }
		return this;
	}

    // Only applies to the compat builder; the channel is already created at low importance
    public NotificationHelper setLowPriority() {
        if(nc!=null){
            nc.setPriority(NotificationCompat.PRIORITY_LOW);
        }
        return this;
    }

	public NotificationHelper setTitle(String s) {
    if(n2!=null){
        n2.setContentTitle(s);
    }else {
        nc.setContentTitle(s);
    }

		return this;
	}

	public NotificationHelper setTitleRes(@StringRes int res) {
		return setTitle(c.getString(res));
	}

	public NotificationHelper setSmallIcon(@DrawableRes int res) {
		if(n2!=null){
			n2.setSmallIcon(res);
		}else {
			nc.setSmallIcon(res);
		}
		return this;
	}

	public NotificationHelper setLargeIconRes(@DrawableRes int res) {
		if(n2!=null){
			n2.setLargeIcon(BitmapFactory.decodeResource(c.getResources(),res));
		}else {
			nc.setLargeIcon(BitmapFactory.decodeResource(c.getResources(), res));
		}
		return this;
	}

	public NotificationHelper setLargeIcon(Bitmap bitmap) {
		if(n2!=null){
			n2.setLargeIcon(bitmap);
		}else {
			nc.setLargeIcon(bitmap);
		}
		return this;
	}

	// Sets content text
	public NotificationHelper setText(String txt) {
		if(n2!=null){
			n2.setContentText(txt);
		}else {
			nc.setContentText(txt);
		}
		return this;
	}

	public NotificationHelper setTextRes(@StringRes int res) {
		return setText(c.getString(res));
	}

	/**
	 * Arguments come in as (progress, max), the reverse of the builder's order. For example,
	 * setProgress(3, 10) shows 3 of 10.
	 */
	public NotificationHelper setProgress(int progress, int max) {
		if(n2!=null){
			n2.setProgress(max,progress,false);
		}else {
			nc.setProgress(max,progress, false);
		}
		return this;
	}

	public NotificationHelper setIndeterminate() {
		if(n2!=null){
			// When the bar is indeterminate, the max and progress values are ignored.
			n2.setProgress(0,0,true);
		}else {
			nc.setProgress(0, 0, true);
		}
		return this;
	}

	public NotificationHelper clearProgress() {
		if(n2!=null){
			// Zero max with indeterminate off removes the progress bar.
			n2.setProgress(0,0,false);
		}else {
			nc.setProgress(0, 0, false);
		}
		return this;
	}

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
	 * A null ticker clears any ticker set by an earlier call.
	 */
	public void notify(int id, @Nullable String ticker) {
		if(n2!=null){
			n2.setTicker(ticker);
		}else {
			nc.setTicker(ticker);
		}

        if(useChannel){
            Notification nn=n2.build();
            n.notify(id,nn);

        }else {
            final Notification nn = nc.build();
            n.notify(id, nn);
        }
	}

	/**
	 * Builds the notification without posting it.
	 */
	public Notification build() {
		return n2!=null ? n2.build() : nc.build();
	}
	
	public void cancel(int id) {
		n.cancel(id);
	}
}
