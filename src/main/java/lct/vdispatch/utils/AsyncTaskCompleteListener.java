/*
 * Callback a task invokes with its result of type T when it finishes.
 */
package lct.vdispatch.utils;

public interface AsyncTaskCompleteListener<T> {
	public void onTaskComplete(T result);
}
