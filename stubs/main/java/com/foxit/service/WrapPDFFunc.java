package com.foxit.service;

/**
 * Stand-in for the Foxit PDF SDK's WrapPDFFunc (com.foxit.service), which the app's PDF reader
 * calls. Engine set-up calls (memory, decoders, CJK font maps) have nothing to do here; documents
 * are opened with PDFBox (see FoxitDoc).
 */
public class WrapPDFFunc {

    public void InitFoxitFixedMemory(int size) {
    }

    public void LoadJbig2Decoder() {
    }

    public void LoadJpeg2000Decoder() {
    }

    public void LoadCNSFontCMap() {
    }

    public void SetFontFileMap(String fontFile) {
    }

    /**
     * Opens the PDF file; the password is not used.
     */
    public FoxitDoc createFoxitDoc(String path, String password) {
        return new FoxitDoc(path);
    }
}
