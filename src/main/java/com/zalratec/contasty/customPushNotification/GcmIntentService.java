package com.zalratec.contasty.customPushNotification;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalratec.contasty.R;
import com.zalratec.contasty.ui.activity.Login;
import com.zalratec.contasty.utils.CConstantVariables;
import com.zalratec.contasty.utils.CUtils;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 */
public class GcmIntentService extends IntentService {
	public static final int NOTIFICATION_ID = 1;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	static final String TAG = "GcmIntentService";

	/**
	 * Runs on the IntentService worker thread, so intents are handled one at a time.
	 */
	@SuppressWarnings("deprecation")
	@Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type. Since it is likely that
             * GCM will be extended in the future with new message types, just
             * ignore any message types you're not interested in, or that you
             * don't recognize.
             */
            if (GoogleCloudMessaging.
                    MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                logError("Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.
                    MESSAGE_TYPE_DELETED.equals(messageType)) {
                logError("Deleted messages on server: " +
                        extras.toString());
                // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.
                    MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // This loop represents the service doing some work.
                for (int i = 0; i < 5; i++) {
                    Log.i(TAG, "Working... " + (i + 1)
                            + "/5 @ " + SystemClock.elapsedRealtime());
                    try {
                        // Five 5-second sleeps delay every message by about 25 seconds, and queued
                        // messages wait behind it. Interrupts are ignored.
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                    }
                }
                Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());
                // Post notification of received message.
                extractValuesToSendPushNotification(extras);
                Log.i(TAG, "Received: " + extras.toString());
            }
        }
    }

	// Logs the message as an error.
	private void logError(String msg) {
		 // Only logs. Send-error and deleted-message types never post a notification.
		 Log.e(TAG, msg);
	}
	
/**
 * Missing keys come back as null, and a missing link as an empty string.
 */
private void extractValuesToSendPushNotification(Bundle message) {

		String msg = "", title="", link="";
		try {
			
			msg = message.getString("message");
			title = message.getString("title");
			link = message.getString("link", "");
			
			sendCustomPushNotification(title, msg, link);
		
		} 
		
		catch (Exception e) {
			e.printStackTrace();
		}
	
}
	
private void sendCustomPushNotification(String title,String msg ,String link ){
		
		// Any failure ends with no notification posted and is logged.
		try {
			
			Log.i(TAG, "title -> " +title);
			Log.i(TAG, "msg -> " +msg);
			Log.i(TAG, "link -> " +link);
			Uri alarmSound = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					GcmIntentService.this).setAutoCancel(true)
					.setContentTitle(title)
					.setSmallIcon(R.mipmap.noti_icon)
					.setSound(alarmSound).setColor(getResources().getColor(R.color.colorPrimary));
			
			
			
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			
			boolean isItIncrementalNotificationFlow = false;
			Intent resultIntent = new Intent(this, Login.class);
			
			// Only contest links ("v/?id=") get the per-link counter and "$" substitution. Every
			// branch opens Login; a push with no link opens it with nothing more.
			if (link.contains("v/?id=")) {
				
			
				
				resultIntent = new Intent(this, Login.class);
				resultIntent.setData(Uri.parse(link));
				isItIncrementalNotificationFlow = true;
				
				
			} else if (link.contains("profileactivity")){
				// Takes the text after the first "=". A link without "=" gives no id, and home opens.
				String fbId = link.contains("=") ? link.split("\\=")[1] : null;
				
				resultIntent = new Intent(this, Login.class);
				resultIntent.putExtra("Screen", CConstantVariables.profile_screen);
				resultIntent.putExtra("UserProfileId",fbId); 

				   
				
				
			}else if (link.contains("InviteFriends")){
				
				
				resultIntent = new Intent(this, Login.class);
				resultIntent.putExtra("Screen", CConstantVariables.InviteFriends_Screen);
				 
				
				
			}else if (!link.isEmpty()) {
				
				
				resultIntent = new Intent(this, Login.class);
				resultIntent.putExtra("Screen", CConstantVariables.Web_View_Screen);
				resultIntent.setData(Uri.parse(link)); 

				   
			}
			// A request code of its own per link (the notification's tag), so intents that differ
			// only in extras stay separate PendingIntents and each opens its own target.
			PendingIntent resultPendingIntent = PendingIntent.getActivity(this, link.hashCode(), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			mBuilder.setContentIntent(resultPendingIntent);
			
			if(isItIncrementalNotificationFlow){
				
				Gson gson = new Gson();
				int number = 1;
			
				
				// Counts notifications received per link
				HashMap<String, Integer> hashMapData;
				try {
					
					// "oopsDintWork" is the default meaning no map has been saved yet. The map
					// stores a count of received notifications per link, as JSON.
					String storedHashMapString = CUtils.getStringData(getApplicationContext(), "hashStringForNotification", "oopsDintWork");
					Type type = new TypeToken<HashMap<String, Integer>>(){}.getType();

					 
				if (storedHashMapString.equals("oopsDintWork")) {
					Log.i(TAG, "if not exists");
					hashMapData = new HashMap<String, Integer>();
					hashMapData.put(link, 1);

				} else {
					Log.i(TAG, "if  exists");
					hashMapData = gson.fromJson(storedHashMapString, type);
					if (hashMapData.containsKey(link)) {
						hashMapData.put(link, hashMapData.get(link) + 1);
						Log.i(TAG, "Yes Contains");
					} else {
						hashMapData.put(link, 1);
						Log.i(TAG, "Not Contains");
					}
				}
				number = hashMapData.get(link);
				Log.i(TAG, "JNon not error");
				} catch (Exception e) {
					Log.i(TAG, "Json convert to hash map error " + e.getMessage().toString());
					 hashMapData = new HashMap<String, Integer>();
				     hashMapData.put(link, 1);
				}
				Log.i(TAG, "number -> " +number);
				String message;
				// "$" marks where the count text goes. Count 1 removes "$ ", trailing space
				// included. Count 3 becomes 2, so "$" turns into ", and 2 other".
				if(number==1)
				{
					message=msg.replace("$ ", "");
				}
					
				else
				{
					
					number=number-1;
					Log.i(TAG, "number -> " +number);
					message=msg.replace("$", ", and "+number+" other");
				}
				
				String hashMapString = gson.toJson(hashMapData);
				// Saved even after a parse failure, which drops earlier counts for other links.
				CUtils.saveStringData(getApplicationContext(), "hashStringForNotification", hashMapString );
				
				mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
							.setContentText(message);
				
			}else{
			mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
						.setContentText(msg);
			}
			
			// Tag is the link and id is 1. A repeat of the same link replaces its shown
			// notification, while different links stack.
			mNotificationManager.notify(link, NOTIFICATION_ID, mBuilder.build());
	
		} catch (Exception e) {
			Log.e(TAG, "Notification not shown", e);
		}
		
	}
}
