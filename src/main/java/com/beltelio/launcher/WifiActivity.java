/*
 * Lists nearby Wi-Fi networks and lets the user turn Wi-Fi on or off and connect to a network,
 * keeping an encrypted password for each SSID in preferences. A scan receiver, registered between
 * onResume and onPause, rebuilds the parallel network lists and the adapter on every scan and
 * starts the next scan. Tapping an open network configures it directly, while a secured one opens
 * a password dialog that calls connectToNetwork. That method builds a configuration by security
 * type, adds and enables it, then waits for network or supplicant broadcasts to decide success,
 * saving the password and showing a result dialog. The parallel lists share indices, so one list
 * position selects the same network in all of them.
 */
package com.beltelio.launcher;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WifiActivity extends Activity{
	
	//Declaración de variables
	WifiManager wifiManager;
	/**
	 * Registered in onResume and unregistered in onPause, so scan results are only handled while
	 * the screen is in front.
	 */
	WifiScanReceiver receiver;
	ToggleButton wifiToggle;
	
	ListView wifiList;
	/**
	 * Holds only results with a non-empty SSID, index-aligned with ssids, capabilities and
	 * signalLevels, so an adapter position can index it directly.
	 */
	List<ScanResult> scanResults;
	
	List<String> ssids;
	List<String> capabilities;
	List<Integer> signalLevels;
	/**
	 * Null until the first scan arrives; WifiScanReceiver uses this to tell the first fill from a
	 * refresh.
	 */
	WifiListAdapter adapter;
	
	View view2;
	View view1;
	
	LinearLayout layouttoggle;
	
	/**
	 * Encrypts a password before it is saved to "LauncherPrefs" and decrypts it to prefill the
	 * dialog, in both cases with the key string R.string.clacifr.
	 */
	DesCipher cipher = new DesCipher();
	
	//SSID de la red a la que estamos conectados actualmente.
	static String ssidConectado;
	
	TextView numwifis;
	//Declaración del botón refrescar visualmente
	Button refrescar;
	
	/**
	 * Sets ssidConectado from the Wi-Fi network state, removing the quotes Android puts around
	 * SSIDs; for example "\"Casa\"" becomes Casa.
	 */
	public static void updateCurrentSsid(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        if (networkInfo.isConnected()) {
        	ssidConectado = info.getSSID().replace("\"", "");
        } else {
        	ssidConectado = "";
        }
    }
	
	/**
	 * The configuration type comes from getSecurityType(red), while ssid names the network and is
	 * the preferences key; success or failure is reported later through showResultDialog.
	 */
	public void connectToNetwork(final Context c, ScanResult red, final String ssid, final String password) {
		// Creamos un nuevo objeto WifiConfiguration para crear una nueva red
		WifiConfiguration wifiConfig = new WifiConfiguration();
		// The SSID must be quoted to be read as a text name; each branch below sets it again the
		// same way.
		wifiConfig.SSID = String.format("\"%s\"", ssid);
		
		String tipoRed = getSecurityType(red);
		int networkId;
		
		// An open network gets no key management; enableNetwork with true connects to it ahead of
		// the other saved networks.
		if(tipoRed.equalsIgnoreCase("OPEN")){
			
			// Para configurar una red abierta con String
			wifiConfig.SSID = "\"" + ssid + "\"";
			wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			
			networkId = wifiManager.addNetwork(wifiConfig);     
			
			wifiManager.enableNetwork(networkId, true);
			wifiManager.setWifiEnabled(true);
			
		}else if(tipoRed.equalsIgnoreCase("WEP")){
			
	        wifiConfig.SSID = "\"" + ssid + "\"";
	        // The quoted key is taken as text; slot 0 is also the one used for sending.
	        wifiConfig.wepKeys[0] = "\"" + password + "\"";
	        wifiConfig.wepTxKeyIndex = 0;
	        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
	        wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
	        
			networkId = wifiManager.addNetwork(wifiConfig);     
				
			wifiManager.enableNetwork(networkId, true);
			wifiManager.setWifiEnabled(true);
			
		}else{
			// Configuración WPA/WPA2
	        wifiConfig.SSID = "\"" + ssid + "\"";
	        // A quoted pre-shared key is read as a passphrase rather than a hex key; every result
	        // other than OPEN and WEP, including "PSK" and "EAP", gets this configuration.
	        wifiConfig.preSharedKey = "\"" + password + "\"";
	        // Marks the SSID as hidden, so the device probes for it by name.
	        wifiConfig.hiddenSSID = true;
	        wifiConfig.status = WifiConfiguration.Status.ENABLED;
	        // Allowing both TKIP and CCMP with both WPA and RSN lets one configuration match WPA
	        // and WPA2 access points.
	        wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
	        wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
	        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
	        wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
	        wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
	        wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
	        wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
	        
	        networkId = wifiManager.addNetwork(wifiConfig);
	        wifiManager.enableNetwork(networkId, true);
		}
          		        
        // When addNetwork returns -1 or saving fails, the failure dialog appears at once, which
        // also clears the stored password for this SSID.
        boolean success = wifiManager.saveConfiguration();
        if (networkId == -1 || !success) {
        	// Se muestra el dialog de que la conexión es incorrecta
        	showResultDialog(c,false,ssid);
        	
        }else{
        	// La red dice si acepta la contraseña: se espera a que conecte o a que la rechace
        	IntentFilter filtro = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        	filtro.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        	registerReceiver(new BroadcastReceiver() {
        		@Override
        		public void onReceive(Context context, Intent intent) {
        			NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        			boolean conectada = info != null && info.isConnected()
        					&& ssid.equals(wifiManager.getConnectionInfo().getSSID().replace("\"", ""));
        			boolean rechazada = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0) == WifiManager.ERROR_AUTHENTICATING;
        			// Registering for the network-state action at once delivers the last sticky
        			// broadcast, which describes the old state, so it is ignored; undecided events
        			// are ignored too and the receiver stays registered.
        			if (isInitialStickyBroadcast() || !(conectada || rechazada))
        				return;
        			// Removed on the first decisive event, so each attempt shows exactly one
        			// result dialog.
        			unregisterReceiver(this);
        			if (rechazada) {
        				showResultDialog(c,false,ssid);
        				return;
        			}
        			ssidConectado = ssid;
        			// Se muestra el dialog de que la conexión es correcta
        			// Se guarda la contraseña si es correcta
        			String claveCifrada = cipher.encrypt(getResources().getString(R.string.clacifr), password);
        			getApplicationContext().getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE).edit().putString(ssid, claveCifrada).commit();
        			showResultDialog(c,true,ssid);
        		}
        	}, filtro);
        }
		// Runs on every path, including WPA, which does not enable Wi-Fi inside its branch.
		wifiManager.setWifiEnabled(true);
	}

	/**
	 * index is a position in the lists built by the last updateWifiList call.
	 */
	public void showPasswordDialog(Context c, final int index) {
		// Se crea el dialog para introducir la contraseña
		Dialog d = new Dialog(this, R.style.DialogTheme);
		// Window features must be requested before setContentView.
		d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		d.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		d.setContentView(R.layout.dialog_conectarwifi);
		// Together with FLAG_DIM_BEHIND, a dim amount of 0.8 darkens most of the activity behind
		// the dialog.
		d.getWindow().getAttributes().dimAmount = 0.8f;
		d.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		Typeface myTypeface = Typeface.createFromAsset(this.getAssets(),
				"fonts/FuturaStd-Bold.ttf");
		TextView wifi = (TextView) d.findViewById(R.id.ssid);
		TextView passwordHint = (TextView) d.findViewById(R.id.txtintropass);

		wifi.setTypeface(myTypeface);
		passwordHint.setTypeface(myTypeface);

		wifi.setText(ssids.get(index));
		
		// Se rellena la contraseña si se ha configurado alguna vez la red
		String claveCifrada = getApplicationContext().getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE).getString(ssids.get(index), "");
		final EditText passwordField = (EditText) d.findViewById(R.id.pass);

		if(!claveCifrada.equalsIgnoreCase("")){
			passwordField.setText(cipher.decrypt(getResources().getString(R.string.clacifr), claveCifrada));
			passwordHint.setVisibility(View.GONE);
		}else{
			passwordHint.setVisibility(View.VISIBLE);
		}
	    
				
		// La red se guarda ahora: un nuevo escaneo rehace la lista mientras el dialog está abierto
		final ScanResult red = scanResults.get(index);
		Button enviar = (Button) d.findViewById(R.id.aceptar);
		enviar.setTypeface(myTypeface);
		
		// Taps act as a backspace, for example "abc" becomes "ab"; a long press clears the whole
		// field.
		passwordField.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				//Si se pulsa borra el último caracter escrito.
			 Editable texto = passwordField.getText();
			 
			 int length = texto.length();
			
			// Si hay al menos un caracter se borra el último
			if(length > 0)
				texto.delete(length-1, length);
			
			}
		});
		
		passwordField.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				//Si se mantiene pulsado se borra todo el texto
				passwordField.setText("");
				// Returning false leaves the long press unconsumed, so other long-press handling
				// on the field can still run.
				return false;
			}
		});
		
		// Al pulsar aceptar se intenta conectar con la contraseña introducida
		enviar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// The password is trimmed, so leading or trailing spaces are never sent; the SSID
				// comes from the captured scan result, not from the current lists.
				connectToNetwork(v.getContext(),red, red.SSID, passwordField.getText().toString().trim());
	        	//Se cierra el dialog
		        d.dismiss();
				
				
			}
		});
		
		// Keeps the soft keyboard open when the dialog appears.
		d.getWindow().setSoftInputMode(
			      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		
		
		d.show();
		// Focus is requested after show so typing goes straight into the password field.
		passwordField.requestFocus();
	}
	
	/**
	 * Shows a success or failure dialog that closes itself after 2000 ms; on failure it also
	 * blanks the stored password for nombreWifi.
	 */
	public void showResultDialog(Context c,boolean ok, String nombreWifi) {
		
		// Built with the passed context c rather than this activity.
		Dialog d = new Dialog(c, R.style.DialogTheme2);

		d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		d.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		d.setContentView(R.layout.dialog_wifiokono);
		d.setCancelable(true);
		// A transparent window background leaves only the layout's own drawing visible.
		d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		d.getWindow().getAttributes().dimAmount = 0.8f;

		d.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		Typeface myTypeface = Typeface.createFromAsset(this.getAssets(),
				"fonts/FuturaStd-Bold.ttf");
		TextView txt = (TextView) d.findViewById(R.id.wifitxt);
		
		txt.setTypeface(myTypeface);
		
		
		final ImageView img = (ImageView) d.findViewById(R.id.wifiimagen);
		
		
		if(ok){
			img.setImageResource(R.drawable.wifi_ok);
			txt.setText(c.getResources().getString(R.string.conexioncorrecta));
		}else{
			img.setImageResource(R.drawable.wifi_nook);
			txt.setText(c.getResources().getString(R.string.conexionincorrecta));
			getApplicationContext().getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE).edit().putString(nombreWifi, "").commit();
		}
		
		d.show();
		
		// A one-shot timer closes the dialog after 2000 ms and then cancels itself so its thread
		// ends.
		final Timer t = new Timer();
		t.schedule(new TimerTask() {

			@Override
			public void run() {
				d.dismiss();
				t.cancel();
			}
		}, 2000);
	}

	/**
	 * Scans the modes from last to first, so EAP wins over PSK and PSK over WEP; for example
	 * "[WPA2-PSK-CCMP][ESS]" gives "PSK", and "[ESS]" gives "OPEN".
	 */
	public String getSecurityType(ScanResult scanResult) {
		String cap = scanResult.capabilities;
		String[] secModes = { "WEP", "PSK", "EAP" };

		for (int i = secModes.length - 1; i >= 0; i--) {
			if (cap.contains(secModes[i])) {
				return secModes[i];
			}
		}
		return "OPEN";
	}

	public void updateWifiList(final Context c) {
		List<ScanResult> results = wifiManager.getScanResults();
		// All four lists are replaced together so their indices stay aligned for the click
		// listener and showPasswordDialog.
		scanResults = new ArrayList<ScanResult> ();
		ssids = new ArrayList<String>();
		capabilities = new ArrayList<String>();
		signalLevels = new ArrayList<Integer>();
		for (int i = 0; i < results.size(); i++) {
			// Networks with an empty SSID, such as hidden ones, are left out of every list.
			if(!results.get(i).SSID.equalsIgnoreCase("") && !results.get(i).SSID.equalsIgnoreCase(null)) {
				ssids.add(results.get(i).SSID);
				capabilities.add(results.get(i).capabilities);
				signalLevels.add(results.get(i).level);
				scanResults.add(results.get(i));
			}
		}

		// Refreshed before the adapter is built so the adapter receives the current connection.
		updateCurrentSsid(c.getApplicationContext());

		// The count is appended to the label text, so five listed networks add "5".
		numwifis.setText(c.getResources().getString(R.string.numconexioneswifi)+ ssids.size());
		adapter = new WifiListAdapter(this.getApplicationContext(), ssids, capabilities,signalLevels,ssidConectado);
		adapter.setNotifyOnChange(false);
        // Assign adapter to ListView
        wifiList.setAdapter(adapter);
       

		// The listener is set again on each refresh and reads scanResults at click time, so a
		// position always refers to the latest list.
		wifiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Open networks are configured here without connectToNetwork, so no result dialog
				// is shown and nothing is stored.
				if (getSecurityType(scanResults.get(position)).equalsIgnoreCase("OPEN")) {
					WifiConfiguration conf = new WifiConfiguration();
					conf.SSID = "\"" + scanResults.get(position).SSID + "\"";
					conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
					int res = wifiManager.addNetwork(conf);     
					
					wifiManager.enableNetwork(res, true);
					wifiManager.setWifiEnabled(true);
				} else {
					showPasswordDialog(view.getContext(), position);
				}
			}
		});

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wifi);
		Typeface myTypeface = Typeface.createFromAsset(this.getAssets(),"fonts/FuturaStd-Bold.ttf");

		//Obtención de los elementos generales visuales de la pestaña de wifi.
		wifiList = (ListView) findViewById(R.id.listawifis);
		layouttoggle = (LinearLayout) findViewById(R.id.layouttoggle);
		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		receiver = new WifiScanReceiver();

		
		wifiToggle = (ToggleButton) findViewById(R.id.togglebutton);
		// Clearing every text leaves only the toggle's background visible.
		wifiToggle.setText(null);
		wifiToggle.setTextOn(null);
		wifiToggle.setTextOff(null);
		numwifis = (TextView) findViewById(R.id.numwifis);
		
		view2 = findViewById(R.id.view2);
		view1 = findViewById(R.id.view1);
		refrescar = (Button) findViewById(R.id.refrescar);
		refrescar.setTypeface(myTypeface);
		
		numwifis.setVisibility(View.GONE);
		view2.setVisibility(View.GONE);
		view1.setVisibility(View.GONE);
		refrescar.setVisibility(View.GONE);
		
		// With Wi-Fi already on, a scan starts here, and its results arrive once onResume
		// registers the receiver; the list controls stay hidden when Wi-Fi is off.
		if(wifiManager.isWifiEnabled()) {
			wifiToggle.setChecked(true);
			
			wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		    wifiManager.startScan();
		    
		    //Si el wifi está activado se muestra el layout del wifi.
		    numwifis.setVisibility(View.VISIBLE);
			view2.setVisibility(View.VISIBLE);
			view1.setVisibility(View.VISIBLE);
			refrescar.setVisibility(View.VISIBLE);
		} else {
			wifiToggle.setChecked(false);
		}
		
		wifiToggle.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				boolean estado = wifiToggle.isChecked();
				
			  // Only drag moves act here, applying the current checked state at once; returning
			  // false lets the toggle handle the touch as usual, so the checked-change listener
			  // still runs.
			  if(event.getAction() == MotionEvent.ACTION_MOVE) 
			    {
			        if(estado) {
						wifiManager.setWifiEnabled(true);
						wifiList.setVisibility(View.VISIBLE);
						numwifis.setVisibility(View.VISIBLE);
						view2.setVisibility(View.VISIBLE);
						view1.setVisibility(View.VISIBLE);
						refrescar.setVisibility(View.VISIBLE);
					} else {
						wifiManager.setWifiEnabled(false);
						
						wifiList.setVisibility(View.GONE);
						numwifis.setVisibility(View.GONE);
						view2.setVisibility(View.GONE);
						view1.setVisibility(View.GONE);
						refrescar.setVisibility(View.GONE);
						wifiList.setAdapter(null);
		    			numwifis.setText("");
					}
			    }
				return false;
			}
		});
		
		wifiToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					
					wifiManager.setWifiEnabled(true);
					wifiList.setVisibility(View.VISIBLE);
					numwifis.setVisibility(View.VISIBLE);
					view2.setVisibility(View.VISIBLE);
					view1.setVisibility(View.VISIBLE);
					refrescar.setVisibility(View.VISIBLE);
				} else {
					wifiManager.setWifiEnabled(false);
					
					wifiList.setVisibility(View.GONE);
					numwifis.setVisibility(View.GONE);
					view2.setVisibility(View.GONE);
					view1.setVisibility(View.GONE);
					refrescar.setVisibility(View.GONE);
					// The adapter field keeps its old value, so after Wi-Fi is turned back on the
					// receiver takes its refresh path, with offset 0 because the emptied list has
					// no child views.
					wifiList.setAdapter(null);
	    			numwifis.setText("");
				}
			}
		});
		
		//Si se pulsa el botón refrescar se vuelve a contar las redes y a mostrar el nuevo número de estas.
		refrescar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a scan is started; the list and count change when the receiver gets the
				// results.
				wifiManager.startScan();
			}
		});

	}

	@Override
	protected void onPause()
	{
		// Matches the registration in onResume; the receivers registered in connectToNetwork are
		// separate and remove themselves.
		unregisterReceiver(receiver);
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		super.onResume();
	}

	class WifiScanReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context c, Intent intent) {
			
			// Each result starts the next scan, so scans repeat for as long as the receiver is
			// registered.
			wifiManager.startScan();
			if(adapter == null) {
				updateWifiList(c);
			} else {
				// Save ListView state before change
				int position = wifiList.getFirstVisiblePosition();
				View v = wifiList.getChildAt(0);
	
				updateWifiList(c);
				int offset = (v == null) ? 0 : v.getTop();
	
				// Restore previous state (including selected item index and
				// scroll position)
				wifiList.setSelectionFromTop(position, offset);
			}
		}
	}

}
