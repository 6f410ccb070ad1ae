/*
 * Exposes a script function in an SWT Browser page that downloads an auxiliary log by id and
 * stores it in the auxiliary\fdrs_logs folder under the installation data directory. The id
 * becomes a path, which must lie inside that folder by canonical path before the
 * DownloadAuxiliaryData command runs through the invoker from CommandHelper and its bytes are
 * written there.
 */
package com.melbevan.fdt.hmi.core.commands;

import com.melbevan.fdt.hmi.core.application.Installation;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.session.AuxiliaryDataType;
import com.melbevan.otx.services.session.command.DownloadAuxiliaryData;
import com.melbevan.otx.services.session.feedback.AuxiliaryServiceException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class implements the {@link BrowserFunction} pattern to enable the DownloadAuxiliaryService
 * functionality.
 */
public class DownloadAuxDataCommand extends BrowserFunction{

  /**
   * Page script calls the function by this name.
   */
  private static final String JS_FUNCTION_NAME = "__fdtDownloadAuxiliaryData";

  /** Log instance for class. */
  private static final transient Logger LOG = LoggerFactory.getLogger(DownloadAuxDataCommand.class);

/**
   * Constructor for DownloadAuxDataCommand
   * @param browser for HMI
   *
   */
  public DownloadAuxDataCommand(Browser browser)
  {
    super(browser,JS_FUNCTION_NAME);
    LOG.info("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
  }

  @Override /*allow javascript to download auxiliary log data into the data directory.*/
  public Object function(Object[] arguments)
  {
	  LOG.info("Attempting to download auxiliary data...");
	  FileOutputStream fos=null;
	  try
	  {
		  Object object = null;
	    // Any other call shape, such as no argument, two arguments or a null id, does nothing and
	    // returns null.
	    if(arguments != null && arguments.length == 1 && arguments[0] != null)
	    {
	    	String id = (String)arguments[0];
	    	CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
	    	String basepath = Installation.getDataDirectory().toString() + "\\auxiliary\\fdrs_logs\\";
	    	String filepath = basepath + id;
	    	// For example, an id of ..\x resolves to auxiliary\x, outside fdrs_logs, so it is only
	    	// logged and nothing is downloaded.
	    	if(!isInsideFolder(basepath, filepath)){
	    		LOG.error("Auxiliary data id does not denote a file in the auxiliary log folder: {}", id);
	    	}
	    	else if(commandInvoker != null){
	    		object = commandInvoker.invoke(new DownloadAuxiliaryData(AuxiliaryDataType.LOGS,id));
	    		byte[] bytearray = (byte[]) object;
	    		// An existing file of that name is overwritten.
	    		fos = new FileOutputStream(filepath);
	    		fos.write(bytearray);
	    	}
	    } 	    
	  }
	  catch (AuxiliaryServiceException e)
	  {
	      // Service failures reach the script caller as an unchecked exception, after the finally
	      // block has closed the stream.
	      throw new RuntimeException(e);
	  }
	  catch (IOException ioe)
	  {
		  LOG.error("Error while writing file ", ioe);
	  }
	  finally
	  {
		  try
		  {
			  if(fos != null)
				  fos.close();
		  }
		  catch (IOException fosError)
		  {
			  LOG.error("Error while closing file output stream ", fosError);
		  }
	  }	 
	  return null;
  }

  /**
   * Appending the separator stops a sibling folder such as fdrs_logs2 from passing as inside
   * fdrs_logs by a plain prefix match.
   */
  private static boolean isInsideFolder(String folder, String filepath) throws IOException
  {
	  String base = new File(folder).getCanonicalPath();
	  if (!base.endsWith(File.separator))
	  {
		  base = base + File.separator;
	  }
	  return new File(filepath).getCanonicalPath().startsWith(base);
  }
}
