package com.foxit.service;

import android.graphics.Bitmap;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.image.BufferedImage;
import java.io.File;

/**
 * Stand-in for the Foxit SDK's document object returned by WrapPDFFunc.createFoxitDoc: opens the
 * file with PDFBox (org.apache.pdfbox), counts and renders its pages. Android's PdfRenderer would
 * do the same on a device, but has no native PDF engine under Robolectric, the app's host here.
 */
public class FoxitDoc {

    private PDDocument document;

    private PDFRenderer renderer;

    FoxitDoc(String path) {
        try {
            document = Loader.loadPDF(new File(path));
            renderer = new PDFRenderer(document);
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
        return document == null ? 0 : document.getNumberOfPages();
    }

    public synchronized int GetPageWidth(int pageIndex) {
        return (int) size(pageIndex).getWidth();
    }

    public synchronized int GetPageHeight(int pageIndex) {
        return (int) size(pageIndex).getHeight();
    }

    private PDRectangle size(int pageIndex) {
        return document.getPage(pageIndex).getMediaBox();
    }

    /**
     * Renders the whole page scaled to the bitmap's size.
     */
    public synchronized void RenderPage(int pageIndex, Bitmap bitmap) {
        try {
            float scale = bitmap.getWidth() / (float) GetPageWidth(pageIndex);
            BufferedImage image = renderer.renderImage(pageIndex, scale);
            int width = Math.min(image.getWidth(), bitmap.getWidth());
            int height = Math.min(image.getHeight(), bitmap.getHeight());
            int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void CloseDoc() {
        try {
            if (document != null) {
                document.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        renderer = null;
        document = null;
    }
}
