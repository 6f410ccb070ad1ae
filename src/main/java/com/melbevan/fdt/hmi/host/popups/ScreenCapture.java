package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.session.AuxiliaryDataType;
import com.melbevan.otx.services.session.command.StoreAuxiliaryData;
import com.melbevan.otx.services.session.feedback.AuxiliaryServiceException;
import com.melbevan.otx.services.vehicle.command.GetCurrentVin;
import com.melbevan.otx.services.vehicle.command.SaveVehicleFiles;
import com.melbevan.otx.services.vehicle.exception.VehicleFileServiceException;
import com.melbevan.otx.services.vehicle.file.ToolType;
import com.melbevan.otx.services.vehicle.file.VehicleFile;
import com.melbevan.otx.services.vehicle.file.VehicleFileId;
import com.melbevan.otx.services.vehicle.file.VehicleFileIdBuilder;
import com.melbevan.otx.services.vehicle.file.VehicleFileType;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.commons.lang.time.DateFormatUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility function to handle capturing screen shots and saving them to OTX.
 */
public class ScreenCapture extends DialogPopup {
	
	/********************************************************
	 * VARIABLES
	 ********************************************************/
    private static final Logger LOG = LoggerFactory.getLogger(ScreenCapture.class);
    /**
     * Cached after the first lookup. Later captures reuse this composite and do not look up the
     * root again.
     */
    private static volatile Composite fdtWindow;
    /**
     * Not volatile, unlike fdtWindow. It should be set and read on the same thread.
     */
    private static boolean isPlayback = false;
    private static String playbackName;
    /**
     * Scratch output of getRGBFromPixel for one pixel at a time. Because of this shared state,
     * convertToAWT must not run on two threads at once.
     */
    private static int red;
    private static int green;
    private static int blue;
    
    
    /********************************************************
     * CONSTRUCTORS AND CLASS METHODS
     ********************************************************/
    /**
     * Constructor
     * @param options The class object
     */
    public ScreenCapture(final DialogPopupOptions options) {
        super(options);
    }
    
    /**
     * Gets the Composite of the FDT screen
     * @return fdtWindow of type Composite for the main FDT window
     */
    static Composite getFdtWindow() {
        // Layout is forced on every descendant so the capture reflects current child sizes and
        // positions.
        fdtWindow = getPopupManager().getRootComposite();
        fdtWindow.layout(true, true);
        return fdtWindow;
    }

    /**
     * Gets the Image of the FDT screen
     * @return result of type Image	of the ready to save screen capture of FDT
     */
    static Image captureScreenshot() {
        // Only looks up the root composite when none is cached yet.
        if (fdtWindow == null) {
            fdtWindow = getFdtWindow();
        }
        final GC gc = new GC(fdtWindow);
        // Sized to the composite's bounds, so only the main window is captured, not the whole
        // display. The caller owns the returned Image and must dispose it.
        final Image result = new Image(fdtWindow.getDisplay(), fdtWindow.getBounds());
        // Copies from the composite's own origin (0,0) into the new image.
        gc.copyArea(result, 0, 0);
        // The GC is no longer needed once the copy is done; the Image stays alive for the caller.
        gc.dispose();
        return result;
    }
    /**
     * Converts SWT image data to an AWT image
     * @param imageData of type ImageData
     * @return result of type BufferedImage for the writable image
     */
	static BufferedImage convertToAWT(ImageData imageData) {	
	    // Builds an AWT image with the same width and height. Direct palettes get an RGB model;
	    // indexed palettes get a palette model that keeps the raw indices.
	    ColorModel colorModel = null;
	    PaletteData palette = imageData.palette;
	    BufferedImage awtBufferedImage = null;
	    WritableRaster raster = null;
	
	    if (palette.isDirect) {
	        // The masks come straight from the SWT palette. Pixels are still written through
	        // setRGB as packed 0xRRGGBB, so the model converts them back to its own layout.
	        colorModel = new DirectColorModel(imageData.depth, palette.redMask, palette.greenMask, palette.blueMask);
	        awtBufferedImage = new BufferedImage(colorModel, colorModel.createCompatibleWritableRaster(imageData.width, imageData.height), 
	                false, null);
	        for (int y = 0; y < imageData.height; y++) {
	            for (int x = 0; x < imageData.width; x++) {
	                int pixel = imageData.getPixel(x, y);	                
	                getRGBFromPixel(palette, pixel);	                
	                // Packs the channels as 0xRRGGBB. For example, red 0x12, green 0x34 and blue
	                // 0x56 give 0x123456.
	                awtBufferedImage.setRGB(x, y, (red << 16) | (green << 8) | blue); 
	            }
	        }
	    } else {
	        RGB[] rgbs = palette.getRGBs();
	        byte[] red = new byte[rgbs.length];
	        byte[] green = new byte[rgbs.length];
	        byte[] blue = new byte[rgbs.length];
	        for (int i = 0; i < rgbs.length; i++) {
	            RGB rgb = rgbs[i];
	            blue[i] = (byte) rgb.blue;
	            green[i] = (byte) rgb.green;
	            red[i] = (byte) rgb.red;
	        }
	        // A value of -1 means the image has no transparent index, so the model is built
	        // without one.
	        if (imageData.transparentPixel != -1) {
	            colorModel = new IndexColorModel(imageData.depth, rgbs.length, red, green, blue, imageData.transparentPixel);
	        } else {
	            colorModel = new IndexColorModel(imageData.depth, rgbs.length, red, green, blue);
	        }
	        final int[] pixelArray = new int[1];
	        awtBufferedImage = new BufferedImage(colorModel, colorModel.createCompatibleWritableRaster(imageData.width, imageData.height), 
	                false, null);
	        raster = awtBufferedImage.getRaster();
	        for (int y = 0; y < imageData.height; y++) {
	            for (int x = 0; x < imageData.width; x++) {
	                final int pixel = imageData.getPixel(x, y);	  
	                pixelArray[0] = pixel;
	                // Writes the raw palette index into the raster without converting it to RGB.
	                // The index is interpreted through the IndexColorModel.
	                raster.setPixel(x, y, pixelArray);
	            }
	        }
	    }
	    return awtBufferedImage;
	    
	}
	
