/*
 * Shows a gallery of bundled asset images in a RecyclerView grid, opens a detail screen on tap,
 * and offers a long-press menu to set an image as wallpaper or to share it. The thumbnail size and
 * column count are derived from the screen. A wallpaper request first checks the external-storage
 * write permission and keeps the chosen position in pendingItemId, so onRequestPermissionsResult
 * can resume it. setAsWallpaper then copies the asset to the public pictures folder, registers it
 * with the media store and hands it to a chooser, falling back to WallpaperManager. A receiver
 * registered in onCreate reports success while the wallpaperPending flag is set, and the nested
 * adapter loads thumbnails through a shared bitmap cache.
 */
package zendaza.miamor.images;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Activity for the photo index screen. It is its own PhotoClickListener, so taps from adapter rows
 * come back to onPhotoClick with the row position.
 */
public class Gallery214511 extends AndromoActivity implements PhotoClickListener {

    /**
     * Read once when the class loads. It is static so the static nested view holder can decide
     * which menu entries to offer without an activity reference.
     */
    private static boolean canSetWallpaper = !FeatureFlags.isWallpaperDisabled();
    /**
     * Also read by the view holder. When both this flag and canSetWallpaper are false, no
     * long-press menu is attached at all.
     */
    private static boolean canShare = true;

    /**
     * Request code passed to requestPermissions. The result handler compares against the literal
     * 2, so both must agree.
     */
    int permissionRequestCode;

    private static AndromoActivity.ThemeResolver themeResolver = new AndromoActivity.ThemeResolver();

    /**
     * -1 marks the value as not yet resolved, so onCreate resolves it only once per instance.
     */
    int configValue = -1;

    PhotoAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    private int selectedIndex = -1;
    /**
     * Set just before a wallpaper stream is applied directly, so the next wallpaper-changed
     * broadcast shows a success toast. It is cleared on failure or after that toast.
     */
    private boolean wallpaperPending = false;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only listens while the activity
     * exists.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();
    /**
     * Position chosen in the context menu, kept across the asynchronous permission request so the
     * result callback knows which image to use.
     */
    private int pendingItemId;
    /* Determines the size of the image thumbnails in the RecyclerView */
    private int columnWidth = 0;
    /* Number of columns in the RecyclerView */
    private int columnCount = 0;


    /**
     * The RecyclerView element style. Available options are:
     * LIST - 0
     * GRID - 1
     */
    private int layoutStyle = 1;

