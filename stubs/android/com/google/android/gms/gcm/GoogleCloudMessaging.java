/*
 * Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging (Google Play services GCM client,
 * play-services-gcm), which is not available: only the members the app calls (getInstance,
 * register). Instead of asking Google's servers, register() makes the registration id on the
 * device: it is derived from an id kept for this app installation and the sender ids, so the same
 * installation and sender always get the same id, and another sender or installation gets another.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static final String PREFS_NAME = "com.google.android.gms.gcm";
    private static final String KEY_INSTANCE_ID = "instance_id";

    private static GoogleCloudMessaging sInstance;

    private final Context mContext;

    private GoogleCloudMessaging(Context p_context) {
        mContext = p_context.getApplicationContext() != null ? p_context.getApplicationContext() : p_context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context p_context) {
        if (sInstance == null) {
            sInstance = new GoogleCloudMessaging(p_context);
        }
        return sInstance;
    }

    /**
     * Returns the registration id of this app installation for the given senders.
     * Throws IOException when no sender id is given, as the real client refuses to register then.
     */
    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("MISSING_SENDER");
        }
        StringBuilder senders = new StringBuilder();
        for (String sender : senderIds) {
            if (sender == null || sender.length() == 0) {
                throw new IOException("MISSING_SENDER");
            }
            if (senders.length() > 0) {
                senders.append(',');
            }
            senders.append(sender);
        }
        String instanceId = getInstanceId();
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            Charset utf8 = Charset.forName("UTF-8");
            sha.update(mContext.getPackageName().getBytes(utf8));
            sha.update((byte) 0);
            sha.update(instanceId.getBytes(utf8));
            sha.update((byte) 0);
            sha.update(senders.toString().getBytes(utf8));
            String digest = Base64.encodeToString(sha.digest(),
                    Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            return instanceId + ":" + digest;
        } catch (NoSuchAlgorithmException e) {
            throw new IOException("SERVICE_NOT_AVAILABLE", e);
        }
    }

    /**
     * The id of this app installation, made once and then kept in the app's private preferences.
     */
    private String getInstanceId() {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_INSTANCE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_INSTANCE_ID, id).commit();
        }
        return id;
    }
}
