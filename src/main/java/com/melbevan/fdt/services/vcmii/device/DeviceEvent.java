/*
 * Pairs a DeviceEventType with an optional map of named parameters and returns single values by
 * name.
 */
package com.melbevan.fdt.services.vcmii.device;

import java.util.Map;

public class DeviceEvent
{
    public static final String P_EVENT = "EventType";
    public static final String P_EVENT_SUB_TYPE = "EventSubType";
    private final DeviceEventType eventType;
    private final Map<String, Object> parameters;

    public DeviceEvent(DeviceEventType evtType, Map<String, Object> paramMap)
    {
        // The map is kept by reference, not copied, so later changes the caller makes to it show
        // through getParameter.
        this.parameters = paramMap;
        this.eventType = evtType;
    }

    public DeviceEventType getType()
    {
        return this.eventType;
    }

    public Object getParameter(String name)
    {
        Object ret = null;

        // A null map, a missing key and a key mapped to null all give null.
        if ((this.parameters != null) && (this.parameters.containsKey(name)))
        {
            ret = this.parameters.get(name);
        }
        return ret;
    }
}
