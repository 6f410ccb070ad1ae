/*
 * Checked exception that carries an ErrorCode; both getMessage and getLocalizedMessage return the
 * code's text, such as "50000003 : Invalid argument".
 */
package com.melbevan.fdt.services.vcmii.core;

public class ApiCallException extends Exception {
    private final transient ErrorCode myCode;
    
    public ApiCallException(ErrorCode code){
        myCode = code;
    }
    
    @Override
    public String getLocalizedMessage(){
        return myCode.toString();
    }
    
    @Override
    public String getMessage(){
        return myCode.toString();
    }
    
    public ErrorCode getCode(){
        return myCode;
    }
    
    
    private static final long serialVersionUID = -6760766280436444448L;

}
