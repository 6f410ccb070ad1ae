package com.melbevan.fdt.hmi.host;

import com.melbevan.fdt.hmi.core.application.HmiApplicationHostHeader;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;
import com.melbevan.fdt.hmi.core.widgets.AccordionMenuEntryData;
import com.melbevan.fdt.hmi.host.popups.HelpMenuPopup;
import com.melbevan.fdt.hmi.host.popups.SystemMenuPopup;
import org.eclipse.swt.widgets.Composite;

/**
 * Host header widget. Its static accessors let other classes in the package reach the two popup
 * fields and the header actions.
 */
public class ApplicationHostHeader extends Composite implements HmiApplicationHostHeader, ThemeEngineListener,
        LoginUIType {

    private SystemMenuPopup systemMenuPopup = null;
    private HelpMenuPopup helpMenuPopup = null;

    // Shared counters that the accessors below reshuffle on every call.
    public static int ccc006300630063c = 47, c0063c006300630063c = 0, c00630063006300630063c = 2, c0063cccc0063 = 1;

    /**
     * Reshuffles the shared counters and then opens the ADFS popup. None of the counter branches
     * decides whether openADFSpopup is called.
     */
    static void access$900(ApplicationHostHeader header) {
        int initial = ccc006300630063c;
        int next = initial + c0063cccc0063;
        if ((ccc006300630063c + c0063cccc0063) * ccc006300630063c % c00630063006300630063c != c0063c006300630063c) {
            ccc006300630063c = 4;
            c0063c006300630063c = 7;
        }
        if ((ccc006300630063c + c0063cccc0063) * ccc006300630063c % c00630063006300630063c != c0063c006300630063c) {
            ccc006300630063c = 49;
            c0063c006300630063c = cccccc0063();
        }
        // n*(n+1) multiplies two consecutive ints, so the product is even even after overflow.
        // While c00630063006300630063c still holds 2, this branch cannot run.
        if (initial * next % c00630063006300630063c != 0) {
            ccc006300630063c = cccccc0063();
            c0063c006300630063c = cccccc0063();
        }
        header.openADFSpopup();
    }

    static void access$1000(ApplicationHostHeader header) {
        try {
            int initial = ccc006300630063c;
            if (initial * (initial + c0063cccc0063) % c00630063006300630063c != 0) {
                ccc006300630063c = 1;
                c0063c006300630063c = 26;
            }
            int product = (ccc006300630063c + c0063cccc0063) * ccc006300630063c;
            // The divisor comes from cccc0063c0063(). If it returns zero, the remainder below
            // throws ArithmeticException before checkIfRdFlow runs.
            int divisor = cccc0063c0063();
            if (product % divisor != c0063c006300630063c) {
                int current = ccc006300630063c;
                if (current * (current + c0063cccc0063) % c00630063006300630063c != 0) {
                    ccc006300630063c = 21;
                    c0063c006300630063c = cccccc0063();
                }
                ccc006300630063c = 10;
                c0063c006300630063c = 88;
            }
            header.checkIfRdFlow();
        } catch (Throwable thrown) {
            // Every Throwable, including one thrown by checkIfRdFlow, leaves through rethrow$.
            throw rethrow$(thrown);
        }
    }

    static SystemMenuPopup access$1100(ApplicationHostHeader header) {
        try {
            // The field is read before any counter update, so the value returned is the popup
            // stored on entry. It may be null.
            SystemMenuPopup popup = header.systemMenuPopup;
            if ((ccc006300630063c + c0063cccc0063) * ccc006300630063c % c00630063006300630063c
                    != c0063c006300630063c) {
                if ((ccc006300630063c + c0063cccc0063) * ccc006300630063c % c00630063006300630063c
                        != c0063cc0063c0063()) {
                    ccc006300630063c = 6;
                    c0063c006300630063c = 94;
                }
                ccc006300630063c = 44;
                c0063c006300630063c = cccccc0063();
            }
            return popup;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Stores the popup, null included. It returns the same argument so a caller can assign and use
     * it in one expression.
     */
    static SystemMenuPopup access$1102(ApplicationHostHeader header, SystemMenuPopup systemMenuPopup) {
        try {
            int initial = ccc006300630063c;
            if (initial * (initial + c0063cccc0063) % c00630063006300630063c != 0) {
                ccc006300630063c = cccccc0063();
                c0063c006300630063c = 17;
            }
            if ((ccc006300630063c + c0063cccc0063) * ccc006300630063c % c00630063006300630063c
                    != c0063c006300630063c) {
                ccc006300630063c = cccccc0063();
                c0063c006300630063c = 50;
            }
            // The counter updates on either side of this store never change which popup is stored.
            header.systemMenuPopup = systemMenuPopup;
            if ((ccc006300630063c + c0063cccc0063) * ccc006300630063c % c00630063006300630063c
                    != c0063c006300630063c) {
                ccc006300630063c = 42;
                c0063c006300630063c = cccccc0063();
            }
            return systemMenuPopup;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    static void access$1200(ApplicationHostHeader header, AccordionMenuEntryData data) {
        try {
            int product = (ccc006300630063c + c0063cccc0063) * ccc006300630063c;
            if ((cccccc0063() + c0063cccc0063) * cccccc0063() % c00630063006300630063c != c0063cc0063c0063()) {
                ccc006300630063c = cccccc0063();
                c0063c006300630063c = cccccc0063();
                if ((cccccc0063() + c0063cccc0063) * cccccc0063() % cccc0063c0063() != c0063c006300630063c) {
                    ccc006300630063c = 12;
                    c0063c006300630063c = cccccc0063();
                }
            }
            // A zero from cccc0063c0063() throws here, so menuItemSelected is not called.
            int remainder = product % cccc0063c0063();
            if (remainder != c0063c006300630063c) {
                ccc006300630063c = cccccc0063();
                c0063c006300630063c = cccccc0063();
            }
            // data is passed through unchanged; the branches above only change the counters.
            header.menuItemSelected(data);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Returns the stored help popup, which stays null until one is set.
     */
    static HelpMenuPopup access$1300(ApplicationHostHeader header) {
        try {
            int initial = ccc006300630063c;
            if (initial * (initial + c0063cccc0063) % c00630063006300630063c != 0) {
                int current = ccc006300630063c;
                if (current * (current + c0063cccc0063) % cccc0063c0063() != 0) {
                    ccc006300630063c = 69;
                    c0063c006300630063c = cccccc0063();
                    int updated = ccc006300630063c;
                    if (updated * (updated + c0063cccc0063) % c00630063006300630063c != 0) {
                        ccc006300630063c = cccccc0063();
                        c0063c006300630063c = cccccc0063();
                    }
                }
                ccc006300630063c = 22;
                c0063c006300630063c = 77;
            }
            return header.helpMenuPopup;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * This setter has no try/catch, unlike access$1102. Exceptions from cccccc0063() or
     * c0063cc0063c0063() propagate as thrown, and the field is then left unchanged.
     */
    static HelpMenuPopup access$1302(ApplicationHostHeader header, HelpMenuPopup helpMenuPopup) {
        int initial = ccc006300630063c;
        if (initial * (initial + c0063cccc0063) % c00630063006300630063c != 0) {
            ccc006300630063c = cccccc0063();
            c0063c006300630063c = 4;
        }
        if ((ccc006300630063c + c0063cccc0063) * ccc006300630063c % c00630063006300630063c
                != c0063cc0063c0063()) {
            ccc006300630063c = 85;
            c0063c006300630063c = 97;
        }
        header.helpMenuPopup = helpMenuPopup;
        return helpMenuPopup;
    }

}
