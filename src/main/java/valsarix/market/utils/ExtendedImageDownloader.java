package valsarix.market.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

import valsarix.market.rest.AppRest;

/**
 * Besides what the base downloader reads, an address without a scheme is taken as a path of the
 * server's assets (AppRest.formatAssetsUrl) and loaded over the network.
 */
public class ExtendedImageDownloader extends BaseImageDownloader {

    public ExtendedImageDownloader(Context context) {
        super(context);
    }

    @Override
    protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
        if (imageUri != null && !imageUri.contains("://")) {
            return getStreamFromNetwork(AppRest.formatAssetsUrl(imageUri.startsWith("/") ? imageUri.substring(1) : imageUri), extra);
        }
        return super.getStreamFromOtherSource(imageUri, extra);
    }
}
