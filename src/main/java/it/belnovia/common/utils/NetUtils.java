package it.belnovia.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {

    /**
     * True when the active network is connected. It only reads the connectivity state, so it is
     * safe on any thread; a null context (a detached fragment's activity) reads as no network.
     */
    public static boolean isNetworkAvailable(Context p_ctx) {
        if (p_ctx == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) p_ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

}
