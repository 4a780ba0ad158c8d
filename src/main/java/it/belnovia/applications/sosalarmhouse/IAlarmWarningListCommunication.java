/*
 * Callbacks for asynchronous alarm and warning operations: new events detected, lists or single
 * items read, reactions and feedback sent, and alarms deleted or closed. Most of them report the
 * outcome in a Boolean, and some add a message.
 */
package it.belnovia.applications.sosalarmhouse;

import it.belnovia.common.datamodel.alarm;
import it.belnovia.common.datamodel.azione;
import it.belnovia.common.datamodel.warning;

import java.util.ArrayList;

public interface IAlarmWarningListCommunication {
	void NewEventsDetected (int p_delta, int p_quanti);	
	void WarningsRead(ArrayList<warning> p_warningList);
	void WarningRead(warning p_warning);
	void AlarmsRead(ArrayList<alarm> p_alarmList);
	void AlarmRead(alarm p_alarm, Boolean p_esito);
	void AlarmReactionSent(azione p_action, String p_messaggio, Boolean p_esito);
	void FeedbackSentForAlarm(alarm p_Alarm, String p_Feedback, Boolean p_esito);
	void FeedbackSentForWarning(warning p_Warning, String p_Feedback, Boolean p_esito);	
	void AlarmDeleted (alarm p_alarm, Boolean p_esito);
	void AlarmClosed(alarm p_alarm,Boolean p_esito, String p_messaggio);
}
