/*
 * A single method that returns a result object, run when its listener fires.
 */
package callback;

/** Work handed to a listener and run when it fires. */
public interface DelayedTask {
    Object execute();
}
