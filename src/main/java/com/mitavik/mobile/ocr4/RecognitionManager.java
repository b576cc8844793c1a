package com.mitavik.mobile.ocr4;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.mitavik.mobile.ocr4.layout.MocrBarcode;
import com.mitavik.mobile.ocr4.layout.MocrBusinessCard;
import com.mitavik.mobile.ocr4.layout.MocrImageRegion;
import com.mitavik.mobile.ocr4.layout.MocrLayout;
import com.mitavik.mobile.ocr4.layout.MocrPrebuiltLayoutInfo;
import com.mitavik.mobile.ocr4.layout.MocrTextAreasOnPhoto;

import java.io.IOException;
import java.io.InputStream;

/**
 * The class that provides the main methods for recognizing text, business
 * cards and barcodes.
 */
public interface RecognitionManager extends RecognitionContextHolder
{
	/**
	 * Callback interface for tracking recognition progress and grabbing
	 * additional information.
	 */
	public interface RecognitionCallback
	{
		/**
		 * Called when the intermediate Prebuilt (word) layout is obtained.
		 * 
		 * @param layout
		 *            intermediate layout information
		 */
		void onPrebuiltWordsInfoReady(MocrPrebuiltLayoutInfo layout);

		/**
		 * Tracking recognition progress
		 * 
		 * @param progress
		 *            recognition progress
		 * @param warning
		 *            the warning returned by the recognition module
		 * @return {@code true} If the recognition should continue,
		 *         {@code false} to cancel it.
		 */
		boolean onRecognitionProgress(int progress, RecognitionWarning warning);

		/**
		 * Called to notify that the type of text rotation is detected. The
		 * types of rotation are detailed by the {@link RotationType}
		 * enumeration.
		 * 
		 * @param rotationType
		 *            rotation type
		 */
		void onRotationTypeDetected(RotationType rotationType);
	}

	/**
	 * Warnings that may be returned by the recognition process.
	 */
	public enum RecognitionWarning
	{
		/**
		 * No warnings.
		 */
		NoWarning,

		/**
		 * The recognition process is slow.
		 */
		SlowRecognition,

		/**
		 * The input image may be of a bad quality.
		 */
		ProbablyBadImage,

		/**
		 * The recognition languages probably do not match the text on the
		 * image.
		 */
		ProbablyWrongLanguages,

		/**
		 * The recognition languages do not match the text on the image.
		 */
		SureWrongLanguages,

		/**
		 * The text size on the image is small.
		 */
		SmallTextSize,

		/**
		 * The text size on the image is large.
		 */
		LargeTextSize;
	}

	/**
	 * Text rotation types.
	 */
	public enum RotationType
	{
		/** Image/text is not rotated */
		NO_ROTATION,
		/** Image/text is rotated by 90 degrees clockwise (rotation by 270 degrees counterclockwise) */
		CLOCKWISE,
		/** Image/text is rotated by 180 degrees clockwise (rotation by 180 degrees counterclockwise) */
		UPSIDE_DOWN,
		/** Image/text is rotated by 270 degrees clockwise (rotation by 90 degrees counterclockwise) */
		COUNTERCLOCKWISE;
	}

	/**
	 * Finds the barcodes in the passed image.
	 * 
	 * @param sourceImage
	 *            the image where barcodes are searched for
	 * @param callback
	 *            optional information and progress callback (see
	 *            {@link RecognitionCallback}).
	 * @return the recognition result in the form of {@link MocrLayout}.
	 * @throws RecognitionFailedException
	 *             if the recognition failed.
	 * @throws IllegalStateException
	 *             if the recognition components are not in a valid state.
	 * @throws IOException
	 *             if an I/O-related error occurred.
	 */
	MocrLayout extractBarcodes(Bitmap sourceImage, RecognitionCallback callback) throws RecognitionFailedException,
			IllegalStateException, IOException;

	/**
	 * Finds the barcodes in the passed image.
	 * 
	 * @param sourceImage
	 *            the image where barcodes are searched for
	 * @param callback
	 *            optional information and progress callback (see
	 *            {@link RecognitionCallback}).
	 * @return the recognition result in the form of {@link MocrLayout}.
	 * @throws RecognitionFailedException
	 *             if the recognition failed.
	 * @throws IllegalStateException
	 *             if the recognition components are not in a valid state.
	 * @throws IOException
	 *             if an I/O-related error occurred.
	 * @throws ImageLoadingFailedException
	 *             if image loading failed.
	 */
	MocrLayout extractBarcodes(NV21Image sourceImage, RecognitionCallback callback) throws RecognitionFailedException,
			IllegalStateException, IOException, ImageLoadingFailedException;

