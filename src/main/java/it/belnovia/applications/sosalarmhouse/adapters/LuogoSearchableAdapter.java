/*
 * Keeps three lists of places: the full list (listaLuoghiOrig), the result of the last search
 * (listaLuoghiFiltrata) and the list the ListView shows (listaLuoghi). getCount, getItem and
 * getView read only the shown list. Loading methods append to the full list and, when asked to
 * reset the filter, rebuild the other two lists as copies of it, while FilterLuoghi replaces the
 * shown list with the places whose name matches a query. In extended view each row has up, down,
 * edit and delete buttons: up and down swap neighbours and send both ids and order values to
 * AT_ModOrdineLuoghiUtente, edit opens EditLuogoActivity, and delete asks for confirmation before
 * running AT_DelLuogo.
 */
package it.belnovia.applications.sosalarmhouse.adapters;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import it.belnovia.applications.sosalarmhouse.CustomDialog;
import it.belnovia.applications.sosalarmhouse.CustomDialogEventArgs;
import it.belnovia.applications.sosalarmhouse.EditLuogoActivity;
import it.belnovia.applications.sosalarmhouse.ICustomDialogListener;
import it.belnovia.applications.sosalarmhouse.ManageLuoghiFragment;
import it.belnovia.applications.sosalarmhouse.R;
import it.belnovia.common.ILuogoAdapter;
import it.belnovia.common.communications.AT_DelLuogo;
import it.belnovia.common.communications.AT_ModOrdineLuoghiUtente;
import it.belnovia.common.datamodel.luogo;

import java.util.ArrayList;
import java.util.List;

public class LuogoSearchableAdapter extends BaseAdapter implements Filterable, ILuogoAdapter {

    Activity mActivity;
    final Context context;
    // We have a arraylist of places to show
    ArrayList<luogo> listaLuoghi;
    int mode;

    // Declare these variables to use Quantico and FontAwesome Fonts
    Typeface mQuantico = null;
    Typeface mAwesome = null;
    /**
     * Chooses between the full row with reorder, edit and delete buttons (true) and a compact row
     * with only the centred name (false). It is set once in the constructor and must not be null,
     * because getView unboxes it.
     */
    private Boolean mIsExtendedView;

    /**
     * One filter instance, returned by every getFilter call, so its searches all write into this
     * adapter's lists.
     */
    FilterLuoghi filterLuoghi = new FilterLuoghi();

    // Tiene traccia del filtro applicato per la ricerca dei luoghi
    String criterio;
    /**
     * Every loaded place, whatever the search. getListaLuoghi hands out this list itself, so
     * callers see later changes.
     */
    ArrayList<luogo> listaLuoghiOrig;
    /**
     * Replaced by a new list on every non-empty query.
     */
    ArrayList<luogo> listaLuoghiFiltrata;

    /**
     * Cast to ManageLuoghiFragment when the delete and reorder tasks start, so it must be one
     * whenever those buttons are used.
     */
    final Fragment mFragment;

    // Table row items
    private static class ViewHolder {
        public TextView txtPrimaRiga;
        public TextView txtSecondaRiga;
        public Button ib_up;
        public Button ib_dwn;
        public Button ib_edit;
        public Button ib_del;
        public LinearLayout lloSeconda;
    }

    @Override
    public void notifyDataSetChanged() { super.notifyDataSetChanged(); }

    // Constructor
    public LuogoSearchableAdapter(Context context, Activity p_act, Typeface p_quantico, Typeface p_awesome, Fragment p_Frag, Boolean p_is_extended){
        super();
        // All three lists start empty and the criterion is blank, so the view shows no rows until
        // a loading method runs.
        mIsExtendedView = p_is_extended;
        this.context = context;
        mActivity = p_act;
        mQuantico = p_quantico;
        mAwesome = p_awesome;
        mFragment = p_Frag;
        this.listaLuoghi = new ArrayList<luogo>();
        this.listaLuoghiOrig = new ArrayList<luogo>();
        this.listaLuoghiFiltrata = new ArrayList<luogo>();
        criterio = "";
    }

    @Override
    public int getCount() {
        return this.listaLuoghi.size();
    }

