/*
 * Produces SWT images resized either to a given size or by a display-density factor. Files are
 * loaded through ImageResource, so the theme's icon set applies. The methods taking an Image
 * dispose it, and every method returns a new Image that the caller must dispose. Read errors are
 * rethrown unchecked.
 */
package com.melbevan.fdt.hmi.core.images;

import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class ScaledImage {

	private ScaledImage() {
		// private constructor
	}

	public static Image createScaledImage(Image src, int width, int height) {
		Display display = Display.getDefault();
		ImageData sourceData = src.getImageData();
		// The source is disposed once its pixel data is copied out, so callers must not draw with
		// src after this call.
		src.dispose();
		ImageData scaledData = sourceData.scaledTo(width, height);
		return new Image(display, scaledData);
	}
	
	public static Image createScaledImage(String resourceName, int width, int height) {
		Display display = Display.getDefault();
		Image src;
		try (InputStream iStream = ImageResource.getResourceAsStream(resourceName)) {
			src = new Image(display, iStream);
		}
		catch (IOException e) {
			throw new RuntimeException("Failed to load image", e);
		}
		Image result = createScaledImage(src, width, height);
		src.dispose();
		return result;
	}

	public static Image createDpiScaledImage(Image src) {
		Rectangle srcRect = src.getBounds();
		// The target size comes from DisplayScaling for each axis, and src is disposed by the
		// delegate.
		return createScaledImage(src, DisplayScaling.scaleToDpiX(srcRect.width), DisplayScaling.scaleToDpiY(srcRect.height));
	}
	
	public static Image createDpiScaledImage(String resourceName) {
	    Display display = Display.getDefault();
	    ImageLoader loader = new ImageLoader();
	    try (InputStream iStream = ImageResource.getResourceAsStream(resourceName)) {
            ImageData[] imgData = loader.load(iStream);
            if (imgData.length == 0) {
                throw new RuntimeException("Failed to load image");
            }
            
            // Only the first frame is kept, so an animated file yields a still image.
            ImageData data = imgData[0];
            // Images with neither per-pixel alpha nor a transparent pixel get a 32-bit copy with
            // opaque alpha before scaling.
            if (data.alphaData == null && data.transparentPixel == -1) {
                data = addAlphaChannel(data);
            }
            
            // Scale by the same whole factor in both horizontal and vertical direction and only if display is at least regular screen resolution.
            // Note: Images for dpi scaling are assumed to be made for regular screen resolution
            int factor = Math.max(1, display.getDPI().x / 96);
            ImageData scaledImgData = data.scaledTo(data.width * factor, data.height * factor);

            return new Image(display, scaledImgData);
	    }
	    catch (IOException e) {
	        throw new RuntimeException("Failed to load image", e);
	    }
	}

	   private static ImageData addAlphaChannel(ImageData imgData) {
	        ImageData alphaImgData = new ImageData(imgData.width, imgData.height, 32, new PaletteData(0xFF0000, 0x00FF00, 0x0000FF));
	        // Holds one alpha byte per pixel, width times height in all.
	        alphaImgData.alphaData = new byte[imgData.width * imgData.height];
	        
	        for (int y = 0; y < imgData.height; ++y) {
	            for (int x = 0; x < imgData.width; ++x) {
	                int pixel = imgData.getPixel(x, y);
	                RGB rgb = imgData.palette.getRGB(pixel);
	                // Reached only when alphaData is null, so this path always stores 255, fully
	                // opaque.
	                int alpha = imgData.alphaData != null ? imgData.getAlpha(x, y) : 255;
	                alphaImgData.setPixel(x, y, alphaImgData.palette.getPixel(rgb));
	                alphaImgData.setAlpha(x, y, alpha);
	            }
	        }
	        
	        return alphaImgData;
	   }

}
