/*
 * Applies an XSLT stylesheet to an XML data file and writes the output to a result file, reporting
 * success as a boolean instead of throwing. formatXML is static, and the package-private
 * constructor limits creating instances to this package. Any failure is logged, stored as a
 * high-severity data fatal error on the ProgramParamImpl's application and added to the author
 * error log snapshot.
 */
package com.melbevan.fdt.application.programparam;

import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.ByteOrderMark;
import org.apache.commons.io.input.BOMInputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;

public class ProgramParamXMLFormating {
    private static final Logger LOG = LoggerFactory.getLogger(ProgramParamXMLFormating.class);

    ProgramParamXMLFormating() {
    }

    public static boolean formatXML(File datafile, File resultFile, File stylesheet, ProgramParamImpl programParamImpl) {
        LOG.info("Started formatting XML based on stylesheet");
        AuthorLogUtil.createAuthorLogInfo(programParamImpl.getApplication(), "Formatting XML based on stylesheet");
        // Both file streams are closed by the try-with-resources, whether the transform succeeds
        // or fails.
        try (InputStream inputStream = new FileInputStream(datafile);
             InputStream styleStream = new FileInputStream(stylesheet)) {
            // Create transform
            BOMInputStream bOMInputStream = new BOMInputStream(inputStream);
            ByteOrderMark bom = bOMInputStream.getBOM();
            String defaultEncoding = StandardCharsets.UTF_8.name();
            // The data file's charset comes from its byte order mark if one is detected, otherwise
            // UTF-8; the mark itself is stripped before the reader sees the bytes.
            String charsetName = bom == null ? defaultEncoding : bom.getCharsetName();

            final TransformerFactory transFactory = TransformerFactory.newInstance();
            // Set on the factory before newTransformer is called, so it applies to the transformer
            // built from the stylesheet.
            transFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            // If the platform factory is not a SAXTransformerFactory, the ClassCastException lands
            // in the generic catch and the method returns false.
            final SAXTransformerFactory tFactory = (SAXTransformerFactory) transFactory;
            final InputSource inputSource = new InputSource(new InputStreamReader(bOMInputStream, charsetName));
            final Source source = new SAXSource(inputSource);
            // The stylesheet is always read as UTF-8, without byte order mark detection.
            final InputSource styleSource = new InputSource(new InputStreamReader(styleStream,StandardCharsets.UTF_8));
            final Source xsltSource = new SAXSource(styleSource);
            final StreamResult stream = new StreamResult(resultFile);
            tFactory.newTransformer(xsltSource).transform(source, stream);
            LOG.info("XML file is formatted based on stylesheet");
            return true;
        } catch (IOException | TransformerException e) {
            LOG.info("error in formatting XML:{}", e);
            AuthorLogUtil.storeApplicationError(programParamImpl.getApplication(), e, ApplicationState.DATA_FATAL_ERROR, Severity.HIGH, ApplicationStateSubtype.VSCS);
            AuthorLogUtil.createAuthorErrorLogSnapshot(programParamImpl.getApplication(), e.getMessage(), e);
            return false;
        } catch (Exception ex) {
            LOG.info("error in formatting XML:{}", ex);
            AuthorLogUtil.storeApplicationError(programParamImpl.getApplication(), ex, ApplicationState.DATA_FATAL_ERROR, Severity.HIGH, ApplicationStateSubtype.VSCS);
            AuthorLogUtil.createAuthorErrorLogSnapshot(programParamImpl.getApplication(), ex.getMessage(), ex);
            return false;
        }
    }
}
