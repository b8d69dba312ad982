package com.fenvelin.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.fenvelin.ecard.R;

/**
 * 权限提示窗口
 * 
 */
public class PermissDialog extends Dialog {
	private TextView mMessageText;
	public PermissDialog(Context context, String message) {
		super(context);
		init(message);
	}
	void init(String message){
		setContentView(R.layout.dialog_permiss);
		mMessageText = findViewById(R.id.tv_permiss_message);
		mMessageText.setText(message);
	}
	/**
	 * Waits the given seconds on a separate thread so the caller is not blocked. An interrupt still
	 * dismisses, then rethrows as an unchecked exception.
	 */
	public void nodeDismis(final int seconds){
		new Thread(){
			@Override
			public void run() {
				super.run();
				try {
					sleep(seconds * 1000 );
					dismiss();
				} catch (InterruptedException e) {
					dismiss();
					throw new RuntimeException(e);
				}
			}
		}.start();
	}
}
