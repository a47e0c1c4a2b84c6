/*
 * Shows one row per label with the matching icon beside it, the text in the bundled bold font.
 * labels and icons are parallel arrays read by the same position, and the base class counts rows
 * from labels, so icons must have at least as many entries as labels.
 */
package com.beltelio.launcher;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class LauncherChooserAdapter extends ArrayAdapter<String>
{
	private final Context context;
	private final String[] labels;
	private final Drawable [] icons;
	LayoutInflater inflater;
	

	public LauncherChooserAdapter(Context context, String[] labels,Drawable[] icons)
	{
		super(context, R.layout.item_launcherchooser, labels);
		this.context = context;
		this.labels = labels;
		this.icons = icons;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with parent and attachToRoot false gives the row the list's layout params
		// without adding it to the list here.
		View rowView = inflater.inflate(R.layout.item_launcherchooser, parent,
				false);
		
		Typeface tf = Typeface.createFromAsset(context.getAssets(),
				"fonts/FuturaStd-Bold.ttf");

		TextView textView = (TextView) rowView.findViewById(R.id.textogrid);

		textView.setTypeface(tf);
		textView.setText(labels[position]);

		ImageView imageView = (ImageView) rowView.findViewById(R.id.imagengrid);

		imageView.setImageDrawable(icons[position]);

		return rowView;
	}
}