	/**
	 * Finds the barcodes in the image loaded from the specified stream.
	 * 
	 * @param sourceStream
	 *            the stream the image is loaded from
	 * @param imageLoadingOptions
	 *            image loading options (see {@link ImageLoadingOptions} class)
	 * @param callback
	 *            optional information and progress callback (see
	 *            {@link RecognitionCallback}).
	 * @return the recognition result in the form of {@link MocrLayout}.
	 * @throws ImageLoadingFailedException
	 *             if image loading failed.
	 * @throws RecognitionFailedException
	 *             if the recognition failed.
	 * @throws IllegalStateException
	 *             if the recognition components are not in a valid state.
	 * @throws IOException
	 *             if an I/O-related error occurred.
	 */
	MocrLayout extractBarcodes(InputStream sourceStream, ImageLoadingOptions imageLoadingOptions,
			RecognitionCallback callback) throws ImageLoadingFailedException, RecognitionFailedException,
			IllegalStateException, IOException;

	/**
	 * Finds text areas on a photo.
	 *
	 * @param sourceImage the image to search text on
	 * @param callback
	 *            optional information and progress callback (see
	 *            {@link RecognitionCallback}).
	 * @return the found text areas
	 */
	MocrTextAreasOnPhoto findTextOnPhoto(Bitmap sourceImage, RecognitionCallback callback)
			throws RecognitionFailedException, IllegalStateException, IOException;

	/**
	 * Finds text areas on a video frame.
	 *
	 * @param sourceImage NV21 image to search text on
	 * @param isPortrait whether the image is portrait
	 * @param callback
	 *            optional information and progress callback (see
	 *            {@link RecognitionCallback}).
	 * @return the found text areas
	 * @throws RecognitionFailedException
	 *             if the recognition failed.
	 * @throws IllegalStateException
	 *             if the recognition components are not in a valid state.
	 * @throws IOException
	 *             if an I/O-related error occurred.
	 * @throws ImageLoadingFailedException
	 *             if image loading failed.
	 */
	MocrTextAreasOnPhoto findTextOnVideo(NV21Image sourceImage, boolean isPortrait, RecognitionCallback callback)
			throws RecognitionFailedException, IllegalStateException, IOException, ImageLoadingFailedException;

	/**
	 * Checks a video frame for text.
	 * 
	 * @param sourceImage the image where text is searched for
	 * @param callback
	 *            optional information and progress callback (see
	 *            {@link RecognitionCallback}).
	 * @return the rectangle with text
	 * @throws RecognitionFailedException
	 *             if the recognition failed.
	 * @throws IllegalStateException
	 *             if the recognition components are not in a valid state.
	 * @throws IOException
	 *             if an I/O-related error occurred.
	 * @throws ImageLoadingFailedException
	 *             if image loading failed.
	 */
	Rect hasTextOnVideo(NV21Image sourceImage, RecognitionCallback callback) throws RecognitionFailedException,
			IllegalStateException, IOException, ImageLoadingFailedException;

	/**
	 * Performs motion correction between two frames.
	 */
	Boolean performMotionCorrection(NV21Image imageRef, NV21Image imageToMove, MocrTextAreasOnPhoto textAreas,
			boolean useLineDetector) throws RecognitionFailedException, IllegalStateException,
			ImageLoadingFailedException;

	/**
	 * Recognizes a barcode in the passed image.
	 */
	MocrBarcode recognizeBarcode(Bitmap image, RecognitionCallback callback) throws RecognitionFailedException,
			IllegalStateException, IOException;

	/**
	 * Recognizes a barcode in the image loaded from the specified stream.
	 */
	MocrBarcode recognizeBarcode(InputStream sourceStream, ImageLoadingOptions imageLoadingOptions,
			RecognitionCallback callback) throws ImageLoadingFailedException, RecognitionFailedException,
			IllegalStateException, IOException;

	/**
	 * Recognizes a business card in the passed image.
	 */
	MocrBusinessCard recognizeBusinessCard(Bitmap sourceImage, RecognitionCallback callback)
			throws RecognitionFailedException, IllegalStateException, IOException;

