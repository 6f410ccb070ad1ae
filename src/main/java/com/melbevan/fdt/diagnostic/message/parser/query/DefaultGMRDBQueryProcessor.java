/*
 * Reads a GMRDB file into a DOM once, at construction, and rejects it unless the root element is
 * GMRDB. Every later lookup is answered from that same in-memory document. Each lookup builds an
 * XPath that matches the wanted number either as a child element or as an attribute. It hands that
 * XPath to a resolver that maps the matching nodes onto proxy objects, and keeps only the first
 * result.
 */
package com.melbevan.fdt.diagnostic.message.parser.query;

import com.melbevan.etis.runtime.mdx.MdxObject;
import com.melbevan.etis.runtime.mdx.factory.MdxObjectFactory;
import com.melbevan.etis.runtime.mdx.resolver.AbstractMdxResolver;
import com.melbevan.etis.runtime.mdx.resolver.MdxResolutionException;
import com.melbevan.etis.runtime.mdx.util.ProxyMdxObject;
import com.melbevan.fdrs.comms.rnd.model.gmrdb.api.Did;
import com.melbevan.fdrs.comms.rnd.model.gmrdb.api.Dtc;
import com.melbevan.fdrs.comms.rnd.model.gmrdb.api.Ecu;
import com.melbevan.fdrs.comms.rnd.query.api.QueryException;
import com.melbevan.fdrs.comms.rnd.resource.api.ResourceException;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Answers GMRDB lookups from a GMRDB file: an XML document in the MDX form, a GMRDB root holding
 * ECU elements (with an ADDRESS), DID elements (NUMBER, NAME, DID_TYPE, SUB_FIELD...) and DTC
 * elements (NUMBER, DESCRIPTION). Addresses and numbers are decimal.
 */
public class DefaultGMRDBQueryProcessor implements GMRDBQueryProcessor {

	private static final String ROOT = "/GMRDB";

	private final AbstractMdxResolver resolver;

	/**
	 * @throws ResourceException when the file cannot be read as XML
	 * @throws QueryException    when the document is no GMRDB
	 */
	public DefaultGMRDBQueryProcessor(File gmrdbFile) throws QueryException, ResourceException {
		// Declared final so the anonymous resolver below can capture it and serve it as its
		// document.
		final Document document;
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(gmrdbFile);
		} catch (ParserConfigurationException | SAXException | IOException e) {
			throw new ResourceException("Unable to read GMRDB " + gmrdbFile, e);
		}
		// The leading slash is dropped so the XPath root doubles as the expected root name; the
		// match is exact and case-sensitive.
		if (!ROOT.substring(1).equals(document.getDocumentElement().getNodeName())) {
			throw new QueryException("Not a GMRDB: " + gmrdbFile);
		}
		resolver = new AbstractMdxResolver(new MdxObjectFactory() {
			@Override
			public <T extends MdxObject> T createInstance(Class<T> mdxClass) {
				return ProxyMdxObject.createProxy(mdxClass);
			}
		}) {
			@Override
			protected Document getDocument() {
				return document;
			}
		};
	}

	@Override
	public Ecu getEcuByAddress(int nodeAddress) throws QueryException {
		// %2$d repeats the address, e.g. 17 gives /GMRDB/ECU[ADDRESS='17' or @ADDRESS='17'];
		// values are compared as strings, so a stored '017' does not match.
		return first(Ecu.class, String.format("%s/ECU[ADDRESS='%d' or @ADDRESS='%2$d']", ROOT, nodeAddress));
	}

	@Override
	public Did getDidByNumber(int didNumber) throws QueryException {
		return first(com.melbevan.etis.runtime.mdx.Did.class, byNumber("DID", didNumber));
	}

	@Override
	public Dtc getDtcByNumber(int dtcNumber) throws QueryException {
		return first(com.melbevan.etis.runtime.mdx.Dtc.class, byNumber("DTC", dtcNumber));
	}

	private static String byNumber(String element, int number) {
		// %3$d repeats the number after ROOT and the element name, e.g. ("DTC", 4660) gives
		// /GMRDB/DTC[NUMBER='4660' or @NUMBER='4660'].
		return String.format("%s/%s[NUMBER='%d' or @NUMBER='%3$d']", ROOT, element, number);
	}

	private <T extends MdxObject> T first(Class<T> mdxClass, String xpath) throws QueryException {
		try {
			List<T> found = resolver.resolveList(mdxClass, xpath);
			// Any further matches are dropped without notice, and an empty result gives null.
			return found.isEmpty() ? null : found.get(0);
		} catch (MdxResolutionException e) {
			throw new QueryException("GMRDB query failed: " + xpath, e);
		}
	}
}
