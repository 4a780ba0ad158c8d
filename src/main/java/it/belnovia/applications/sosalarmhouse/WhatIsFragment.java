/*
 * Declares an empty class with no fields or methods.
 */
package it.belnovia.applications.sosalarmhouse;

public class WhatIsFragment 
{
}
