/*
 * Base for a time-limited in-app feature whose subclasses supply a code, a log tag, a per-state
 * duration and an expiry callback. The shared mCheckTask compares uptime since mStartTime with
 * duration on each run. It reposts itself through mHandler until the time runs out, then calls
 * onTempoScaduto. Subclasses must set mStartTime and duration before posting it.
 */
package it.belnovia;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import it.belnovia.common.EStatoInapp;

import java.util.Date;

public abstract class IInappFeature {

	public static final long DEFAULT_INTERVALLO_CHECK = 10*1000;
	protected EStatoInapp statoCorrente = EStatoInapp.DaComprare;
	protected Date dataScadenza = null;
	protected long duration = 0;
	protected long mStartTime = 0;
	protected Handler mHandler = new Handler();

	public IInappFeature(Context ctx) {}
	protected long getIntervalloCheck() {return DEFAULT_INTERVALLO_CHECK;}
	protected abstract String getCodice();
	protected abstract void onTempoScaduto();
	protected abstract String getTag();
	protected abstract long getDuration(EStatoInapp p_stato);
	
	/**
	 * A duration of zero or less never expires and stops polling. For example, a duration of 30000
	 * with the default interval fires on the first run after 30 s of uptime.
	 */
	protected Runnable mCheckTask = new Runnable() {
        // Periodically checks whether the demo has expired.
        public void run() {
            Log.d(getTag(), "mCheckTask  started at " + (SystemClock.uptimeMillis() - mStartTime));
            Log.d(getTag(), "duration : " + duration);
            // Demo infinita
            if(duration < 0 || duration == 0) {}
            else {
	            // Verifichiamo se la demo e' scaduta
	            if(SystemClock.uptimeMillis() - mStartTime > duration) {
	            	Log.d(getTag(), "Demo  scaduta! ");
	            	onTempoScaduto();
	            } else {
	            	// Se non e' scaduta, ripercorriamo di nuovo il metodo...
	            	mHandler.postDelayed(this, getIntervalloCheck());
	            }
            }
        }
    };
}
