/*
 * Builds the main window, with an editable text area for expressions and definitions above a
 * read-only result area. Each key release that types a character marks the text dirty and passes
 * the whole text to an executor as a new GuiExpressionRunnable, cancelling the previous one.
 * Results come back through the AppendableResult methods, which post to the UI thread with
 * asyncExec. Files are loaded from the Open button, a file drop or an initial filename, and are
 * saved with the Save and Save As buttons. The dirty flag makes New, Open and close ask before
 * discarding. The constructor creates the shared SourcesEvaluator, and setInitialFilename must be
 * called before open because createContents reads it.
 */
package cz.cytefen.maxpr;

import cz.cytefen.config.AppConfig;
import cz.cytefen.config.ConfigStore;
import cz.cytefen.maxpr.dialog.AboutDialog;
import cz.cytefen.maxpr.dialog.FuncsDialog;
import cz.cytefen.maxpr.dialog.ProposalDialog;
import cz.cytefen.maxpr.dialog.SettingsDialog;
import cz.cytefen.maxpr.util.StyleRangesScanner;
import cz.cytefen.mexpr.exception.ParseExpressionException;
import cz.cytefen.mexpr.exception.run.EvaluateException;
import cz.cytefen.os.AppHelper;
import cz.cytefen.os.PlatformType;
import cz.cytefen.swt.image.ImageUtil;
import cz.cytefen.swt.key.KeyLogger;
import cz.cytefen.swt.key.MouseLogger;
import cz.cytefen.swt.status.StatusUtil;
import cz.cytefen.swt.util.SMessage;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Consumer;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ExtendedModifyEvent;
import org.eclipse.swt.custom.ExtendedModifyListener;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.fensaren.core.SourcesEvaluator;
import org.fensaren.core.SuppliersLibrary;
import org.fensaren.core.exception.UnableReadFileException;
import org.fensaren.core.util.ExceptionFensarenMessage;
import org.fensaren.util.PathsUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements AppendableResult because each GuiExpressionRunnable receives this window and reports
 * its output through clearResults and appendResult.
 */
public class FensarenGui extends ApplicationWindow implements AppendableResult {
    private static final Logger LOGGER = LoggerFactory.getLogger(FensarenGui.class);

    /**
     * Read-only output area; the evaluation callbacks write to it only through asyncExec, and
     * updateSolution writes to it directly when submitting fails.
     */
    private StyledText resultStyledText;

    /**
     * Runnable for calculating result.
     */
    private GuiExpressionRunnable guiExpressionRunnable;

    /**
     * Interrupts the current runnable and cancels its future; it does not touch the editor text.
     */
    private Button stopButton;

    /**
     * True from the first key release that types a character until New, Save, Save As or a load;
     * it controls the discard prompt and the " *" title suffix.
     */
    private boolean dirtyLarge;

    /**
     * Editor whose whole text is the single source in every evaluation, proposal and functions
     * lookup.
     */
    private StyledText defLargeStyledText;

    /**
     * Full filename of currently opened file.
     */
    private String filename;

    /**
     * Arrow keys are listed explicitly so that moving the caret never marks the text dirty or
     * starts an evaluation.
     */
    private static final int KEY_CODE_UP = SWT.ARROW_UP;
    private static final int KEY_CODE_DOWN = SWT.ARROW_DOWN;
    private static final int KEY_CODE_LEFT = SWT.ARROW_LEFT;
    private static final int KEY_CODE_RIGHT = SWT.ARROW_RIGHT;

    /**
     * Set before the window opens, read once in createContents, and reset to null only after the
     * file loads.
     */
    private String initialFilename;

    /**
     * Passed unchanged into every GuiExpressionRunnable created in doCalcThread.
     */
    private Integer significantFiguresPrecision = null;
    
    /**
     * Each evaluation runs on a thread from this pool, so the UI thread never waits for a result;
     * shutdownNow in close stops it.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();
    
    /**
     * Future of the latest submission; it is cancelled with interruption before the next
     * submission, on Stop and on close.
     */
    private Future<?> lastFuture = null;
    
    /**
     * Shared by the startup thread, every evaluation, the Ctrl+Space proposals and the functions
     * dialog.
     */
    private SourcesEvaluator sourcesEvaluator;

