/*
 * Declares three constants, Terms, Privacy and Credits, in ordinal order.
 */
package it.belnovia.applications.sosalarmhouse;

public enum ETipologiaHtmlFragment {
	Terms,
	Privacy,
	Credits;
}
