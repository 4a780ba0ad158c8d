/*
 * Runs a repeating job on a Handler: while it has not been told to stop, the job reposts itself
 * and on each run sends the last known position to the server, then asks for new events. A client
 * binds through TSBinder, hands over an IGenericActivity and a listener, then calls StartExecution
 * with a PreferenceStore; SetUserPosition supplies the location used by the next run. Results of
 * the event request come back to this service, which forwards only the new-event counts to the
 * registered listener; its other callbacks do nothing.
 */
package it.belnovia.common;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import it.belnovia.applications.sosalarmhouse.IAlarmWarningListCommunication;
import it.belnovia.common.communications.AT_GetEvents;
import it.belnovia.common.communications.AT_SendPosizione;
import it.belnovia.common.datamodel.alarm;
import it.belnovia.common.datamodel.azione;
import it.belnovia.common.datamodel.warning;
import it.belnovia.common.utils.PreferenceStore;

import java.util.ArrayList;

public class TimerService extends IntentService implements IAlarmWarningListCommunication{

	private IGenericActivity mPig;
	private PreferenceStore mPref;
	/**
	 * me keeps a reference to the service, because inside the anonymous Runnable "this" is the
	 * Runnable, and AT_GetEvents needs the service itself as its listener.
	 */
	private IAlarmWarningListCommunication mComm,me;
    Location mLastKnownPosition;
    /**
     * Created with the service, so it is bound to the Looper of the constructing thread, and
     * mPositionUpdater runs on that thread.
     */
    private Handler mHandler=new Handler();
    public Location getLastKnownPosition(){
    	return mLastKnownPosition;
    }
    
    private final IBinder mBinder = new TSBinder(); //Restituisce il servizio stesso
    private int mIdUtenteSegnalatore=0; // Qui memorizzo l'id attuale dell'utente 
    private int mIntervalloAggiornamento=0; // Qui memorizzo l'intervallo da utilizzare per l'update della posizione e degli eventi
    /**
     * Setting it only stops the next repost; a run already under way still sends the position and
     * requests events.
     */
    private Boolean DevoUscire=false; // Segnalazione di interruzione dall'esterno
    
    public TimerService() {
		super("TimerAutoCreato");
		
		me=this;
	}	
	
	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}
	
	/**
	 * Binder con cui il client collegato ottiene il servizio
	 */
	public class TSBinder extends Binder {
		public TimerService getService () {
	        return TimerService.this;
	    }
	}
	
	public void setIGenericActivity(IGenericActivity p_ig){
		mPig=p_ig;
	}
	
	public void setIAlarmWarningCommunicator(IAlarmWarningListCommunication p_comm){
		mComm=p_comm;
	}

	public TimerService(String name) {
		super(name);
		me=this;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		
	}
	
	public void StartExecution(PreferenceStore p_pref){
		mPref=p_pref;
		//ID UTENTE
		if(!mPref.getIDUtente().equals("")){
			mIdUtenteSegnalatore=Integer.parseInt(mPref.getIDUtente());
		}
		
		DevoUscire=false;
		mIntervalloAggiornamento=mPref.getIntervalloAggiornamentoPosizione();
		// postDelayed takes milliseconds, so with an interval of 30 the first run waits 30 ms,
		// while run() reposts itself with 30*1000 = 30000 ms.
		mHandler.postDelayed(mPositionUpdater, mIntervalloAggiornamento);
	}
	
	public void SetUserPosition(Location p_loc){
		mLastKnownPosition=p_loc;
	}
	
	public void StopExecution(){
		DevoUscire=true;
	}
	
	/**
	 * Thread di update della posizione dell'utente
	 */
	private Runnable mPositionUpdater=new Runnable() {
		@Override
		public void run(){
			// The next run is queued before the work is done, so a failure later in this run
			// cannot break the cycle; StopExecution takes effect at the next check.
			if(!DevoUscire)	mHandler.postDelayed(this, mIntervalloAggiornamento*1000);
			// Invio la posizione al server
			if(mLastKnownPosition!=null){
				// "%.6f" follows the default locale, which may use a comma, so "45,123456" becomes
				// "45.123456" and the server always gets dot decimals.
				String lati=String.format("%.6f",mLastKnownPosition.getLatitude()).replace(",", ".");
				String longi=String.format("%.6f",mLastKnownPosition.getLongitude()).replace(",", ".");
				String alti=String.format("%.6f",mLastKnownPosition.getAltitude()).replace(",", ".");
				
				new AT_SendPosizione(mPig).execute(lati,longi,alti);
				
			}
			// Events are requested on every run, even when no position is known; answers arrive
			// through this service's callbacks.
			new AT_GetEvents(mPig, null, me).execute();
		}
	};

	@Override
	public void NewEventsDetected(int p_numero_allarmi, int p_numero_warning) {
		// The counts pass through unchanged, and are dropped when no listener has been registered.
		if(mComm!=null) mComm.NewEventsDetected(p_numero_allarmi, p_numero_warning);
	}

	@Override
	public void WarningsRead(ArrayList<warning> p_lista_warning) {
		
	}

	@Override
	public void FeedbackSentForAlarm(alarm p_alarm, String ValoreRestituito, Boolean Esito) {
		
	}

	@Override
	public void AlarmReactionSent(azione p_azione, String ValoreRestituito, Boolean Esito) {
		
	}

	@Override
	public void AlarmClosed(alarm p_alarm, Boolean Esito, String p_data) {
		
	}

	@Override
	public void AlarmDeleted(alarm p_alarm, Boolean Esito) {
		
	}

	@Override
	public void AlarmRead(alarm p_alarm, Boolean p_esito) {
		
	}

	@Override
	public void AlarmsRead(ArrayList<alarm> p_lista_allarmi) {
		
	}

	@Override
	public void WarningRead(warning p_warning) {
		
	}

	@Override
	public void FeedbackSentForWarning(warning p_warn, String ValoreRestituito, Boolean Esito) {
		
	}
}