	/**
	 * Recognizes a business card in the passed image.
	 */
	MocrBusinessCard recognizeBusinessCard(NV21Image sourceImage, RecognitionCallback callback)
			throws RecognitionFailedException, IllegalStateException, IOException, ImageLoadingFailedException;

	/**
	 * Recognizes a business card in the image loaded from the specified stream.
	 */
	MocrBusinessCard recognizeBusinessCard(InputStream sourceStream, ImageLoadingOptions imageLoadingOptions,
			RecognitionCallback callback) throws ImageLoadingFailedException, RecognitionFailedException,
			IllegalStateException, IOException;

	/**
	 * Returns information about the page layout and the text it contains,
	 * recognized by the system.
	 * 
	 * @param originalImage
	 *            the image to recognize
	 * @param callback
	 *            optional information and progress callback (see
	 *            {@link RecognitionCallback}).
	 * @return the recognition result in the form of {@link MocrLayout}.
	 * @throws RecognitionFailedException
	 *             if the recognition failed.
	 * @throws IllegalStateException
	 *             if the recognition components are not in a valid state.
	 * @throws IOException
	 *             if an I/O-related error occurred.
	 * @throws ImageLoadingFailedException
	 *             if image loading failed.
	 */
	MocrLayout recognizeText(NV21Image originalImage, RecognitionCallback callback) throws RecognitionFailedException,
			IllegalStateException, IOException, ImageLoadingFailedException;

	/**
	 * Returns information about the page layout and the text it contains,
	 * recognized by the system.
	 * 
	 * @param originalImage
	 *            the image to recognize
	 * @param callback
	 *            optional information and progress callback (see
	 *            {@link RecognitionCallback}).
	 * @return the recognition result in the form of {@link MocrLayout}.
	 * @throws RecognitionFailedException
	 *             if the recognition failed.
	 * @throws IllegalStateException
	 *             if the recognition components are not in a valid state.
	 * @throws IOException
	 *             if an I/O-related error occurred.
	 */
	MocrLayout recognizeText(Bitmap originalImage, RecognitionCallback callback) throws RecognitionFailedException,
			IllegalStateException, IOException;

	/**
	 * Returns information about the page layout and the text it contains,
	 * recognized by the system.
	 * 
	 * @param sourceImage
	 *            the image to recognize
	 * @param region
	 *            the image region to recognize
	 * @param callback
	 *            optional information and progress callback (see
	 *            {@link RecognitionCallback}).
	 * @return the recognition result in the form of {@link MocrLayout}.
	 * @throws RecognitionFailedException
	 *             if the recognition failed.
	 * @throws IllegalStateException
	 *             if the recognition components are not in a valid state.
	 * @throws IOException
	 *             if an I/O-related error occurred.
	 */
	MocrLayout recognizeText(Bitmap sourceImage, MocrImageRegion region, RecognitionCallback callback)
			throws RecognitionFailedException, IllegalStateException, IOException;

	/**
	 * Returns information about the page layout and the text it contains,
	 * recognized in the image loaded from the specified stream.
	 */
	MocrLayout recognizeText(InputStream sourceStream, ImageLoadingOptions imageLoadingOptions,
			RecognitionCallback callback) throws ImageLoadingFailedException, RecognitionFailedException,
			IllegalStateException, IOException;

	/**
	 * Returns information about the page layout and the text in the specified
	 * region of the passed image, using the given recognizer thread index.
	 */
	MocrLayout recognizeTextRegion(Bitmap originalImage, MocrImageRegion region, RecognitionCallback callback,
			int threadIndex) throws RecognitionFailedException, IllegalStateException, IOException;

	/**
	 * Sets the number of the internal recognizer threads.
	 * 
	 * @param threadsCount
	 *            threads count
	 * @throws IllegalStateException
	 *             if the recognition components are not in a valid state.
	 */
	void setRecognizerThreadsCount(int threadsCount) throws IllegalStateException;

	/**
	 * Returns the configuration that controls the module operation.
	 * 
	 * @return the current configuration
	 */
	RecognitionConfiguration getRecognitionConfiguration();

	/**
	 * Translates the passed text.
	 * 
	 * @param textToTranslate
	 *            text to translate
	 * @return translation result
	 * @throws RecognitionFailedException if the translation failed.
	 * @throws IllegalStateException if the recognition components are not in a valid state.
	 * @throws IOException if an I/O-related error occurred.
	 */
	String translateText(String textToTranslate) throws RecognitionFailedException, IllegalStateException, IOException;
}
