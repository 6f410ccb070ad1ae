/*
 * Shows a translated security-override failure message with Retry and Exit buttons, and reports
 * the button pressed to a listener before closing itself. The constructor builds the content and
 * buttons before finalising the popup. setListener must be called before a button is pressed,
 * because the handlers call the listener directly.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridLayout;

/**
 * Popup displaying a security access error.
 */
public class SecurityAccessErrorPopup extends ErrorPopup {

	private UserActionListener listener;

	/**
	 * Create the popup
	 */
	public SecurityAccessErrorPopup(){
		super("iocontrolfailure.securityAccessDenied", getPopupManager().getRootComposite(), false); //$NON-NLS-1$
		createContent(Translator.getMessage("security.override.failure")); //$NON-NLS-1$
		createButtonArea();
		finalisePopup(null);
	}
	
	public void setListener(UserActionListener listener){
		this.listener = listener;
	}
	
	private void createButtonArea() {
		buttonsArea = getDialogClientArea().getButtonsArea();

		// Without a buttons area no buttons are added, so the listener is never called.
		if (buttonsArea != null) {
			GridLayout layout = new GridLayout();
			// Two columns put the two buttons side by side on one row.
			layout.numColumns = 2;
			buttonsArea.setLayout(layout);

			ButtonWidget rcrTest = createButton(0, "fdt.retry"); //$NON-NLS-1$
			rcrTest.addMouseListener(new MouseAdapter() {

				@Override
				public void mouseDown(MouseEvent e) {
					// The listener gets the result before dispose runs.
					listener.onResult(Result.RETRY);
					dispose();
				}
			});

			ButtonWidget abortTest = createButton(0, "fdt.exit"); //$NON-NLS-1$
			abortTest.addMouseListener(new MouseAdapter() {

				@Override
				public void mouseDown(MouseEvent e) {
					listener.onResult(Result.EXIT);
					dispose();
				}
			});
		}
	}

	public static interface UserActionListener {
		public void onResult(Result result);
	}

	public static enum Result {
		EXIT, RETRY
	}
}
