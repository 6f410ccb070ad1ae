package com.melbevan.fdt.hmi.core.application.web;

import java.lang.reflect.Field;
import java.security.AccessController;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.internal.ole.win32.IDispatch;
import org.eclipse.swt.internal.ole.win32.ITypeInfo;
import org.eclipse.swt.internal.ole.win32.IUnknown;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.ole.win32.OleAutomation;
import org.eclipse.swt.ole.win32.OleControlSite;
import org.eclipse.swt.ole.win32.OleEvent;
import org.eclipse.swt.ole.win32.OleListener;
import org.eclipse.swt.ole.win32.Variant;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A Bug Fixing class that extends the Browser class {@link Browser}
 * <p/>
 * The workarounds here are related to IE embedded in the Browser class {@link Browser}:
 * one handles repeated mouse-move DOM events; the other handles document-complete events
 * arriving after the browser is disposed.
 * <p/>
 * Please do not uroll the code using static reflection class names.
 */
public class BugFixedBrowser extends Browser {

  private static final Logger LOG = LoggerFactory.getLogger(BugFixedBrowser.class);

  /**
   * Read once at class load; only the value "true", in any case, turns all patching off.
   */
  private static final boolean DISABLE_SWT_PATCH = Boolean.getBoolean("com.mycomp.disableSWTPatch");
  private static final String PROPERTY_TYPE = "type";
  private static final String EVENT_MOUSEMOVE = "mousemove";
  private static final String PROPERTY_SCREENX = "screenX";
  private static final String PROPERTY_SCREENY = "screenY";

  static final String ABOUT_BLANK = "about:blank";
  /**
   * Event id used both to register the document-complete listener and to filter events inside it.
   */
  static final int DOCUMENT_COMPLETE = 259;

  protected OleListener originalDomListener;
  protected final Browser browser = this;

  // last mouse-move position, used to detect repeated events
  protected int lastMouseMoveX;
  /**
   * Browser-relative. Both start at 0, so a first mouse move that maps to (0,0) already counts as
   * a repeat.
   */
  protected int lastMouseMoveY;
  private BugFixingDocumentCompleteOleListener bugFixingListenerDocComplete;

  /**
   * This method releases the native objects of an OleAutomation through reflection.
   *
   * @param automation : OleAutomation.
   */
  @SuppressWarnings("rawtypes")
  static void immutableDispose(OleAutomation automation) {
    // Releases the automation's native IDispatch, ITypeInfo and IUnknown directly by reading its
    // private fields; each is skipped when null. Checked reflection failures are only logged,
    // runtime exceptions propagate.
    try {
      Class oleAutomation = Class.forName("org.eclipse.swt.ole.win32.OleAutomation");
      Field objectIDispatch = oleAutomation.getDeclaredField("objIDispatch");
      AccessController.doPrivileged(new SetAccessiblePrivilegedAction(objectIDispatch));
      IDispatch objIDispatch = (IDispatch) objectIDispatch.get(automation);
      if (objIDispatch != null) {
        objIDispatch.Release();
      }

      Field objectITypeInfo = oleAutomation.getDeclaredField("objITypeInfo");
      AccessController.doPrivileged(new SetAccessiblePrivilegedAction(objectITypeInfo));
      ITypeInfo objIITypeInfo = (ITypeInfo) objectITypeInfo.get(automation);
      if (objIITypeInfo != null) {
        objIITypeInfo.Release();
      }

      Field objectIUnknown = oleAutomation.getDeclaredField("objIUnknown");
      AccessController.doPrivileged(new SetAccessiblePrivilegedAction(objectIUnknown));
      IUnknown objIUnknown = (IUnknown) objectIUnknown.get(automation);
      if (objIUnknown != null) {
        objIUnknown.Release();
        // OleUninitialize follows only when an IUnknown was released.
        OS.OleUninitialize();
      }

    } catch (RuntimeException e) {
      throw e;
    } catch (Exception e) {
      LOG.error("Failed to dispose event object : {}", e);
    }
  }

