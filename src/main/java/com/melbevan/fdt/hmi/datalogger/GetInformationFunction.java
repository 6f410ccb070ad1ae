/*
 * Gives the embedded browser page a JavaScript function that turns a signal's translated info text
 * into JSON. The page passes one string, and function uses it to look up XML text through
 * Translator.getSignalInfo. convertTranslation parses that XML into a list of ParaStringData, one
 * per para element, each holding a sequence of ParaPartSentenceData words. Jackson then writes the
 * list back to the page as pretty-printed JSON. Acronym elements get their description from
 * Translator.getAcronymDescription, and failures are logged rather than thrown.
 */
package com.melbevan.fdt.hmi.datalogger;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.hmi.core.translation.Translator;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class GetInformationFunction extends BrowserFunction
{
    private static final transient Logger LOG = LoggerFactory.getLogger(GetInformationFunction.class);
    /**
     * The page calls this global JavaScript name; the superclass constructor registers it on the
     * browser, so it can be called as soon as this object is built.
     */
    private static final String JS_FUNCTION_NAME = "__fdtDataloggerInfoGetInformation";
    private DataLoggerHmiApplication dataloggerHmiApplication;

    public GetInformationFunction(Browser browser, 
            DataLoggerHmiApplication dataloggerHmiApplication)
    {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
        this.dataloggerHmiApplication = dataloggerHmiApplication;
    }

    @Override
    public Object function(Object[] arguments)
    {
        LOG.info("Getting Infomation text.");
        String jsonString = "";
        
        // Exactly one non-null argument is required; any other call skips all work and returns the
        // empty string.
        if (arguments != null && arguments.length == 1 && 
                arguments[0] != null)
        {
            // The argument must be a String; it is used only as the key for looking up the info
            // XML.
            String gNumber = (String)arguments[0];
            try
            {
                ObjectMapper mapper = new ObjectMapper();
                JsonFactory jf = new JsonFactory();
                StringWriter sw = new StringWriter();
                JsonGenerator jg = jf.createGenerator(sw);
                jg.useDefaultPrettyPrinter();
                String xmlstr = Translator.getSignalInfo(gNumber);
                // Writes a JSON array with one object per paragraph; if parsing failed, the list
                // is empty and so is the array.
                mapper.writeValue(jg, convertTranslation(xmlstr));
                jsonString = sw.toString();
                LOG.info(jsonString);
    
            }
            catch(IOException e)
            {
                LOG.error("Failed to get information", e);
            }
        }
        return jsonString;
    }
    
    /**
     * Method to populate List of Parastring data from triad xml string
     * @param xmlString
     */
    private List<ParaStringData> convertTranslation(String xmlString)
    {
        List<ParaStringData> content = new ArrayList<ParaStringData>();
        try
        {
          // Both entity features are set before newDocumentBuilder, because the builder takes its
          // settings from the factory when it is created.
          DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
          // Do not resolve external entities
          factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
          factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
          factory.setExpandEntityReferences(false);
          DocumentBuilder builder = factory.newDocumentBuilder();
          InputSource is = new InputSource(new StringReader(xmlString));
          Document doc = builder.parse(is);
          NodeList nodes = doc.getElementsByTagName("para");   
          for (int i = 0; i < nodes.getLength(); i++)
          {
              Node node = nodes.item(i);
              ParaStringData paraString = new ParaStringData();
              // The first pass is on the para itself and jumps to its first child; later passes
              // move along that child's siblings until there are none left.
              do
              {
                  String nodeName =   node.getNodeName();
                  
                  if (nodeName.equalsIgnoreCase("para"))
                  {
                      Node child = node.getFirstChild();
                      // An empty para still adds an entry, with no words.
                      if (child == null)
                      {
                          break;
                      }
                      // The first child is always taken as plain text with an empty description,
                      // whatever its type.
                      String nodetext = child.getTextContent();
                      ParaPartSentenceData paraWord = createParaWordData(nodetext, "");
                      paraString.addWord(paraWord);
                      node = child.getNextSibling();
                  }
                  else if (nodeName.equalsIgnoreCase("acro:acronym"))
                  {
                      // The name is matched with its prefix, since the factory is left
                      // non-namespace-aware; the id attribute is both the shown word and the key
                      // for its description.
                      String acronym = node.getAttributes().getNamedItem("id").getNodeValue();
                      ParaPartSentenceData paraWord = createParaWordData(acronym, 
                              getAcronymDescription(acronym, null));
                      paraString.addWord(paraWord);
                      node = node.getNextSibling();
                  }
                  else
                  {
                      // Any other sibling, text or element, contributes its full text content with
                      // no description.
                      String nodetext = node.getTextContent();
                      ParaPartSentenceData paraWord = createParaWordData(nodetext, "");
                      paraString.addWord(paraWord);
                      node = node.getNextSibling();
                      
                  }
 
              }
              while(node != null);
              content.add(paraString);
          }           
        }
        catch (SAXException | IOException | ParserConfigurationException e)
        {
          // A parse error stops processing, and the paragraphs collected so far are still
          // returned.
          LOG.error("Failed to convertTranslation", e);
        }
        return content;
    }
    
    private ParaPartSentenceData createParaWordData(String word, String acronym)
    {
        ParaPartSentenceData paraWord = new ParaPartSentenceData();
        paraWord.setPartSentence(word);
        paraWord.setAcronymDescription(acronym);
        return paraWord;
    }
    
    /**
     * Looks up with a null protocol, the only value this class passes.
     */
    private String getAcronymDescription(String acronym, String protocol)
    {
        return Translator.getAcronymDescription(acronym, protocol);
    }
}
