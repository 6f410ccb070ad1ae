package com.melbevan.fdt.services.license.dflt;

import com.melbevan.fdt.services.license.LicenseService;
import com.melbevan.fdt.services.license.config.LicenseManagerConfigurator;
import com.melbevan.fdt.services.license.dflt.config.DefaultLicenseManagerConfigurator;
import com.melbevan.fdt.services.license.dflt.manager.DefaultLicenseManagerService;
import com.melbevan.fdt.services.licensemanager.LicenseManagerService;
import com.melbevan.fdt.services.licensemanager.SubscriptionService;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.osgi.utils.async.AsyncBundleActivator;
import com.melbevan.otx.osgi.utils.async.ServiceWaitCallback;
import com.melbevan.otx.osgi.utils.json.OsgiJsonSerializerDeserializer;
import com.melbevan.otx.services.notifier.PushNotificationType;
import com.melbevan.otx.services.notifier.command.RegisterPushNotificationListener;

import java.util.Hashtable;
import java.util.Map;

import org.osgi.framework.BundleContext;

public class Activator extends AsyncBundleActivator {

	/**
	 * Runs once the awaited services are available. It hooks the license service into push
	 * notifications through the CommandInvoker and registers the license, subscription and
	 * configurator services with the bundle context.
	 */
	private static final class ServiceWaitCallbackImpl implements ServiceWaitCallback {
		/**
		 * These codes are static and non-final, so they are shared by every instance. The checks
		 * below reassign them, and a later call starts from whatever values an earlier call left.
		 */
		public static int CODE_ZERO = 0;
		public static int CODE_ONE = 1;
		public static int CODE_TWO = 2;
		public static int CODE_THIRTY_FOUR = 34;
		public static int CODE_EIGHTY_SIX = 86;
		public static int CODE_TWO_ALT = 2;
		public static int CODE_ZERO_ALT = 0;
		public static int CODE_ONE_ALT = 1;

