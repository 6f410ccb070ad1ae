/*
 * Checks, on a live display, that two core browser functions available in a WebBrowserView's
 * Browser reach their receivers through CommandHelper's command invoker. The class starts the core
 * platform and the display once, and both tests share the bundle context and display. The first
 * test changes the SystemInformation service's connectivity mode and reads it back through page
 * script. The second swaps in an FdspRestClient receiver that always fails and waits for the
 * page's handler to be called anyway.
 */
package com.melbevan.fdt.hmi.core.application.web;

import static org.junit.Assert.assertEquals;

import com.melbevan.fdt.hmi.core.CorePlatform;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.services.rest.client.fdsp.FdspRestClient;
import com.melbevan.otx.services.soap.client.exception.ClientException;
import com.melbevan.otx.services.system.ConnectivityMode;
import com.melbevan.otx.services.system.SystemInformation;

import java.lang.reflect.Proxy;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.BundleContext;

/**
 * A page's call of a core browser function reaches its command's receiver through CommandHelper's
 * invoker. Needs a display (Xvfb).
 */
public class BrowserFunctionCommandTest {

    /**
     * Bundle context of the started core platform; the tests look up services such as
     * SystemInformation through it.
     */
    private static BundleContext context;
    private static Display display;

    @BeforeClass
    public static void start() throws Exception {
        context = CorePlatform.start();
        display = CorePlatform.startDisplay();
    }

    @Test
    public void connectivityModeFunctionReachesSystemInformation() {
        SystemInformation systemInformation =
                context.getService(context.getServiceReference(SystemInformation.class));
        Shell shell = new Shell(display);
        WebBrowserView view = new WebBrowserView(shell, SWT.NONE);
        Browser browser = view.getBrowser();

        // Each mode is set and then read back through script, so the function must report the
        // current mode rather than one fixed when the view was built.
        systemInformation.setConnectivityMode(ConnectivityMode.OFFLINE);
        assertEquals("OFFLINE", browser.evaluate("return __fdtGetConnectivityMode();"));

        systemInformation.setConnectivityMode(ConnectivityMode.ONLINE);
        assertEquals("ONLINE", browser.evaluate("return __fdtGetConnectivityMode();"));
        shell.dispose();
    }

    @Test
    public void otaResponseFunctionAnswersWhenTheBackendRequestFails() {
        // A dynamic proxy stands in for the REST client: every method call throws ClientException,
        // so only the function's failure path can be taken.
        CommandHelper.getCommandInvoker().registerReceiver(FdspRestClient.class, Proxy.newProxyInstance(
                FdspRestClient.class.getClassLoader(), new Class<?>[] {FdspRestClient.class},
                (proxy, method, args) -> {
                    throw new ClientException("back end unreachable");
                }));
        Shell shell = new Shell(display);
        Browser browser = new WebBrowserView(shell, SWT.NONE).getBrowser();

        browser.setText("<html><script>var otaReplies = 0; function __fdtGetOTAResponseHandler() { otaReplies++; }"
                + "</script></html>");
        // The page may not be loaded when setText returns; the display loop runs until the script
        // has defined otaReplies, so the call below cannot run before the handler exists.
        CorePlatform.runUntil(display, () -> (Boolean) browser.evaluate("return typeof otaReplies == 'number';"));
        browser.evaluate("__fdtCoreGetOtaResponse();");
        // The reply may come after evaluate returns, so the loop waits until the handler has been
        // called exactly once.
        CorePlatform.runUntil(display, () -> ((Number) browser.evaluate("return otaReplies;")).intValue() == 1);
        // Removing the receiver keeps the throwing proxy away from later tests that share the
        // invoker.
        CommandHelper.getCommandInvoker().deregisterReceiver(FdspRestClient.class);
        shell.dispose();
    }
}
