/*
 * Robolectric tests start the game activity, whose onCreate runs Modifications.executeFromContext
 * and then executeFromActivity, and check what follows. The first test checks the toast, the
 * banner dialog and its two buttons. The second test checks that the files from the inner_data.zip
 * asset are unpacked under the app's data directory. It also checks that a later
 * executeFromContext call leaves those files alone. findByText finds dialog views by their text
 * and fails unless exactly one view matches.
 */
package com.selmero;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.SelriLia.SuicideGuy.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class ModificationsTest
{
	@Test
	public void startShowsToastAndBannerDialog()
	{
		// setup() drives the activity through create, start and resume, so both Modifications
		// calls have already run before any assert.
		final Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertEquals("gamesite.example", ShadowToast.getTextOfLatestToast());

		final Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		final View root = dialog.getWindow().getDecorView();
		assertNotNull(findByText(root, "Modified by moddingsite.example"));
		final View openSiteButton = findByText(root, "Visit Website");
		final View closeButton = findByText(root, "Close");

		// The Close button sits two levels below the lower layout, whose first child must be an
		// ImageView with a drawable set.
		final ViewGroup lowerLayout = (ViewGroup) closeButton.getParent().getParent();
		assertNotNull(((ImageView) lowerLayout.getChildAt(0)).getDrawable());

		openSiteButton.performClick();
		// Robolectric only records the started intent and launches nothing, so the test can read
		// back the action and URL.
		final Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://www.google.com", intent.getDataString());

		// With no app to open the site, the click does nothing.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// Once checkActivities is on, startActivity throws ActivityNotFoundException for an intent
		// nothing resolves, so this passes only if the click handler catches that and keeps the
		// dialog open.
		openSiteButton.performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(dialog.isShowing());

		closeButton.performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void startUnpacksBundledDataOnce() throws IOException
	{
		// Entry names are resolved against the parent of getFilesDir(), the app's data directory,
		// so a name may include a subfolder.
		final File root = RuntimeEnvironment.getApplication().getFilesDir().getParentFile();
		final ArrayList<String> names = new ArrayList<>();
		final ArrayList<byte[]> contents = new ArrayList<>();
		try (InputStream zip = RuntimeEnvironment.getApplication().getAssets().open("inner_data.zip"))
		{
			final ZipInputStream zipInStream = new ZipInputStream(zip);
			ZipEntry zipEntry;
			while ((zipEntry = zipInStream.getNextEntry()) != null)
			{
				if (!zipEntry.isDirectory())
				{
					names.add(zipEntry.getName());
					contents.add(zipInStream.readAllBytes());
				}
			}
		}
		assertFalse(names.isEmpty());
		// A longer file already in place is overwritten, not appended to or left with a tail.
		final File first = new File(root, names.get(0));
		// The first entry may lie in a subfolder that does not exist yet, so it is created before
		// the file is written.
		first.getParentFile().mkdirs();
		Files.write(first.toPath(), new byte[4096]);

		final Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		for (int i = 0; i < names.size(); i++)
		{
			// The entry name is the failure message, so a mismatch names the file that differs.
			assertArrayEquals(names.get(i), contents.get(i), Files.readAllBytes(new File(root, names.get(i)).toPath()));
		}

		Files.write(first.toPath(), "changed".getBytes());
		// Running the unpack step again must not re-extract anything, so the hand-written content
		// is expected to survive the call.
		Modifications.executeFromContext(activity);
		assertEquals("changed", new String(Files.readAllBytes(first.toPath())));
	}

	private static View findByText(final View root, final String text)
	{
		final ArrayList<View> found = new ArrayList<>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		assertEquals(text, 1, found.size());
		return found.get(0);
	}
}
