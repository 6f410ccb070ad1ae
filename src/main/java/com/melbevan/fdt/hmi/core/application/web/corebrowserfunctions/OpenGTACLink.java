/*
 * Exposes a JavaScript function that opens a portal page for the selected vehicle in the desktop's
 * default browser. function takes an FSA code from the first script argument and has buildGtacUri
 * gather vehicle and user details into query parameters. parseDate and formatDate turn the
 * warranty start and build dates into dd-MM-yyyy text in UTC. I/O and URI syntax failures are
 * logged, not thrown, so the script still receives true.
 */
package com.melbevan.fdt.hmi.core.application.web.corebrowserfunctions;

import com.melbevan.etis.vehicle.beans.VehicleFeatures;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.vehicle.HmiVehicleInformation;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.user.ViewUserData;
import com.melbevan.otx.services.user.command.GetUser;

import java.awt.Desktop;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Browser Function to open GTAC Link
 */
public class OpenGTACLink extends BrowserFunction
{
    private static final String JS_FUNCTION_NAME = "__fdtCoreOpenGTACLink";
    private static final Logger LOG = LoggerFactory.getLogger(OpenGTACLink.class);
    private static final String UTF_8_ENCODING = "UTF-8";

    /**
     * Constructor for GTAC Link open function
     * @param browser The Browser Object used in application
     */
    public OpenGTACLink(Browser browser)
    {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
    }

    /**
     * Function to open the GTAC portal link for the selected vehicle in the desktop browser
     * @param args[0] FSA code
     */
    @Override
    public Object function(Object[] args)
    {
        try
        {
            // Needs at least one non-null argument; otherwise the resulting runtime exception is
            // not caught here.
            URI uri = buildGtacUri(args[0].toString());
            Desktop.getDesktop().browse(new URI(uri.toString()));
        }
        catch (IOException | URISyntaxException e)
        {
            // UnsupportedEncodingException from the URL encoding is an IOException, so encoding
            // failures also end here.
            LOG.error("Failed to open GTAC link ", e);
        }
        
        // Returned whether or not the page opened, so the script cannot detect failure from this
        // value.
        return true;
    }
        
    private URI buildGtacUri(String fsaCode) throws URISyntaxException, UnsupportedEncodingException
    {
        // Parameters are joined on with '?', so the configured base must not already carry a query
        // string.
        String baseUrl = SystemProperties.getProperty(SystemPropertyType.FSA_GTAC_LOCATION);
        StringBuilder finalUrl = new StringBuilder(baseUrl);

        // Used without a null check, so a vehicle must be selected before the script calls this.
        HmiVehicleInformation vinfo = HmiVehicleInformation.getSelectedVehicle();

        String vin = vinfo.getVin();
        ViewUserData user = CommandHelper.getCommandInvoker().invoke(new GetUser());
        String paCode = user.getPACode();
        // A missing feature or an unparseable date gives null here, which becomes an empty WDS
        // value below.
        String wds = parseDate(vinfo.getTranslatedFeatures().get(VehicleFeatures.FeatureKey.WARRANTY_STARTDATE));
        // formatDate fails on a null date, so the selected vehicle must have a build date.
        String bd = formatDate(vinfo.getBuildDate());
        String userId = user.getId();
        String year = vinfo.getVehicleData().getVehicle().getFeatures().getModelYear();
        String model = vinfo.getTranslatedFeatures().get(VehicleFeatures.FeatureKey.VEHICLE_LINE);
        String body = vinfo.getTranslatedFeatures().get(VehicleFeatures.FeatureKey.BODY_STYLE);
        String engine = vinfo.getTranslatedFeatures().get(VehicleFeatures.FeatureKey.ENGINE);
        String transmission = vinfo.getTranslatedFeatures().get(VehicleFeatures.FeatureKey.TRANSMISSION);
                
        // Only Model, Body, Engine and Transmission are URL-encoded; every other value is appended
        // as it is.
        finalUrl.append("?vin=");
        finalUrl.append(vin);
        // Contactid is always sent with an empty value.
        finalUrl.append("&Contactid=");
        finalUrl.append("&Symptom_codes=995100");
        finalUrl.append("&LANG=EN-US");
        finalUrl.append("&GEO=USA");
        finalUrl.append("&PACODE=");
        finalUrl.append(paCode);
        finalUrl.append("&WDS=");
        finalUrl.append((wds != null ? wds : ""));
        finalUrl.append("&BD=");
        finalUrl.append(bd);
        finalUrl.append("&USERID=");
        finalUrl.append(userId);
        finalUrl.append("&Year=");
        finalUrl.append(year);
        finalUrl.append("&Model=");
        // URLEncoder turns a space into '+', which is then changed to '%20': "Crew Cab" becomes
        // "Crew+Cab" and then "Crew%20Cab". A literal '+' is already "%2B" and is left alone. A
        // null feature makes encode fail.
        finalUrl.append(URLEncoder.encode(model, UTF_8_ENCODING).replace("+", "%20"));
        finalUrl.append("&Body=");
        finalUrl.append(URLEncoder.encode(body, UTF_8_ENCODING).replace("+", "%20"));
        finalUrl.append("&Engine=");
        finalUrl.append(URLEncoder.encode(engine, UTF_8_ENCODING).replace("+", "%20"));
        finalUrl.append("&Transmission=");
        finalUrl.append(URLEncoder.encode(transmission, UTF_8_ENCODING).replace("+", "%20"));
        finalUrl.append("&BRAND=F");
        finalUrl.append("&FSACODE=");
        finalUrl.append(fsaCode);

        return new URI(finalUrl.toString());
    } 

    /**
     * Get parsable Date from String
     * @param date string format
     * @return String before adding to URI, or null if parsing fails
     */
    public String parseDate(String date)
    {
        // A vehicle without the feature gives null, which is sent as an empty WDS.
        if (date == null)
        {
            return null;
        }

        // Removes every "??" pair, then only the text before the first underscore is parsed.
        String filterCharString = date.replace("??", "");
        String[] dateVal = filterCharString.split("_");

        try
        {
            // Expects text shaped like Date.toString(): day name, month name, day, time, zone name
            // and year, with English names.
            SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US);
            // Parsing here and formatting in formatDate both use UTC, so the JVM's local zone
            // cannot move the result to a neighbouring day.
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

            return formatDate(sdf.parse(dateVal[0]));
        }
        catch (Exception e)
        {
            // Any failure, including a ParseException or bad input text, is logged and turned into
            // a null result.
            LOG.error("Error while parsing date : " + e);
        }

        return null;
    }

    /**
     * Format String Date
     * @param date in the form of Date Class
     * @return String representation of Date
     */
    public String formatDate(Date date)
    {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe; a null
        // date makes format throw.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(date);
    }
}
