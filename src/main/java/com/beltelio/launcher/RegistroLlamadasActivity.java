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

/**
 * Lists the device call log, newest first, without the entries the user has hidden. The ids of
 * hidden entries are kept one per line in a private file.
 */
public class RegistroLlamadasActivity extends Activity
{
    ArrayList<ScheduleEntry> callLog;
    Context context;
    ListView listView;
    CallLogAdapter adapter;
    ArrayList<String> hiddenIds;
    ArrayList<ScheduleEntry> filteredCalls;
    /**
     * This file lives in the app's internal storage. Each line is a call-log _ID written by
     * hideCall and is matched against ScheduleEntry.getId().
     */
    public String deletedCallsFileName = "deletedCallslauncher.txt";

    /**
     * The entry's date and dateText hold the call time. Rows are sorted by DATE descending, so
     * index 0 is the most recent call.
     */
    private ArrayList<ScheduleEntry> loadCallLog(Context context) //carga el call log desde el registro del equipo a un arraylist del tipo ScheduleEntry
    {
        ArrayList<ScheduleEntry> res = new ArrayList<ScheduleEntry>();
        String strOrder = CallLog.Calls.DATE + " DESC";
        Cursor managedCursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, strOrder);
        int colId = managedCursor.getColumnIndex(CallLog.Calls._ID);
        int colName = managedCursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
        int colNumber = managedCursor.getColumnIndex(CallLog.Calls.NUMBER);
        int colType = managedCursor.getColumnIndex(CallLog.Calls.TYPE);
        int colDate = managedCursor.getColumnIndex(CallLog.Calls.DATE);
        int colDuration = managedCursor.getColumnIndex(CallLog.Calls.DURATION);
        if(managedCursor.getCount() > 0)
        {
            while(managedCursor.moveToNext())
            {
                ScheduleEntry aux = new ScheduleEntry();

                aux.setId(managedCursor.getString(colId));

                aux.setName(managedCursor.getString(colName));

                aux.setNumber(managedCursor.getString(colNumber));

                aux.setType(managedCursor.getInt(colType));

                // DATE holds epoch milliseconds, read here as text and parsed through Long.
                Date date = new Date(Long.valueOf(managedCursor.getString(colDate)));
                aux.setDate(date);

                // java.sql.Date.toString prints only yyyy-mm-dd, so dateText holds the day without
                // the time of the call.
                aux.setDateText(date.toString());

                // Duration is kept as text, in seconds.
                aux.setDuration(managedCursor.getString(colDuration));
                res.add(aux);

            }
        }

