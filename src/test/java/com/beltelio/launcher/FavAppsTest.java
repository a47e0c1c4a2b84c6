/*
 * Tests the favourite-apps menu reached from settings, the full app list behind it, and
 * LauncherUtils.saveFavoriteApp, which keeps up to four package names in "LauncherPrefs" under
 * favapp0 to favapp3, newest first. install registers a package with a launcher activity in
 * Robolectric's package manager, so the menu can resolve labels, icons and launch intents for it.
 * Tests either seed those preferences before opening the menu or read them back after a tap, and
 * they check tiles, started intents and toasts.
 */
package com.beltelio.launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltelio.stubs.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FavAppsTest {

	private SharedPreferences prefs;

	@Before
	public void setUp() {
		StandIns.register();
		// Same preferences file the activities use, so values written here are the ones the menu
		// reads, and the other way round.
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE);
	}

	/** Installs a launchable app, as the host would have it. */
	static void install(String pkg, String label) throws Exception {
		ShadowPackageManager spm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		// nonLocalizedLabel is returned as the app's label, which is the text the tiles and the
		// list show.
		info.applicationInfo.nonLocalizedLabel = label;
		spm.installPackage(info);
		// A main activity with a MAIN/LAUNCHER filter makes the package launchable; without the
		// filter the app cannot be opened, as the removed-app test shows.
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		spm.addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		spm.addIntentFilterForActivity(main, filter);
	}

	/** Settings menu → "Aplicaciones" entry, as the user reaches it. */
	private MenuFavAppsActivity openFavApps() {
		// Entry 2 of the settings menu; its intent is checked, then used to build the activity.
		Intent intent = SettingsMenuTest.clickEntry(SettingsMenuTest.openSettings(), 2);
		assertEquals(MenuFavAppsActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(MenuFavAppsActivity.class, intent).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void savedFavouritesShowAsTilesAndTapOpensAppAndMovesItFirst() throws Exception {
		install("com.a", "Radio");
		install("com.b", "Tiempo");
		prefs.edit().putString("favapp0", "com.a").putString("favapp1", "com.b").commit();

		MenuFavAppsActivity fav = openFavApps();
		assertEquals("Radio", text(fav, R.id.txtfavorito1));
		assertEquals("Tiempo", text(fav, R.id.txtfavorito2));
		assertNotNull(((ImageView) fav.findViewById(R.id.imagefavorito1)).getDrawable());
		assertEquals(View.GONE, fav.findViewById(R.id.favorito3).getVisibility());

		fav.findViewById(R.id.txtfavorito2).performClick();
		assertEquals("com.b", shadowOf(fav).getNextStartedActivity().getComponent().getPackageName());
		assertEquals("com.b", prefs.getString("favapp0", ""));
		assertEquals("com.a", prefs.getString("favapp1", ""));
	}

	@Test
	public void aFavouriteThatWasRemovedOnlySaysItCannotOpen() throws Exception {
		install("com.a", "Radio");
		prefs.edit().putString("favapp0", "com.a").commit();
		MenuFavAppsActivity fav = openFavApps();
		// The app no longer has a launcher screen, as after an update or its removal.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).clearIntentFilterForActivity(new ComponentName("com.a", "com.a.Main"));
		// The filter was cleared after the menu was built, so the tile is still shown but has
		// nothing to launch when tapped.
		fav.findViewById(R.id.txtfavorito1).performClick();
		assertEquals(fav.getString(R.string.noabrirapp), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withNoneSavedTheInstalledDefaultsAreShownAndSaved() throws Exception {
		install("com.android.settings", "Ajustes");
		install("com.android.vending", "Tienda");
		install("com.navegador", "Navegador");
		install("com.otra", "Otra");
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.navegador";
		// Registers com.navegador as the handler of an https view intent, so it resolves as the
		// browser.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://")), browser);

		MenuFavAppsActivity fav = openFavApps();
		String[] tiles = {text(fav, R.id.txtfavorito1), text(fav, R.id.txtfavorito2), text(fav, R.id.txtfavorito3)};
		String[] saved = {prefs.getString("favapp0", ""), prefs.getString("favapp1", ""), prefs.getString("favapp2", "")};
		Arrays.sort(tiles);
		Arrays.sort(saved);
		assertArrayEquals(new String[]{"Ajustes", "Navegador", "Tienda"}, tiles);
		assertArrayEquals(new String[]{"com.android.settings", "com.android.vending", "com.navegador"}, saved);
		assertEquals(View.GONE, fav.findViewById(R.id.favorito4).getVisibility());
	}

	@Test
	public void otherAppsListsLaunchableAppsAndTapOpensAndSavesFavourite() throws Exception {
		install("com.z", "Radio");
		MenuFavAppsActivity fav = openFavApps();
		fav.findViewById(R.id.otrasapps).performClick();
		Intent intent = shadowOf(fav).getNextStartedActivity();
		AppsActivity apps = Robolectric.buildActivity(AppsActivity.class, intent).setup().get();

		ListView list = apps.findViewById(R.id.listaapps);
		// Other launchable apps may also be listed, so the Radio row is found by its label rather
		// than by a fixed position.
		int pos = -1;
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.txtcontacto)).getText().toString().equals("Radio")) {
				pos = i;
			}
		}
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		assertEquals("com.z", shadowOf(apps).getNextStartedActivity().getComponent().getPackageName());
		// Opening an app from the full list also saves it as the newest favourite.
		assertEquals("com.z", prefs.getString("favapp0", ""));
	}

	@Test
	public void saveFavoriteAppKeepsFourMostRecentFirst() {
		Context ctx = RuntimeEnvironment.getApplication();
		prefs.edit().putString("favapp0", "A").putString("favapp1", "B").putString("favapp2", "C").putString("favapp3", "D").commit();
		LauncherUtils.saveFavoriteApp(ctx, "C");
		assertEquals("C,A,B,D", favs());
		LauncherUtils.saveFavoriteApp(ctx, "E");
		assertEquals("E,C,A,B", favs());
		LauncherUtils.saveFavoriteApp(ctx, "e");
		assertEquals("E,C,A,B", favs());
		LauncherUtils.saveFavoriteApp(ctx, "B");
		assertEquals("B,E,C,A", favs());
		LauncherUtils.saveFavoriteApp(ctx, "E");
		assertEquals("E,B,C,A", favs());
	}

	/**
	 * Joins the four slots with commas, and an empty slot shows as nothing between two commas.
	 */
	private String favs() {
		return prefs.getString("favapp0", "") + "," + prefs.getString("favapp1", "") + ","
				+ prefs.getString("favapp2", "") + "," + prefs.getString("favapp3", "");
	}
}
