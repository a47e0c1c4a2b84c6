/*
 * Shows a menu with fixed SMS and email buttons and up to three buttons for installed messaging or
 * social apps. onCreate binds the views and applies one font to the labels. It then fills the
 * three app slots in order: each later pick skips the packages already chosen, and a slot is
 * hidden when its pick returns "". Package names come in through an intent extra, and onStart
 * makes the matching app buttons blink. Clicking an app button stops its blink, removes its
 * package from that list and launches the app through LauncherUtils.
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

/**
 * onCreate sets every field below, and the click handlers and onStart read them afterwards, so
 * their values depend on onCreate having run first.
 */
public class MenuMensajesActivity extends Activity {


    /**
     * The three app containers are restyled by the pick methods, and onCreate shows or hides them
     * from the pick results together with the spacers.
     */
    RelativeLayout smsLayout;
    RelativeLayout emailLayout;
    RelativeLayout appLayout;
    RelativeLayout app2Layout;
    RelativeLayout app3Layout;
    /**
     * All five labels get the same bold font in onCreate, and the pick methods also overwrite the
     * three app labels with the chosen app's name.
     */
    TextView smsText;
    TextView emailText;
    TextView appText;
    TextView app2Text;
    TextView app3Text;
    ImageView appImage;
    ImageView app2Image;
    ImageView app3Image;
    /**
     * Holds the activity itself and is assigned in onCreate before any pick runs, because both
     * LauncherUtils.isPackageInstalled and LauncherUtils.launchApp receive it.
     */
    Context context;
    /**
     * Each slot's package name is null until its pick runs and "" when no candidate was found; the
     * secondary stays null when the primary is empty, and the tertiary stays null when either
     * earlier slot is empty.
     */
    String primaryPackage=null;
    String secondaryPackage=null;
    String tertiaryPackage=null;
    /**
     * onCreate replaces this initial list with the intent extra, which is null when the extra is
     * absent, so every later use checks for null first.
     */
    ArrayList<String> notifications=new ArrayList<>();
    /**
     * Each spacer is shown or hidden together with its matching app button, so a hidden slot
     * leaves no gap.
     */
    View space1;
    View space2;
    View space3;

