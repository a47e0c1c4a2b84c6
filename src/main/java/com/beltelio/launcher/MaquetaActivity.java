/*
 * Activity that only displays the activity_maqueta layout and has no other behaviour.
 */
package com.beltelio.launcher;

import android.app.Activity;
import android.os.Bundle;

public class MaquetaActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maqueta);
	}
}
