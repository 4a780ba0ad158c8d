package it.belnovia.common.communications;

import android.content.Context;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import it.belnovia.common.utils.PreferenceStore;

import java.util.UUID;

/**
 * Push registration and device identity, both kept in the PreferenceStore. PreferenceStore caches
 * its values per instance, so a value stored here is seen by other instances only after they are
 * rebuilt or refreshed.
 */
public class GCMServices {

    /**
     * Registers with the push service for getGCMSenderID when no registration id is stored yet,
     * and stores the id obtained. The caller (Splash) already runs it off the UI thread, so the
     * work is done here on the caller's thread. Any failure is swallowed: the app carries on
     * without a registration id and tries again at the next start.
     */
    public static void registerInBackground(Context p_ctx, PreferenceStore p_pref) {
        try {
            String regid = p_pref.getGCMRegistrationID();
            if (regid == null || regid.equals("")) {
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(p_ctx);
                regid = gcm.register(p_pref.getGCMSenderID());
                p_pref.setGCMRegistrationID(regid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The id this installation sends as "deviceuid": the stored one, or a new random UUID that is
     * stored the first time, so later calls return the same value.
     */
    public static String getDeviceUUID(Context p_ctx, PreferenceStore p_pref) {
        String uuid = p_pref.getGCMDeviceUUID();
        if (uuid == null || uuid.equals("")) {
            uuid = UUID.randomUUID().toString();
            p_pref.setGCMDeviceUUID(uuid);
        }
        return uuid;
    }
}
