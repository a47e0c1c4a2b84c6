/*
 * Shows one contact passed in the launching intent: a photo decoded from a content URI, the name,
 * and three tabs for phones, emails and addresses. The phone, email and address lists are copied
 * from intent extras into public static fields, because the tabs are added with null arguments.
 * After the tabs are built, each tab's title view is recentred according to the layout type of its
 * parent. A tab-change listener then looks up the three fragments by their tab tags and, in one
 * transaction, hides the other two and shows the selected one.
 */
package com.beltelio.launcher;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class VerContactoActivity extends FragmentActivity {
	
	//Lista donde se van a guardar todos los números, mails y direcciones del activity
	public static ArrayList<String> phoneNumbers;
    /**
     * Filled from the "mails" extra, with the same static sharing as the phone list.
     */
    public static ArrayList<String> emails;
    /**
     * Filled from the "direcciones2" extra, with the same static sharing as the phone list.
     */
    public static ArrayList<String> addresses;
    
	//Variables
    private FragmentTabHost tabHost;
    ImageView foto;
    
    /**
     * The suppression covers the deprecated getDrawable(int) calls and
     * MediaStore.Images.Media.getBitmap.
     */
    @Override
    @SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Must come before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ver_contacto);
        
        foto = (ImageView) findViewById(R.id.imagencontacto);
        Bitmap bm = null;
        
        // Only a non-null, non-empty "image" extra is decoded; otherwise the default contact icon
        // is shown.
        if(getIntent().getStringExtra("image") != null && !getIntent().getStringExtra("image").equalsIgnoreCase("")){
        	
        	//Se recoge el string de la foto del intent y se convierte en bitmap
	        try {
				// The content resolver opens the URI and the stream is decoded into a bitmap; a
				// missing or unreadable file throws and the default icon is set instead.
				bm = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri.parse(getIntent().getStringExtra("image")));
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				foto.setImageResource(R.drawable.icono_contacto_g);
			} catch (IOException e) {
				e.printStackTrace();
				foto.setImageResource(R.drawable.icono_contacto_g);
			}
	        
	        // Si no se pudo cargar la foto se mantiene el icono por defecto
	        if(bm != null){
	        	foto.setImageBitmap(bm);
	        }
        }else{
        	foto.setImageResource(R.drawable.icono_contacto_g);
        }
        
        TextView nombre = (TextView)findViewById(R.id.nombre); 
        String name = getIntent().getStringExtra("nombre");
        
        // Without a "nombre" extra the name view keeps its layout text and default font.
        if(name != null){
	        nombre.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/FuturaStd-Bold.ttf"));
	        nombre.setText(name);
        }
      
        phoneNumbers = getIntent().getStringArrayListExtra("numeros");
        emails = getIntent().getStringArrayListExtra("mails");
        addresses = getIntent().getStringArrayListExtra("direcciones2");

        tabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
        // setup must run before addTab; the tab fragments are placed inside the view with id
        // android.R.id.tabcontent.
        tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

        // The tags "tab1" to "tab3" are also the fragment tags the change listener looks up; the
        // indicators have an empty label and show only an icon.
        tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator("", getResources().getDrawable(R.drawable.ico_contatlf)),
                PhoneFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator("", getResources().getDrawable(R.drawable.ico_contamail)),
                EmailFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("tab3").setIndicator("", getResources().getDrawable(R.drawable.ico_contacasa)),
                ContactAddressFragment.class, null);
        
        // Opens on the phone tab.
        tabHost.setCurrentTabByTag("tab1");
        
        //Se centran todas las imagenes
        for(int i=0;i<tabHost.getTabWidget().getChildCount();i++) 
        {
        	// Each indicator's title view has layout params whose class depends on its parent
        	// layout, so the cast is chosen at runtime.
        	TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
         	
				RelativeLayout.LayoutParams rlp;
				LinearLayout.LayoutParams llp;
				ViewGroup.MarginLayoutParams params;
				
				//Se añaden los parámatros a cada uno de los layouts según que Layout params tenga.
        	 if(tv.getLayoutParams() instanceof RelativeLayout.LayoutParams){
        		 
        		 // In a RelativeLayout the centre rules plus full width and wrapped height place
        		 // the title in the middle of the indicator.
        		 rlp = (RelativeLayout.LayoutParams) tv.getLayoutParams();
	         	 
	        	    rlp.addRule(RelativeLayout.CENTER_HORIZONTAL); 
	        	    rlp.addRule(RelativeLayout.CENTER_VERTICAL);
	        	    rlp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
	        	    rlp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
	        	    params = rlp;
        	 }else if(tv.getLayoutParams() instanceof LinearLayout.LayoutParams){
        		 
        		 llp = (LinearLayout.LayoutParams) tv.getLayoutParams();
        	 
        	 //Se añaden las reglas para centrarlas
        	 llp.gravity = Gravity.CENTER;
        	 params = llp;
        	 }else{
        		 // Title views with any other kind of layout params are left unchanged.
        		 continue;
        	 }
        	
        	// Aplicamos los Layoutparams modificados
        	tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title).setLayoutParams(params);
        }
        
      //Listener para cambiar de un fragment a otro dependiendo a cual se haya pulsado
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {  
            @Override  
            public void onTabChanged(String tabId) {  
            	// A fragment whose tab has not been created yet is not found, so its variable is
            	// null.
            	FragmentManager fragmentManager = getSupportFragmentManager();
            	PhoneFragment f1 = (PhoneFragment)fragmentManager.findFragmentByTag("tab1");
            	EmailFragment f2 = (EmailFragment)fragmentManager.findFragmentByTag("tab2");
            	ContactAddressFragment f3 = (ContactAddressFragment)fragmentManager.findFragmentByTag("tab3");
            	
            	FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            	
            	// Example: selecting "tab2" after tab1 and tab3 were both created hides those two
            	// and shows the email fragment.
            	if(tabId.equalsIgnoreCase("tab1")){
            		
            		if(f1!=null){
            			
            			// The other fragments are hidden only when both exist; if either is still
            			// null, nothing is hidden and the selected fragment is only shown.
            			if(f2 != null && f3 != null){
            				fragmentTransaction.hide(f2);
            				fragmentTransaction.hide(f3);
            			}
            			
            			fragmentTransaction.show(f1);
            			
            		}
            		
            	}else if(tabId.equalsIgnoreCase("tab2")){
            		
            		if(f2!=null){
            			
            			if(f1 != null && f3 != null){
            				fragmentTransaction.hide(f1);
            				fragmentTransaction.hide(f3);
            			}
            			
            			fragmentTransaction.show(f2);
            			
            		}
            	}else{
            		
            		// This branch handles every tag other than "tab1" and "tab2", which here means
            		// "tab3".
            		if(f3!=null){
            			
            			if(f1 != null && f2 != null){
            				fragmentTransaction.hide(f1);
            				fragmentTransaction.hide(f2);
            			}
            			
            			fragmentTransaction.show(f3);
            			
            		}
            	}
            	
            // Committed even when nothing was added; the transaction runs after the listener
            // returns, not immediately.
            fragmentTransaction.commit();
            }  
        });
    }
}
