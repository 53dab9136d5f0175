/*
 * Stand-in for com.theartofdev.edmodo.cropper.CropImageView, which no registry reachable here serves.
 * The app uses only its CropResult: the picture that CropImageActivity wrote, or the error
 * that stopped it.
 */
package com.theartofdev.edmodo.cropper;

import android.net.Uri;

public class CropImageView {

    /**
     * Cannot be created in this stub, unlike the library's CropImageView, which is a FrameLayout
     * widget.
     */
    private CropImageView() {
    }

    public static class CropResult {
        private final Uri uri;
        private final Exception error;

        CropResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
