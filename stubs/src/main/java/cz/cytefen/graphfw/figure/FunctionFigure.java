/* Stand-in for the maker's graph framework: a function's curve over a variable, tagged by a category. */
package cz.cytefen.graphfw.figure;

import cz.cytefen.mexpr.type.DoubleHolder;

import java.util.function.Supplier;

public class FunctionFigure {
    private final Supplier<Double> supplier;
    private final DoubleHolder variable;
    private String category;

    public FunctionFigure(Supplier<Double> supplier, DoubleHolder variable) {
        this.supplier = supplier;
        this.variable = variable;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category;
    }
}
