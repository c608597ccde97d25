// Stand-in for iText's PdfTextExtractor (iText itself is not used): a page's text, read by Apache PDFBox.
package com.itextpdf.kernel.pdf.canvas.parser;

import com.itextpdf.kernel.pdf.PdfPage;

import java.io.IOException;
import java.io.UncheckedIOException;

public final class PdfTextExtractor {

    private PdfTextExtractor() {
    }

    public static String getTextFromPage(PdfPage page) {
        try {
            return page.wenZi();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
