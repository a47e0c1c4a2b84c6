/*
 * Collects a new contact's name, phone, email, address and photo, then saves it either to the
 * device's contacts in one batch (insertContact) or, with name and phone only, under the account
 * stored as typesim/namesim in LauncherPrefs (saveContact). The photo comes from the camera or the
 * gallery, goes through an external crop app when one exists, and reaches photoBitmap in
 * onActivityResult; imageUri is shared by these steps and names the picture being cropped. The
 * save button validates the form and opens the SIM-or-phone dialog, which may in turn open the SIM
 * warning or retry dialog. After a successful save, both paths look up the contact id, append a
 * contacto entry to contactosHL.xml when that file exists, set the cargarXMLcontactos preference
 * and report RESULT_OK.
 */
package com.beltelio.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * State lives in fields so that dialog listeners and onActivityResult, which run later than
 * onCreate, can reach the form and the chosen photo.
 */
public class AnhadirContactoActivity extends Activity {
	
	boolean active = true;
	/**
	 * Picture being cropped: set to the camera's output file by launchCamera or to the picked
	 * item's URI in onActivityResult, read by startCrop, and its file removed once a crop finishes
	 * or the chooser is cancelled.
	 */
	private Uri imageUri;
	/**
	 * Raw contact id parsed from the last successful insertContact batch; it stays -1 until one
	 * succeeds.
	 */
	int lastContactId = -1;
	
	ImageView contactImage;
	EditText nameField;
	EditText phoneField;
	EditText emailField;
	EditText addressField;
	ImageView background;
	Button saveButton;
	/**
	 * Cropped photo from the crop app's result or from the local thumbnail fallback; null means no
	 * photo, which showSimOrPhoneDialog reads as allowing a SIM save and insertContact reads as
	 * writing no photo row.
	 */
	Bitmap photoBitmap = null;
	/**
	 * Font loaded once in onCreate and applied to the form and to the titles of the image-source
	 * and SIM-or-phone dialogs, so those dialogs must only open after onCreate.
	 */
	Typeface typeface;

	/**
	 * Builds one contacto element and appends it as the last child of the document root; the
	 * caller must save the document afterwards. Children come in a fixed order: id, nombre, an
	 * optional imagenuri, essim, then a telefs wrapper with one tel. A null rutaimg leaves
	 * imagenuri out, while an empty string still writes an empty element, which is what the SIM
	 * saves pass. Example: id "57", nombre "Ana", rutaimg null, issim "false" gives id, nombre,
	 * essim and telefs/tel.
	 */
	public static void appendContact(Context mContext, Document doc, String id, String nombre, String tel, String rutaimg, String issim){		
		
		Node rootNode = doc.getDocumentElement();
		Element contactoElem = doc.createElement("contacto");
		
		Element idElement = doc.createElement("id");
		idElement.appendChild(doc.createTextNode(id));
		contactoElem.appendChild(idElement);
		
		Element nombreElement = doc.createElement("nombre");
		nombreElement.appendChild(doc.createTextNode(nombre));
		contactoElem.appendChild(nombreElement);

		if (rutaimg != null){
			Element rutaimgElement = doc.createElement("imagenuri");
			rutaimgElement.appendChild(doc.createTextNode(rutaimg));
			contactoElem.appendChild(rutaimgElement);
		}
		// essim records which save path created the entry: "true" from saveContact and "false"
		// from the device-save buttons.
		Element issimElement = doc.createElement("essim");
		issimElement.appendChild(doc.createTextNode(issim));
		contactoElem.appendChild(issimElement);
				
		// The number sits one level down, inside telefs, and this method writes exactly one tel
		// there.
		Node subRootNodeTelefs = doc.createElement("telefs");
		Element telElement = doc.createElement("tel");
		telElement.appendChild(doc.createTextNode(tel));
		subRootNodeTelefs.appendChild(telElement);		
		contactoElem.appendChild(subRootNodeTelefs);
				
		rootNode.appendChild(contactoElem);		
		
	}