        managedCursor.close();
        return res;
    }

    public void showCallOptionsDialog(Context context, final ScheduleEntry entry) //muestra el cuadro de dialogo con las opciones a seguir con la entrada dada
    {
        // requestFeature must run before setContentView, or Android throws.
        final Dialog dialog = new Dialog(context, R.style.DialogTheme);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_llamadaslargo);
        dialog.setCancelable(true);
        dialog.getWindow().getAttributes().dimAmount=0.80f;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/FuturaStd-Bold.ttf");

        RelativeLayout layout1 = (RelativeLayout) dialog.findViewById(R.id.boton_add);
        RelativeLayout layout2 = (RelativeLayout) dialog.findViewById(R.id.boton_llamar);
        RelativeLayout layout3 = (RelativeLayout) dialog.findViewById(R.id.boton_ocultar);

        Button addButton = (Button) dialog.findViewById(R.id.addcont);
        Button callButton = (Button) dialog.findViewById(R.id.llamar);
        Button hideButton = (Button) dialog.findViewById(R.id.ocultar);

        addButton.setTypeface(tf);
        callButton.setTypeface(tf);
        hideButton.setTypeface(tf);


        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = entry.getNumber();
                // The number is passed to AnhadirContactoActivity under the "numerotel" extra.
                Intent intent = new Intent(RegistroLlamadasActivity.this, AnhadirContactoActivity.class);
                intent.putExtra("numerotel", phone);
                startActivity(intent);
                dialog.cancel();
            }
        });

        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = entry.getNumber();
                LauncherUtils.callNumber(v.getContext(), phone);
                dialog.dismiss();
            }
        });

        hideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHideConfirmDialog(v.getContext(), entry);
                dialog.dismiss();
            }
        });


        // Returning true consumes every key while the dialog is open. Only Back does anything, and
        // it cancels the dialog.
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.cancel();
                }
                return true;
            }
        });

        dialog.show();

    }

    /**
     * Nothing is written unless "si" is pressed. "no" and Back only close the dialog.
     */
    public void showHideConfirmDialog(Context context, final ScheduleEntry entry) //se muestra una ventana confirmando la acción y realizará los cambios si se elige que sí
    {
        final Dialog dialog = new Dialog(context, R.style.DialogTheme);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_alertaborrado);
        dialog.setCancelable(true);
        dialog.getWindow().getAttributes().dimAmount=0.80f;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/FuturaStd-Bold.ttf");

        TextView txt = (TextView) dialog.findViewById(R.id.txt);
        Button si = (Button) dialog.findViewById(R.id.si);
        Button no = (Button) dialog.findViewById(R.id.no);

        txt.setTypeface(tf);
        si.setTypeface(tf);
        no.setTypeface(tf);

        txt.setText(context.getResources().getString(R.string.deseaocultarllamada));

        si.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideCall(entry);
                dialog.cancel();
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * When nothing is hidden this returns callLog itself, not a copy. Matching is on the id, the
     * call _ID, so hiding one call leaves other calls from the same number visible.
     */
    public ArrayList<ScheduleEntry> filterHiddenCalls() //devuelve un ArrayList<ScheduleEntry> con las entradas del callLog que deben aparecer, es decir, las no ocultas según el archivo
    {
        ArrayList<ScheduleEntry> out = new ArrayList<ScheduleEntry>();

        if(hiddenIds == null || hiddenIds.size() == 0) return callLog;

        for(int i = 0;i < callLog.size();i++)
        {
            if(!hiddenIds.contains(callLog.get(i).getId())) out.add(callLog.get(i));
        }

        return out;
    }

    /**
     * A missing file, as before the first hide, is caught and yields an empty list. Lines are
     * trimmed so trailing whitespace or "\r" still matches the ids hideCall writes.
     */
    public ArrayList<String> loadHiddenIds(Context context) //devuelve un ArrayList<String> con las ids de los elementos ocultos del callLog
    {
        String line = null;
        ArrayList<String> out = new ArrayList<String>();

        InputStreamReader fileReader = null;
        try
        {
            fileReader = new InputStreamReader(openFileInput(deletedCallsFileName));


            BufferedReader bufferedReader = new BufferedReader(fileReader);


            while ((line = bufferedReader.readLine()) != null)
            {
                out.add(line.trim());
            }
        }
        catch(Exception ex)
        {
            // Catch block of file read.
            Log.e("ERROR", "Error al leer fichero desde memoria interna");
        }

        try {
            if(fileReader != null) fileReader.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        return out;
    }

    /**
     * Appends the entry's _ID as one line. Append mode keeps the ids already stored. The activity
     * then restarts with its own intent, so onCreate reloads both the log and the file and
     * rebuilds the list.
     */
    public void hideCall(ScheduleEntry entryToHide) //ejecuta la orden de ocultar la llamada, con los cambios oportunos en el archivo y refrescando el layout
    {
        File file = new File(getApplicationContext().getFilesDir(), deletedCallsFileName);

        // si el archivo no existe, se crea
        if(!file.exists())
        {
            try {
                file.createNewFile();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        OutputStreamWriter writer = null;
        try
        {
            FileOutputStream fileOutputStream = new FileOutputStream(file, true); //append = true
            writer = new OutputStreamWriter(fileOutputStream);

            writer.write(entryToHide.getId()+"\n");


        }
        catch(Exception ex)
        {
            // Catch block of file write.
            Log.e("ERROR", "Error al escribir fichero a memoria interna");
        }

        try {
            if(writer != null) writer.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) //método principal onCreate, que cargará los efectos de fuente, el calllog, el archivo y rellenará la listview con el adapter
    {
        super.onCreate(savedInstanceState);
        // This must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_registro_llamadas);

        this.context = this;

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/FuturaStd-Bold.ttf");

        listView = (ListView) findViewById(R.id.listallamadas);
        listView.setEmptyView(findViewById(R.id.empty_list_item));

        callLog = loadCallLog(this);
        // Rows are newest first, so this keeps the 500 most recent calls. The new ArrayList
        // detaches them from the subList view of the full list.
        if(callLog.size() > 500) callLog = new ArrayList<ScheduleEntry>(callLog.subList(0, 500));

        hiddenIds = loadHiddenIds(context);

        // The click handlers below look up entries in filteredCalls by list position. It must
        // therefore hold the same entries, in the same order, as the list given to the adapter.
        filteredCalls = filterHiddenCalls();

        adapter = new CallLogAdapter(this, filteredCalls);


        listView.setAdapter(adapter);



        // Set the ListView listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

                // Surrounding whitespace is dropped from the number before dialling.
                String phone = filteredCalls.get(position).getNumber().trim();

                LauncherUtils.callNumber(itemView.getContext(), phone);

            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View itemView, int index, long id) {

                ScheduleEntry entry = filteredCalls.get(index);

                showCallOptionsDialog(itemView.getContext(), entry);

                // Returning true consumes the long press, so no normal click follows it.
                return true;

            }
        });



    }

    @Override
    protected void onStart()
    {
        super.onStart();
        hiddenIds = loadHiddenIds(context);

        filteredCalls = filterHiddenCalls();

        adapter = new CallLogAdapter(this, filteredCalls);
        listView.setAdapter(adapter);
    }
}
