package com.melbevan.otx.services.web.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.web.TransformSvgService;

/**
 * Returns the page content for the SVG drawing at an address.
 */
public class GetSvgContent extends AbstractCommand<TransformSvgService, String, RuntimeException> {

    private final String svgUri;

    public GetSvgContent(String svgUri) {
        this.svgUri = svgUri;
    }

    @Override
    public String execute(TransformSvgService receiver) {
        return receiver.getSvgContent(svgUri);
    }
}