  /**
   * Create a browser without checking the subclass
   *
   * @param parent a widget which will be the parent of the new instance (cannot be null)
   */
  public BugFixedBrowser(Composite parent) {
    super(parent, SWT.NONE);
    // With the patch disabled this behaves as a plain Browser, apart from the relaxed subclass
    // check.
    if (!DISABLE_SWT_PATCH) {
      // Replace IE's DOM listener and register a document-complete listener via reflection.
      try {
        Class ieClass = Class.forName("org.eclipse.swt.browser.IE");
        Field domListener = ieClass.getDeclaredField("domListener");
        AccessController.doPrivileged(new SetAccessiblePrivilegedAction(domListener));

        Object objIEWebBrowser = getWebBrowserField();
        // The original IE listener is kept because BugFixingOleListener forwards every DOM event
        // to it first.
        originalDomListener = (OleListener) domListener.get(objIEWebBrowser);
        domListener.set(objIEWebBrowser, new BugFixingOleListener());

        Field objectSite = ieClass.getDeclaredField("site");
        AccessController.doPrivileged(new SetAccessiblePrivilegedAction(objectSite));
        OleControlSite oleControlSite = (OleControlSite) objectSite.get(objIEWebBrowser);

        bugFixingListenerDocComplete = new BugFixingDocumentCompleteOleListener();
        // Removed again on dispose so the site stops calling into this browser.
        oleControlSite.addEventListener(DOCUMENT_COMPLETE, bugFixingListenerDocComplete);

        addListener(SWT.Dispose, new Listener() {
          @Override
          public void handleEvent(Event event) {
            switch (event.type) {
              case SWT.Dispose:
                removeEventListener();
                break;
              default:
                break;
            }
          }
        });
      } catch (RuntimeException e) {
        // Checked reflection failures leave the browser unpatched and are only logged.
        throw e;
      } catch (Exception e) {
        LOG.error("Failed to apply SWT patch : {}", e);
      }
    }
  }

  /**
   * Method to remove Event Listener.
   */
  private void removeEventListener() {
    if (!DISABLE_SWT_PATCH) {
      try {
        Class ieClass = Class.forName("org.eclipse.swt.browser.IE");
        Field objectSite = ieClass.getDeclaredField("site");
        Object objIEWebBrowser = getWebBrowserField();
        objectSite.setAccessible(true);
        OleControlSite oleControlSite = (OleControlSite) objectSite.get(objIEWebBrowser);

        if (oleControlSite != null) {
          oleControlSite.removeEventListener(DOCUMENT_COMPLETE, bugFixingListenerDocComplete);
        }

        // Cleared after removal so the listener object isn't held past dispose.
        bugFixingListenerDocComplete = null;

      } catch (RuntimeException e) {
        throw e;
      } catch (Exception e) {
        LOG.error("Failed to remove event listener for SWT patch : {}", e);
      }
    }
  }

  /**
   * Normally throws an <code>SWTException</code> if called from a
   * subclass which does not override enough SWT methods.
   * For the browser
   * <p>
   * We need to disable the subclass check here.
   */
  @Override
  protected void checkSubclass() {
  }

  /**
   * Looks the field up on the object's own runtime class only; returns null if it is missing or
   * inaccessible.
   */
  private Object getFieldOfWebBrowser(Object objIEWebBrowser, String fieldName) {
    try {
      Field field = objIEWebBrowser.getClass().getDeclaredField(fieldName);
      field.setAccessible(true);
      return field.get(objIEWebBrowser);
    } catch (RuntimeException e) {
      throw e;
    } catch (Exception e) {
      LOG.error("Failed to access {} : {}", fieldName, e);
      return null;
    }
  }

