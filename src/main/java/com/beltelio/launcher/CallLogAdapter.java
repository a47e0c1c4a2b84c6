package com.beltelio.launcher;

import android.content.Context;
import android.graphics.Typeface;
import android.provider.CallLog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists every call entry with an icon by call type, a title, a duration and a date.
 */
public class CallLogAdapter extends ArrayAdapter<ScheduleEntry>
{
	private final Context context;
	private final ArrayList<ScheduleEntry> calls;
	LayoutInflater inflater;

	public CallLogAdapter(Context context, ArrayList<ScheduleEntry> calls)
	{
		super(context, 0, calls);
		this.context = context;
		this.calls = calls;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing the parent with attachToRoot false keeps the parent's layout params without
		// attaching the row.
		View rowView = inflater.inflate(R.layout.item_llamadas, parent,
				false);
		
		Typeface tf = Typeface.createFromAsset(context.getAssets(),
				"fonts/FuturaStd-Bold.ttf");

		RelativeLayout rl=(RelativeLayout)rowView.findViewById(R.id.imagenllamada);
		TextView tvNumero = (TextView) rowView.findViewById(R.id.txtnumero);
		TextView tvDuracion = (TextView) rowView.findViewById(R.id.txtduracion);
		TextView tvHora = (TextView) rowView.findViewById(R.id.txthora);
		
		ImageView iconoLlamada= (ImageView) rowView.findViewById(R.id.iconollamada);
		
		tvNumero.setTypeface(tf);
		tvDuracion.setTypeface(tf);
		tvHora.setTypeface(tf);
		
		rl.setBackgroundResource(R.drawable.llamadafondobtn);
		
		
		// Only missed, incoming and outgoing calls set an icon. Other types keep whatever the layout
		// defines.
		if (calls.get(position).getType() == CallLog.Calls.MISSED_TYPE)
		{
			iconoLlamada.setImageResource(R.drawable.llamadaperdida);
		} else if (calls.get(position).getType() == CallLog.Calls.INCOMING_TYPE)
		{
			iconoLlamada.setImageResource(R.drawable.llamadarecibida);
		} else if (calls.get(position).getType() == CallLog.Calls.OUTGOING_TYPE)
		{
			iconoLlamada.setImageResource(R.drawable.llamadarealizada);
		}
		// A null name falls back to the number, so the title is empty only if both are null.
		String Nombre = calls.get(position).getName() != null ? calls.get(
				position).getName() : calls.get(position).getNumber();

		tvNumero.setText(Nombre);
		tvDuracion.setText(calls.get(position).formatTime());
		tvHora.setText(calls.get(position).formatDate());

		return rowView;
	}
}