    /**
     * Tries a fixed priority list of package names and takes the first one installed, writing its
     * label, icon and background into the first slot. If none is installed it shows the
     * placeholder and returns "". For example, with only Telegram and Facebook installed, WhatsApp
     * through the Galegram package fail the check, so "org.telegram.messenger" is returned and
     * TELEGRAM is shown.
     */
    public String pickPrimaryApp()
    {
        // This starting value is returned only through the Skype branch, which does not assign
        // result; every other branch overwrites it, and the fallback sets "".
        String result="com.skype.raider";

        if (LauncherUtils.isPackageInstalled("com.whatsapp", context)) {
            appText.setText("WHATSAPP");
            appImage.setImageResource(R.drawable.whatsapp3);
            appLayout.setBackgroundResource(R.drawable.whatsappbtn);
            result="com.whatsapp";
        } else if (LauncherUtils.isPackageInstalled("com.skype.raider", context)) {
            appText.setText("SKYPE");
            appImage.setImageResource(R.drawable.skype3);
            appLayout.setBackgroundResource(R.drawable.skypebtn);
        } else if (LauncherUtils.isPackageInstalled("com.facebook.orca", context)) {
            appText.setText("FACEBOOK MESSENGER");
            appImage.setImageResource(R.drawable.fbmessenger3);
            appLayout.setBackgroundResource(R.drawable.fbmessengerbtn);
            result="com.facebook.orca";
        } else if (LauncherUtils.isPackageInstalled("jp.naver.line.android", context)) {
            appText.setText("LINE");
            appImage.setImageResource(R.drawable.line3);
            appLayout.setBackgroundResource(R.drawable.linebtn);
            result="jp.naver.line.android";
        } else if (LauncherUtils.isPackageInstalled("org.telegram.galegram.release", context)) {
            appText.setText("GALEGRAM");
            appImage.setImageResource(R.drawable.galegram3);
            appLayout.setBackgroundResource(R.drawable.telegrambtn);
            result="org.telegram.galegram.release";
        } else if (LauncherUtils.isPackageInstalled("org.telegram.messenger", context)) {
            appText.setText("TELEGRAM");
            appImage.setImageResource(R.drawable.telegram3);
            appLayout.setBackgroundResource(R.drawable.telegrambtn);
            result="org.telegram.messenger";
        } else if (LauncherUtils.isPackageInstalled("com.snapchat.android", context)) {
            appText.setText("SNAPCHAT");
            appImage.setImageResource(R.drawable.snapchat3);
            appLayout.setBackgroundResource(R.drawable.snapchatbtn);
            result="com.snapchat.android";
        }  else if (LauncherUtils.isPackageInstalled("com.twitter.android", context)) {
            appText.setText("TWITTER");
            appImage.setImageResource(R.drawable.twitter3);
            appLayout.setBackgroundResource(R.drawable.twitterbtn);
            result="com.twitter.android";
        } else if (LauncherUtils.isPackageInstalled("com.outlook.Z7", context)) {
            appText.setText("OUTLOOK");
            appImage.setImageResource(R.drawable.outlook);
            appLayout.setBackgroundResource(R.drawable.tuentibtn);
            result="com.outlook.Z7";
        } else if (LauncherUtils.isPackageInstalled("com.microsoft.office.outlook", context)) {
            appText.setText("OUTLOOK");
            appImage.setImageResource(R.drawable.outlook);
            appLayout.setBackgroundResource(R.drawable.tuentibtn);
            result="com.microsoft.office.outlook";
        }
        else if (LauncherUtils.isPackageInstalled("com.google.android.talk", context)) {
            appText.setText("HANGOUTS");
            appImage.setImageResource(R.drawable.hangouts3);
            appLayout.setBackgroundResource(R.drawable.hangoutsbtn);
            result="com.google.android.talk";
        } else if (LauncherUtils.isPackageInstalled("com.tencent.mm", context)) {
            appText.setText("WECHAT");
            appImage.setImageResource(R.drawable.wechat3);
            appLayout.setBackgroundResource(R.drawable.wechatbtn);
            result="com.tencent.mm";
        } else if (LauncherUtils.isPackageInstalled("com.tuenti.messenger", context)) {
            appText.setText("TUENTI");
            appImage.setImageResource(R.drawable.tuenti3);
            appLayout.setBackgroundResource(R.drawable.tuentibtn);
            result="com.tuenti.messenger";
        }else if (LauncherUtils.isPackageInstalled("com.bbm", context)) {
            appText.setText("BBM");
            appImage.setImageResource(R.drawable.bbm3);
            appLayout.setBackgroundResource(R.drawable.bbmbtn);

            result="com.bbm";
        }else if (LauncherUtils.isPackageInstalled("com.facebook.katana", context)) {
            appText.setText("FACEBOOK");
            appImage.setImageResource(R.drawable.facebook3);
            appLayout.setBackgroundResource(R.drawable.facebookbtn);
            result="com.facebook.katana";
        }
        else
        {
            appText.setText("-----");
            appImage.setImageResource(R.drawable.noapp3);
            appLayout.setBackgroundResource(R.drawable.noapp);
            result = "";
        }


        return result;
    }

