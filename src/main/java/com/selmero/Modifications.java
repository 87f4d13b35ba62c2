/*
 * Shows a full-screen banner dialog over an activity and, from any context, can show a toast and
 * unpack a zip from the app's assets into the app's data directory. executeFromActivity only
 * builds the dialog; executeFromContext shows the toast first, then extracts. Extraction is
 * guarded by a SharedPreferences flag that is written only after every entry has been copied, so a
 * failed run is repeated on the next call. All copying goes through copyStream and its one static
 * buffer.
 */
package com.selmero;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Modifications
{
	private static final boolean DEBUG = false;

	/**
	 * Key in the "Modifications" preferences file; once true, extractData returns at once and the
	 * zip is never read again.
	 */
	private static final String PREF_DATA_EXTRACTED = "inner_data_extracted";

	/**
	 * One 8 KiB array reused by every copyStream call instead of allocating a buffer per entry;
	 * being static, it is shared by all callers.
	 */
	private static final byte[] COPY_BUFFER = new byte[8 * 1024];

	/**
	 * Entries of this asset zip are written relative to the parent of getFilesDir(), not inside
	 * files/ itself.
	 */
	private static String INNER_DATA_ASSETS_PATH = "inner_data.zip";

	private static String TITLE_TEXT = "Modified by moddingsite.example";
	private static String BANNER_IMAGE_ASSETS_PATH = "banner_image.img";
	private static String OPEN_SITE_BUTTON_TEXT = "Visit Website";
	private static String CLOSE_DIALOG_BUTTON_TEXT = "Close"; 

	private static String TOAST_TEXT = "gamesite.example";
	/**
	 * When false, executeFromContext skips the toast and only runs the extraction.
	 */
	private static boolean SHOW_TOAST = true;

	private static String TARGET_SITE = "https://www.google.com";
    /**
     * These strings go through Color.parseColor while the dialog is built, so a malformed value
     * throws IllegalArgumentException there.
     */
    private static String TITLE_BACKGROUND_COLOR = "#372408";
    private static String OPEN_SITE_BACKGROUND_COLOR = "#A48659";
    private static String CLOSE_DIALOG_BACKGROUND_COLOR = "#00627A";

	public static void executeFromActivity(final Activity activity)
	{
		showDialog(activity);
	}

	public static void executeFromContext(final Context context)
	{
		if (SHOW_TOAST)
		{
			showToast(context);
		}

		extractData(context);
	}

	private static void showDialog(final Activity activity)
	{
		final int matchParent = ViewGroup.LayoutParams.MATCH_PARENT;
		final int wrapContent = ViewGroup.LayoutParams.WRAP_CONTENT;

		// show() comes before the content is built so the window and its decor view exist; the
		// default layout is replaced further down.
		final AlertDialog dialog = new AlertDialog.Builder(activity).show();
		// A null background drops the default dialog frame, and MATCH_PARENT with FILL gravity
		// stretches the window over the whole screen.
		dialog.getWindow().setBackgroundDrawable(null);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		dialog.getWindow().setGravity(Gravity.FILL);

		LinearLayout bannerLayout = new LinearLayout(activity);
		bannerLayout.setOrientation(LinearLayout.VERTICAL);

		FrameLayout titleContainer = new FrameLayout(activity);
		titleContainer.setBackgroundColor(Color.parseColor(TITLE_BACKGROUND_COLOR));
		// dpToPx scales by screen density, e.g. at density 2.0 these give 60 px horizontal and 30
		// px vertical padding.
		int titleHorizontal = dpToPx(activity, 30);
		int titleVertical = dpToPx(activity, 15);
		titleContainer.setPadding(titleHorizontal, titleVertical, titleHorizontal, titleVertical);

		TextView titleView = new TextView(activity);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		titleView.setTextColor(Color.WHITE);
		titleView.setTypeface(null, Typeface.BOLD);
		titleView.setGravity(Gravity.CENTER);
		titleView.setText(TITLE_TEXT);

		titleContainer.addView(titleView);

		FrameLayout lowerLayout = new FrameLayout(activity);

		ImageView bannerImage = new ImageView(activity);
		bannerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// If the banner asset is missing, the trace is printed and the image stays empty; the
		// dialog is still shown.
		try
		{
			InputStream inputStream = activity.getAssets().open(BANNER_IMAGE_ASSETS_PATH);
			bannerImage.setImageDrawable(Drawable.createFromStream(inputStream, null));
			inputStream.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		// Default horizontal orientation puts the two buttons side by side.
		LinearLayout bannerButtons = new LinearLayout(activity);
		int bannerButtonsHorizontal = dpToPx(activity, 20);
		int bannerButtonsVertical = dpToPx(activity, 40);
		bannerButtons.setPadding(bannerButtonsHorizontal, bannerButtonsVertical, bannerButtonsHorizontal, bannerButtonsVertical);

		int buttonHorizontal = dpToPx(activity, 20);
		int buttonVertical = dpToPx(activity, 10);
		TextView openSiteButton = new TextView(activity);
		openSiteButton.setPadding(buttonHorizontal, buttonVertical, buttonHorizontal, buttonVertical);
		openSiteButton.setBackgroundColor(Color.parseColor(OPEN_SITE_BACKGROUND_COLOR));
		openSiteButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		openSiteButton.setTextColor(Color.WHITE);
		openSiteButton.setTypeface(null, Typeface.BOLD);
		openSiteButton.setText(OPEN_SITE_BUTTON_TEXT);
		openSiteButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				openWebSite(activity, TARGET_SITE);
			}
		});

		TextView closeDialogButton = new TextView(activity);
		closeDialogButton.setPadding(buttonHorizontal, buttonVertical, buttonHorizontal, buttonVertical);
		closeDialogButton.setBackgroundColor(Color.parseColor(CLOSE_DIALOG_BACKGROUND_COLOR));
		closeDialogButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		closeDialogButton.setTextColor(Color.WHITE);
		closeDialogButton.setTypeface(null, Typeface.BOLD);
		closeDialogButton.setText(CLOSE_DIALOG_BUTTON_TEXT);
		closeDialogButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});

		ViewGroup.MarginLayoutParams openButtonLayoutParams = new ViewGroup.MarginLayoutParams(wrapContent, wrapContent);
		ViewGroup.MarginLayoutParams closeButtonLayoutParams = new ViewGroup.MarginLayoutParams(wrapContent, wrapContent);
		// The inner margins of both buttons add up to a gap of twice buttonHorizontal between
		// them.
		openButtonLayoutParams.rightMargin = buttonHorizontal;
		closeButtonLayoutParams.leftMargin = buttonHorizontal;
		bannerButtons.addView(openSiteButton, openButtonLayoutParams);
		bannerButtons.addView(closeDialogButton, closeButtonLayoutParams);

		lowerLayout.addView(bannerImage);
		// The buttons sit on top of the image, anchored at the bottom centre of the frame.
		FrameLayout.LayoutParams buttonsLayoutParams = new FrameLayout.LayoutParams(wrapContent, wrapContent);
		buttonsLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		lowerLayout.addView(bannerButtons, buttonsLayoutParams);

		bannerLayout.addView(titleContainer, new LinearLayout.LayoutParams(matchParent, wrapContent));
		// Weight 1 makes the image area take all height left after the title bar.
		bannerLayout.addView(lowerLayout, new LinearLayout.LayoutParams(matchParent, matchParent, 1f));

		// Clearing the window's content frame discards the AlertDialog's own views so only the
		// banner layout is shown.
		FrameLayout content = dialog.getWindow().getDecorView().findViewById(android.R.id.content);
		content.removeAllViews();
		content.addView(bannerLayout);
	}

	private static void showToast(final Context context)
	{
		Toast.makeText(context, TOAST_TEXT, Toast.LENGTH_LONG).show();
	}

	private static void extractData(final Context context)
	{
		final SharedPreferences preferences = context.getSharedPreferences("Modifications", Context.MODE_PRIVATE);
		final boolean dataExtracted = preferences.getBoolean(PREF_DATA_EXTRACTED, false);

		if (dataExtracted)
		{
			return;
		}

		try
		{
			// Parent of the files directory, i.e. the app's data directory root, is the base for
			// every entry path.
			final String targetRootDir = context.getFilesDir().getParent();

			final InputStream assetStream = context.getAssets().open(INNER_DATA_ASSETS_PATH);
			final ZipInputStream zipInStream = new ZipInputStream(assetStream);
			try
			{
				ZipEntry zipEntry;

				// getNextEntry positions the stream at one entry's data, so copyStream reads only
				// until that entry ends, not to the end of the zip.
				while ((zipEntry = zipInStream.getNextEntry()) != null)
				{
					// Directory entries are skipped because each file's parent directories are
					// created with mkdirs below.
					if (zipEntry.isDirectory())
					{
						continue;
					}

					final String relativePath = zipEntry.getName();
					final File target = new File(targetRootDir, relativePath);

					target.getParentFile().mkdirs();

					// false means an existing file is truncated and overwritten, so a repeated run
					// after a failure replaces partial output.
					final OutputStream outStream = new FileOutputStream(target, false);

					try
					{
						copyStream(zipInStream, outStream);
					}
					finally
					{
						outStream.close();
					}
				}
			}
			finally
			{
				// Closing the zip stream also closes the asset stream under it.
				zipInStream.close();
			}

			// Reached only when the whole loop finished without an IOException; apply stores the
			// flag asynchronously.
			preferences.edit().putBoolean(PREF_DATA_EXTRACTED, true).apply();
		}
		catch (final IOException e)
		{
			// On failure the flag stays false, so the next executeFromContext call tries the whole
			// extraction again.
			e.printStackTrace();
		}
	}

	private static void openWebSite(final Context context, final String site)
	{
		try
		{
			// With no activity able to handle the VIEW intent, the exception is printed and
			// nothing else happens.
			final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(site));
			context.startActivity(browserIntent);
		}
		catch (final ActivityNotFoundException e)
		{
			e.printStackTrace();
		}
	}

	private static void copyStream(final InputStream inputStream, final OutputStream outputStream) throws IOException
	{
		int count;

		// read returns -1 at the end of the current entry; the > 0 test also stops on a
		// zero-length read.
		while ((count = inputStream.read(COPY_BUFFER)) > 0)
		{
			outputStream.write(COPY_BUFFER, 0, count);
		}
	}

	private static int dpToPx(final Activity activity, final int dp)
	{
		// applyDimension returns a float and the cast truncates, e.g. 15 dp at density 1.5 gives
		// 22.5, stored as 22.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, activity.getResources().getDisplayMetrics());
	}
}
