/*
 * Implements RecognitionManager by forwarding each call to the context returned by the inherited
 * getContext(). It prepends the configuration given at construction and, for most recognition
 * calls, appends the optional timers listener. Those two fields are the only state it keeps. Call
 * setTimersListener before a recognition call if its timings should be reported.
 */
package com.mitavik.mobile.ocr4;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.mitavik.mobile.ocr4.layout.MocrBarcode;
import com.mitavik.mobile.ocr4.layout.MocrBusinessCard;
import com.mitavik.mobile.ocr4.layout.MocrImageRegion;
import com.mitavik.mobile.ocr4.layout.MocrLayout;
import com.mitavik.mobile.ocr4.layout.MocrTextAreasOnPhoto;

import java.io.IOException;
import java.io.InputStream;

final class RecognitionManagerImpl extends RecognitionContextHolderImpl implements RecognitionManager
{
	/**
	 * Passed by reference to every context call; getRecognitionConfiguration hands back this same
	 * object, so changes made through it reach later calls.
	 */
	private final RecognitionConfiguration _recognitionConfiguration;

	/**
	 * Null until setTimersListener is called, and forwarded as is, null included. It is read on
	 * every call, so a newly set listener affects only calls made after it.
	 */
	private TimersListener _timersListener;

	/**
	 * Only stores the configuration; the recognition context itself comes from the superclass
	 * through getContext() on each call.
	 */
	public RecognitionManagerImpl(RecognitionConfiguration recognitionConfiguration) throws License.BadLicenseException
	{
		_recognitionConfiguration = recognitionConfiguration;
	}

	@Override
	public MocrLayout extractBarcodes(Bitmap sourceImage, RecognitionCallback callback)
			throws RecognitionFailedException, IllegalStateException, IOException
	{
		// Each recognition method fetches the context afresh and places the configuration first
		// and the timers listener last; exceptions from the context propagate unchanged.
		return getContext().extractBarcodes(
				_recognitionConfiguration, sourceImage, callback, _timersListener);
	}

	@Override
	public MocrLayout extractBarcodes(NV21Image sourceImage, RecognitionCallback callback) throws RecognitionFailedException, IllegalStateException, IOException, ImageLoadingFailedException {
		return getContext().extractBarcodes(
		        _recognitionConfiguration, sourceImage, callback, _timersListener);
	}

    @Override
	public MocrLayout extractBarcodes(InputStream sourceStream, ImageLoadingOptions imageLoadingOptions,
			RecognitionCallback callback) throws ImageLoadingFailedException, RecognitionFailedException,
			IllegalStateException, IOException
	{
		// Stream overloads pass the loading options through untouched, between the stream and the
		// callback.
		return getContext().extractBarcodes(_recognitionConfiguration, sourceStream, imageLoadingOptions, callback,
				_timersListener);
	}

	@Override
	public MocrTextAreasOnPhoto findTextOnPhoto(Bitmap sourceImage, RecognitionCallback callback)
			throws RecognitionFailedException, IllegalStateException, IOException {
        return getContext().findTextOnPhoto(_recognitionConfiguration, sourceImage, callback, _timersListener);
	}

	@Override
	public MocrTextAreasOnPhoto findTextOnVideo(NV21Image sourceImage, boolean isPortrait, RecognitionCallback callback) throws RecognitionFailedException, IllegalStateException, IOException, ImageLoadingFailedException {
		// The portrait flag is forwarded right after the image.
		return getContext().findTextOnVideo(_recognitionConfiguration, sourceImage, isPortrait, callback, _timersListener);
	}

	@Override
	public RecognitionConfiguration getRecognitionConfiguration()
	{
		return _recognitionConfiguration;
	}

	@Override
	public Rect hasTextOnVideo(NV21Image sourceImage, RecognitionCallback callback) throws RecognitionFailedException, IllegalStateException, IOException, ImageLoadingFailedException {
		return getContext().hasTextOnVideo(_recognitionConfiguration, sourceImage, callback, _timersListener);
	}

	@Override
	public Boolean performMotionCorrection(NV21Image imageRef, NV21Image imageToMove, MocrTextAreasOnPhoto textAreas, boolean useLineDetector) throws RecognitionFailedException, IllegalStateException, ImageLoadingFailedException {
		// Unlike the recognition calls, this one passes neither a callback nor the timers
		// listener, and returns the context's Boolean result directly.
		return getContext().performMotionCorrection(_recognitionConfiguration, imageRef, imageToMove, textAreas, useLineDetector);
	}

