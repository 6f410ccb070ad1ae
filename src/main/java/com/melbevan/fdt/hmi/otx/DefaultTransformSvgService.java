/*
 * Loads SVG or HTML content from a URI and, for content not typed as HTML, runs it through the
 * TransformSvg.xsl stylesheet from the classpath. getSvgContent first tries an HTTP GET through
 * the command invoker. When the status is not 200 or the request throws, it reads the URI directly
 * instead. Fetch and transform failures are logged rather than thrown, so the caller gets an empty
 * string or the untransformed content.
 */
package com.melbevan.fdt.hmi.otx;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.services.http.HttpResponse;
import com.melbevan.otx.services.http.client.methods.HttpGet;
import com.melbevan.otx.services.http.commands.MakeHttpRequest;
import com.melbevan.otx.services.http.exceptions.HttpServiceException;
import com.melbevan.otx.services.web.TransformSvgService;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DefaultTransformSvgService implements TransformSvgService
{

	private static final Logger LOG = LoggerFactory.getLogger(DefaultTransformSvgService.class);

	@Override
	public String getSvgContent(String svgUri) 
	{
		// The result starts empty and stays empty for a malformed URL or when every fetch fails.
		String htmlcontent = "";
		// Starts as an empty string, and only a 200 response replaces it with the Content-Type
		// header; an empty type counts as non-HTML in the check below, so content read through a
		// fallback path is transformed.
		String responseContentType = "";
		URL svgurl = null;
		try {
			 svgurl = new URL(svgUri);
		} catch (MalformedURLException e) {
			LOG.error("Failed to find SVG file", e);
		}			
		// With no parsed URL nothing is fetched, and the empty string is returned.
		if (svgurl != null) {
		      
		    String responseContentString = "";
		    // try-with-resources closes the HTTP response after the status is handled, including
		    // after the direct read in the non-200 branch.
		    try (HttpResponse getResourceResponse = CommandHelper.getCommandInvoker().invoke(new MakeHttpRequest(new HttpGet(svgUri), false, false))) {
					    	
			     int statusCode = getResourceResponse.getStatusCode();
			     if (statusCode == 200) {
				    	InputStream contentStream = getResourceResponse.getResponseContent();
				    	responseContentString = IOUtils.toString(contentStream,StandardCharsets.UTF_8);
				    	htmlcontent = responseContentString;
				    	responseContentType = getResourceResponse.getResponseHeaders().get("Content-Type");
				    } else {
						// For a non-200 status the response body is ignored and the URI is read
						// directly; an IOException from this read lands in the catch below, which
						// tries the same read once more.
						responseContentString = IOUtils.toString(svgurl.toURI());
						if (!responseContentString.isEmpty()) {
							htmlcontent = responseContentString;
						}
				    }
			} catch (HttpServiceException | IOException | URISyntaxException e) {
				// Both a failed request and a failed read in the non-200 branch fall back to
				// reading the URI directly.
				LOG.info("http get failed. Try IO fetch");
				try {
					responseContentString = IOUtils.toString(svgurl.toURI());	
				} catch (IOException | URISyntaxException e1) {
					responseContentString = "";
					LOG.error("Failed to load SVG", e1);
				}
				if (!responseContentString.isEmpty()) {
					htmlcontent = responseContentString;
				}
			}
		    
			/**
			 * Content that is not HTML is transformed with TransformSvg.xsl;
			 * HTML content is returned as fetched.
			 */
			String transformedContent = "";
			// For example, a 200 response typed "text/html" is returned as fetched, while one
			// typed "image/svg+xml" is parsed and transformed.
			if (!htmlcontent.isEmpty() && (responseContentType != null) && 
					!(responseContentType.contains("text/html"))) {
				try {
					DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
					dbFactory.setValidating(false);
					// The parser is set up without namespace awareness or validation, and with
					// loading of external DTDs and external general and parameter entities turned
					// off.
					dbFactory.setFeature("http://xml.org/sax/features/namespaces", false);
					dbFactory.setFeature("http://xml.org/sax/features/validation", false);
					dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-dtd-grammar", false);
					dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
					dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					
					DocumentBuilder db = dbFactory.newDocumentBuilder();
					// Returning null for every entity makes the parser fall back to its default
					// resolution for any entity it still asks about.
					db.setEntityResolver(new EntityResolver() {
						@Override
						@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
					    public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException  {
					        return null;
					    }
					});
					
					Document doc = db.parse(new InputSource(new StringReader(htmlcontent)));
					ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
					TransformerFactory tFactory = TransformerFactory.newInstance();
					// The stylesheet is found by name through TransformSvgFunction's class loader,
					// and the transform takes the document's root element as its source.
					URL url = TransformSvgFunction.class.getClassLoader().getResource("TransformSvg.xsl");
					Transformer transformer = tFactory.newTransformer(new StreamSource(url.toString()));
					transformer.transform(new DOMSource(doc.getDocumentElement()), new StreamResult(outputStream));
					// The output is decoded as UTF-8 and replaces the fetched content; if parsing
					// or transforming throws, htmlcontent keeps the untransformed fetch.
					transformedContent =  outputStream.toString("UTF-8");
					htmlcontent = transformedContent;
				} catch (ParserConfigurationException | SAXException |
						IOException | TransformerException  e) {
					LOG.error("Failed to transform content", e);
				}
			}
		}
		
		return htmlcontent;
	}
}
