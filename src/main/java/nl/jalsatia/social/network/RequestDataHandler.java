/*
 * Callback through which the request tasks hand back their results.
 */
package nl.jalsatia.social.network;

/**
 * Receives the result of a request on the main thread; null when the request failed.
 */
public interface RequestDataHandler {
	void update(Object data);
}
