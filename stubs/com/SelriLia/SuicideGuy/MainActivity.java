// Stand-in for the game that loads this code: the game is not rebuilt, this activity only makes the
// two start-up calls that it makes.
package com.SelriLia.SuicideGuy;

import android.app.Activity;
import android.os.Bundle;

import com.selmero.Modifications;

public class MainActivity extends Activity
{
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Modifications.executeFromContext(this);
		Modifications.executeFromActivity(this);
	}
}
