/*
 * Feeds an ExpandableListView where each group is a StabileCivico, headed by its getNomeStabile
 * text, and its children are the utenti stored for it in mHM_Stabile_utenti. Child rows show
 * surname and name, an avatar fetched from the service's avatar path, and a follow button whose
 * glyph and colour follow getIsFollowed; tapping it replays the tap as an item click on the list.
 * listaStabili gives the group order while the map gives the children, so a group shows children
 * only once setListaStabili has put its array in the map. The adapter also receives alarm and
 * warning callbacks and redraws only after a successful feedback or close.
 */
package it.belnovia.applications.sosalarmhouse.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import it.belnovia.applications.sosalarmhouse.IAlarmWarningListCommunication;
import it.belnovia.applications.sosalarmhouse.R;
import it.belnovia.common.IGenericActivity;
import it.belnovia.common.communications.AT_ImageLoader;
import it.belnovia.common.datamodel.StabileCivico;
import it.belnovia.common.datamodel.alarm;
import it.belnovia.common.datamodel.azione;
import it.belnovia.common.datamodel.utenti;
import it.belnovia.common.datamodel.warning;
import it.belnovia.common.utils.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StabileAdapter extends BaseExpandableListAdapter implements
        IAlarmWarningListCommunication {

    ArrayList<StabileCivico> listaStabili;
    /**
     * Children per group, keyed by the StabileCivico object itself, so lookups depend on that
     * class's equals and hashCode.
     */
    private HashMap<StabileCivico, utenti[]> mHM_Stabile_utenti;
    Context context;
    IGenericActivity mActivity;
    String criterio;
    int mode;
    /**
     * Holds the avatar view of the most recently bound child row; each getChildView overwrites it.
     */
    ImageView imgAvatar;

    /**
     * One listener instance from AT_ImageLoader is passed to every avatar load.
     */
    private ImageLoadingListener mAnimateFirstListener = AT_ImageLoader.AnimateFirstDisplayListener.getInstance();
    IAlarmWarningListCommunication mIListener = this;
    private StabileAdapter me = this;

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * The map may be null here; setListaStabili creates it when needed.
     */
    public StabileAdapter(Context context, IGenericActivity p_act,HashMap<StabileCivico, utenti[]> pHM_Stabile_utenti) {
        this.context = context;
        mActivity = p_act;
        this.mHM_Stabile_utenti=pHM_Stabile_utenti;
        listaStabili = new ArrayList<StabileCivico>();
        criterio = "";
    }

    /**
     * The caller's list becomes listaStabili with no copy, so later adds append to that same list.
     * The map is updated only for these groups; entries for groups no longer listed stay in it.
     */
    public void setListaStabili(ArrayList<StabileCivico> p_stabili) {
        listaStabili = p_stabili;
        if (mHM_Stabile_utenti==null)
            mHM_Stabile_utenti = new HashMap<StabileCivico, utenti[]>();
        for (StabileCivico stabileCivico : p_stabili)
        {
            mHM_Stabile_utenti.put(stabileCivico, stabileCivico.getUtenti());
        }
        notifyDataSetChanged();
    }

    public ArrayList<StabileCivico> getListaStabili() {
        return listaStabili;
    }

    public void addStabili(List<StabileCivico> p_stabili) {
        addStabili(p_stabili, false);
        this.notifyDataSetChanged();
    }

    /**
     * With resetFilter the groups start over; without it they are appended, duplicates included.
     * Groups added here get no map entry, so unless one already exists they show no children.
     */
    public void addStabili(List<StabileCivico> p_stabili, boolean resetFilter) {
        if (resetFilter) {
            listaStabili = new ArrayList<StabileCivico>();
        }
        listaStabili.addAll(p_stabili);
        this.notifyDataSetChanged();
    }

    public void removeStabile(StabileCivico p_stabile) {
        listaStabili.remove(p_stabile);
        this.notifyDataSetChanged();
    }

    /**
     * Appends without a reset, the same as addStabili.
     */
    public void updateListaStabili(ArrayList<StabileCivico> p_stabili) {
        addStabili(p_stabili, false);
        this.notifyDataSetChanged();
    }

    private class ViewHolder {
        public TextView imgAzioni;
        public TextView txtLuogo;
        public TextView txtDataOra;
        public TextView txtAzioni;
        public TextView txtIndirizzoLuogo;
        public Button btnCestino;
        public Button btnSu;
        public Button btnGiu;
        public Button btnVittoria;
        public Button btnZoom;

    }

    /**
     * Redraws only when the feedback succeeded; a failure leaves the list as it is.
     */
    @Override
    public void FeedbackSentForAlarm(alarm p_alarm, String ValoreRestituito,
                                     Boolean Esito) {
        if (Esito) {
            notifyDataSetChanged();
        }
    }

    /**
     * Reading, deleting and reacting to alarms need no action in this adapter.
     */
    @Override
    public void AlarmRead(alarm p_alarm, Boolean p_esito) {

    }

    @Override
    public void AlarmsRead(ArrayList<alarm> p_lista_allarmi) {

    }

    @Override
    public void AlarmDeleted(alarm p_alarm, Boolean Esito) {

    }

    @Override
    public void AlarmReactionSent(azione p_azione, String ValoreRestituito,
                                  Boolean Esito) {

    }

    @Override
    public void AlarmClosed(alarm p_alarm, Boolean Esito, String p_data) {
        if (Esito) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void NewEventsDetected(int p_numero_allarmi, int p_numero_warning) {

    }


    @Override
    public void WarningsRead(ArrayList<warning> p_lista_warning) {

    }

    @Override
    public void WarningRead(warning p_warning) {

    }

    @Override
    public void FeedbackSentForWarning(warning p_warn, String ValoreRestituito, Boolean Esito) {
        if (Esito)
        {

        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // childPosition must be below getChildrenCount for this group, and the group must have a
        // map entry.
        return this.mHM_Stabile_utenti.get(this.listaStabili.get(groupPosition))[childPosititon];
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {
        utenti utente = (utenti) getChild(groupPosition, childPosition);
        // There is no ViewHolder here, so the views are looked up on every bind.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.elv_stabili_row,
                    null);
        }

        TextView txtListChild = (TextView) convertView.findViewById(R.id.txtDescrizione);
        txtListChild.setTypeface(mActivity.getTypographicFont());
        txtListChild.setText(utente.getCognome() + " " + utente.getNome());

        Button btnLink = (Button) convertView.findViewById(R.id.btnLink);
        // A new listener is set on each bind so it captures this row's group and child positions.
        btnLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The packed position becomes a flat index over all expanded rows; subtracting the
                // first visible position turns it into an index among on-screen views, which is
                // what getChildAt counts. Example: flat index 12 with the first visible row at 9
                // gives child view 3.
                long packedPosition = ExpandableListView.getPackedPositionForChild(groupPosition, childPosition);
                int flatpos = ((ExpandableListView) parent).getFlatListPosition(packedPosition);
                int adjustedPosition = flatpos - ((ExpandableListView) parent).getFirstVisiblePosition();
                View childViewToClick = ((ExpandableListView) parent).getChildAt(adjustedPosition);
                long clickedChildID = ((ExpandableListView) parent).getExpandableListAdapter().getChildId(groupPosition, childPosition);
                // perform the click
                ((ListView) parent).performItemClick(childViewToClick, flatpos, clickedChildID);
            }
        });
        imgAvatar = (ImageView) convertView.findViewById(R.id.imgImage);
        // The avatar is loaded only for a non-null, non-empty name; otherwise a recycled row gets
        // the default picture back.
        if (utente.getAvatar() != null && !utente.getAvatar().equals(""))
            new AT_ImageLoader(this.context,helper.SERVICE_BASE_URL + "/userarea/data/avatars/"
                    + utente.getAvatar(),imgAvatar,mAnimateFirstListener, true).execute( );
        else
            imgAvatar.setImageResource(R.drawable.utente);

        btnLink.setTypeface(mActivity.getGraphicFont());
        // A value of 1 marks a followed user and shows the remove glyph in the selected colour;
        // any other value shows the add glyph.
        if (utente.getIsFollowed().equals("1"))
        {
            btnLink.setText(mActivity.getActivity().getResources().getString(R.string.fa_user_times));
            btnLink.setTextColor(mActivity.getActivity().getResources().getColor(R.color.warning_bottone_selezionato));
        }
        else
        {
            btnLink.setText(mActivity.getActivity().getResources().getString(R.string.fa_user_plus));
            btnLink.setTextColor(mActivity.getActivity().getResources().getColor(R.color.nuovo_amico) );

        }


        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        StabileCivico stabilecivico = this.listaStabili.get(groupPosition);
        utenti[] utentiStabile = mHM_Stabile_utenti.get(stabilecivico);
        // A group with no map entry reports zero children.
        return utentiStabile!=null ? utentiStabile.length : 0;

    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.listaStabili.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.listaStabili.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String headerTitle = ((StabileCivico) getGroup(groupPosition)).getNomeStabile();
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.elv_stabili_header,
                    null);
        }

        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.txt_header_text);
        lblListHeader.setTypeface(mActivity.getTypographicFont());
        lblListHeader.setText(headerTitle);

        ExpandableListView mExpandableListView = (ExpandableListView) parent;
        // Expanding on every header draw keeps each drawn group open; a group the user collapses
        // opens again the next time its header is drawn.
        mExpandableListView.expandGroup(groupPosition);

        return convertView;
    }

    /**
     * Opens every group at once, including groups whose header has not been drawn yet.
     */
    public void ExpandAll(ExpandableListView lista) {
        for (int i = 0; i < getGroupCount(); i++) {
            lista.expandGroup(i);
        }
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
