/*
 * A ReaderDialog subclass that sends the back key to two optional callbacks. The back key-down is
 * swallowed, so the press is handled only on key-up. There, onBackListener (set through
 * setBackListener) fires for ACTION_UP events, and onBackDialogListener fires afterwards. Other
 * keys go to the base dialog, and release() drops both callbacks.
 */
package com.obletec.bplusc.layout;

import android.content.Context;
import android.view.KeyEvent;

import com.obletec.bplusc.app.BackKeyListener;
import com.obletec.bplusc.reader.ui.DialogCallback;
import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * Dialog with listeners for the back key.
 *
 */
public class KeyListenerDialog extends ReaderDialog {
    protected BackKeyListener onBackDialogListener;

    protected DialogCallback onBackListener;

    @Override
    public void release() {
        onBackListener = null;
        this.onBackDialogListener = null;
    }

    protected KeyListenerDialog(Context context) {
        super(context, 0, 1);
    }

    // Add current dialog, back key press listener.
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = true;
        // Switches on the event's own key code, not on the keyCode argument.
        switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_BACK:
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (null != onBackListener) {
                    onBackListener.onBack();
                }
            }
            // Sits outside the ACTION_UP check and runs after onBackListener. A back key-up always
            // returns true, so the base dialog never sees it.
            if (null != this.onBackDialogListener) {
                this.onBackDialogListener.onBackKey();
            }
            break;
        default:
            result = super.onKeyUp(keyCode,event);
            break;
        }
        
        return result;
    }

    /**
     * Consumes the back key down event.
     * 
     * @see android.app.Dialog#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_BACK:
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Returning true consumes a back key-down. Any other back action has no break, so
                // it falls through to the default branch and reaches the base class.
                return true;
            }
        default:
            return super.onKeyDown(keyCode, event);
        }
    }
    
    public void setBackListener(DialogCallback listener) {
        this.onBackListener = listener;
    }
}
