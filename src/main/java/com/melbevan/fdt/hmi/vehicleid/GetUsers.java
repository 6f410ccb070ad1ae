/*
 * Builds a JSON array of user entries for the embedded browser, with one entry per previously used
 * login name. The first entry has id 0 and holds the translated "all" label, and the login names
 * follow numbered from 1. A pretty-printing Jackson generator writes the list into a string
 * buffer. On an I/O failure the error is logged and null is returned to the page.
 */
package com.melbevan.fdt.hmi.vehicleid;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.hmi.core.authentication.LoginService;
import com.melbevan.fdt.hmi.core.translation.Translator;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetUsers extends BrowserFunction {
    private static final transient Logger LOG = LoggerFactory.getLogger(GetUsers.class); 
    private static final String JS_FUNCTION_NAME = "__fdtGetUsers";
    
    public GetUsers(Browser browser) {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);             
    }

    @Override
    public Object function(Object[] arguments) {
        LOG.info("Attempting to get list of users ...");
        
        String jsonString = null;
        
        ObjectMapper mapper = new ObjectMapper();
        JsonFactory jf = new JsonFactory();
        
        try {
            List<UserData> userslist = new ArrayList<>();
            // The "all" entry is added before any login name, so it always has id 0 and heads the
            // list.
            userslist.add(new UserData(0, Translator.getMessage("toolbox.all")));
            
            final StringWriter sw = new StringWriter();
            final JsonGenerator jg = jf.createGenerator(sw);
            
            jg.useDefaultPrettyPrinter();
            
            LoginService loginService = new LoginService();
            List<String> users = loginService.getPreviousUsernames();
            
            for (int i = 0; i < users.size(); i++) {
                // Ids are offset by one so they never clash with the "all" entry; two stored names
                // get ids 1 and 2, in the order the login service returned them.
                userslist.add(new UserData( i+1, users.get(i) ));
            }
            
            mapper.writeValue(jg, userslist);
            jsonString = sw.toString();
            
            LOG.info(jsonString);
            
        } catch (IOException e) {
            LOG.error("{} failed", JS_FUNCTION_NAME, e);
        }
        
        return jsonString;
    }


}
