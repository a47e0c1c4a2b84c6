/*
 * Shows contact items as rows with a photo, the name and a marker for contacts stored on the SIM,
 * and narrows them by a name search. visibleContacts and allContacts both start as the
 * constructor's list; the filter always searches allContacts and replaces only visibleContacts,
 * which getCount, getItem and getView read. Photos with a non-empty URI load on a background task,
 * and the other rows get the default contact drawable.
 */
package com.beltelio.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class ContactSimAdapter extends ArrayAdapter<ContactItem> implements
		Filterable {
	private final Context context;
	private ArrayList<ContactItem> visibleContacts, allContacts;
	LayoutInflater inflater;
	private ContactFilter filter = new ContactFilter();

	public ContactSimAdapter(Context context, ArrayList<ContactItem> contacts) {
		super(context, 0, contacts);
		this.context = context;
		this.visibleContacts = contacts;
		this.allContacts = contacts;

		inflater = LayoutInflater.from(context);
	}

	@Override
	public ContactItem getItem(int position) {
		return this.visibleContacts.get(position);
	}

	@Override
	public int getCount() {
		return this.visibleContacts.size();
	}

	@Override
	public Filter getFilter() {
		return filter;
	}

	@Override
	public long getItemId(int position) {
		// The id is the row's position in the filtered list, not a contact id, so it can change
		// after a search.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.item_contacto, null, true);

		Typeface tf = Typeface.createFromAsset(context.getAssets(),
				"fonts/FuturaStd-Bold.ttf");

		ImageView imageView = (ImageView) rowView
				.findViewById(R.id.imagencontacto);
		ImageView isSim = (ImageView) rowView.findViewById(R.id.imagensim);
		TextView textView = (TextView) rowView.findViewById(R.id.txtcontacto);

		textView.setTypeface(tf);

		// Only a non-null, non-empty URI starts a load; until it ends, or if it fails, the row
		// keeps the layout's image.
		if (visibleContacts.get(position).getPhotoUri() != null
				&& !visibleContacts.get(position).getPhotoUri()
						.equalsIgnoreCase(""))
		{

			new PhotoLoadTask().execute(imageView, visibleContacts
					.get(position).getPhotoUri(), context);

		} else
		{
			imageView.setImageResource(R.drawable.icono_contacto);
		}

		// The marker depends only on the item's onSim flag: visible when true, removed from the
		// layout with GONE otherwise.
		if (visibleContacts.get(position).isOnSim())
			isSim.setVisibility(View.VISIBLE);
		else
			isSim.setVisibility(View.GONE);

		textView.setText(visibleContacts.get(position).getName());

		return rowView;
	}

	public class PhotoLoadTask extends AsyncTask<Object, String, Bitmap> {

		private ImageView imageView = null;
		private Bitmap imagen = null;

		@Override
		protected Bitmap doInBackground(Object... params) {
			// The three params arrive in the order execute passes them (image view, URI string,
			// context) and are cast back by index.
			this.imageView = (ImageView) params[0];
			String uri = (String) params[1];
			Context context = (Context) params[2];

			try {
				imagen = MediaStore.Images.Media
						.getBitmap(context.getContentResolver(),
								Uri.parse(uri));

				return imagen;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Either read error is printed and returns null, which onPostExecute leaves alone.
			return null;
		}

		protected void onPostExecute(Bitmap result) {
			if (result != null && this.imageView != null) {
				this.imageView.setImageBitmap(result);
			}
		}
	}

	class ContactFilter extends Filter {
		protected FilterResults performFiltering(CharSequence prefix) {
			// Lowercasing both sides makes the substring test ignore case, so prefix "PL" keeps a
			// name like "Maple"; an empty prefix keeps all.
			String filtro = prefix.toString().toLowerCase();
			FilterResults results = new FilterResults();
			ArrayList<ContactItem> copyList = allContacts;
			int count = copyList.size();
			ArrayList<ContactItem> filteredList = new ArrayList<ContactItem>();
			for (int i = 0; i < count; i++) {
				if (copyList.get(i).getName().toLowerCase().contains(filtro))
					filteredList.add(copyList.get(i));
			}
			results.values = filteredList;
			results.count = filteredList.size();
			return results;
		}

		@SuppressWarnings("unchecked")
		protected void publishResults(CharSequence prefix, FilterResults result) {
			// Replacing visibleContacts changes the rows getCount and getItem report, and
			// notifyDataSetChanged makes the list redraw.
			visibleContacts = (ArrayList<ContactItem>) result.values;
			notifyDataSetChanged();
		}
	}
}
