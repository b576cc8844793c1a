/*
 * Creates one recognition context on construction, passing on any license exception. close
 * destroys that context and then removes this holder from the Engine singleton.
 */
package com.mitavik.mobile.ocr4;

class RecognitionContextHolderImpl implements RecognitionContextHolder
{

	RecognitionContextHolderImpl() throws License.BadLicenseException {
		_recognitionContext = RecognitionContext.createInstance();
	}

	public void close() throws IllegalStateException
	{
		RecognitionContext.destroyInstance(_recognitionContext);

		Engine.getInstance().removeContextHolder(this);
	}

	RecognitionContext getContext()
	{
		return _recognitionContext;
	}

	private RecognitionContext _recognitionContext;
}
