/*
 * Shows a messages menu with fixed SMS and email buttons plus up to three slots that each open an
 * installed chat app, and makes slots blink when their package appears in a list passed in the
 * launching intent. onCreate fills the slots in order: the primary chooser walks a fixed priority
 * list of package names, and each later chooser walks the same list while skipping packages
 * already taken by earlier slots. A later slot is tried only when the slot before it found an app.
 * The chosen packages stay in fields that the click handlers and onStart read afterwards. onStart
 * blinks slots whose package is still pending, and tapping a slot removes its package from that
 * list before launching it.
 */
package com.beltelio.launcher;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class MenuMensajes2Activity extends Activity {


    /**
     * Every view field is bound by findViewById in onCreate, and the choose methods write into the
     * appText, appImage and appLayout views, so those views must be bound before any chooser runs.
     */
    RelativeLayout smsLayout;
    TextView smsText;
    RelativeLayout emailLayout;
    TextView emailText;
    RelativeLayout appLayout;
    RelativeLayout appLayout2;
    RelativeLayout appLayout3;
    TextView appText;
    TextView appText2;
    TextView appText3;
    ImageView appImage;
    ImageView appImage2;
    ImageView appImage3;
    /**
     * Each spacer is shown or hidden together with the app slot of the same number.
     */
    View spacer1;
    View spacer2;
    View spacer3;

    /**
     * Package chosen for each slot: "" when its chooser ran and found nothing, and null when its
     * chooser was never called because an earlier slot came up empty.
     */
    String appPackage = null;
    String appPackage2 = null;
    String appPackage3 = null;
	/**
	 * Set to this activity in onCreate before any chooser runs, because every isPackageInstalled
	 * call reads it.
	 */
	Context context;
	/**
	 * Packages awaiting attention. This empty list is replaced at the end of onCreate by the
	 * intent extra, which can be null, so every reader checks for null first.
	 */
	ArrayList<String> pendingNotifications = new ArrayList<String>();
	

	
	// Fills the first slot with the first installed messaging app; returns its package or "" if none
	public String choosePrimaryApp() {
		// Tests packages in a fixed priority order, and the first installed one wins; later
		// branches are never tested. For example, if only the third and sixth packages in the
		// chain are installed, this slot gets the third. The else branch sets placeholder text and
		// images and leaves validApp empty, which onCreate reads as "no app".
		String validApp = "";
        if (LauncherUtils.isPackageInstalled("com.whatsapp", context)) {
            appText.setText("WHATSAPP");
        	appImage.setImageResource(R.drawable.whatsapp3);
        	appLayout.setBackgroundResource(R.drawable.whatsappbtn);
        	validApp = "com.whatsapp";
        } else if (LauncherUtils.isPackageInstalled("com.skype.raider", context)) {
            appText.setText("SKYPE");
        	appImage.setImageResource(R.drawable.skype3);
        	appLayout.setBackgroundResource(R.drawable.skypebtn);
        	validApp = "com.skype.raider";
        } else if (LauncherUtils.isPackageInstalled("com.facebook.orca", context)) {
            appText.setText("FACEBOOK MESSENGER");
        	appImage.setImageResource(R.drawable.fbmessenger3);
        	appLayout.setBackgroundResource(R.drawable.fbmessengerbtn);
        	validApp = "com.facebook.orca";
        } else if (LauncherUtils.isPackageInstalled("jp.naver.line.android", context)) {
            appText.setText("LINE");
        	appImage.setImageResource(R.drawable.line3);
        	appLayout.setBackgroundResource(R.drawable.linebtn);
        	validApp = "jp.naver.line.android";
        } else if (LauncherUtils.isPackageInstalled("org.telegram.messenger", context)) {
            appText.setText("TELEGRAM");
        	appImage.setImageResource(R.drawable.telegram3);
        	appLayout.setBackgroundResource(R.drawable.telegrambtn);
        	validApp = "org.telegram.messenger";
        } else if (LauncherUtils.isPackageInstalled("com.snapchat.android", context)) {
            appText.setText("SNAPCHAT");
        	appImage.setImageResource(R.drawable.snapchat3);
        	appLayout.setBackgroundResource(R.drawable.snapchatbtn);
        	validApp = "com.snapchat.android";
        } else if (LauncherUtils.isPackageInstalled("com.viber.voip", context)) {
            appText.setText("VIBER");
        	appImage.setImageResource(R.drawable.viber3);
        	appLayout.setBackgroundResource(R.drawable.viberbtn);
        	validApp = "com.viber.voip";
        } else if (LauncherUtils.isPackageInstalled("com.twitter.android", context)) {
            appText.setText("TWITTER");
        	appImage.setImageResource(R.drawable.twitter3);
        	appLayout.setBackgroundResource(R.drawable.twitterbtn);
        	validApp = "com.twitter.android";
        } else if (LauncherUtils.isPackageInstalled("com.outlook.Z7", context)) {
            // This branch and the next one use the same label, icon and background, so the slot
            // looks the same whichever of the two packages is found.
            appText.setText("OUTLOOK");
        	appImage.setImageResource(R.drawable.outlook);
        	appLayout.setBackgroundResource(R.drawable.tuentibtn);
        	validApp = "com.outlook.Z7";
        } else if (LauncherUtils.isPackageInstalled("com.microsoft.office.outlook", context)) {
            appText.setText("OUTLOOK");
        	appImage.setImageResource(R.drawable.outlook);
        	appLayout.setBackgroundResource(R.drawable.tuentibtn);
        	validApp = "com.microsoft.office.outlook";
        } else if (LauncherUtils.isPackageInstalled("com.google.android.talk", context)) {
            appText.setText("HANGOUTS");
        	appImage.setImageResource(R.drawable.hangouts3);
        	appLayout.setBackgroundResource(R.drawable.hangoutsbtn);
        	validApp = "com.google.android.talk";
        } else if (LauncherUtils.isPackageInstalled("com.tencent.mm", context)) {
            appText.setText("WECHAT");
        	appImage.setImageResource(R.drawable.wechat3);
        	appLayout.setBackgroundResource(R.drawable.wechatbtn);
        	validApp = "com.tencent.mm";
        } else if (LauncherUtils.isPackageInstalled("com.tuenti.messenger", context)) {
            appText.setText("TUENTI");
        	appImage.setImageResource(R.drawable.tuenti3);
        	appLayout.setBackgroundResource(R.drawable.tuentibtn);
        	validApp = "com.tuenti.messenger";
        } else if (LauncherUtils.isPackageInstalled("com.bbm", context)) {
            appText.setText("BBM");
        	appImage.setImageResource(R.drawable.bbm3);
        	appLayout.setBackgroundResource(R.drawable.bbmbtn);
        	validApp = "com.bbm";
        } else if (LauncherUtils.isPackageInstalled("com.facebook.katana", context)) {
            appText.setText("FACEBOOK");
        	appImage.setImageResource(R.drawable.facebook3);
        	appLayout.setBackgroundResource(R.drawable.facebookbtn);
        	validApp = "com.facebook.katana";
        } else {
        	appText.setText("-----");
        	appImage.setImageResource(R.drawable.noapp3);
        	appLayout.setBackgroundResource(R.drawable.noapp);
        }
        
		return validApp;
	}
	
	// Fills the second slot with the first installed messaging app other than primaryApp
	public String chooseSecondaryApp(String primaryApp) {
		// Uses the same priority order as choosePrimaryApp, but each branch also requires the
		// package to differ from primaryApp, ignoring case. Example: with the first and fourth
		// packages installed and primaryApp set to the first, the first branch fails its exclusion
		// test and the fourth package fills slot two. primaryApp must be non-null once an
		// installed package is reached. If it were "", nothing would be excluded and slot one's
		// app would be picked again; onCreate avoids this by calling here only after a non-empty
		// primary.
		String validApp = "";
        if (LauncherUtils.isPackageInstalled("com.whatsapp", context) && !primaryApp.equalsIgnoreCase("com.whatsapp")) {
            appText2.setText("WHATSAPP");
        	appImage2.setImageResource(R.drawable.whatsapp3);
        	appLayout2.setBackgroundResource(R.drawable.whatsappbtn);
        	validApp = "com.whatsapp";
        } else if (LauncherUtils.isPackageInstalled("com.skype.raider", context) && !primaryApp.equalsIgnoreCase("com.skype.raider")) {
            appText2.setText("SKYPE");
        	appImage2.setImageResource(R.drawable.skype3);
        	appLayout2.setBackgroundResource(R.drawable.skypebtn);
        	validApp = "com.skype.raider";
        } else if (LauncherUtils.isPackageInstalled("com.facebook.orca", context) && !primaryApp.equalsIgnoreCase("com.facebook.orca")) {
            appText2.setText("FACEBOOK MESSENGER");
        	appImage2.setImageResource(R.drawable.fbmessenger3);
        	appLayout2.setBackgroundResource(R.drawable.fbmessengerbtn);
        	validApp = "com.facebook.orca";
        } else if (LauncherUtils.isPackageInstalled("jp.naver.line.android", context) && !primaryApp.equalsIgnoreCase("jp.naver.line.android")) {
            appText2.setText("LINE");
        	appImage2.setImageResource(R.drawable.line3);
        	appLayout2.setBackgroundResource(R.drawable.linebtn);
        	validApp = "jp.naver.line.android";
        } else if (LauncherUtils.isPackageInstalled("org.telegram.messenger", context) && !primaryApp.equalsIgnoreCase("org.telegram.messenger")) {
            appText2.setText("TELEGRAM");
        	appImage2.setImageResource(R.drawable.telegram3);
        	appLayout2.setBackgroundResource(R.drawable.telegrambtn);
        	validApp = "org.telegram.messenger";
        } else if (LauncherUtils.isPackageInstalled("com.snapchat.android", context) && !primaryApp.equalsIgnoreCase("com.snapchat.android")) {
            appText2.setText("SNAPCHAT");
        	appImage2.setImageResource(R.drawable.snapchat3);
        	appLayout2.setBackgroundResource(R.drawable.snapchatbtn);
        	validApp = "com.snapchat.android";
        } else if (LauncherUtils.isPackageInstalled("com.viber.voip", context) && !primaryApp.equalsIgnoreCase("com.viber.voip")) {
            appText2.setText("VIBER");
        	appImage2.setImageResource(R.drawable.viber3);
        	appLayout2.setBackgroundResource(R.drawable.viberbtn);
        	validApp = "com.viber.voip";
        } else if (LauncherUtils.isPackageInstalled("com.twitter.android", context) && !primaryApp.equalsIgnoreCase("com.twitter.android")) {
            appText2.setText("TWITTER");
        	appImage2.setImageResource(R.drawable.twitter3);
        	appLayout2.setBackgroundResource(R.drawable.twitterbtn);
        	validApp = "com.twitter.android";
        } else if (LauncherUtils.isPackageInstalled("com.outlook.Z7", context) && !primaryApp.equalsIgnoreCase("com.outlook.Z7")) {
            appText2.setText("OUTLOOK");
        	appImage2.setImageResource(R.drawable.outlook);
        	appLayout2.setBackgroundResource(R.drawable.tuentibtn);
        	validApp = "com.outlook.Z7";
        } else if (LauncherUtils.isPackageInstalled("com.microsoft.office.outlook", context) && !primaryApp.equalsIgnoreCase("com.microsoft.office.outlook")) {
            appText2.setText("OUTLOOK");
        	appImage2.setImageResource(R.drawable.outlook);
        	appLayout2.setBackgroundResource(R.drawable.tuentibtn);
        	validApp = "com.microsoft.office.outlook";
        } else if (LauncherUtils.isPackageInstalled("com.google.android.talk", context) && !primaryApp.equalsIgnoreCase("com.google.android.talk")) {
            appText2.setText("HANGOUTS");
        	appImage2.setImageResource(R.drawable.hangouts3);
        	appLayout2.setBackgroundResource(R.drawable.hangoutsbtn);
        	validApp = "com.google.android.talk";
        } else if (LauncherUtils.isPackageInstalled("com.tencent.mm", context) && !primaryApp.equalsIgnoreCase("com.tencent.mm")) {
            appText2.setText("WECHAT");
        	appImage2.setImageResource(R.drawable.wechat3);
        	appLayout2.setBackgroundResource(R.drawable.wechatbtn);
        	validApp = "com.tencent.mm";
        } else if (LauncherUtils.isPackageInstalled("com.tuenti.messenger", context) && !primaryApp.equalsIgnoreCase("com.tuenti.messenger")) {
            appText2.setText("TUENTI");
        	appImage2.setImageResource(R.drawable.tuenti3);
        	appLayout2.setBackgroundResource(R.drawable.tuentibtn);
        	validApp = "com.tuenti.messenger";
        } else if (LauncherUtils.isPackageInstalled("com.bbm", context) && !primaryApp.equalsIgnoreCase("com.bbm")) {
            appText2.setText("BBM");
        	appImage2.setImageResource(R.drawable.bbm3);
        	appLayout2.setBackgroundResource(R.drawable.bbmbtn);
        	validApp = "com.bbm";
        } else if (LauncherUtils.isPackageInstalled("com.facebook.katana", context) && !primaryApp.equalsIgnoreCase("com.facebook.katana")) {
            appText2.setText("FACEBOOK");
        	appImage2.setImageResource(R.drawable.facebook3);
        	appLayout2.setBackgroundResource(R.drawable.facebookbtn);
        	validApp = "com.facebook.katana";
        } else {
        	// Reached when no package is installed or the only installed one is already in slot
        	// one.
        	appText2.setText("-----");
        	appImage2.setImageResource(R.drawable.noapp3);
        	appLayout2.setBackgroundResource(R.drawable.noapp);
        }
        
		return validApp;
	}

	// Fills the third slot with the first installed messaging app not already in the other two slots
	public String chooseTertiaryApp(String primaryApp, String secondaryApp) {
		// Same order again, now excluding both earlier picks. Example: with the first, second and
		// fifth packages installed, and the first two already in slots one and two, this slot gets
		// the fifth. With only two installed packages every branch fails and "" is returned. Both
		// arguments must be non-null once an installed package is reached.
		String validApp = "";
        if (LauncherUtils.isPackageInstalled("com.whatsapp", context) && !primaryApp.equalsIgnoreCase("com.whatsapp") && !secondaryApp.equalsIgnoreCase("com.whatsapp")) {
            appText3.setText("WHATSAPP");
        	appImage3.setImageResource(R.drawable.whatsapp3);
        	appLayout3.setBackgroundResource(R.drawable.whatsappbtn);
        	validApp = "com.whatsapp";
        } else if (LauncherUtils.isPackageInstalled("com.skype.raider", context) && !primaryApp.equalsIgnoreCase("com.skype.raider") && !secondaryApp.equalsIgnoreCase("com.skype.raider")) {
            appText3.setText("SKYPE");
        	appImage3.setImageResource(R.drawable.skype3);
        	appLayout3.setBackgroundResource(R.drawable.skypebtn);
        	validApp = "com.skype.raider";
        } else if (LauncherUtils.isPackageInstalled("com.facebook.orca", context) && !primaryApp.equalsIgnoreCase("com.facebook.orca") && !secondaryApp.equalsIgnoreCase("com.facebook.orca")) {
            appText3.setText("FACEBOOK MESSENGER");
        	appImage3.setImageResource(R.drawable.fbmessenger3);
        	appLayout3.setBackgroundResource(R.drawable.fbmessengerbtn);
        	validApp = "com.facebook.orca";
        } else if (LauncherUtils.isPackageInstalled("jp.naver.line.android", context) && !primaryApp.equalsIgnoreCase("jp.naver.line.android") && !secondaryApp.equalsIgnoreCase("jp.naver.line.android")) {
            appText3.setText("LINE");
        	appImage3.setImageResource(R.drawable.line3);
        	appLayout3.setBackgroundResource(R.drawable.linebtn);
        	validApp = "jp.naver.line.android";
        } else if (LauncherUtils.isPackageInstalled("org.telegram.messenger", context) && !primaryApp.equalsIgnoreCase("org.telegram.messenger") && !secondaryApp.equalsIgnoreCase("org.telegram.messenger")) {
            appText3.setText("TELEGRAM");
        	appImage3.setImageResource(R.drawable.telegram3);
        	appLayout3.setBackgroundResource(R.drawable.telegrambtn);
        	validApp = "org.telegram.messenger";
        } else if (LauncherUtils.isPackageInstalled("com.snapchat.android", context) && !primaryApp.equalsIgnoreCase("com.snapchat.android") && !secondaryApp.equalsIgnoreCase("com.snapchat.android")) {
            appText3.setText("SNAPCHAT");
        	appImage3.setImageResource(R.drawable.snapchat3);
        	appLayout3.setBackgroundResource(R.drawable.snapchatbtn);
        	validApp = "com.snapchat.android";
        } else if (LauncherUtils.isPackageInstalled("com.viber.voip", context) && !primaryApp.equalsIgnoreCase("com.viber.voip") && !secondaryApp.equalsIgnoreCase("com.viber.voip")) {
            appText3.setText("VIBER");
        	appImage3.setImageResource(R.drawable.viber3);
        	appLayout3.setBackgroundResource(R.drawable.viberbtn);
        	validApp = "com.viber.voip";
        } else if (LauncherUtils.isPackageInstalled("com.twitter.android", context) && !primaryApp.equalsIgnoreCase("com.twitter.android") && !secondaryApp.equalsIgnoreCase("com.twitter.android")) {
            appText3.setText("TWITTER");
        	appImage3.setImageResource(R.drawable.twitter3);
        	appLayout3.setBackgroundResource(R.drawable.twitterbtn);
        	validApp = "com.twitter.android";
        } else if (LauncherUtils.isPackageInstalled("com.outlook.Z7", context) && !primaryApp.equalsIgnoreCase("com.outlook.Z7") && !secondaryApp.equalsIgnoreCase("com.outlook.Z7")) {
            appText3.setText("OUTLOOK");
        	appImage3.setImageResource(R.drawable.outlook);
        	appLayout3.setBackgroundResource(R.drawable.tuentibtn);
        	validApp = "com.outlook.Z7";
        } else if (LauncherUtils.isPackageInstalled("com.microsoft.office.outlook", context) && !primaryApp.equalsIgnoreCase("com.microsoft.office.outlook") && !secondaryApp.equalsIgnoreCase("com.microsoft.office.outlook")) {
            appText3.setText("OUTLOOK");
        	appImage3.setImageResource(R.drawable.outlook);
        	appLayout3.setBackgroundResource(R.drawable.tuentibtn);
        	validApp = "com.microsoft.office.outlook";
        } else if (LauncherUtils.isPackageInstalled("com.google.android.talk", context) && !primaryApp.equalsIgnoreCase("com.google.android.talk") && !secondaryApp.equalsIgnoreCase("com.google.android.talk")) {
            appText3.setText("HANGOUTS");
        	appImage3.setImageResource(R.drawable.hangouts3);
        	appLayout3.setBackgroundResource(R.drawable.hangoutsbtn);
        	validApp = "com.google.android.talk";
        } else if (LauncherUtils.isPackageInstalled("com.tencent.mm", context) && !primaryApp.equalsIgnoreCase("com.tencent.mm") && !secondaryApp.equalsIgnoreCase("com.tencent.mm")) {
            appText3.setText("WECHAT");
        	appImage3.setImageResource(R.drawable.wechat3);
        	appLayout3.setBackgroundResource(R.drawable.wechatbtn);
        	validApp = "com.tencent.mm";
        } else if (LauncherUtils.isPackageInstalled("com.tuenti.messenger", context) && !primaryApp.equalsIgnoreCase("com.tuenti.messenger") && !secondaryApp.equalsIgnoreCase("com.tuenti.messenger")) {
            appText3.setText("TUENTI");
        	appImage3.setImageResource(R.drawable.tuenti3);
        	appLayout3.setBackgroundResource(R.drawable.tuentibtn);
        	validApp = "com.tuenti.messenger";
        } else if (LauncherUtils.isPackageInstalled("com.bbm", context) && !primaryApp.equalsIgnoreCase("com.bbm") && !secondaryApp.equalsIgnoreCase("com.bbm")) {
            appText3.setText("BBM");
        	appImage3.setImageResource(R.drawable.bbm3);
        	appLayout3.setBackgroundResource(R.drawable.bbmbtn);
        	validApp = "com.bbm";
        } else if (LauncherUtils.isPackageInstalled("com.facebook.katana", context) && !primaryApp.equalsIgnoreCase("com.facebook.katana") && !secondaryApp.equalsIgnoreCase("com.facebook.katana")) {
            appText3.setText("FACEBOOK");
        	appImage3.setImageResource(R.drawable.facebook3);
        	appLayout3.setBackgroundResource(R.drawable.facebookbtn);
        	validApp = "com.facebook.katana";
        } else {
        	appText3.setText("-----");
        	appImage3.setImageResource(R.drawable.noapp3);
        	appLayout3.setBackgroundResource(R.drawable.noapp);
        }
        
		return validApp;
	}
	

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The no-title request has to come before setContentView; Android rejects window features
        // requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_menu_mensajes2);
        
        smsLayout = (RelativeLayout) findViewById(R.id.sms);
        smsText = (TextView) findViewById(R.id.txtsms);
		emailLayout = (RelativeLayout) findViewById(R.id.correo);
	    emailText = (TextView) findViewById(R.id.txtcorreo);
		appLayout = (RelativeLayout) findViewById(R.id.aplicacion);
		appText = (TextView) findViewById(R.id.txtAplicacion);
		appLayout2 = (RelativeLayout) findViewById(R.id.aplicacion2);
		appText2 = (TextView) findViewById(R.id.txtAplicacion2);
		appLayout3 = (RelativeLayout) findViewById(R.id.aplicacion3);
		appText3 = (TextView) findViewById(R.id.txtAplicacion3);
		appImage = (ImageView) findViewById(R.id.imagenAplicacion);
		appImage2 = (ImageView) findViewById(R.id.imagenAplicacion2);
		appImage3 = (ImageView) findViewById(R.id.imagenAplicacion3);
		spacer1 = (View) findViewById(R.id.espacio1);
		spacer2 = (View) findViewById(R.id.espacio2);
		spacer3 = (View) findViewById(R.id.espacio3);
		
		// Assigned before the choosers below, which pass it to every installed-package check.
		context = this;
    	
    	// One Typeface loaded from the app's assets is shared by all five button labels.
    	Typeface myTypeFace = Typeface.createFromAsset(getAssets(), "fonts/FuturaStd-Bold.ttf");
    	smsText.setTypeface(myTypeFace);
        emailText.setTypeface(myTypeFace);
        appText.setTypeface(myTypeFace);
        appText2.setTypeface(myTypeFace);
        appText3.setTypeface(myTypeFace);
        
        
        
        // Slots fill in a cascade, so each later chooser receives the packages already used and a
        // package never appears twice. When slot one is empty, appPackage2 and appPackage3 stay
        // null, and only slot one and its spacer are hidden here.
        appPackage = choosePrimaryApp();
        
        if (!appPackage.equalsIgnoreCase("")) {
        	appLayout.setVisibility(View.VISIBLE);
        	spacer1.setVisibility(View.VISIBLE);
        	
        	appPackage2 = chooseSecondaryApp(appPackage);
        	
        	if (!appPackage2.equalsIgnoreCase("")) {
            	appLayout2.setVisibility(View.VISIBLE);
            	spacer2.setVisibility(View.VISIBLE);
                
            	appPackage3 = chooseTertiaryApp(appPackage, appPackage2);
            	
            	if (!appPackage3.equalsIgnoreCase("")) {
                	appLayout3.setVisibility(View.VISIBLE);
                	spacer3.setVisibility(View.VISIBLE);
                } else {
                	// GONE rather than INVISIBLE, so an empty slot and its spacer take no room in
                	// the layout.
                	appLayout3.setVisibility(View.GONE);
                	spacer3.setVisibility(View.GONE);
                }
            	
            } else {
            	appLayout2.setVisibility(View.GONE);
            	spacer2.setVisibility(View.GONE);
            }
        	
        } else {
        	appLayout.setVisibility(View.GONE);
        	spacer1.setVisibility(View.GONE);
        }
        
        
        // A tap stops this slot's blinking, drops its package from the pending list, so the
        // next onStart leaves it still, and opens the slot's app.
        appLayout.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		appLayout.clearAnimation();

	        	if (pendingNotifications != null) {
	        		// remove matches by equals, so case must match exactly, and it drops only the
	        		// first matching entry. A null package only removes a null entry, if the list
	        		// has one.
	        		pendingNotifications.remove(appPackage);
	        	}
	        	
	        	LauncherUtils.launchApp(appPackage, context);
        	}
         });
        
        
        // Same steps as slot one's handler. appPackage2 is read when the slot is tapped, not when
        // the handler is registered, so the value chosen above is used.
        appLayout2.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		appLayout2.clearAnimation();

	        	if (pendingNotifications != null) {
	        		pendingNotifications.remove(appPackage2);
	        	}
	        	
	        	LauncherUtils.launchApp(appPackage2, context);
        	}
         });
        
        
        // Same steps for slot three, reading appPackage3 at tap time.
        appLayout3.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		appLayout3.clearAnimation();

	        	if (pendingNotifications != null) {
	        		pendingNotifications.remove(appPackage3);
	        	}
	        	
	        	LauncherUtils.launchApp(appPackage3, context);
        	}
         });
         
         
         smsLayout.setOnClickListener(new View.OnClickListener() {
        	 @Override
        	 public void onClick(View v) {
        		 smsLayout.clearAnimation();
        		 // ACTION_MAIN with CATEGORY_APP_MESSAGING opens the device's messaging app.
        		 // startActivity throws ActivityNotFoundException when no installed app declares
        		 // that category, and a long toast says so.
        		 Intent sendIntent = new Intent(Intent.ACTION_MAIN);
        		 sendIntent.addCategory(Intent.CATEGORY_APP_MESSAGING);
        		 try {
        			 startActivity(sendIntent);
        		 } catch (ActivityNotFoundException ex) {
        			 // The toast text joins two string resources with ": ".
        			 Toast.makeText(v.getContext(),v.getContext().getResources().getString(R.string.sms) + ": " + v.getContext().getResources().getString(R.string.nolanzar), Toast.LENGTH_LONG).show();
        		 }
        	 }
         });
         
         
         emailLayout.setOnClickListener(new View.OnClickListener() {
        	 @Override
        	 public void onClick(View v) {
        		 emailLayout.clearAnimation();
        		 // Unlike the SMS button, this wraps the intent in a chooser titled with a literal
        		 // string, and startActivity receives the chooser intent instead of the email
        		 // intent.
        		 Intent emailIntent = new Intent(Intent.ACTION_MAIN);
        		 emailIntent.addCategory(Intent.CATEGORY_APP_EMAIL);
        		 startActivity(Intent.createChooser(emailIntent, "Selecciona una aplicación"));
        	 }
         });
         
         
         // getStringArrayListExtra returns null when the intent has no extra under this key.
         // Assigning after the listeners are registered is harmless, because they read the field
         // only when tapped.
         pendingNotifications = getIntent().getStringArrayListExtra("notificacionesmensajes");
        
    }
    
    
    @Override
	protected void onStart() {
		super.onStart();
		
		// onStart runs after onCreate and again each time the activity comes back into view, for
		// example after returning from a launched app. Any entries still in the list blink again
		// each time.
		if (pendingNotifications != null && pendingNotifications.size() > 0) {
			// A single Animation is built per onStart and shared by every slot that blinks. Each
			// pass lasts 500 ms, and a repeat count of 5 adds five passes to the first, giving six
			// passes and 3 seconds in all. REVERSE alternates fade-out and fade-in, so the sixth
			// pass fades back in to opaque.
			Animation anim = new AlphaAnimation(1, 0); //fade from opaque to transparent
	    	anim.setDuration(500); //half a second duration
	    	anim.setInterpolator(new LinearInterpolator()); 
	    	anim.setRepeatCount(5); 
	    	anim.setRepeatMode(Animation.REVERSE);
			
			// Each entry is checked against slot one, then two, then three, ignoring case, and
			// starts at most one slot. Entries that match no slot are ignored. A null slot package
			// never matches, because equalsIgnoreCase(null) returns false. Duplicate entries just
			// start the same slot again.
			for (int i=0; i<pendingNotifications.size(); i++) {
				if (pendingNotifications.get(i).equalsIgnoreCase(appPackage)) {
					appLayout.startAnimation(anim);
				} else if (pendingNotifications.get(i).equalsIgnoreCase(appPackage2)) {
					appLayout2.startAnimation(anim);
				} else if (pendingNotifications.get(i).equalsIgnoreCase(appPackage3)) {
					appLayout3.startAnimation(anim);
				}
			}
		}
	}


}
