package com.beltelio.launcher;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Account screen with three options: the license dialog, the privacy policy page and the terms.
 */
public class CuentaActivity extends Activity {

	String [] optionTitles;
	Integer [] optionIcons;
	Integer[] optionImages;
	ListView optionsList;
	
	Context context;
	Activity activity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cuenta);
		
		optionsList = (ListView) findViewById(R.id.listaajusteslicencia);
		// The entries are the literal text of resource names, not resource ids. The index order
		// must match optionIcons, optionImages and the positions in the click switch.
		optionTitles = new String[]{"R.string.ajslicencia","R.string.politicaprivacidad","R.string.terminoscondiciones"};
		optionIcons = new Integer[]{R.drawable.ajusteaudiobtn,R.drawable.ajustepantaudiobtn,R.drawable.ajusteaudiobtn};
		optionImages = new Integer[] {R.drawable.licencia3,R.drawable.licencia3,R.drawable.licencia3};
		StringResourceAdapter optionsAdapter = new StringResourceAdapter(this,optionTitles,optionIcons,optionImages);
		optionsList.setAdapter(optionsAdapter);
		
		context = this;
		activity = this;
		
		optionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the license, 1 the privacy policy and 2 the terms. Any other
				// position shows the invalid option toast.
				switch(position)
				{
				case 0: 
					showLicenseDialog(view.getContext());
					break;
				case 1: //Abrir la politica de privacidad de la aplicación
					openPrivacyPolicy();
					break;
				case 2: //Abrir los términos y condiciones
					startActivity(new Intent(CuentaActivity.this, TerminosCondicionesActivity.class));
					break;
				default:
					Toast.makeText(getApplicationContext(), getResources().getText(R.string.opcionnovalida), Toast.LENGTH_LONG).show();
					break;
				}
			}
		});
	}

	/**
	 * Method that will open a web page of the app privacy policy in the language
	 * the user selected or the default: english
	 */
	private void openPrivacyPolicy() 
    {
    	// Falls back to "es" when lenguaje is unset. "es" and "gl" (any case) open the Spanish
    	// page; every other value opens the English page.
    	Intent browserIntent = null;
    	SharedPreferences pref = this.getApplicationContext().getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE);
		String language = pref.getString("lenguaje", "es");
		
		if(language.equalsIgnoreCase("es")||language.equalsIgnoreCase("gl")) 
		{
			browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/ES_PrivatePolicy.html"));
		} else //if english 
		{
			browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/EN_PrivatePolicy.html"));
		}
		
		startActivity(browserIntent);
    }
	
	/**
	 * Method that will shows the dialog of information about the user's account in the app
	 * and its license
	 * @param c Context used to build the dialog
	 */
	public void showLicenseDialog(Context c) {
		final Dialog dialog = new Dialog(c,R.style.DialogTheme2);
		// Remove Window Title Bar
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//set content view
		dialog.setContentView(R.layout.dialog_licencia);
		dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // transparent window background
        dialog.getWindow().getAttributes().dimAmount=0.8f; //dim background
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        
		//set up typeface
		Typeface tf = Typeface.createFromAsset(this.getAssets(),"fonts/FuturaStd-Bold.ttf");
        
		//Setting the TextViews
		TextView txtTel = (TextView) dialog.findViewById(R.id.txtTelefono);
		TextView txtfechCaduc = (TextView) dialog.findViewById(R.id.txtCaducidad);
		TextView txtEmail = (TextView) dialog.findViewById(R.id.txtMail);
		TextView txtInfoPago = (TextView) dialog.findViewById(R.id.txtinfopago);
		txtTel.setTypeface(tf);
		txtfechCaduc.setTypeface(tf);
		txtEmail.setTypeface(tf);
		txtInfoPago.setTypeface(tf);
		
		//Getting the values from shared preferences
		TextView Tel = (TextView) dialog.findViewById(R.id.Telefono);
		TextView fechCaduc = (TextView) dialog.findViewById(R.id.fechCaducidad);
		TextView Email = (TextView) dialog.findViewById(R.id.Mail);
		
		String telvalue = this.getApplicationContext().getSharedPreferences("LauncherPrefs", 0).getString("tl", "");
		String mailvalue = this.getApplicationContext().getSharedPreferences("LauncherPrefs", 0).getString("accountlicencia", "");
		
		// When both stored values equal this fixed pair, the phone and email rows are hidden.
		// INVISIBLE keeps their space in the layout, and their text is still set below.
		if(telvalue.equalsIgnoreCase("+99999999999")&&mailvalue.equalsIgnoreCase("demo@account.example")) 
		{
			Tel.setVisibility(View.INVISIBLE);
			Email.setVisibility(View.INVISIBLE);
			txtTel.setVisibility(View.INVISIBLE);
			txtEmail.setVisibility(View.INVISIBLE);
		}
		
		Tel.setText(telvalue);
		// The expiry label and value are always removed from the layout.
		txtfechCaduc.setVisibility(View.GONE);
		fechCaduc.setVisibility(View.GONE);
		Email.setText(mailvalue);
		
		
		//On click Listener of the bill option (always hidden)
		RelativeLayout paybill = (RelativeLayout) dialog.findViewById(R.id.irabill);
		if(telvalue.equalsIgnoreCase("+99999999999")&&mailvalue.equalsIgnoreCase("demo@account.example")) 
		{
			paybill.setVisibility(View.GONE);
		} else paybill.setVisibility(View.GONE);
		
		paybill.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// When the account is not licensed, the user is sent back to the main screen. The
				// dialog is dismissed in both cases.
				if(!LauncherUtils.isAccountLicensed(getApplicationContext(),
						LauncherUtils.getGoogleAccountNames(getApplicationContext())))
				{
					//If there's no license the activity return to mainscreen
					LauncherUtils.returnToMainActivity(activity);
				}
				dialog.dismiss();
			}
		});
		//Show the dialog
		dialog.show();
	}
	
}
