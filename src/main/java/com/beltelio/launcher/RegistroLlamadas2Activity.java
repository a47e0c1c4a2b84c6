/*
 * Shows up to the 500 most recent entries of the device call log, minus calls the user chose to
 * hide, in a list backed by LimitedCallLogAdapter. Hidden calls are tracked by call-log row ID in
 * a private app file, one ID per line. readHiddenIds loads that file, and getVisibleCalls filters
 * callList against it into visibleCalls, the list shared by the adapter and both item listeners. A
 * tap on one of the first three rows dials its number. A long press opens options to add a
 * contact, call, or hide the call after confirmation; hiding appends the ID and restarts the
 * activity.
 */
package com.beltelio.launcher;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.CallLog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.sql.Date;
import java.util.ArrayList;

public class RegistroLlamadas2Activity extends Activity
{

    //Contexto de la actividad
    Context context;
    //Lista con el log de llamadas
    ArrayList<ScheduleEntry> callList;
    //Lista de llamadas a mostrar
    ArrayList<ScheduleEntry> visibleCalls;
    //Lista con los identificadores de las llamadas ocultas
    ArrayList<String> hiddenIds;
    //Vista de lista con el log de llamadas
    ListView callListView;
    //Adaptador del log de llamadas que maneja las vistas del ListView
    LimitedCallLogAdapter adapter;
    //Fichero donde se guardan los identificadores de las llamadas ocultas
    public String deletedCallsFile = "deletedCallslauncher.txt";

	//Método que devolverá el log de llamadas
	private ArrayList<ScheduleEntry> loadCallLog(Context context) {
        // Builds one ScheduleEntry per call-log row in DEFAULT_SORT_ORDER, which sorts by date
        // descending, so the newest call comes first.
        ArrayList<ScheduleEntry> calls = new ArrayList<ScheduleEntry>();

        //Extraer el log de llamadas
        Cursor cursor =
        context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
            null,
            null,
            null,
            CallLog.Calls.DEFAULT_SORT_ORDER);

        //obtener los indices de las columnas del log de llamadas
        int idCol  = cursor.getColumnIndex(CallLog.Calls._ID);
        int nameCol  = cursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
        int numberCol = cursor.getColumnIndex(CallLog.Calls.NUMBER);
        int typeCol = cursor.getColumnIndex(CallLog.Calls.TYPE);
        int dateCol  = cursor.getColumnIndex(CallLog.Calls.DATE);
        int durationCol  = cursor.getColumnIndex(CallLog.Calls.DURATION);

