/*
 * Stand-in for the maker's graph renderer, which is not rebuilt: an SWT composite holding a collector of
 * figures that redraws on apply. It plots nothing.
 */
package cz.cytefen.graphfw.graphcomposite;

import cz.cytefen.graphfw.figurecollector.MixedFigureCollector;

import org.eclipse.swt.widgets.Composite;

public class GraphReadComposite extends Composite {
    private final MixedFigureCollector figureCollector = new MixedFigureCollector();

    public GraphReadComposite(Composite parent, int style) {
        super(parent, style);
    }

    public MixedFigureCollector getFigureCollector() {
        return figureCollector;
    }

    public void apply() {
        redraw();
    }
}
