/*
 * Builds a help window on a JFace title-area dialog. The header shows the program name and a
 * version line, and the body holds credit labels above a tab folder. That folder has a single
 * Introduction tab with a styled, wrapping text widget containing a short usage guide. JFace calls
 * createContents, which builds the dialog area and button bar through the overridden hooks; title
 * and message are set only after that call. The guide is assembled by appending plain and styled
 * pieces in order, and each styled piece takes its range from the text length at the moment it is
 * appended.
 */
package cz.cytefen.maxpr.dialog;

import cz.cytefen.maxpr.util.Resource;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class AboutDialog extends TitleAreaDialog {
	private StyledText contentText;

	public AboutDialog(Shell shell) {
		super(shell);
	}
	
	@Override
	public boolean close() {
		// Only delegates to the JFace close; nothing extra is released here.
		return super.close();
	}
	
	@Override
	protected Control createContents(Composite parent) {
		// The super call must come first, because it creates the title area that setTitle and
		// setMessage below write into.
		Control contents = super.createContents(parent);

		setTitle("Fensaren GUI");
		setMessage("Version " + Resource.getVersion(), IMessageProvider.NONE);
		return contents;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// The base class returns its own composite with dialog margins; the labels and the tab
		// folder become rows of a one-column grid in it.
		Composite composite = (Composite) super.createDialogArea(parent);
		GridLayout layout = new GridLayout();
		layout.marginLeft = 10;
		layout.marginRight = 10;
		composite.setLayout(layout);
		
		{
			Label author = new Label(composite, SWT.READ_ONLY);
			author.setText("Author : Alex Sample");
			Label licence = new Label(composite, SWT.READ_ONLY);
			licence.setText("Licence: Free");
			Label copyright = new Label(composite, SWT.READ_ONLY);
			copyright.setText("Copyright: Alex Sample");
			Label iconsAuthor = new Label(composite, SWT.READ_ONLY);
			iconsAuthor.setText("Icons: https://github.com/pasnox/oxygen-icons-png");
		}
		
		// One GridData that grabs spare space in both directions and fills it, so its owner
		// stretches with the dialog.
		GridData gdt = new GridData();
		gdt.grabExcessVerticalSpace = true;
		gdt.verticalAlignment = SWT.FILL;
		gdt.grabExcessHorizontalSpace = true;
		gdt.horizontalAlignment = SWT.FILL;
		
		{
			TabFolder tabFolder = new TabFolder(composite, SWT.NONE);
			tabFolder.setLayout(new GridLayout());
			tabFolder.setLayoutData(gdt);
			
			{
				TabItem contentTab = new TabItem(tabFolder, SWT.NONE);
				contentTab.setText("Introduction");
				
				// The parent must be the tab folder for TabItem.setControl to accept the widget;
				// wrapping and a vertical scroll bar suit the long guide.
				contentText = new StyledText(tabFolder, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
				contentText.setLayoutData(gdt);
				contentTab.setControl(contentText);
				
				// Filled only after the widget exists and is attached to its tab, once per
				// creation of the dialog area.
				generateContentText();
			}
		}
		
		return composite;
	}

	private void generateContentText() {
		// Pieces are appended strictly in order; plain appends keep the default style, and the
		// styled helpers highlight only the text they add.
		contentText.append("Tool for solving mathematical expressions.\n\n");
		addBoldText(contentText, "INTRODUCTION\n\n");
		addBoldText(contentText, "Simplest example of expression:\n");
		addItalicText(contentText, "sin(0) + 10 / 2\n\n");
		contentText.append("Or only:\n");
		addItalicText(contentText, "10\n");
		contentText.append("which has a result of 10\n\n");
		addBoldText(contentText, "Declare a variable:\n");
		addItalicText(contentText, "x: 5\n");
		contentText.append("Declared variable 'x' with value 5.\n");
		addBoldText(contentText, "and use it:\n");
		addItalicText(contentText, "1 / x\n");
		contentText.append("which has a result of 0.2\n\n");
		contentText.append("Note: it doesn't matter which line is first, both lines could be swapped\n\n");
		addBoldText(contentText, "More complex expression to declare a variable:\n");
		addItalicText(contentText, "a: 5\nb: 1 + a ^ 2\n");
		contentText.append("Variable can contain any expression using other declared variables or even functions.\n\n");
		
		addBoldText(contentText, "Custom function definition\n");
		contentText.append("It's possible to make a custom function to be used in expressions and equations. The name must start with a letter and it can contain any alphanumeric character. When it's same as a predefined function it overrides it.\n");
		addBoldText(contentText, "Example of custom definition of function:\n");
		addItalicText(contentText, "f(a, b): sqrt(a ^ 2 + b ^ 2)\n\n");
		addBoldText(contentText, "and use it:\n");
		addItalicText(contentText, "f(10, 20)\n\n");
		
		addBoldText(contentText, "SUPPORTED OPERATORS\n");
		contentText.append("+, -, *, /, ^\n");
		contentText.append("See also functions because they can also do some action like operators.\n\n");
	}
	
	private void addBoldText(StyledText text, String str) {
		addStyledText(text, str, SWT.BOLD);
	}
	
	private void addItalicText(StyledText text, String str) {
		addStyledText(text, str, SWT.ITALIC);
	}

	private void addStyledText(StyledText text, String str, int fontStyle) {
		// The start is the length before appending, so the range covers exactly the new
		// characters: with 10 characters present and a 5-character str, the range is offset 10,
		// length 5.
		int start = text.getText().length();
		text.append(str);
		StyleRange styleRange = new StyleRange();
		styleRange.start = start;
		styleRange.length = str.length();
		styleRange.fontStyle = fontStyle;
		// setStyleRange styles only that span, so earlier bold or italic runs stay as they were.
		text.setStyleRange(styleRange);
	}
	
	//Override to avoid the Cancel button
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Passing true makes OK the default button, so Enter also closes the dialog.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,true);
	}

	//Override to set the desired initial size of the dialog
	@Override
	protected Point getInitialSize() {
		// Width 600 and height 800 pixels, used only as the starting size.
		return new Point(600, 800);
	}
}
