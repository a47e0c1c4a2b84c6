/*
 * Shows each string of the list as a row with a phone or a mail icon in front of it. kind is set
 * once in the constructor, so every row of one adapter gets the same icon.
 */
package com.beltelio.launcher;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class PhoneMailAdapter extends ArrayAdapter<String>
{
	private final Context context;
	private final List<String> entries;
	LayoutInflater inflater;
	int kind;
	

	public PhoneMailAdapter(Context context, List<String> entries, int kind)
	{
		super(context, R.layout.item_telefonos_mails, entries);
		this.context = context;
		this.entries = entries;
		this.kind = kind;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.item_telefonos_mails, null,
				true);
		
		Typeface tf = Typeface.createFromAsset(context.getAssets(),
				"fonts/FuturaStd-Bold.ttf");

		TextView textView = (TextView) rowView.findViewById(R.id.txtset);

		textView.setTypeface(tf);
		// The entry goes in as given, with no formatting, in the bundled bold font.
		textView.setText(entries.get(position));

		ImageView imageView = (ImageView) rowView.findViewById(R.id.imgtlfemail);

		// kind 0 picks the phone drawable; any other value, such as 1 or -1, picks the mail
		// drawable.
		imageView.setImageResource(kind == 0 ? R.drawable.tlf3 : R.drawable.mail3);

		return rowView;
	}
}
