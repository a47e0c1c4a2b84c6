/*
 * Shows the device's contacts in a list and lets the user add, edit or delete them, keeping a copy
 * of the list in contactosHL.xml in the app's files directory. onCreate picks the source. When the
 * LauncherPrefs flag cargarXMLcontactos is set and the file exists and is non-empty,
 * LoadContactsFromFileTask parses the file. Otherwise LoadContactsTask queries the contacts
 * provider, shows the result and rewrites the file, setting the flag when the write succeeds. The
 * tasks assign the shared fields contacts and simContactIds, which the row click handler,
 * isSimContact and the delete dialog read later. Deleting a contact, or a RESULT_OK from the add
 * or edit screen, finishes and restarts this activity so the list is reloaded.
 */
package com.beltelio.launcher;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class ListaContactosActivity extends Activity
{
	/**
	 * Backing list for the ListView, replaced by whichever load task runs. The adapters are given
	 * this same list after sorting, so a row position indexes it directly.
	 */
	ArrayList<ContactItem> contacts;
	ListView contactsListView;
	ContactAdapter contactListAdapter;
	/**
	 * Adapter used when the list comes from contactosHL.xml; contactListAdapter is used when it
	 * comes from the provider.
	 */
	ContactSimAdapter contactFileAdapter;
	
	RelativeLayout addContactLayout;
	TextView addContactText;
	
	Context appContext;	

	/**
	 * Result of LoadContactForEditTask; only its first entry is used.
	 */
	ArrayList<ContactItem> loadedContacts;
	ContactItem selectedContact;
	/**
	 * Ids from LauncherUtils.getSimContactIds. It stays null until LoadContactsTask,
	 * LoadContactForEditTask or the delete confirmation loads it, and isSimContact reports false
	 * while it is null.
	 */
	ArrayList<String> simContactIds;
	
	/**
	 * Removes contacto elements whose first id child has text exactly equal to contactId
	 * (case-sensitive), editing doc in place; the caller saves it afterwards. Each contacto is
	 * expected to carry an id child, which buildContactsXml writes for every contact.
	 */
	public static void removeContactById(Document doc, String contactId)
	{
	    // get a list of element contacto in the document
	    NodeList contactList = doc.getElementsByTagName("contacto");

	    // iterate the contacts
	    for(int i = 0; i < contactList.getLength(); i++)
	    {
	        // get an element
	    	Element contactElement =  (Element) contactList.item(i);
	        
	        // get id
	        Element id = (Element)contactElement.getElementsByTagName("id").item(0);
	        		
	        // verify the id
	        if (id.getTextContent().equals(contactId))
	        {
	        	// delete an element
		        contactElement.getParentNode().removeChild(contactElement);
	        }
	    }
		
	}
	
	/*Creando el archivo xml para guardar los datos del contactos*/
	public String buildContactsXml(ArrayList<ContactItem> contactsList) throws IOException
	{	
		// Serialises contactsList into the contactsHL document that is saved as contactosHL.xml
		// and later parsed by ContactsXmlParser, so the tag names act as the file format. A null
		// id, name or photo URI becomes an empty element. An empty phone, email, address or email-type
		// list omits its wrapper element entirely. A null or empty list yields only an empty
		// contactsHL root.
		String itemId = "", itemName = "";
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		
		serializer.setOutput(writer);
		
		// The document is declared as UTF-8 and standalone, and indentation is switched on so the
		// saved file is readable.
		serializer.startDocument("UTF-8", true);
		serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
		serializer.startTag("", "contactsHL");
		
		// comenzando el ciclo de iteracion de contactos dentro del arraylist
		if (contactsList != null && contactsList.size() > 0)
		{
			// Example: a contact with id "7", name "A", no photo and phones ["555"] becomes a
			// contacto with id 7, nombre A, an empty imagenuri, essim false unless "7" is a SIM
			// id, and a telefs element holding one tel 555.
			for (int x = 0; x < contactsList.size(); x++)
			{
				// Item contacto
				serializer.startTag("", "contacto");
				
				itemId = contactsList.get(x).getId();
				
				// A null id is written as empty so that removeContactById still finds an id child
				// with text.
				if (itemId == null)
					itemId = "";
					
				// id contacto
				serializer.startTag("", "id");
				serializer.text(itemId);
				serializer.endTag("", "id");
				
				itemName = contactsList.get(x).getName();
				
				if (itemName == null)
					itemName = "";
				
				// Nombre contacto
				serializer.startTag("", "nombre");
				serializer.text(itemName);
				serializer.endTag("", "nombre");
				
				String itemImageUri = contactsList.get(x).getPhotoUri();
				
				if (itemImageUri == null)
					itemImageUri = "";
				
				// Imagen contacto
				serializer.startTag("", "imagenuri");
				serializer.text(itemImageUri);
				serializer.endTag("", "imagenuri");
				
				// chequear si es un contacto de la sim
				boolean isSimContact = isSimContact(itemId);
					
				// essim depends on simContactIds being loaded before this call. LoadContactsTask
				// loads it in doInBackground, before onPostExecute calls this method; if it is
				// still null, every contact is written as false.
				serializer.startTag("", "essim");
				serializer.text(Boolean.toString(isSimContact));
				serializer.endTag("", "essim");
				
				// Telefonos del contacto
				if (contactsList.get(x).getPhones() != null && contactsList.get(x).getPhones().size() > 0)
				{
					serializer.startTag("", "telefs");
					
					for (int y = 0; y < contactsList.get(x).getPhones().size(); y++)
					{
						serializer.startTag("", "tel");
						serializer.text(contactsList.get(x).getPhones().get(y));
						serializer.endTag("", "tel");
					}
					
					serializer.endTag("", "telefs");
				}
				
				// Email del contacto
				if (contactsList.get(x).getEmails() != null && contactsList.get(x).getEmails().size() > 0)
				{
					serializer.startTag("", "emails");
					
					for (int y = 0; y < contactsList.get(x).getEmails().size(); y++)
					{
						serializer.startTag("", "email");
						serializer.text(contactsList.get(x).getEmails().get(y));
						serializer.endTag("", "email");
					}
					
					serializer.endTag("", "emails");
				}
				
				// Direccion del contacto
				if (contactsList.get(x).getAddresses() != null && contactsList.get(x).getAddresses().size() > 0)
				{
					serializer.startTag("", "direccs");
					
					for (int y = 0; y < contactsList.get(x).getAddresses().size(); y++)
					{
						serializer.startTag("", "dir");
						serializer.text(contactsList.get(x).getAddresses().get(y));
						serializer.endTag("", "dir");
					}
					
					serializer.endTag("", "direccs");
				}
				
				// Tipos de email del contacto
				if (contactsList.get(x).getEmailTypes() != null && contactsList.get(x).getEmailTypes().size() > 0)
				{
					serializer.startTag("", "tipoemail");
					
					for (int y = 0; y < contactsList.get(x).getEmailTypes().size(); y++)
					{
						serializer.startTag("", "tem");
						serializer.text(contactsList.get(x).getEmailTypes().get(y));
						serializer.endTag("", "tem");
					}
					
					serializer.endTag("", "tipoemail");
				}
				// cerrar item contacto
				serializer.endTag("", "contacto");
			}
		}
		
		serializer.endTag("", "contactsHL");
		serializer.endDocument();
		
		// Only the string is returned; LoadContactsTask writes it to disk with
		// LauncherUtils.writeFile.
		return writer.toString();
	}

	/**
	 * Shows a full-width, dimmed, untitled dialog with two actions for the tapped contact. Edit
	 * starts LoadContactForEditTask with the contact id, which reloads the full contact before it
	 * opens the edit screen. Delete opens showDeleteConfirmation. Each action dismisses this
	 * dialog after starting the next step.
	 */
	public void showContactOptions(final Context cont, final ContactItem contact)
	{
		final Dialog dialog = new Dialog(cont, R.style.DialogTheme);
		
		// The no-title feature has to be requested before setContentView, otherwise the window
		// rejects the request.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		dialog.setContentView(R.layout.dialog_contacto2);
		
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		
		// The width change takes effect only once the modified attributes are passed back through
		// setAttributes.
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(lp);
		dialog.setCancelable(true);
		
		// Darkens what is behind the dialog to 80%; FLAG_DIM_BEHIND is what makes the dim amount
		// apply.
		dialog.getWindow().getAttributes().dimAmount = 0.8f;
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/FuturaStd-Bold.ttf");
		
		RelativeLayout modificar = (RelativeLayout) dialog.findViewById(R.id.modificarcon);
		RelativeLayout borrar =(RelativeLayout) dialog.findViewById(R.id.borrarcon);
		
		TextView txtmodificar = (TextView) dialog.findViewById(R.id.txtmodificarcon);
		TextView txtborrar = (TextView) dialog.findViewById(R.id.txtborrarcon);
		
		txtmodificar.setTypeface(font);
		txtborrar.setTypeface(font);
		
		modificar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0)
			{
				// AsyncTask.execute takes varargs, so the id goes in a one-element array that
				// doInBackground reads as params[0].
				String[] parametros = new String[1];
				parametros[0] = contact.getId();
				
				new LoadContactForEditTask().execute(parametros);
				
				dialog.dismiss();
			}
		});
		
		borrar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				Context context = v.getContext();
				
				showDeleteConfirmation(context, contact);
				dialog.dismiss();	
			}
		});
		
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				// Back cancels the dialog; because onKey returns true, every other key is consumed
				// while the dialog is showing.
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					dialog.cancel();
				}
				
				return true;
			}
		});

		dialog.show();
	}

	/* Borrar contactos desde ContentResolver y batchOperations */
	public boolean deleteRawContacts(Context ctx, String contactNumber, String contactName, String contactId)
	{
		// Deletes, in one batch, the Data rows whose CONTACT_ID equals contactId. Returns false
		// when applyBatch throws RemoteException or OperationApplicationException and true
		// otherwise; showDeleteConfirmation uses this route for SIM contacts.
		ContentResolver cr = ctx.getContentResolver();
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		
		try
		{ ops.add(ContentProviderOperation
			.newDelete(ContactsContract.Data.CONTENT_URI)
			.withSelection(ContactsContract.Data.CONTACT_ID + " = ?",new String[] { contactId }).build());
			
			cr.applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (RemoteException e) {
			e.printStackTrace();
			return false;
		} catch (OperationApplicationException e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	public boolean deleteContactByPhone(Context ctx, String contactNumber, String contactName, String contactId)
	{
		// Finds contacts by phone number through PhoneLookup, then deletes the first match whose
		// display name equals contactName ignoring case. The delete goes through its lookup-key
		// URI, so the whole aggregate contact goes. Returns true right after that delete, and
		// false when no row matches or an exception is caught.
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(contactNumber));
		
		ContentResolver cr = ctx.getContentResolver();
		
		Cursor cur = cr.query(uri, null, null, null, null);
		
		try
		{
			if (cur.moveToFirst())
			{
				do
				{
					if (cur.getString(cur.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME)).equalsIgnoreCase(contactName))
					{
						String lookupKey = cur.getString(cur.getColumnIndex(ContactsContract.PhoneLookup.LOOKUP_KEY));
						// A lookup-key URI still resolves to the contact if its row id changes,
						// which a raw id would not.
						Uri uri2 = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
						
						ctx.getContentResolver().delete(uri2, null, null);
						return true;
					}
				} while (cur.moveToNext());
			}
			
		} catch (Exception e)
		{
			System.out.println(e.getStackTrace());
		} finally
		{
			// Runs on every exit path, including the early return true inside the loop, so the
			// cursor is always released.
			if (cur != null)
				cur.close();
		}
		
		return false;
	}
	
	/**
	 * Membership test against the last loaded SIM ids; false when that list is null or empty.
	 */
	public boolean isSimContact(String id)
	{
		return simContactIds != null && simContactIds.size() > 0 && simContactIds.contains(id);
	}
	
	/**
	 * Asks before deleting a contact. Yes reloads the SIM ids and deletes from the provider, by
	 * contact id for a SIM contact or by phone and name otherwise. If contactosHL.xml exists, it
	 * also removes the contact from the file and sets cargarXMLcontactos so the next start reads
	 * the file. It then restarts the activity. No only cancels the dialog.
	 */
	public void showDeleteConfirmation(Context cont, final ContactItem contact)
	{
		final Dialog dialog = new Dialog(cont, R.style.DialogTheme);
		
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		dialog.setContentView(R.layout.dialog_alertaborrado);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(lp);
		dialog.setCancelable(true);
		
		dialog.getWindow().getAttributes().dimAmount = 0.8f;
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/FuturaStd-Bold.ttf");
		
		TextView textomsg = (TextView) dialog.findViewById(R.id.txt);
		
		// Lets a long confirmation text scroll inside the fixed dialog.
		textomsg.setMovementMethod(ScrollingMovementMethod.getInstance());
		textomsg.setTypeface(font);
		textomsg.setText(cont.getResources().getText(R.string.deseaborrarcontacto));
		
		Button si = (Button) dialog.findViewById(R.id.si);
		si.setTypeface(font);
		
		si.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				String contactName = contact.getName();
				String contactId = contact.getId();
				// contactNumber is the first phone, or an empty string when there is none, for the
				// phone lookup in deleteContactByPhone.
				String contactNumber;
				
				// Size is checked before get(0), so a contact with no phones does not throw
				// IndexOutOfBoundsException.
				if (contact.getPhones().size() == 0 || contact.getPhones().get(0) == null || contact.getPhones().get(0).equalsIgnoreCase(""))
					contactNumber = "";
				else
					contactNumber = contact.getPhones().get(0);
				
				if (contact.getName().equalsIgnoreCase(null) || contact.getName().equalsIgnoreCase(""))
					contactName = "";
				
				// cargar los ids de contactos a localizar
				simContactIds = LauncherUtils.getSimContactIds(v.getContext());
				
				if (isSimContact(contactId))
				{
					deleteRawContacts(v.getContext(), contactNumber, contactName, contactId);
				} else
				{
					deleteContactByPhone(v.getContext(), contactNumber, contactName, contactId);
				}
				
				// Same file that LoadContactsFromFileTask opens with openFileInput.
				String rutacompleta = getFilesDir() + "/" + "contactosHL.xml";
				File fp = new File(rutacompleta);
				boolean fexiste = false;
				
				if (fp.exists())
				{
					fexiste = true;
				}
				
				if (fexiste)
				{
					Document contactDocument = LauncherUtils.parseContactsXml(fp);
					
					// borrar contacto. An unreadable list was dropped instead, so the restarted
					// activity rebuilds it from the provider.
					if (contactDocument != null)
					{
						removeContactById(contactDocument, contactId);
						
						try
						{
							LauncherUtils.saveContactsXml(v.getContext(), contactDocument);
						} catch (TransformerException e)
						{
							e.printStackTrace();
						}
					}
					
					// Guardar preferencia de recarga de archivo de contactos
					SharedPreferences prefs = getApplicationContext().getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("cargarXMLcontactos", true);
					editor.commit();
				}
				
				dialog.dismiss();
				
				// Finishing and restarting with the same intent reruns onCreate and a load task,
				// so the deleted contact disappears from the list.
				finish();
				
				startActivity(getIntent());
			}
		});
		
		Button no = (Button) dialog.findViewById(R.id.no);
		no.setTypeface(font);
		
		no.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				dialog.cancel();
			}
		});
		
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					dialog.cancel();
				}
				
				return true;
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Queries every contact from the provider. For each one flagged as having a phone number, a
	 * second query collects all its numbers. Only contacts whose first number is non-null and
	 * non-empty are returned, so contacts without phones are dropped. The count returned is stored
	 * as numcontactos in LauncherPrefs, or 0 when the provider has no rows. It is called from
	 * LoadContactsTask's background thread because of the per-contact queries.
	 */
	public ArrayList<ContactItem> loadContacts()
	{
		ContactItem contact;
		
		ContentResolver cr = getContentResolver();
		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		
		ArrayList<ContactItem> contacts = new ArrayList<ContactItem>();
		
		if (cur.getCount() > 0)
		{
			String id = "";
			String name = "";
			Cursor pcur;
			String imageUri = "";
						
			while (cur.moveToNext())
			{
				contact = new ContactItem();
				
				id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
				
				// ID del contacto
				contact.setId(id);
				
				// Nombre del contacto
				name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));								
				contact.setName(name);
				
				// Imagen del contacto
				imageUri = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));				
				
				//numero de telefonos
				String hasPhoneNumber = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
				
				// HAS_PHONE_NUMBER is read as a string and parsed; a value above 0 means the
				// contact has at least one number.
				if (Integer.parseInt(hasPhoneNumber) > 0)
				{
					// Recuperar telefonos
					String number = "";
					
					pcur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
						new String[]{id}, null);
					
					ArrayList<String> phonesList = new ArrayList<String>();
					
					while (pcur.moveToNext())
					{
						number = pcur.getString(pcur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						phonesList.add(number);
					}
					
					contact.setPhones(phonesList);
					
					pcur.close();
				}

				
				// Condicion para verificar que la imagen exista
				if (imageUri != null)
				{
					contact.setPhotoUri(imageUri);
				}
				
				if (contact.getPhones() != null && contact.getPhones().size() != 0)
				{
					if (contact.getPhones().get(0) != null)
					{
						if (!contact.getPhones().get(0).equalsIgnoreCase(""))
							contacts.add(contact);
					}
				}
			}
			
			// Counts kept contacts, not provider rows: with 10 provider contacts of which 3 have
			// no phone, numcontactos becomes 7.
			SharedPreferences prefs = getApplicationContext().getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			
			editor.putInt("numcontactos", contacts.size());
			editor.commit();
			
		} else
		{
			SharedPreferences prefs = getApplicationContext().getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			
			editor.putInt("numcontactos", 0);
			editor.commit();
		}
		// The cursor is closed after either branch, since both fall through to here.
		cur.close();
		
		return contacts;
		
	}
	/**
	 * Both the add and edit screens are started with request code 1. Any RESULT_OK restarts this
	 * activity to reload the list, and any other result leaves the list as it is.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == Activity.RESULT_OK)
		{
			finish();
			startActivity(getIntent());
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Must come before setContentView, or requesting the window feature fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_lista_contactos);
		appContext = this; // cargando contexto para usar fuera del oncreate
		
		contacts = new ArrayList<ContactItem>();
		contactsListView = (ListView) findViewById(R.id.listacontactos);

		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/FuturaStd-Bold.ttf");

		addContactLayout = (RelativeLayout) findViewById(R.id.addcontacto);
		addContactText = (TextView) findViewById(R.id.txtaddcontacto);
		
		addContactText.setTypeface(font);

		// revisar si la variable de creacion del xml de contacto existe 
		// y si se ejecuto una vez esta aplicacion
		
		// Chequear contenido de preferencias para el xml de contactos
		SharedPreferences prefs = getApplicationContext().getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE);
		// Set after a successful file write or a file-backed delete; it means contactosHL.xml can
		// be trusted as the list source.
		boolean cargarxmlcontactos = prefs.getBoolean("cargarXMLcontactos", false);
		
		String rutacompleta = getFilesDir() + "/" + "contactosHL.xml";
		boolean fexiste = LauncherUtils.fileExists(rutacompleta);
		boolean archivonovacio = false;
		
		if (fexiste)
		{
			// Size is checked only for a file that exists. An empty file, for example one written
			// when building the XML failed, forces a provider reload.
			archivonovacio = LauncherUtils.isFileNonEmpty(rutacompleta);
		}
		
		// Example: the flag is true but the file is empty, so LoadContactsTask runs and rewrites
		// the file from the provider.
		if (cargarxmlcontactos && fexiste && archivonovacio )
		{
			//cargar basado en el archivo
			String[] parametros = new String[0];				
			new LoadContactsFromFileTask().execute(parametros);
		}
		else 
		{
			//cargar el actual estilo
			String[] parametros = new String[0];		
			new LoadContactsTask().execute(parametros);
		}
				
		/*Eventos Listas de contactos*/
		contactsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// se cargan los datos del contacto seleccionado
				showContactOptions(view.getContext(), contacts.get(position));
			}
		});
		
		addContactLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0)
			{
				Intent intent = new Intent(ListaContactosActivity.this, AnhadirContactoActivity.class);
				intent.putExtra("numerotel", "");
				// Request code 1 plus a RESULT_OK from the add screen triggers the restart in
				// onActivityResult.
				startActivityForResult(intent, 1);
			}
		});
	}
	
	/**
	 * Loads from the provider off the main thread, then on the main thread sorts, shows the list
	 * and saves it to contactosHL.xml. After a successful write it sets cargarXMLcontactos so the
	 * next onCreate reads the file instead. doInBackground always returns true, so an empty result
	 * just leaves the list without an adapter and the file unchanged.
	 */
	public class LoadContactsTask extends AsyncTask<String, Integer, Boolean>{

		Dialog progressDialog;
		
		@Override
		protected Boolean doInBackground(String... arg0)
		{			
			contacts = loadContacts();
			
			// cargar los ids de contactos a localizar
			simContactIds = LauncherUtils.getSimContactIds(appContext);

			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result)
		{
			if (result)
			{
				if (contacts!= null && contacts.size() > 0)
				{
					// Sorting happens before both the adapter and the XML are built, so row order
					// and file order match.
					Collections.sort(contacts);

					contactListAdapter = new ContactAdapter(ListaContactosActivity.this, contacts, simContactIds);
					contactsListView.setAdapter(contactListAdapter);
					
					String xmlString = ""; 
					
					try
					{								
						// Construyendo el xml
						xmlString = buildContactsXml(contacts);
					} catch (IllegalArgumentException e)
					{
						e.printStackTrace();
					} catch (IllegalStateException e)
					{
						e.printStackTrace();
					} catch (IOException e)
					{
						e.printStackTrace();
					}
					
					// Escribiendo el archivo
					boolean success = LauncherUtils.writeFile(appContext, xmlString, "contactosHL.xml");
					
					if (success)
					{
						// Guardar preferencia de creacion del xml de contactos
						SharedPreferences prefs = getApplicationContext().getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean("cargarXMLcontactos", true);
						editor.commit();
					}
				}
			} else
			{
				Log.i("ListaContactosActivity", "Fallo Asynctask en recopilacion de contactos");
				Toast.makeText(appContext,
						appContext.getResources().getText(R.string.problemalistacontactos), Toast.LENGTH_LONG).show();
			}
			
			// onPreExecute opened this dialog before doInBackground ran, so it is non-null here.
			if (progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
		}

		@Override
		protected void onPreExecute()
		{			
			progressDialog = LauncherUtils.showInfoDialog(appContext,appContext.getResources()
					.getText(R.string.recopilandodatos).toString());
			
		}
	}
	
	// cargando contactos desde xml guardado
	
	public class LoadContactsFromFileTask extends AsyncTask<String, Integer, Boolean>{
		
		Dialog progressDialog;
		
		@Override
		protected Boolean doInBackground(String... arg0)
		{			
			// Parses the saved file; success stays false only on IOException, which onPostExecute
			// reports with a toast. This path shows the list with ContactSimAdapter, which is
			// built without simContactIds.
			ContactsXmlParser contactsParser = new ContactsXmlParser();
			boolean success = false;
			
			try
			{
				contacts = contactsParser.parse(openFileInput("contactosHL.xml"));
				success = true;
			} catch (IOException e)
			{
				e.printStackTrace();
			}
						
			return success;
		}
		
		@Override
		protected void onPostExecute(Boolean result)
		{
			if (result)
			{
				if(contacts!= null && contacts.size() > 0)
				{
					Collections.sort(contacts);
					contactFileAdapter = new ContactSimAdapter(ListaContactosActivity.this, contacts);
					contactsListView.setAdapter(contactFileAdapter);
				}
			} else
			{
				Log.i("ListaContactosActivity", "Fallo Asynctask en recopilacion de contactos");
				Toast.makeText(appContext,
						appContext.getResources().getText(R.string.problemalistacontactos), Toast.LENGTH_LONG).show();
			}
			
			if (progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
		}
		
		@Override
		protected void onPreExecute()
		{			
			progressDialog = LauncherUtils.showInfoDialog(appContext,appContext.getResources()
					.getText(R.string.recopilandodatos).toString());
			
		}
	}
	
	/**
	 * Reloads one contact by id with LauncherUtils.getContactsById, together with the SIM ids,
	 * then opens ModificarContactoActivity with the contact's fields as extras and request code 1,
	 * so a RESULT_OK restarts this activity. A null or empty result shows the error toast instead.
	 */
	public class LoadContactForEditTask extends AsyncTask<String, Integer, Boolean>{

		Dialog progressDialog;
		
		@Override
		protected Boolean doInBackground(String... params)
		{
			// Id taken from the one-element array built in showContactOptions.
			String contactId = params[0];
			
			loadedContacts = LauncherUtils.getContactsById(appContext, contactId);
			
			// cargar los ids de contactos a localizar
			simContactIds = LauncherUtils.getSimContactIds(appContext);

			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result)
		{
			if (result && loadedContacts!= null && loadedContacts.size() > 0)
			{
				selectedContact = loadedContacts.get(0);
				
				if (isSimContact(selectedContact.getId()))
				{
					selectedContact.setOnSim(true);
				}

				Intent intent = new Intent(ListaContactosActivity.this,ModificarContactoActivity.class);
				
				// The image extra is added only for a non-empty photo URI.
				if (selectedContact.getPhotoUri() != null && !selectedContact.getPhotoUri().equalsIgnoreCase(""))
					intent.putExtra("image", selectedContact.getPhotoUri());
				
				// onSim is set both ways, so the essim extra follows the SIM ids just loaded, not
				// any earlier state of the item.
				if (isSimContact(selectedContact.getId()))
				{
					selectedContact.setOnSim(true);
				}
				else
				{
					selectedContact.setOnSim(false);
				}
				
				intent.putExtra("essim", selectedContact.isOnSim());
				
				intent.putExtra("id", selectedContact.getId());
				
				intent.putExtra("nombre", selectedContact.getName());
				
				intent.putStringArrayListExtra("numeros", selectedContact.getPhones());
				
				intent.putStringArrayListExtra("mails", selectedContact.getEmails());
				
				intent.putStringArrayListExtra("direcciones2", selectedContact.getAddresses());
				
				startActivityForResult(intent, 1);					
			} else
			{
				Log.i("Fallo ContactoActivity", "Fallo Asynctask en recopilacion de datos contactos");
				Toast.makeText(appContext,
						appContext.getResources().getText(R.string.problemalistacontactos), Toast.LENGTH_LONG).show();
			}
			
			if (progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
		}
		
		@Override
		protected void onPreExecute()
		{			
			progressDialog = LauncherUtils.showInfoDialog(appContext,appContext.getResources()
					.getText(R.string.recopilandodatos).toString());
			
		}
	}
}
