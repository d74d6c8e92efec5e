/*
 * Builds a JFace Document from an object's text and attaches a FastPartitioner whose rule-based
 * scanner marks comments and tags. Everything else falls into the default content type, which
 * matches the three types XMLConfiguration colours.
 */
package org.pentaho.cubewizard.ui;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.rules.Token;

/**
 * Makes a document of XML text, partitioned into tags, comments and the text between them.
 */
public class XMLDocumentProvider {

	public static final String XML_TAG = "__xml_tag"; //$NON-NLS-1$

	public static final String XML_COMMENT = "__xml_comment"; //$NON-NLS-1$

	public IDocument createDocument(Object element) {
		// A null element gives an empty document; any other object contributes its toString.
		IDocument document = new Document(element == null ? "" : element.toString()); //$NON-NLS-1$
		RuleBasedPartitionScanner scanner = new RuleBasedPartitionScanner();
		// The comment rule comes first so that text starting with <!-- becomes a comment partition
		// rather than a tag starting at its <.
		scanner.setPredicateRules(new IPredicateRule[] { new MultiLineRule("<!--", "-->", new Token(XML_COMMENT)), //$NON-NLS-1$ //$NON-NLS-2$
				new MultiLineRule("<", ">", new Token(XML_TAG)) }); //$NON-NLS-1$ //$NON-NLS-2$
		// Only these two names are legal partition types; any text outside them gets
		// IDocument.DEFAULT_CONTENT_TYPE.
		IDocumentPartitioner partitioner = new FastPartitioner(scanner, new String[] { XML_TAG, XML_COMMENT });
		// Connecting makes the partitioner compute its first partitions over the document's
		// current text.
		partitioner.connect(document);
		document.setDocumentPartitioner(partitioner);
		return document;
	}
}
