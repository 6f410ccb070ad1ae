/*
 * Loads an OTX procedure from an XML file and plays its main procedure as a series of screens. The
 * constructor parses the file once and keeps only the procedure element named main. main() walks
 * that element's direct children in document order and turns each openScreen step's argument
 * elements into screen arguments. It then opens the screen through the screen manager service and
 * blocks until the screen closes, so a step never starts before the previous screen is closed;
 * other child elements are skipped.
 */
package com.melbevan.etis.runtime.apps.otx.core;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.apps.otx.utils.types.runtime.TextItem;
import com.melbevan.etis.runtime.services.ui.UIPlugin;
import com.melbevan.etis.runtime.services.ui.screens.ScreenManagerService;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.etis.runtime.services.ui.screens.arguments.BidiArgument;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An OTX procedure read from its document: the main procedure's steps, each an openScreen that
 * shows the named HMI screen with its text arguments through the screen manager and waits until
 * the user closes it.
 *
 * <pre>
 * &lt;otx name="..."&gt;&lt;procedure name="main"&gt;
 *   &lt;openScreen screen="Introduction"&gt;&lt;argument name="FREE_FORM_TEXT_1"&gt;text&lt;/argument&gt;&lt;/openScreen&gt;
 * &lt;/procedure&gt;&lt;/otx&gt;
 * </pre>
 */
public class OtxProcedure extends BaseApplication {

    private static final Logger LOG = LoggerFactory.getLogger(OtxProcedure.class);

    /**
     * The procedure element named main, found once by the constructor; main() reads its steps from
     * it.
     */
    private final Element main;

    /**
     * @throws Exception when the document cannot be read or holds no main procedure
     */
    public OtxProcedure(File document) throws Exception {
        // getElementsByTagName searches the whole document, so a procedure element nested at any
        // depth is considered.
        NodeList procedures = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(document)
                .getElementsByTagName("procedure");
        Element found = null;
        for (int i = 0; i < procedures.getLength(); i++) {
            // When several procedures are named main, the loop keeps overwriting found, so the
            // last one in document order wins.
            if ("main".equals(((Element) procedures.item(i)).getAttribute("name"))) {
                found = (Element) procedures.item(i);
            }
        }
        // Failing here means an OtxProcedure never exists without a main procedure to run.
        if (found == null) {
            throw new IllegalArgumentException("No main procedure in " + document);
        }
        main = found;
    }

    @Override
    public void main() throws Exception {
        ScreenManagerService screens = UIPlugin.getDefault().getScreenManagerService();
        // Only direct children count as steps; text nodes and comments fail the instanceof check.
        for (Node node = main.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && "openScreen".equals(node.getNodeName())) {
                Element step = (Element) node;
                List<Argument<?>> arguments = new ArrayList<>();
                // Unlike the step loop, this finds argument elements at any depth below the step.
                NodeList items = step.getElementsByTagName("argument");
                for (int i = 0; i < items.getLength(); i++) {
                    Element item = (Element) items.item(i);
                    ListWrapper<TextItem> text = new ListWrapper<>();
                    text.add(new TextItem(item.getTextContent().trim(), "", "", false, true));
                    // Each argument carries its trimmed text as a one-element list in a
                    // GuardedValue, keyed by its name attribute.
                    arguments.add(new BidiArgument<>(item.getAttribute("name"), new GuardedValue<>(text)));
                }
                Screen screen = screens.openScreen(step.getAttribute("screen"), arguments.toArray(new Argument[0]));
                LOG.info("Procedure waits for screen {} to close", screen);
                // Blocking here keeps the steps in order: the next openScreen is handled only
                // after this screen closes.
                screen.waitUntilClosed();
            }
        }
    }
}
