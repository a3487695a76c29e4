/*
 * Lets the user pick a function or constant from all supplied libraries and inserts its name into
 * the caller's StyledText, at the caret or over the current selection. createDialogArea builds a
 * filter field above a four-column check table. generateFunctionsAndCons fills that table from the
 * libraries and runs again after each key release in the filter. Each row carries a FuncOrCons as
 * its data. Ticking a row's check box edits the editor text, asks the main window to recompute
 * through updateSolution, and then closes the dialog. Rows from all libraries are merged and
 * sorted by name.
 */
package cz.cytefen.maxpr.dialog;

import cz.cytefen.maxpr.FensarenGui;
import cz.cytefen.mexpr.util.classutil.ConstantSupplierClassInfo;
import cz.cytefen.mexpr.util.classutil.FunctionalSupplierClassInfo;
import cz.cytefen.mexpr.util.classutil.SupplierInfos;
import cz.cytefen.swt.util.Create;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.fensaren.core.SuppliersLibrary;

public class ProposalDialog extends TitleAreaDialog {
	private List<SuppliersLibrary> libraryInfos;
	private Table table;
	/**
	 * The editor text that receives inserted names; it belongs to the caller and is edited
	 * directly from the check listener.
	 */
	private StyledText styledText;
	private Text searchText;
	/**
	 * Used only to request a recomputation after an insertion.
	 */
	private FensarenGui fensarenGui;
	
	public ProposalDialog(Shell shell, List<SuppliersLibrary> libraryInfos, StyledText styledText, FensarenGui fensarenGui) {
		super(shell);
		this.libraryInfos = libraryInfos;
		this.styledText = styledText;
		this.fensarenGui = fensarenGui;
	}

	@Override
	public boolean close() {
		return super.close();
	}

