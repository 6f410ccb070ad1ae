/*
 * Keeps a status-bar label's image and tooltip in step with network connectivity. The constructor
 * reads the two translated tooltip texts, takes the shared NetworkStatusMonitor and attaches two
 * listeners: a mouse click on the label forces a fresh check through refreshNetworkStatus, and
 * every status event from the monitor goes to updateNetworkStatus. Both routes end in
 * updateNetworkStatus, which does not change the widget itself but queues the change on the
 * display thread. The three icons are only set once loadNetworkStatusImages has run; before that
 * the image fields are null.
 */
package com.melbevan.fdt.hmi.host;

import com.melbevan.fdt.hmi.core.application.HmiApplicationHostNetworkStatusBar;
import com.melbevan.fdt.hmi.core.images.ScaledImage;
import com.melbevan.fdt.hmi.core.network.NetworkStatus;
import com.melbevan.fdt.hmi.core.network.NetworkStatusEvent;
import com.melbevan.fdt.hmi.core.network.NetworkStatusListener;
import com.melbevan.fdt.hmi.core.network.NetworkStatusMonitor;
import com.melbevan.fdt.hmi.core.translation.Translator;

import java.util.Vector;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplicationHostNetworkStatusBar implements HmiApplicationHostNetworkStatusBar {

	private static final Logger LOG = LoggerFactory.getLogger(ApplicationHostNetworkStatusBar.class);
	/**
	 * Captured once from Display.getDefault in the constructor; all widget changes are posted to
	 * this display.
	 */
	private Display display = null;
	private Label networkLabel;
	private Image networkUnknownImage = null;
	private Image networkNotConnectedImage = null;
	private Image networkConnectedImage = null;
	private final String notConnectedStatus;
	private final String connectedStatus;
	
	private NetworkStatusMonitor networkStatusMonitor = null;
	
	public ApplicationHostNetworkStatusBar(final Label aNetworkLabel) {
		
		display = Display.getDefault();
		
		notConnectedStatus =  Translator.getMessage("framework.status.notconnected");
		connectedStatus = Translator.getMessage("framework.status.connected");
		
		networkLabel = aNetworkLabel;
		// The same monitor instance serves both the event listener registered below and the direct
		// queries in refreshNetworkStatus and getNetworkStatus.
		networkStatusMonitor = NetworkStatusMonitor.getSingleton();
		
		networkLabel.addMouseListener(new MouseAdapter() {

			// A click on the icon lets the user ask for a re-check instead of waiting for the
			// monitor's next event.
			public void mouseDown(MouseEvent e) {
				refreshNetworkStatus();
			}
		});

		// Events are handed straight to updateNetworkStatus, which queues the widget change, so
		// this listener can be called from any thread.
		networkStatusMonitor.addNetworkStatusListener(new NetworkStatusListener() {

			@Override
			public void networkStatus(NetworkStatusEvent networkStatusBar) {
				
				final NetworkStatus status = networkStatusBar.getNetworkStatus();
				updateNetworkStatus(status);
			}
		});
		
	}
	
	@Override
	public void refreshNetworkStatus() {	
		// Uses the boolean overload of getNetworkStatus, unlike the no-argument form used by
		// getNetworkStatus at the end of this class.
		NetworkStatus networkStatus = networkStatusMonitor.getNetworkStatus(true);
		LOG.info("Check network status : {}", networkStatus);
		
		updateNetworkStatus(networkStatus);
	}
	
	@Override
	public void updateNetworkStatus(final NetworkStatus networkStatus) {
		// Wrap this call with a display.asyncExec.

		if ((display != null) && (!display.isDisposed())) {
			// asyncExec returns at once and the runnable runs later on the UI thread, so the label
			// may be disposed by then; that is checked again inside.
			display.asyncExec(new Runnable() {

				@Override
				public void run() {
					Image img;
					
					final String toolTipText;
					
					// CONNECTED gives the connected icon and text, NOT_CONNECTED gives the
					// not-connected icon and text, and any other value gives the unknown icon but
					// still the not-connected text.
					switch (networkStatus) {
					case CONNECTED: {
						img = networkConnectedImage;
						toolTipText = connectedStatus;
						break;
					}
					
					case NOT_CONNECTED: {
						img = networkNotConnectedImage;
						toolTipText = notConnectedStatus;
						break;
					}
					default: {
						img = networkUnknownImage;
						toolTipText = notConnectedStatus;
						break;
					}
					}

					if (!networkLabel.isDisposed()) {
						// prevent spamming the native shell
						if (networkLabel.getImage() != img) {
							networkLabel.setImage(img);
						}
						// A null tooltip never equals the new text, so the first update always
						// sets it.
						final String currentToolTipText = networkLabel
								.getToolTipText();
						if ((currentToolTipText == null)
								|| (!currentToolTipText.equals(toolTipText))) {
							networkLabel.setToolTipText(toolTipText);
						}
					}
				}
			});
		}
	}
	
	@Override
	public void loadNetworkStatusImages(final Vector<Image> imagesReference) {
		// Each icon is created at the current DPI scale and also added to the caller's vector; the
		// label then starts on the unknown icon.
		networkUnknownImage = ScaledImage
				.createDpiScaledImage("fdt-host-footer-network-unknown.png");
		imagesReference.add(networkUnknownImage);
		networkNotConnectedImage = ScaledImage
				.createDpiScaledImage("fdt-host-footer-network-not-connected.png");
		imagesReference.add(networkNotConnectedImage);
		networkConnectedImage = ScaledImage
				.createDpiScaledImage("fdt-host-footer-network-connected.png");
		imagesReference.add(networkConnectedImage);
		networkLabel.setImage(networkUnknownImage);
	}

	/**
	 * Queries the monitor with its no-argument form and leaves the label unchanged.
	 */
	public NetworkStatus getNetworkStatus() {
		return networkStatusMonitor.getNetworkStatus();
	}
}
