package com.foxit.service;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.File;

/**
 * Stand-in for the Foxit SDK's document object returned by WrapPDFFunc.createFoxitDoc: opens the
 * file with android.graphics.pdf.PdfRenderer, counts and renders its pages.
 */
public class FoxitDoc {

    private ParcelFileDescriptor descriptor;

    private PdfRenderer renderer;

    FoxitDoc(String path) {
        try {
            descriptor = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
        } catch (Exception e) {
            e.printStackTrace();
            CloseDoc();
        }
    }

    /**
     * The document handle: 0 when the file could not be opened.
     */
    public int GetDoc() {
        return renderer == null ? 0 : 1;
    }

    public int CountPages() {
        return renderer == null ? 0 : renderer.getPageCount();
    }

    public synchronized int GetPageWidth(int pageIndex) {
        PdfRenderer.Page page = renderer.openPage(pageIndex);
        int width = page.getWidth();
        page.close();
        return width;
    }

    public synchronized int GetPageHeight(int pageIndex) {
        PdfRenderer.Page page = renderer.openPage(pageIndex);
        int height = page.getHeight();
        page.close();
        return height;
    }

    /**
     * Renders the whole page scaled to the bitmap's size.
     */
    public synchronized void RenderPage(int pageIndex, Bitmap bitmap) {
        PdfRenderer.Page page = renderer.openPage(pageIndex);
        Matrix matrix = new Matrix();
        matrix.setScale(bitmap.getWidth() / (float) page.getWidth(), bitmap.getHeight() / (float) page.getHeight());
        page.render(bitmap, null, matrix, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        page.close();
    }

    public synchronized void CloseDoc() {
        try {
            if (renderer != null) {
                renderer.close();
            }
            if (descriptor != null) {
                descriptor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        renderer = null;
        descriptor = null;
    }
}