    private Uri saveImageToGallery(int itemId, boolean ignoreFileExisting) {
        String filePath = getPhotoPath(itemId);
        File outputFile = null;
        if (filePath != "") {
            Uri assetUri = Uri.parse(filePath);
            if (assetUri != null) {
                String fileName = assetUri.getLastPathSegment();
                // A name without a dot falls back to ".jpg".
                String extensionName = fileName.lastIndexOf(".") < 0 ? ".jpg" : fileName.substring(fileName.lastIndexOf("."));
                if (ignoreFileExisting) {
                    if (fileName != null && fileName.lastIndexOf(".") >= 0) {
                        extensionName = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    } else {
                        fileName = "wallpaper";
                        extensionName = ".jpg";
                    }
                } else if (fileName == null || "".equals(fileName)) {
                    fileName = "image";
                    extensionName = ".jpg";
                }
                // Older API levels lack getExternalStoragePublicDirectory, so the same Pictures
                // subfolder is built by hand from the storage root.
                File directory;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Feliz Aniversario mi Amor");
                } else {
                    directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Feliz Aniversario mi Amor");
                }
                // Creates any missing parent folders as well; a failure only surfaces later, when
                // the output stream is opened.
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                String directoryPath = directory.getAbsolutePath();
                String uniqueFileUri = null;
                if (directoryPath != null) {
                    uniqueFileUri = uniqueFileUri(directoryPath, fileName, extensionName);
                }
                Uri mediaUri = null;
                if (uniqueFileUri != null) {
                    mediaUri = Uri.parse(uniqueFileUri);
                    if (mediaUri != null) {
                        outputFile = new File(mediaUri.getPath());
                    }
                }
                if (outputFile != null) {
                    try {
                        AssetFileDescriptor afd = getResources().getAssets().openFd(filePath);
                        copyAssetToFile(afd, outputFile);
                        // Asks the media scanner to index the new file so the media store and
                        // gallery apps can see it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, mediaUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                // Returned even when copying failed, since the toast is the only report of the
                // error.
                return mediaUri;
            }
        }
        return null;
    }

    private static String uniqueFileUri(String path, String baseName, String extension) {
        String outputName = baseName + extension;
        File outputFile = new File(path, outputName);
        int counter = 0;
        while (outputFile.exists()) {
            outputName = baseName + ++counter + extension;
            outputFile = new File(path, outputName);
        }

        return "file://" + path + File.separator + outputName;
    }

    /**
     * Streams the asset to the file in 8 KB chunks, writing only the bytes each read returned so
     * the last partial chunk is not padded. Both streams are closed in finally, and any
     * IOException is logged and rethrown to the caller.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File outputFile) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            // Copy the contents of the asset file to the output file
            byte[] buffer = new byte[8192];
            int length;
            is = new BufferedInputStream(afd.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(outputFile));
            while ((length = is.read(buffer)) != -1) {
                os.write(buffer, 0, length);
            }
            return;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }


    /**
     * Maps a position to the asset path under the gallery folder by indexing the photo_files
     * array. An empty entry yields "", which callers treat as no image, and an index outside the
     * array throws ArrayIndexOutOfBoundsException.
     */
    private String getPhotoPath(int index) {
        String[] photoFiles = getResources().getStringArray(R.array.Gallery214511_photo_files);
        String out = "";
        if (!"".equals(photoFiles[index])) {
            out = "Gallery214511/gallery_1022414_870830_214511/" + photoFiles[index];
        }
        return out;
    }

    /**
     * Does nothing unless wallpapers are enabled. On API 9 and up, or when the fallback helper
     * reports support, it saves a gallery copy, finds or creates its media store row, and offers
     * the image through an ACTION_ATTACH_DATA chooser. On older devices without that support it
     * writes the asset straight to WallpaperManager.
     */
    private void setAsWallpaper(int itemId) {
        if (canSetWallpaper) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperFallback.isSupported()) {
                if (canSetWallpaper) {
                    String lookup = getPhotoPath(itemId);
                    if (lookup != "") {
                        // canSetWallpaper is true on this path, so the copy is saved under the
                        // "wallpaper" base name.
                        Uri targetUri = saveImageToGallery(itemId, canSetWallpaper);
                        File targetFile = new File(targetUri.getPath());
                        String filePath = targetFile.getAbsolutePath();
                        // Looks up an existing media store row whose DATA column equals the copied
                        // file's path, so a file that is already indexed reuses its row id.
                        Cursor cur = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
                        Uri outUri = null;
                        if (cur != null && cur.moveToFirst()) {
                            int id = cur.getInt(cur.getColumnIndex(MediaStore.MediaColumns._ID));
                            outUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (targetFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, filePath);
                            outUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        // Closed once the id has been read, whichever branch ran.
                        if (cur != null) {
                            cur.close();
                        }

                        if (outUri != null) {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(outUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // Grants the receiving app read and write access to the content URI so
                            // it can open the image.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            // NEW_TASK lets the chosen app run in its own task.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            try {
                                startActivity(chooser);
                            } catch (ActivityNotFoundException e) {
                                // Reached when no app handles the chooser. The fallback helper is
                                // tried first; otherwise the asset is set directly.
                                if (WallpaperFallback.isAvailable()) {
                                    WallpaperFallback.start(this);
                                } else {
                                    try {
                                        if (lookup != "") {
                                            try {
                                                // Set before setStream because the wallpaper-changed
                                                // broadcast may arrive as soon as the wallpaper is
                                                // replaced, and the receiver only shows its toast
                                                // when this flag is already true.
                                                wallpaperPending = true;
                                                // try-with-resources closes the asset stream whether
                                                // setStream succeeds or throws.
                                                try (InputStream stream = getResources().getAssets().open(lookup)) {
                                                    WallpaperManager.getInstance(this).setStream(stream);
                                                }
                                                getActivityTitleForAnalytics();
                                            } catch (IOException e1) {
                                                // Cleared so a later unrelated wallpaper change does
                                                // not produce a success toast.
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException npe) {
                                        /* Nothing to do here */
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Direct path for devices below API 9 without fallback support: the asset stream
                // goes to WallpaperManager with no gallery copy.
                String path = getPhotoPath(itemId);
                if (path != "") {
                    try {
                        wallpaperPending = true;
                        try (InputStream stream = getResources().getAssets().open(path)) {
                            WallpaperManager.getInstance(this).setStream(stream);
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    @Override
    public final void onPhotoClick(int position) {
        try {
            Class<?> clazz = Class.forName("zendaza.miamor.images.Gallery214511_Content");
            Intent intent = new Intent(this, clazz);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            ActivityLauncher.launch(this, intent);
        } catch (ClassNotFoundException exc) {
            /* The content class doesn't exist. Nothing to do here... */
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        // Same string resource that onCreate uses for the toolbar title.
        return getString(R.string.Gallery214511_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent activity class names come from a resource array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Up navigation is offered only when the current theme matches "material".
        return themeResolver.matchesTheme(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
                case 1:
                    if (canSetWallpaper) {
                        // Must stay equal to the 2 checked in onRequestPermissionsResult.
                        permissionRequestCode = 2;
                        // Saved before the permission check because the permission result arrives
                        // later, in onRequestPermissionsResult.
                        pendingItemId = itemId;
                        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                            // True after an earlier denial, so an explanation dialog is shown
                            // first and the request is made only if the user presses OK.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                // Request the needed permissions
                                                ActivityCompat.requestPermissions(Gallery214511.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        permissionRequestCode);
                                                break;
                                            default:
                                                // Permissions not granted
                                                break;
                                        }
                                    }
                                };
                                new AlertDialog.Builder(this)
                                        .setMessage(getString(R.string.file_save_permission_request))
                                        .setPositiveButton(android.R.string.ok, onClick)
                                        .setNegativeButton(android.R.string.cancel, onClick)
                                        .create().show();
                            } else {
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                            }
                        } else {
                            // The permission is already held, so the wallpaper is set right away.
                            setAsWallpaper(pendingItemId);
                        }
                        // Reports the item as handled even while the permission request or dialog
                        // is still open.
                        return true;
                    }
                    break;
                // onCreateContextMenu never adds group 2; it ends at the return true below.
                case 2:
                    break;
                case 3:
                    if (canShare) {
                        Intent intent = null;
                        if (canShare) {
                            String filePath;
                            // The stream URI is the asset provider's authority plus the asset
                            // path, so receivers read the image through that provider instead of a
                            // saved copy.
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("image/jpeg");
                            filePath = getPhotoPath(itemId);
                            if (filePath != "") {
                                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://zendaza.miamor.images.provider.FileAssetProvider/" + filePath));
                                intent = Intent.createChooser(intent, getString(R.string.share_using));
                            } else {
                                // This position has no file name, so nothing is shared.
                                intent = null;
                            }
                        }
                        if (intent != null) {
                            startActivity(intent);
                            return true;
                        }
                    }
                    break;
                default:
                    // Unknown groups are left to the superclass.
                    return super.onContextItemSelected(item);
            }

            // Groups 1 and 3 that took no action, and group 2, still report the item as handled.
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* Register for the wallpaper changed events */
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Unregistered in onDestroy; the receiver only reacts while wallpaperPending is set.
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        /* Resolve the configuration value once */
        if (configValue == -1) {
            configValue = ConfigResolver.resolve(this);
        }

        /* Set the correct title */
        setToolbarTitle(R.string.Gallery214511_activity_title);

        /* Configure the RecyclerView and the associated LayoutManager */
        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            // Thumbnails are sized from the screen so the columns fill its width exactly.
            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

            /* Calculate the maximum width for the picture thumbnails */
            columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            // Uses as many columns as needed so none is wider than a third of the shorter side,
            // then widens them to fill the width. At 1080x1920 the start width is min(360, 640) =
            // 360, and 1080/360 = 3 leaves no remainder, so there are 3 columns of 360. At
            // 1920x1080 the start width is 360, and 1920/360 = 5 leaves a remainder, so there are
            // 6 columns of 1920/6 = 320.
            columnCount = (display.getWidth() / columnWidth);
            if (columnCount < (((double) display.getWidth()) / columnWidth)) {
                columnCount++;
            }
            columnWidth = (display.getWidth() / columnCount);

            // A fixed size lets the RecyclerView skip re-measuring itself when item contents
            // change.
            recyclerView.setHasFixedSize(true);

            switch (layoutStyle) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;

                case 1:
                    // Grid style uses the column count computed above.
                    layoutManager = new ColumnGridLayoutManager(this, columnCount);
                    break;

                default:
                    layoutManager = new LinearLayoutManager(this); /* Default to linear */
            }
            recyclerView.setLayoutManager(layoutManager);

            // columnWidth becomes the square side of each thumbnail in PhotoViewHolder.
            adapter = new PhotoAdapter(this, columnWidth, this);
            if (layoutStyle == 1) {
                // The spacing decoration is applied only for the grid style.
                recyclerView.addItemDecoration(new SpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }

        // Loads the content ad into the contentAdLayout container; onDelayedAdLoad repeats this
        // call.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Repeats the ad load from onCreate when the base class triggers a delayed load.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances registerReceiver in onCreate; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Matches the code 2 set in onContextItemSelected; other codes go to the superclass.
        if (requestCode == 2) {
            /* Check whether the user has supplied the required permissions */
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Resumes the wallpaper action for the position saved before the request; an empty
                // or denied result does nothing.
                setAsWallpaper(pendingItemId);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        // Layout holding the R.id.recycler view that onCreate looks up; without it, onCreate skips
        // the list setup.
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Listens for ACTION_WALLPAPER_CHANGED, which fires for any wallpaper change. It reads the
     * activity's pending flag, so a toast appears only while a direct set from this screen is
     * pending. Clearing the flag limits each request to one toast.
     */
    private final class WallpaperChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Adapter over the photo_index_files array, where each row shows one thumbnail from the
     * gallery asset folder. The activity uses row positions as indexes into photo_files through
     * getPhotoPath, so the two arrays are read in parallel by position.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {

        String[] photoFiles;
        Resources resources;
        int arrayResId = R.array.Gallery214511_photo_index_files;
        private BitmapCache imageCache = null;
        private final LayoutInflater inflater;
        private int thumbnailSize;
        private PhotoClickListener clickListener;

        public PhotoAdapter(Context context, int thumbnailSize, PhotoClickListener listener) {
            this.inflater = LayoutInflater.from(context);

            imageCache = BitmapCache.getInstance(context);
            resources = context.getResources();
            // Read once at construction, so the item count and paths stay fixed for the adapter's
            // lifetime.
            photoFiles = resources.getStringArray(arrayResId);

            this.thumbnailSize = thumbnailSize;
            this.clickListener = listener;
        }

        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;
            private PhotoClickListener clickListener;

            /**
             * Clicks anywhere on the row go to the listener. The context menu listener is attached
             * only when wallpaper or sharing is enabled, so otherwise a long press shows no menu.
             * The thumbnail gets square layout params of thumbnailSize pixels.
             */
            public PhotoViewHolder(View view, int thumbnailSize, PhotoClickListener listener) {
                super(view);
                clickListener = listener;
                view.setOnClickListener(this);

                if (canSetWallpaper || canShare) {
                    view.setOnCreateContextMenuListener(this);
                }

                thumbnail = view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View view) {
                if (clickListener != null) {
                    // The position is read at click time, so it reflects the row's current place
                    // in the adapter.
                    clickListener.onPhotoClick(getAdapterPosition());
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes the menu item id, and groups 1 and 3 become the action
                // selectors that onContextItemSelected switches on.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (canSetWallpaper) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (canShare) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }

        @Override
        public final int getItemCount() {
            // One row per entry of photo_index_files.
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder rawHolder, int position) {

            // Every holder comes from onCreateViewHolder, which only builds PhotoViewHolder.
            PhotoViewHolder holder = (PhotoViewHolder) rawHolder;
            if (holder != null && holder.thumbnail != null) {
                String lookupImageUri = "Gallery214511/gallery_1022414_870830_214511/" + photoFiles[position];
                ImageLoadCallback imgCallback = new ImageLoadCallback(holder.thumbnail, lookupImageUri);
                // The view is tagged with the path it is now waiting for before the cache is
                // asked. When the cache already holds the drawable, it is shown at once and the
                // tag is cleared.
                holder.thumbnail.setTag(lookupImageUri);
                BitmapDrawable foregroundImage = imageCache.loadBitmap(lookupImageUri, imgCallback);
                if (foregroundImage != null) {
                    holder.thumbnail.setImageDrawable(foregroundImage);
                    holder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the row itself; the parent is
            // still passed so layout params are resolved against it.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(v, thumbnailSize, clickListener);
        }
    }
}
