package it.belnovia.applications.sosalarmhouse;

public class PrivacyFragment extends HTMLFragment {
    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * The section number is passed through unchanged; the Privacy type selects which HTML content
     * is shown.
     */
    public static HTMLFragment newInstance(int sectionNumber) {
        return HTMLFragment.newInstance(sectionNumber, ETipologiaHtmlFragment.Privacy);
    }
}
