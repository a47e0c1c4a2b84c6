/*
 * Renders each string of the given list as one row, with its text in the bundled bold font asset.
 * The list given to the constructor is both the base class's data and the field getView reads, so
 * both see the same elements.
 */
package com.beltelio.launcher;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AddressAdapter extends ArrayAdapter<String>
{
	private final Context context;
	private final ArrayList<String> addresses;
	LayoutInflater inflater;
	

	public AddressAdapter(Context context, ArrayList<String> addresses)
	{
		super(context, R.layout.item_direcciones, addresses);
		this.context = context;
		this.addresses = addresses;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.item_direcciones, null,
				true);
		
		Typeface tf = Typeface.createFromAsset(context.getAssets(),
				"fonts/FuturaStd-Bold.ttf");

		TextView textView = (TextView) rowView.findViewById(R.id.txtset);

		textView.setTypeface(tf);

		
		// position indexes addresses directly, so it must be below the list size; the base class
		// counts rows from that same list.
		textView.setText(addresses.get(position));

		return rowView;
	}
}
