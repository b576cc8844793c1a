package com.mitavik.mobile.ocr4;

/**
 * Interface for closing recognition context.
 */
interface RecognitionContextHolder
{
	/**
	 * Closes this context and frees its native resources.
	 */
	void close() throws IllegalStateException;
}
