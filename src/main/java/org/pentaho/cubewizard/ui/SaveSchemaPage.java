/*
 * Builds the last wizard page, where the user reviews the generated cube XML, publishes the cube
 * to a server and then previews it. The page takes its inputs from the owning
 * LaunchSchemaBuilderWizard: the cube name and data source from its new-schema page, the
 * dimensions from its dimensions page, and the XML string and XOM document from the wizard itself.
 * Publishing has the wizard's cubeSchemaWriter write schema, property and action files into a
 * fresh temp folder, sends that folder's files with PublisherUtil and then deletes them. The XML
 * dialog fills the srcViewer field, and printXML reads from it, so printing shows whatever the
 * dialog last loaded. The preview button stays disabled until a publish returns the success code
 * "3".
 */
package org.pentaho.cubewizard.ui;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.Random;

import nu.xom.Document;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.pentaho.cubewizard.CubeWizardPlugin;
import org.pentaho.ui.common.swt.PentahoSWTButton;
import org.pentaho.ui.common.swt.SWTLine;
import org.pentaho.ui.common.utils.SWTUtility;
import org.pentaho.util.PublisherUtil;

/**
 * A wizard page to review the generated cube XML, publish the cube and preview it.
 */
public class SaveSchemaPage extends SchemaBuilderBasePage {

    // Cube file name
    Text fileNameTxt;

    /**
     * Set only by the (String, String) constructor; getSchemaFileName reads the text field, not
     * this value.
     */
    String fileName;
    
    /**
     * Created each time XMLPreviewDialog builds its dialog area; printXML(PrinterData) reads its
     * document text, so it has no value until that dialog has been opened.
     */
    SourceViewer srcViewer;

    /**
     * Tree view of the cube XML shown in the dialog's second tab; its input is xmlPreviewDoc.
     */
    CubeXMLDOMTreeViewer domTreeViewer;

    /**
     * Turns xmlPreviewStr into the document shown in srcViewer.
     */
    XMLDocumentProvider xmlDocProv;

    TabFolder tabFolder;

    PentahoSWTButton printBtn;

    /**
     * XML text copied from the wizard each time the dialog opens or a publish starts.
     */
    String xmlPreviewStr;

    /**
     * XOM document copied from the wizard together with xmlPreviewStr and given to the DOM tree.
     */
    Document xmlPreviewDoc;

    /**
     * Bold 10-point font for the section headings, built in init from the page font's face and
     * locale.
     */
    Font labelFont;

    /**
     * Normal 9-point font for the description and detail labels, built in init.
     */
    Font textFont;

    String cubeName;

    /**
     * Becomes true once a publish returns the success code "3"; nothing here sets it back to
     * false.
     */
    boolean publishFlag = false;

    /**
     * Created disabled in createControl; the publish listener enables it after a successful
     * publish.
     */
    PentahoSWTButton previewBtn;

    /**
     * Calls init, so the banner image and both fonts exist before createControl uses them.
     */
    public SaveSchemaPage(final String pageName) {
        super(pageName);
        init();
    }

    /**
     * Unlike the other two constructors, this one does not call init, so the title image passed in
     * is kept and labelFont and textFont stay null.
     */
    public SaveSchemaPage(String pageName, String title, ImageDescriptor titleImage) {
        super(pageName, title, titleImage);
    }

    /**
     * init runs first, then the file name is stored; init does not read fileName, so this order
     * does no harm.
     */
    public SaveSchemaPage(String pageName, String fileName) {
        super(pageName);
        init();
        this.fileName = fileName;
    }

