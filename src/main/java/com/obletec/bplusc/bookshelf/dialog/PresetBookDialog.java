/*
 * Asks whether to download the full text of a preset book that holds only part of its content.
 * newInstance puts the book in the fragment arguments, which the framework keeps when it recreates
 * the fragment. onCreateDialog reads the book back and builds a confirm dialog. Its download
 * button starts the full download when a network is available and otherwise shows a network error
 * toast.
 */
package com.obletec.bplusc.bookshelf.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.downloadmanager.DownloadManager;
import com.obletec.bplusc.httpservice.network.NetworkState;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.solraren.client.R;

/**
 * 预置书只带有部分内容：询问是否下载全本。
 */
public class PresetBookDialog extends DialogFragment {

    public static PresetBookDialog newInstance(BookInfo book) {
        PresetBookDialog dialog = new PresetBookDialog();
        Bundle args = new Bundle();
        args.putSerializable("book", book);
        // Kept in the arguments rather than a field, so the book is still there after recreation.
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Thin wrapper over show with the same manager and tag.
     */
    public void showDialog(FragmentManager manager, String tag) {
        show(manager, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final BookInfo book = (BookInfo) getArguments().getSerializable("book");
        final ReaderDialog dialog = new ReaderDialog(getActivity(), 0, 2);
        dialog.setTitleText(R.string.preset_book_title);
        dialog.setMessageText(getString(R.string.preset_book_download_msg, book.bookName));
        dialog.setPositiveButton(R.string.button_download, new View.OnClickListener() {
            public void onClick(View v) {
                // Dismissed first in both buttons, so the dialog is gone whether the download
                // starts or the error toast shows.
                dismiss();
                if (NetworkState.getInstance().isNetworkAvailable()) {
                    // 2：预置书下载全本
                    DownloadManager.getInstance().startDownload(getActivity(), book, null, 2);
                } else {
                    android.widget.Toast.makeText(getActivity(), R.string.network_error_hint,
                            android.widget.Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.setNegativeButton(R.string.button_cancel, new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        return dialog;
    }
}
