/*
 * Builds a new row from the app item layout for each position, sets the label in the bundled bold
 * font, and fills the icon from the entry. getView inflates its own layout, so the 0 resource id
 * passed to the base class plays no part in these rows. Rows are read by position from the list
 * given to the constructor, which is also the base class's data.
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

import java.util.ArrayList;

/**
 * Shows one installed app per row, with its icon and its display name as the text.
 */
public class AppAdapter extends ArrayAdapter<AppEntry> {
	private final Context context;
	private final ArrayList<AppEntry> apps;
	LayoutInflater inflater;

	public AppAdapter(Context context, ArrayList<AppEntry> apps) {
		super(context, 0, apps);
		this.context = context;
		this.apps = apps;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.item_app, null, true);

		Typeface tf = Typeface.createFromAsset(context.getAssets(),
				"fonts/FuturaStd-Bold.ttf");

		ImageView imageView = (ImageView) rowView
				.findViewById(R.id.imagencontacto);
		TextView textView = (TextView) rowView.findViewById(R.id.txtcontacto);
		ImageView fondocontacto = (ImageView) rowView
				.findViewById(R.id.fondocontacto);

		textView.setTypeface(tf);

		// An entry with no icon falls back to the default app drawable, so every row shows some
		// image.
		if (apps.get(position).getIcon() == null)
		{
			imageView.setImageResource(R.drawable.icono_app);
		} else
		{
			imageView.setImageDrawable(apps.get(position).getIcon());
		}

		String Nombre = apps.get(position).getLabel();

		textView.setText(Nombre);

		return rowView;
	}
}