    @Override
    public Object getItem(int position) {
        return this.listaLuoghi.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when rows are swapped, removed or filtered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder viewHolder;
        // check if the view already exists
        // if so, no need to inflate and findViewById again!
        if (convertView == null) {

            // Inflate the custom row layout from your XML.
            convertView = inflater.inflate(R.layout.luogo_list_item, parent, false);

            viewHolder = new ViewHolder();

            // Get the text views, the second row layout and the buttons from the custom row layout
            viewHolder.txtPrimaRiga = (TextView)convertView.findViewById(R.id.txt_nome);
            viewHolder.txtSecondaRiga = (TextView)convertView.findViewById(R.id.txt_indirizzo);
            viewHolder.lloSeconda = (LinearLayout)convertView.findViewById(R.id.llo_seconda_riga);
            viewHolder.ib_up = (Button)convertView.findViewById(R.id.btn_up);
            viewHolder.ib_dwn = (Button)convertView.findViewById(R.id.btn_down);
            viewHolder.ib_edit = (Button)convertView.findViewById(R.id.btn_edit);
            viewHolder.ib_del = (Button)convertView.findViewById(R.id.btn_delete);
            // The buttons are hidden only when the row is first inflated. This is enough because
            // mIsExtendedView never changes after construction, so recycled rows are always in the
            // same mode.
            if (mIsExtendedView == false) {
                viewHolder.ib_up.setVisibility(View.GONE);
                viewHolder.ib_dwn.setVisibility(View.GONE);
                viewHolder.ib_edit.setVisibility(View.GONE);
                viewHolder.ib_del.setVisibility(View.GONE);
            }
            // The holder rides on the row view, so a recycled row reuses its looked-up views
            // instead of calling findViewById again.
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Get the current place
        luogo place = this.listaLuoghi.get(position);

        viewHolder.txtPrimaRiga.setTypeface(mQuantico);
        viewHolder.txtSecondaRiga.setTypeface(mQuantico);

        // Recupera il valore di isPrincipale in sicurezza
        boolean isMain = false;
        // isPrincipale is a string: only "1" marks the main place, and null or any other value
        // counts as not main.
        if (place.isPrincipale() != null) {
            if (place.isPrincipale().equals("1")) {
                isMain = true;
            }
        }

        // Se il luogo è contrassegnato come 'principale' aggiunge un testo alla
        // prima riga
        String riga;
        if (isMain) {
            // For example, a main place named "Casa" is shown as "Casa [" followed by the
            // label_main_place text and "]".
            riga = String.format("%s [%s]",
                    place.getNome(), mActivity.getResources().getString(R.string.label_main_place));
        }
        else {
            riga = place.getNome();
        }
        viewHolder.txtPrimaRiga.setText(riga);

        // Se la vista è compressa
        if (mIsExtendedView == false) {
            // Centra il testo della prima riga
            ViewGroup.MarginLayoutParams lop =
                                (ViewGroup.MarginLayoutParams)viewHolder.txtPrimaRiga.getLayoutParams();
            // Compact rows have no second line, so 40-pixel top and bottom margins give the single
            // name line the row's height.
            lop.topMargin = 40;
            lop.bottomMargin = 40;
            viewHolder.txtPrimaRiga.setLayoutParams(lop);
            viewHolder.txtPrimaRiga.setTextColor(
                                mActivity.getResources().getColor(R.color.colore_icone_awesome_list_view));

            // Both the address text and its containing layout are hidden, so no empty space is
            // left below the name.
            viewHolder.txtSecondaRiga.setVisibility(View.GONE);
            viewHolder.lloSeconda.setVisibility(View.GONE);
            ViewGroup.LayoutParams seconda_lop =
                    viewHolder.txtSecondaRiga.getLayoutParams();
            viewHolder.txtSecondaRiga.setLayoutParams(seconda_lop);
            viewHolder.txtPrimaRiga.setGravity(Gravity.CENTER);
        }

        viewHolder.txtSecondaRiga.setText(place.getIndirizzo());

        // Set awesome font
        viewHolder.ib_up.setTypeface(mAwesome);
        viewHolder.ib_up.setText(mActivity.getResources().getString(R.string.fa_arrow_up));

        // Primo elemento : nessun up
        if (position != 0 && mIsExtendedView) {
            // The up arrow appears only on rows after the first and only in extended mode.
            // INVISIBLE, unlike GONE, keeps the button's space, so arrows line up across rows.
            viewHolder.ib_up.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.ib_up.setVisibility(View.INVISIBLE);
        }

        // A recycled row can now show another position, so the click handler does not capture one.
        // It works out the position from the clicked view when the click happens.
        viewHolder.ib_up.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ListView listView;
                View parentR;
                View parentRow;
                // The button sits three levels below the row view, which is a direct child of the
                // ListView. A change to the nesting in luogo_list_item breaks these casts.
                parentR = (View) v.getParent();
                parentRow = (View) parentR.getParent();
                parentRow = (View) parentRow.getParent();
                listView = (ListView) parentRow.getParent();
                int position = listView.getPositionForView(parentRow);

                // For example, a click on the row at position 3 swaps it with position 2.
                SwapItems(position, position - 1);
            }
        });

        // Ultimo elemento : nessun down
        if (position != this.listaLuoghi.size()-1 && mIsExtendedView) {
            // The last shown row gets no down arrow, so SwapItems(position, position + 1) always
            // names a shown row.
            viewHolder.ib_dwn.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.ib_dwn.setVisibility(View.INVISIBLE);
        }

        viewHolder.ib_dwn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ListView listView;
                View parentR;
                View parentRow;
                parentR = (View) v.getParent();
                parentRow = (View) parentR.getParent();
                parentRow = (View) parentRow.getParent();
                listView = (ListView) parentRow.getParent();
                int position = listView.getPositionForView(parentRow);

                // For example, a click on the row at position 1 swaps it with position 2.
                SwapItems(position, position+1);
            }
        });

        viewHolder.ib_dwn.setTypeface(mAwesome);
        viewHolder.ib_dwn.setText(mActivity.getResources().getString(R.string.fa_arrow_down));

        viewHolder.ib_edit.setTypeface(mAwesome);
        viewHolder.ib_edit.setText(mActivity.getResources().getString(R.string.fa_edit));
        viewHolder.ib_edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Reads the place through the ListView from the clicked button, so it gets the row
                // as shown now even in a recycled view.
                luogo l = getLuogoByListRow(v);

                // Avvia la finestra di modifica e attende un risultato
                Intent editing = new Intent(context, EditLuogoActivity.class);
                // Passa l'id luogo
                editing.putExtra("id_luogo", String.format("%d", l.getId_luogo()));
                // The result is delivered to mActivity's onActivityResult under request code 124,
                // not to the fragment.
                mActivity.startActivityForResult(editing, 124);
            }
        });

        viewHolder.ib_del.setTypeface(mAwesome);
        viewHolder.ib_del.setText(mActivity.getResources().getString(R.string.fa_trash));
        viewHolder.ib_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Final so the dialog listener can still read this place when the dialog closes.
                final luogo l = getLuogoByListRow(v);

                CustomDialog cd = new CustomDialog(mQuantico,
                                        mActivity.getResources().getString(R.string.label_confermi_cancellazione_luogo));

                cd.setScListener(new ICustomDialogListener() {
                    @Override
                    public void CustomDialogClosed(Object sender, CustomDialogEventArgs args) {
                        // Deletion starts only when the outcome string is exactly "positivo"; any
                        // other outcome leaves the lists as they are.
                        if (args.mEsito.equals("positivo")) {
                            // Avvia la cancellazione del luogo
                            new AT_DelLuogo((ManageLuoghiFragment)mFragment).execute(
                                    String.format("%d", l.getId_luogo()), String.format("%d", l.getId_luogo()));
                        }
                    }
                });
                // The listener is registered before the dialog is shown, so the answer is never
                // missed.
                cd.ShowYesNo(context, null, mActivity.getResources()
                                                    .getString(R.string.label_confermi_cancellazione_luogo));
            }
        });

        return convertView;
    }


    // ---------------------------------------------------------------------
    // Definizione interfaccia
    // ---------------------------------------------------------------------

    @Override
    public void setListaLuoghi(List<luogo> p_luoghi) {
        // The full list is replaced rather than appended to. Passing true then makes the shown and
        // filtered lists copies of the new full list, so any active search is dropped.
        this.listaLuoghiOrig = new ArrayList<>();
        addLuoghi(p_luoghi, true);
        notifyDataSetChanged();
    }

    public ArrayList<luogo> getListaLuoghi() {
        return this.listaLuoghiOrig;
    }

    /**
     * Appends to the full list only. The shown list gains the new places only after a reset or the
     * next search.
     */
    public void addLuoghi(List<luogo> p_luogo) {
        addLuoghi(p_luogo, false);
        notifyDataSetChanged();
    }

    /**
     * Swaps two rows of the shown list by position; both positions must be within 0..getCount()-1.
     * The ids and order values are read before the swap. For example, rows 2 and 3 holding ids 10
     * (order 5) and 11 (order 6) become 11 then 10, and the task receives "10", "5", "11", "6".
     * Only the shown list is reordered here.
     */
    public void SwapItems(int p1, int p2) {
        // Trova il luogo da spostare
        luogo l1 = this.listaLuoghi.get(p1);
        int p1pos = l1.getOrdine_luoghi_utente();
        int p1Id = l1.getId_luogo();

        luogo l2 = this.listaLuoghi.get(p2);
        int p2pos = l2.getOrdine_luoghi_utente();
        int p2Id = l2.getId_luogo();

        // Scambia gli elementi nell'array
        this.listaLuoghi.set(p2, l1);
        this.listaLuoghi.set(p1, l2);

        // Imposta i nuovi valori eseguendo una chiamata async
        new AT_ModOrdineLuoghiUtente((ManageLuoghiFragment)mFragment)
                                .execute(String.format("%d", p1Id), String.format("%d", p1pos),
                                         String.format("%d", p2Id), String.format("%d", p2pos));

        // Effettua il refesh
        notifyDataSetChanged();
    }

    public void addLuoghi(List<luogo> p_luoghi, boolean resetFilter) {

        this.listaLuoghiOrig.addAll(p_luoghi);

        // With reset, any search is dropped and every place in the full list, old and new, is
        // shown again.
        if (resetFilter) {
            this.listaLuoghi = new ArrayList<>();
            this.listaLuoghiFiltrata = new ArrayList<>();
            // I luoghi passati devono diventare il contenuto in uscita, essendo tutti validi
            this.listaLuoghi.addAll(listaLuoghiOrig);
            this.listaLuoghiFiltrata.addAll(listaLuoghiOrig);

        }

        notifyDataSetChanged();
    }

    public void addLuogo(luogo p_luogo) {
        addLuogo(p_luogo, false);
        notifyDataSetChanged();
    }

    /**
     * The single-place version of addLuoghi, with the same rule: without reset only the full list
     * grows.
     */
    public void addLuogo(luogo p_luogo, boolean resetFilter) {

        this.listaLuoghiOrig.add(p_luogo);

        if (resetFilter) {
            this.listaLuoghi = new ArrayList<>();
            this.listaLuoghiFiltrata = new ArrayList<>();
            // I luoghi passati devono diventare il contenuto in uscita, essendo tutti validi
            this.listaLuoghi.addAll(listaLuoghiOrig);
            this.listaLuoghiFiltrata.addAll(listaLuoghiOrig);

        }

        notifyDataSetChanged();
    }

    /**
     * Removes the place by equals from each of the three lists; a list that lacks it is left as it
     * is.
     */
    public void removeLuogo(luogo p_luogo) {

        this.listaLuoghi.remove(p_luogo);
        this.listaLuoghiOrig.remove(p_luogo);
        this.listaLuoghiFiltrata.remove(p_luogo);
        notifyDataSetChanged();
    }

    /**
     * Removes the element at the same index from each list, so the index must be valid in all
     * three.
     */
    public void removeLuogo(int p_luogo) {

        this.listaLuoghi.remove(p_luogo);
        this.listaLuoghiOrig.remove(p_luogo);
        this.listaLuoghiFiltrata.remove(p_luogo);
        notifyDataSetChanged();
    }

    /**
     * Removes the first place with this id from each list. The break straight after each remove
     * matters, because continuing a for-each loop over a list just changed would throw
     * ConcurrentModificationException.
     */
    public void removeLuogoById(int p_idluogo) {
        int idx = 0;
        for (luogo theplace : this.listaLuoghi) {
            if (theplace.getId_luogo() == p_idluogo) {
                this.listaLuoghi.remove(idx);
                break;
            }
            idx += 1;
        }
        idx = 0;
        for (luogo theplace : this.listaLuoghiOrig) {
            if (theplace.getId_luogo() == p_idluogo) {
                this.listaLuoghiOrig.remove(idx);
                break;
            }
            idx += 1;
        }
        idx = 0;
        for (luogo theplace : this.listaLuoghiFiltrata) {
            if (theplace.getId_luogo() == p_idluogo) {
                this.listaLuoghiFiltrata.remove(idx);
                break;
            }
            idx += 1;
        }

        notifyDataSetChanged();
    }

    /**
     * Unlike setListaLuoghi, the full list is not cleared first, so the given places are appended
     * before everything is shown again.
     */
    public void updateListaLuoghi(ArrayList<luogo> p_luoghi) {
        addLuoghi(p_luoghi, true);
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {

        return filterLuoghi;
    }

    /**
     * Walks up the same three parent levels as the arrow buttons to find the row and its ListView,
     * then returns the place the ListView holds at that row's position.
     */
    public luogo getLuogoByListRow(View v) {

        View parentR = (View) v.getParent();
        View parentRow = (View) parentR.getParent();
        parentRow = (View) parentRow.getParent();
        ListView listView = (ListView) parentRow.getParent();
        int position = listView.getPositionForView(parentRow);
        return (luogo)listView.getItemAtPosition(position);
    }
    // ---------------------------------------------------------------------
    // Fine definizione interfaccia
    // ---------------------------------------------------------------------

    public class FilterLuoghi extends Filter {

        /**
         * Android's Filter runs this on a worker thread. A non-empty query keeps the places whose
         * name contains it, ignoring case: "cas" matches "Casa Mare" and "La Cascina" but not
         * "Villa".
         */
        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {

            Filter.FilterResults Result = new Filter.FilterResults();
            // An empty query hands back listaLuoghiOrig itself; publishResults shows a copy.
            if (constraint.length() == 0) {

                Result.values = listaLuoghiOrig;
                Result.count = listaLuoghiOrig.size();
            } else {
                // Starts a new list for each query, so results from an earlier query never carry
                // over.
                listaLuoghiFiltrata = new ArrayList<>();

                String filterString = constraint.toString().toLowerCase();

                luogo place;
                String strFiltra;

                for (int i = 0; i < listaLuoghiOrig.size(); i++) {

                    place = listaLuoghiOrig.get(i);
                    strFiltra = place.getNome();

                    if (strFiltra.toLowerCase().contains(filterString)) {

                        listaLuoghiFiltrata.add(place);
                    }
                }

                Result.values = listaLuoghiFiltrata;
                Result.count = listaLuoghiFiltrata.size();
            }
            return Result;
        }

        /**
         * Runs on the UI thread after performFiltering, so the shown list is only swapped here.
         */
        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, Filter.FilterResults results) {

            if (results.values != null) {

                // A copy, so the shown list is never the full or the filtered list itself and
                // removeLuogo(int) takes one place from each.
                listaLuoghi = new ArrayList<>((ArrayList<luogo>) results.values);
            }
            else {
                listaLuoghi = new ArrayList<>();
            }
            // Zero matches tells the ListView its data is invalid instead of merely changed.
            if (results.count > 0) {

                notifyDataSetChanged();
            } else {

                notifyDataSetInvalidated();
            }
        }

        /**
         * A chosen result is turned into text as the place's name.
         */
        @Override
        public String convertResultToString(Object resultValue) {
            luogo place = (luogo) resultValue;

            return place.getNome();
        }
    }
}
