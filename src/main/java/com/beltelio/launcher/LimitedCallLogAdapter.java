/*
 * Lists call entries with a type icon, a title, a duration and a date, but only for the first
 * three positions; from the fourth on, each row shows a locked icon and a string resource instead
 * of call data. The base class counts rows from calls, so the list length decides how many locked
 * rows follow the three real ones. Every row, locked or not, gets the same background.
 */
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

public class LimitedCallLogAdapter extends ArrayAdapter<ScheduleEntry>
{
	private final Context context;
	private final ArrayList<ScheduleEntry> calls;
	LayoutInflater inflater;
	

	public LimitedCallLogAdapter(Context context, ArrayList<ScheduleEntry> calls)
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
		
		
		
		//PRO
		if(position>=3)
		{
			iconoLlamada.setImageResource(R.drawable.solopro);
			tvNumero.setText(context.getResources().getText(R.string.disponibleversionpro));
			// Duration and date are blanked so a locked row shows only the message in the title.
			tvDuracion.setText("");
			tvHora.setText("");
		}

		else
		{

			// Missed, incoming and outgoing calls each select a different call icon. Any other type
			// leaves the icon from the layout.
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
			// The name is shown when present; otherwise the number fills the row title.
			String Nombre = calls.get(position).getName() != null ? calls
					.get(position).getName() : calls.get(position).getNumber();

			tvNumero.setText(Nombre);
			// Duration and date text come from the entry's own formatting methods; the adapter
			// adds none.
			tvDuracion.setText(calls.get(position).formatTime());
			tvHora.setText(calls.get(position).formatDate());

		}



		return rowView;
	}
}
