/*
 * Checked exception that carries a device ErrorCode and uses that code's toString as its message.
 */
package com.melbevan.fdt.services.vcmii.device;

import com.melbevan.fdt.services.vcmii.core.ErrorCode;

public class DeviceException extends Exception
{
    /**
     * Because the field is transient, a deserialized instance has a null code. The message methods
     * then throw NullPointerException, as they also do when the constructor was given null.
     */
    private final transient ErrorCode myCode;
    private static final long serialVersionUID = 4149513299874763829L;

    public DeviceException(ErrorCode code)
    {
        this.myCode = code;
    }

    @Override
    public String getLocalizedMessage()
    {
        return this.myCode.toString();
    }

    @Override
    public String getMessage()
    {
        return this.myCode.toString();
    }

    public ErrorCode getCode()
    {
        return myCode;
    }
}
