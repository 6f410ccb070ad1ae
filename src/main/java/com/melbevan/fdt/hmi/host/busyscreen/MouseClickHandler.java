package com.melbevan.fdt.hmi.host.busyscreen;

import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Singleton mouse click handler class. 
 */
public class MouseClickHandler {
	
	/** The singleton instance. */
	private static MouseClickHandler instance = null;
	
	/** The Mouse click listener. */
    private ArrayList<IMouseClickListener> cancelStatusListener = new ArrayList<IMouseClickListener>();

    /**
     * Singleton constructor.
     */
    private MouseClickHandler()
    {
        super();
    }

    /**
     *  @return the singleton instance of the MouseClickHandler
     */
    public static synchronized MouseClickHandler getInstance()
    {
        if (instance == null)
        {
            instance = new MouseClickHandler();
        }
        return instance;
    }
     
    /**
     * Add new listener to Mouse click handler,which listen's the details from host(APP) method.       
     */
    public void addCancelStatusListener(IMouseClickListener listener) {
    	  // There is no removal, so listeners live as long as the singleton. Adding the same
    	  // listener twice notifies it twice.
    	  cancelStatusListener.add(listener);
    }
  	
    /**
     * Cancel trigger from the APP source. Notifies all listeners on the display thread.
     */    
	@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    public void cancelTriggred(){

    	// Returns at once. Listeners are called later on the display thread, in the order they
    	// were added.
    	DisplayUtils.asyncExec(new Runnable() {

			@Override
			public void run() {
				Iterator<?> itr = cancelStatusListener.iterator();            	
            	while(itr.hasNext()){
                  IMouseClickListener listener = (IMouseClickListener) itr.next();
                  listener.cancelClickStatus();
            	}	
				
			}
    	});
    }
}