        // moveToNext starts before the first row, so the loop visits every row. With zero rows the
        // empty list is returned.
        if (cursor.getCount() > 0) {
            
            while (cursor.moveToNext()) {
                
                ScheduleEntry item = new ScheduleEntry();

                // The row ID goes into id, and that is the value hideCall writes and
                // getVisibleCalls matches. Entries are hidden by call, not by phone number.
                item.setId(cursor.getString(idCol)); //Aquí se almacena como tal el Id
                item.setName(cursor.getString(nameCol)); //se guarda el nombre de contacto
                item.setNumber(cursor.getString(numberCol)); //Guarda el número de teléfono relacionado con la llamada
                item.setType(cursor.getInt(typeCol)); //Obtiene el tipo de llamada
                // DATE holds milliseconds since the epoch, read as text and parsed.
                // java.sql.Date.toString then gives the yyyy-mm-dd form with no time of day.
                Date d = new Date(Long.valueOf(cursor.getString(dateCol))); //Formatear el tiempo de la llamada
                item.setDate(d);
                item.setDateText(d.toString());
                item.setDuration(cursor.getString(durationCol));  //se guarda la duración de la llamada

                calls.add(item);
   
            }
          
        }
        cursor.close();
        return calls;
    }

	/**
	 * Consumes every key by returning true. Only Back acts, cancelling the dialog, so other keys
	 * do nothing while it is open.
	 */
	private DialogInterface.OnKeyListener key = new DialogInterface.OnKeyListener(){

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if(keyCode == KeyEvent.KEYCODE_BACK){
				dialog.cancel();
			}
			return true;
		}
		
	};
	
	/**
	 * Builds the options dialog for one call. entry is the ScheduleEntry from visibleCalls that
	 * was long-pressed.
	 */
	public void showCallOptionsDialog(Context c, final ScheduleEntry entry){
		final Dialog dialog = new Dialog(c, R.style.DialogTheme);
  		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
  		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
  		dialog.setContentView(R.layout.dialog_llamadaslargo);
  		dialog.setCancelable(true);
  		dialog.getWindow().getAttributes().dimAmount = 0.8f;
  		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
  		
  		Typeface tf = Typeface.createFromAsset(getAssets(),"fonts/FuturaStd-Bold.ttf");

  		RelativeLayout add_contacto = (RelativeLayout) dialog.findViewById(R.id.boton_add);
        RelativeLayout llamar = (RelativeLayout) dialog.findViewById(R.id.boton_llamar);
        RelativeLayout ocultar = (RelativeLayout) dialog.findViewById(R.id.boton_ocultar);
        
        Button addcont = (Button) dialog.findViewById(R.id.addcont);
        Button call = (Button) dialog.findViewById(R.id.llamar);
        Button delete = (Button) dialog.findViewById(R.id.ocultar);
        addcont.setTypeface(tf);
        call.setTypeface(tf);
        delete.setTypeface(tf);
        
        addcont.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				//Obtener numero de telefono de la llamada
				String tlf = entry.getNumber();
				//Abrir activity con las opciones disponibles para agregar el contacto
				Intent myIntent = new Intent(RegistroLlamadas2Activity.this, AnhadirContactoActivity.class);
				// The number travels under the extra key "numerotel". The dialog is cancelled
				// after the new activity starts, and onStart refreshes this list when the user
				// returns.
				myIntent.putExtra("numerotel", tlf);
				startActivity(myIntent);
				
				dialog.cancel();
			}
        });
        
        call.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) {
				//Obtiene número de teléfono de la llamada
				String number = entry.getNumber();

				//Generar llamada
				LauncherUtils.callNumber(v.getContext(),number);

				//cerrar el dialog en este punto
				dialog.dismiss();
			}
        });
        
        //Boton para ocultar la llamada
        delete.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				// Shows the confirmation dialog before this one closes, so hiding always passes
				// through a yes/no step.
				showHideConfirmDialog(v.getContext(), entry);
				dialog.dismiss();
			}
        });
        
        dialog.setOnKeyListener(key);
        dialog.show();
	}
	
	/**
	 * On yes, hideCall stores the ID and restarts the activity. On no, or on Back since the dialog
	 * is cancelable, nothing is stored.
	 */
	public void showHideConfirmDialog(Context c, final ScheduleEntry entry){
		final Dialog dialog = new Dialog(c, R.style.DialogTheme);
  		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
  		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
  		dialog.setContentView(R.layout.dialog_alertaborrado);
  		dialog.setCancelable(true);
  		dialog.getWindow().getAttributes().dimAmount = 0.8f;
  		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
  		
  		Typeface tf = Typeface.createFromAsset(c.getAssets(),"fonts/FuturaStd-Bold.ttf");
  		
  		TextView txt = (TextView) dialog.findViewById(R.id.txt);
  		Button si = (Button) dialog.findViewById(R.id.si);
  		Button no = (Button) dialog.findViewById(R.id.no);
  		txt.setTypeface(tf);
  		si.setTypeface(tf);
  		no.setTypeface(tf);
  		txt.setText(c.getResources().getString(R.string.deseaocultarllamada));
  		
  		si.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				hideCall(entry);
				dialog.cancel();
			}
  			
  		});
  		
  		no.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
  			
  		});
  		
  		dialog.show();
	}
	
	/**
	 * Builds the list the adapter shows. With no hidden IDs it returns callList itself rather than
	 * a copy. Otherwise it keeps, in order, the calls whose ID string is not in hiddenIds: IDs 10,
	 * 11 and 12 with "11" hidden give 10 and 12.
	 */
	public ArrayList<ScheduleEntry> getVisibleCalls(){
		ArrayList<ScheduleEntry> filteredCallList = new ArrayList<ScheduleEntry>();
		if (hiddenIds == null || hiddenIds.size() == 0){
			filteredCallList = callList;
		}else{
			for (int i = 0; i < callList.size(); i++){
				if (!hiddenIds.contains(callList.get(i).getId())){
					filteredCallList.add(callList.get(i));
				}
			}
		}
		return filteredCallList;
	}
	
	/**
	 * Returns an empty list when the file does not exist yet, since openFileInput throws and the
	 * catch absorbs it. On a read error partway through, the IDs read so far are kept. Each line
	 * is trimmed; duplicate IDs from repeated hides stay in the list but do not change the filter
	 * result.
	 */
	public ArrayList<String> readHiddenIds(Context c) {
		ArrayList<String> ids = new ArrayList<String>();
		InputStreamReader archivo = null;
		try {
		  archivo = new InputStreamReader(openFileInput(deletedCallsFile));
		  BufferedReader br = new BufferedReader(archivo);
		  String linea = br.readLine();
		  while (linea != null) {
			  ids.add(linea.trim());
			  linea = br.readLine();
		  }
		}catch (Exception e){
			 Log.e("ERROR", "Error al leer fichero desde memoria interna");
		}finally{
			if (archivo != null){
			    try {
					archivo.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return ids;
	}
	
	/**
	 * Creates the file on first use, then opens it in append mode so earlier IDs survive, writing
	 * one ID and a newline per call.
	 */
	public void hideCall(ScheduleEntry entry) {
		File file = new File(this.getApplicationContext().getFilesDir(), deletedCallsFile);
		  if(!file.exists()){
		     try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		  }
		  OutputStreamWriter archivo = null;
		  try
		  {
		   archivo = new OutputStreamWriter(new FileOutputStream(file, true)); //Append
		   archivo.write(entry.getId() + "\n");

		  }catch (Exception e){
			  Log.e("ERROR", "Error al escribir fichero a memoria interna");
		  }finally{
			if (archivo != null){
			    try {
					archivo.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		  }
		  
		  // Restarting with the same intent runs onCreate and onStart again. They reread the file
		  // and rebuild visibleCalls without the hidden call.
		  Intent myIntent = getIntent();
		  finish();
		  startActivity(myIntent);
	}
	
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener()
    {
        
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// Only the first three positions react. position indexes visibleCalls, the same list
			// given to the adapter, so the row and the entry match.
			if (position < 3){    
			//Obtiene el numero de telefono de la llamada pulsada
			String number = visibleCalls.get(position).getNumber().trim();
			LauncherUtils.callNumber(view.getContext(), number);
			}
			
		}
    	
    };
    
	private AdapterView.OnItemLongClickListener longlistener = new AdapterView.OnItemLongClickListener()
    {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			if (position < 3){    
	
				ScheduleEntry item = visibleCalls.get(position);
				showCallOptionsDialog(view.getContext(), item);
						
			}
			// Returning true consumes the long press for every row, so no ordinary click follows
			// it. This also holds for positions 3 and above, which open nothing.
			return true;
		}
    };
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Like any window feature, this must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_registro_llamadas2);
        context = this;

        Typeface tf = Typeface.createFromAsset(getAssets(),"fonts/FuturaStd-Bold.ttf");

        callListView = (ListView)findViewById(R.id.listallamadas);
        callListView.setEmptyView(findViewById(R.id.empty_list_item));
        
        
        //Obtiene el log de llamadas
        callList = loadCallLog(this);
        // Keeps the first 500 entries, the newest given the date-descending sort. Hiding is
        // applied after the cap, so hidden calls reduce the visible count below 500 rather than
        // pulling older calls in.
        if (callList.size() > 500){
        	callList = new ArrayList<ScheduleEntry>(callList.subList(0, 500));
        }
        // onStart repeats these steps right after onCreate, so on first launch the file is read
        // and the adapter built twice.
        hiddenIds = readHiddenIds(context);
        visibleCalls = getVisibleCalls();
        adapter = new LimitedCallLogAdapter(this, visibleCalls);
        callListView.setAdapter(adapter);
        
        callListView.setOnItemClickListener(listener);
        callListView.setOnItemLongClickListener(longlistener);
        
    }
    
    @Override
    protected void onStart(){
    	super.onStart();
        // Also runs on return from another activity. It reapplies the hidden IDs but reuses the
        // callList loaded in onCreate, so calls made in the meantime appear only after the
        // activity is recreated.
        hiddenIds = readHiddenIds(context);
        visibleCalls = getVisibleCalls();
        adapter = new LimitedCallLogAdapter(this, visibleCalls);
        callListView.setAdapter(adapter);
    }

}