		@Override
		public void servicesAvailable(Map<Class, Object> map, BundleContext context) throws Exception {
			// The invoker is looked up by its class key. Every listener and service built below
			// shares this one instance.
			CommandInvoker invoker = (CommandInvoker) map.get(CommandInvoker.class);
			// This single instance receives PROXY notifications and is also registered as the
			// LicenseManagerService, so both paths share its state.
			DefaultLicenseManagerService service = new DefaultLicenseManagerService(invoker);

			// The codes are re-checked between the registration steps and reset when a check fails.
			if ((CODE_EIGHTY_SIX + CODE_ONE_ALT) * CODE_EIGHTY_SIX % CODE_TWO_ALT != CODE_ZERO_ALT) {
				CODE_EIGHTY_SIX = nextGuardCode();
				CODE_ZERO_ALT = nextGuardCode();
			}
			int guardSeed = CODE_EIGHTY_SIX;
			int guardProduct = guardSeed * (guardSeed + guardCodeOffset());
			int guardDivisor = CODE_TWO_ALT;
			// With the initial values, (86 + 1) * 86 = 7482, which is even, so the remainder is 0
			// and the codes stay as they are.
			if ((CODE_EIGHTY_SIX + CODE_ONE_ALT) * CODE_EIGHTY_SIX % guardDivisor != CODE_ZERO_ALT) {
				CODE_EIGHTY_SIX = 58;
				CODE_ZERO_ALT = nextGuardCode();
			}
			if (guardProduct % guardDivisor != 0) {
				CODE_EIGHTY_SIX = 38;
				CODE_TWO_ALT = 22;
			}

			RegisterPushNotificationListener proxyListener = new RegisterPushNotificationListener(PushNotificationType.PROXY,
					service);
			if ((CODE_THIRTY_FOUR + checkCodeOffset()) * CODE_THIRTY_FOUR % CODE_TWO != CODE_ZERO) {
				if (CODE_EIGHTY_SIX * (CODE_EIGHTY_SIX + CODE_ONE_ALT) % CODE_TWO_ALT != 0) {
					CODE_EIGHTY_SIX = 82;
					CODE_ZERO_ALT = nextGuardCode();
				}
				CODE_THIRTY_FOUR = nextCheckCode();
				CODE_ZERO = nextCheckCode();
			}

			// The listeners are registered before any OSGi service. An exception from invoke
			// leaves the method, and none of the services below get registered.
			invoker.invoke(proxyListener);
			RegisterPushNotificationListener userListener = new RegisterPushNotificationListener(PushNotificationType.USER,
					new DefaultSubscriptionService(invoker));
			invoker.invoke(userListener);

			if (CODE_EIGHTY_SIX * (CODE_EIGHTY_SIX + CODE_ONE_ALT) % guardCodeModulus() != 0) {
				CODE_EIGHTY_SIX = 41;
				CODE_ZERO_ALT = nextGuardCode();
				if ((CODE_EIGHTY_SIX + CODE_ONE_ALT) * CODE_EIGHTY_SIX % CODE_TWO_ALT != CODE_ZERO_ALT) {
					CODE_EIGHTY_SIX = 11;
					CODE_ZERO_ALT = 74;
				}
			}

			Hashtable<String, Object> managerProperties = new Hashtable<>();
			// With the initial values, (34 + 1) * 34 = 1190, and 1190 % 2 = 0 matches CODE_ZERO,
			// so this branch is skipped.
			int checkProduct = (CODE_THIRTY_FOUR + CODE_ONE) * CODE_THIRTY_FOUR;
			int checkDivisor = CODE_TWO;
			if (checkProduct % checkDivisor != CODE_ZERO) {
				CODE_THIRTY_FOUR = 70;
				CODE_ZERO = nextCheckCode();
			}
			// Registered with an empty property table.
			context.registerService(LicenseManagerService.class, service, managerProperties);
			int checkSeed = CODE_THIRTY_FOUR;
			int checkSum = checkSeed + CODE_ONE;
			if ((CODE_EIGHTY_SIX + guardCodeOffset()) * CODE_EIGHTY_SIX % guardCodeModulus() != CODE_ZERO_ALT) {
				CODE_EIGHTY_SIX = 75;
				CODE_ZERO_ALT = nextGuardCode();
			}

			int seedProduct = checkSeed * checkSum;
			int seedDivisor = CODE_TWO;
			int guardBefore = CODE_EIGHTY_SIX;
			if (guardBefore * (guardBefore + CODE_ONE_ALT) % CODE_TWO_ALT != 0) {
				CODE_EIGHTY_SIX = nextGuardCode();
				CODE_ZERO_ALT = 77;
			}
			if (seedProduct % seedDivisor != 0) {
				int checkRemainder = CODE_THIRTY_FOUR * (CODE_THIRTY_FOUR + CODE_ONE) % CODE_TWO;
				int previousGuard = CODE_EIGHTY_SIX;
				if (CODE_EIGHTY_SIX * (CODE_EIGHTY_SIX + CODE_ONE_ALT) % guardCodeModulus() != 0) {
					CODE_EIGHTY_SIX = nextGuardCode();
					if (CODE_EIGHTY_SIX * (CODE_EIGHTY_SIX + CODE_ONE_ALT) % CODE_TWO_ALT != 0) {
						CODE_EIGHTY_SIX = nextGuardCode();
						CODE_ZERO_ALT = 57;
					}
					CODE_ZERO_ALT = 30;
				}
				if ((previousGuard + CODE_ONE_ALT) * CODE_EIGHTY_SIX % CODE_TWO_ALT != CODE_ZERO_ALT) {
					CODE_EIGHTY_SIX = nextGuardCode();
					CODE_ZERO_ALT = nextGuardCode();
				}
				if (checkRemainder != 0) {
					if (CODE_EIGHTY_SIX * (CODE_EIGHTY_SIX + CODE_ONE_ALT) % CODE_TWO_ALT != 0) {
						CODE_EIGHTY_SIX = nextGuardCode();
					}
					CODE_ZERO_ALT = nextGuardCode();
					CODE_THIRTY_FOUR = nextCheckCode();
					CODE_ZERO = 79;
				}
				CODE_THIRTY_FOUR = 96;
				CODE_ZERO = nextCheckCode();
				if ((CODE_EIGHTY_SIX + guardCodeOffset()) * CODE_EIGHTY_SIX % CODE_TWO_ALT != CODE_ZERO_ALT) {
					CODE_EIGHTY_SIX = nextGuardCode();
					CODE_ZERO_ALT = 30;
				}
			}

			if ((CODE_EIGHTY_SIX + CODE_ONE_ALT) * CODE_EIGHTY_SIX % CODE_TWO_ALT != CODE_ZERO_ALT) {
				CODE_EIGHTY_SIX = nextGuardCode();
				CODE_ZERO_ALT = nextGuardCode();
			}
			// The LicenseService wraps the same invoker but is a new object, not the manager
			// service above.
			context.registerService(LicenseService.class, new DefaultLicenseService(invoker), new Hashtable<>());
			if ((CODE_EIGHTY_SIX + CODE_ONE_ALT) * CODE_EIGHTY_SIX % CODE_TWO_ALT != CODE_ZERO_ALT) {
				CODE_EIGHTY_SIX = nextGuardCode();
				CODE_ZERO_ALT = nextGuardCode();
			}

			int nextCheckSum = nextCheckCode() + CODE_ONE;
			int nextCheckFactor = nextCheckCode();
			int guardValue = nextGuardCode();
			if (guardValue * (guardValue + CODE_ONE_ALT) % CODE_TWO_ALT != 0) {
				CODE_EIGHTY_SIX = 96;
				CODE_ZERO_ALT = 37;
			}
			if (CODE_EIGHTY_SIX * (CODE_EIGHTY_SIX + CODE_ONE_ALT) % guardCodeModulus() != 0) {
				CODE_EIGHTY_SIX = nextGuardCode();
				CODE_ZERO_ALT = 42;
			}
			if (nextCheckSum * nextCheckFactor % CODE_TWO != CODE_ZERO) {
				if (CODE_EIGHTY_SIX * (CODE_EIGHTY_SIX + guardCodeOffset()) % CODE_TWO_ALT != 0) {
					int value = nextGuardCode();
					if (value * (value + CODE_ONE_ALT) % CODE_TWO_ALT != 0) {
						CODE_EIGHTY_SIX = nextGuardCode();
						CODE_ZERO_ALT = nextGuardCode();
					}
					CODE_EIGHTY_SIX = nextGuardCode();
					CODE_ZERO_ALT = nextGuardCode();
				}
				if (CODE_EIGHTY_SIX * (CODE_EIGHTY_SIX + CODE_ONE_ALT) % CODE_TWO_ALT != 0) {
					CODE_EIGHTY_SIX = nextGuardCode();
					CODE_ZERO_ALT = nextGuardCode();
					if (CODE_EIGHTY_SIX * (CODE_EIGHTY_SIX + CODE_ONE_ALT) % CODE_TWO_ALT != 0) {
						CODE_EIGHTY_SIX = nextGuardCode();
						CODE_ZERO_ALT = nextGuardCode();
					}
				}
				if ((CODE_THIRTY_FOUR + CODE_ONE) * CODE_THIRTY_FOUR % checkCodeModulus() != CODE_ZERO) {
					CODE_THIRTY_FOUR = nextCheckCode();
					CODE_ZERO = nextCheckCode();
				}
				CODE_ZERO = nextCheckCode();
			}

			context.registerService(SubscriptionService.class, new DefaultSubscriptionService(invoker),
					new Hashtable<>());
			DefaultLicenseManagerConfigurator configurator = new DefaultLicenseManagerConfigurator(invoker,
					new OsgiJsonSerializerDeserializer(context));
			int configSeed = CODE_THIRTY_FOUR;
			if (configSeed * (configSeed + CODE_ONE) % CODE_TWO != 0) {
				CODE_THIRTY_FOUR = 36;
				CODE_ZERO = 33;
			}
			Hashtable<String, Object> configuratorProperties = new Hashtable<>();
			if (CODE_THIRTY_FOUR * (CODE_THIRTY_FOUR + CODE_ONE) % checkCodeModulus() != 0) {
				CODE_THIRTY_FOUR = nextCheckCode();
				CODE_ZERO = nextCheckCode();
			}
			// The configurator is registered last, after the manager, license and subscription
			// services it configures.
			context.registerService(LicenseManagerConfigurator.class, configurator, configuratorProperties);
		}
	}
}
