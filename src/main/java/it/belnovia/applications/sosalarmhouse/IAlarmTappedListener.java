/*
 * Callback for a tap on an alarm button, carrying its id and list position.
 */
package it.belnovia.applications.sosalarmhouse;

public interface IAlarmTappedListener {
	void AlarmTapped(Object sender, int id, int position);
	}
