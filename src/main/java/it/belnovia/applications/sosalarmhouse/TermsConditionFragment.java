/*
 * Supplies the terms-and-conditions screen by delegating to HTMLFragment with the Terms type.
 */
package it.belnovia.applications.sosalarmhouse;

public class TermsConditionFragment extends HTMLFragment {
	private static final String ARG_SECTION_NUMBER = "section_number";
	/**
	 * Returns an HTMLFragment built for the given section number, not a TermsConditionFragment
	 * instance.
	 */
	public static HTMLFragment newInstance(int sectionNumber) {
		return HTMLFragment.newInstance(sectionNumber, ETipologiaHtmlFragment.Terms);
	}


}
