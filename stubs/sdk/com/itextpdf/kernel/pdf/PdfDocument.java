// Stand-in for the iText kernel PdfDocument (iText itself is not used): an open PDF, read by Apache PDFBox
// through the PdfReader it is made from.
package com.itextpdf.kernel.pdf;

import java.io.IOException;

public class PdfDocument {

    private final PdfReader reader;

    public PdfDocument(PdfReader reader) {
        this.reader = reader;
    }

    public int getNumberOfPages() {
        return reader.document.getNumberOfPages();
    }

    /** pageNum counts from 1. */
    public PdfPage getPage(int pageNum) {
        return new PdfPage(reader.document, pageNum);
    }

    /** Closes the file. */
    public void close() {
        try {
            reader.document.close();
        } catch (IOException e) {
            throw new IllegalStateException("closing the PDF failed", e);
        }
    }
}
