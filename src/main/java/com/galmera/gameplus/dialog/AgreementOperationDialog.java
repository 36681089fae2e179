/*
 * Modal agreement prompt: both of its buttons dismiss the dialog and then report the choice to an
 * optional listener.
 */
package com.galmera.gameplus.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galmera.gameplus.R;

/**
 * Shows an agreement text under its title; agree and refuse close it and tell the listener.
 */
public class AgreementOperationDialog extends Dialog {

    public interface AgreementOperationListener {
        void onOperateCallback(boolean isAgree);
    }

    private AgreementOperationListener listener;

    public AgreementOperationDialog(Context context, int theme) {
        super(context, theme);
        // Not cancelable, so the back key cannot close it without a choice.
        setContentView(R.layout.gl_agreement_dialog);
        setCancelable(false);
        findViewById(R.id.gl_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operate(true);
            }
        });
        findViewById(R.id.gl_refuse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operate(false);
            }
        });
    }

    /**
     * content is shown as plain text, not loaded as a URL.
     */
    public void setContentUrl(String content, String title) {
        ((TextView) findViewById(R.id.gl_agreement_title)).setText(title);
        ((TextView) findViewById(R.id.gl_agreement_content)).setText(content);
    }

    /**
     * A choice made while no listener is set only closes the dialog.
     */
    public void setOperationListener(AgreementOperationListener listener) {
        this.listener = listener;
    }

    private void operate(boolean isAgree) {
        // Dismissed first, so the listener runs with the dialog already closed.
        dismiss();
        if (listener != null) {
            listener.onOperateCallback(isAgree);
        }
    }
}
