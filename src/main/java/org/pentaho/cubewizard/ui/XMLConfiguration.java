/*
 * Syntax colouring for a source viewer showing XML. For each of the three partition types that
 * XMLDocumentProvider produces, getPresentationReconciler registers a damager and repairer that
 * paints that partition in one colour from the shared ColorManager. The names returned by
 * getConfiguredContentTypes must match those the document's partitioner produces, or those regions
 * get no colour.
 */
package org.pentaho.cubewizard.ui;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.graphics.RGB;

/**
 * Colours the partitions of an XMLDocumentProvider document: tags, comments and text apart.
 */
public class XMLConfiguration extends SourceViewerConfiguration {

	/**
	 * Dark blue for tags, dark red for comments, and black for the text between them.
	 */
	static final RGB TAG = new RGB(0, 0, 128);

	static final RGB COMMENT = new RGB(128, 0, 0);

	static final RGB TEXT = new RGB(0, 0, 0);

	private ColorManager colorManager;

	public XMLConfiguration(ColorManager colorManager) {
		this.colorManager = colorManager;
	}

	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
		return new String[] { IDocument.DEFAULT_CONTENT_TYPE, XMLDocumentProvider.XML_TAG, XMLDocumentProvider.XML_COMMENT };
	}

	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
		PresentationReconciler reconciler = new PresentationReconciler();
		addRepairer(reconciler, IDocument.DEFAULT_CONTENT_TYPE, TEXT);
		addRepairer(reconciler, XMLDocumentProvider.XML_TAG, TAG);
		addRepairer(reconciler, XMLDocumentProvider.XML_COMMENT, COMMENT);
		return reconciler;
	}

	/**
	 * The whole partition takes one colour.
	 */
	private void addRepairer(PresentationReconciler reconciler, String contentType, RGB rgb) {
		RuleBasedScanner scanner = new RuleBasedScanner();
		// The scanner has no rules, so it returns this default token over the whole range; that is
		// how a single colour covers the partition.
		scanner.setDefaultReturnToken(new Token(new TextAttribute(colorManager.getColor(rgb))));
		DefaultDamagerRepairer repairer = new DefaultDamagerRepairer(scanner);
		// The same object acts as damager and repairer, so an edit redraws the partition it
		// touched with the same one-colour scanner.
		reconciler.setDamager(repairer, contentType);
		reconciler.setRepairer(repairer, contentType);
	}
}
