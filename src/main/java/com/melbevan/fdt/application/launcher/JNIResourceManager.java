package com.melbevan.fdt.application.launcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JNIResourceManager {
	
	private static final Logger LOG = LoggerFactory.getLogger(JNIResourceManager.class);
	
	/**
	* Initializtion of FDRS Resource. Initialize the underlying JNI /Native code. 
	* 
	*/
	public boolean initialize() {
		
		boolean result = false;
		try{
			// The native library is loaded on each initialize() call. If it is missing, the
			// UnsatisfiedLinkError is logged and false is returned.
			System.loadLibrary("JNIResourceAccess");
			result = init();
			
			if (result) {
				LOG.info("Resource Initialized!");
			} else {
				LOG.info("Resource not initialized");		
			}
		} catch( UnsatisfiedLinkError ule){
			LOG.error("Unsatisfied link error!!! ",ule);
		}
		
		return result;		
	}
	
	
	/**
	* De-initizlizataion of FDRS Resource. Clean up the underlying JNI /Native code. 
	* 
	*/	
	public boolean deinitialize() {
		// If initialize() never loaded the library, this native call throws UnsatisfiedLinkError,
		// and the error is not caught here.
		boolean result = deinit();
		if (result) {
			LOG.info("Resource de-initialized!");
		} else {
			LOG.info("Resource NOT de-initialized");		
		}
		return result;			
	}
	
	
	/**
	* Acquire Resource. Returns true if the resource was acquired, false otherwise. 
	* 
	*/	
	public boolean grabResource() {
		// The lock name must match the one passed to unlockResource in releaseResource().
		boolean result = lockResource("FDRS");
		if (result){
			LOG.info("Resource Assigned!");
		} else {
			LOG.info("Resource Not Assigned!");
		}

		return result;
	}
	
	/**
	* Release FDRS Resource. 
	* 
	*/	
	public void releaseResource(){
		unlockResource("FDRS");

	}
	
	private native boolean init();
	
	private native boolean deinit();
	
	private native boolean lockResource(String name);
	
	private native void unlockResource(String name);
}
