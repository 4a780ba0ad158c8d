/*
 * Backs a searchable list of users, where each row shows the avatar, name, an optional building
 * icon and, when the mode is positive, a follow toggle. Incoming users go into several lists:
 * every user is kept as unfiltered, while only those marked visible in the list enter the full,
 * filtered and shown lists. The nested filter searches the full list by surname or first name, and
 * its result replaces the shown list that getCount, getItem and getView read. Clicks on the
 * building icon and the button are passed to the ListView as item clicks, so one handler serves
 * the whole row.
 */
package it.belnovia.applications.sosalarmhouse.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import it.belnovia.applications.sosalarmhouse.IUtentiListener;
import it.belnovia.applications.sosalarmhouse.MainActivity;
import it.belnovia.applications.sosalarmhouse.R;
import it.belnovia.common.communications.AT_ImageLoader;
import it.belnovia.common.datamodel.utenti;
import it.belnovia.common.utils.helper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UtenteSearchableAdapter extends BaseAdapter implements Filterable {
    private ImageLoadingListener mAnimateFirstListener = AT_ImageLoader.AnimateFirstDisplayListener.getInstance();
    Context context;
    IUtentiListener mListener;
    /**
     * Shown list, which the rows display; each published filter result replaces it with a copy.
     */
    ArrayList<utenti> listautenti;
    ArrayList<utenti> listautentiFiltrata;
    /**
     * Full list of list-visible users; the filter always starts from it, and an empty query
     * restores it.
     */
    ArrayList<utenti> listautentiOrig;
    Activity mActivity;
    int mode;
    String criterio;
    /**
     * Every user passed to addutenti, whether or not it is visible in the list.
     */
    ArrayList<utenti> listanonfiltrata;
    Filterutenti filterutenti = new Filterutenti();

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public UtenteSearchableAdapter(Context context, Activity p_act, int p_mode, IUtentiListener p_listener) {
        this.context = context;
        mActivity = p_act;
        this.mode = p_mode;
        this.mListener = p_listener;
        listautenti = new ArrayList<>();
        listautentiOrig = new ArrayList<>();
        listautentiFiltrata = new ArrayList<>();
        listanonfiltrata = new ArrayList<>();
        criterio = "";
    }

    public ArrayList<utenti> getNonFiltrata() {
        return listanonfiltrata;
    }

    /**
     * Case-sensitive exact match against surname or first name, over list-visible users only,
     * stopping at the first hit. For example, with a stored surname "Abc", the query "abc" gives
     * false.
     */
    public Boolean Contains(String p_to_search) {
        Boolean toRet = false;
        for (utenti utente : listautentiOrig)
            if (utente.getCognome().equals(p_to_search) || utente.getNome().equals(p_to_search)) {
                toRet = true;
                break;
            }

        return toRet;
    }

    @Override
    public int getCount() {
        return listautenti.size();
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position gives null instead of throwing, unlike getView, which reads the
        // list directly.
        return position < listautenti.size() ? listautenti.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.utente_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.txtDescrizione = (TextView) convertView.findViewById(R.id.txtDescrizione);
            viewHolder.txtBuilding = (TextView) convertView.findViewById(R.id.txtBuilding);
            // The click becomes an item click on the parent, with the icon view as the view
            // argument and id 0, so the parent must be a ListView or the cast fails.
            viewHolder.txtBuilding.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ListView) parent).performItemClick(v, ((ListView) parent).getPositionForView(v), 0);
                }
            });
            viewHolder.btnLink = (Button) convertView.findViewById(R.id.btnLink);
            viewHolder.btnLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ListView) parent).performItemClick(v, ((ListView) parent).getPositionForView(v), 0);
                }
            });

            viewHolder.imgAvatar = (ImageView) convertView.findViewById(R.id.imgImage);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        utenti utente = listautenti.get(position);

        if (utente.getAvatar() != null && !utente.getAvatar().equals("")) {
            // A new loader task starts on every bind, recycled rows included, with a URL made of
            // the service base, the avatars path and the stored file name.
            AT_ImageLoader imgLoader = new AT_ImageLoader(context,
                    helper.SERVICE_BASE_URL + "/userarea/data/avatars/" + utente.getAvatar(),
                    viewHolder.imgAvatar, mAnimateFirstListener, true);

            imgLoader.execute();
        } else
            viewHolder.imgAvatar.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.utente));

        // The typefaces are read from MainActivity fields, so the activity passed in must be a
        // MainActivity.
        viewHolder.txtBuilding.setTypeface(((MainActivity) mActivity).mAwesomeFace);
        viewHolder.txtBuilding.setText(mActivity.getResources().getString(R.string.fa_building_o));
        if (utente.IsHouseToShow())
            viewHolder.txtBuilding.setVisibility(View.VISIBLE);
        else viewHolder.txtBuilding.setVisibility(View.GONE);


        viewHolder.txtDescrizione.setTypeface(((MainActivity) mActivity).mQuanticoFace);
        viewHolder.txtDescrizione.setText(String.format("%s %s", utente.getNome(), utente.getCognome()
        ));

        // A mode of 0 or less hides the follow button, and the mode is fixed for the adapter's
        // life, so a recycled row never needs the button shown again. A followed user ("1") gets
        // the remove-user icon in the selected colour; any other value gets the add-user icon.
        if (mode > 0) {
            viewHolder.btnLink.setTypeface(((MainActivity) mActivity).mAwesomeFace);
            if (utente.getIsFollowed().equals("1")) {
                viewHolder.btnLink.setText(mActivity.getResources().getString(R.string.fa_user_times));
                viewHolder.btnLink.setTextColor(mActivity.getResources().getColor(R.color.warning_bottone_selezionato));
            } else {
                viewHolder.btnLink.setText(mActivity.getResources().getString(R.string.fa_user_plus));
                viewHolder.btnLink.setTextColor(mActivity.getResources().getColor(R.color.nuovo_amico));
            }
        } else viewHolder.btnLink.setVisibility(View.GONE);

        return convertView;
    }

    public void setListautenti(List<utenti> p_utenti) {
        listautentiOrig = new ArrayList<>();
        addutenti(p_utenti, true);
        notifyDataSetChanged();
    }

    /**
     * Ids are compared as decimal strings, so "42" matches a user with id 42. The loop breaks
     * right after removing, so the iterator is not used once the list has changed. The user leaves
     * the full and shown lists but stays in the unfiltered one.
     */
    public void removeUtente(String p_id_utente) {
        Iterator it = listautentiOrig.iterator();
        while (it.hasNext()) {
            utenti utente = (utenti) it.next();
            String id = String.format("%d", utente.getId_utente());
            if (p_id_utente.equals(id)) {
                listautentiOrig.remove(utente);
                listautenti.remove(utente);
                break;
            }
        }

        notifyDataSetChanged();
    }

    public void addutenti(List<utenti> p_utenti) {
        addutenti(p_utenti, false);
        notifyDataSetChanged();
    }

    /**
     * Duplicates are checked with equals in each list; the visibility flag is not checked here,
     * and the unfiltered list is not touched.
     */
    public void addutente(utenti p_utenti) {
        if (!listautenti.contains(p_utenti))
            listautenti.add(p_utenti);
        if (!listautentiOrig.contains(p_utenti))
            listautentiOrig.add(p_utenti);
        notifyDataSetChanged();
    }

    /**
     * Trace: three users with list visibility "1", "0" and "1" and resetFilter true give getCount
     * 2 and a getNonFiltrata size of 3. Without the reset they are appended, so the same user can
     * appear twice.
     */
    public void addutenti(List<utenti> p_utenti, boolean resetFilter) {
        if (resetFilter) {
            listanonfiltrata = new ArrayList<>();
            listautentiOrig = new ArrayList<>();
            listautenti = new ArrayList<>();
            listautentiFiltrata = new ArrayList<>();
        }

        for (utenti utente : p_utenti) {
            listanonfiltrata.add(utente);
            if (utente.isVisibile_su_lista().equals("1")) {
                listautenti.add(utente);
                listautentiFiltrata.add(utente);
                listautentiOrig.add(utente);
            }
        }

        notifyDataSetChanged();
    }

    public void updateListautenti(ArrayList<utenti> p_utenti) {
        addutenti(p_utenti, true);
        notifyDataSetChanged();
    }

    public ArrayList<utenti> getUtenti() {
        return listautenti;
    }

    @Override
    public android.widget.Filter getFilter() {
        return filterutenti;
    }

    /**
     * performFiltering runs on the Filter's worker thread and publishResults on the UI thread,
     * which is why the shown list is swapped only in publishResults.
     */
    public class Filterutenti extends android.widget.Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults Result = new FilterResults();
            if (constraint == null || constraint.length() == 0) {
                // no filter: pass the original list
                Result.values = listautentiOrig;
                Result.count = listautentiOrig.size();
                return Result;
            }

            listautentiFiltrata = new ArrayList<>();

            // Matching is a lowercase substring test on surname or first name, so "ro" matches any
            // surname or name containing "ro" in any letter case.
            String filterString = constraint.toString().toLowerCase();
            String strFiltra = "";
            for (int i = 0; i < listautentiOrig.size(); i++) {
                utenti utente = listautentiOrig.get(i);
                strFiltra = utente.getCognome();
                String nomefiltrato = utente.getNome();
                if (strFiltra.toLowerCase().contains(filterString) || nomefiltrato.toLowerCase().contains(filterString)) {
                    listautentiFiltrata.add(utente);
                    listanonfiltrata.add(utente);
                }
            }

            Result.values = listautentiFiltrata;
            Result.count = listautentiFiltrata.size();
            return Result;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // A copy, so the shown list is never the full or the filtered list itself.
            if (results.values != null)
                listautenti = new ArrayList<>((ArrayList<utenti>) results.values);
            else
                listautenti = new ArrayList<>();

            // An empty result invalidates the data set instead of reporting a change.
            if (results.count > 0)
                notifyDataSetChanged();
            else
                notifyDataSetInvalidated();
        }

        @Override
        public String convertResultToString(Object resultValue) {
            utenti utente = (utenti) resultValue;
            return utente.getCognome();
        }
    }

    private static class ViewHolder {
        public TextView txtDescrizione;
        public TextView txtBuilding;
        public Button btnLink;
        public ImageView imgAvatar;
    }
}
