/*
 * Backs a print dialog by mapping the chosen option label to one of four actions: preparing a PDF
 * for viewing, exporting a PDF to a file path, streaming a PDF download, or generating and
 * streaming a DOCX. process first adds the current document and its sub-nodes to the Torsanex
 * controller, then reads the printOption request parameter, matches it against the labels and runs
 * the action. The controller is reset afterwards whether the action succeeds or throws.
 * setTorsanexPrintManagerController has to be called before process, which dereferences that
 * controller.
 */
package com.torsanex.solrbrowser.view.print;

import com.torsanex.solrbrowser.control.print.impl.TorsanexPrintManagerController;
import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.tree.ITreeDataController;
import com.seldetia.solrbrowser.view.printmanager.PrintManagerBB;

import java.io.IOException;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class TorsanexPrintmanagerBB extends PrintManagerBB
{

    private static final long serialVersionUID = -5733571195400502974L;

    private static final String OPTION_PARAM = "printOption";

    private TorsanexPrintManagerController torsanexPrintManagerController;

    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(TorsanexPrintmanagerBB.class);

    /**
     * process matches the request value to these labels by exact string equality, and
     * getModalPrintOptions sends the same labels to the view, so each label must stay identical in
     * both directions.
     */
    private enum OptionValues
    {
        PRINT("PDF drucken"), PDF("PDF exportieren"),DOCX("DOCX exportieren"),PDF_DOWNLOAD("PDF herunterladen");

        private String name;

        OptionValues(String name)
        {
            this.name = name;

        }

        private String getName()
        {
            return name;
        }
    }

    private boolean viewPDF = false;

    private String docxDocument;

    private OptionValues option;

    // options offered in the print dialog; PDF_DOWNLOAD is not among them
    private Set<OptionValues> modalPrintOptions = EnumSet.range(OptionValues.PRINT, OptionValues.DOCX);

    public void process()
    {
        this.torsanexPrintManagerController.addCurrentDocumentWithSubNodes();
        ITreeDataController tree = this.getTreeController();
        String optionString = tree.getParam(OPTION_PARAM);

        OptionValues option = null;
        for (OptionValues val : OptionValues.values())
        {
            if (val.getName().equals(optionString))
            {
                option = val;
                break;
            }
        }
        this.option = option;

        try
        {
            switch (option)
            {
            case PRINT:
                // Only PRINT sets viewPDF, which shouldViewPDF then reports to the view; every
                // other option clears it, except DOCX, which leaves it unchanged.
                super.prepareDownloadPDF();
                super.streamDone();
                setViewPDF(true);
                break;
            case PDF:
                setViewPDF(false);
                super.prepareDownloadPDF();
                this.setExportDocument(this.getPrintManagerDocGenController().getFileSystemFilePath());
                break;
            case PDF_DOWNLOAD:
                setViewPDF(false);
                super.streamDownloadPDF();
                break;
            case DOCX:
                // The collected HTML sources go to the document generator, and the DOCX it returns
                // becomes the export document before the stream is triggered.
                List<String> listOfSrcField = this.getPrintManagerController().getSrcDocumentList(true);
                this.getPrintManagerDocGenController().setHtmlDocuments(listOfSrcField);
                this.setExportDocument(this.getPrintManagerDocGenController().generateDocxDoc());
                this.triggerStream();
                break;
            }

        }
        catch (Exception e)
        {
            LOGGER.error("exception while printing", e);
        }
        finally
        {
            // Running in finally resets the controller after every process call, including one
            // whose action threw.
            this.torsanexPrintManagerController.reset();
        }

    }

    public void streamDownloadDOCX() throws IOException
    {

        this.streamDownloadFile(docxDocument);

    }

    /**
     * EnumSet iterates in declaration order, so the labels come back as PDF drucken, PDF
     * exportieren, DOCX exportieren.
     */
    public List<String> getModalPrintOptions()
    {
        List<String> options = new LinkedList<String>();
        for (OptionValues val : modalPrintOptions)
        {
            options.add(val.getName());
        }
        return options;
    }

    public boolean shouldViewPDF()
    {
        return viewPDF;
    }

    public void setViewPDF(boolean viewPDF)
    {
        this.viewPDF = viewPDF;
    }

    /**
     * Reads the same field that streamDownloadDOCX streams.
     */
    public String getRtfDocument()
    {
        return docxDocument;
    }

    public void setRtfDocument(String rtfDocument)
    {
        this.docxDocument = rtfDocument;
    }

    public OptionValues getOption()
    {
        return option;
    }

    public void setTorsanexPrintManagerController(TorsanexPrintManagerController printManagerController)
    {
        super.setPrintManagerController(printManagerController);
        this.torsanexPrintManagerController = printManagerController;
    }
}
