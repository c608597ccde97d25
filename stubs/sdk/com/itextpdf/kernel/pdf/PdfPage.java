// Stand-in for the iText kernel PdfPage (iText itself is not used): one page of a PDF opened with Apache PDFBox.
package com.itextpdf.kernel.pdf;

import org.apache.pdfbox.text.PDFTextStripper;

import java.io.IOException;

public class PdfPage {

    private final org.apache.pdfbox.pdmodel.PDDocument document;
    private final int number;

    PdfPage(org.apache.pdfbox.pdmodel.PDDocument document, int number) {
        this.document = document;
        this.number = number;
    }

    /** The page's text in reading order (used by PdfTextExtractor). */
    public String wenZi() throws IOException {
        PDFTextStripper stripper = new PDFTextStripper();
        stripper.setStartPage(number);
        stripper.setEndPage(number);
        return stripper.getText(document);
    }
}
