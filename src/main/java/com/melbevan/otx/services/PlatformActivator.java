/*
 * Starts the platform when its OSGi bundle starts. It first creates the service manager and
 * installs it in the global factory. It then builds the core services, sharing single instances of
 * the user service, notifier, system information, token management, resource service and command
 * invoker with the services built on them. Each service is registered under its interface with
 * empty properties. The order is deliberate: the service manager and the command invoker are
 * registered near the end, and the invoker-based services are registered after the invoker.
 * Stopping only logs.
 */
package com.melbevan.otx.services;

import com.melbevan.otx.api.complextool.NodeInfoService;
import com.melbevan.otx.api.complextool.dflt.DefaultNodeInfoService;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.DefaultCommandInvoker;
import com.melbevan.otx.resource.DefaultResourceDeliveryService;
import com.melbevan.otx.resource.DefaultResourceService;
import com.melbevan.otx.resource.ResourceDeliveryService;
import com.melbevan.otx.resource.ResourceService;
import com.melbevan.otx.services.application.ApplicationService;
import com.melbevan.otx.services.application.DefaultApplicationService;
import com.melbevan.otx.services.application.download.ApplicationDownloadService;
import com.melbevan.otx.services.application.download.DefaultApplicationDownloadService;
import com.melbevan.otx.services.application.manifest.ApplicationManifestService;
import com.melbevan.otx.services.application.manifest.DefaultApplicationManifestService;
import com.melbevan.otx.services.application.model.Client;
import com.melbevan.otx.services.appstatus.ApplicationStatusService;
import com.melbevan.otx.services.appstatus.DefaultApplicationStatusService;
import com.melbevan.otx.services.basedata.BaseDataService;
import com.melbevan.otx.services.basedata.DefaultBaseDataService;
import com.melbevan.otx.log.DefaultLogService;
import com.melbevan.otx.log.LogService;
import com.melbevan.otx.services.config.DefaultGlobalSettingsService;
import com.melbevan.otx.services.config.GlobalSettingsService;
import com.melbevan.otx.services.http.DefaultHttpService;
import com.melbevan.otx.services.http.HttpService;
import com.melbevan.otx.services.i18n.DefaultI18nService;
import com.melbevan.otx.services.i18n.I18nService;
import com.melbevan.otx.services.mdx.DefaultMdxService;
import com.melbevan.otx.services.mdx.MdxService;
import com.melbevan.otx.services.manager.DefaultServiceManager;
import com.melbevan.otx.services.manager.ServiceManager;
import com.melbevan.otx.services.manager.ServiceManagerFactory;
import com.melbevan.otx.services.notifier.DefaultNotifier;
import com.melbevan.otx.services.notifier.Notifier;
import com.melbevan.otx.services.rest.client.fdsp.cdfdiag.CDFDiagClient;
import com.melbevan.otx.services.rest.client.fdsp.cdfdiag.DefaultCDFDiagClient;
import com.melbevan.otx.services.security.DefaultSecurityService;
import com.melbevan.otx.services.security.SecurityService;
import com.melbevan.otx.services.session.DefaultSessionService;
import com.melbevan.otx.services.session.SessionService;
import com.melbevan.otx.services.soap.client.DefaultErrorReportClient;
import com.melbevan.otx.services.soap.client.ErrorReportClient;
import com.melbevan.otx.services.system.DefaultSystemInformation;
import com.melbevan.otx.services.system.SystemInformation;
import com.melbevan.otx.services.token.management.DefaultTokenManagementService;
import com.melbevan.otx.services.token.management.TokenManagementService;
import com.melbevan.otx.services.user.DefaultUserService;
import com.melbevan.otx.services.user.UserService;
import com.melbevan.otx.services.user.feedback.DefaultUserFeedbackService;
import com.melbevan.otx.services.user.feedback.UserFeedbackService;
import com.melbevan.otx.services.vms.DefaultVmsService;
import com.melbevan.otx.services.vms.VmsService;

import java.util.Hashtable;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The platform's own activator: registers the platform services (command invoker, service
 * manager, notifier, system information, users ...) in the OSGi registry, where the parts'
 * activators wait for them and the command invoker finds the commands' receivers.
 */
public class PlatformActivator implements BundleActivator {

