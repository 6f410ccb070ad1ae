/*
 * Combines the dialog, screen and common-dialog contracts into one type that OtxHmiManager can
 * register and forward to.
 */
package com.melbevan.fdt.hmi.otx;

import com.melbevan.otx.services.ui.CommonDialogsProvider;
import com.melbevan.otx.services.ui.DialogProvider;
import com.melbevan.otx.services.ui.ScreenProvider;

public interface OtxHmiExecutor
extends DialogProvider, ScreenProvider, CommonDialogsProvider
{
}
