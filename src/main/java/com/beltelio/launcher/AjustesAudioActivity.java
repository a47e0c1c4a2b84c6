/*
 * Lets the user pick one of six sound profiles from an icon grid: maximum, three reduced levels,
 * vibrate or silent. onCreate reads the current ringer mode and ring-stream volume to highlight
 * the matching icon. A click handler then maps the grid position to one of the apply or set
 * methods and moves the highlight. Each level method writes the ring, voice call, notification,
 * DTMF, music and system streams and gives feedback by sound or vibration. It then calls
 * showVolumeDialog with the same option index, so grid position, dialog image and highlight index
 * must stay aligned. Silent mode is applied only when the app appears among the enabled
 * notification listeners.
 */
package com.beltelio.launcher;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class AjustesAudioActivity extends Activity {

    GridView optionsGrid;
    /**
     * Icons in grid position order; index i must agree with case i in the click switch, in
     * showVolumeDialog and in the setVolumeLevel calls.
     */
    int[] optionIcons;
    ImageGridAdapter optionAdapter;
    AudioManager audioManager;
    TextView headerView;
    /**
     * Ringer mode captured once in onCreate and used only to choose the highlight shown on entry.
     */
    int initialRingerMode;

    /**
     * Shows a dimmed, titleless confirmation dialog with the image for option (0 maximum through 5
     * silent; any other value shows no image) and closes it on its own half a second later. The
     * dialog is cancelable, so a tap can close it sooner.
     */
    public void showVolumeDialog(Context context,int option) {

        //Creamos un nuevo dialogo con el layout correspondiente
        final Dialog dialog = new Dialog(context, R.style.DialogTheme2);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_volumen);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().getAttributes().dimAmount = 0.8f;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ImageView imagenvolumen = (ImageView) dialog.findViewById(R.id.imagenvol);

        switch(option)
        {
            case 0:
                //Máxima
                imagenvolumen.setImageResource(R.drawable.volumen4);
                break;
            case 1:
                //Media alta
                imagenvolumen.setImageResource(R.drawable.volumen3);
                break;
            case 2:
                //Media Media
                imagenvolumen.setImageResource(R.drawable.volumen2);
                break;
            case 3:
                //Muy baja
                imagenvolumen.setImageResource(R.drawable.volumen1);
                break;
            case 4:
                //Vibración
                imagenvolumen.setImageResource(R.drawable.volumenvibra);
                break;
            case 5:
                //Silencio
                imagenvolumen.setImageResource(R.drawable.volumen0);
                break;
            default:
                imagenvolumen.setImageDrawable(null);
                break;
        }


        dialog.show();

        // A one-shot Timer runs the task on its own background thread after 500 ms. Cancelling it
        // inside the task ends that thread, so each call does not leave an idle timer thread
        // behind.
        final Timer t = new Timer();
        t.schedule(new TimerTask() {

            public void run() {

                dialog.dismiss();
                t.cancel();

            }
        }, 500);
}
    /**
     * Silent mode is gated on the secure setting that lists enabled notification listeners; the
     * check passes when that string contains this app's package name. A null setting counts as no
     * access. In that case nothing changes and a long toast only explains where to enable access.
     */
    public void setSilentMode(int option)
    {
        String notificationsEnabledListeners = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
        if(notificationsEnabledListeners != null && notificationsEnabledListeners.contains(getApplicationContext().getPackageName()))
        {
            //El permiso de las notificaciones está habilitado
            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            showVolumeDialog(this,option);
        }
        else
        {
            //No existe el permiso de leer las notificaciones. Mostramos un texto al usuario con las instrucciones
            Toast.makeText(getApplicationContext(),"Debe activar las notificaciones para utilizar esta funcionalidad. Acceda a Ajustes > HelpLauncher > Notificaciones",Toast.LENGTH_LONG).show();
        }


    }
    /**
     * Plays the default notification sound once, as audible feedback after a level has been
     * applied.
     */
    public void playDefaultRingtone()
    {
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        MediaPlayer player = MediaPlayer.create(getApplicationContext(), notification);
        // Without a notification sound there is nothing to play
        if (player == null)
            return;
        // Each tap creates its own player, freed once the sound ends
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        player.start();

    }
    /**
     * Switches the ringer to vibrate, vibrates once for one second as feedback, then shows the
     * vibrate image (option 4). Stream volumes are left unchanged.
     */
    public void setVibrateMode(int option)
    {
        audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        vibrate();
        showVolumeDialog(this,option);
    }
    public void vibrate()
    {
        Vibrator vibrator;
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(1000);
    }

    /**
     * Each stream becomes 30 % of its maximum, truncated: 7 gives 2. Unlike the other levels, the
     * ringer mode is not changed here.
     */
    public void applyLowVolumes(int maxRing, int maxVoice, int maxNotification, int maxDtmf, int maxMusic, int maxSystem, int option) {
        audioManager.setStreamVolume(AudioManager.STREAM_RING,(int)(0.3f*maxRing),0);
        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,(int)(0.3f*maxVoice),0);
        audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, (int)(0.3f*maxNotification),0);
        audioManager.setStreamVolume(AudioManager.STREAM_DTMF,(int)(0.3f*maxDtmf),0);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,(int)(0.3f*maxMusic),0);
        audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM,(int)(0.3f*maxSystem),0);
        playDefaultRingtone();
        showVolumeDialog(this,option);
    }
    /**
     * Sets the ringer back to normal first, so leaving vibrate or silent takes effect. All six
     * streams then go to their own maximum, which this method reads from AudioManager rather than
     * taking as parameters. The trailing 0 flag asks for no system volume UI.
     */
    public void applyMaxVolumes(int option)
    {
        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        audioManager.setStreamVolume(AudioManager.STREAM_RING,audioManager.getStreamMaxVolume(AudioManager.STREAM_RING),0);
        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),0);
        audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION,audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION),0);
        audioManager.setStreamVolume(AudioManager.STREAM_DTMF,audioManager.getStreamMaxVolume(AudioManager.STREAM_DTMF),0);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),0);
        audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM,audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM),0);
        playDefaultRingtone();
        showVolumeDialog(this,option);
    }

    /**
     * Same six streams as applyMaxVolumes, each at 70 % of its maximum, truncated by the int cast:
     * a maximum of 7 gives 4, and 15 gives 10.
     */
    public void applyHighVolumes(int maxRing, int maxVoice, int maxNotification, int maxDtmf, int maxMusic, int maxSystem, int option) {
        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        audioManager.setStreamVolume(AudioManager.STREAM_RING,(int)(0.7f*maxRing),0);
        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,(int)(0.7f*maxVoice),0);
        audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, (int)(0.7f*maxNotification),0);
        audioManager.setStreamVolume(AudioManager.STREAM_DTMF,(int)(0.7f*maxDtmf),0);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,(int)(0.7f*maxMusic),0);
        audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM,(int)(0.7f*maxSystem),0);
        playDefaultRingtone();
        showVolumeDialog(this,option);
    }

    /**
     * Each stream at 50 % of its maximum, truncated: 7 gives 3, 15 gives 7. As with the other
     * audible levels except the lowest, the ringer mode is set to normal before the volumes.
     */
    public void applyMediumVolumes(int maxRing, int maxVoice, int maxNotification, int maxDtmf, int maxMusic, int maxSystem, int option) {
        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        audioManager.setStreamVolume(AudioManager.STREAM_RING,(int)(0.5f*maxRing),0);
        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,(int)(0.5f*maxVoice),0);
        audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, (int)(0.5f*maxNotification),0);
        audioManager.setStreamVolume(AudioManager.STREAM_DTMF,(int)(0.5f*maxDtmf),0);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,(int)(0.5f*maxMusic),0);
        audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM,(int)(0.5f*maxSystem),0);
        playDefaultRingtone();
        showVolumeDialog(this,option);
    }


    /**
     * Builds the grid and marks the current profile's icon before any click, so the highlight
     * reflects the device state on entry.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ajustes_audio);
        headerView = (TextView)findViewById(R.id.primeracabecera);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        initialRingerMode = audioManager.getRingerMode();
        Typeface myFont = Typeface.createFromAsset(getAssets(),"fonts/FuturaStd-Bold.ttf");
        headerView.setTypeface(myFont);

        // Get GridView object from xml
        optionsGrid = (GridView) findViewById(R.id.gridopcionesaudio);
        optionIcons = new int[] {R.drawable.vol_hibtn,
                R.drawable.vol_midlbtn,
                R.drawable.vol_midhbtn,
                R.drawable.vol_lowbtn,
                R.drawable.volvibbtn,
                R.drawable.volsinbtn};


        optionAdapter = new ImageGridAdapter(this,optionIcons);
        optionsGrid.setAdapter(optionAdapter);

        // Silent and vibrate map directly to icons 5 and 4. In normal mode, only the ring stream
        // decides which volume icon is shown.
        if(initialRingerMode==AudioManager.RINGER_MODE_SILENT)
            optionAdapter.setVolumeLevel(R.drawable.volsin3,5);
        else if(initialRingerMode==AudioManager.RINGER_MODE_VIBRATE)
            optionAdapter.setVolumeLevel(R.drawable.volvib3,4);
        else
        {
            int maxVolume, percentage,currentVolume;

            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);

            // Integer percentage, truncated: a maximum of 7 with current 5 gives 500/7 = 71.
            percentage = 100* currentVolume/maxVolume;

            if(maxVolume==currentVolume)
            {
                //Volumen máximo
                optionAdapter.setVolumeLevel(R.drawable.vol_hi3,0);
            }
            else
            {
                // Only a ring volume exactly at its maximum selects option 0. Otherwise above 65 %
                // is option 1, above 45 % is option 2, and the rest is option 3. With a maximum of
                // 15: 10 gives 66 (option 1), 7 gives 46 (option 2), 4 gives 26 (option 3).
                if(percentage>65)
                    optionAdapter.setVolumeLevel(R.drawable.vol_midl3,1);
                else if(percentage>45)
                    optionAdapter.setVolumeLevel(R.drawable.vol_midh3,2);
                else
                    optionAdapter.setVolumeLevel(R.drawable.vol_low3,3);

            }
        }


        // React to user clicks on item
        optionsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parentAdapter, View view, int position,
                                    long id) {

                // Maximums are read again on every click and passed to the scaled level methods;
                // applyMaxVolumes reads its own.
                int maxRingVolume = audioManager
                        .getStreamMaxVolume(AudioManager.STREAM_RING);
                int maxNotificationVolume = audioManager
                        .getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
                int maxDTMFVolume =audioManager
                        .getStreamMaxVolume(AudioManager.STREAM_DTMF);
                int maxMusicVolume =audioManager
                        .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                int maxSystemVolume =audioManager
                        .getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
                int maxVoiceVolume =audioManager
                        .getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);

                // Each case applies the level first, then moves the highlight to the same index.
                switch (position) {
                    case 0://Volumen máximo
                        applyMaxVolumes(0);
                        optionAdapter.setVolumeLevel(R.drawable.vol_hi3,0);
                        break;

                    case 1://Volumen medio-alto
                        applyHighVolumes(maxRingVolume,maxVoiceVolume,maxNotificationVolume,maxDTMFVolume,maxMusicVolume,maxSystemVolume,1);
                        optionAdapter.setVolumeLevel(R.drawable.vol_midl3,1);
                        break;
                    case 2://Volumen medio-bajo
                        applyMediumVolumes(maxRingVolume,maxVoiceVolume,maxNotificationVolume,maxDTMFVolume,maxMusicVolume,maxSystemVolume,2);
                        optionAdapter.setVolumeLevel(R.drawable.vol_midh3,2);

                        break;
                    case 3://Volumen muy bajo
                        applyLowVolumes(maxRingVolume,maxVoiceVolume,maxNotificationVolume,maxDTMFVolume,maxMusicVolume,maxSystemVolume,3);
                        optionAdapter.setVolumeLevel(R.drawable.vol_low3,3);
                        break;

                    case 4://Vibración
                        setVibrateMode(4);
                        optionAdapter.setVolumeLevel(R.drawable.volvib3,4);
                        break;

                    case 5://Silencio
                        setSilentMode(5);
                        // The permission check is repeated here because setSilentMode reports
                        // nothing back. Without access, the highlight stays on the previously
                        // chosen icon.
                        String notificationsEnabledListeners = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
                        if(notificationsEnabledListeners != null && notificationsEnabledListeners.contains(getApplicationContext().getPackageName()))
                        {
                            optionAdapter.setVolumeLevel(R.drawable.volsin3,5);
                        }
                        break;
                    // Any position outside 0 to 5 changes no audio setting and only shows a short
                    // toast.
                    default:
                        Toast.makeText(AjustesAudioActivity.this,
                                AjustesAudioActivity.this.getResources().getString(R.string.pulsaropcionvalida),Toast.LENGTH_SHORT).show();
                }



            }
        });



    }

}
