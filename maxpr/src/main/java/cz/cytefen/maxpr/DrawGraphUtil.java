/*
 * Replaces the figures shown in a graph composite. Each draw call clears the figure collector,
 * adds one function figure per supplier with every figure sharing the same DoubleHolder, tags it
 * with a category, then calls apply to show the change. The clear call only empties the collector
 * and applies.
 */
package cz.cytefen.maxpr;

import cz.cytefen.graphfw.figure.FunctionFigure;
import cz.cytefen.graphfw.figurecollector.MixedFigureCollector;
import cz.cytefen.graphfw.graphcomposite.GraphReadComposite;
import cz.cytefen.mexpr.type.DoubleHolder;

import java.util.function.Supplier;

public class DrawGraphUtil {
	/**
	 * Two-curve form: the left supplier becomes category A and the right becomes category B, so
	 * both sides are plotted against the same variable holder.
	 */
	public static void drawGraph(GraphReadComposite graphViewComposite, DoubleHolder numberHolder, Supplier<Double> leftSupplier, Supplier<Double> rightSupplier) {
		MixedFigureCollector shapeCollector = graphViewComposite.getFigureCollector();
		shapeCollector.clear();
		FunctionFigure leftShape = new FunctionFigure(leftSupplier, numberHolder);
		leftShape.setCategory("A");
		shapeCollector.addFigure(leftShape);
		FunctionFigure rightShape = new FunctionFigure(rightSupplier, numberHolder);
		rightShape.setCategory("B");
		shapeCollector.addFigure(rightShape);
		graphViewComposite.apply();
	}

	/**
	 * Single-curve form; its only figure gets category A.
	 */
	public static void drawGraph(GraphReadComposite graphViewComposite, DoubleHolder numberHolder,
			Supplier<Double> exprSupplier) {
		MixedFigureCollector shapeCollector = graphViewComposite.getFigureCollector();
		shapeCollector.clear();
		FunctionFigure leftShape = new FunctionFigure(exprSupplier, numberHolder);
		leftShape.setCategory("A");
		shapeCollector.addFigure(leftShape);
		graphViewComposite.apply();
	}

	public static void clearGraph(GraphReadComposite graphViewComposite) {
		// A null composite returns without touching anything.
		if (graphViewComposite == null) {
			return;
		}
		MixedFigureCollector shapeCollector = graphViewComposite.getFigureCollector();
		shapeCollector.clear();
		graphViewComposite.apply();
	}
}
