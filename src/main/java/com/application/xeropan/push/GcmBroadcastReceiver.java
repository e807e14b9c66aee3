package com.application.xeropan.push;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

/**
 * This {@code WakefulBroadcastReceiver} takes care of creating and managing a
 * partial wake lock for your app. It passes off the work of processing the GCM
 * message to an {@code IntentService}, while ensuring that the device does not
 * go back to sleep in the transition. The {@code IntentService} calls
 * {@code GcmBroadcastReceiver.completeWakefulIntent()} when it is ready to
 * release the wake lock.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // Every message is handed to both services, main first and content second. The same Intent
        // instance is retargeted by setComponent before each start.
        ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
        ComponentName comp2 = new ComponentName(context.getPackageName(), GcmIntentServiceForContent.class.getName());

        Log.d("BR", "Bradcast catched!");

        // Explicitly specify the services that will handle the intent.
        startWakefulService(context, (intent.setComponent(comp)));
        startWakefulService(context, (intent.setComponent(comp2)));
        setResultCode(Activity.RESULT_OK);
    }
}
