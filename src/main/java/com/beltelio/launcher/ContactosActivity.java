package com.beltelio.launcher;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;

import org.xmlpull.v1.XmlSerializer;

/**
 * Lists contacts from one of two sources: the device contacts provider, or the cached file
 * contactosHL.xml. A successful device load writes that file and sets cargarXMLcontactos, so later
 * openings read the file instead of the provider.
 */
public class ContactosActivity extends Activity {
	
	ListView contactsList;
	
	ContactAdapter contactsAdapter;
	ContactSimAdapter filteredAdapter;
	
	EditText filterField;
	
	Context context;
	
	ContactItem selectedContact;
	
	/**
	 * This will be the Array of all deviceContacts in the terminal
	 */
	ArrayList<ContactItem> contacts;
	
	//Contacts matched when searching by id
	ArrayList<ContactItem> matchedContacts;
	
	//Array of IDs of all SIM contacts (for setting the simcontacticon with a star)
	ArrayList<String> simContactIds;
	
	
	/**
	 * Public function that will serialize in an XML file all the contact elements in contactlist
	 * @param contactlist
	 * @return xml representation in String of the list containing all the contact objects in the contactlist
	 * @throws IOException 
	 */
	public String toXml(ArrayList<ContactItem> contactlist) throws IOException {
		//Get a XmlSerializer from the Android Xml class
		XmlSerializer xmlserial = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		xmlserial.setOutput(writer);//Set text output in the string writer
	    xmlserial.startDocument("UTF-8", true);//Start the document with utf-8 format
	    //Indent the output
	    xmlserial.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
	    
	    
	    xmlserial.startTag("", "contactsHL");
	    //for each contact object
	    if(contactlist!=null&&contactlist.size()>0) {
	    	// Output per contact: contacto holding id, nombre, imagenuri and essim, always in that
	    	// order, then telefs, emails, direccs and tipoemail. Each of those four lists is left
	    	// out entirely when it is null or empty. A null or empty list gives only the
	    	// contactsHL root element.
	    	for(int i=0;i<contactlist.size();i++) {
	    		xmlserial.startTag("", "contacto");
	    		//id
	    		String id = contactlist.get(i).getId();
	    		// Null fields are written as empty elements rather than dropped, so every contacto
	    		// always has its first four children.
	    		if(id==null) id = "";
	    		xmlserial.startTag("", "id");
	    		xmlserial.text(id);
	    		xmlserial.endTag("", "id");
	    		//name
	    		String nombre = contactlist.get(i).getName();
	    		if(nombre==null) nombre = "";
	    		xmlserial.startTag("", "nombre");
	    		xmlserial.text(nombre);
	    		xmlserial.endTag("", "nombre");
	    		//imageuri
	    		String imagenuri = contactlist.get(i).getPhotoUri(); 
	    		if(imagenuri==null) imagenuri = "";
	    		xmlserial.startTag("", "imagenuri");
	    		xmlserial.text(imagenuri);
	    		xmlserial.endTag("", "imagenuri");
	    		//is sim contact (boolean variable)
	    		boolean esSim = this.isSimContact(id);
	    		xmlserial.startTag("", "essim");
	    		xmlserial.text(Boolean.toString(esSim));
	    		xmlserial.endTag("", "essim");
	    		
	    		//List of phone numbers
	    		if(contactlist.get(i).getPhones()!=null&&contactlist.get(i).getPhones().size()>0) 
	    		{
	    			xmlserial.startTag("", "telefs");
	    			for(int phoneIndex=0; phoneIndex<contactlist.get(i).getPhones().size();phoneIndex++) 
		    		{
		    			xmlserial.startTag("", "tel");
		    			xmlserial.text(contactlist.get(i).getPhones().get(phoneIndex));
		    			xmlserial.endTag("", "tel");
		    		}
	    			xmlserial.endTag("", "telefs");
	    		}
	    		//List of emails
	    		if(contactlist.get(i).getEmails()!=null&&contactlist.get(i).getEmails().size()>0) 
	    		{
	    			xmlserial.startTag("", "emails");
	    			for(int emailIndex=0; emailIndex<contactlist.get(i).getEmails().size(); emailIndex++) 
	    			{
	    				xmlserial.startTag("", "email");
	    				xmlserial.text(contactlist.get(i).getEmails().get(emailIndex));
	    				xmlserial.endTag("", "email");
	    			}
	    			xmlserial.endTag("", "emails");
	    		}
	    		//List of addresses
	    		if(contactlist.get(i).getAddresses()!=null&&contactlist.get(i).getAddresses().size()>0) 
	    		{
	    			xmlserial.startTag("", "direccs");
	    			for(int addressIndex=0; addressIndex<contactlist.get(i).getAddresses().size(); addressIndex++) 
	    			{
	    				xmlserial.startTag("", "dir");
	    				xmlserial.text(contactlist.get(i).getAddresses().get(addressIndex));
	    				xmlserial.endTag("", "dir");
	    			}
	    			xmlserial.endTag("", "direccs");
	    		}
	    		//List of email types
	    		if(contactlist.get(i).getEmailTypes()!=null&&contactlist.get(i).getEmailTypes().size()>0) 
	    		{
	    			xmlserial.startTag("", "tipoemail");
	    			for(int typeIndex=0; typeIndex<contactlist.get(i).getEmailTypes().size(); typeIndex++) 
	    			{
	    				xmlserial.startTag("", "tem");
	    				xmlserial.text(contactlist.get(i).getEmailTypes().get(typeIndex));
	    				xmlserial.endTag("", "tem");
	    			}
	    			xmlserial.endTag("", "tipoemail");
	    		}
	    		xmlserial.endTag("", "contacto");
	    	}//for of each contact get the information
	    }
	    

	    xmlserial.endTag("", "contactsHL");
	    xmlserial.endDocument();
	    //Returns the string representation of the document
	    return writer.toString();
	}
	
