package com.melbevan.fdt.hmi.host.moduletoolbox;

import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.host.popups.DialogPopup;
import com.melbevan.fdt.hmi.host.popups.DialogPopupOptions;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Subclass of {@link DialogPopup} that provides predefined functionality
 * designed to show a report a data problem dialog. This popup shows a prompt
 * message and several custom components on a dialog.
 * 
 */
public class ReportADataProblemPopup extends DialogPopup
{

	private static final int FIELD_LABEL_WIDTH = 350;
	private Text multiLineTextField;
	private ButtonWidget continueButton;

	private int userSelection;

	/**
	 * Constructor.
	 */
	public ReportADataProblemPopup()
	{
		// Dialog width is 500 units scaled to the horizontal DPI, so it keeps its proportions on
		// high-DPI screens.
		super(new ReportADataProblemPopupOptions(), DisplayScaling.scaleToDpiX(500));
	}

	/**
	 * Initializes this dialog's widgets before they are displayed. Creates the
	 * dialog's widgets then packs it and then moves it above the active
	 * application.
	 */
	public void initializeComponents()
	{
		// Content must be built before the button area: updateContinueButtonState reads
		// multiLineTextField, and the modify listener reads continueButton.
		createContent();
		createButtonArea();

		// Packing after all widgets exist sizes the dialog to its content; positioning comes after
		// packing so it uses the final size.
		pack();
		moveAbove(getPopupManager().getRootComposite());
		reposition();
	}

	/**
	 * Creates the dialog's widgets.
	 */
	private void createContent()
	{
		Composite contentsArea = getDialogClientArea().getContentsArea();
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginHeight = DisplayScaling.scaleToDpiY(12);
		layout.marginWidth = DisplayScaling.scaleToDpiX(12);
		layout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
		layout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
		contentsArea.setLayout(layout);

		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = SWT.FILL;
		// A wrapping label needs a width hint, otherwise it computes its size as one unwrapped
		// line.
		gridData.widthHint = DisplayScaling.scaleToDpiX(FIELD_LABEL_WIDTH);

		Label label = new Label(contentsArea, SWT.WRAP);
		label.setText(Translator.getMessage("gvms.report.data.problem.message"));
		label.setFont(this.fieldLabelFont);
		label.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
		label.setLayoutData(gridData);

		multiLineTextField = new Text(contentsArea, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		multiLineTextField.setEditable(true);
		multiLineTextField.setFont(this.fieldLabelFont);
		multiLineTextField.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));

		multiLineTextField.setBackground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FIELD_BG_COLOR_1));

		GridData textGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		// set the height as 3-4 lines of text
		textGridData.heightHint = DisplayScaling.scaleToDpiY(100);
		multiLineTextField.setLayoutData(textGridData);

		// Re-evaluates the Continue button on every edit, so it tracks the text as the user types.
		multiLineTextField.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event)
			{
				updateContinueButtonState();
			}
		});

		label = new Label(contentsArea, SWT.WRAP);
		label.setText(Translator.getMessage("gvms.customer.test.results"));
		label.setFont(this.fieldLabelFont);
		label.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
		GridData labelGridData = new GridData(SWT.LEFT, SWT.TOP, false, false);
		labelGridData.verticalAlignment = SWT.TOP;
		label.setLayoutData(labelGridData);

	}

	/**
	 * Creates the buttonFactory area.
	 */
	protected void createButtonArea()
	{
		// create buttonFactory row
		this.createButtonArea(2);

		// create buttons
		continueButton = createButton(SWT.CENTER, "fdt.continue");
		// Sets the initial state; the text field starts empty, so Continue starts disabled.
		updateContinueButtonState();
		continueButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e)
			{
				// The choice is stored before dispose so that callers can read it once the dialog
				// has closed.
				userSelection = SWT.YES;
				dispose();
			}
		});

		ButtonWidget button = createButton(SWT.CENTER, "fdt.cancel");
		button.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e)
			{
				userSelection = SWT.NO;
				dispose();
			}
		});
	}

	private void updateContinueButtonState()
	{
		// Whitespace-only input counts as empty, so it keeps Continue disabled.
		boolean isEnabled = !multiLineTextField.getText().trim().isEmpty();
		continueButton.setEnabled(isEnabled);
	}

	/**
	 * Stays 0 unless Continue (SWT.YES) or Cancel (SWT.NO) was pressed.
	 */
	public int getUserSelection()
	{
		return userSelection;
	}

	/**
	 * Instances of this private class define the parameters for the
	 * ReportADataProblemPopup. Customizing these options provides an easy way
	 * to modify this popup's look and behavior.
	 * <p>
	 * Title- Enter the title on the dialog box
	 * <p>
	 * HeaderVisible- Whether the header section is visible. The header is
	 * set to Visible.
	 */
	private static final class ReportADataProblemPopupOptions extends DialogPopupOptions
	{

		public ReportADataProblemPopupOptions()
		{
			setTitle(Translator.getMessage("gvms.report.data.problem.popup.title"));
			setHeaderVisible(true);
		}
	}

}
