/*
 * Bare activity that sets no content view and adds nothing to the default creation.
 */
package com.fenvelin.usercenter;

import android.app.Activity;
import android.os.Bundle;

public class SuggestRequest extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
}
