/*
 * Declares three constants, Online, Rubrica and Invita, in ordinal order.
 */
package it.belnovia.applications.sosalarmhouse;

public enum EStatiPulsantieraAmici {
	Online,
	Rubrica,
	Invita
}
