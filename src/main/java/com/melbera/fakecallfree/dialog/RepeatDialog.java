/*
 * Dialog that asks for a number of seconds and passes it to OnOkListener when OK is pressed.
 */
package com.melbera.fakecallfree.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.melbera.fakecallfree.R;

public class RepeatDialog extends Dialog implements View.OnClickListener {

    private EditText editSeconds;
    private Button btnOk;
    private OnOkListener onOkListener;

    public RepeatDialog(Context context) {
        super(context, R.style.DialogTheme);
        init();
    }

    private void init() {
        setContentView(R.layout.repeat_dlg_layout);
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

    @Override
    public void onClick(View v) {
        // When no listener is set, OK does nothing; it does not even close the dialog.
        if (v.getId() == R.id.btnOk && onOkListener != null) {
            dismiss();
            String sec = editSeconds.getText().toString();
            // An empty field counts as 0, so pressing OK with no input reports 0 seconds.
            if (TextUtils.isEmpty(sec))
                sec = "0";
            onOkListener.onOk(Long.parseLong(sec));
        }
    }

    public interface OnOkListener {
        void onOk(long seconds);
    }

}