	/**
	 * Asks a camera app to write a full-size JPEG to a new timestamped file at the root of
	 * external storage and keeps that file's URI in imageUri for startCrop. The result arrives
	 * under request code 1. If no camera app exists, the exception is printed and nothing else
	 * happens, though imageUri has already been replaced.
	 */
	private void launchCamera() {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
		imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "tmp_avatar_" + 
		        String.valueOf(System.currentTimeMillis()) + ".jpg"));
		
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		try {
		    cameraIntent.putExtra("return-data", true);
		    startActivityForResult(cameraIntent, 1);
		}catch(ActivityNotFoundException e){
			e.printStackTrace();
		}
	}
		
	/**
	 * Opens the gallery picker over external images; onActivityResult receives request code 3 and
	 * takes the chosen item's URI from the result intent's data.
	 */
	private void pickImage() {
		Intent i = new Intent(
				Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		startActivityForResult(i, 3);
	}

	/**
	 * Offers imageUri to apps that handle the crop action and asks for a square 600 x 600 result
	 * returned in the "data" extra. With no such app the picture is cut to that square here. With
	 * one app the crop starts directly; with several the user picks one from a dialog.
	 * Results come back under request code 2.
	 */
	private void startCrop() {
		// Filled only when several crop apps exist, one entry per app in the order the package
		// manager returned them, so a dialog position indexes straight into it.
		ArrayList<CropAppItem> cropAppsList = new ArrayList<CropAppItem>();
		CropAppItem cropItem;
		
		Intent intent = new Intent("com.android.camera.action.CROP"); 

		intent.setType("image/*");
		
		// The query carries only the crop action and the image type, and the number of matches
		// picks the path below: 0 crops locally, 1 launches that app directly, more shows a
		// chooser.
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);

		int size = list.size();	
		
		if (size == 0) {    	
		    // no crop app available
			try {
				// getBitmap decodes the whole picture, then extractThumbnail scales and centers it
				// to fill 600 x 600, trimming the longer side; an IOException leaves photoBitmap
				// and the image view unchanged.
				photoBitmap = ThumbnailUtils.extractThumbnail(MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri), 600, 600);
				contactImage.setImageBitmap(photoBitmap);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			intent.setData(imageUri);
			intent.putExtra("outputX", 600);
			intent.putExtra("outputY", 600);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("scale", true);
			intent.putExtra("return-data", true);
			
			if (size == 1) {
				// The component is set on a copy, so intent itself stays a template that names no
				// app.
				Intent i = new Intent(intent);
				ResolveInfo res = list.get(0);
				
				// Naming the package and activity makes the intent explicit, so the system goes
				// straight to the only crop app.
				i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));

				startActivityForResult(i, 2);
			} else {
				for (ResolveInfo res : list) {
					cropItem = new CropAppItem();
					cropItem.label = getPackageManager().getApplicationLabel(res.activityInfo.applicationInfo);
					cropItem.icon = getPackageManager().getApplicationIcon(res.activityInfo.applicationInfo);

					// Each entry needs its own copy: setting the component on the shared intent
					// would make every entry launch the last app in the loop.
					cropItem.intent = new Intent(intent);
					cropItem.intent.setComponent(new ComponentName(res.activityInfo.packageName,
							res.activityInfo.name));

					cropAppsList.add(cropItem);
				}

				CropAppAdapter adapter = new CropAppAdapter(getApplicationContext(),
						cropAppsList);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getResources().getText(R.string.apprecorte));
				builder.setAdapter(adapter,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int item) {
								// item is the tapped row's position, which is the same index in
								// cropAppsList because the adapter was built on that very list.
								startActivityForResult(
										cropAppsList.get(item).intent, 2);
							}
						});

				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (imageUri != null) {
							// Cancelling the chooser discards the camera's file, as a finished
							// crop does, and clears imageUri. A gallery picture names no local
							// file and stays.
							new File(imageUri.getPath()).delete();
							imageUri = null;
						}
					}
				});

				builder.create().show();

			}
		}
	}
	
	/**
	 * One crop app in the chooser: the label and icon shown by CropAppAdapter, and an explicit
	 * intent aimed at that app.
	 */
	public class CropAppItem {
		public CharSequence label;
		public Drawable icon;
		public Intent intent;
	}
	
	/**
	 * Shows each CropAppItem as a crop_selector row with its icon and name.
	 */
	public class CropAppAdapter extends ArrayAdapter<CropAppItem> {
		private ArrayList<CropAppItem> items;
		private LayoutInflater inflater;

		public CropAppAdapter(Context context, ArrayList<CropAppItem> objects) {
	        super(context, R.layout.crop_selector, objects);
	        // Keeps the same list that was passed to super, so positions in getView and in the
	        // dialog's click match this list.
	        this.items = objects;
	        this.inflater = LayoutInflater.from(context); 
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View v = convertView;

	        // Rows handed back for reuse are refilled rather than inflated again; new rows are
	        // inflated without a parent.
	        if (v == null) {
	            v = inflater.inflate(R.layout.crop_selector, null);
	        }

	        CropAppItem item = items.get(position);
	        if (item != null) {
	            ImageView icon = (ImageView) v.findViewById(R.id.iv_icon);
	            TextView name = (TextView) v.findViewById(R.id.tv_name);
	            
	            icon.setImageDrawable(item.icon);
	            name.setText(item.label);

	            return v;
	        }
	        
	        return null;
	    }
	}
	
	
	/**
	 * True only for a zero-length string, so callers trim first to count spaces-only input as
	 * blank; a null argument throws NullPointerException.
	 */
	private boolean isBlank(String s) {
		return s.length() == 0;
	}
	
	/**
	 * Looks up the contact row whose _ID equals contactId and returns its PHOTO_URI column, which
	 * is itself null when the contact has no photo; with no matching row it returns an empty
	 * string. The cursor is closed on both branches before returning.
	 */
	public static String getContactPhotoUri(Context mContext, String contactId) { 
		String photoUri;
		
		Cursor cur = mContext.getContentResolver().query(Contacts.CONTENT_URI, 
		null, Contacts._ID+" = ?", new String[]{contactId}, null); 

		if (cur.getCount() > 0) { 
			if (cur.moveToNext()) { 
				photoUri = cur.getString(cur.getColumnIndex(Contacts.PHOTO_URI)); 
			} else { 
				photoUri = ""; 
			} 
			cur.close();
		} else {
			cur.close();
			photoUri = "";
		}

		return photoUri;
	}
	
	/**
	 * Finds contacts by phone number through PhoneLookup and keeps only one whose display name
	 * equals the trimmed contactName. The loop stops at the first name match; if it runs out
	 * instead, the last row's name fails the final test and null is returned. Example: number 600
	 * matches ("Bea", 3) and ("Ana", 7); asking for " Ana " returns "7", asking for "Eva" returns
	 * null. With no rows at all, any non-empty name gives null.
	 */
	public String findContactId(String contactName, String contactNumber){
	    String contactId = "";
	    String contactNameDevice = "";

	    String[] projection = new String[] {
	        PhoneLookup.DISPLAY_NAME,
	        PhoneLookup._ID
	    };
	    
	    // The number is URI-encoded so that characters such as + or spaces stay inside one path
	    // segment.
	    Cursor cursor = getContentResolver() .query(
	            Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
	                    Uri.encode(contactNumber)), projection, null, null, null);

	    if (cursor != null) {
	        while (cursor.moveToNext()) {
	            contactNameDevice = cursor.getString(cursor
	                    .getColumnIndexOrThrow(PhoneLookup.DISPLAY_NAME));
	            contactId = cursor.getString(cursor
	                    .getColumnIndexOrThrow(PhoneLookup._ID));
	            // Other contacts may share the number; the one with this name is the one wanted
	            if (contactName.trim().equals(contactNameDevice))
	                break;
	        }
	        cursor.close();
	    }
	    
	    // A null id from the cursor returns null before the name comparison is reached.
	    if (contactId == null){
	    	return null;
	    } else if (contactNameDevice.equals(contactName.trim())){
	    	return contactId;
	    } else {
	    	return null;
	    }
	}
	
	/**
	 * Full-screen, untitled, cancellable dialog with a camera icon and a gallery icon; each starts
	 * its picker and then closes the dialog, and the picture arrives later in onActivityResult.
	 */
	public void showImageSourceDialog(Context context){
		final Dialog dialog = new Dialog(context, R.style.DialogTheme2);
		// requestFeature has to run before setContentView, because a window refuses new features
		// once content has been added.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(
			    WindowManager.LayoutParams.FLAG_FULLSCREEN, 
			    WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.dialog_imagen);
		dialog.setCancelable(true);
		
		// A transparent window background lets the layout's own shapes show, and dimAmount 0.8
		// darkens the screen behind once FLAG_DIM_BEHIND is added.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.dimAmount = 0.8f;
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		ImageView camara = (ImageView) dialog.findViewById(R.id.camara);
		ImageView galeria = (ImageView) dialog.findViewById(R.id.galeria);
		TextView titulo = (TextView) dialog.findViewById(R.id.titulo);
		titulo.setTypeface(typeface);
		
		camara.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				launchCamera();
				dialog.dismiss();

			}
		});
			
		galeria.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pickImage();
				dialog.dismiss();
			}
		});
			
		dialog.show();
	}
	
	/**
	 * Non-cancellable warning shown when a SIM save was chosen but the form also holds a photo,
	 * email or address. Its only button saves just name and phone through saveContact, so the
	 * other fields are not written, and then closes the dialog. message and imagen fill the text
	 * and the picture.
	 */
	public void showSimErrorDialog(Context context, String message, int imagen, final String contName, final String contTel){
		final Dialog dialog = new Dialog(context, R.style.DialogTheme2);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(
			    WindowManager.LayoutParams.FLAG_FULLSCREEN, 
			    WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.dialog_problemasim);
		dialog.setCancelable(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.dimAmount = 0.8f;
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		// The font is loaded again from assets here rather than taken from the typeface field.
		Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/FuturaStd-Bold.ttf");
		
		LinearLayout checklayout = (LinearLayout) dialog.findViewById(R.id.checklayout);
		// With the checkbox row hidden, checkrecord and txtcheck exist but stay out of sight, so
		// only the message and the button are in use.
		checklayout.setVisibility(LinearLayout.GONE);
		
		CheckBox checkrecord = (CheckBox) dialog.findViewById(R.id.checkrecord);
		TextView problematxt = (TextView) dialog.findViewById(R.id.problematxt);
		TextView problematxt2 = (TextView) dialog.findViewById(R.id.problematxt2);
		TextView txtcheck = (TextView) dialog.findViewById(R.id.txtcheck);
		Button aceptarproblema = (Button) dialog.findViewById(R.id.aceptarproblema);
		ImageView imgproblema = (ImageView) dialog.findViewById(R.id.problemaimagen);

		problematxt.setTypeface(typeface);
		problematxt2.setTypeface(typeface);
		txtcheck.setTypeface(typeface);
		aceptarproblema.setTypeface(typeface);
		
		imgproblema.setImageResource(imagen);
		problematxt.setText(context.getResources().getString(R.string.atencion));
		problematxt2.setText(message);
		
		aceptarproblema.setOnClickListener(new OnClickListener() {
		 
			@Override
			public void onClick(View v) {
				saveContact(v.getContext(), contName, contTel);
				
				dialog.dismiss();
				
			}
		});
			
		dialog.show();
	}
	
	/**
	 * Same layout as showSimErrorDialog, shown when the SIM is not ready; its button saves the
	 * whole form, photo, email and address included, to the device's contacts, taking the same
	 * steps as the phone button in showSimOrPhoneDialog.
	 */
	public void showRetryDialog(Context context, String message, int imagen, final String contName, final String contTel, final Bitmap bitmap, final String email, final String address){
		final Dialog dialog = new Dialog(context, R.style.DialogTheme2);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(
			    WindowManager.LayoutParams.FLAG_FULLSCREEN, 
			    WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.dialog_problemasim);
		dialog.setCancelable(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.dimAmount = 0.8f;
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/FuturaStd-Bold.ttf");
		
		LinearLayout checklayout = (LinearLayout) dialog.findViewById(R.id.checklayout);
		checklayout.setVisibility(LinearLayout.GONE);
		
		CheckBox checkrecord = (CheckBox) dialog.findViewById(R.id.checkrecord);
		TextView problematxt = (TextView) dialog.findViewById(R.id.problematxt);
		TextView problematxt2 = (TextView) dialog.findViewById(R.id.problematxt2);
		TextView txtcheck = (TextView) dialog.findViewById(R.id.txtcheck);
		Button aceptarproblema = (Button) dialog.findViewById(R.id.aceptarproblema);
		ImageView imgproblema = (ImageView) dialog.findViewById(R.id.problemaimagen);

		problematxt.setTypeface(typeface);
		problematxt2.setTypeface(typeface);
		txtcheck.setTypeface(typeface);
		aceptarproblema.setTypeface(typeface);
		
		imgproblema.setImageResource(imagen);
		problematxt.setText(context.getResources().getString(R.string.atencion));
		problematxt2.setText(message);
		
		aceptarproblema.setOnClickListener(new OnClickListener() {
		 
			@Override
			public void onClick(View v) {
				// res is the new raw contact id, or -1 after insertContact has already shown its
				// failure dialog; in that case only the dismiss below runs.
				int res = insertContact(v.getContext(), contName, contTel, bitmap, email, address);
				
				// The lookup runs before res is checked and returns null when no contact with
				// exactly this name has the number.
				String idcontact = findContactId(contName, contTel);
				
				if (res >= 0){
					// contactosHL.xml is updated only if it already exists; otherwise this save
					// writes no XML at all.
					File contactsFile = new File(getFilesDir() + "/contactosHL.xml");
					
					if (contactsFile.exists()){
						Document doc = LauncherUtils.parseContactsXml(contactsFile);
						
						// An unreadable list was dropped, so the next opening rebuilds it
						// from the phone's contacts
						if (doc != null) {
							// The stored imagenuri is the device's photo URI for the contact, so a
							// contact without a photo yields null here and appendContact leaves
							// that element out.
							String rutafoto = getContactPhotoUri(v.getContext(), idcontact);
							appendContact(v.getContext(), doc, idcontact, contName, contTel, rutafoto, "false");
							try {
								LauncherUtils.saveContactsXml(v.getContext(), doc);
							} catch (TransformerException e1) {
								e1.printStackTrace();
							}
						}
					}
					
					// cargarXMLcontactos is set to true after each successful device save; commit
					// writes it synchronously before the next step.
					SharedPreferences prefs = getApplicationContext().getSharedPreferences("LauncherPrefs", MODE_PRIVATE);
				    SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("cargarXMLcontactos", true);
					editor.commit();
					
					LauncherUtils.showTimedDialogThenFinish(v.getContext(), v.getContext().getResources().getString(R.string.contactoadded), R.drawable.vida, 2000, AnhadirContactoActivity.this);
								
					// The caller receives RESULT_OK with an empty intent, and only when res >= 0.
					Intent intent = new Intent();
					AnhadirContactoActivity.this.setResult(RESULT_OK, intent);
				}
				
				dialog.dismiss();
				
			}
		});
			
		dialog.show();
	}
	
	/**
	 * Asks where to save the validated form. SIM takes only name and phone: with no photo, email
	 * or address it checks the SIM state and either calls saveContact or, when the SIM is not
	 * ready, offers showRetryDialog; if any of those fields is present it shows showSimErrorDialog
	 * instead. Phone saves every field through insertContact. Null bitmap, email or address here
	 * means the field was left empty, as prepared by the save button.
	 */
	public void showSimOrPhoneDialog(Context context, final String contName, final String contTel, final Bitmap bitmap, final String email, final String address){
		final Dialog dialog = new Dialog(context, R.style.DialogTheme2);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(
			    WindowManager.LayoutParams.FLAG_FULLSCREEN, 
			    WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.dialog_simtelefono);
		dialog.setCancelable(true);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.dimAmount = 0.8f;
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		ImageView sim = (ImageView) dialog.findViewById(R.id.sim);
		ImageView telefono = (ImageView) dialog.findViewById(R.id.telefono);
		TextView titulo = (TextView) dialog.findViewById(R.id.titulo);
		titulo.setTypeface(typeface);		

		sim.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				// saveContact writes only name and phone, so any extra field sends the user to the
				// warning instead of silently dropping it.
				if ((bitmap == null) && (email == null) && (address == null)){
					TelephonyManager manager=(TelephonyManager)getSystemService(TELEPHONY_SERVICE);
					int simState=manager.getSimState();
					// Any state other than SIM_STATE_READY, such as absent or locked, counts as
					// unusable and leads to the offer to save on the device instead.
					if (simState != TelephonyManager.SIM_STATE_READY){
						showRetryDialog(v.getContext(), v.getContext().getResources().getString(R.string.problemaguardarcontactosim3), R.drawable.danger, contName, contTel, bitmap, email, address);
					} else {
						saveContact(v.getContext(), contName, contTel);
					}
				} else {
					showSimErrorDialog(v.getContext(), v.getContext().getResources().getString(R.string.problemaguardarcontactosim), R.drawable.danger, contName, contTel);				
				}
				
				dialog.dismiss();
	
			}
		});
			
		telefono.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same steps as the retry dialog's button: insert, look up the id, append to the
				// XML if the file exists, set the flag and report RESULT_OK.
				int res = insertContact(v.getContext(), contName, contTel, bitmap, email, address);
				
				String idcontact = findContactId(contName, contTel);
				
				if (res >= 0){
					File contactsFile = new File(getFilesDir() + "/contactosHL.xml");
					
					if (contactsFile.exists()){
						Document doc = LauncherUtils.parseContactsXml(contactsFile);
						
						// An unreadable list was dropped, so the next opening rebuilds it
						// from the phone's contacts
						if (doc != null) {
							String rutafoto = getContactPhotoUri(v.getContext(), idcontact);
							appendContact(v.getContext(), doc, idcontact, contName, contTel, rutafoto, "false");
							try {
								LauncherUtils.saveContactsXml(v.getContext(), doc);
							} catch (TransformerException e1) {
								e1.printStackTrace();
							}
						}
					}
					
					SharedPreferences prefs = getApplicationContext().getSharedPreferences("LauncherPrefs", MODE_PRIVATE);
				    SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("cargarXMLcontactos", true);
					editor.commit();
					
					LauncherUtils.showTimedDialogThenFinish(v.getContext(), v.getContext().getResources().getString(R.string.contactoadded), R.drawable.vida, 2000, AnhadirContactoActivity.this);
								
					Intent intent = new Intent();
					AnhadirContactoActivity.this.setResult(RESULT_OK, intent);
				}
				
				dialog.dismiss();

			}
		});
			
		dialog.show();
	}
	
	/**
	 * Any result other than RESULT_OK is ignored, so a cancelled camera, gallery or crop leaves
	 * imageUri and photoBitmap as they were. Codes 1 (camera) and 3 (gallery) both lead to
	 * startCrop, and code 2 is the crop's result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    if (resultCode != RESULT_OK){    	
	    	return;
	    }
	    
	    switch (requestCode) {
	       
	        case 1:
	        case 3:
	        	if (requestCode == 3){
	        		// The gallery returns a content URI in the result data; for the camera,
	        		// imageUri still holds the file passed as EXTRA_OUTPUT, since that picture is
	        		// read from the file.
	        		imageUri = data.getData();	
	        	}
	        	
	        	startCrop();
	        	
	            break;
	        case 2:
	        	// show the cropped image as the contact photo
	        	Bundle extras = data.getExtras();
	        	if (extras != null) {
	        		// The crop app returns its bitmap under "data" because return-data was
	        		// requested; with no extras, the previous photo stays.
	        		photoBitmap = extras.getParcelable("data"); 
	        		contactImage.setImageBitmap(photoBitmap);
	        	}
	        	
	        	// Once a crop returns, the source picture's file is removed, such as the camera's
	        	// temporary JPEG; the exists check skips the delete when the path names no file.
	        	File filetoremove = new File(imageUri.getPath());

				if (filetoremove.exists()) {
					filetoremove.delete();
				}
	            
	            break;
	    }
	    
	}
	
	/**
	 * Builds the form: loads the font, binds the fields, fills the phone number from the numerotel
	 * extra and wires the edit, save and photo handlers.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_anhadir_contacto);
		typeface = Typeface.createFromAsset(getAssets(), "fonts/FuturaStd-Bold.ttf");
		
		background = (ImageView) findViewById(R.id.fondorelativo);
		
		contactImage = (ImageView) findViewById(R.id.imagencont);
		nameField = (EditText) findViewById(R.id.nombrecont);
		phoneField = (EditText) findViewById(R.id.telefono2);
		emailField = (EditText) findViewById(R.id.email2);
		
		addressField = (EditText) findViewById(R.id.direccion);
		saveButton = (Button) findViewById(R.id.guardar);

		nameField.setTypeface(typeface);
		phoneField.setTypeface(typeface);
		emailField.setTypeface(typeface);
		addressField.setTypeface(typeface);
		saveButton.setTypeface(typeface);	
		
		// The launching intent must carry numerotel, because getStringExtra returns null when it
		// is absent and equalsIgnoreCase on null throws; an empty string leaves the phone field
		// blank.
		String numerotel = getIntent().getStringExtra("numerotel");
		
		if (!numerotel.equalsIgnoreCase("") && (numerotel.length() > 0)){
			phoneField.setText(numerotel);
		}


		// A tap on the address field removes its last character and a long press empties it; the
		// name, phone and email fields below work the same way.
		addressField.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Editable etext = addressField.getText();
				int lengthaux = etext.length();
				if (lengthaux > 0){
					// Example: "Calle 1" (length 7) loses the range 6 to 7 and becomes "Calle ";
					// an empty field is skipped by the length check.
					etext.delete(lengthaux-1, lengthaux);
				}

				
			}
		});
		
		addressField.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				addressField.setText("");
				
				// Returning false leaves the long press unconsumed, so the view's own long-press
				// handling still runs after the text is cleared.
				return false;
			}
		});

		nameField.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Resetting to bordebtn removes the borde2 error border set by the save button;
				// the address field has no reset because validation never flags it.
				nameField.setBackgroundResource(R.drawable.bordebtn);
				Editable etext = nameField.getText();
				int lengthaux = etext.length();
				if (lengthaux > 0){
					etext.delete(lengthaux-1, lengthaux);
				}

				
			}
		});
		
		nameField.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				nameField.setText("");
				
				return false;
			}
		});
		
		phoneField.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				phoneField.setBackgroundResource(R.drawable.bordebtn);
				Editable etext2 = phoneField.getText();
				int lengthaux2 = etext2.length();
				if (lengthaux2 > 0){
					etext2.delete(lengthaux2-1, lengthaux2);
				}

				
			}
		});
		
		phoneField.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				phoneField.setText("");
				
				return false;
			}
		});	
		
		emailField.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				emailField.setBackgroundResource(R.drawable.bordebtn);
				Editable etext3 = emailField.getText();
				int lengthaux3 = etext3.length();
				if (lengthaux3 > 0){
					etext3.delete(lengthaux3-1, lengthaux3);
				}

				
			}
		});
		
		emailField.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				emailField.setText("");
				
				return false;
			}
		});	

		saveButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Every value is trimmed first, so isBlank treats spaces-only input as missing.
				String contName = nameField.getText().toString().trim();
				String contTel = phoneField.getText().toString().trim();
				String email = emailField.getText().toString().trim();
				String direccion = addressField.getText().toString().trim();
				
				// Name and phone are required; email is optional but must pass isValidEmail when
				// given. Only the first failing field is outlined, in the order name, phone,
				// email. Example: name "Ana", phone "", email "x" outlines only the phone with
				// faltancamposobligatorios; with name and phone filled and email "x", the email is
				// outlined with emailincorrecto.
				if (isBlank(contName) || isBlank(contTel) || (!isBlank(email) && !LauncherUtils.isValidEmail(email))){
					int error = R.string.faltancamposobligatorios;
					
					if (isBlank(contName)){
						nameField.setBackgroundResource(R.drawable.borde2);
					} else if (isBlank(contTel)){
						phoneField.setBackgroundResource(R.drawable.borde2);
					} else {
						emailField.setBackgroundResource(R.drawable.borde2);
						error = R.string.emailincorrecto;
					}

	     			LauncherUtils.showTimedDialog(v.getContext(), v.getContext().getResources().getString(error), R.drawable.muerte, 2000);
	    
				} else {
				
					// An empty address or email becomes null, the marker that showSimOrPhoneDialog
					// uses to allow a SIM save and insertContact uses to write empty values.
					if ((direccion==null) || (direccion.equalsIgnoreCase(""))){
						direccion = null;
					}
					
					if ((email==null) || (email.equalsIgnoreCase(""))){
						email = null;
					}
					
					// photoBitmap is passed as it is at this moment, so a photo chosen while the
					// dialog is open does not reach this save.
					showSimOrPhoneDialog(v.getContext(), contName, contTel, photoBitmap, email, direccion);
				}
				
			}
		});
		
		// Tapping the photo opens the camera-or-gallery choice; the picture reaches photoBitmap
		// only after the crop step in onActivityResult.
		contactImage.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				showImageSourceDialog(v.getContext());
					
			}
		});
	}
	/**
	 * Writes one contact with a null account type and name through a single applyBatch: a raw
	 * contact, then name, mobile phone, home postal address, home email and, only when bitmap is
	 * set, a primary JPEG photo. Returns the new raw contact id and stores it in lastContactId, or
	 * returns -1 after showing the contactonoadded dialog for 5000 ms when the batch fails.
	 */
	public int insertContact(Context context, String name, String phoneNumber, Bitmap bitmap, String email, String direccion) {  
		  
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>(); 

		// The raw contact insert is added first, so its index is 0; every data row back-references
		// that index, and applyBatch replaces it with the new raw contact's id.
		int rawContactID = ops.size();

		// Adding insert operation to operations list  
		// to insert a new raw contact in the table ContactsContract.RawContacts  
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)  
		            .withValue(RawContacts.ACCOUNT_TYPE, null)  
		            .withValue(RawContacts.ACCOUNT_NAME, null)  
		            .build());  
		  
		// Adding insert operation to operations list  
		// to insert display name in the table ContactsContract.Data  
		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)  
		            .withValueBackReference(StructuredName.RAW_CONTACT_ID, rawContactID)  
		            .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)  
		            .withValue(StructuredName.DISPLAY_NAME, name)   
		            .build());

		// Adding insert operation to operations list  
		// to insert Mobile Number in the table ContactsContract.Data  
		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)  
		            .withValueBackReference(Phone.RAW_CONTACT_ID, rawContactID)  
		            .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)  
		            .withValue(Phone.NUMBER, phoneNumber)   
		            .withValue(Phone.TYPE, Phone.TYPE_MOBILE)   
		            .build());
		
		// Adding insert operation to operations list  
		// to insert direction in the table ContactsContract.Data  
		if (direccion!=null){
			// The postal row is added in both branches; with no address its street is the empty
			// string.
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)  
		            .withValueBackReference(Phone.RAW_CONTACT_ID, rawContactID)  
		            .withValue(Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)  
		            .withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, direccion)
		            .withValue(CommonDataKinds.StructuredPostal.TYPE, CommonDataKinds.StructuredPostal.TYPE_HOME)
		            .build());
		} else {
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)  
		            .withValueBackReference(Phone.RAW_CONTACT_ID, rawContactID)  
		            .withValue(Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)  
		            .withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, "")
		            .withValue(CommonDataKinds.StructuredPostal.TYPE, CommonDataKinds.StructuredPostal.TYPE_HOME)
		            .build());			
		}
		
		// Adding insert operation to operations list  
		// to insert email in the table ContactsContract.Data			
		if (email!=null){
			// The email row is likewise always added, with an empty address when none was given.
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)  
		            .withValueBackReference(Phone.RAW_CONTACT_ID, rawContactID)  
		            .withValue(Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)  
		            .withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, email)   
		            .withValue(CommonDataKinds.Email.TYPE, CommonDataKinds.Email.TYPE_HOME)
		            .build());	
		} else {
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)  
		            .withValueBackReference(Phone.RAW_CONTACT_ID, rawContactID)  
		            .withValue(Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)  
		            .withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, "")   
		            .withValue(CommonDataKinds.Email.TYPE, CommonDataKinds.Email.TYPE_HOME)
		            .build());				
		}

		ByteArrayOutputStream stream;
		
		// The photo is the only optional row, so the batch holds five operations without a photo
		// and six with one.
		if (bitmap != null){
			stream = new ByteArrayOutputStream();
			// The bitmap is compressed to JPEG at quality 80 and the bytes go into Photo.PHOTO,
			// with IS_SUPER_PRIMARY 1 making it the contact's default photo.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);

					
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
		.withValueBackReference(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, rawContactID)
		.withValue(ContactsContract.Data.IS_SUPER_PRIMARY, 1)
		.withValue(ContactsContract.CommonDataKinds.Phone.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
		.withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, stream.toByteArray())
		.build());  
		}
		
		int insertId = -1;
		
        try {
        	ContentProviderResult[] results;
            //The results (that we need) are in the first operation
             
            results = getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
                    
 
	        // results[0] belongs to the raw contact insert, and its URI ends with the new id: a
	        // URI ending in "/57" gives insertId 57. If parseInt throws, insertId is never
	        // assigned and the method returns -1 after the failure dialog.
	        Uri insertedContactUri = results[0].uri;
	
			String uriString =  insertedContactUri.toString();
			int index = uriString.lastIndexOf("/");
			insertId = Integer.parseInt(uriString.substring(index+1));
			
			lastContactId = insertId;
        }
        catch(Exception ex) {  
 			LauncherUtils.showTimedDialog(context, context.getResources().getString(R.string.contactonoadded), R.drawable.muerte, 5000);
        } 
        
		return insertId;

	}  
		

	/**
	 * Saves name and mobile number as a raw contact under the account whose type and name are
	 * stored in LauncherPrefs as typesim and namesim. When either is empty it first runs
	 * LauncherUtils.saveSimInfo and reads them again; if one is still empty it shows the SIM
	 * problem dialog and saves nothing. After the inserts it finds the contact id, appends a SIM
	 * entry to contactosHL.xml when that file exists, sets cargarXMLcontactos and reports
	 * RESULT_OK.
	 */
	public void saveContact(Context context, String name, String phone){
		try
		{
			String typesim = context.getApplicationContext().getSharedPreferences("LauncherPrefs", MODE_PRIVATE).getString("typesim", "");
			String namesim = context.getApplicationContext().getSharedPreferences("LauncherPrefs", MODE_PRIVATE).getString("namesim", "");
			
			// Both values are needed to name the account; the else branch below does the same save
			// directly when they were already stored.
			if (typesim.equalsIgnoreCase("") || namesim.equalsIgnoreCase("")){
				LauncherUtils.saveSimInfo(context);

				typesim = context.getApplicationContext().getSharedPreferences("LauncherPrefs", MODE_PRIVATE).getString("typesim", "");
				namesim = context.getApplicationContext().getSharedPreferences("LauncherPrefs", MODE_PRIVATE).getString("namesim", "");
				
				if (typesim.equalsIgnoreCase("") || namesim.equalsIgnoreCase("")){
					LauncherUtils.showSimProblemDialog(context, context.getResources().getString(R.string.atencion), R.drawable.danger, context.getResources().getString(R.string.problemaguardarcontactosim2));
					
				} else {

			        ContentValues values = new ContentValues();
	
			        values.put(RawContacts.ACCOUNT_TYPE, typesim);
			        values.put(RawContacts.ACCOUNT_NAME, namesim);
	
	
			            ContentResolver resolver = context.getContentResolver();
			            // The raw contact is inserted on its own first because parseId takes its
			            // new id from the returned URI, and that id must go into each data row.
			            Uri uri = resolver.insert(RawContacts.CONTENT_URI, values);
			            long rawContactId = ContentUris.parseId(uri);
			            // values is cleared between inserts so that no column from one row is
			            // carried into the next.
			            values.clear();
	
			            values.put(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContactId); 
			            values.put(ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
			            values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name);
	
			            resolver.insert(ContactsContract.Data.CONTENT_URI, values);
			            values.clear();
			          
			          
			          values.put(Phone.RAW_CONTACT_ID, rawContactId);
			          values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			          
			          values.put(Phone.NUMBER, phone);
			          values.put(Phone.TYPE, Phone.TYPE_MOBILE);
			          resolver.insert(ContactsContract.Data.CONTENT_URI, values);

						
			            // When findContactId finds no contact with exactly this name and number,
			            // the raw contact id becomes the XML id and cargarXMLcontactos is set to
			            // false; a found contact id sets it to true.
			            String idcon = findContactId(name, phone);
			            if (idcon == null){
			            	idcon = Long.toString(rawContactId); 
							
							SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("LauncherPrefs", MODE_PRIVATE);
						    SharedPreferences.Editor editor = prefs.edit();
							editor.putBoolean("cargarXMLcontactos", false);
							editor.commit();
			            } else {
							SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("LauncherPrefs", MODE_PRIVATE);
						    SharedPreferences.Editor editor = prefs.edit();
							editor.putBoolean("cargarXMLcontactos", true);
							editor.commit();		   
						}
	
						
						File contactsFile = new File(context.getFilesDir() + "/contactosHL.xml");
						
						if (contactsFile.exists()){
							Document doc = LauncherUtils.parseContactsXml(contactsFile);
							
							// SIM contacts go into the XML with "essim" set to "true" and an empty
							// image path, since no photo is written for them. An unreadable list was
							// dropped, so the next opening rebuilds it from the phone's contacts.
							if (doc != null) {
								appendContact(context, doc, idcon, name, phone, "", "true");
								try {
									LauncherUtils.saveContactsXml(context, doc);
								} catch (TransformerException e1) {
									e1.printStackTrace();
								}
							}

						}
						
		     			// Passes the contactoadded message, the vida picture, 2000 ms and this
		     			// activity, as the device-save path does, then sets RESULT_OK.
		     			LauncherUtils.showTimedDialogThenFinish(context, context.getResources().getString(R.string.contactoadded), R.drawable.vida, 2000, this);

						Intent intent = new Intent();
						AnhadirContactoActivity.this.setResult(RESULT_OK, intent);
				}
			} else {
		        // The account was already stored, so the same three inserts, id lookup, XML append
		        // and result run straight away.
		        ContentValues values = new ContentValues();

		        values.put(RawContacts.ACCOUNT_TYPE, typesim);
		        values.put(RawContacts.ACCOUNT_NAME, namesim);


		            ContentResolver resolver = context.getContentResolver();
		            Uri uri = resolver.insert(RawContacts.CONTENT_URI, values);
		            long rawContactId = ContentUris.parseId(uri);
		            values.clear();

		            values.put(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContactId); 
		            values.put(ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
		            values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name);

		            resolver.insert(ContactsContract.Data.CONTENT_URI, values);
		            values.clear();
		          
		          
		          values.put(Phone.RAW_CONTACT_ID, rawContactId);
		          values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		          
		          values.put(Phone.NUMBER, phone);
		          values.put(Phone.TYPE, Phone.TYPE_MOBILE);
		          resolver.insert(ContactsContract.Data.CONTENT_URI, values);

					
		            // Same id rule as in the first branch: the raw contact id is used when the
		            // lookup returns null, and the flag records which case happened.
		            String idcon = findContactId(name, phone);
		            if (idcon == null){
		            	idcon = Long.toString(rawContactId); 
						
						SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("LauncherPrefs", MODE_PRIVATE);
					    SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean("cargarXMLcontactos", false);
						editor.commit();
		            } else {
						SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("LauncherPrefs", MODE_PRIVATE);
					    SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean("cargarXMLcontactos", true);
						editor.commit();		   
					}

					
					File contactsFile = new File(context.getFilesDir() + "/contactosHL.xml");
					
					if (contactsFile.exists()){
						Document doc = LauncherUtils.parseContactsXml(contactsFile);
						
						// An unreadable list was dropped, so the next opening rebuilds it
						// from the phone's contacts
						if (doc != null) {
							appendContact(context, doc, idcon, name, phone, "", "true");
							try {
								LauncherUtils.saveContactsXml(context, doc);
							} catch (TransformerException e1) {
								e1.printStackTrace();
							}
						}

					}
					
	     			LauncherUtils.showTimedDialogThenFinish(context, context.getResources().getString(R.string.contactoadded), R.drawable.vida, 2000, this);

					Intent intent = new Intent();
					AnhadirContactoActivity.this.setResult(RESULT_OK, intent);
				
			}

     		
		}
		catch(Exception ex) {  
            // Any exception from the preference reads, inserts, lookup or XML step ends here,
            // including parseId on a null URI from an insert that returned none, and is reported
            // with the contactonoadded dialog for 5000 ms.
            ex.printStackTrace();
 			LauncherUtils.showTimedDialog(context, context.getResources().getString(R.string.contactonoadded), R.drawable.muerte, 5000);

        } 
	}
	
	
}
