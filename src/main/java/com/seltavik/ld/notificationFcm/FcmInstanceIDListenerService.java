/*
 * Runs when the instance token is refreshed and only queues FcmRegistrationIntentService, so the
 * new token is fetched, stored and sent to the server on a background job.
 */
package com.seltavik.ld.notificationFcm;

import android.content.Intent;
import android.support.v4.app.JobIntentService;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class FcmInstanceIDListenerService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh()
    {
        JobIntentService.enqueueWork(this, FcmRegistrationIntentService.class, 1001, new Intent());
    }
}
