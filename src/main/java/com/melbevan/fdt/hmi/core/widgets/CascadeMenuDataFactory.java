/*
 * Converts a menu tree of CascadeMenuData to and from JSON, through Jackson, and XML, through
 * JAXB. Every method catches its own parse, mapping or I/O failure, logs it and returns null
 * instead of throwing, so callers must check the result. After unmarshalling, the XML imports walk
 * the tree once to set each submenu's and menu item's parent link; the JSON imports do not make
 * that walk. Each call builds its own ObjectMapper or JAXBContext, so no state is shared between
 * calls.
 */
package com.melbevan.fdt.hmi.core.widgets;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class packages all the methods needed to
 * work with CascadeMenuData
 */
public class CascadeMenuDataFactory {

	private static final transient Logger LOG = LoggerFactory
			.getLogger(CascadeMenuDataFactory.class);
	
	/**
	 * Parses a whole JSON document into a menu tree and returns null if the text cannot be parsed
	 * or mapped.
	 */
	public static CascadeMenuData importJson (String jsonString) {
		
		CascadeMenuData cascadeMenuData = null;
		ObjectMapper mapper = new ObjectMapper();
		try {
			cascadeMenuData = mapper.readValue(jsonString, CascadeMenuData.class);
		} catch(JsonParseException e) {
			LOG.error("JSON parse exception.", e);
		} catch (JsonMappingException e) {
			LOG.error("JSON mapping exception.", e);
		} catch (IOException e) {
			LOG.error("Import Json exception.", e);
		}
		
		return cascadeMenuData;
	}
	
	/**
	 * Works like the String form but reads from a stream; a null result also covers read failures.
	 */
	public static CascadeMenuData importJson (InputStream is) {
		
		CascadeMenuData cascadeMenuData = null;
		ObjectMapper mapper = new ObjectMapper();
		try {
			cascadeMenuData = mapper.readValue(is, CascadeMenuData.class);
		} catch(JsonParseException e) {
			LOG.error("JSON parse exception.", e);
		} catch (JsonMappingException e) {
			LOG.error("JSON mapping exception.", e);
		} catch (IOException e) {
			LOG.error("Import Json exception.", e);
		}
		
		return cascadeMenuData;
	}

	/**
	 * Writes through a generator with the default pretty printer so the JSON comes out indented,
	 * and returns null if writing fails.
	 */
	public static String exportJson (CascadeMenuData menuData) {
		
		String jsonString = null;
		
		ObjectMapper mapper = new ObjectMapper();
		JsonFactory jsonFactory = new JsonFactory();

		try {
			StringWriter outWriter = new StringWriter();
			JsonGenerator jsonGenerator = jsonFactory.createGenerator(outWriter);
			jsonGenerator.useDefaultPrettyPrinter();
			mapper.writeValue(jsonGenerator, menuData);
			jsonString = outWriter.toString();
		} catch(JsonGenerationException e) {
			LOG.error(e.toString());
		} catch (JsonMappingException e) {
			LOG.error("JSON mapping exception.", e);
		} catch (IOException e) {
			LOG.error("Export Json exception.", e);
		}
		
		return jsonString;
	}

	public static CascadeMenuData importXml (String xmlString) {
		
		CascadeMenuData cascadeMenuData = null;
		
		JAXBContext context;
		try {
			StringReader xmlReader = new StringReader(xmlString);
			context = JAXBContext.newInstance(CascadeMenuData.class);
			Unmarshaller um = context.createUnmarshaller();
			cascadeMenuData = (CascadeMenuData) um.unmarshal(xmlReader);
			// Sets the parent links that the panel's max-selection lookup walks upward; without
			// this step they stay as unmarshalling left them.
			refreshMenuDataRelationships(cascadeMenuData);
		} catch (JAXBException e) {
			LOG.error("Import XML exception.", e);
		}
		
		return cascadeMenuData;
	}
	
	/**
	 * Reads XML from the caller's stream; this method does not close it.
	 */
	public static CascadeMenuData importXml (InputStream is) {
		
		CascadeMenuData cascadeMenuData = null;
		
		JAXBContext context;
		try {
			context = JAXBContext.newInstance(CascadeMenuData.class);
			Unmarshaller um = context.createUnmarshaller();
			cascadeMenuData = (CascadeMenuData) um.unmarshal(is);
			refreshMenuDataRelationships(cascadeMenuData);
		} catch (JAXBException e) {
			LOG.error("Import XML exception.", e);
		}
		
		return cascadeMenuData;
	}
	
	/**
	 * Recurses depth first and points each submenu and each item at the menu that holds it,
	 * skipping a null menu or null lists. For a root holding submenu A with item x, A's parent
	 * becomes the root and x's parent becomes A.
	 */
	private static void refreshMenuDataRelationships (CascadeMenuData menuData) {
		
		if (menuData != null) {
			ArrayList<CascadeMenuData> subMenus = menuData.getSubMenus();
			if (subMenus != null) {
				for (CascadeMenuData subMenu: subMenus) {
					subMenu.setParentMenuData(menuData);
					refreshMenuDataRelationships(subMenu);
				}
			}
			
			ArrayList<CascadeMenuItemData> menuItems = menuData.getMenuItems();
			if (menuItems != null) {
				for (CascadeMenuItemData menuItem: menuItems) {
					menuItem.setParentMenuData(menuData);
				}
			}
		}
	}
	
	/**
	 * Marshals with formatted output so the XML is indented, and returns null if JAXB fails.
	 */
	public static String exportXml (CascadeMenuData menuData) {
		
		String xmlString = null;
		
		try {
			StringWriter strWriter = new StringWriter();
			JAXBContext context = JAXBContext.newInstance(CascadeMenuData.class);
			Marshaller marshaller = context.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
			marshaller.marshal(menuData, strWriter);
			xmlString = strWriter.toString();
		} catch (JAXBException e) {
			LOG.error("Export XML exception.", e);
		}
		
		return xmlString;
	}
}
