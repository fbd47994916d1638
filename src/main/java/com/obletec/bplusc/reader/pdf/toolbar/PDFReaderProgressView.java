/*
 * A popup panel for page jumps: a label, a seek bar and three buttons, reporting to a
 * PageChangeListener set after construction. The bar's progress is zero-based, while every page
 * number shown or sent is one-based. Dragging updates only the label, and the jump is sent once,
 * when the finger lifts.
 */
package com.obletec.bplusc.reader.pdf.toolbar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obletec.bplusc.reader.ChapterLoadResult;
import com.obletec.bplusc.reader.widget.PageChangeListener;
import com.solraren.client.R;

/**
 * 页码进度弹出框：页码文字、拖动跳页的进度条，以及上一页、返回、下一页按钮。
 * 松开进度条时以目标页码(从1开始)调用onPageProgress(页码, 页码)，按钮调用onActionSelected(PREBUTTON/RESETBUTTON/NEXTBUTTON)。
 */
public class PDFReaderProgressView extends LinearLayout {

	private final int maxPage;

	private final TextView pageText;

	private final SeekBar seekBar;

	private final Button prevButton;

	private final Button nextButton;

	private PageChangeListener listener;

	public PDFReaderProgressView(Context context, int maxPage) {
		super(context);
		this.maxPage = maxPage;
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(0xEE333333);
		pageText = new TextView(context);
		pageText.setGravity(Gravity.CENTER);
		pageText.setTextColor(0xFFFFFFFF);
		addView(pageText);
		seekBar = new SeekBar(context);
		// Example: maxPage 120 gives a range of 0 to 119, with progress 0 meaning page 1; Math.max
		// keeps the max at 0 when maxPage is 0.
		seekBar.setMax(Math.max(0, maxPage - 1));
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				// Changes made through setProgress are skipped here because setProgress already
				// writes the label.
				if (fromUser) {
					setPageInfo(progress + 1);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				// Events before setListener, or with no listener, are dropped; the same null check
				// guards the buttons.
				if (listener != null) {
					listener.onPageProgress(bar.getProgress() + 1, bar.getProgress() + 1);
				}
			}
		});
		addView(seekBar);
		LinearLayout buttons = new LinearLayout(context);
		prevButton = addButton(buttons, R.string.pdf_progress_prev, ChapterLoadResult.PREBUTTON);
		addButton(buttons, R.string.pdf_progress_reset, ChapterLoadResult.RESETBUTTON);
		nextButton = addButton(buttons, R.string.pdf_progress_next, ChapterLoadResult.NEXTBUTTON);
		addView(buttons);
	}

	private Button addButton(LinearLayout parent, int textResId, final ChapterLoadResult action) {
		Button button = new Button(getContext());
		button.setText(textResId);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onActionSelected(action);
				}
			}
		});
		parent.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		return button;
	}

	/**
	 * 按屏幕宽度和密度设置宽度和边距
	 */
	public void setScreenMetrics(int widthPixels, float density) {
		// Padding is 10 density-independent pixels, for example 20 px at a density of 2.0.
		int padding = (int) (10 * density);
		setPadding(padding, padding, padding, padding);
		// The panel is made at least as wide as the given screen width.
		setMinimumWidth(widthPixels);
	}

	public void setListener(PageChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * 进度条和页码文字移到page页
	 */
	public void setProgress(int page) {
		// Converts back to zero-based progress: page 1 sets progress 0.
		seekBar.setProgress(page - 1);
		setPageInfo(page);
	}

	public void setPageInfo(int page) {
		// maxPage is the total fixed at construction and is the second format argument.
		pageText.setText(getContext().getString(R.string.pdf_page_info, page, maxPage));
	}

	public void setPageButtonsEnabled(boolean hasPrevious, boolean hasNext) {
		prevButton.setEnabled(hasPrevious);
		nextButton.setEnabled(hasNext);
	}
}