  private Object getWebBrowserField() throws SecurityException, NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
    // The patch code reads IE fields from this object, so it assumes an instance of
    // org.eclipse.swt.browser.IE.
    Field browserBrowserField = Browser.class.getDeclaredField("webBrowser"); //$NON-NLS-1$
    browserBrowserField.setAccessible(true);
    return browserBrowserField.get(this);
  }

  /**
   * Inner class BugFixingOleListener which implements OleListener, Member of
   * {@link BugFixedBrowser} class.
   */
  final class BugFixingOleListener implements OleListener {

    @Override
    public void handleEvent(OleEvent event) {
      // The original listener runs first so SWT's own DOM handling is unchanged.
      originalDomListener.handleEvent(event);
      // Argument 0 carries the DOM event object.
      Variant beventVariant = event.arguments[0];
      OleAutomation auto = beventVariant.getAutomation();
      try {
        fixHandleDomEventReturnBug(auto);
      } finally {
        // Runs even if the fix throws: every event argument and the event automation are disposed.
        fixOleEventSinkInvokeBug(event);

        beventVariant.dispose();
        auto.dispose();
      }
    }

    /**
     * Method to handle Dom Event Return Bug.
     *
     * @param auto the DOM event automation
     */
    private void fixHandleDomEventReturnBug(OleAutomation auto) {
      Variant typeValue = auto.getProperty(auto.getIDsOfNames(new String[]{PROPERTY_TYPE})[0]);
      String type = typeValue.getString();
      typeValue.dispose();

      // Only mousemove events are examined; other types pass through untouched.
      if (type.equals(EVENT_MOUSEMOVE)) {
        Event newEvent = new Event();

        Variant xValue = auto.getProperty(auto.getIDsOfNames(new String[]{PROPERTY_SCREENX})[0]);
        int x = xValue.getInt();
        xValue.dispose();

        Variant yValue = auto.getProperty(auto.getIDsOfNames(new String[]{PROPERTY_SCREENY})[0]);
        int y = yValue.getInt();
        yValue.dispose();

        Point br = new Point(x, y);
        // Maps screen coordinates to browser-relative ones, e.g. a browser at screen (100, 50) and
        // an event at (130, 70) give (30, 20).
        Point bcoord = browser.getDisplay().map(null, browser, br);
        newEvent.x = bcoord.x;
        newEvent.y = bcoord.y;

        // An unchanged position releases the event's native objects at once; a new position
        // becomes the reference for the next event.
        if (newEvent.x == lastMouseMoveX && newEvent.y == lastMouseMoveY) {
          immutableDispose(auto);
        } else {
          lastMouseMoveX = newEvent.x;
          lastMouseMoveY = newEvent.y;
        }
      }
    }

    /**
     * Method to handle Ole Event Sink Bug.
     *
     * @param event : OleEvent
     */
    private void fixOleEventSinkInvokeBug(OleEvent event) {
      if (event != null && event.arguments != null) {
        for (Variant eventVariant : event.arguments) {
          eventVariant.dispose();
        }
      }
    }
  }

  /**
   * Inner class BugFixingDocumentCompleteOleListener which implements OleListener, the scope of
   * this class is private within
   * {@link BugFixedBrowser}, Member of {@link BugFixedBrowser} class.
   */
  private class BugFixingDocumentCompleteOleListener implements OleListener {

    public BugFixingDocumentCompleteOleListener() {
      super();
    }

    @Override
    public void handleEvent(OleEvent event) {
      try {
        fixHandleEventDocumentCompleteWhenBrowserDisposed(event);
      } catch (RuntimeException e) {
        throw e;
      } catch (Exception e) {
        LOG.error("Failed to handle document complete event when browser is disposed : {}", e);
      }
    }

    /**
     * Method to handle Document Complete Event.
     *
     * @param event: OleEvent
     */
    private void fixHandleEventDocumentCompleteWhenBrowserDisposed(OleEvent event) {
      // Only document-complete events are handled, and nothing happens while IE has no automation
      // object.
      if (event.type != DOCUMENT_COMPLETE) {
        return;
      }

      try {
        Object objIEWebBrowser = getWebBrowserField();
        OleAutomation auto = (OleAutomation) getFieldOfWebBrowser(objIEWebBrowser, "auto"); //$NON-NLS-1$
        if (auto == null) {
          return;
        }

        switch (event.type) {
          case DOCUMENT_COMPLETE: {
            // Fix usage of DocumentCompleteEvent within About:Blank window
            Boolean performingInitialNavigation = (Boolean) getFieldOfWebBrowser(objIEWebBrowser, "performingInitialNavigate"); //$NON-NLS-1$
            // Events raised during SWT's initial navigation are left alone.
            if (performingInitialNavigation) {
              return;
            }

            // Argument 1 carries the URL.
            Variant urlValue = event.arguments[1];
            String url = urlValue.getString();
            urlValue.dispose();

            String html = (String) getFieldOfWebBrowser(objIEWebBrowser, "html"); //$NON-NLS-1$
            // about:blank completions are ignored while the browser holds an html value.
            if (html != null && url.equals(ABOUT_BLANK)) {
              return;
            }
            // Fix end

            if (browser.isDisposed()) {
              // Arguments and automation are disposed only once the browser itself is disposed.
              for (Variant variant : event.arguments) {
                variant.dispose();
              }
              auto.dispose();
            }
            break;
          }
          default:
            return;
        }

      } catch (RuntimeException e) {
        throw e;
      } catch (Exception e) {
        LOG.error("Problem fixing documentComplete bug", e);
      }
    }
  }
}
