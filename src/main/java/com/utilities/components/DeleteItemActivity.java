/*
 * An activity that ends as soon as it is created and shows nothing.
 */
package com.utilities.components;

import android.app.Activity;
import android.os.Bundle;

public class DeleteItemActivity extends Activity
{
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		finish();
	}
}