    /**
     * Walks the same kind of priority list but skips any package equal to primaryString, ignoring
     * case, and fills the second slot. This list adds Viber after Snapchat, and the primary list
     * lacks Viber, so Viber can only land in the second or third slot. For example, with WhatsApp
     * and Telegram installed and "com.whatsapp" as primary, the WhatsApp branch fails its
     * exclusion test and Telegram is returned.
     */
    public String pickSecondaryApp(String primaryString)
    {
        // Every branch here assigns result, so this starting value is never returned.
        String result="com.skype.raider";

        // primaryString must be non-null because equalsIgnoreCase is called on it whenever a
        // package is installed; onCreate only calls this with a non-empty primary.
        if (LauncherUtils.isPackageInstalled("com.whatsapp", context)&&!primaryString.equalsIgnoreCase("com.whatsapp")) {
            app2Text.setText("WHATSAPP");
            app2Image.setImageResource(R.drawable.whatsapp3);
            app2Layout.setBackgroundResource(R.drawable.whatsappbtn);
            result="com.whatsapp";
        } else if (LauncherUtils.isPackageInstalled("com.skype.raider", context)&&!primaryString.equalsIgnoreCase("com.skype.raider")) {
            app2Text.setText("SKYPE");
            app2Image.setImageResource(R.drawable.skype3);
            app2Layout.setBackgroundResource(R.drawable.skypebtn);
            result="com.skype.raider";
        } else if (LauncherUtils.isPackageInstalled("com.facebook.orca", context)&&!primaryString.equalsIgnoreCase("com.facebook.orca")) {
            app2Text.setText("FACEBOOK MESSENGER");
            app2Image.setImageResource(R.drawable.fbmessenger3);
            app2Layout.setBackgroundResource(R.drawable.fbmessengerbtn);
            result="com.facebook.orca";
        } else if (LauncherUtils.isPackageInstalled("jp.naver.line.android", context)&&!primaryString.equalsIgnoreCase("jp.naver.line.android")) {
            app2Text.setText("LINE");
            app2Image.setImageResource(R.drawable.line3);
            app2Layout.setBackgroundResource(R.drawable.linebtn);
            result="jp.naver.line.android";
        } else if (LauncherUtils.isPackageInstalled("org.telegram.galegram.release", context)&&!primaryString.equalsIgnoreCase("org.telegram.galegram.release")) {
            app2Text.setText("GALEGRAM");
            app2Image.setImageResource(R.drawable.galegram3);
            app2Layout.setBackgroundResource(R.drawable.telegrambtn);
            result="org.telegram.galegram.release";
        } else if (LauncherUtils.isPackageInstalled("org.telegram.messenger", context)&&!primaryString.equalsIgnoreCase("org.telegram.messenger")) {
            app2Text.setText("TELEGRAM");
            app2Image.setImageResource(R.drawable.telegram3);
            app2Layout.setBackgroundResource(R.drawable.telegrambtn);
            result="org.telegram.messenger";
        }else if (LauncherUtils.isPackageInstalled("com.snapchat.android", context)&&!primaryString.equalsIgnoreCase("com.snapchat.android")) {
            app2Text.setText("SNAPCHAT");
            app2Image.setImageResource(R.drawable.snapchat3);
            app2Layout.setBackgroundResource(R.drawable.snapchatbtn);
            result="com.snapchat.android";
        } else if (LauncherUtils.isPackageInstalled("com.viber.voip", context)&&!primaryString.equalsIgnoreCase("com.viber.voip")) {
            app2Text.setText("VIBER");
            app2Image.setImageResource(R.drawable.viber3);
            app2Layout.setBackgroundResource(R.drawable.viberbtn);
            result="com.viber.voip";
        }  else if (LauncherUtils.isPackageInstalled("com.twitter.android", context)&&!primaryString.equalsIgnoreCase("com.twitter.android")) {
            app2Text.setText("TWITTER");
            app2Image.setImageResource(R.drawable.twitter3);
            app2Layout.setBackgroundResource(R.drawable.twitterbtn);
            result="com.twitter.android";
        } else if (LauncherUtils.isPackageInstalled("com.outlook.Z7", context)&&!primaryString.equalsIgnoreCase("com.outlook.Z7")) {
            app2Text.setText("OUTLOOK");
            app2Image.setImageResource(R.drawable.outlook);
            app2Layout.setBackgroundResource(R.drawable.tuentibtn);
            result="com.outlook.Z7";
        } else if (LauncherUtils.isPackageInstalled("com.microsoft.office.outlook", context)&&!primaryString.equalsIgnoreCase("com.microsoft.office.outlook")) {
            app2Text.setText("OUTLOOK");
            app2Image.setImageResource(R.drawable.outlook);
            app2Layout.setBackgroundResource(R.drawable.tuentibtn);
            result="com.microsoft.office.outlook";
        }
        else if (LauncherUtils.isPackageInstalled("com.google.android.talk", context)&&!primaryString.equalsIgnoreCase("com.google.android.talk")) {
            app2Text.setText("HANGOUTS");
            app2Image.setImageResource(R.drawable.hangouts3);
            app2Layout.setBackgroundResource(R.drawable.hangoutsbtn);
            result="com.google.android.talk";
        } else if (LauncherUtils.isPackageInstalled("com.tencent.mm", context)&&!primaryString.equalsIgnoreCase("com.tencent.mm")) {
            app2Text.setText("WECHAT");
            app2Image.setImageResource(R.drawable.wechat3);
            app2Layout.setBackgroundResource(R.drawable.wechatbtn);
            result="com.tencent.mm";
        } else if (LauncherUtils.isPackageInstalled("com.tuenti.messenger", context)&&!primaryString.equalsIgnoreCase("com.tuenti.messenger")) {
            app2Text.setText("TUENTI");
            app2Image.setImageResource(R.drawable.tuenti3);
            app2Layout.setBackgroundResource(R.drawable.tuentibtn);
            result="com.tuenti.messenger";
        } else if (LauncherUtils.isPackageInstalled("com.bbm", context)&&!primaryString.equalsIgnoreCase("com.bbm")) {
            app2Text.setText("BBM");
            app2Image.setImageResource(R.drawable.bbm3);
            app2Layout.setBackgroundResource(R.drawable.bbmbtn);

            result="com.bbm";
        }else if (LauncherUtils.isPackageInstalled("com.facebook.katana", context)&&!primaryString.equalsIgnoreCase("com.facebook.katana")) {
            app2Text.setText("FACEBOOK");
            app2Image.setImageResource(R.drawable.facebook3);
            app2Layout.setBackgroundResource(R.drawable.facebookbtn);
            result="com.facebook.katana";
        }
        else
        {
            app2Text.setText("-----");
            app2Image.setImageResource(R.drawable.noapp3);
            app2Layout.setBackgroundResource(R.drawable.noapp);
            result = "";
        }


        return result;
    }

