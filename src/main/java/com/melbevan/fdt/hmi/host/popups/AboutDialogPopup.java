package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.images.ScaledImage;
import com.melbevan.fdt.hmi.core.product.VersionInformation;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class AboutDialogPopup extends DialogPopup {
	
	/**
	 * Unscaled size hints for the about text box; scaleToDpiX and scaleToDpiY convert them for the
	 * display before they are applied.
	 */
	private static final int FIELD_LABEL_WIDTH = 800;
	private static final int FIELD_LABEL_HEIGHT = 300;
	
	/**
	 * Created in createContent and released in the dispose listener, because an SWT Image holds a
	 * native resource that the label using it does not free.
	 */
	private Image fordOvalImage;


	public AboutDialogPopup() {
		super(new AboutDialogOptions(), DisplayScaling.scaleToDpiX(300));
		createContent();
		createButtonArea();
		// Disposal from any cause, including pressing OK, runs this listener, so the logo image is
		// freed exactly when the popup goes away.
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				aboutDialogPopupWidgetDisposed();
			}
		});		
		// Sizing happens after both the content and the button area exist, so the computed size
		// covers the text box and the OK row.
		pack();
		moveAbove(getPopupManager().getRootComposite());
		reposition();
	}

	
	private void aboutDialogPopupWidgetDisposed() {
		fordOvalImage.dispose();
	}
	
	
	private void createContent() {
		Composite dialogArea = getDialogClientArea().getContentsArea();
		if (dialogArea != null) {
			GridLayout layout = new GridLayout();
			layout.numColumns = 1;
			layout.marginHeight = DisplayScaling.scaleToDpiY(12);
			layout.marginWidth = DisplayScaling.scaleToDpiX(12);
			layout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
			layout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
			dialogArea.setLayout(layout);
	
			// Create the logo and version text
			CLabel logoLbl = new CLabel(dialogArea, SWT.NONE);
			fordOvalImage = ScaledImage.createDpiScaledImage("ford-oval-small.png");
			VersionInformation versionInfo = new VersionInformation();
			String productLine = Translator.getMessage("fdrs.longProductName");
			String infoText = String.format("%s%n%s%n%s", 
					productLine, versionInfo.getVersionString(), versionInfo.getCopyright());
			logoLbl.setImage(fordOvalImage);
			logoLbl.setText(infoText);
			logoLbl.setFont(fieldLabelFont);
			GridData infoLblGridData = new GridData();
			infoLblGridData.grabExcessHorizontalSpace = true;
			infoLblGridData.horizontalAlignment = SWT.BEGINNING;
			logoLbl.setLayoutData(infoLblGridData);
				
			// Create the About text box
			Browser aboutText = new Browser(dialogArea, SWT.BORDER | SWT.READ_ONLY);
			aboutText.setLayoutData(new GridData(GridData.FILL_BOTH));
			aboutText.setText(Translator.getAboutContent());
			aboutText.setFont(fieldLabelFont);
			aboutText.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
			aboutText.setBackground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_BG_COLOR_1));
	
			GridData gridData = new GridData();
			gridData.grabExcessVerticalSpace = true;
			gridData.grabExcessHorizontalSpace = true;
			gridData.horizontalAlignment = GridData.CENTER;
			
			gridData.widthHint = DisplayScaling.scaleToDpiX(FIELD_LABEL_WIDTH);
			gridData.heightHint = DisplayScaling.scaleToDpiY(FIELD_LABEL_HEIGHT);
			
			aboutText.setLayoutData(gridData);
		}
	}
	
	
	private void createButtonArea() {
		// The button area contains only an OK button.
		createButtonArea(1);
		// The area was created with one slot, so index 0 is the only valid position for this
		// button.
		ButtonWidget okBtn = createButton(0, "fdt.ok");
		okBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent event) {
				dispose();
			}
		});		
	}
	
	
}