    /**
     * The menu bar and status line are registered here, before open, so that JFace builds them
     * when it creates the shell.
     */
    FensarenGui() {
        super(null);
        LOGGER.info("Opened maxpression");
        addMenuBar();
        addStatusLine();
        sourcesEvaluator = createSourcesEvaluator();
        // After a one-second sleep, asks the evaluator for the library infos of one empty source
        // and discards them. An interrupt during the sleep ends the thread before the call, and
        // UnableReadFileException is swallowed.
        new Thread(() -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                return;
            }
            try {
                sourcesEvaluator.extractLibraryInfos(List.of(""));
            } catch (UnableReadFileException e) {
                //ignore empty file
            }
        }).start();
    }

    /**
     * Lays out a vertical sash with the editor group on top and the results below, then adds the
     * file drop target, the deferred initial load and a Ctrl+Space filter for the whole display.
     */
    protected Control createContents(Composite parent) {
        KeyLogger.init();
        MouseLogger.init();

        initImages();
        getShell().setText("Fensaren-Gui");

        FontRegistry fontRegistry = JFaceResources.getFontRegistry();
        // Both text areas share the "outputFont" entry: Monospace 10 on Linux and Consolas 10 on
        // every other platform.
        if (AppHelper.getPlatform() == PlatformType.LINUX) {
            fontRegistry.put("outputFont", new FontData[] {new FontData("Monospace", 10, SWT.NORMAL)});
        } else {
            fontRegistry.put("outputFont", new FontData[] {new FontData("Consolas", 10, SWT.NORMAL)});
        }

        SashForm contentComposite = new SashForm(parent, SWT.VERTICAL);

        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        contentComposite.setLayout(gridLayout);

        GridData sashLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
        contentComposite.setLayoutData(sashLayoutData);

        Group expressionsGroup = new Group(contentComposite, SWT.NONE);
        expressionsGroup.setText("Text");
        expressionsGroup.setToolTipText("Section for mathematical expressions, like 10/3; sin(x), or definitions like a:10; f(x):x*x");
        
        GridData data = new GridData();
        data.horizontalAlignment = SWT.FILL;
        data.verticalAlignment = SWT.FILL;
        data.grabExcessVerticalSpace = true;
        expressionsGroup.setLayoutData(data);

        expressionsGroup.setLayout(new GridLayout(2, false));

        defLargeStyledText = new StyledText(expressionsGroup, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        defLargeStyledText.setMargins(5, 5, 5, 5);
        defLargeStyledText.setFont(fontRegistry.get("outputFont"));
        defLargeStyledText.setText("");
        defLargeStyledText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Typing is the only thing that starts an evaluation; setText raises no key event, so code
        // that calls setText must call updateSolution itself.
        defLargeStyledText.addKeyListener(new KeyListener() {

            @Override
            public void keyReleased(KeyEvent event) {
                // Ctrl+A returns before the dirty check, so selecting all neither marks the text
                // dirty nor re-evaluates.
                if ((event.stateMask & SWT.CTRL) == SWT.CTRL && event.keyCode == 'a') {
                    defLargeStyledText.selectAll();
                    event.doit = false;
                    return;
                }
                // Releasing Shift gives character 0 and does nothing; releasing '3' or Backspace
                // gives a non-zero character, which marks the text dirty and re-evaluates.
                if (event.keyCode == KEY_CODE_DOWN || event.keyCode == KEY_CODE_UP || event.keyCode == KEY_CODE_LEFT || event.keyCode == KEY_CODE_RIGHT || event.character == 0) {
                    //arrow keys and other keys without a character (Shift, Ctrl, Home, End) don't change the text
                } else {
                    setDirtyLarge();
                    updateSolution();
                }
            }

            @Override
            public void keyPressed(KeyEvent event) {
            }
        });
        // Runs after every change, including setText, and rescans the whole text. It replaces
        // every style range from offset 0 to the full length, so no highlight keeps an old offset.
        defLargeStyledText.addExtendedModifyListener(new ExtendedModifyListener() {
            
            @Override
            public void modifyText(ExtendedModifyEvent event) {
                List<StyleRange> ranges = StyleRangesScanner.getStyleRanges(defLargeStyledText.getText());
                defLargeStyledText.replaceStyleRanges(0, defLargeStyledText.getText().length(), ranges.toArray(new StyleRange[ranges.size()]));
            }
        });

        // Button column beside the editor; it does not grab horizontal space, so the editor takes
        // the extra width.
        Composite rightDefLargeComposite = createGridCompositeIntoGridComposite(expressionsGroup, 1, gridData -> 
            gridData.grabExcessHorizontalSpace = false, false);
        
        // New: after an accepted discard prompt it forgets the filename, empties the editor,
        // resets the title to "" and re-evaluates, because setText raised no key event.
        button(rightDefLargeComposite, button -> button.addSelectionListener(new SelectionListener() {
            
            @Override
            public void widgetSelected(SelectionEvent selectionEvent) {
                if (dirtyLarge) {
                    boolean ok = discardDialog();
                    if (!ok) {
                        return;
                    }
                }
                filename = null;
                defLargeStyledText.setText("");
                unsetDirtyLarge();
                updateSolution();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent selectionEvent) {
            }
        }), SWT.MULTI, "new", "New Calculations");
        
        // Open: asks before discarding, offers only *.mik files, and passes the chosen path to
        // loadLarge. Errors go to SMessage.withErrorStatus, and a cancelled dialog returns null,
        // which does nothing.
        button(rightDefLargeComposite, button -> button.addSelectionListener(new SelectionListener() {
            
            @Override
            public void widgetSelected(SelectionEvent selectionEvent) {
                if (dirtyLarge) {
                    boolean ok = discardDialog();
                    if (!ok) {
                        return;
                    }
                }
                FileDialog fd = new FileDialog(FensarenGui.this.getShell(), SWT.OPEN | SWT.MULTI);
                fd.setText("Image Files to Open");
                String[] filterExt = { "*.mik" };
                fd.setFilterExtensions(filterExt);
                String path = fd.open();
                if (path != null) {
                    SMessage.withErrorStatus(() -> loadLarge(path));
                }
                
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent selectionEvent) {
            }
        }), SWT.MULTI, "folder", "Open File");
        
        // Save: writes to the current filename, or asks for one when there is none; a cancelled
        // dialog leaves null and aborts.
        button(rightDefLargeComposite, button -> button.addSelectionListener(new SelectionListener() {
            
            @Override
            public void widgetSelected(SelectionEvent selectionEvent) {
                if (filename == null) {
                    // The chosen name is stored before writing, so it stays as the filename even
                    // if the write then fails.
                    filename = getSaveName();
                }
                if (filename == null) {
                    return;
                }
                SMessage.withErrorStatus(() -> {
                    // Writes the full editor text, and clears the dirty flag only after the write
                    // succeeds; unsetDirtyLarge then sets the title to the filename.
                    Files.writeString(Paths.get(filename), defLargeStyledText.getText());
                    setStatus("Saved to " + filename);
                    unsetDirtyLarge();
                });
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent selectionEvent) {
            }
        }), SWT.MULTI, "save", "Save Current File");
        
        // Save As: always asks for a name, and changes filename only after the write succeeds.
        button(rightDefLargeComposite, button -> button.addSelectionListener(new SelectionListener() {
            
            @Override
            public void widgetSelected(SelectionEvent selectionEvent) {
                String newFilename = getSaveName();
                if (newFilename == null) {
                    return;
                }
                SMessage.withErrorStatus(() -> {
                    Files.writeString(Paths.get(newFilename), defLargeStyledText.getText());
                    setStatus("Saved to " + newFilename);
                    filename = newFilename;
                    unsetDirtyLarge();
                });
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent selectionEvent) {
            }
        }), SWT.MULTI, "saveAs", "Save As Another File");
        
        // Popup menu that the menu button opens just below itself.
        Menu popupMenu = new Menu(rightDefLargeComposite);
        
        Button menuButton = button(rightDefLargeComposite, button -> button.addSelectionListener(
        new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                    // The button's bottom-left corner is in the parent's coordinates;
                    // Menu.setLocation needs display coordinates, so toDisplay converts it. For
                    // example, x 0, y 120 and height 30 give parent point (0, 150).
                    Rectangle bounds = button.getBounds();
                    Point point = button.getParent().toDisplay(bounds.x, bounds.y + bounds.height);
                    popupMenu.setLocation(point);
                    popupMenu.setVisible(true);
            }
        }), SWT.MULTI, "menu", "Menu");
        
        // Fills the popup with its items and also attaches it to the button as its context menu.
        doMenu(popupMenu, menuButton);

        // Result row with two columns: the output text and the Stop button column. It does not
        // grab vertical space, so the sash weights decide its height.
        Composite resultComposite = createGridCompositeIntoGridComposite(contentComposite, 2, gridData -> {
            gridData.grabExcessVerticalSpace = false;
            gridData.verticalAlignment = SWT.FILL;
        }, false);

        // Wraps and scrolls vertically only; it shows "Result" until the first evaluation clears
        // it.
        resultStyledText = new StyledText(resultComposite, SWT.READ_ONLY | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP | SWT.BORDER);
        resultStyledText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
        resultStyledText.setMargins(5, 5, 5, 5);
        resultStyledText.setFont(fontRegistry.get("outputFont"));
        resultStyledText.setText("Result");
        data = new GridData();
        // Starting height of 150 pixels for the output.
        data.heightHint = 150;
        data.horizontalAlignment = SWT.FILL;
        data.verticalAlignment = SWT.FILL;
        data.grabExcessHorizontalSpace = true;
        resultStyledText.setLayoutData(data);
        // Ctrl+A only selects all here, because the widget is read-only.
        resultStyledText.addKeyListener(new KeyListener() {
            
            @Override
            public void keyReleased(KeyEvent e) {
                if ((e.stateMask & SWT.CTRL) == SWT.CTRL && e.keyCode == 'a') {
                    resultStyledText.selectAll();
                }
            }
            
            @Override
            public void keyPressed(KeyEvent e) {
            }
        });


        Composite rightResultComposite = createGridCompositeIntoGridComposite(resultComposite, 1, gridData -> 
            gridData.grabExcessHorizontalSpace = false, false);
        
        stopButton = new Button(rightResultComposite, SWT.NONE);
        stopButton.setImage(ImageUtil.get("cancel"));
        stopButton.setToolTipText("Stop Evaluation");
        stopButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Does nothing before the first evaluation has been submitted; after that it
                // interrupts the runnable, cancels its future with interruption and reports
                // "Stopped".
                if (guiExpressionRunnable != null) {
                    guiExpressionRunnable.interrupt();
                    if (lastFuture != null) {
                        lastFuture.cancel(true);
                    }
                    setStatus("Stopped");
                }
            }
        });

        // The drop target covers the whole shell and accepts only files; when several files are
        // dropped, only the first is loaded.
        DropTarget dropTarget = new DropTarget(getShell(), DND.DROP_COPY | DND.DROP_MOVE);
        dropTarget.setTransfer(new Transfer[] {FileTransfer.getInstance()});
        dropTarget.addDropListener(new DropTargetAdapter() {
            @Override
            public void drop(DropTargetEvent event) {
                Object data = event.data;
                if (data instanceof String[]) {
                    String[] strs = (String[]) data;
                    if (strs.length > 0) {
                        SMessage.withErrorStatus(() -> loadLarge(strs[0]));
                    }
                }
            }
        });
        
        if (initialFilename != null) {
            // Deferred with asyncExec so that loadLarge runs after createContents has returned and
            // the shell exists. If the load fails, initialFilename is left set.
            getShell().getDisplay().asyncExec(() -> {
                SMessage.withErrorStatus(() -> {
                    loadLarge(initialFilename);
                    initialFilename = null;
                });
            });
        }
        
        // Gives 60 parts of the height to the editor and 40 to the results; it needs both children
        // to exist.
        contentComposite.setWeights(new int[] {60, 40});
        
        Display current = Display.getCurrent();
        // A display filter sees KeyDown before any widget, so Ctrl+Space opens proposals wherever
        // the focus is.
        current.addFilter(SWT.KeyDown, new Listener() {
           
            @Override
            public void handleEvent(Event event) {
                if ((event.stateMask & SWT.CTRL) == SWT.CTRL && event.keyCode == ' ') {
                    List<SuppliersLibrary> libraryInfos = null;
                    try {
                        // Library infos are taken with the current text as a source. If that text
                        // cannot be read, they are taken again with no sources, and a failure then
                        // becomes an IllegalStateException.
                        libraryInfos = sourcesEvaluator.extractLibraryInfos(List.of(defLargeStyledText.getText()));
                    } catch (UnableReadFileException e1) { //fall back to libraries without the current text
                        try {
                            libraryInfos = sourcesEvaluator.extractLibraryInfos(List.of());
                        } catch (UnableReadFileException e) {
                            throw new IllegalStateException("Exception although no source provided", e);
                        }
                    }
                    // The dialog gets the editor and this window so it can act on the text.
                    new ProposalDialog(getShell(), libraryInfos, defLargeStyledText, FensarenGui.this).open();
                }
            }
        });

        return contentComposite;
    }

    /**
     * Adds Settings, About, and Functions and Constants to the popup menu, attaches the popup to
     * the menu button, and then puts the focus in the editor.
     */
    private void doMenu(Menu popupMenu, Button menuButton) {
        MenuItem settingsItem = new MenuItem(popupMenu, SWT.CASCADE);
        settingsItem.setText("Settings");
        settingsItem.setImage(ImageUtil.get("configure"));
        applyMenuAction(settingsItem, () -> new SettingsDialog(getShell()).open());
        
        MenuItem aboutItem = new MenuItem(popupMenu, SWT.NONE);
        aboutItem.setText("About");
        applyMenuAction(aboutItem, () -> new AboutDialog(getShell()).open());
        aboutItem.setImage(ImageUtil.get("help"));
        
        MenuItem funcsItem = new MenuItem(popupMenu, SWT.NONE);
        funcsItem.setText("Functions and Constants");
        // Uses the same fallback as Ctrl+Space; an exception from building or opening FuncsDialog
        // goes to the status line instead of leaving the handler.
        applyMenuAction(funcsItem, () -> {
            List<SuppliersLibrary> libraryInfos = null;
            try {
                libraryInfos = sourcesEvaluator.extractLibraryInfos(List.of(defLargeStyledText.getText()));
            } catch (UnableReadFileException e1) { //fall back to libraries without the current text
                try {
                    libraryInfos = sourcesEvaluator.extractLibraryInfos(List.of());
                } catch (UnableReadFileException e) {
                    throw new IllegalStateException("Exception although no source provided", e);
                }
            }
            try {
                new FuncsDialog(getShell(), libraryInfos).open();
            } catch (Exception e) {
                setStatus(ExceptionFensarenMessage.getCombinedMessage(e));
            }
        });
        
        menuButton.setMenu(popupMenu);      
        //we want to have focus to text panel
        defLargeStyledText.setFocus();
    }    

    /**
     * Wraps a Runnable as a menu selection listener and ignores default selection.
     */
    private void applyMenuAction(MenuItem item, Runnable runnable) {
        item.addSelectionListener(new SelectionListener() {
            
            @Override
            public void widgetSelected(SelectionEvent selectionEvent) {
                runnable.run();
            }
            
            @Override
            public void widgetDefaultSelected(SelectionEvent selectionEvent) {
                
            }
        });
    }
    
    /**
     * Returns the full chosen path with the *.mik filter, or null on cancel, which every caller
     * treats as abort.
     */
    protected String getSaveName() {
        FileDialog fileDialog = new FileDialog(getShell(), SWT.SAVE);
        fileDialog.setFilterExtensions(new String[] {"*.mik"});
        return fileDialog.open();
    }

    /**
     * <p>Creates simply button with typical data, without any construction code, just creation, style
     * and some configuration passed as lambda.
     * 
     * <p>Code sample:
     * <pre>
     * button(rightDefLargeComposite, button -> button.addSelectionListener(new "...."), SWT.RIGHT, "saveAs", "Save As Another File");
     * </pre>
     * 
     * <p>Is equivalent (take more space) to 
     * <pre>
     * Button button = new Button(rightDefLargeComposite, SWT.RIGHT);
     * // ..... aditional lines ....
     * </pre>
     * @param parent parent composite
     * @param consumer add on
     * @param style button style
     * @return created button
     */
    public static Button button(Composite parent, Consumer<Button> consumer, int style) {
        Button button = new Button(parent, style);
        // The caller's consumer runs on the new button before it is returned.
        consumer.accept(button);
        return button;
    }
    
    /**
     * <p>Creates simply button with typical data (UI-wise) and all common calls, image is taken from
     * inner cache.
     * 
     * <p>Code sample:
     * <pre>
     * button(rightDefLargeComposite, button -> button.addSelectionListener(new "...."), SWT.RIGHT, "saveAs", "Save As Another File");
     * </pre>
     * @param parent parent composite
     * @param consumer add on
     * @param style button style
     * @param image image name
     * @param toolTip button name
     * @return created button
     */
    public static Button button(Composite parent, Consumer<Button> consumer, int style, String image, String toolTip) {
        Button button = new Button(parent, style);
        // The consumer runs before the image and tooltip are set, so any image or tooltip it sets
        // is replaced by these arguments.
        consumer.accept(button);
        button.setImage(ImageUtil.get(image));
        button.setToolTipText(toolTip);
        return button;
    }

    /**
     * Registers image into descriptor, useful for images provided with resources.
     * @param path path to the file
     * @return descriptor
     */
    public ImageDescriptor registerImage(String path) {
        // The resource path is resolved with getURL, so a file path also works when the classpath
        // has no such resource.
        return ImageDescriptor.createFromURL(getURL(path));
    }
    
    public static URL getURL(String resource) {
        // The path is looked up on the classpath next to ImageUtil, and a leading slash starts at
        // the classpath root. If nothing is found, the string is used as a file URL, so
        // "/images/menu.png" becomes "file:/images/menu.png".
        URL url = ImageUtil.class.getResource(resource);
        if (url == null) {
            try {
                url = new URL("file:" + resource);
            } catch (MalformedURLException e) {
                throw new RuntimeException(e);
            }
        }
        return url;
    }
    
    /**
     * Updates solution in the result panel. In this app is used when anything
     * about text changes.
     */
    public void updateSolution() {
        // doCalcThread only submits work, and submit keeps the runnable's own exceptions inside
        // the Future. This catch therefore sees only errors raised while the runnable is created
        // or submitted.
        try {
            doCalcThread();
        } catch (Exception e) {
            resultStyledText.setText("");

            // Parse and evaluation errors show only their innermost message; any other error shows
            // the combined message chain.
            if (ExceptionFensarenMessage.isException(e, ParseExpressionException.class)
                || ExceptionFensarenMessage.isException(e, EvaluateException.class)) {
                setStatus(ExceptionFensarenMessage.getInnermostMessage(e));
                return;
            }
            setStatus(ExceptionFensarenMessage.getCombinedMessage(e));
        }
    }
    
    /**
     * Proxy settings are applied only when both are set: a host with no stored port gives -1, and
     * the evaluator then keeps its default.
     */
    private SourcesEvaluator createSourcesEvaluator() {
        SourcesEvaluator evaluator = new SourcesEvaluator(PathsUtil.getAppDir(FensarenGui.class));
        
        AppConfig appConfig = AppConfig.getInstance();
        ConfigStore configStore = appConfig.getConfigStore();
        String proxyHost = configStore.getValue("proxy.host", "");
        int proxyPort = configStore.getIntValue("proxy.port", -1);
        if (!proxyHost.isEmpty() && proxyPort != -1) {
            evaluator.setProxyHost(proxyHost);
            evaluator.setProxyPort(proxyPort);
        }
        evaluator.setExtLibDir("ext-lib");
        
        return evaluator;
    }

    /**
     * Reads the editor text on the calling thread, which SWT requires to be the UI thread. It
     * cancels the previous run before submitting the new one, so only the newest submission is
     * left uncancelled.
     */
    private synchronized void doCalcThread() {
        GuiExpressionRunnable tmpGuiExpressionRunnable = guiExpressionRunnable;
        if (tmpGuiExpressionRunnable != null) {
            tmpGuiExpressionRunnable.interrupt();
            if (lastFuture != null) {
                lastFuture.cancel(true);
            }
        }
        guiExpressionRunnable = new GuiExpressionRunnable(this, sourcesEvaluator, true, significantFiguresPrecision, List.of(defLargeStyledText.getText()));
        lastFuture = executor.submit(guiExpressionRunnable);
    }
    
    @Override
    public boolean close() {
        if (dirtyLarge) {
            boolean ok = discardDialog();
            if (!ok) {
                return false;
            }
        }
        LOGGER.info("disposed resources");
        if (guiExpressionRunnable != null) {
            guiExpressionRunnable.interrupt();
            if (lastFuture != null) {
                lastFuture.cancel(true);
            }
        }
        executor.shutdownNow();
        return super.close();
    }
    
    @Override
    protected void initializeBounds() {
        AppConfig appConfig = AppConfig.getInstance();
        ConfigStore configStore = appConfig.getConfigStore();

        int width = configStore.getIntValue("window.width", 600);
        int height = configStore.getIntValue("window.height", 700);
        getShell().setSize(width, height);
        getShell().setMinimumSize(340, 440);

        getShell().addListener(SWT.Resize, new Listener() {
            
            @Override
            public void handleEvent(Event e) {
                Rectangle rect = getShell().getBounds();
                configStore.putIntValue("window.width", rect.width);
                configStore.putIntValue("window.height", rect.height);
            }
        });
    }
    
    @Override
    protected MenuManager createMenuManager() {
        MenuManager menuManager = new MenuManager();
        MenuManager fileMenu = new MenuManager("&File");
        fileMenu.add(new ExitAction(this));
        menuManager.add(fileMenu);
        return menuManager;
    }

    @Override
    protected StatusLineManager createStatusLineManager() {
        StatusLineManager slm = super.createStatusLineManager();
        StatusUtil.setStatusLineManager(slm);
        return slm;
    }
    
    private boolean discardDialog() {
        MessageBox messageBox = new MessageBox(getShell(), SWT.ICON_WARNING | SWT.YES | SWT.NO);
        messageBox.setText("Unsaved changes");
        messageBox.setMessage("You have unsaved changes.\nDo you want to discard the changes?");
        // Only the Yes button counts as permission to discard.
        return messageBox.open() == SWT.YES;
    }
    
    @Override
    public void clearResults() {
        Display.getDefault().asyncExec(() -> resultStyledText.setText(""));
    }
    
    @Override
    public void appendResult(String value) {
        // A separator goes in only when output already exists, so results "3" and then "9" show as
        // "3", a line break, then "9", with no leading blank line.
        String lineSeparator = System.lineSeparator();
        Display.getDefault().asyncExec(() -> {
            if (resultStyledText.getContent().getCharCount() > 0) {
                resultStyledText.append(lineSeparator);
            }
            resultStyledText.append(value);
        });
    }

    public static Composite createGridCompositeIntoGridComposite(Composite parentComposite, int columns, Consumer<GridData> gdConsumer, boolean equidistant) {
        // Zero margins; the panel fills and grabs space in both directions unless gdConsumer
        // changes that before the layout data is set.
        Composite panelComposite = new Composite(parentComposite, SWT.NONE);
        GridLayout gridLayout = new GridLayout(columns, equidistant);
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        panelComposite.setLayout(gridLayout);
        
        GridData gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = true;
        gridData.verticalAlignment = SWT.FILL;
        gridData.horizontalAlignment = SWT.FILL;
        gdConsumer.accept(gridData);
        panelComposite.setLayoutData(gridData);
        
        return panelComposite;
    }

    private void initImages() {
        // Names map to classpath paths, and this must run before the first ImageUtil.get call;
        // createContents calls it before creating any button.
        ImageUtil.put("folder", "/images/folder.png");
        ImageUtil.put("new", "/images/application-x-zerosize.png");
        ImageUtil.put("save", "/images/document-save.png");
        ImageUtil.put("saveAs", "/images/document-save-as.png");
        ImageUtil.put("configure", "/images/applications-system.png");
        ImageUtil.put("help", "/images/system-help.png");
        ImageUtil.put("cancel", "/images/media-playback-stop.png");
        ImageUtil.put("menu", "/images/menu.png");
    }
    
    private void loadLarge(String finalPath) throws IOException {
        // If the read fails, the exception leaves before anything changes. On success the title
        // becomes the path, the dirty flag is cleared directly, and the filename is recorded.
        String string = Files.readString(Paths.get(finalPath));
        defLargeStyledText.setText(string);
        updateSolution();
        getShell().setText(finalPath);
        dirtyLarge = false;
        filename = finalPath;
    }
    
    private void setDirtyLarge() {
        // The early return keeps the suffix single, so a title never becomes "calc.mik * *".
        if (dirtyLarge) {
            return;
        }
        dirtyLarge = true;
        getShell().setText(getShell().getText() + " *");
    }
    
    private void unsetDirtyLarge() {
        dirtyLarge = false;
        // The title falls back to "" when no file has been chosen, as after New.
        getShell().setText(filename != null ? filename : "");
    }
    
    /**
     * Has effect only when called before open, because createContents reads the value once.
     */
    public void setInitialFilename(String initialFilename) {
        this.initialFilename = initialFilename;
    }
    
}