    /**
     * Same walk as the secondary pick but excludes both earlier choices, so all three slots hold
     * different packages. For example, with WhatsApp, Telegram and Facebook installed, the first
     * two are excluded as primary and secondary, and "com.facebook.katana" is returned.
     */
    public String pickTertiaryApp(String primaryString, String secondaryString)
    {
        // Every branch assigns result, so this starting value is never returned.
        String result="com.skype.raider";

        // Both earlier package names must be non-null for these calls; onCreate passes them only
        // after checking that each is non-empty.
        if (LauncherUtils.isPackageInstalled("com.whatsapp", context)&&!primaryString.equalsIgnoreCase("com.whatsapp")
                &&!secondaryString.equalsIgnoreCase("com.whatsapp")) {
            app3Text.setText("WHATSAPP");
            app3Image.setImageResource(R.drawable.whatsapp3);
            app3Layout.setBackgroundResource(R.drawable.whatsappbtn);
            result="com.whatsapp";
        } else if (LauncherUtils.isPackageInstalled("com.skype.raider", context)&&!primaryString.equalsIgnoreCase("com.skype.raider")
                &&!secondaryString.equalsIgnoreCase("com.skype.raider")) {
            app3Text.setText("SKYPE");
            app3Image.setImageResource(R.drawable.skype3);
            app3Layout.setBackgroundResource(R.drawable.skypebtn);
            result="com.skype.raider";
        } else if (LauncherUtils.isPackageInstalled("com.facebook.orca", context)&&!primaryString.equalsIgnoreCase("com.facebook.orca")
                &&!secondaryString.equalsIgnoreCase("com.facebook.orca")) {
            app3Text.setText("FACEBOOK MESSENGER");
            app3Image.setImageResource(R.drawable.fbmessenger3);
            app3Layout.setBackgroundResource(R.drawable.fbmessengerbtn);
            result="com.facebook.orca";
        } else if (LauncherUtils.isPackageInstalled("jp.naver.line.android", context)&&!primaryString.equalsIgnoreCase("jp.naver.line.android")
                &&!secondaryString.equalsIgnoreCase("jp.naver.line.android")) {
            app3Text.setText("LINE");
            app3Image.setImageResource(R.drawable.line3);
            app3Layout.setBackgroundResource(R.drawable.linebtn);
            result="jp.naver.line.android";
        } else if (LauncherUtils.isPackageInstalled("org.telegram.galegram.release", context)&&!primaryString.equalsIgnoreCase("org.telegram.galegram.release")
                &&!secondaryString.equalsIgnoreCase("org.telegram.galegram.release")) {
            app3Text.setText("GALEGRAM");
            app3Image.setImageResource(R.drawable.galegram3);
            app3Layout.setBackgroundResource(R.drawable.telegrambtn);
            result="org.telegram.galegram.release";
        } else if (LauncherUtils.isPackageInstalled("org.telegram.messenger", context)&&!primaryString.equalsIgnoreCase("org.telegram.messenger")
                &&!secondaryString.equalsIgnoreCase("org.telegram.messenger")) {
            app3Text.setText("TELEGRAM");
            app3Image.setImageResource(R.drawable.telegram3);
            app3Layout.setBackgroundResource(R.drawable.telegrambtn);
            result="org.telegram.messenger";
        }else if (LauncherUtils.isPackageInstalled("com.snapchat.android", context)&&!primaryString.equalsIgnoreCase("com.snapchat.android")
                &&!secondaryString.equalsIgnoreCase("com.snapchat.android")) {
            app3Text.setText("SNAPCHAT");
            app3Image.setImageResource(R.drawable.snapchat3);
            app3Layout.setBackgroundResource(R.drawable.snapchatbtn);
            result="com.snapchat.android";
        } else if (LauncherUtils.isPackageInstalled("com.viber.voip", context)&&!primaryString.equalsIgnoreCase("com.viber.voip")
                &&!secondaryString.equalsIgnoreCase("com.viber.voip")) {
            app3Text.setText("VIBER");
            app3Image.setImageResource(R.drawable.viber3);
            app3Layout.setBackgroundResource(R.drawable.viberbtn);
            result="com.viber.voip";
        }  else if (LauncherUtils.isPackageInstalled("com.twitter.android", context)&&!primaryString.equalsIgnoreCase("com.twitter.android")
                &&!secondaryString.equalsIgnoreCase("com.twitter.android")) {
            app3Text.setText("TWITTER");
            app3Image.setImageResource(R.drawable.twitter3);
            app3Layout.setBackgroundResource(R.drawable.twitterbtn);
            result="com.twitter.android";
        } else if (LauncherUtils.isPackageInstalled("com.outlook.Z7", context)&&!primaryString.equalsIgnoreCase("com.outlook.Z7")
                &&!secondaryString.equalsIgnoreCase("com.outlook.Z7")) {
            app3Text.setText("OUTLOOK");
            app3Image.setImageResource(R.drawable.outlook);
            app3Layout.setBackgroundResource(R.drawable.tuentibtn);
            result="com.outlook.Z7";
        } else if (LauncherUtils.isPackageInstalled("com.microsoft.office.outlook", context)&&!primaryString.equalsIgnoreCase("com.microsoft.office.outlook")
                &&!secondaryString.equalsIgnoreCase("com.microsoft.office.outlook")) {
            app3Text.setText("OUTLOOK");
            app3Image.setImageResource(R.drawable.outlook);
            app3Layout.setBackgroundResource(R.drawable.tuentibtn);
            result="com.microsoft.office.outlook";
        }
        else if (LauncherUtils.isPackageInstalled("com.google.android.talk", context)&&!primaryString.equalsIgnoreCase("com.google.android.talk")
                &&!secondaryString.equalsIgnoreCase("com.google.android.talk")) {
            app3Text.setText("HANGOUTS");
            app3Image.setImageResource(R.drawable.hangouts3);
            app3Layout.setBackgroundResource(R.drawable.hangoutsbtn);
            result="com.google.android.talk";
        } else if (LauncherUtils.isPackageInstalled("com.tencent.mm", context)&&!primaryString.equalsIgnoreCase("com.tencent.mm")
                &&!secondaryString.equalsIgnoreCase("com.tencent.mm")) {
            app3Text.setText("WECHAT");
            app3Image.setImageResource(R.drawable.wechat3);
            app3Layout.setBackgroundResource(R.drawable.wechatbtn);
            result="com.tencent.mm";
        } else if (LauncherUtils.isPackageInstalled("com.tuenti.messenger", context)&&!primaryString.equalsIgnoreCase("com.tuenti.messenger")
                &&!secondaryString.equalsIgnoreCase("com.tuenti.messenger")) {
            app3Text.setText("TUENTI");
            app3Image.setImageResource(R.drawable.tuenti3);
            app3Layout.setBackgroundResource(R.drawable.tuentibtn);
            result="com.tuenti.messenger";
        } else if (LauncherUtils.isPackageInstalled("com.bbm", context)&&!primaryString.equalsIgnoreCase("com.bbm")
                &&!secondaryString.equalsIgnoreCase("com.bbm")) {
            app3Text.setText("BBM");
            app3Image.setImageResource(R.drawable.bbm3);
            app3Layout.setBackgroundResource(R.drawable.bbmbtn);
            result="com.bbm";
        }else if (LauncherUtils.isPackageInstalled("com.facebook.katana", context)&&!primaryString.equalsIgnoreCase("com.facebook.katana")
                &&!secondaryString.equalsIgnoreCase("com.facebook.katana")) {
            app3Text.setText("FACEBOOK");
            app3Image.setImageResource(R.drawable.facebook3);
            app3Layout.setBackgroundResource(R.drawable.facebookbtn);
            result="com.facebook.katana";
        }
        else
        {
            app3Text.setText("-----");
            app3Image.setImageResource(R.drawable.noapp3);
            app3Layout.setBackgroundResource(R.drawable.noapp);
            result = "";
        }


        return result;
    }