	@Override
	public MocrBarcode recognizeBarcode(Bitmap image, RecognitionCallback callback) throws RecognitionFailedException, IllegalStateException, IOException {
        return getContext().recognizeBarcode(_recognitionConfiguration, image, callback, _timersListener);
	}

	@Override
	public MocrBarcode recognizeBarcode(InputStream sourceStream, ImageLoadingOptions imageLoadingOptions, RecognitionCallback callback) throws ImageLoadingFailedException, RecognitionFailedException, IllegalStateException, IOException {
        return getContext().recognizeBarcode(_recognitionConfiguration, sourceStream, imageLoadingOptions, callback, _timersListener);
	}
    @Override
    public MocrBusinessCard recognizeBusinessCard(Bitmap sourceImage, RecognitionCallback callback)
            throws RecognitionFailedException, IllegalStateException, IOException
    {
        return getContext().recognizeBusinessCard(_recognitionConfiguration, sourceImage, callback, _timersListener);
    }

    @Override
    public MocrBusinessCard recognizeBusinessCard(NV21Image sourceImage, RecognitionCallback callback) throws RecognitionFailedException, IllegalStateException, IOException, ImageLoadingFailedException {
        return getContext().recognizeBusinessCard(_recognitionConfiguration, sourceImage, callback, _timersListener);
    }

    @Override
	public MocrBusinessCard recognizeBusinessCard(InputStream sourceStream, ImageLoadingOptions imageLoadingOptions, RecognitionCallback callback)
			throws ImageLoadingFailedException, RecognitionFailedException, IllegalStateException, IOException
	{
        return getContext().recognizeBusinessCard(_recognitionConfiguration, sourceStream, imageLoadingOptions, callback, _timersListener);
	}

	@Override
	public MocrLayout recognizeText(Bitmap originalImage, RecognitionCallback callback) throws RecognitionFailedException, IllegalStateException, IOException {
        return getContext().recognizeText(_recognitionConfiguration, originalImage, callback, _timersListener);
	}

	@Override
	public MocrLayout recognizeText(Bitmap sourceImage, MocrImageRegion region, RecognitionCallback callback)
			throws RecognitionFailedException, IllegalStateException, IOException
	{
        return getContext().recognizeText(_recognitionConfiguration, sourceImage, region, callback, _timersListener);
	}

	@Override
	public MocrLayout recognizeText(NV21Image originalImage, RecognitionCallback callback) throws RecognitionFailedException, IllegalStateException, IOException, ImageLoadingFailedException {
        return getContext().recognizeText(_recognitionConfiguration, originalImage, callback, _timersListener);
	}

	@Override
	public MocrLayout recognizeText(InputStream sourceStream, ImageLoadingOptions imageLoadingOptions,
			RecognitionCallback callback) throws ImageLoadingFailedException, RecognitionFailedException,
			IllegalStateException, IOException
	{
        return getContext().recognizeText(_recognitionConfiguration, sourceStream, imageLoadingOptions, callback, _timersListener);
	}

	@Override
	public MocrLayout recognizeTextRegion(Bitmap sourceImage, MocrImageRegion region, RecognitionCallback callback, int threadIndex) throws RecognitionFailedException, IllegalStateException, IOException {
		// Argument order changes here: the thread index moves ahead of the callback when forwarded
		// to the context.
		return getContext().recognizeTextRegion(_recognitionConfiguration, sourceImage, region, threadIndex, callback, _timersListener);
	}

	@Override
	public void setRecognizerThreadsCount(int threadsCount) throws IllegalStateException
	{
        // No configuration is involved; the thread count goes straight to the context.
        getContext().setRecognizerThreadsCount(threadsCount);
	}

	/**
	 * Not part of RecognitionManager, so callers need this concrete type; because TimersListener
	 * is package-private, only code in this package can supply one.
	 */
	public void setTimersListener(TimersListener timersListener) {
		_timersListener = timersListener;
	}

	@Override
	public String translateText(String textToTranslate) throws RecognitionFailedException, IllegalStateException, IOException {
		// Like motion correction, translation passes only the configuration and the text, with no
		// callback or timers listener.
		return getContext().translateText(_recognitionConfiguration, textToTranslate);
	}

	/**
	 * Receives a label and an elapsed time in milliseconds for each timed step the context
	 * reports.
	 */
	interface TimersListener {
		public void onTimerResult(String label, int timeMs);
	}
}