	/**
	 * Method that will be called when the user click on the contacts for showing all the options
	 * to choose for managing that contact
	 * @param c Context used to build the dialog
	 * @param contact contact to manage
	 */
	public void showContactDialog(Context c,final ContactItem contact) 
	{
		final Dialog dialog = new Dialog(c,R.style.DialogTheme);
		// Remove Window Title Bar
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//set content view
		dialog.setContentView(R.layout.dialog_contacto);
		WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
		layoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
		dialog.getWindow().setAttributes(layoutParams);
		dialog.setCancelable(true);
        dialog.getWindow().getAttributes().dimAmount=0.8f; //dim the background
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
        //set up typeface
		Typeface tf = Typeface.createFromAsset(this.getAssets(),"fonts/FuturaStd-Bold.ttf");
        
		//Layouts of each option
		RelativeLayout call = (RelativeLayout) dialog.findViewById(R.id.llamar);
		RelativeLayout sendMessage = (RelativeLayout) dialog.findViewById(R.id.mandarmensaje);
		RelativeLayout showContact = (RelativeLayout) dialog.findViewById(R.id.ver);
		
		//TextViews of each option
		TextView call_title = (TextView) dialog.findViewById(R.id.txtllamar);
		TextView sendMessage_title = (TextView) dialog.findViewById(R.id.txtmandarmensaje);
		TextView showContact_title = (TextView) dialog.findViewById(R.id.txtver);
		//set the typeface
		call_title.setTypeface(tf);
		sendMessage_title.setTypeface(tf);
		showContact_title.setTypeface(tf);
		
		//onClick Listener of each option
		call.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the first number is used. Contacts from loadDeviceContacts always have a
				// non-empty first number, because of the check before they are added.
				String number = contact.getPhones().get(0);//Get the first number
				//Call the phone number
				LauncherUtils.callNumber(v.getContext(), number);
				dialog.dismiss();
			}
		});
		
		sendMessage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//Get the first number
				String value = contact.getPhones().get(0);
				//Open the messaging app for that number
				Intent it = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", value, null));
				// Unlike the other two options, this one leaves the dialog open.
				startActivity(it);
			}
		});
		
		showContact.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//Call to acquire information of the contact
				new LoadContactDetailTask().execute(contact.getId()); //id value
				dialog.dismiss();
			}
		});
		
		dialog.setOnKeyListener(new Dialog.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,KeyEvent event) {
				// Back cancels the dialog. Because true is returned for every key, all other keys
				// are consumed and ignored while the dialog is shown.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.cancel();
				}   
				return true;
			}
		});
		
		//Show the dialog
		dialog.show();
	}
	
	
	/**
	 * Check if a contact is sim or not
	 * @param id id of contact to return if he is from sim or not
	 * @return True if the contact is a sim contact and false if not.
	 */
	public boolean isSimContact(String id) {
		// Compares the given id against the simContactIds entries with equals. Returns false while
		// simContactIds is not loaded yet or is empty.
		if(this.simContactIds!=null&&this.simContactIds.size()>0) 
		{
			return this.simContactIds.contains(id);
		} else return false;
	}
	
	/**
	 * Method for recovering all the contacts in the contact's list of the device.
	 * Each contact will have as mandatory field the phone number. If a contact doesn't have
	 * this feature it won't be added to any list...
	 * @return list of the device contacts with a phone number
	 */
	public ArrayList<ContactItem> loadDeviceContacts() 
	{
		// Runs on the LoadDeviceContactsTask background thread. It makes one extra Phone query for
		// each contact that reports a phone number.
		ContentResolver cr = this.getContentResolver();
		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		ArrayList<ContactItem> contactList = new ArrayList<ContactItem>();
		SharedPreferences.Editor editor;
		//if there's contacts in the device
		if(cur.getCount() > 0) {
			//walking by the cursor till there's no more contacts
			while(cur.moveToNext()) {
				
				ContactItem contact = new ContactItem();
				String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
				contact.setId(id);
				String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				contact.setName(name);
				String photo = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
				
				//Check if the contacts has mobile phones
				int phoneCount = Integer.parseInt(cur.getString(
						cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));
				//if it has
				if (phoneCount > 0) {
				Cursor phonesC = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, 
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
				
				//loop for every phone number of the contact
				ArrayList<String> phones = new ArrayList<String>();
				while (phonesC.moveToNext()) {
					//Putting numbers in an arraylist
					phones.add(phonesC.getString(phonesC.getColumnIndex(
							ContactsContract.CommonDataKinds.Phone.NUMBER)));
				}
				
				contact.setPhones(phones);
				
				//Close the cursor
				phonesC.close();
				}
				
				// Without a photo, imageUri keeps whatever default ContactItem has.
				if(photo!=null) 
				{
					contact.setPhotoUri(photo);
				}
				
				//Add finally the contact to the main list
				if(contact.getPhones()!=null&&contact.getPhones().size()!=0) 
				{
					if(contact.getPhones().get(0)!=null&&!contact.getPhones().get(0).equalsIgnoreCase(""))
					{
						contactList.add(contact);//Add the contact: at this point it will have all the info to display and execute
					}
				}
			}
			
			
				//Writing the total number of contacts in Shared Preferences
				SharedPreferences pref = getApplicationContext().getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE);
				editor = pref.edit();
			
				// Stores the number of kept contacts, not the number of provider rows. Example: 10
				// rows, 3 without phones, gives 7.
				editor.putInt("numcontactos", contactList.size());

		} else {
			//If we have no contacts in the terminal we will put the number of contacts in 0.
			SharedPreferences pref = getApplicationContext().getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE);
			editor = pref.edit();
			
			editor.putInt("numcontactos", 0);
		}
		
		// Both branches create the editor, so editor is always set when it reaches this commit.
		editor.commit();
		cur.close();
	
	    //Return all the recovered contacts
	    return contactList;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_contactos);
		
		context = this;
		//Instantiation of ArrayList
		this.contacts = new ArrayList<ContactItem>();
		//Instantiation of matched contacts when searching by id
		this.matchedContacts = new ArrayList<ContactItem>();
		
		contactsList = (ListView) findViewById(R.id.listacontactos);
		filterField = (EditText) findViewById(R.id.filtro);
		contactsList.setTextFilterEnabled(true);
		//Set up TextWatcher for filtering the contacts in the list
		filterField.addTextChangedListener(new TextWatcher() {

		    @Override
		    public void afterTextChanged(Editable s) {
		    }

		    @Override
		    public void beforeTextChanged(CharSequence s, int start,
		            int count, int after) {
		    }

		    @Override
		    public void onTextChanged(CharSequence s, int start,
		            int before, int count) {
		    	//Get the filter of the adapter in use
		    	Filter fadapter;
		    	// Uses the same source test as onCreate, re-read on every keystroke. After a first
		    	// device load sets the flag, this test picks the XML branch even though only
		    	// contactsAdapter exists. That is why the branch falls back to it.
		    	SharedPreferences pref = getApplicationContext().getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE);
		    	boolean cargarxml = pref.getBoolean("cargarXMLcontactos", false);
		    	//In this step we know if the filter thing will search on the xml file or on the devices contacts
		    	if(!cargarxml||!LauncherUtils.fileExists(context.getFilesDir()+"/contactosHL.xml")||!LauncherUtils.isFileNonEmpty(context.getFilesDir()+"/contactosHL.xml")) 
		    	{
		    		fadapter = contactsAdapter != null ? contactsAdapter.getFilter() : null;
		    	} else
		    	{
		    		//The filter of the xml adapter is not null
		    		if(filteredAdapter!=null&&filteredAdapter.getFilter()!=null) 
		    		{
		    			fadapter = filteredAdapter.getFilter();
		    		} else 
		    		{
		    			//In other case we search in the contactsAdapter
		    			fadapter = contactsAdapter != null ? contactsAdapter.getFilter() : null;
		    		}
		    	}
		    	//No adapter is set while loading or when there are no contacts
		    	if(fadapter != null)
		    	{
		    		fadapter.filter(s);
		    	}
		    }
		});
		
		//Initiating the data recopilation of the contact list
		SharedPreferences pref = getApplicationContext().getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE);
		boolean cargarxml = pref.getBoolean("cargarXMLcontactos", false);
		// The XML cache is used only when the flag is set and the file exists and is non-empty.
		// Otherwise contacts are read from the device.
		if(!cargarxml||!LauncherUtils.fileExists(this.getFilesDir()+"/contactosHL.xml")||!LauncherUtils.isFileNonEmpty(this.getFilesDir()+"/contactosHL.xml")) 
		{
			new LoadDeviceContactsTask().execute();
		} else 
		{
			new LoadXmlContactsTask().execute();
		}
		
		//On item click listener for opening a contact
		contactsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//Get the contact by position
				ContactItem contact = (ContactItem) parent.getItemAtPosition(position);
				showContactDialog(view.getContext(), contact);
			}
		});
	}
	
	/**
	 * Class the will manage all the task executed in background for loading the contacts
	 * from the terminal in a second thread
	 *
	 */
	public class LoadDeviceContactsTask extends AsyncTask<String,Integer, Boolean> {
		
		Dialog dialog;
		
		@Override
		protected Boolean doInBackground(String...params) {
			contacts = loadDeviceContacts();
			// Loaded before onPostExecute calls toXml, so the essim values in the file reflect the
			// SIM ids.
			simContactIds = LauncherUtils.getSimContactIds(context);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			//Close the dialog if it's being shown
			if(dialog.isShowing()) 
			{
				dialog.dismiss();
			}
			if(result) 
			{
				// With no contacts, no adapter is set, no file is written and the flag is left
				// unchanged, so the next opening loads from the device again.
				if(contacts!=null&&contacts.size()>0) 
				{	
					//Sort all the elements of the contact list
					Collections.sort(contacts);
					contactsAdapter = new ContactAdapter(ContactosActivity.this,contacts,simContactIds);
					contactsList.setAdapter(contactsAdapter);
					
					String contactsXML = "";
					// Serialization exceptions are only logged. The list shown above stays in
					// place either way.
					try {
						contactsXML = toXml(contacts);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					//Writer the contact list in the file to be parsed and recovered as contacts 
					//when the user open the activity again
					if(LauncherUtils.writeFile(context, contactsXML, "contactosHL.xml"))
					{
						//write in shared preferences that the xml file already exist
						SharedPreferences pref = getApplicationContext().getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = pref.edit();
						
						editor.putBoolean("cargarXMLcontactos", true);
						
						editor.commit();
					}
				}
			} else {
				Log.i("Fallo ContactoActivity", "Fallo Asynctask en recopilacion de contactos");
				Toast.makeText(context, context.getResources().getText(R.string.problemalistacontactos), Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onPreExecute() {
			//Show the dialog while managing the background task
			dialog = LauncherUtils.showInfoDialog(context,context.getResources().getText(R.string.recopilandodatos).toString());
		}
	}
	
	
	/**
	 * Class the will manage all the task executed in background for loading the contacts
	 * from the xml file by a second thread
	 *
	 */
	public class LoadXmlContactsTask extends AsyncTask<String,Integer, Boolean> {
		
		Dialog dialog;
		
		@Override
		protected Boolean doInBackground(String...params) {
			//parsing the xml file
			ContactsXmlParser parser = new ContactsXmlParser();
			boolean value = true;
			try {
				// An IOException from opening or parsing the file turns the result false and shows
				// the error toast.
				contacts = parser.parse(openFileInput("contactosHL.xml"));
			} catch (IOException e) {
				e.printStackTrace();
				value = false;
			}
			return value;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(result) 
			{
				if(contacts!=null&&contacts.size()>0) 
				{	
					//Sort all the elements of the contact list
					Collections.sort(contacts);
					// The cached list is shown with ContactSimAdapter, which is built
					// without simContactIds.
					filteredAdapter = new ContactSimAdapter(ContactosActivity.this,contacts);
					contactsList.setAdapter(filteredAdapter);
				}
			} else {
				Log.i("ListaContactosActivity", "Fallo Asynctask en recopilacion de contactos");
				Toast.makeText(context, context.getResources().getText(R.string.problemalistacontactos), Toast.LENGTH_LONG).show();
			}
			if(dialog.isShowing()) 
			{
				dialog.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			//Show the dialog while managing the background task
			dialog = LauncherUtils.showInfoDialog(context,context.getResources().getText(R.string.recopilandodatos).toString());
		}
	}
	

	/**
	 * Class the will manage all the task executed in background for loading a contact
	 * detailed information from the selected one from the main array of contacts
	 * that has the number of the selected contact
	 *
	 */
	public class LoadContactDetailTask extends AsyncTask<String,Integer, Boolean> {
		
		Dialog dialog;
		
		@Override
		protected Boolean doInBackground(String...params) {
			//Get the matched contacts
			matchedContacts = LauncherUtils.getContactsById(context, params[0]);
			
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(result&&matchedContacts!=null&&matchedContacts.size()>0) 
			{
				// When several contacts match, only the first is shown.
				selectedContact = matchedContacts.get(0);
				Intent i = new Intent(ContactosActivity.this,VerContactoActivity.class);
				//Image
				if(selectedContact.getPhotoUri()!=null&&!selectedContact.getPhotoUri().equalsIgnoreCase("")) 
				{
					// The image extra is left out when the uri is null or empty. The name and list
					// extras are always put.
					i.putExtra("image", selectedContact.getPhotoUri());
				}
				//Name
				i.putExtra("nombre", selectedContact.getName());
				//phone numbers
				i.putStringArrayListExtra("numeros", selectedContact.getPhones());
				//mails
				i.putStringArrayListExtra("mails", selectedContact.getEmails());
				//addresses
				i.putStringArrayListExtra("direcciones2", selectedContact.getAddresses());
				startActivity(i);
			} else {
				Log.i("Fallo ContactoActivity", "Fallo Asynctask en recopilacion de datos contactos");
				Toast.makeText(context, context.getResources().getText(R.string.problemalistacontactos), Toast.LENGTH_LONG).show();
			}
			if(dialog.isShowing()) 
			{
				dialog.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			//Show the dialog while managing the background task
			dialog = LauncherUtils.showInfoDialog(context,context.getResources().getText(R.string.recopilandodatos).toString());
		}
	}
	
	
}
