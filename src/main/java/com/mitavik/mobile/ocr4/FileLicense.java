package com.mitavik.mobile.ocr4;

import java.io.IOException;

/**
 * License whose data is read from a license file of a {@link DataSource}.
 */
public final class FileLicense extends License {
	final DataArray _licenseData;
	/**
	 * Creates OCR Engine's License based on the indicated file.
	 * @param dataSource source containing the license file
	 * @param licenseFileName name of the license file
	 * @param applicationId identifier of the application
	 * @throws IOException if the license file cannot be read
	 */
	public FileLicense( final DataSource dataSource, final String licenseFileName, final String applicationId )
	throws IOException {
		// A null stream is reported as a NullPointerException, not an IOException.
		SizedInputStream inputStream = dataSource.getSizedInputStream( licenseFileName );
		if( inputStream == null ) {
			throw new NullPointerException("stream is null.");
		}
		// The license bytes are copied into native memory here, which is why the stream can be
		// closed right afterwards.
		_licenseData = new DataArray( inputStream );
		inputStream.close();
		setApplicationId( applicationId );
	}

	@Override
	public void close() {
		// Frees the native copy. The DataArray object itself is still returned by getLicenseData.
		_licenseData.free();
	}
	@Override
	protected DataArray getLicenseData() {
		return _licenseData;
	}
}
