// Stand-in for the iText kernel PdfReader (iText itself is not used): opens a PDF file with Apache PDFBox.
package com.itextpdf.kernel.pdf;

import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.File;
import java.io.IOException;

public class PdfReader {

    final PDDocument document;

    /** Throws IOException when the file is missing or is not a readable PDF. */
    public PdfReader(String filename) throws IOException {
        document = PDDocument.load(new File(filename));
    }
}