	@Override
	protected Control createContents(Composite parent) {
		Control contents = super.createContents(parent);

		setTitle("Proposals");
		setMessage("Select function or constant to be inserted", IMessageProvider.NONE);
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
			// A two-column row for the label and filter field, with vertical grabbing turned off
			// so the table below can take the spare height.
			Composite searchComp = FensarenGui.createGridCompositeIntoGridComposite(composite, 2, gridData -> gridData.grabExcessVerticalSpace = false, false);
			Create.label(searchComp, "Filter:");
			searchText = Create.text(searchComp, "", text -> text.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false)));
			// Every key release rebuilds the whole table from the filter text.
			searchText.addKeyListener(KeyListener.keyReleasedAdapter(e -> generateFunctionsAndCons()));
		}
		{
			// SWT.CHECK puts a check box in the first column, and toggling it is the only event
			// the selection listener acts on.
			table = new Table(composite, SWT.CHECK | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
			table.setLinesVisible(true);
			table.setHeaderVisible(true);

			table.addSelectionListener(new SelectionListener() {
				@Override
				public void widgetSelected(SelectionEvent event) {
					// Plain row selection arrives with a different detail value and is ignored.
					if (event.detail == SWT.CHECK) {
						Widget item = event.item;
						FuncOrCons foc = (FuncOrCons) item.getData();
						// Start and length come in pairs; only the first pair is used, so with
						// several ranges only the first is replaced.
						int[] selectionRanges = styledText.getSelectionRanges();
						if (foc.functionalSupplierClassInfo != null) {
							// A nonempty selection is replaced by the bare function name, with no
							// parentheses added.
							if (selectionRanges[1] > 0) {
								styledText.replaceTextRange(selectionRanges[0], selectionRanges[1], foc.name);
							} else {
								// With an empty selection, insert leaves the caret where it was,
								// so the caret is then moved past the name and the opening
								// parenthesis. For sin with the caret at 10, sin() goes in at 10
								// and the caret is set to 10 + 3 + 1 = 14, between the
								// parentheses.
								styledText.insert(foc.name + "()");
								styledText.setSelection(styledText.getCaretOffset() + foc.name.length() + 1);
							}
						} else if (foc.constantSupplierClassInfo != null) {
							if (selectionRanges[1] > 0) {
								styledText.replaceTextRange(selectionRanges[0], selectionRanges[1], foc.name);
							} else {
								// Constants get no parentheses, so the caret is moved to just
								// after the name.
								styledText.insert(foc.name);
								styledText.setSelection(styledText.getCaretOffset() + foc.name.length());
							}
						}
						// Recompute before closing; after close the dialog's widgets must not be
						// used.
						fensarenGui.updateSolution();
						close();
					}
				}
				
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
	
				}
			});
			table.addMouseListener(new MouseListener() {
				@Override
				public void mouseUp(MouseEvent e) {
				
				}
				
				@Override
				public void mouseDown(MouseEvent e) {
				
				}
				
				@Override
				public void mouseDoubleClick(MouseEvent e) {
					int[] selectionIndices = table.getSelectionIndices();
					if (selectionIndices.length > 0) {
						
					}
				}
			});
			
			// Column 0 shows only the check box, because rows never set text in it.
			TableColumn useColumn = new TableColumn(table, SWT.CENTER);
			useColumn.setText("Use");
			useColumn.setWidth(50);
			useColumn.setResizable(true);
			useColumn.setAlignment(SWT.LEFT);
			useColumn.setToolTipText("Press to insert text");
			TableColumn nameColumn = new TableColumn(table, SWT.CENTER);
			nameColumn.setText("Name");
			nameColumn.setWidth(80);
			nameColumn.setResizable(true);
			nameColumn.setAlignment(SWT.LEFT);
			TableColumn descriptionColumn = new TableColumn(table, SWT.CENTER);
			descriptionColumn.setText("Description");
			descriptionColumn.setWidth(250);
			descriptionColumn.setResizable(true);
			descriptionColumn.setAlignment(SWT.LEFT);
			TableColumn signatureColumn = new TableColumn(table, SWT.CENTER);
			signatureColumn.setText("Signature");
			signatureColumn.setWidth(150);
			signatureColumn.setResizable(true);
			signatureColumn.setAlignment(SWT.LEFT);
			
			
			table.setLayoutData(gdt);
			
			// First fill with an empty filter, which lists every entry of every library.
			generateFunctionsAndCons();
		}
		
		return composite;
	}
	
	private void generateFunctionsAndCons() {
		// Clearing first keeps repeated calls from stacking duplicate rows.
		table.removeAll();

		// A filter that is blank after trimming becomes null, which means no filtering. Otherwise
		// it is lower-cased so matching ignores case: " SIN " matches sin and Sinh, and any
		// description containing sin.
		String text = searchText.getText().trim().length() > 0 ? searchText.getText().trim().toLowerCase() : null;

		List<FuncOrCons> list = new ArrayList<>();

		for (SuppliersLibrary suppliersLibrary : libraryInfos) {
			SupplierInfos supplierInfos = suppliersLibrary.supplierInfos;
			List<FunctionalSupplierClassInfo> functionalSupplierClassInfos = supplierInfos.funcInfos;
			List<ConstantSupplierClassInfo> consInfos = supplierInfos.consInfos;
			for (FunctionalSupplierClassInfo supplierClassInfo : functionalSupplierClassInfos) {
				if (text != null) {
					boolean found = false;
					// An entry passes if the filter is a substring of its name or of its
					// description; with a null description it can match only by name.
					if (supplierClassInfo.functionName.toLowerCase().contains(text)) {
						found = true;
					}
					if (supplierClassInfo.functionDescription != null && supplierClassInfo.functionDescription.toLowerCase().contains(text)) {
						found = true;
					}
					if (!found) {
						continue;
					}
				}
				FuncOrCons foc = new FuncOrCons();
				foc.name = supplierClassInfo.functionName;
				foc.functionalSupplierClassInfo = supplierClassInfo;
				list.add(foc);
			}
			for (ConstantSupplierClassInfo constantSupplierClassInfo : consInfos) {
				if (text != null) {
					boolean found = false;
					if (constantSupplierClassInfo.constantName.toLowerCase().contains(text)) {
						found = true;
					}
					if (constantSupplierClassInfo.constantDescription != null && constantSupplierClassInfo.constantDescription.toLowerCase().contains(text)) {
						found = true;
					}
					if (!found) {
						continue;
					}
				}
				
				FuncOrCons foc = new FuncOrCons();
				foc.name = constantSupplierClassInfo.constantName;
				foc.constantSupplierClassInfo = constantSupplierClassInfo;
				list.add(foc);
			}
		}

		// One sort by name across all libraries, so entries are interleaved rather than grouped by
		// library; the sort is stable, so equal names keep library order.
		Collections.sort(list);
		
		for (FuncOrCons funcOrCons : list) {
			TableItem tableItem = new TableItem(table, SWT.NONE);
			// Text goes into columns 1 to 3, and the FuncOrCons is stored as item data for the
			// check listener to read back.
			tableItem.setText(1, funcOrCons.name);
			tableItem.setData(funcOrCons);
			if (funcOrCons.functionalSupplierClassInfo != null) {
				if (funcOrCons.functionalSupplierClassInfo.functionDescription != null) {
					tableItem.setText(2, funcOrCons.functionalSupplierClassInfo.functionDescription);
				}
				// Only functions fill the Signature column; constant rows leave it empty.
				tableItem.setText(3, funcOrCons.functionalSupplierClassInfo.getSyntaxesString());
			} else if (funcOrCons.constantSupplierClassInfo != null) {
				if (funcOrCons.constantSupplierClassInfo.constantDescription != null) {
					tableItem.setText(2, funcOrCons.constantSupplierClassInfo.constantDescription);
				}
			}
		}
	}
	
	/**
	 * A row entry built by generateFunctionsAndCons with a name and exactly one of the two info
	 * references; whichever is non-null decides whether insertion adds parentheses.
	 */
	public static class FuncOrCons implements Comparable<FuncOrCons> {
		public String name;
		public FunctionalSupplierClassInfo functionalSupplierClassInfo;
		public ConstantSupplierClassInfo constantSupplierClassInfo;

		@Override
		public int compareTo(FuncOrCons o) {
			// String.compareTo is case-sensitive, so uppercase sorts first: Pi comes before e
			// because 'P' is 80 and 'e' is 101.
			return name.compareTo(o.name);
		}
	}

	// Override to avoid the Cancel button
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The single button carries the cancel id with a Close label, so it dismisses the dialog
		// without inserting anything.
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, true);
	}

	// Override to set the desired initial size of the dialog
	@Override
	protected Point getInitialSize() {
		return new Point(600, 800);
	}

	@Override
	protected boolean isResizable() {
		// Resizable so the wide table can be enlarged beyond the 600 by 800 starting size.
		return true;
	}
}
