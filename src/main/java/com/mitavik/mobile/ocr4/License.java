package com.mitavik.mobile.ocr4;

/**
 * Intended to represent and hide licenses for MobileOCR.<br>
 * See {@link FileLicense} for a file based implementation.<br>
 */
public abstract class License {

    private String _applicationId;
    private final Object _loadLicenseLock = new Object();

    /**
     * Static, so it is shared by all licenses. It is set once any license loads successfully and
     * is never reset to false.
     */
    private static boolean _isLicenseLoaded = false;

    public final class BadLicenseException extends Exception {

        private static final long serialVersionUID = 3346944097447626757L;

        public BadLicenseException() {
        }

        public BadLicenseException(final String detailMessage) {
            super(detailMessage);
        }

        public BadLicenseException(final Throwable throwable) {
            super(throwable);
        }
    }

    public final static boolean isLoaded() {
        return _isLicenseLoaded;
    }

    /**
     * Releases native resources of the License.
     */
    public abstract void close();

    /**
     * @return The identifier of the application, passed to the native side together with the license data.
     */
    protected final String getApplicationId() {
        return _applicationId;
    }

    protected abstract DataArray getLicenseData();

    /**
     * Passes the license data and the application identifier to the native side for the specified {@code recognitionContext}.
     * @param recognitionContext context for which it is necessary to load license
     * @throws NullPointerException if the application identifier was not set
     * @throws License.BadLicenseException if there is no license data or the native side rejects it
     */
    final void loadLicense( final RecognitionContext recognitionContext)
    throws License.BadLicenseException {
        // Serializes loads of this license object.
        synchronized ( _loadLicenseLock ) {
            // setApplicationId must be called before loading, as the FileLicense constructor does.
            if ( _applicationId == null ) {
                throw new NullPointerException( "Application ID was not set" );
            }
            final DataArray licenseData = getLicenseData();
            if ( licenseData == null ) {

                throw new BadLicenseException( new NullPointerException( "getLicenseData() returned null" ) );
            }
            // Passes the native array pointer, not the bytes, so the license data must not have
            // been freed through close() before this call.
            boolean result = nativeSetLicenseData( recognitionContext,
            licenseData.getPointerToNativeArray (), _applicationId );
            if( !result ) {
                throw new BadLicenseException();
            }
            // Set only after the native side accepts the data. A rejection throws and leaves the
            // flag unchanged.
            _isLicenseLoaded = true;
        }
    }

    protected final void setApplicationId(final String applicationId) {
        _applicationId = applicationId;
    }
    
    private static final native boolean nativeSetLicenseData(RecognitionContext recognitionContext, final long licenseDataPointer, final String applicationId);
}