    /**
     * Draws the localized page title in white onto the step icon and sets the result as the page
     * image, then builds the two fonts. The font name, size, style and text position all come from
     * Messages keys; if a numeric key does not hold an integer, Integer.parseInt throws
     * NumberFormatException and the page is not constructed.
     */
    private void init() {
        ImageDescriptor imageDescriptor = CubeWizardPlugin.getImageDescriptor("icons/step5.jpg"); //$NON-NLS-1$
        Image image = imageDescriptor.createImage();
        // add header text
        FontData fd = new FontData();
        fd.setName(Messages.getString("font-name")); //$NON-NLS-1$
        fd.setHeight(Integer.parseInt(Messages.getString("font-size"))); //$NON-NLS-1$
        fd.setStyle(Integer.parseInt(Messages.getString("font-style"))); //$NON-NLS-1$
        Font font = new Font(Display.getDefault(), fd);
        GC gc = new GC(image);
        gc.setFont(font);
        gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
        int x = Integer.parseInt(Messages.getString("label-x")); //$NON-NLS-1$
        int y = Integer.parseInt(Messages.getString("label-y")); //$NON-NLS-1$
        gc.drawText(Messages.getString("SaveSchemaPage.TITLE"), x, y, true); //$NON-NLS-1$
        // The descriptor is built from the image's ImageData, which is copied out of the image, so
        // it stays valid after gc, image and font are disposed just below.
        imageDescriptor = ImageDescriptor.createFromImageData(image.getImageData());
        gc.dispose();
        image.dispose();
        font.dispose();
        setImageDescriptor(imageDescriptor);
        
        fd = new FontData();
        // Keeps the face name and locale of the page's current font and changes only the size and
        // style, so the headings match the page's typeface.
        fd.setName(getFont().getFontData()[0].getName());
        fd.setHeight(10);
        fd.setLocale(getFont().getFontData()[0].getLocale());
        fd.setStyle(SWT.BOLD);
        labelFont = new Font(Display.getDefault(), fd);
        
        FontData textFontData = new FontData();
        textFontData.setName(getFont().getFontData()[0].getName());
        textFontData.setHeight(9);
        textFontData.setLocale(getFont().getFontData()[0].getLocale());
        textFontData.setStyle(SWT.NORMAL);
        textFont = new Font(Display.getDefault(), textFontData);
    }