	/**
     * Gets the rgb data for the screen shot file
     * @param palette of type PaletteData
     * @param pixel of type int for the image in the screen shot
     */
    private static void getRGBFromPixel(final PaletteData palette, final int pixel) {
    	//figures out the color pixels using bit operators with the image
    	if (palette.isDirect) {
            // A negative shift moves the masked bits right, a positive one moves them left. For
            // example, redMask 0xFF0000 with redShift -16 turns pixel 0x123456 into 0x12.
            int mask = pixel & palette.redMask;
            red = (palette.redShift < 0) ? mask >>> -palette.redShift : mask << palette.redShift;
            mask = pixel & palette.greenMask;
            green = (palette.greenShift < 0) ? mask >>> -palette.greenShift : mask << palette.greenShift;
            mask = pixel & palette.blueMask;
            blue = (palette.blueShift < 0) ? mask >>> -palette.blueShift : mask << palette.blueShift;
        } else {
            // An index outside the palette raises an SWT invalid-argument error before the array
            // is read.
            if (pixel < 0 || pixel >= palette.colors.length) {
                SWT.error(SWT.ERROR_INVALID_ARGUMENT);
            }
            final RGB rgb = palette.colors[pixel];
            red = rgb.red;
            green = rgb.green;
            blue = rgb.blue;
        }
    }
    
    /**
     * Opens a screen shot image from a file
     * @param filePath of type String for opening the screen shot. 
     * @return result of type Image	of the screen capture of FDT
     */    
    static Image openScreenshot(final String filePath) {
        if (fdtWindow == null) {
            fdtWindow = getFdtWindow();
        }
        final Image result = new Image(fdtWindow.getDisplay(), filePath);
        final GC gc = new GC(result);
        gc.copyArea(result, 0, 0);
        gc.dispose();

        return result;
    }
    
    /**
     * Sets the flag to indicate playback data is selected
     * @param flag indicating selection
     */
    public static void setPlaybackSelected(boolean flag) {
        isPlayback = flag;
    }

    /**
     * checks to see if playback is selected
     */
    public static boolean isPlaybackSelected() {
        return isPlayback;
    }
    
    /**
     * Saves the user input for the playback file name comment.
     */
    public static void setFileName(String name) {
    	playbackName = name;
    }
    
    /**
     * Gets the playback name.
     */
    public static String getFileName() {
    	return playbackName;
    }
    
