package com.melbevan.fdt.hmi.core.widgets;

import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotDragAnchor;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * Drag and drop transfer for moving widgets inside this program. The dragged widget and its drag
 * anchor are held here while the drag runs; only a marker byte crosses the native drag.
 */
public class FdtWidgetTransfer extends ByteArrayTransfer {

    private static final String TYPE_NAME = "fdt_widget_transfer";
    private static final int TYPE_ID = registerType(TYPE_NAME);
    private static final byte[] MARKER = new byte[] {1};

    private static Object data;
    private static XyPlotDragAnchor xyPlotDragAnchor;

    public static synchronized Object getData() {
        return data;
    }

    public static synchronized void setData(Object widget) {
        data = widget;
    }

    public static synchronized XyPlotDragAnchor getXyPlotDragAnchor() {
        return xyPlotDragAnchor;
    }

    public static synchronized void setXyPlotDragAnchor(XyPlotDragAnchor anchor) {
        xyPlotDragAnchor = anchor;
    }

    @Override
    protected int[] getTypeIds() {
        return new int[] {TYPE_ID};
    }

    @Override
    protected String[] getTypeNames() {
        return new String[] {TYPE_NAME};
    }

    @Override
    protected void javaToNative(Object object, TransferData transferData) {
        super.javaToNative(MARKER, transferData);
    }

    @Override
    protected Object nativeToJava(TransferData transferData) {
        super.nativeToJava(transferData);
        return getData();
    }

    @Override
    protected boolean validate(Object object) {
        return true;
    }
}
