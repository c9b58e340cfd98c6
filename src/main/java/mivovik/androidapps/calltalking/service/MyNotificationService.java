/*
 * Listens to posted notifications and turns them into announcement requests, skipping one fixed
 * package. It reads the ticker, title and text and formats the current time as HH:mm. It goes on
 * only when Utils.CheckTimeinSlot returns false. Notifications from the default SMS app first send
 * the shut extra to CallAnnoucerNotificationSer, then start CallAnnoucerSMSSer with sender and
 * message. Other apps start CallAnnoucerNotificationSer with title, text and package. Static
 * fields shared across notifications hold the last SMS dispatch time and a pending title and text
 * for two messaging packages.
 */
package mivovik.androidapps.calltalking.service;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import mivovik.androidapps.calltalking.sp.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyNotificationService extends NotificationListenerService {
 
  	/**
  	 * Title and text from a tickerless notification of the two messaging packages, held until a
  	 * later notification with a ticker sends them.
  	 */
  	private static String mOldText = "";
  	private static String mOldTile = "";

	Context context;
	/**
	 * Time of the last SMS dispatch, used to drop repeats that arrive within 500 ms.
	 */
	private static long  prevTime = 0;
	
        @Override
        public void onCreate() {
          context=getApplicationContext();
          super.onCreate();
     
          
        }
        @Override
        public void onNotificationPosted(StatusBarNotification sbn) {
            try {
            	// The superclass is called only from API 18, and an AbstractMethodError there is
            	// ignored.
            	if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2){
            		super.onNotificationPosted(sbn);
            	}
			} catch (AbstractMethodError e) {
			}
        
        if(sbn == null)
        	return;
        
        try{  
        	sbn.getNotification();
        	
        	String packageName = sbn.getPackageName();
        	if(packageName!=null && packageName.equals("mivovik.proapp.teryime.smartannoucer"))
        		return;
  
        	Bundle extras = sbn.getNotification().extras;       
        	String Msgticker="";
        	String Title="";
        	String Message="";

        	String defSMSApp;

        	if(sbn.getNotification().tickerText!=null)
        	{
        		Msgticker = sbn.getNotification().tickerText.toString();
        	}

        	CharSequence extractedTitle = extras.getCharSequence(Notification.EXTRA_TITLE);
        	if (extractedTitle != null) 
        	{
        		Title = extractedTitle.toString();
        	}
        	CharSequence extractedText = extras.getCharSequence(Notification.EXTRA_TEXT);
        	if (extractedText != null) 
        	{
        		Message = extractedText.toString();
        	}

			// The current time in 24-hour form, for example "21:05", is what CheckTimeinSlot
			// receives.
			long mills = System.currentTimeMillis();	     
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.US);
			Date date = new Date(mills);
			String smstime = formatter.format(date);

			
//postkitkat	        
			try{ 
				// From KitKat on, the platform reports the default SMS package. Earlier versions
				// use "com.android.mms". If the query throws, the choice goes by version instead.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) 
					defSMSApp = Telephony.Sms.getDefaultSmsPackage(getApplicationContext());
				else if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) 
					defSMSApp = "com.android.mms";
				else
					defSMSApp = "com.android.messaging";
			}
			catch(Exception e){
				if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) 
					defSMSApp = "com.android.mms";
				else
					defSMSApp = "com.android.messaging";
			}
        	
			if (!Utils.CheckTimeinSlot(smstime, getApplicationContext(), 
					false)) 
			{
				if(packageName != null && packageName.equals(defSMSApp))
				{
					// A second SMS notification within 500 ms is dropped. For example, with
					// prevTime 1000 and mills 1300, the gap of 300 returns early.
					if(prevTime != 0 && mills - prevTime<500) return;

					Intent shutIntent = new Intent(context, CallAnnoucerNotificationSer.class);
					shutIntent.putExtra("android.calling.shut", "shut");
					if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
						context.startForegroundService(shutIntent);
					}
					else{
						context.startService(shutIntent);

					}
					Intent smsIntent = new Intent(context,CallAnnoucerSMSSer.class);		
					if (Msgticker != null && !Msgticker.isEmpty()) 
					{
						// The ticker is split at its first colon only, so "Sender: hi: there"
						// gives "Sender" as the ticker and " hi: there" as the message.
						String parts[] = Msgticker.split(":", 2);		

						smsIntent.putExtra("notificationTicker", parts[0]);
						smsIntent.putExtra("messagetoplay", parts[1]);
					}
					else
					{
						smsIntent.putExtra("notificationTicker", Title);
						smsIntent.putExtra("messagetoplay", Message);
					}
					// From Android O on, services are started with startForegroundService.
					if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
						context.startForegroundService(smsIntent);
					}
					else{
						context.startService(smsIntent);

					}	
					prevTime = mills;
				}
				else if(!(packageName == null)&& !packageName.equals("mivovik.proapp.teryime.smartannoucer"))
				{
					Intent appIntent= new Intent(getApplicationContext(), CallAnnoucerNotificationSer.class);
					// For these packages, a notification without a ticker only stores its title
					// and text. One with a ticker sends the stored pair instead of its own
					// content.
					if (packageName.equals("com.whatsapp")||packageName.equals("com.whatsapp.w4b")) {
						
						if (Msgticker != null && !Msgticker.isEmpty()) {
	
							appIntent.putExtra("notificationTicker", mOldTile);
							appIntent.putExtra("messagetoplay", mOldText);		
							appIntent.putExtra("messageoption", "");
							appIntent.putExtra("packageName",packageName);
						} else {

							mOldText = Message;
							mOldTile = Title;
							return;
						}
						
					} else {
						appIntent.putExtra("notificationTicker", Title);
						appIntent.putExtra("messagetoplay", Message);	
						appIntent.putExtra("messageoption", "");
						appIntent.putExtra("packageName",packageName);

					}
					if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
						getApplicationContext().startForegroundService(appIntent);
					}
					else{
						getApplicationContext().startService(appIntent);

					}

				}
			}
        }		
        catch (Exception e) {
            e.printStackTrace();
        } 
        }
      

        @Override
        public void onNotificationRemoved(StatusBarNotification sbn) {
            try {
            	if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            		super.onNotificationRemoved(sbn);
            	}
			} catch (AbstractMethodError e) {
			}
          
        }  
        
}
