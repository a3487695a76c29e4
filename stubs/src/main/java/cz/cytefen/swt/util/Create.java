/* Stand-in for the maker's SWT helpers: short forms for creating widgets. */
package cz.cytefen.swt.util;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class Create {
    public static Label label(Composite parent, String text) {
        Label label = new Label(parent, SWT.NONE);
        label.setText(text);
        return label;
    }

    public static Text text(Composite parent, String text, Consumer<Text> consumer) {
        Text widget = new Text(parent, SWT.BORDER);
        widget.setText(text);
        consumer.accept(widget);
        return widget;
    }
}