    /**
     * The order of steps matters here: view lookup, then context, then the picks, which write into
     * those views and use the context, then the click handlers that read the picked packages.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // requestWindowFeature must come before setContentView, because Android throws if it is
        // called after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_menu_mensajes);

        // These lookups must run before the typeface and pick calls, because both dereference
        // these fields.
        smsLayout=(RelativeLayout)findViewById(R.id.sms);
        smsText=(TextView)findViewById(R.id.txtsms);
        emailLayout=(RelativeLayout)findViewById(R.id.correo);
        emailText=(TextView)findViewById(R.id.txtcorreo);
        appLayout=(RelativeLayout)findViewById(R.id.aplicacion);
        appText=(TextView)findViewById(R.id.txtAplicacion);
        app2Layout=(RelativeLayout)findViewById(R.id.aplicacion2);
        app2Text=(TextView)findViewById(R.id.txtAplicacion2);
        app3Layout=(RelativeLayout)findViewById(R.id.aplicacion3);
        app3Text=(TextView)findViewById(R.id.txtAplicacion3);
        appImage=(ImageView)findViewById(R.id.imagenAplicacion);
        app2Image=(ImageView)findViewById(R.id.imagenAplicacion2);
        app3Image=(ImageView)findViewById(R.id.imagenAplicacion3);

        space1 = findViewById(R.id.espacio1);
        space2 = findViewById(R.id.espacio2);
        space3 = findViewById(R.id.espacio3);

        // Assigned before pickPrimaryApp, which passes context to
        // LauncherUtils.isPackageInstalled.
        context=this;

        // Loads the font asset once and shares it across all five labels.
        Typeface tf= Typeface.createFromAsset(this.getAssets(), "fonts/FuturaStd-Bold.ttf");
        smsText.setTypeface(tf);
        emailText.setTypeface(tf);
        appText.setTypeface(tf);
        app2Text.setTypeface(tf);
        app3Text.setTypeface(tf);



// The slots fill in a cascade: the secondary pick runs only when the primary found an app, and the
// tertiary pick only when the secondary did. With no app installed, only the first slot and its
// spacer are hidden here; the second and third keep the visibility set by the layout.
primaryPackage = pickPrimaryApp();
        // The pick methods return "" rather than null when nothing is found, and that empty string
        // is what this test catches.
        if (primaryPackage==null || primaryPackage.equalsIgnoreCase(""))
        {
            appLayout.setVisibility(View.GONE);
            space1.setVisibility(View.GONE);
        }
        else
        {
            appLayout.setVisibility(View.VISIBLE);
            space1.setVisibility(View.VISIBLE);
            // The primary is passed in so the second slot cannot repeat the first app.
            secondaryPackage = pickSecondaryApp(primaryPackage);
            if (secondaryPackage==null || secondaryPackage.equalsIgnoreCase(""))
            {
                app2Layout.setVisibility(View.GONE);
                space2.setVisibility(View.GONE);
            }
            else {
                app2Layout.setVisibility(View.VISIBLE);
                space2.setVisibility(View.VISIBLE);
                // Both earlier choices are passed in so the third slot repeats neither.
                tertiaryPackage= pickTertiaryApp(primaryPackage,secondaryPackage);
                if (tertiaryPackage==null || tertiaryPackage.equalsIgnoreCase(""))
                {
                    app3Layout.setVisibility(View.GONE);
                    space3.setVisibility(View.GONE);
                }
                else
                {
                    app3Layout.setVisibility(View.VISIBLE);
                    space3.setVisibility(View.VISIBLE);
                }

            }
        }





        // Key "notificacionesmensajes"; getStringArrayListExtra returns null when the extra is
        // missing, which leaves the field null.
        notifications = getIntent().getStringArrayListExtra("notificacionesmensajes");


        // clearAnimation stops the blink right away. Removing the package keeps onStart from
        // blinking it again when the user comes back. remove matches with equals, which is
        // case-sensitive, and drops only the first matching entry, while onStart matches ignoring
        // case.
        appLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                appLayout.clearAnimation();
                if (notifications != null )
                    notifications.remove(primaryPackage);

                LauncherUtils.launchApp(primaryPackage, context);
            }
        });

        // Same flow as the first button, using the secondary package.
        app2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app2Layout.clearAnimation();
                if (notifications != null)
                    notifications.remove(secondaryPackage);

                LauncherUtils.launchApp(secondaryPackage, context);
            }
        });

        // Same flow as the first button, using the tertiary package.
        app3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app3Layout.clearAnimation();
                if (notifications != null)
                    notifications.remove(tertiaryPackage);

                LauncherUtils.launchApp(tertiaryPackage, context);
            }
        });



        smsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smsLayout.clearAnimation();
                // ACTION_MAIN with CATEGORY_APP_MESSAGING opens the device's messaging app
                // directly, with no chooser. With no such app a long toast is shown, as for email.
                Intent launchIntent=new Intent(Intent.ACTION_MAIN);
                launchIntent.addCategory(Intent.CATEGORY_APP_MESSAGING);
                try {
                    startActivity(launchIntent);
                } catch (ActivityNotFoundException ex) {
                    // The toast text joins the SMS string resource and the can't-launch string
                    // resource with ": ".
                    Toast.makeText(v.getContext(),v.getContext().getResources().getString(R.string.sms) + ": " + v.getContext().getResources().getString(R.string.nolanzar), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Opens an email app through the system chooser and shows a long toast if no activity can
        // be started.
        emailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailLayout.clearAnimation();

                Intent launchIntent=new Intent(Intent.ACTION_MAIN);
                launchIntent.addCategory(Intent.CATEGORY_APP_EMAIL);
                // createChooser makes the system show an app picker each time, titled with the
                // given Spanish text, instead of opening a default email app.
                Intent intent = Intent.createChooser(launchIntent, "Selecciona una aplicación");

                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    // Same toast format as SMS, but built from the email string resource.
                    Toast.makeText(v.getContext(),v.getContext().getResources().getString(R.string.email) + ": " + v.getContext().getResources().getString(R.string.nolanzar), Toast.LENGTH_LONG).show();
                }

            }
        });

    }


    /**
     * Runs each time the activity becomes visible, including on return from a launched app, so
     * blinking reflects the list as trimmed by earlier clicks.
     */
    @Override
    protected void onStart()

