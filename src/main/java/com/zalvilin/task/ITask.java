/*
 * Work run off-thread by doSomeThing, whose result is handed to onDone.
 */
package com.zalvilin.task;

public interface ITask {
	public Object doSomeThing();

	public void onDone(Object params);
}
