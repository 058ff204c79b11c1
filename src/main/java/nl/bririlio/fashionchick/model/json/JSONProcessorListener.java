/*
 * Callback pair that receives either the parsed result of type T or the failure that stopped it.
 */
package nl.bririlio.fashionchick.model.json;

public interface JSONProcessorListener<T>
{
	public void onSuccess (T result);

	public void onFailure (Throwable exception);
}
