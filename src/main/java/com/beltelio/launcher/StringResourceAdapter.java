/*
 * Builds rows from three parallel arrays read by the same position: a key naming a string
 * resource, a background drawable id and an image drawable id. The base class counts rows from
 * keys, so backgrounds and images must be at least as long as keys.
 */
package com.beltelio.launcher;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class StringResourceAdapter extends ArrayAdapter<String>
{
	private final Context context;
	private final String[] keys;
	private final Integer[] backgrounds;
	private final Integer[] images;
	LayoutInflater inflater;
	

	public StringResourceAdapter(Context context, String[] keys,Integer[] backgrounds,Integer[] images)
	{
		super(context, R.layout.item_lists, keys);
		this.context = context;
		this.keys = keys;
		this.backgrounds = backgrounds;
		this.images =images;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.item_lists, parent,
				false);
		
		Typeface tf = Typeface.createFromAsset(context.getAssets(),
				"fonts/FuturaStd-Bold.ttf");

		TextView textView = (TextView) rowView.findViewById(R.id.txtset);

		textView.setTypeface(tf);

		ImageView imageView = (ImageView) rowView.findViewById(R.id.imagenset2);
		
		imageView.setImageResource(images[position]);
		
		RelativeLayout rl=(RelativeLayout)rowView.findViewById(R.id.imagenset);

		// The greedy regex drops everything up to the last dot, so key "R.string.title" becomes
		// "title", while a key with no dot is used whole; that name is looked up as a string
		// resource in the app's package and its id is set as the text.
		textView.setText(context.getResources().getIdentifier(keys[position].replaceAll(".*\\.", ""), "string", context.getPackageName()));
		rl.setBackgroundResource(backgrounds[position]);

		return rowView;
	}
}
