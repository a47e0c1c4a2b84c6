/*
 * Turns message records into rows of date, sender and body, with the bundled bold font on the date
 * and sender but not on the body. Every row gets the same simple border background. Rows are read
 * by position from the list given to the constructor, which is also the base class's data.
 */
package com.beltelio.launcher;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class SmsAdapter extends ArrayAdapter<MessageRecord>
{
	private final Context context;
	private final ArrayList<MessageRecord> messages;
	LayoutInflater inflater;
	

	public SmsAdapter(Context context, ArrayList<MessageRecord> messages)
	{
		super(context, 0, messages);
		this.context = context;
		this.messages = messages;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.item_sms, null, true);
		
		LinearLayout bordesms=(LinearLayout)rowView.findViewById(R.id.bordesms);
		Typeface tf = Typeface.createFromAsset(context.getAssets(),
				"fonts/FuturaStd-Bold.ttf");

		TextView mensajefecha = (TextView) rowView.findViewById(R.id.fecha);
		TextView mensajenombre = (TextView) rowView.findViewById(R.id.nombre);
		TextView mensajecontenido = (TextView) rowView.findViewById(R.id.mensaje);

		mensajefecha.setTypeface(tf );
		mensajenombre.setTypeface(tf );

		// The date text is whatever formatTimestamp returns for the record; the adapter does no
		// formatting of its own.
		mensajefecha.setText(messages.get(position).formatTimestamp());
		mensajenombre.setText(messages.get(position).getSender());
		mensajecontenido.setText(messages.get(position).getBody());
		bordesms.setBackgroundResource(R.drawable.bordesimple);

		return rowView;
	}
}
