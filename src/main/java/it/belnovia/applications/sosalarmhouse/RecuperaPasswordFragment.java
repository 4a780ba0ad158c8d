/*
 * Builds the password-recovery form: an email field, a proceed button and a link text, all in the
 * Quantico font, which is loaded each time the view is created. Proceed sends AT_RecuperaPassword
 * with "it" and the typed email when NetUtils reports a network, and otherwise shows an OK-only
 * dialog with the no-network message. The link text ends the host activity with ACTION_ACCEDI.
 */
package it.belnovia.applications.sosalarmhouse;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import it.belnovia.common.communications.AT_RecuperaPassword;
import it.belnovia.common.utils.NetUtils;
import it.belnovia.common.utils.helper;

public class RecuperaPasswordFragment extends Fragment
{

    public Typeface mQuanticoFace;
    

    /**
     * Key for the section number in the fragment arguments.
     */
    private static final String ARG_SECTION_NUMBER = "2";


    private TextView   mTxtTitolo= null;
    private TextView   mTxtEmail= null;
    private TextView   mLblEmail= null;
    private Button     mBtnProcedi=null;
    private TextView mTxtRecall = null;


    /**
     * Reference to the fragment for use inside the click listeners, where this is the listener; it
     * is the object handed to AT_RecuperaPassword.
     */
    private final RecuperaPasswordFragment me = this;


    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static RecuperaPasswordFragment newInstance(int sectionNumber) {
        RecuperaPasswordFragment fragment = new RecuperaPasswordFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }
    public RecuperaPasswordFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_recupera_password, container, false);

        mQuanticoFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Quantico-Regular.otf");

        mLblEmail = (TextView)rootView.findViewById(R.id.lbl_email);
        mLblEmail.setTypeface(mQuanticoFace);

        mTxtTitolo =  (TextView)rootView.findViewById(R.id.txt_titolo);
        mTxtTitolo.setTypeface(mQuanticoFace);

        mTxtEmail = (TextView)rootView.findViewById(R.id.txt_mail);
        mTxtEmail.setTypeface(mQuanticoFace);


        mTxtRecall = (TextView)rootView.findViewById(R.id.txt_lost_password);
        mTxtRecall.setTypeface(mQuanticoFace);
        mTxtRecall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends the host activity with ACTION_ACCEDI as its result.
                getActivity().setResult(helper.ACTION_ACCEDI);
                getActivity().finish();
            }
        });

        mBtnProcedi = (Button)rootView.findViewById(R.id.btn_procedi);
        mBtnProcedi.setTypeface(mQuanticoFace);
        mBtnProcedi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is read from mTxtEmail at tap time. The network check is repeated on
                // each tap, so a connection that comes back lets the next tap through.
                if (NetUtils.isNetworkAvailable(getActivity()))
                {
                    new AT_RecuperaPassword(me).execute("it", mTxtEmail.getText().toString());
                }
                else
                {
                    // Shows R.string.err_msg_no_network with the exclamation icon; no request is
                    // sent.
                    new CustomDialog(mQuanticoFace, "").showOKOnly(R.drawable.ic_eclamation, getActivity(), null, getString(R.string.err_msg_no_network),"");
                }

            }
        });
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }
}
