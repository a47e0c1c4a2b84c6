/*
 * Turns contact items into rows with a photo, the name and a selection marker, and narrows them by
 * a name search. getCount, getItem and getView all read visibleContacts, while the base class
 * keeps the list given to the constructor. Rows whose item has a non-empty photo URI start a
 * background load that sets the bitmap on that row's image view when it finishes; the rest show
 * the default contact drawable.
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

/**
 * Lists contacts with a marker on those whose id is selected. visibleContacts and allContacts
 * start as the same list. The filter replaces only visibleContacts, so each search runs over the
 * full list.
 */
public class ContactAdapter extends ArrayAdapter<ContactItem> implements
		Filterable {
	private final Context context;
	private ArrayList<ContactItem> visibleContacts, allContacts;
	LayoutInflater inflater;
	/**
	 * Kept as the caller's list itself, so ids later added to or removed from it change the marker
	 * on rows built after that.
	 */
	private ArrayList<String> selectedIds = null;
	private ContactFilter filter = new ContactFilter();

	public ContactAdapter(Context context, ArrayList<ContactItem> contacts,
			ArrayList<String> selectedIds) {
		super(context, 0, contacts);
		this.context = context;
		this.visibleContacts = contacts;
		this.allContacts = contacts;
		this.selectedIds = selectedIds;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * A null or empty selection means no id counts as selected.
	 */
	public boolean isIdSelected(String id)
	{
		boolean resultado = false;
		if (selectedIds != null && selectedIds.size() > 0)
		{
			resultado = selectedIds.contains(id);
		}
		return resultado;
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
		// The id is the position in the current filtered list, so one contact can get a different
		// id after a search.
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

		// The row keeps the layout's image until the task finishes, and keeps it for good if
		// loading fails.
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

		if (isIdSelected(visibleContacts.get(position).getId()))
			isSim.setVisibility(View.VISIBLE);
		else
			isSim.setVisibility(View.GONE);

		textView.setText(visibleContacts.get(position).getName());

		return rowView;
	}

	/**
	 * execute must pass the image view, the URI string and a context in that order, since
	 * doInBackground casts them back by index.
	 */
	public class PhotoLoadTask extends AsyncTask<Object, String, Bitmap> {

		private ImageView imageView = null;
		private Bitmap imagen = null;

		@Override
		protected Bitmap doInBackground(Object... params) {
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

			// A read error is printed and becomes a null result, which onPostExecute skips.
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
			// Matching is a case-insensitive substring test: prefix "AN" becomes "an" and keeps
			// names such as "Banana" and "Plan"; an empty prefix keeps every contact.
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
			// After the swap getCount and getItem answer from the new list, and
			// notifyDataSetChanged has the list view redraw from it.
			visibleContacts = (ArrayList<ContactItem>) result.values;
			notifyDataSetChanged();
		}
	}
}
