/*
 * Shows a dialog where the user types a talk time in seconds. When OK is pressed and a listener is
 * set, the dialog closes, the text is read (empty means 0), and the listener gets the value in
 * milliseconds, so "45" arrives as 45000.
 */
package com.melbera.fakecallfree.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.melbera.fakecallfree.R;
import com.melbera.fakecallfree.utils.TimeUtils;

public class TalkTimeDialog extends Dialog implements View.OnClickListener{
	
	private OnOkListener onOkListener;
	
	private EditText editSeconds;
	private Button btnOk;

	public TalkTimeDialog(Context context) {
		super(context, R.style.DialogTheme);
		
		init();
	}
	
	private void init(){
		setContentView(R.layout.talktime_dlg_layout);
		
		editSeconds = findViewById(R.id.editSeconds);
		btnOk = findViewById(R.id.btnOk);
		btnOk.setOnClickListener(this);
	}
	
	public OnOkListener getOnOkListener() {
		return onOkListener;
	}

	public void setOnOkListener(OnOkListener onOkListener) {
		this.onOkListener = onOkListener;
	}

	public interface OnOkListener{
		void onOk(long time_ms);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOk:
			// With no listener set, pressing OK does nothing and the dialog stays open.
			if(onOkListener!=null){
				
				dismiss();
				
				String sec = editSeconds.getText().toString();
				// An empty field counts as zero seconds, so the listener then gets 0.
				if(TextUtils.isEmpty(sec)){
					sec = "0";
				}
				
				// The seconds typed are passed on in milliseconds, as the time_ms name says.
				onOkListener.onOk( Long.parseLong(sec) * TimeUtils.ONE_SEC_MS );
			}
			break;

		default:
			break;
		}
	}

}