    {
        super.onStart();

        // Blink the buttons of apps that have pending notifications
        if (notifications != null && notifications.size() > 0) {

            // Alpha runs from 1 to 0 over 500 ms, then reverses, with no end: 500 ms fading out
            // plus 500 ms fading in makes one 1000 ms pulse. One Animation object is shared by
            // every button started here.
            Animation anim = new AlphaAnimation(1, 0);

            anim.setDuration(500);
            anim.setInterpolator(new LinearInterpolator());
            anim.setRepeatCount(Animation.INFINITE);
            anim.setRepeatMode(Animation.REVERSE);


            // Each entry is compared, ignoring case, against the three slot packages in order, and
            // only the first match starts an animation. Entries matching no slot are ignored, and
            // a null slot field compares false. Entries must be non-null because equalsIgnoreCase
            // is called on them. For example, ["com.whatsapp","org.telegram.messenger"] with those
            // as primary and secondary makes the first two buttons blink.
            for (int i = 0; i < notifications.size(); i++) {

                if (notifications.get(i).equalsIgnoreCase(primaryPackage))
                    appLayout.startAnimation(anim);
                else if (notifications.get(i).equalsIgnoreCase(secondaryPackage))
                    app2Layout.startAnimation(anim);
                else if (notifications.get(i).equalsIgnoreCase(tertiaryPackage))
                    app3Layout.startAnimation(anim);
            }
        }

    }






}
