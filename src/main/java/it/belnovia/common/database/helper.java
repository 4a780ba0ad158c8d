/*
 * Declares the empty public class helper, with no fields or methods.
 */
package it.belnovia.common.database;

public class helper {}
