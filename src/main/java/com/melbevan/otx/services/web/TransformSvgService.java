package com.melbevan.otx.services.web;

/**
 * Fetches an SVG drawing, such as a connector face, and turns it into content a web page can
 * show inline.
 */
public interface TransformSvgService {

    /**
     * @return the page content for the SVG at the address, or an empty text when it cannot be had
     */
    String getSvgContent(String svgUri);
}
