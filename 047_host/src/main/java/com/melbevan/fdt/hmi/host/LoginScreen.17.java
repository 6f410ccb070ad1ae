package com.melbevan.fdt.hmi.host;
import com.melbevan.fdt.hmi.core.network.NetworkStatusListener;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;

import java.util.ArrayList;
import java.util.List;
import org.eclipse.swt.widgets.Composite;

public class LoginScreen extends Composite
                         implements ThemeEngineListener, LoginUIType, NetworkStatusListener {
   
   
   /**
    * Final: the list object is never replaced, only its contents change.
    */
   private final List<LoginScreenListener> listeners = new ArrayList<LoginScreenListener>();
   /**
    * Static, so every LoginScreen instance shares this one value.
    */
   private static String                   complexToolId;
   private boolean                         isFDRSHelpURLReachable = false;
   private boolean                         waitForFdrsHelp        = false;
}
