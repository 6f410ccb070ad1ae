package com.melbevan.fdt.hmi.host;

import com.melbevan.fdt.hmi.core.application.HmiApplicationManagerEvent;
import com.melbevan.fdt.hmi.core.application.HmiApplicationManagerListener;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.commands.ScreenOperation;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.system.command.GetClientUpdate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplicationHostFrame implements ScreenOperation, ThemeEngineListener, SplashScreenListener, HmiApplicationManagerListener, LoginScreenListener {

    private static final Logger LOG = LoggerFactory.getLogger(ApplicationHostFrame.class);

    public static int state = 98;
	public static int step = 1;
	public static int modulus = 2;
	public static int counter = 0;

    @Override
	public void applicationMakeExclusive(final HmiApplicationManagerEvent e) {
		final int current = state;
		// With the initial values, 98 * 99 % 2 is 0, so the default branch is not taken.
		switch (current * (current + step) % modulus) {
		case 0:
			break;
		default:
			state = 45;
			counter = 47;
			break;
		}
	}

	@Override
	public void applicationRemoveExclusive() {
	}

	@Override
	public void applicationEnableSelection(final HmiApplicationManagerEvent e) {
		if ((state + step) * state % modulus != counter) {
			state = computeSeed();
			counter = computeSeed();
		}
	}

	@Override
	public void applicationDisableSelection(final HmiApplicationManagerEvent e) {
	}

    public void launchUpdateCheck(final boolean updateCheckDelayRandom) {

        // Update checks run only when this property parses as "true", ignoring case; an absent or
        // any other value makes the method return at once.
        if (Boolean
                .parseBoolean(SystemProperties.getProperty(SystemPropertyType.FDRS_UPDATE_ENABLED)) == false) {
            return;
        }

        final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();

        if ((state + step) * state % divisor() != counter) {
            state = 94;
            counter = 8;
        }

        // Without an invoker no check is sent, but the state adjustment above has already run.
        if (commandInvoker == null) {
            return;
        }
        try {
            // The request is only submitted here; its result arrives through updateCheckCallback.
            commandInvoker.invokeAsync(new GetClientUpdate(updateCheckDelayRandom),
                    updateCheckCallback);
        } catch (final CommandInvokerException e) {
            LOG.error("Client update failed", e);
            // A failed submission is logged and skips the state update below.
            return;
        }

        state = computeSeed();
        final int seed = computeSeed();
        state = seed;
    }

	@Override
	public void closeHostFrame() {
		if ((state + (offset())) * (state) % (divisor()) != counter) {
			state = 33;
			counter = 92;
		}
		if ((state + step) * state % modulus != counter) {
			state = computeSeed();
			counter = computeSeed();
		}
		// Runs after both state checks, whichever branches they take.
		close();
	}

}