    private static final Logger LOG = LoggerFactory.getLogger(PlatformActivator.class);

    @Override
    public void start(BundleContext context) throws Exception {
        LOG.info("{}: start", PlatformActivator.class.getName());

        ServiceManager serviceManager = new DefaultServiceManager(context);
        // Installed in the factory before any service below is built, but registered in the OSGi
        // registry only near the end.
        ServiceManagerFactory.getInstance().setServiceManager(serviceManager);

        // The user service and the notifier are created up front because later services are built
        // on these same instances; the notifier itself is registered only after all of them.
        UserService userService = new DefaultUserService();
        Notifier notifier = new DefaultNotifier();
        // System information receives the notifier, and the same instance later goes to the
        // resource delivery service for its online check.
        SystemInformation systemInformation = new DefaultSystemInformation(notifier);
        register(context, SystemInformation.class, systemInformation);
        register(context, UserService.class, userService);
        // Kept in a variable so the HTTP service is built on the registered token service rather
        // than a second one.
        TokenManagementService tokenManagementService = new DefaultTokenManagementService();
        register(context, TokenManagementService.class, tokenManagementService);
        register(context, HttpService.class, new DefaultHttpService(tokenManagementService));
        register(context, UserFeedbackService.class, new DefaultUserFeedbackService(userService));
        register(context, BaseDataService.class, new DefaultBaseDataService());
        register(context, VmsService.class, new DefaultVmsService());
        register(context, ErrorReportClient.class, new DefaultErrorReportClient());
        register(context, CDFDiagClient.class, new DefaultCDFDiagClient());
        // Built on the system information and user service created above, for the offline check
        // and for the dealer server preferences.
        register(context, ResourceDeliveryService.class,
                new DefaultResourceDeliveryService(systemInformation, userService));
        register(context, LogService.class, new DefaultLogService());
        register(context, I18nService.class, new DefaultI18nService());
        register(context, ApplicationService.class, new DefaultApplicationService(Client.GFDRS));
        register(context, ApplicationManifestService.class, new DefaultApplicationManifestService());
        register(context, ApplicationStatusService.class, new DefaultApplicationStatusService());
        register(context, SessionService.class, new DefaultSessionService());
        register(context, SecurityService.class, new DefaultSecurityService());
        // Kept in a variable because the application download service must use this same instance.
        ResourceService resourceService = new DefaultResourceService();
        register(context, ResourceService.class, resourceService);
        register(context, ApplicationDownloadService.class,
                new DefaultApplicationDownloadService(resourceService, userService));
        // Registered only after every service that was given it at construction.
        register(context, Notifier.class, notifier);
        // One settings service answers both under its own name and as the receiver of the
        // global settings commands.
        context.registerService(new String[] {GlobalSettingsService.class.getName(),
                com.melbevan.otx.services.command.GlobalSettingsService.class.getName()},
                new DefaultGlobalSettingsService(notifier), new Hashtable<String, Object>());

        // The invoker and the service manager come last: activators waiting for them find the
        // receivers above already registered.
        register(context, ServiceManager.class, serviceManager);
        // Created after the receivers above are registered, from the same bundle context they were
        // registered with.
        CommandInvoker invoker = new DefaultCommandInvoker(context);
        register(context, CommandInvoker.class, invoker);
        // The module services of the vehicle, opened on the connected VCI (the comms part waits for it).
        register(context, NodeInfoService.class, new DefaultNodeInfoService(invoker));
        // Like the node info service, built on the invoker, so both must follow its creation.
        register(context, MdxService.class, new DefaultMdxService(invoker));
    }

    /**
     * Nothing is unregistered here, because the OSGi framework removes every service this bundle
     * registered when the bundle stops.
     */
    @Override
    public void stop(BundleContext context) throws Exception {
        // The service manager stays set: the parts' activators, stopped after this one, still
        // unregister through it.
        LOG.info("{}: stop", PlatformActivator.class.getName());
    }

    /**
     * The type parameter ties the instance to the interface it is registered under; the Hashtable
     * is needed because registerService takes a Dictionary of properties, left empty here.
     */
    private static <T> void register(BundleContext context, Class<T> serviceClass, T service) {
        context.registerService(serviceClass, service, new Hashtable<String, Object>());
    }
}
