/*
 * Shows a loading hint view, optionally stretched to fill the window, with an optional message;
 * the hint animation starts in onStart and stops in onStop. Volume key events go to the owning
 * context's dispatchKeyEvent when that context is a BookReader or LocalBookReader. Back key
 * presses are consumed: the down event is swallowed, and the up event cancels the registered load
 * task and notifies the back listener instead of running the default Dialog back handling. reset()
 * drops both callbacks and releases the hint view.
 */
package com.obletec.bplusc.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.view.LoadingHintView;
import com.obletec.bplusc.view.CancelCallback;
import com.solraren.client.R;

public class LoadingDialog extends Dialog {
    /**
     * Read only in onCreate, which stretches the window to MATCH_PARENT in both dimensions when
     * this is true; only the three-argument constructor can set it false.
     */
    private boolean			    fullScreen	 = true;

	/**
	 * Applied to the message view in onStart, so a message set after the dialog has started shows
	 * on its next start.
	 */
	private CharSequence 		message;
	/**
	 * Task to cancel when the back key is released.
	 */
	protected CancelCallback loadTask;

    /**
     * Notified on every back key up, after any load task has been cancelled.
     */
    protected BackKeyListener   backListener;

    /**
     * Used to inflate the layout and to decide whether volume key events are handed to a reader
     * screen.
     */
    private Context context = null;
    private LoadingHintView hintView;
    private TextView messageView;

    public LoadingDialog(Context context) {
        this(context, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflation depends on context, which the constructors set before Dialog calls onCreate on
        // first show.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        hintView = (LoadingHintView)inflater.inflate(R.layout.loading_data_hint, null);
        setContentView(hintView);
        if(fullScreen)
        	getWindow().setLayout( LayoutParams.MATCH_PARENT,
        			LayoutParams.MATCH_PARENT);
        // Dialog runs onCreate before onStart, so this view exists when onStart applies the
        // message.
        messageView = (TextView)hintView.findViewById(R.id.loading_data_view_text);
    }

    public LoadingDialog(Context context, int theme) {
        // A theme of 0 selects the default CMModelessDialog style.
        super(context, theme == 0 ? R.style.CMModelessDialog : theme);
        this.context = context;
    }

    public LoadingDialog(Context context, int theme, boolean fullScreen) {
        this(context, theme);
        // Assigned after construction, so it only takes effect if it is set before onCreate runs.
        this.fullScreen = fullScreen;
    }

    /**
     * After this, onStart and onStop skip the animation calls because hintView is null, and the
     * view is not inflated again unless onCreate runs again.
     */
    public void reset() {
        loadTask = null;
        backListener = null;
        if(null != hintView) {
            hintView.release();
            hintView = null;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (context != null && context instanceof BookReader && (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)) {
            return ((BookReader) context).dispatchKeyEvent(event);
        }else if (context != null && context instanceof LocalBookReader && (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)) {
            return ((LocalBookReader) context).dispatchKeyEvent(event);
        }else{
        	if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            	// The task is cancelled only when one is set, the listener runs either way, and
            	// returning true keeps the default back handling from running.
            	if(event.getAction() == KeyEvent.ACTION_UP && loadTask!= null){
            		loadTask.cancel();
            	}
        		if(null != backListener)
        			backListener.onBackKey();
        		return true;
        	}
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (context != null && context instanceof BookReader && (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)) {
            return ((BookReader) context).dispatchKeyEvent(event);
        }else if (context != null && context instanceof LocalBookReader && (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)) {
            return ((LocalBookReader) context).dispatchKeyEvent(event);
        }else{
        	// Swallowing the back down event leaves onKeyUp as the only place that reacts to back.
        	if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
        		return true;
        	}

           return super.onKeyDown(keyCode, event);
        }
    }

	/**
	 * Set the task to cancel when press the back button
	 */
	public void setLoadTask(CancelCallback task){
		loadTask = task;
	}
	/**
	 * Set the listener notified when the back key is released
	 */
	public void setBackListener(BackKeyListener l){
		backListener = l;
	}
    @Override
    protected void onStart() {
        // hintView is null after reset(), so the animation call is skipped then.
        if (hintView != null) {
            hintView.startLoading();
        }
        if (message != null) {
            messageView.setText(message);
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        if (hintView != null) {
            hintView.stopLoading();
        }
        super.onStop();
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if(context != null && context instanceof BookReader && (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)) {
            return ((BookReader) context).dispatchKeyEvent(event);
        }else if (context != null && context instanceof LocalBookReader && (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)) {
            return ((LocalBookReader) context).dispatchKeyEvent(event);
        }else{
            return super.dispatchKeyEvent(event);
        }
    }

}
