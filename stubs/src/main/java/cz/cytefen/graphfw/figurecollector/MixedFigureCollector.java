/* Stand-in for the maker's graph framework: the figures a graph composite shows. */
package cz.cytefen.graphfw.figurecollector;

import cz.cytefen.graphfw.figure.FunctionFigure;

import java.util.ArrayList;
import java.util.List;

public class MixedFigureCollector {
    private final List<FunctionFigure> figures = new ArrayList<>();

    public void clear() {
        figures.clear();
    }

    public void addFigure(FunctionFigure figure) {
        figures.add(figure);
    }

    public List<FunctionFigure> getFigures() {
        return figures;
    }
}
