/*
 * Two-button alert dialog with a fixed style. It shows a title, a message, and confirm and cancel
 * labels, and reports clicks to an IFAlertDialogListener. showAlert creates, locks and shows the
 * dialog in one call. onCreate inflates the layout and fills it from the constructor values. One
 * shared click handler tells the two buttons apart by view id, calls the listener, then dismisses.
 */
package com.garlavel.alert;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.garlavel.base.R;

public class IFAlertDialog extends Dialog {
    /**
     * The empty defaults are always overwritten by the constructor, even when it is passed null.
     */
    private String title = "";
    private String message = "";
    private String confirmText = "";
    private String cancelText = "";

    /**
     * May be null; the click handler checks it before each call, so a dialog without a listener
     * just closes.
     */
    protected IFAlertDialogListener listener = null;

    public IFAlertDialog(Context context, String title, String message, String confirmText, String cancelText, IFAlertDialogListener listener) {
        super(context, R.style.garlavel_alert_alertdialog_style);
        this.title = title;
        this.message = message;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
        this.listener = listener;
    }

    public static void showAlert(Context context, String title, String message, String confirmText, String cancelText, IFAlertDialogListener listener) {
        IFAlertDialog dialog = new IFAlertDialog(context, title, message, confirmText, cancelText, listener);
        // Together with the next line, this leaves the two buttons as the only way to close the
        // dialog.
        dialog.setCanotBackPress();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The layout must define the title, message, confirm and cancel ids as TextViews, or the
        // setText calls below fail.
        setContentView(R.layout.garlavel_alert_default);

        TextView titleView = this.findViewById(R.id.garlavel_alert_title);
        titleView.setText(this.title);

        TextView messageView = this.findViewById(R.id.garlavel_alert_message);
        messageView.setText(this.message);

        TextView confirmTxt = this.findViewById(R.id.garlavel_alert_confirm);
        confirmTxt.setText(this.confirmText);
        TextView cancelTxt = this.findViewById(R.id.garlavel_alert_cancel);
        cancelTxt.setText(this.cancelText);

        confirmTxt.setOnClickListener(btnListener);
        cancelTxt.setOnClickListener(btnListener);
    }

    /**
     * A field initializer, so it runs before the constructor body and is in place by the time
     * onCreate attaches it. The listener callback fires before dismiss(). Clicks from any view
     * other than the two buttons do nothing.
     */
    View.OnClickListener btnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.garlavel_alert_confirm) {
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
            } else if (viewId == R.id.garlavel_alert_cancel) {
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
            }
        }
    };

    /**
     * Only the release (ACTION_UP) of the back key is consumed, and Dialog's own back handling
     * acts on key release, so back never cancels the dialog. All other keys pass through.
     */
    public void setCanotBackPress(){
        this.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP)
                        return true;
                    else
                        return false;
                }
                return false;
            }
        });
    }
}
