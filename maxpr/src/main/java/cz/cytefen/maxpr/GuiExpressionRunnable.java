/*
 * Parses a list of expression sources and optionally evaluates each, reporting values and errors
 * to an AppendableResult. It clears earlier results and waits 450 ms, ending if interrupted during
 * that wait. Parse and evaluation failures reach setStatus through Display.syncExec on the SWT
 * thread, while values are appended directly from the running thread. interrupt() swaps in a sink
 * that ignores every call, so output from a run still in progress is discarded.
 */
package cz.cytefen.maxpr;

import cz.cytefen.mexpr.exception.ParseExpressionException;
import cz.cytefen.mexpr.exception.run.EvalInterruptedException;
import cz.cytefen.mexpr.exception.run.EvaluateException;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.fensaren.core.ParsedExpression;
import org.fensaren.core.SourcesEvaluator;
import org.fensaren.core.util.ExceptionFensarenMessage;

public class GuiExpressionRunnable implements Runnable {
	/**
	 * Volatile so that the no-op sink installed by interrupt() from another thread is seen by the
	 * running thread.
	 */
	private volatile AppendableResult appendableResult;
	private SourcesEvaluator sourcesEvaluator;
	private boolean alsoEvaluate;
	/**
	 * Null leaves Double results unrounded.
	 */
	private Integer significantFiguresPrecision;
	private List<String> sources;

	public GuiExpressionRunnable(AppendableResult appendableResult, SourcesEvaluator sourcesEvaluator,
			boolean alsoEvaluate, Integer significantFiguresPrecision, List<String> sources) {
		this.appendableResult = appendableResult;
		this.sourcesEvaluator = sourcesEvaluator;
		this.alsoEvaluate = alsoEvaluate;
		this.significantFiguresPrecision = significantFiguresPrecision;
		this.sources = sources;
	}

	@Override
	public void run() {
		this.appendableResult.clearResults();
		try {
			Thread.sleep(450);
		} catch (InterruptedException e1) {
			return;
		}
		List<ParsedExpression> parses;
		try {
			parses = sourcesEvaluator.parseAll(sources);
		} catch (Exception e) {
			// Parse and evaluate errors show only the innermost message, while any other failure
			// gets an "Unable to parse" prefix with the combined message.
			if (ExceptionFensarenMessage.isException(e, ParseExpressionException.class)
					|| ExceptionFensarenMessage.isException(e, EvaluateException.class)) {
				Display.getDefault()
						.syncExec(() -> appendableResult.setStatus(ExceptionFensarenMessage.getInnermostMessage(e)));
			} else {
				Display.getDefault()
						.syncExec(() -> appendableResult.setStatus("Unable to parse " + ExceptionFensarenMessage.getCombinedMessage(e)));
			}
			return;
		}
		if (!alsoEvaluate) {
			return;
		}
		if (Thread.currentThread().isInterrupted()) {
			return;
		}
		for (ParsedExpression parsedExpression : parses) {
			try {
				Object ret = parsedExpression.expressionParser.evaluate();
				if (significantFiguresPrecision != null && ret instanceof Double) {
					ret = roundSignificant((Double) ret, significantFiguresPrecision);
				}
				appendableResult.appendResult(ret.toString());
			} catch (EvalInterruptedException e) {
				// An evaluation interrupt ends the loop silently; other exceptions set a status
				// and the loop moves on to the next expression.
				return;
			} catch (Exception e) {
				Display.getDefault()
						.syncExec(() -> appendableResult.setStatus(
								"Unable to evaluate " + parsedExpression.expression + " - " + ExceptionFensarenMessage.getCombinedMessage(e)));
			}
			if (Thread.currentThread().isInterrupted()) {
				return;
			}
		}
	}

	public void interrupt() {
		appendableResult = new AppendableResult() {
			
			@Override
			public void setStatus(String combinedMessage) {}
			
			@Override
			public void clearResults() {}
			
			@Override
			public void appendResult(String string) {}
		};
	}
	
	/**
	 * new BigDecimal(double) keeps the exact binary value; for example, 2.0/3 at precision 3
	 * rounds to 0.667.
	 */
	public static double roundSignificant(double value, int significantFiguresPrecision) {
		BigDecimal bd = new BigDecimal(value);
	    bd = bd.round(new MathContext(significantFiguresPrecision));
	    return bd.doubleValue();
	}
}