    /**
     * Saves the Partial Image to OTX
     * @param capturedImg of type BufferedImage
     */
    public static void savePartialImage(BufferedImage capturedImg) {
        // The comment text is stored as a separate COMMENT file whose id is derived from the image
        // id, so the two files stay paired.
        final String dateTimeStr = "";
        Date date = new Date();
        String dateTimeForComment = DateFormatUtils.ISO_DATETIME_FORMAT.format(date);
        String basicComment = "Screenshot captured from FDRS on ";
        String comment = basicComment + dateTimeForComment;
        
        final CommandInvoker invoker = CommandHelper.getCommandInvoker();
        
        try {
	    	 // Convert BufferedImage to bytes
	        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
	        // Encodes the image as PNG. The same bytes are then saved as the vehicle file and as
	        // auxiliary data.
	        ImageIO.write(capturedImg, "png", byteArrayOutputStream);
	        byte[] imgData = byteArrayOutputStream.toByteArray();
	        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(imgData);
	        
	        // Create a VehicleFileId for saving the screenshot.
	        VehicleFileId fileId = createScreenshotFileId(invoker);
	        // Differs from fileId only in the file type.
	        VehicleFileId commentFileId = new VehicleFileIdBuilder(fileId).setFileType(VehicleFileType.COMMENT).create();
			
	        final Map<VehicleFile, InputStream> vehicleFileStreams = new HashMap<VehicleFile, InputStream>();
	        vehicleFileStreams.put(new VehicleFile(fileId), byteArrayInputStream);
	        vehicleFileStreams.put(new VehicleFile(commentFileId), new ByteArrayInputStream(comment.getBytes(StandardCharsets.UTF_8)));
	        
	        invoker.invoke(new SaveVehicleFiles(vehicleFileStreams));
	        
	        // Runs only if SaveVehicleFiles did not throw.
	        invoker.invoke(new StoreAuxiliaryData(AuxiliaryDataType.SCREEN_CAPTURE, fileId.getFileName(), imgData));
	        
        } catch (IOException | VehicleFileServiceException | AuxiliaryServiceException e) {
            // Failures are only logged. The caller gets no signal that nothing was saved.
            LOG.error("Unable to save screen shot image", e);
        }
    }
    
    private static VehicleFileId createScreenshotFileId(final CommandInvoker invoker) {
        final Date date = new Date();

        final String vin = invoker.invoke(new GetCurrentVin());
        final VehicleFileId fileId;

        // With no current VIN, the id is built without one.
        if (vin == null) {
            fileId = new VehicleFileId(date, VehicleFileType.SCREEN_CAPTURE, ToolType.NONE);
        } else {
            fileId = new VehicleFileId(vin, date, VehicleFileType.SCREEN_CAPTURE, ToolType.NONE);
        }
        return fileId;
    }
    
    public static BufferedImage capturePartialScreen(int startX, int startY, int width, int height) {
        Display display = Display.getDefault();
        Image screenshot = null;
        Image partialImage = null;
        GC gc = null;
        BufferedImage partialBufferedImage = null;
        
        try {
            // Capture the entire screen as an SWT Image
            screenshot = captureScreenshot();
            if (screenshot == null || screenshot.isDisposed()) {
                LOG.error("Failed to capture full screen image.");
                return null;
            }

            // Check if the specified region is within the bounds of the screenshot
            Rectangle bounds = screenshot.getBounds();
            // The region must lie fully inside the capture. For example, startX 100 with width 50
            // needs a bounds width of at least 150.
            if (startX < 0 || startY < 0 || width <= 0 || height <= 0 ||
                (startX + width) > bounds.width || (startY + height) > bounds.height) {
                LOG.error("Requested region is out of bounds or invalid.");
                return null;
            }

            // Create a new SWT Image for the partial screen
            partialImage = new Image(display, width, height);
            gc = new GC(partialImage);

            // Crop the partial region from the screenshot
            gc.drawImage(screenshot, startX, startY, width, height, 0, 0, width, height);

            // Convert SWT Image to AWT BufferedImage
            partialBufferedImage = convertToAWT(partialImage.getImageData());
            
        } catch (Exception e) {
            // Any failure leaves partialBufferedImage null, so the caller receives null.
            LOG.error("Error capturing partial screen: " + e.getMessage());
        } finally {
            // Dispose resources explicitly in the 'finally' block to avoid leaks
            if (gc != null && !gc.isDisposed()) {
                // The GC is released before the image it draws on. The pixel data was already
                // converted before this block runs.
                gc.dispose();
            }
            if (partialImage != null && !partialImage.isDisposed()) {
                partialImage.dispose();
            }
            if (screenshot != null && !screenshot.isDisposed()) {
                screenshot.dispose();
            }
        }

        // Return the partial screen as a BufferedImage
        return partialBufferedImage;
    }

}
