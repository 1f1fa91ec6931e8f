package com.ralvivan;

/**
 * Result code of a task.
 */
public enum TaskResultCode {
	/**
	 * Reordering these changes ordinal() and compareTo results; add new codes at the end.
	 */
	COMPLETED, ERROR, CANCELED, FILE_BUSY, SAME_TASK_BUSY, PRE_ALLOCATE_FAILED
}
