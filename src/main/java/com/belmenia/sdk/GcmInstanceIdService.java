package com.belmenia.sdk;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * A custom Instance ID listener service that will update the device's GCM token when it changes
 */
public class GcmInstanceIdService extends InstanceIDListenerService {
    @Override
    public void onTokenRefresh() {
        // Runs synchronously on this service's callback rather than through the executor queue.
        new RequestRunnable.RefreshGcmTokenRunnable(this).run();
    }
}
