/*
 * Shows, for each supplied library, the functions and constants it provides as formatted text in a
 * tab folder, with one tab per nonempty kind. The library list comes in through the constructor
 * and is read twice. createContents reads it to add a note to the header when the first embedded
 * library has no functions, and createDialogArea reads it to build the tabs. Each tab is filled by
 * a generator that sorts that library's entry list in place, then appends a bold heading per entry
 * followed by plain description text. Styled runs are positioned from the current text length, so
 * all appends to one widget must happen in order.
 */
package cz.cytefen.maxpr.dialog;

import cz.cytefen.mexpr.util.classutil.ConstantSupplierClassInfo;
import cz.cytefen.mexpr.util.classutil.FunctionalSupplierClassInfo;
import cz.cytefen.mexpr.util.classutil.SupplierInfos;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.fensaren.core.SuppliersLibrary;

public class FuncsDialog extends TitleAreaDialog {
	/**
	 * The list itself is only read, but the generators below sort each library's own function and
	 * constant lists in place.
	 */
	private List<SuppliersLibrary> libraryInfos;
	
	public FuncsDialog(Shell shell, List<SuppliersLibrary> libraryInfos) {
		super(shell);
		this.libraryInfos = libraryInfos;
	}
	
	@Override
	public boolean close() {
		return super.close();
	}
	
	@Override
	protected Control createContents(Composite parent) {
		Control contents = super.createContents(parent);

		setTitle("Custom Functions and Constants");
		String warn = "";
		// Only the first library flagged embedded is examined; with no embedded library the
		// message gets no note.
		Optional<SuppliersLibrary> findFirst = libraryInfos.stream().filter(li -> li.embedded).findFirst();
		if (findFirst.isPresent()) {
			SuppliersLibrary suppliersLibrary = findFirst.get();
			// An embedded library whose function list is empty gets the note about the @wp
			// directive appended to the message.
			if (suppliersLibrary.supplierInfos.funcInfos.size() == 0) {
				warn = " Note: the predefined functions are disabled with @wp directive";
			}
		}
		setMessage("Functions and constant present in jar files inside the lib directory or as includes in editor." + warn, IMessageProvider.NONE);
		return contents;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		GridLayout layout = new GridLayout();
		layout.marginLeft = 10;
		layout.marginRight = 10;
		composite.setLayout(layout);
		
		GridData gdt = new GridData();
		gdt.grabExcessVerticalSpace = true;
		gdt.verticalAlignment = SWT.FILL;
		gdt.grabExcessHorizontalSpace = true;
		gdt.horizontalAlignment = SWT.FILL;
		
		{
			TabFolder tabFolder = new TabFolder(composite, SWT.NONE);
			tabFolder.setLayout(new GridLayout());
			// Separate layout data from gdt, with a 200-pixel width hint; the fields set after
			// setLayoutData change the same object the folder holds, so they still take effect at
			// layout.
			GridData gridData = new GridData();
			gridData.widthHint = 200;
			tabFolder.setLayoutData(gridData);
			gridData.grabExcessVerticalSpace = true;
			gridData.verticalAlignment = SWT.FILL;
			gridData.grabExcessHorizontalSpace = true;
			gridData.horizontalAlignment = SWT.FILL;
			// Tabs follow the library order, with funcs before consts for each library; a library
			// with neither kind adds no tab, so an all-empty list leaves the folder empty.
			for (SuppliersLibrary suppliersLibrary : libraryInfos) {
				if (suppliersLibrary.supplierInfos.funcInfos.size() > 0) {
					TabItem functionsTab = new TabItem(tabFolder, SWT.NONE);
					functionsTab.setText(suppliersLibrary.name + " funcs");
					
					// Parented to the tab folder so that setControl accepts it; every text widget
					// in this loop shares the one gridData instance.
					StyledText functionsText = new StyledText(tabFolder, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
					functionsText.setLayoutData(gridData);
					functionsTab.setControl(functionsText);
					
					generateFunctionsText(functionsText, suppliersLibrary);
				}

				if (suppliersLibrary.supplierInfos.consInfos.size() > 0) {
					TabItem constantsTab = new TabItem(tabFolder, SWT.NONE);
					constantsTab.setText(suppliersLibrary.name + " consts");
					
					StyledText constantsText = new StyledText(tabFolder, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
					constantsText.setLayoutData(gridData);
					constantsTab.setControl(constantsText);
					
					generateConstantsText(constantsText, suppliersLibrary);
				}				
			}
		}
		
		return composite;
	}

	private void generateFunctionsText(StyledText functionsText, SuppliersLibrary suppliersLibrary) {
		SupplierInfos supplierInfos = suppliersLibrary.supplierInfos;
		List<FunctionalSupplierClassInfo> functionalSupplierClassInfos = supplierInfos.funcInfos;
		addBoldText(functionsText, suppliersLibrary.name + " Functions" + "\n\n");
		// Sorts the library's own list in place by the entry type's natural order, so the sorted
		// order stays in supplierInfos after the dialog closes.
		Collections.sort(functionalSupplierClassInfos);
		for (FunctionalSupplierClassInfo supplierClassInfo : functionalSupplierClassInfos) {
			String functionName = supplierClassInfo.functionName;
			// Name and return type form one bold run; the description follows on the same line,
			// then the syntax text from getSyntaxesString on its own line.
			addBoldText(functionsText, functionName + ": " + supplierClassInfo.returnType);
			functionsText.append(" - ");
			functionsText.append(supplierClassInfo.functionDescription);
			functionsText.append("\n");
			functionsText.append(supplierClassInfo.getSyntaxesString());
			functionsText.append("\n");
		}
	}
	
	private void generateConstantsText(StyledText constantsText, SuppliersLibrary suppliersLibrary) {
		SupplierInfos supplierInfos = suppliersLibrary.supplierInfos;
		List<ConstantSupplierClassInfo> constantSupplierClassInfos = supplierInfos.consInfos;
		addBoldText(constantsText, suppliersLibrary.name + " Constants" + "\n\n");
		// Same in-place sort as for functions, applied to the constants list.
		Collections.sort(constantSupplierClassInfos);
		for (ConstantSupplierClassInfo supplierClassInfo : constantSupplierClassInfos) {
			String constantName = supplierClassInfo.constantName;
			// Only the name is bold; the colon and description are appended plainly on the same
			// line.
			addBoldText(constantsText, constantName);
			constantsText.append(": ");
			constantsText.append(supplierClassInfo.constantDescription);
			constantsText.append("\n");
		}
	}
	
	private void addBoldText(StyledText text, String str) {
		addStyledText(text, str, SWT.BOLD);
	}
	
	private void addItalicText(StyledText text, String str) {
		addStyledText(text, str, SWT.ITALIC);
	}

	private void addStyledText(StyledText text, String str, int fontStyle) {
		// The length before appending marks where the new run starts: with 20 characters present
		// and str "abc", the range is offset 20, length 3.
		int start = text.getText().length();
		text.append(str);
		StyleRange styleRange = new StyleRange();
		styleRange.start = start;
		styleRange.length = str.length();
		styleRange.fontStyle = fontStyle;
		text.setStyleRange(styleRange);
	}
	
	//Override to avoid the Cancel button
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// OK is the only button and the default one.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,true);
	}

	//Override to set the desired initial size of the dialog
	@Override
	protected Point getInitialSize() {
		return new Point(600, 800);
	}

	@Override
	protected boolean isResizable() {
		// Resizable so the wrapped tab text can be read at larger sizes; 600 by 800 is only the
		// starting size.
		return true;
	}
}
