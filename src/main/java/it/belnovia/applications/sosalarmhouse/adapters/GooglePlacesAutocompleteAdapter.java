package it.belnovia.applications.sosalarmhouse.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import it.belnovia.common.communications.wsRispostaGenerica;
import it.belnovia.common.utils.helper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Address suggestions for an AutoCompleteTextView: every row is a full address string, which
 * becomes the field's text when picked. The suggestions come from the address-suggestion service
 * for the text typed so far.
 */
public class GooglePlacesAutocompleteAdapter extends ArrayAdapter<String> implements Filterable {

	private ArrayList<String> listaIndirizzi = new ArrayList<String>();
	private FilterIndirizzi filterIndirizzi = new FilterIndirizzi();

	public GooglePlacesAutocompleteAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	@Override
	public int getCount() {
		return listaIndirizzi.size();
	}

	@Override
	public String getItem(int position) {
		return listaIndirizzi.get(position);
	}

	@Override
	public Filter getFilter() {
		return filterIndirizzi;
	}

	/**
	 * Asks the service for the addresses matching p_input. Runs on the filter's worker thread; any
	 * failure (no network, error reply, bad JSON) gives an empty list.
	 */
	private ArrayList<String> suggerisciIndirizzi(String p_input) {
		ArrayList<String> risultato = new ArrayList<String>();
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost request = new HttpPost(helper.SERVICE_BASE_URL + "/userarea/services/SuggerisciIndirizzi.php");

			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair("input", p_input));
			UrlEncodedFormEntity form = new UrlEncodedFormEntity(postParameters);
			request.setEntity(form);

			HttpResponse response = httpClient.execute(request);
			BufferedReader in = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			while ((line = in.readLine()) != null) {
				sb.append(line);
			}
			in.close();

			wsRispostaGenerica risp = new wsRispostaGenerica(null, sb.toString());
			if (!risp.getIsInError() && risp.has("dati")) {
				JSONArray dati = risp.getJSONArray("dati");
				for (int i = 0; i < dati.length(); i++) {
					JSONObject dato = dati.getJSONObject(i);
					String indirizzo = dato.optString("indirizzo", "");
					if (!indirizzo.equals("")) {
						risultato.add(indirizzo);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return risultato;
	}

	public class FilterIndirizzi extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults Result = new FilterResults();
			// Se il testo e' vuoto non chiedo nulla al servizio
			if (constraint != null && constraint.length() > 0) {
				ArrayList<String> trovati = suggerisciIndirizzi(constraint.toString());
				Result.values = trovati;
				Result.count = trovati.size();
			}
			return Result;
		}

		@Override
		@SuppressWarnings("unchecked")
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// The list is swapped here, on the UI thread, never while it is being built.
			if (results != null && results.values != null) {
				listaIndirizzi = (ArrayList<String>) results.values;
			} else {
				listaIndirizzi = new ArrayList<String>();
			}
			if (results != null && results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}
}