    /**
     * Stacks four sections in a one-column grid: review XML, publish, preview and save. Each
     * section has a bold heading, a description, an etched separator line and, in the first three
     * sections, one button. Each pair of empty labels adds a blank spacer row.
     */
    public void createControl(Composite parent) {

        parent.setBackground(SWTUtility.background);
        Composite parentComposite = new Composite(parent, SWT.NONE);
        parentComposite.setBackground(SWTUtility.background);
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        parentComposite.setLayout(gridLayout);

        /******************************/
        /* Review XML Section         */
        /******************************/
        
        GridData gridData = new GridData(SWT.LEFT, SWT.NONE, false, false);
        Label reviewLabel = new Label(parentComposite, SWT.NONE);
        reviewLabel.setText(Messages.getString("SaveSchemaPage.REVIEW"));
        reviewLabel.setBackground(SWTUtility.background);
        reviewLabel.setFont(labelFont);
        reviewLabel.setLayoutData(gridData);
        
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        Label description = new Label(parentComposite, SWT.WRAP);
        description.setText(Messages.getString("SaveSchemaPage.REVIEW_DESCRIPTION"));
        description.setBackground(background);
        description.setFont(textFont);
        description.setLayoutData(gridData);

        SWTLine reviewLine = new SWTLine(parentComposite, SWT.NONE);
        // The gray shadow and white highlight give the separator its etched look.
        reviewLine.setEtchedColors(new Color(Display.getDefault(), new RGB(128, 128, 128)), new Color(Display.getDefault(), new RGB(255, 255, 255)));
        gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        gridData.heightHint = 10;
        gridData.horizontalSpan = 1;
        reviewLine.setLayoutData(gridData);
        reviewLine.setBackground(SWTUtility.background);

        gridData = new GridData(SWT.LEFT, SWT.TOP, false, false);
        PentahoSWTButton reviewBtn = new PentahoSWTButton(parentComposite, SWT.NONE, gridData, PentahoSWTButton.NORMAL, Messages
                .getString("SaveSchemaPage.BTN_VIEW_XML"));
        reviewBtn.setLayoutData(gridData);
        // Each click opens a new modal XMLPreviewDialog, which reloads the XML from the wizard
        // when it opens.
        reviewBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                
                // Shell that the Dialog is attached to
                Shell shell = getShell();
                
                // Create the Dialog
                XMLPreviewDialog dlg = new XMLPreviewDialog(shell);
                dlg.open();
                return;
            }
        });
        
        // Add blank row
        Label label = new Label(parentComposite, SWT.NONE);
        label.setBackground(SWTUtility.background);
        label = new Label(parentComposite, SWT.NONE);
        label.setBackground(SWTUtility.background);
        
        /******************************/
        /* Publish Cube Section       */
        /******************************/
        
        gridData = new GridData(SWT.LEFT, SWT.NONE, false, false);
        Label publishLabel = new Label(parentComposite, SWT.NONE);
        publishLabel.setText(Messages.getString("SaveSchemaPage.PUBLISH"));
        publishLabel.setBackground(SWTUtility.background);
        publishLabel.setFont(labelFont);
        publishLabel.setLayoutData(gridData);
        
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        description = new Label(parentComposite, SWT.WRAP);
        description.setText(Messages.getString("SaveSchemaPage.PUBLISH_DESCRIPTION"));
        description.setBackground(background);
        description.setFont(textFont);
        description.setLayoutData(gridData);

        SWTLine publishLine = new SWTLine(parentComposite, SWT.NONE);
        publishLine.setEtchedColors(new Color(Display.getDefault(), new RGB(128, 128, 128)), new Color(Display.getDefault(), new RGB(255, 255, 255)));
        gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        gridData.heightHint = 10;
        gridData.horizontalSpan = 1;
        publishLine.setLayoutData(gridData);
        publishLine.setBackground(SWTUtility.background);
        
        gridData = new GridData(SWT.LEFT, SWT.NONE, false, false);
        gridData.horizontalSpan = 1;
        gridData.horizontalAlignment = SWT.LEFT;
        

        PentahoSWTButton publishBtn = new PentahoSWTButton(parentComposite, SWT.NONE, gridData, PentahoSWTButton.NORMAL, Messages.getString("SaveSchemaPage.BTN_PUBLISH"));
        publishBtn.setLayoutData(gridData);
        // Reads three preferences and asks for credentials in PublishDialog. Only if that dialog
        // was not cancelled does it generate the files and publish them. Any exception on that
        // path is printed and reported with the same failure message as a bad server reply.
        publishBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {

                // When this preference is true, the data source info from the new-schema page is
                // sent along with the files through the other PublisherUtil.publish overload.
                boolean dataSrcFlag = CubeWizardPlugin.getDefault().getPreferenceStore().getBoolean("jbossDataSourcePreference");
                String pubLoc = CubeWizardPlugin.getDefault().getPreferenceStore().getString("publishLocationPreference");
                String pubURL = CubeWizardPlugin.getDefault().getPreferenceStore().getString("publishURLPreference");
                String rtn = null;

                PublishDialog publishDialog = new PublishDialog(getShell());
                int result = publishDialog.open();
                // Any return code other than CANCEL goes on to publish, not only OK.
                if (result != Dialog.CANCEL) {
                    try {

                        LaunchSchemaBuilderWizard launchWizard = (LaunchSchemaBuilderWizard) getWizard();

                        NewCubeSchemaPage newCubeSchemaPage = launchWizard.newSchemaPage;
                        BuildDimensionsPage dimensionsPage = launchWizard.buildDimPage;
                        MeasuresPage measuresPage = launchWizard.selMeasurePage;

                        // createTempFile, deleted at once, only locates the system temp directory. Each
                        // click builds a new "exportDir" folder with a random numeric suffix
                        // (possibly negative, e.g. "exportDir-4821…"), so listFiles() below picks
                        // up only what this publish writes.
                        File tmpFile = File.createTempFile("tmp", "tmp"); //$NON-NLS-1$ //$NON-NLS-2$
                        tmpFile.delete();
                        String tmpDir = tmpFile.getParent() + File.separator + "exportDir" + new Random(System.currentTimeMillis()).nextLong(); //$NON-NLS-1$
                        
                        // A new folder is made on every click, so two publishes never share files.
                        File locDir = new File(tmpDir);
                        locDir.mkdirs();

                        /**
                         * Create the schema
                         */
                        DimensionType dimTypeObj = dimensionsPage.getDimensions();
                        
                        String cubeName = newCubeSchemaPage.getCubeName();
                        String dataSrcName = newCubeSchemaPage.dsi.getName();
                        
                        // Makes the publish location relative and ending in '/'. For example,
                        // "/reports" becomes "reports/", "reports/" stays as it is, and an empty
                        // location becomes "/". Only one leading separator is removed.
                        if ((pubLoc.startsWith(File.separator)) || (pubLoc.startsWith("/"))) {
                            pubLoc = pubLoc.substring(1);
                        }
                        if (!pubLoc.endsWith("/")) {
                            pubLoc += "/";
                        }
                        
                        // Refreshes the page's cached XML string and document from the wizard;
                        // these are the same fields that the XML dialog fills.
                        String xmlStr = ((LaunchSchemaBuilderWizard) getWizard()).getXMLString();
                        setXMLString(xmlStr);
                        setXMLDocument(((LaunchSchemaBuilderWizard) getWizard()).getXMLDocument());
                        
                        /**
                         * Create the cube schema file
                         */
                        launchWizard.cubeSchemaWriter.createCubeSchema(tmpDir, cubeName, dimTypeObj);

                        // Create property and action files
                        launchWizard.cubeSchemaWriter.createXActionPropertyFile(tmpDir, cubeName, cubeName, cubeName);
                        launchWizard.cubeSchemaWriter.createXActionFile(tmpDir, pubLoc, cubeName, dataSrcName);

                        /**
                         * Publish the generated files
                         */
                        if (dataSrcFlag) {
                            // listFiles runs after all three writers have finished, so the array
                            // holds only the files just written into this fresh folder.
                            rtn = PublisherUtil.publish(pubURL, pubLoc, locDir.listFiles(), newCubeSchemaPage.dsi, publishDialog.publishPW, publishDialog.serverUID,
                                    publishDialog.serverPW);
                        } else {
                            rtn = PublisherUtil.publish(pubURL, pubLoc, locDir.listFiles(), publishDialog.publishPW, publishDialog.serverUID, publishDialog.serverPW);
                        }
                        // The published files are not needed any more.
                        for (File file : locDir.listFiles())
                            file.delete();
                        // File.delete removes a directory only when it is empty, so the files are
                        // deleted first in the loop above.
                        locDir.delete();

                        // The trimmed reply must equal "3" to count as success; any other text
                        // shows the failure dialog. A null reply throws NullPointerException,
                        // which the catch turns into the same failure dialog.
                        String msg = rtn.trim();
                        if (!msg.equals("3")) { //$NON-NLS-1$
                            MessageDialog.openError(getShell(), Platform.getProduct().getName(), Messages.getString("SaveSchemaPage.PUBLISH_FAILED")); //$NON-NLS-1$
                        } else {
                            MessageDialog.openInformation(getShell(), Platform.getProduct().getName(), Messages.getString("SaveSchemaPage.PUBLISH_SUCCESSFUL")); //$NON-NLS-1$
                            // Success is the only path that enables the preview button.
                            publishFlag = true;
                            previewBtn.setEnabled(true);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        MessageDialog.openError(getShell(), Platform.getProduct().getName(), Messages.getString("SaveSchemaPage.PUBLISH_FAILED")); //$NON-NLS-1$
                    }
                }
            }
        });
        
        // Add blank row
        label = new Label(parentComposite, SWT.NONE);
        label.setBackground(SWTUtility.background);
        label = new Label(parentComposite, SWT.NONE);
        label.setBackground(SWTUtility.background);
        
        /******************************/
        /* Preview Cube Section       */
        /******************************/
        
        gridData = new GridData(SWT.LEFT, SWT.NONE, false, false);
        Label previewLabel = new Label(parentComposite, SWT.NONE);
        previewLabel.setText(Messages.getString("SaveSchemaPage.PREVIEW"));
        previewLabel.setBackground(SWTUtility.background);
        previewLabel.setFont(labelFont);
        previewLabel.setLayoutData(gridData);
        
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        description = new Label(parentComposite, SWT.WRAP);
        description.setText(Messages.getString("SaveSchemaPage.PREVIEW_DESCRIPTION"));
        description.setBackground(background);
        description.setFont(textFont);
        description.setLayoutData(gridData);

        SWTLine previewLine = new SWTLine(parentComposite, SWT.NONE);
        previewLine.setEtchedColors(new Color(Display.getDefault(), new RGB(128, 128, 128)), new Color(Display.getDefault(), new RGB(255, 255, 255)));
        gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        gridData.heightHint = 10;
        gridData.horizontalSpan = 1;
        previewLine.setLayoutData(gridData);
        previewLine.setBackground(SWTUtility.background);
        
        gridData = new GridData(SWT.LEFT, SWT.NONE, false, false);
        gridData.horizontalSpan = 1;
        gridData.horizontalAlignment = SWT.LEFT;
        
        previewBtn = new PentahoSWTButton(parentComposite, SWT.NONE, gridData, PentahoSWTButton.NORMAL, Messages.getString("SaveSchemaPage.BTN_PREVIEW"));
        previewBtn.setLayoutData(gridData);
        previewBtn.setEnabled(false);
        // Reads the cube name again on each click, so the preview uses the name currently on the
        // new-schema page.
        previewBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                LaunchSchemaBuilderWizard launchWizard = (LaunchSchemaBuilderWizard) getWizard();
                
                NewCubeSchemaPage newCubeSchemaPage = launchWizard.newSchemaPage;

                String cubeName = newCubeSchemaPage.getCubeName();
                
                // Create the Dialog
                PreviewDialog dlg = new PreviewDialog(getShell(), cubeName);
                dlg.open();
            }
        });

        // Add blank row
        label = new Label(parentComposite, SWT.NONE);
        label.setBackground(SWTUtility.background);
        label = new Label(parentComposite, SWT.NONE);
        label.setBackground(SWTUtility.background);
        
        /******************************/
        /* Save Cube Section          */
        /******************************/
        
        gridData = new GridData(SWT.LEFT, SWT.NONE, false, false);
        Label saveLabel = new Label(parentComposite, SWT.NONE);
        saveLabel.setText(Messages.getString("SaveSchemaPage.SAVE"));
        saveLabel.setBackground(SWTUtility.background);
        saveLabel.setFont(labelFont);
        saveLabel.setLayoutData(gridData);

        gridData = new GridData(SWT.LEFT, SWT.NONE, false, false);
        Label saveDetail = new Label(parentComposite, SWT.NONE);
        saveDetail.setText(Messages.getString("SaveSchemaPage.SAVE_DETAIL"));
        saveDetail.setBackground(SWTUtility.background);
        saveDetail.setFont(textFont);
        saveDetail.setLayoutData(gridData);

        // The save section's separator reuses the previewLine variable; the earlier separator
        // widget stays in the layout.
        previewLine = new SWTLine(parentComposite, SWT.NONE);
        previewLine.setEtchedColors(new Color(Display.getDefault(), new RGB(128, 128, 128)), new Color(Display.getDefault(), new RGB(255, 255, 255)));
        gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        gridData.heightHint = 10;
        gridData.horizontalSpan = 1;
        previewLine.setLayoutData(gridData);
        previewLine.setBackground(SWTUtility.background);
        
        
        // The composite becomes this page's control and the page starts out incomplete.
        // validatePage is the code here that can mark it complete, based on the file name field.
        setControl(parentComposite);

        setPageComplete(false);
        // The base createControl only sets the background of this composite and its parent and
        // creates no widgets, so calling it last does not replace the control set above.
        super.createControl(parentComposite);
    }

    /**
     * Returns the current text of fileNameTxt, not the fileName field.
     */
    public String getSchemaFileName() {
        return fileNameTxt.getText();
    }

    /**
     * Marks the page complete only for a non-empty file name: "" gives false and "cube.xml" gives
     * true. The result is both passed to setPageComplete and returned.
     */
    private boolean validatePage() {

        boolean result = false;
        String fileName = fileNameTxt.getText();

        if (fileName != null && fileName.length() > 0) {
            result = true;
        }
        setPageComplete(result);
        return result;
    }

    public void setXMLString(String xmlStr) {
        this.xmlPreviewStr = xmlStr;
    }

    public void setXMLDocument(Document xmlDoc) {
        this.xmlPreviewDoc = xmlDoc;
    }

    /**
     * Prints the source viewer's current text in one print job on a single page. Lines are drawn
     * one font height apart, starting below the margins, and a red rectangle the size of the whole
     * string's extent is drawn afterwards. Every line goes onto this one page, and none is carried
     * over to a second page.
     */
    private void printXML(PrinterData data) {
        Printer printer = new Printer(data);
        if (printer.startJob("Print Cube XML")) {
            Color black = printer.getSystemColor(SWT.COLOR_BLACK);
            Color white = printer.getSystemColor(SWT.COLOR_WHITE);
            Color red = printer.getSystemColor(SWT.COLOR_RED);
            // computeTrim(0, 0, 0, 0) returns the offset of the printable area from the paper
            // edge, so adding trim.x and trim.y measures the margins from the paper edge. For
            // example, at 300 dpi with trim.x = -50, the left margin is 300 - 50 = 250 printer
            // pixels.
            Rectangle trim = printer.computeTrim(0, 0, 0, 0);
            Point dpi = printer.getDPI();
            int leftMargin = dpi.x + trim.x; // one inch from left side of paper
            int topMargin = dpi.y / 2 + trim.y; // one-half inch from top edge of paper
            // The GC is created before startPage and disposed before endJob; the printer itself is
            // disposed last, whether or not the job started.
            GC gc = new GC(printer);

            if (printer.startPage()) {
                gc.setBackground(white);
                gc.setForeground(black);

                String xmlString = srcViewer.getDocument().get();
                // The extent is measured before the text is drawn and is used only to size the red
                // frame that follows.
                Point extent = gc.stringExtent(xmlString);
                // The font height is used as the line spacing, so the spacing follows whatever
                // font the printer GC uses.
                printXML(gc, xmlString, leftMargin, topMargin, gc.getFontMetrics().getHeight());
                gc.setForeground(red);
                gc.drawRectangle(leftMargin, topMargin, extent.x, extent.y);

                printer.endPage();
            }
            gc.dispose();
            printer.endJob();
        }
        printer.dispose();
    }

    /**
     * Splits the text with BufferedReader.readLine, which accepts \n, \r and \r\n line endings,
     * and draws each line one lineHeight below the previous one. height is increased before each
     * draw, so the first line sits at topMargin + lineHeight. For example, a top margin of 150 and
     * a line height of 40 put the lines at 190, 230 and 270. Empty text draws nothing.
     */
    private void printXML(GC gc, String xml, int leftMargin, int topMargin, int lineHeight) {

        BufferedReader reader = new BufferedReader(new StringReader(xml));
        String lineStr = null;
        int height = topMargin;
        try {
            while ((lineStr = reader.readLine()) != null) {
                height = height + lineHeight;
                gc.drawString(lineStr, leftMargin, height);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Modal dialog with two tabs over the same XML: syntax-coloured source and a DOM tree, plus
     * Print and Close buttons. As an inner class, it writes the outer page's tabFolder, srcViewer,
     * domTreeViewer, xmlDocProv and cached XML fields, which printXML then reads.
     */
    public class XMLPreviewDialog extends Dialog {
        /**
         * Holds the Print button first and then the Close button, because both are assigned here
         * in turn.
         */
        PentahoSWTButton printBtn;

        public XMLPreviewDialog(Shell parentShell) {
            super(parentShell);
        }

        public XMLPreviewDialog(IShellProvider parentShell) {
            super(parentShell);
        }

        /**
         * Replaces the default contents with an empty composite, so the standard OK and Cancel
         * buttons are not created. The dialog's own Print and Close buttons sit in the dialog
         * area.
         */
        protected void createButtonsForButtonBar(final Composite parent) {
            parent.setBackground(SWTUtility.background);
            Composite composite = new Composite(parent, SWT.NONE);
            composite.setBackground(SWTUtility.background);
            GridLayout gridLayout = new GridLayout();
            composite.setLayout(gridLayout);
        }

        protected Control createDialogArea(Composite parent) {
            parent.setBackground(SchemaBuilderBasePage.background);
            parent.getParent().setBackground(SWTUtility.background);
            Composite composite = new Composite(parent, SWT.NONE);
            composite.setBackground(SchemaBuilderBasePage.background);
            GridLayout gridLayout = new GridLayout();
            gridLayout.numColumns = 1;
            composite.setLayout(gridLayout);

            tabFolder = new TabFolder(composite, SWT.NONE);
            tabFolder.getShell().setBackground(SchemaBuilderBasePage.background);
            tabFolder.setBackground(SchemaBuilderBasePage.background);
            GridData gridData = new GridData(GridData.FILL_BOTH);
            gridData.horizontalSpan = 2;
            gridData.grabExcessHorizontalSpace = true;
            gridData.grabExcessVerticalSpace = true;
            tabFolder.setLayoutData(gridData);
            // Tab 1
            TabItem tabItem = new TabItem(tabFolder, SWT.NONE);

            // A null vertical ruler means no line-number or annotation column; the
            // XMLConfiguration supplies the XML colouring.
            srcViewer = new SourceViewer(tabFolder, null, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
            srcViewer.configure(new XMLConfiguration(new ColorManager()));

            xmlDocProv = new XMLDocumentProvider();
            tabItem.setControl(srcViewer.getControl());
            tabItem.setText(Messages.getString("SaveSchemaPage.XML_SRC"));
            // Fetches the XML again each time the dialog opens, so the dialog shows the wizard's
            // current state rather than an earlier copy.
            String xmlStr = ((LaunchSchemaBuilderWizard) getWizard()).getXMLString();
            setXMLString(xmlStr);
            setXMLDocument(((LaunchSchemaBuilderWizard) getWizard()).getXMLDocument());
            // The viewer document is built from the xmlPreviewStr that was just set, so
            // setXMLString must run before this line.
            srcViewer.setDocument(xmlDocProv.createDocument(xmlPreviewStr));

            TabItem tabItem2 = new TabItem(tabFolder, SWT.NONE);
            tabItem2.setText(Messages.getString("SaveSchemaPage.XML_DOM_TREE"));
            domTreeViewer = new CubeXMLDOMTreeViewer(tabFolder);

            tabItem2.setControl(domTreeViewer.getTree());

            tabFolder.setVisible(true);
            // The tree gets the XOM document cached two steps above; both tabs therefore show the
            // same wizard state.
            domTreeViewer.setInput(xmlPreviewDoc);

            // A two-column row that holds the Print and Close buttons side by side.
            Composite viewXMLComposite = new Composite(composite, SWT.NONE);
            viewXMLComposite.setBackground(SchemaBuilderBasePage.background);
            gridLayout = new GridLayout();
            gridLayout.numColumns = 2;
            viewXMLComposite.setLayout(gridLayout);

            gridData = new GridData(SWT.RIGHT, SWT.NONE, false, false);

            printBtn = new PentahoSWTButton(viewXMLComposite, SWT.NONE, gridData, PentahoSWTButton.NORMAL, Messages.getString("SaveSchemaPage.BTN_PRINT"));
            printBtn.setLayoutData(gridData);
            printBtn.setVisible(true);
            printBtn.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    PrintDialog dlg = new PrintDialog(getShell(), SWT.BORDER);
                    // open returns null when the user cancels the print dialog, and then nothing
                    // is printed.
                    PrinterData data = dlg.open();
                    if (data != null) {
                        // Calls the outer page's printXML, which reads srcViewer as set by this
                        // dialog.
                        printXML(data);
                    }
                    super.widgetSelected(e);
                }
            });

            gridData = new GridData(SWT.RIGHT, SWT.NONE, false, false);
            printBtn = new PentahoSWTButton(viewXMLComposite, SWT.NONE, gridData, PentahoSWTButton.NORMAL, Messages.getString("SaveSchemaPage.BTN_CLOSE"));
            printBtn.setLayoutData(gridData);
            printBtn.setVisible(true);
            printBtn.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    // cancelPressed sets the return code to CANCEL and closes the dialog.
                    cancelPressed();
                    super.widgetSelected(e);
                }
            });

            return composite;
        }

        /**
         * Sets the title and background before the standard shell configuration in super.
         */
        protected void configureShell(Shell newShell) {
            newShell.setText(Messages.getString("SaveSchemaPage.XML_SRC"));
            newShell.setBackground(SchemaBuilderBasePage.background);
            super.configureShell(newShell);
        }

        /**
         * Keeps the default button bar, which is empty because of the override above, and only
         * recolours it and its parent.
         */
        protected Control createButtonBar(final Composite parent) {
            Control result = super.createButtonBar(parent);
            result.getParent().setBackground(SchemaBuilderBasePage.background);
            result.setBackground(SchemaBuilderBasePage.background);
            return result;
        }

    }
}
