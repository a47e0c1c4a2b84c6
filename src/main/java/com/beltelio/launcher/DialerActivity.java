/*
 * Opens the system dial pad with a bare ACTION_DIAL intent and then finishes at once, so this
 * activity never stays on the back stack.
 */
package com.beltelio.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * <h1>Marcador</h1>
 * Abre el teclado de marcación del teléfono (ACTION_DIAL) y se cierra.
 */
public class DialerActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		startActivity(new Intent(Intent.ACTION_DIAL));
		finish();
	}
}
