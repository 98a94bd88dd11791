/*
 * Content provider that serves the app's bundled assets, mapping a URI path to an asset path by
 * dropping its leading slash, so "/images/a.jpg" opens asset "images/a.jpg". Both open methods
 * hand back the AssetManager's file descriptor and turn any IOException into a
 * FileNotFoundException with a localized message. query reports name, size and type in one row.
 * Every entry is reported as image/jpeg, and the write operations change nothing.
 */
package zendaza.miamor.images;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {

    private AssetManager assetManager;

    private static String buildErrorMessage(Uri uri) {
        // Formats the app's string resource with the URI as its argument.
        return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @SuppressWarnings({"NullableProblems"})
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {

        // Cached here because the open and query paths all read it.
        this.assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {

        String assetPath = uri.getPath().substring(1);

        if (assetPath == null) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }

        try {
            // openFd only works for assets stored uncompressed in the package; for others it
            // throws, which ends as FileNotFoundException.
            return this.assetManager.openFd(assetPath);
        } catch (IOException exception) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {

        String assetPath = uri.getPath().substring(1);

        if (assetPath == null) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }

        try {
            return this.assetManager.openFd(assetPath);
        } catch (IOException exception) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        String assetPath = uri.getPath().substring(1);


        // Zero stands for an unknown size.
        long assetFileSize = 0;

        if (assetPath != null) {
            AssetFileDescriptor fileDescriptor = null;

            try {
                fileDescriptor = this.assetManager.openFd(assetPath);
                if (fileDescriptor != null) {
                    assetFileSize = fileDescriptor.getLength();
                }
            } catch (IOException ignored) {
                // size stays unknown
            } finally {

                try {
                    if (fileDescriptor != null) {
                        // Only the length is needed, so the descriptor is closed right away,
                        // whether or not reading it succeeded.
                        fileDescriptor.close();
                    }
                } catch (IOException ignored) {
                    // closing failure is irrelevant here
                }
            }

        }

        // The SIZE column is left out when the size is 0, which covers both a failed lookup and an
        // empty asset; the row below must follow the same column order.
        String[] columns = assetFileSize == 0 ? new String[]{MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA} : new String[]{MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};
        MatrixCursor matrixCursor = new MatrixCursor(columns);

        // The last path segment serves as both display name and data path.
        Object[] row = assetFileSize == 0 ? new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()} : new Object[]{uri.getLastPathSegment(), assetFileSize, "image/jpeg", uri.getLastPathSegment()};

        matrixCursor.addRow(row);

        return matrixCursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
