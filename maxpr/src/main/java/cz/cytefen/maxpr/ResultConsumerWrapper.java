/*
 * Forwards each accepted object to whichever consumer was last set, and silently drops objects
 * while none is set; the field is volatile so a consumer set on one thread is seen by callers on
 * another.
 */
package cz.cytefen.maxpr;

import java.util.function.Consumer;

public class ResultConsumerWrapper implements Consumer<Object> {
	private volatile Consumer<Object> resultConsumer;

	@Override
	public void accept(Object iterCalcMetadata) {
		if (resultConsumer != null) {
			resultConsumer.accept(iterCalcMetadata);
		}
	}

	public void setResultConsumer(Consumer<Object> resultConsumer) {
		this.resultConsumer = resultConsumer;
	}
}
