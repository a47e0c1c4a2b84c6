/*
 * Edits one existing phone contact whose id, name, numbers, emails, addresses, photo uri and SIM
 * flag arrive as intent extras. onCreate binds the views, loadIntentData fills them, and the save
 * button validates the fields, writes the changes to the Contacts provider in one applyBatch, then
 * patches the same contact in the app's contactosHL.xml copy. A new photo comes from the camera or
 * the gallery, passes through startCrop (and an external crop app when one exists), and ends in
 * the bitmap field that the save step compresses. For SIM contacts the email field and photo are
 * off and only the name and first phone are written.
 */
package com.beltelio.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ModificarContactoActivity extends Activity {

	EditText nombre;
	ImageView fondorel;
	ImageView imagen;
	EditText telefono;
	EditText email;
	EditText direccion;
	Button guardar;
	/**
	 * Contact id from the "id" extra; used as the selection argument of the provider queries and
	 * to find the matching contacto element in the xml.
	 */
	String contactId;
	/**
	 * Photo to be saved: the unscaled picture loaded from the "image" extra, or the result of a
	 * crop; stays null when the contact had no photo and none was chosen.
	 */
	Bitmap bitmap=null;
	/**
	 * Set from the "numeros" extra on each load; static, so it is shared by all instances. Only
	 * its first entry is shown and edited.
	 */
	public static ArrayList<String> listtelefono2;
	/**
	 * Uri of the picture being cropped: the camera's temporary jpg from launchCamera, or the
	 * gallery item returned to onActivityResult. Read by startCrop and by the crop result
	 * handling, and cleared when the crop chooser is cancelled.
	 */
	private Uri mImageCaptureUri;
	ArrayList<String> direcciones;
	public static ArrayList<String> listemail;

	/**
	 * Read from the "essim" extra in loadIntentData; onCreate checks it only after that call to
	 * hide the email field, and the photo click and the save step branch on it.
	 */
	Boolean essim = false;
	Typeface typeface; 

	/**
	 * Request codes that onActivityResult switches on.
	 */
	static final int REQUEST_IMAGE_CAPTURE = 1;
	static final int REQUEST_IMAGE_CROP = 2;
	static final int REQUEST_IMAGE_PICK = 3;

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Any result other than RESULT_OK, including a cancelled camera, picker or crop, is
		// ignored.
		if (resultCode != RESULT_OK) return;
		
		switch (requestCode) {
		
		
		// A gallery pick carries its image uri in data; with no break it falls into the capture
		// case, so both sources go through startCrop. The camera case needs no data because
		// launchCamera already stored the file uri.
		case REQUEST_IMAGE_PICK:
			
			mImageCaptureUri = data.getData();
			// la imagen de la galería se recorta igual que la de la cámara
		case REQUEST_IMAGE_CAPTURE:
			
			startCrop();
			
			break;
		// The crop app was asked for "return-data", so the cropped bitmap comes back as the "data"
		// extra rather than as a file.
		case REQUEST_IMAGE_CROP:
			
			Bundle extras = data.getExtras();

			if (extras != null) {
					
					bitmap = extras.getParcelable("data");
					
					imagen.setImageBitmap(bitmap);
					
					
					

			}
			// Afterwards the picture under mImageCaptureUri is removed when its path exists as a
			// file, as the camera's temporary jpg does.
			File f = new File(mImageCaptureUri.getPath());
			
			if (f.exists()) {
				f.delete();
			}
			
			break;

		}

	}	
	
	/**
	 * Crops the picture at mImageCaptureUri to a square, choosing the way by counting the
	 * activities that answer the crop action: it crops in place when there are none, starts the
	 * only one directly, or lets the user pick from a dialog when several exist. Each started crop
	 * reports back under REQUEST_IMAGE_CROP.
	 */
	@SuppressWarnings("unchecked")
	private void startCrop() {
		
		final ArrayList<CropOption> cropOptions = new ArrayList<CropOption>();
		
		
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setType("image/*");
		
		List<ResolveInfo> list = getPackageManager().queryIntentActivities( intent, 0 );
		
		int size = list.size();
		
		if (size == 0) {
			// Without a crop app the picture is cut to the same 600 x 600 square here
			try {
				// extractThumbnail scales and center-crops, e.g. a 1200 x 1600 photo is scaled to
				// 600 x 800 and its middle 600 rows are kept. An IOException leaves bitmap and the
				// image view unchanged.
				bitmap = ThumbnailUtils.extractThumbnail(MediaStore.Images.Media.getBitmap(getContentResolver(), mImageCaptureUri), 600, 600);
				imagen.setImageBitmap(bitmap);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			intent.setData(mImageCaptureUri);
			
			// Requests a 600 x 600 output at aspect 1:1 with scaling, the same square size the
			// in-place fallback produces.
			intent.putExtra("outputX", 600);
			intent.putExtra("outputY", 600);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("scale", true);
			intent.putExtra("return-data", true);
			
			if (size == 1) {
				// Copies the prepared intent and makes it explicit for the single resolved
				// activity.
				Intent i 		= new Intent(intent);
				ResolveInfo res	= list.get(0);
				
				i.setComponent( new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
				
				startActivityForResult(i, REQUEST_IMAGE_CROP);
			} else {
				// Each resolved crop activity becomes one CropOption with its app label, icon and
				// an explicit copy of the intent; the dialog's item position indexes straight into
				// cropOptions.
				for (ResolveInfo res : list) {
					final CropOption co = new CropOption();
					
					co.title 	= getPackageManager().getApplicationLabel(res.activityInfo.applicationInfo);
					co.icon		= getPackageManager().getApplicationIcon(res.activityInfo.applicationInfo);
					co.appIntent= new Intent(intent);
					
					co.appIntent.setComponent( new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
					
					cropOptions.add(co);
				}
	
				
	
				
				
				ResolveAdapter adapter = new ResolveAdapter(getApplicationContext(), cropOptions);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getResources().getText(R.string.apprecorte));
				builder.setAdapter( adapter, new DialogInterface.OnClickListener() {
					public void onClick( DialogInterface dialog, int item ) {
						startActivityForResult( cropOptions.get(item).appIntent, REQUEST_IMAGE_CROP);
					}
				});
				
				// Cancelling the chooser removes the camera's file, as a finished crop does, and
				// clears the uri. A gallery picture names no local file and stays.
				builder.setOnCancelListener( new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel( DialogInterface dialog ) {
						
						if (mImageCaptureUri != null ) {
							new File(mImageCaptureUri.getPath()).delete();
							mImageCaptureUri = null;
						}
					}
				} );
				
				AlertDialog alert = builder.create();
				
				
				
				alert.show();
			}
		}
	}	
	
	/**
	 * Views are bound before loadIntentData, which writes into them, and essim is only set by that
	 * call, so its check must stay below it. The typeface is loaded first because loadIntentData
	 * also applies it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_borrar_contacto);
		
		 typeface = Typeface.createFromAsset(getAssets(), "fonts/FuturaStd-Bold.ttf");
		
		fondorel  = (ImageView)findViewById(R.id.fondorelativo);
		imagen    = (ImageView)findViewById(R.id.imagencont);
		nombre    = (EditText)findViewById(R.id.nombrecont);
		telefono  = (EditText)findViewById(R.id.telefono2);	
		email     = (EditText)findViewById(R.id.email2);
		direccion = (EditText)findViewById(R.id.direccion);
		guardar   = (Button)findViewById(R.id.guardar);
		
		nombre.setTypeface(typeface);
		telefono.setTypeface(typeface);
		email.setTypeface(typeface);
		direccion.setTypeface(typeface);
		guardar.setTypeface(typeface);
		
		loadIntentData();
		// The address field is filled by loadIntentData but hidden here, and its value is passed
		// to neither update method.
		this.direccion.setVisibility(View.GONE);
		// Same pattern on each field: a tap deletes the last character, e.g. "Ana" becomes "An",
		// and an empty field is left alone.
		direccion.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Editable texto = direccion.getText();
				int subtextIndex = direccion.getText().length();
				if (subtextIndex > 0)
					texto.delete(subtextIndex - 1, subtextIndex);
				
			}
		});		
		
		// A long press empties the field; returning false lets the default long-press handling
		// still run.
		direccion.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				
				direccion.setText("");
				
				return false;
			}
		});	
		
		if (essim){
			email.setVisibility(View.GONE);
		}
		
		nombre.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping resets the red borde2 outline that a failed save puts on this field.
				nombre.setBackgroundResource(R.drawable.bordebtn);
				
				Editable texto = nombre.getText();
				int subtextIndex = nombre.getText().length();
				if (subtextIndex > 0)
					texto.delete(subtextIndex - 1, subtextIndex);
				
			}
		});	
		
		nombre.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				
				nombre.setText("");
				
				return false;
			}
		});
		
		telefono.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				telefono.setBackgroundResource(R.drawable.bordebtn);
				
				Editable texto2 = telefono.getText();
				int subtextIndex2 = telefono.getText().length();
				if (subtextIndex2 > 0)
					texto2.delete(subtextIndex2 - 1, subtextIndex2);
				
			}
		});		
		
		telefono.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				
				telefono.setText("");
				
				return false;
			}
		});
		
		
		email.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				email.setBackgroundResource(R.drawable.bordebtn);
				
				Editable texto3 = email.getText();
				int subtextIndex3 = email.getText().length();
				if (subtextIndex3 > 0)
					texto3.delete(subtextIndex3 - 1, subtextIndex3);
				
			}
		});	
		
		email.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				
				email.setText("");
				
				return false;
			}
		});	
		
		
		guardar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Inputs are trimmed, so a field of spaces counts as empty. Name and phone are
				// required; the email may be empty but otherwise must pass isValidEmail.
				String difnombre = nombre.getText().toString().trim();
				String diftel = telefono.getText().toString().trim();
				String difmail = email.getText().toString().trim();
				String difdireccion = direccion.getText().toString().trim();
				
				if (isEmpty(difnombre) || isEmpty(diftel) || (!isEmpty(difmail) && !isValidEmail(difmail))) {
					// Only one field is flagged, checked in the order name, email, phone. E.g.
					// name "Ana", phone "", email "x": the phone is empty, so the else-if fails
					// and the phone is outlined; with phone "600" instead, the email is outlined.
					if (isEmpty(difnombre)) {
						nombre.setBackgroundResource(R.drawable.borde2);
						LauncherUtils.showTimedDialog(v.getContext(),v.getContext().getResources().getString(R.string.faltancamposobligatorios), R.drawable.muerte,2000);
					}else if (!isEmpty(diftel)) {
						email.setBackgroundResource(R.drawable.borde2);
						LauncherUtils.showTimedDialog(v.getContext(),v.getContext().getResources().getString(R.string.emailincorrecto), R.drawable.muerte,2000);
					}else {
						telefono.setBackgroundResource(R.drawable.borde2);
						LauncherUtils.showTimedDialog(v.getContext(),v.getContext().getResources().getString(R.string.faltancamposobligatorios), R.drawable.muerte,2000);
					}
				}else {
					 // Empty email and address become a single space; updateContact only skips an
					 // email equal to "", so an empty email field writes a space.
					 if(isEmpty(difmail)){difmail=" ";}
					 if(isEmpty(difdireccion)){difdireccion=" ";}
					 // SIM contacts take the name-and-phone update only; others also update email
					 // and photo.
					 boolean modificado;
					 if(!essim){
						 modificado=updateContact(difnombre, diftel, difmail, contactId, bitmap);
					 }else{
						 modificado=updateNameAndPhone(difnombre, diftel, contactId);
					 }
					 if (modificado) {
						 //ACTUALIZAR EL XML
						 
						 String idfoto = getPhotoUri(v.getContext(), contactId);
						 
						 // The xml copy is patched only when it already exists; nothing is created
						 // here when it is absent.
						 File contactsFile = new File(getFilesDir() + "/contactosHL.xml");
						 
						 if (contactsFile.exists()) {
							 // el xml de contactos existe, se actualiza en él el contacto modificado
							 Document dom = LauncherUtils.parseContactsXml(contactsFile);
							 
							 // An unreadable list was dropped, so the next opening rebuilds
							 // it from the phone's contacts
							 if (dom != null) {
								 updateContactXml(v.getContext(), dom, contactId, difnombre, diftel, idfoto);
								 
								 try {
									LauncherUtils.saveContactsXml(v.getContext(), dom);
								} catch (TransformerException e) {
									e.printStackTrace();
								}
							 }
						 }
						 
						LauncherUtils.showTimedDialogThenFinish(v.getContext(), v.getContext().getResources().getString(R.string.contactomodif), R.drawable.vida, 2000,ModificarContactoActivity.this);
						// RESULT_OK with an empty Intent is set on both outcomes.
						Intent data = new Intent();
						setResult(Activity.RESULT_OK,data);
					 }else {
						LauncherUtils.showTimedDialogThenFinish(v.getContext(), v.getContext().getResources().getString(R.string.nomodif), R.drawable.muerte, 2000,ModificarContactoActivity.this);
						Intent data = new Intent();
						setResult(Activity.RESULT_OK,data);
					}
				}
			}
		});
		
		// SIM contacts get a five-second notice instead of the photo dialog.
		imagen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (essim) {
					LauncherUtils.showTimedDialog(v.getContext(),v.getContext().getResources().getString(R.string.noimagensim), R.drawable.muerte,5000);
				}else {
					showPhotoDialog(v.getContext());
				}
			}
		});
		
		
		
	}
	
	/**
	 * Fills the views from the intent extras and sets essim, bitmap, the static number and email
	 * lists, direcciones and contactId. Each list shows only its first non-null entry, trimmed,
	 * with the cursor placed at its end. Must run after the views are bound in onCreate.
	 */
	public void loadIntentData(){
		
		
		essim=getIntent().getBooleanExtra("essim", false);
		if (essim) {
			imagen.setImageResource(R.drawable.icono_contactosim);
		}else {
			// With a non-empty "image" uri the picture is loaded; a failing load leaves original
			// null and the view keeps its layout image.
			if (getIntent().getStringExtra("image") != null && !getIntent().getStringExtra("image").equalsIgnoreCase("")) {
				Bitmap original=null;
					try {
						original = MediaStore.Images.Media.getBitmap(getContentResolver(),
								Uri.parse(getIntent().getStringExtra("image")));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					if (original != null) {
						// Only the displayed copy is scaled to 600 x 600, without keeping the
						// aspect ratio; the bitmap field keeps the full-size original for saving.
						Bitmap bitmap = Bitmap.createScaledBitmap(original, 600, 600, false);
						imagen.setImageBitmap(bitmap);
					}
					
					this.bitmap = original;
			}else {
				imagen.setImageResource(R.drawable.icono_contacto);
			}	
		}
		
		
		
		String nombreaux=getIntent().getStringExtra("nombre");
		
		
		if (nombreaux != null) {
			nombre.setTypeface(typeface);
			nombre.setText(nombreaux);
			nombre.setSelection(nombreaux.length());
		}
		
		listtelefono2 = getIntent().getStringArrayListExtra("numeros");
		telefono.setTypeface(typeface);
		if (listtelefono2 !=null) {
			if (listtelefono2.size()>0) {
				if (listtelefono2.get(0) != null) {
					telefono.setText(listtelefono2.get(0).trim());
					telefono.setSelection(listtelefono2.get(0).trim().length());
				}
			}
		}
		
		listemail = getIntent().getStringArrayListExtra("mails");
		email.setTypeface(typeface);
		if (listemail !=null) {
			if (listemail.size()>0) {
				if (listemail.get(0) != null) {
					email.setText(listemail.get(0).trim());
					email.setSelection(listemail.get(0).trim().length());
				}
			}
		}
		
		direcciones = getIntent().getStringArrayListExtra("direcciones2");
		
		if (direcciones !=null) {
			if (direcciones.size()>0) {
				if (direcciones.get(0) != null) {
					direccion.setText(direcciones.get(0).trim());
					direccion.setSelection(direcciones.get(0).trim().length());
				}
			}
		}
		
		
		// A missing "id" leaves contactId null; hasPhoto then throws in Long.parseLong and
		// updateContact returns false through its catch.
		contactId=getIntent().getStringExtra("id");
		
	
				
	}
	
	/**
	 * Shows each CropOption as an icon and app-name row in the crop chooser; rows are inflated
	 * from crop_selector and reused through convertView.
	 */
	public class ResolveAdapter extends ArrayAdapter<CropOption> {
		private ArrayList<CropOption> 	items;
		private LayoutInflater inflater;
		
		public ResolveAdapter( Context context, ArrayList<CropOption> items ) {
			super( context, R.layout.crop_selector, items );
			this.items 		= items;
			inflater		= LayoutInflater.from(context);
		}
		
		@Override
		public View getView( int position, View convertView, ViewGroup parent ) {
			if( convertView == null ) {
				convertView = inflater.inflate(R.layout.crop_selector, null );
			}
			CropOption item = items.get(position);
			if( item != null ) {
				
				ImageView icono = (ImageView) convertView.findViewById( R.id.iv_icon );
				icono.setImageDrawable(item.icon);
				((TextView) convertView.findViewById( R.id.tv_name )).setText(item.title);
				
				return convertView;
			}
			
			// A null item yields a null row.
			return null;
		}
	}		
	
	/**
	 * One crop activity offered in the chooser: its label, its icon and the explicit intent that
	 * startCrop launches when it is tapped.
	 */
	public class CropOption {
		public CharSequence title;
		public Drawable 	icon;
		public Intent 		appIntent;
	}	
	
	public static boolean isValidEmail(String target) {
	    Pattern emailPattern = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$", Pattern.CASE_INSENSITIVE);
	    Matcher matcher = emailPattern.matcher(target);
	    return matcher.matches();
	}
	
	/**
	 * Checks length only; callers pass trimmed text. A null argument throws.
	 */
	private boolean isEmpty(String etText) {
	    if (etText.length() == 0)
	        return true;
	    else
	    	return false;
	}

	/**
	 * Looks up the contact by _ID and returns its PHOTO_URI column, or "" when no contact has that
	 * id.
	 */
	public static String getPhotoUri(Context context,String contactId) {
	    String uristr = "";
	    
	    ContentResolver resolver = context.getContentResolver();
	    String select = ContactsContract.Contacts._ID + " = ?";
	    
	    Cursor cursor = resolver.query( ContactsContract.Contacts.CONTENT_URI,null,select, new String[]{contactId}, 
	        null);
	    
	    if(cursor.getCount() > 0){
	        if(cursor.moveToNext()){
	            uristr = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
	        }
	        
	        cursor.close();
	        
	    } else {
	    	cursor.close();
	    	return "";
	    }
	    
	    
	    
	    return uristr;
	}
	
	/**
	 * Updates every "contacto" whose first "id" child equals id. Each contacto needs an "id"
	 * child, and a matching one also needs "nombre", or a NullPointerException is thrown. A missing
	 * "imagenuri" (appendContact leaves it out for a contact without photo) is added. Only the
	 * first "tel" inside the first "telefs" changes, and further numbers are kept.
	 */
	public static void updateContactXml(Context contxt,Document dom,String id,String nombre,String tel,String imageuri) {
		
		NodeList contactos = dom.getElementsByTagName("contacto");
		
		for(int i = 0; i < contactos.getLength();i++){
			
			Element e = (Element) contactos.item(i);
			
			// getElementsByTagName searches all descendants, so this is the first "id" anywhere
			// inside the contacto in document order.
			Element cid = (Element)e.getElementsByTagName("id").item(0);
			
			// The loop does not stop at a match, so duplicate entries with the same id are all
			// updated.
			if (cid.getTextContent().equals(id)) {
				
				Element cnombre = (Element)e.getElementsByTagName("nombre").item(0);
				cnombre.setTextContent(nombre);
				
				Element cimageuri = (Element)e.getElementsByTagName("imagenuri").item(0);
				if (cimageuri == null) cimageuri = (Element) e.appendChild(dom.createElement("imagenuri"));
				cimageuri.setTextContent(imageuri);
				
				// A contacto with no "telefs", or with no "tel" inside it, keeps its numbers as
				// they are; no number is added.
				NodeList telefs = e.getElementsByTagName("telefs");
				
				if (telefs != null && telefs.getLength() > 0) {
					Element telefsElement = (Element)telefs.item(0);
					
					NodeList teles = telefsElement.getElementsByTagName("tel");
					
					if (teles != null && teles.getLength() > 0) {
						Element ctel = (Element)teles.item(0);
						ctel.setTextContent(tel);
					}
					
				}
				
			}
		}
		
	}
		
	
	
	/**
	 * Updates only the display name and phone rows of a contact in one applyBatch. Each selection
	 * matches by contact id and mimetype, so every phone row of the contact, across all its raw
	 * contacts, gets the same number. Any exception is logged and returns false.
	 */
	public boolean updateNameAndPhone(String nombre,String telefono,String id){
		try {
			
			ContentResolver cr = getContentResolver();

			String where1 = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
			
		    String where2 = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";


		    ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		   
		    
		        if(!nombre.equals("")){
		        operations.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
		        .withSelection(where2, new String[] {id, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE})
		        .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, nombre)
		        .build());
		        }
		        if(!telefono.equals("")){
		        operations.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
		        .withSelection(where1, new String[] {id, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE})
		        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, telefono)
		        .build());
		        }
		    
		    cr.applyBatch(ContactsContract.AUTHORITY, operations);
		    return true;
		    
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("primuxlauncher", ""+e.toString());
			return false;
		}
	
	}

	/**
	 * Builds email, name and phone updates plus one photo operation into a single applyBatch, with
	 * the same contact-id-and-mimetype selections as updateNameAndPhone; any exception returns
	 * false and the caller shows the not-modified message.
	 */
	public boolean updateContact(String nombre,String telefono,String email,String id,Bitmap foto){
		try {
			
			ContentResolver cr = getContentResolver();

			String where0 = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
			String where1 = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
			String where2 = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
			
		    
		    ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		    
		        if(!email.equals("")){
		        operations.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
		        .withSelection(where0, new String[] {id, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE})
		        .withValue(ContactsContract.CommonDataKinds.Email.DATA, email)
		        .build());
		        }        
		        if(!nombre.equals("")){
		        operations.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
		        .withSelection(where2, new String[] {id, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE})
		        .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, nombre)
		        .build());
		        }
		        if(!telefono.equals("")){
		        operations.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
		        .withSelection(where1, new String[] {id, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE})
		        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, telefono)
		        .build());
		        }
		    	    
		    // Existing photo rows are overwritten in place; without one, a new Photo data row is
		    // inserted under the contact's first raw contact, because an insert needs a
		    // RAW_CONTACT_ID rather than a CONTACT_ID.
		    if(!hasPhoto(id, this)){
		    	
		    	
		    	Cursor c = cr.query(ContactsContract.RawContacts.CONTENT_URI, null,
		    	        ContactsContract.RawContacts.CONTACT_ID + "=?", new String[]{id}, null);
                // When the contact has no raw contact the insert is skipped and the batch goes
                // ahead without a photo.
                if (c.moveToFirst()) {
                    int rawContactId = c.getInt(c.getColumnIndex(ContactsContract.RawContacts._ID));
                    if (rawContactId > -1) {
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        // JPEG at quality 80; when foto is null the stream stays empty and an
                        // empty byte array is written.
                        if (foto!=null) {
                        	foto.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                        }
                        operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
            	   		     .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
            	   		     .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
            	   		     .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, bos.toByteArray())
            	   		     .build());
                    }
                }
                c.close();
		    }else{
				    
				    // An exception while building this update is printed and the batch still runs
				    // without the photo operation.
				    try {
				    	ByteArrayOutputStream bos = new ByteArrayOutputStream();
				    	
				    	if (foto != null) {
				    		foto.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				    	}
			    	    
			    	    operations.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
			    	       .withSelection(ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
			    	       new String[]{id, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE})
			    	        .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, bos.toByteArray())
			    	        .build());
	    	        
			    	        
			    	} catch (Exception e) {
			    	    e.printStackTrace();
			    	}
		    }
		    cr.applyBatch(ContactsContract.AUTHORITY, operations);
		    return true;
		    
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	
	}
	
	/**
	 * Full-screen, title-less dialog over an 80% dim with two choices, camera and gallery; each
	 * starts its activity and then closes the dialog.
	 */
	public void showPhotoDialog(Context context){
		
		final Dialog dialog = new Dialog(context,R.style.DialogTheme2);
		// requestFeature must come before setContentView, which adds the window content.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		dialog.setContentView(R.layout.dialog_imagen);
		dialog.setCancelable(true);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams dialogParams = dialog.getWindow().getAttributes();
		dialogParams.dimAmount = 0.80f;
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		ImageView camara = (ImageView) dialog.findViewById(R.id.camara);
		ImageView galeria = (ImageView) dialog.findViewById(R.id.galeria);
		TextView titulo = (TextView)dialog.findViewById(R.id.titulo);
		titulo.setTypeface(typeface);
		
		
		camara.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				launchCamera();
				
				dialog.dismiss();

			}
		});
		
		galeria.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pickImage();
				dialog.dismiss();

			}
		});

		dialog.show();
		
	}
	
	/**
	 * Names a new temporary jpg on external storage after the current time in milliseconds, stores
	 * its uri in mImageCaptureUri inside the putExtra call, and asks the camera to write the full
	 * picture there. When no camera app exists the exception is printed and nothing else happens,
	 * but mImageCaptureUri already points at the unwritten file.
	 */
	private void launchCamera(){
		
		Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		
		imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, (mImageCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "tmp_avatar_" + String.valueOf(System.currentTimeMillis()) + ".jpg"))));
		
		try {
			imageCaptureIntent.putExtra("return-data", true);
			
			startActivityForResult(imageCaptureIntent, REQUEST_IMAGE_CAPTURE);
		} catch (ActivityNotFoundException e) {
			
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Opens the image picker on external media; the picked uri arrives in onActivityResult under
	 * REQUEST_IMAGE_PICK.
	 */
	private void pickImage(){
		
		Intent imagePickerIntent = 
			    new Intent(Intent.ACTION_PICK,
			    		android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(imagePickerIntent, REQUEST_IMAGE_PICK);
		
	}
	
	/**
	 * True when the Data table holds at least one photo row for the contact. Long.parseLong throws
	 * NumberFormatException on a null or non-numeric id.
	 */
	public boolean hasPhoto(String contactId, Context context) {

	    Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));

	    Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);

	    Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, "contact_id=" + contactId + " AND " + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", null, null);

	    // A null cursor counts as no photo.
	    if (cursor != null) {
	        if (!cursor.moveToFirst()) {
	            cursor.close();
	            return false; 
	        }
	    } else {
	        return false; 
	    }

	    cursor.close();
	    return true;

	}
	
}
