/*
 * Shows the photos listed in a string-array resource as full-screen pages in a swipeable pager,
 * and offers caption toggling, sharing and setting a photo as wallpaper. Each page is a
 * PhotoViewerFragment built by the inner adapter from three parallel arrays: file names, titles
 * and captions. Caption visibility is one activity-wide flag. It is saved in the instance bundle
 * and pushed to fragments when pages scroll or are selected, and to every live fragment through
 * the adapter's weak references when the flag is toggled. Setting a wallpaper first passes the
 * storage-permission check in setWallpaperWithPermission and then runs applyWallpaper, either at
 * once or from onRequestPermissionsResult. applyWallpaper either streams the asset to
 * WallpaperManager or copies it into public Pictures and hands a MediaStore URI to a "set as"
 * chooser. A receiver registered in onCreate and unregistered in onDestroy confirms a pending
 * wallpaper change with a toast.
 */
package zendaza.miamor.images;

import android.content.BroadcastReceiver;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/*
    Full-screen horizontal photo gallery with optional captions, sharing and "set as wallpaper" support.
*/
public class Gallery214511_Content extends AndromoActivity implements ViewPager.OnPageChangeListener
{
    /**
     * Static, so all instances of this activity share it; isParentReachable asks it whether the
     * current theme matches "material".
     */
    private static AndromoActivity.ThemeResolver themeResolver = new AndromoActivity.ThemeResolver();
    /**
     * Created in onCreate; refreshPhotoAt and the caption toggle reach live fragments through it.
     */
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager photoPager;
    /**
     * Set to 2 by setWallpaperWithPermission, and 2 is the only code onRequestPermissionsResult
     * acts on, so the dialog listener, the direct request and the callback must agree on this
     * value.
     */
    private int permissionRequestCode;
    int lastSelectedPage = -1;

    private boolean scrollToIndexOnCreate = true;                           // true = scroll to the index position passed in the intent extras, false = stay on the first page (index 0)
    /**
     * Read once when the activity is constructed; it gates the context menu entry, the options
     * menu item and applyWallpaper.
     */
    private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled(); // show or hide menu items for setting wallpapers
    private boolean shareEnabled = true;                                    // show or hide menu items for sharing images

    private boolean captionsEnabled = true;                                 // show or hide the menu item for toggling image captions

    // Receives WALLPAPER_CHANGED broadcasts to confirm a pending wallpaper change.
    private final BroadcastReceiver wallpaperSetReceiver = new WallpaperSetReceiver();
    /**
     * Shows the success toast only while wallpaperPending is true, so wallpaper changes that did
     * not come from this activity's setStream calls produce no message.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive( android.content.Context context, android.content.Intent intent )
        {
            // trigger success message
            if ( wallpaperPending )
            {
                android.widget.Toast.makeText( context, R.string.wallpaper_set_successfully, android.widget.Toast.LENGTH_LONG ).show();
                // Cleared so that a later WALLPAPER_CHANGED broadcast from elsewhere does not show
                // the message again.
                wallpaperPending = false;
            }
        }
    }
    /**
     * Set true just before WallpaperManager.setStream and back to false if that throws; only the
     * receiver clears it on success.
     */
    private boolean wallpaperPending = false;

    /**
     * Field initializers run in textual order, so captionsEnabled already holds its value here;
     * onCreate assigns this again from the saved bundle or from captionsEnabled.
     */
    private boolean captionsVisible = captionsEnabled;                      // initialize captions visible state
    /**
     * Filled in onCreate before the adapter exists, and handed to each PhotoViewerFragment by
     * getItem.
     */
    private BitmapCache imageCache = null;
    private android.net.Uri saveAssetToPictures( int photoIndex, boolean isWallpaper )
    {
        android.net.Uri fileUri = null;
        String src = getPhotoAssetPath( photoIndex );
        if ( src != "" )
        {
            android.net.Uri uri = android.net.Uri.parse( src );
            if ( uri != null )
            {
                String fname = uri.getLastPathSegment();
                // Extension is everything from the last dot, so "sea.png" gives ".png"; a name
                // with no dot gets ".jpg".
                String ext = fname.lastIndexOf( "." ) < 0 ? ".jpg" : fname.substring( fname.lastIndexOf( "." ) );
                String ftag = fname;
                // Wallpaper copies are always named "wallpaper" and keep the asset's extension, so
                // "sea.png" becomes "wallpaper.png". Other copies keep the asset's own name. A
                // name without a dot falls back to ".jpg".
                if ( isWallpaper )
                {
                    if (fname != null && fname.lastIndexOf(".") >= 0) {
                        ext = fname.substring(fname.lastIndexOf("."));
                        ftag = "wallpaper";
                     } else {
                        ext = ".jpg";
                        ftag = "wallpaper";
                    }
                }
                else
                {
                    if (fname == null || "".equals(fname)) {
                        ext = ".jpg";
                        ftag = "image";
                    }
                }
                java.io.File dir;
                // The public Pictures API exists from API 8; older releases build the same path by
                // hand from the external storage root.
                if ( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO )
                {
                    dir = new java.io.File( android.os.Environment.getExternalStoragePublicDirectory( android.os.Environment.DIRECTORY_PICTURES ), java.io.File.separator + "Feliz Aniversario mi Amor" );
                }
                else
                {
                    dir = new java.io.File( android.os.Environment.getExternalStorageDirectory() + java.io.File.separator + "Pictures" + java.io.File.separator + "Feliz Aniversario mi Amor" );
                }
                // mkdirs also creates any missing parent directories.
                if ( !dir.exists() )
                {
                    dir.mkdirs();
                }
                String dest = dir.getAbsolutePath();
                if ( dest != null )
                {
                    dest = uniqueFileUri( dest, ftag, ext );
                }
                java.io.File file = null;
                if ( dest != null )
                {
                    fileUri = android.net.Uri.parse( dest );
                    if ( fileUri != null )
                    {
                        file = new java.io.File( fileUri.getPath() );
                    }
                }
                if ( file != null )
                {
                    try
                    {
                        // AssetManager.openFd throws FileNotFoundException, an IOException, for
                        // assets stored compressed in the APK, so that case ends in the catch
                        // below with the failure toast.
                        copyAssetToFile( this.getResources().getAssets().openFd( src ), file );
                        // register photo with MediaStore
                        sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                    }
                    catch ( java.io.IOException e )
                    {
                        e.printStackTrace();
                        android.widget.Toast.makeText( this, R.string.failed_to_set_wallpaper, android.widget.Toast.LENGTH_LONG ).show();
                    }
                }
            }
        }
        return fileUri;
    }
    private static String uniqueFileUri( String filePath, String filePrefix, String fileSuffix )
    {
        int fileNumber = 0;
        String fileName = filePrefix + fileSuffix;
        java.io.File file = new java.io.File( filePath, fileName );
        while ( file.exists() )
        {
            fileName = filePrefix + ( ++fileNumber ) + fileSuffix;
            file = new java.io.File( filePath, fileName );
        }
        return "file://" + filePath + java.io.File.separator + fileName;
    }
    /**
     * If WRITE_EXTERNAL_STORAGE is already granted, applies the wallpaper for the current page at
     * once. Otherwise it requests the permission, showing a rationale dialog first when the system
     * says one is due. In that case the wallpaper is applied later from
     * onRequestPermissionsResult.
     */
    private void setWallpaperWithPermission()
    {
        permissionRequestCode = 2;
        if ( android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE ) != android.content.pm.PackageManager.PERMISSION_GRANTED )
        {
            // Should we show an explanation?
            if ( ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE ) )
            {
                // Show an explanation to the user; the permission is requested again once the user confirms.
                String strMessage = getString( R.string.file_save_permission_request );
                // One listener serves both buttons; the switch tells them apart by the button id.
                android.content.DialogInterface.OnClickListener onClickListener =
                        new android.content.DialogInterface.OnClickListener()
                        {
                            @Override
                            public final void onClick( android.content.DialogInterface dialog, int id )
                            {
                                // if dialog button pressed, id == DialogInterface.BUTTON_POSITIVE
                                switch ( id )
                                {
                                    // Only OK re-requests the permission; Cancel or dismissing the
                                    // dialog leaves the wallpaper unchanged and nothing further
                                    // happens.
                                    case android.content.DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions( Gallery214511_Content.this,
                                                new String[]{ android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                permissionRequestCode );
                                        break;
                                    case android.content.DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        break;
                                }
                            }
                        };
                new android.support.v7.app.AlertDialog.Builder( this)
                        .setMessage( strMessage )
                        .setPositiveButton( android.R.string.ok, onClickListener )
                        .setNegativeButton( android.R.string.cancel, onClickListener )
                        .create().show();
            }
            else
            {
                // No explanation needed; request the permission
                ActivityCompat.requestPermissions( this, new String[]{ android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode );
            }
        }
        else
        {
            // Permission has already been granted
            applyWallpaper( photoPager.getCurrentItem() );
        }
    }
    @Override
    public final void onPageScrollStateChanged( int state )
    {
    }
    /**
     * While swiping, the page at position and the page sliding in from the right (position + 1)
     * both receive the current caption state, so a page coming into view matches the toggle.
     * refreshPhotoAt ignores position + 1 when it is past the last page.
     */
    @Override
    public final void onPageScrolled( int position, float positionOffset, int positionOffsetPixels )
    {
        refreshPhotoAt( position, captionsVisible, false );
        refreshPhotoAt( position + 1, captionsVisible, false );
    }
    /**
     * On settling, the pager's pageState is cleared and the selected page is given the current
     * caption state without invalidation.
     */
    @Override
    public final void onPageSelected( int position )
    {
        photoPager.pageState = null;
        refreshPhotoAt( position, captionsVisible, false );
    }
    /**
     * FragmentStatePagerAdapter.instantiateItem returns the fragment already attached for that
     * position or creates one through getItem. Calling it here therefore reaches the page's
     * fragment even before it is shown. Indexes outside 0..count-1 are ignored, and invalidate is
     * passed straight to the fragment.
     */
    private void refreshPhotoAt( int index, boolean withCaptions, boolean invalidate )
    {
        if ( index >= 0 && index < pagerAdapter.getCount() )
        {
            Object object = pagerAdapter.instantiateItem( photoPager, index );
            if ( object != null )
            {
                // The cast holds because getItem only ever produces PhotoViewerFragment instances.
                PhotoViewerFragment fragment = (PhotoViewerFragment) object;
                if ( fragment != null )
                {
                    fragment.setCaptionsVisible( withCaptions, invalidate );
                }
            }
        }
    }
    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString( R.string.Gallery214511_activity_title );
    }
    /**
     * Streams the asset into the file in 8 KB chunks; buffered wrappers reduce system calls. Both
     * streams are closed in finally. Any IOException, from reading, writing or closing, is logged
     * and rethrown to the caller.
     */
    private static void copyAssetToFile( android.content.res.AssetFileDescriptor afd, java.io.File file ) throws java.io.IOException
    {
        java.io.InputStream in = null;
        java.io.OutputStream out = null;
        try
        {
            in = new java.io.BufferedInputStream( afd.createInputStream() );
            out = new java.io.BufferedOutputStream( new java.io.FileOutputStream( file ) );
            byte[] buf = new byte[ 8192 ];
            int len;
            while ( ( len = in.read( buf ) ) != -1 )
            {
                out.write( buf, 0, len );
            }
        }
        catch ( java.io.IOException e )
        {
            e.printStackTrace();
            throw e;
        }
        finally
        {
            try
            {
                if ( in != null )
                {
                    in.close();
                }
                if ( out != null )
                {
                    out.close();
                }
            }
            catch ( java.io.IOException e )
            {
                e.printStackTrace();
                throw e;
            }
        }
    }
    /**
     * Returns a chooser wrapping an ACTION_SEND intent whose stream is a content URI under the
     * app's file asset provider. Returns null when sharing is disabled or the index has no asset
     * path. The MIME type is always "image/jpeg" whatever the file's extension.
     */
    private android.content.Intent createShareIntent( int photoIndex )
    {
        if ( shareEnabled )
        {
            android.content.Intent shareIntent = null;
            if ( shareEnabled )
            {
                shareIntent = new android.content.Intent( android.content.Intent.ACTION_SEND );
                shareIntent.setType( "image/jpeg" );
                String src = getPhotoAssetPath( photoIndex );
                if ( src != "" )
                {
                    // The URI path is exactly the asset path from getPhotoAssetPath, appended
                    // after the provider authority, so the provider must resolve asset-relative
                    // paths.
                    shareIntent.putExtra( android.content.Intent.EXTRA_STREAM, android.net.Uri.parse( "content://zendaza.miamor.images.provider.FileAssetProvider/" + src ) );
                }
                else
                {
                    shareIntent = null;
                }
            }
            if ( shareIntent != null )
            {
                return android.content.Intent.createChooser( shareIntent, getString( R.string.share_using ) );
            }
        }
        return null;
    }
    /**
     * Maps a page index to an asset path by prefixing the entry from the photo files array with
     * the gallery's asset folder. For example, an entry "a.jpg" gives "<folder>/a.jpg". An
     * out-of-range index or an empty array entry yields "", which callers test to skip the photo.
     */
    private String getPhotoAssetPath( int index)
    {
        String src = "";
        android.content.res.Resources r = getResources();
        String[] photos = r.getStringArray( R.array.Gallery214511_photo_files );
        if ( index >= 0 && index < photos.length )
        {
            if ( !"".equals( photos[ index ] ) )
            {
                src = "Gallery214511/gallery_1022414_870830_214511/" + photos[ index ];
            }
        }
        return src;
    }
    /**
     * Takes one of two routes when wallpapers are enabled. Below API 9, when WallpaperFallback is
     * not supported, the asset is streamed straight into WallpaperManager. Otherwise it is copied
     * to Pictures, given a MediaStore content URI and offered to other apps through an
     * ACTION_ATTACH_DATA chooser. If no activity handles that chooser, WallpaperFallback is
     * started when available; failing that, the asset is streamed directly.
     */
    private void applyWallpaper( int index )
    {
        String src;
        if ( wallpaperEnabled )
        {
            if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperFallback.isSupported() )
            {
                src = getPhotoAssetPath( index );
                if ( src != "" )
                {
                    try
                    {
                        // Set before setStream because WALLPAPER_CHANGED may be delivered as a
                        // result of the call; the receiver needs the flag to show success.
                        wallpaperPending = true;
                        // try-with-resources closes the asset stream even if setStream throws.
                        try ( java.io.InputStream is = getResources().getAssets().open( src ) )
                        {
                            android.app.WallpaperManager.getInstance( this ).setStream( is );
                        }
                        getActivityTitleForAnalytics();
                    }
                    catch ( java.io.IOException e )
                    {
                        wallpaperPending = false;
                        // wallpaper failed - inform user
                        android.widget.Toast.makeText( this, R.string.failed_to_set_wallpaper, android.widget.Toast.LENGTH_LONG ).show();
                    }
                }
            }
            else
            {
                if ( wallpaperEnabled )
                {
                    src = getPhotoAssetPath( index );
                    // public URI to the image
                    if ( src != "" )
                    {
                        android.net.Uri image = null;

                        // wallpaperEnabled is true on this path, so the copy is named wallpaper<N>
                        // with the asset's extension.
                        image = saveAssetToPictures( index, wallpaperEnabled );
                        java.io.File imageFile = new java.io.File( image.getPath() );
                        String imagePath = imageFile.getAbsolutePath();
                        // obtain content:// URI to the same file, if not found, copy it into the media gallery first
                        image = null;
                        // Looks up the MediaStore row whose DATA column equals the copy's absolute
                        // path. The scan requested by saveAssetToPictures is asynchronous and may
                        // not have finished, hence the insert fallback below.
                        android.database.Cursor cursor = getContentResolver().query( android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{ android.provider.BaseColumns._ID }, android.provider.MediaStore.Images.Media.DATA + "=? ", new String[]{ imagePath }, null );
                        if ( cursor != null && cursor.moveToFirst() )
                        {
                            int id = cursor.getInt( cursor.getColumnIndex( android.provider.BaseColumns._ID ) );
                            // A row id such as 42 becomes EXTERNAL_CONTENT_URI/42.
                            image = android.net.Uri.withAppendedPath( android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id );
                        }
                        else
                        {
                            // When the file is missing, image stays null and no chooser is
                            // launched.
                            if ( imageFile.exists() )
                            {
                                android.content.ContentValues values = new android.content.ContentValues();
                                values.put( android.provider.MediaStore.Images.Media.DATA, imagePath );
                                image = getContentResolver().insert( android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values );
                            }
                        }
                        // Closed after both branches so the cursor is released whether or not a
                        // row was found.
                        if ( cursor != null )
                        {
                            cursor.close();
                        }
                        if ( image != null )
                        {
                            android.content.Intent intent = new android.content.Intent( android.content.Intent.ACTION_ATTACH_DATA );
                            intent.setDataAndType( image, "image/*" );
                            intent.putExtra( "mimeType", "image/*" );
                            // The grants let whichever app the user picks open the content URI.
                            intent.addFlags( android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION | android.content.Intent.FLAG_GRANT_WRITE_URI_PERMISSION );
                            // always show a chooser for the "set as" action
                            android.content.Intent chooser = android.content.Intent.createChooser( intent, getString( R.string.set_as_chooser_title ) );
                            // The chooser is started in a new task.
                            chooser.addFlags( android.content.Intent.FLAG_ACTIVITY_NEW_TASK );
                            getActivityTitleForAnalytics();
                            try
                            {
                                startActivity( chooser );
                            }
                            catch ( android.content.ActivityNotFoundException e )
                            {
                                // Fallbacks in order: WallpaperFallback when available, otherwise
                                // set the wallpaper directly from the asset stream.
                                if ( WallpaperFallback.isAvailable() )
                                {
                                    WallpaperFallback.start( this );
                                }
                                else
                                {
                                    try
                                    {
                                        if ( src != "" )
                                        {
                                            try
                                            {
                                                // Same pending-flag handling as the direct route
                                                // above, so the receiver can confirm success.
                                                wallpaperPending = true;
                                                try ( java.io.InputStream is = getResources().getAssets().open( src ) )
                                                {
                                                    android.app.WallpaperManager.getInstance( this ).setStream( is );
                                                }
                                                getActivityTitleForAnalytics();
                                            }
                                            catch ( java.io.IOException io )
                                            {
                                                wallpaperPending = false;
                                                // wallpaper failed - inform user
                                                android.widget.Toast.makeText( this, R.string.failed_to_set_wallpaper, android.widget.Toast.LENGTH_LONG ).show();
                                            }
                                        }
                                    }
                                    catch ( java.lang.NullPointerException npe )
                                    {
                                        //noinspection UnnecessaryReturnStatement
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share. Group 2
     * is consumed without action. Any other group, or a pager reporting -1, goes to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected( android.view.MenuItem item )
    {
        int index = photoPager.getCurrentItem();
        if ( index != -1 )
        {
            switch ( item.getGroupId() )
            {
                case 1:
                    if ( wallpaperEnabled )
                    {
                        setWallpaperWithPermission();
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if ( shareEnabled )
                    {
                        android.content.Intent shareIntent = createShareIntent( index );
                        if ( shareIntent != null )
                        {
                            startActivity( shareIntent );
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected( item );
            }
            return true;
        }
        else
        {
            return super.onContextItemSelected( item );
        }
    }
    /**
     * Order matters here. Caption state is restored before the adapter is attached, so getItem
     * hands new fragments the right visibility. The receiver registered here is paired with the
     * unregister in onDestroy. An "index_position" extra, when present, selects the starting page.
     */
    @Override
    public void onCreate( android.os.Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setToolbarTitle( R.string.Gallery214511_activity_title );
        if ( savedInstanceState != null )
        {
            // Defaults to visible when the bundle lacks the key.
            captionsVisible = savedInstanceState.getBoolean( "CaptionState", true );
        }
        else
        {
            captionsVisible = captionsEnabled;
        }
        imageCache = BitmapCache.getInstance( this );
        android.content.IntentFilter wallpaperSetIntentFilter = new android.content.IntentFilter( android.content.Intent.ACTION_WALLPAPER_CHANGED );
        registerReceiver( wallpaperSetReceiver, wallpaperSetIntentFilter );
        pagerAdapter = new PhotoPagerAdapter( getSupportFragmentManager() );
        photoPager = findViewById( R.id.pager );
        // set margin between side-by-side photos
        photoPager.setPageMargin( (int) android.util.TypedValue.applyDimension( android.util.TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics() ) );
        photoPager.setAdapter( pagerAdapter );
        // The activity itself receives scroll and selection callbacks so caption state follows the
        // visible pages.
        photoPager.setOnPageChangeListener( this );
        if ( scrollToIndexOnCreate )
        {
            // default to selected photo item
            int position = -1;
            android.os.Bundle extras = getIntent().getExtras();
            if ( extras != null )
            {
                position = extras.getInt( "index_position", -1 );
            }
            if ( position != -1 )
            {
                // false jumps to the page without the smooth-scroll animation.
                photoPager.setCurrentItem( position, false );
            }
        }
        // display ad service
        AdLoader.loadAd( this, findViewById( R.id.contentAdLayout ), AdConfig.Placement.CONTENT );
    }

    /**
     * The group ids added here (1 wallpaper, 3 share) are what onContextItemSelected switches on;
     * items are added only for enabled features.
     */
    @Override
    public void onCreateContextMenu( android.view.ContextMenu menu, android.view.View v, android.view.ContextMenu.ContextMenuInfo menuInfo )
    {
        super.onCreateContextMenu( menu, v, menuInfo );
        menu.setHeaderTitle( R.string.photo_context_menu_title );
        if ( wallpaperEnabled )
        {
            menu.add( 1, 0, 0, R.string.photo_context_menu_wallpaper );
        }
        if ( shareEnabled )
        {
            menu.add( 3, 0, 0, R.string.photo_context_menu_share );
        }
    }
    /**
     * Runs the same ad load as onCreate into the same layout after the superclass hook.
     */
    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        // display ad service
        AdLoader.loadAd( this, findViewById( R.id.contentAdLayout ), AdConfig.Placement.CONTENT );
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Balances registerReceiver in onCreate; unregistering a receiver that was never
        // registered would throw IllegalArgumentException.
        unregisterReceiver( wallpaperSetReceiver );
    }
    /**
     * Swaps each of the two unpinned detail styles for its pinned counterpart, for example
     * UnpinnedNoImage becomes PinnedNoImage. Any other style id is returned unchanged.
     */
    @Override
    protected int getDetailOverridesResId()
    {
        int resId = super.getDetailOverridesResId();
        int replace = 0;
        switch ( resId )
        {
            case R.style.DetailOverrides_UnpinnedWithBackgroundImage:
                replace = R.style.DetailOverrides_PinnedWithBackgroundImage;
                break;
            case R.style.DetailOverrides_UnpinnedNoImage:
                replace = R.style.DetailOverrides_PinnedNoImage;
                break;
        }
        return ( replace != 0 ) ? replace : resId;
    }
    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }
    @Override
    public String[] getParentClassNamesArray()
    {
        // Parent activity class names are read from a string-array resource.
        return getResources().getStringArray( R.array.activity_000_classes );
    }
    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }
    @Override
    protected boolean isParentReachable()
    {
        return themeResolver.matchesTheme( this, "material" );
    }
    @Override
    protected boolean isDetailActivity()
    {
        return true;
    }
    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo";
    }
    /**
     * Hook to initialise the appropriate layout.
     */
    @Override
    protected void setContentView()
    {
        setContentView( R.layout.photo_main );
    }
    /**
     * The inflated menu is trimmed by the feature flags. The share item is then added in code and
     * set to always appear on the toolbar with an icon rather than in the overflow.
     */
    @Override
    public boolean onCreateOptionsMenu( android.view.Menu menu )
    {
        getMenuInflater().inflate( R.menu.photo_viewer_options_menu, menu );
        if ( menu != null )
        {
            if ( !captionsEnabled )
            {
                menu.removeItem( R.id.captions );
            }
            if ( !wallpaperEnabled )
            {
                menu.removeItem( R.id.set_as_wallpaper );
            }
        }
        if ( shareEnabled )
        {
            // show as action
            android.view.MenuItem item = menu.add( Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share );
            if ( item != null )
            {
                item.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );
                item.setIcon( R.drawable.ic_share_black_24dp );
            }
        }
        return super.onCreateOptionsMenu( menu );
    }
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }
    /**
     * Captions toggle the shared flag for all pages. Wallpaper goes through the permission check.
     * Share launches the chooser for the current page.
     */
    @Override
    public boolean onOptionsItemSelected( android.view.MenuItem item )
    {
        // Handle item selection
        switch ( item.getItemId() )
        {
            case R.id.captions:
                // XOR with true flips the flag.
                captionsVisible ^= true;
                int position = photoPager.getCurrentItem();
                // Only the current page is refreshed with invalidate set; the others below get
                // false.
                refreshPhotoAt( position, captionsVisible, true );
                // because captions' state has changed, we need to notify every caption to update itself accordingly.
                final int count = pagerAdapter.getCount();
                for ( int i = 0; i < count; i += 1 )
                {
                    Fragment fragment = null;
                    java.lang.ref.WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get( i );
                    if ( ref != null )
                    {
                        fragment = ref.get();
                    }
                    PhotoViewerFragment photoFragment = (PhotoViewerFragment) fragment;
                    if ( i != position && photoFragment != null )
                    {
                        photoFragment.setCaptionsVisible( captionsVisible, false );
                    }
                }
                return true;
            case R.id.set_as_wallpaper:
                setWallpaperWithPermission();
                return true;
            case R.id.share:
                startActivity( createShareIntent( photoPager.getCurrentItem() ) );
                return true;
            default:
                return super.onOptionsItemSelected( item );
        }
    }
    /**
     * Called when the activity is paused.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
    }
    /**
     * Only request code 2 is handled. When it is granted, the wallpaper is applied for the page
     * current at callback time. A denial, or a cancelled request with empty arrays, does nothing.
     */
    @Override
    public void onRequestPermissionsResult( int requestCode, String permissions[], int[] grantResults )
    {
        //handle each request
        switch ( requestCode )
        {
            case 2:
                // If request is cancelled, the result arrays are empty.
                if ( grantResults.length > 0 && grantResults[ 0 ] == android.content.pm.PackageManager.PERMISSION_GRANTED )
                {
                    applyWallpaper( photoPager.getCurrentItem() );
                }
                return;
            default:
                super.onRequestPermissionsResult( requestCode, permissions, grantResults );
                break;
        }
    }
    /**
     * Restores the caption visibility saved in onSaveInstanceState.
     *
     * @param savedInstanceState The Bundle containing the activity's previous state.
     */
    @Override
    protected void onRestoreInstanceState( android.os.Bundle savedInstanceState )
    {
        // Runs after onCreate and reads the same "CaptionState" key, defaulting to visible.
        if ( savedInstanceState != null )
        {
            captionsVisible = savedInstanceState.getBoolean( "CaptionState", true );
        }
        super.onRestoreInstanceState( savedInstanceState );
    }
    /**
     * Called when the activity is resumed.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
    }
    /**
     * Called when the activity is stopping to save any state
     *
     * @param outState A Bundle to place the state data.
     */
    @Override
    public void onSaveInstanceState( android.os.Bundle outState )
    {
        super.onSaveInstanceState( outState );
        if ( outState != null )
        {
            // The key is read back in both onCreate and onRestoreInstanceState.
            outState.putBoolean( "CaptionState", captionsVisible );
        }
    }
    /**
     * Called when the activity is starting.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
    }
    /**
     * Called when the activity is stopped.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
    }

    /**
     * Builds pages from the three parallel arrays, indexed by position. The titles and captions
     * arrays need at least as many entries as the photo files array, or getItem throws
     * ArrayIndexOutOfBoundsException. It also keeps a weak reference per position so the caption
     * toggle can reach every live fragment.
     */
    public final class PhotoPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter
    {
        /**
         * Store references to fragments used by the caption toggle
         */
        Map<Integer, java.lang.ref.WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter( android.support.v4.app.FragmentManager fm )
        {
            super( fm );
        }

        @Override
        public final int getCount()
        {
            android.content.res.Resources r = Gallery214511_Content.this.getResources();
            // Page count is the number of photo file entries, including empty ones, which
            // getPhotoAssetPath treats as having no photo.
            return r.getStringArray( R.array.Gallery214511_photo_files ).length;
        }

        @Override
        public final android.support.v4.app.Fragment getItem( int position )
        {
            PhotoViewerFragment fragment = null;
            android.content.res.Resources r = Gallery214511_Content.this.getResources();
            if ( r != null )
            {
                String[] photos = r.getStringArray( R.array.Gallery214511_photo_files ),
                        titles = r.getStringArray( R.array.Gallery214511_photo_titles ),
                        captions = r.getStringArray( R.array.Gallery214511_photo_captions );
                if ( photos != null && titles != null && captions != null )
                {
                    // captionsVisible is read at creation, so a page created later starts with the
                    // current toggle state.
                    fragment = PhotoViewerFragment.newInstance( "Gallery214511/gallery_1022414_870830_214511/" + photos[ position ], titles[ position ], captions[ position ], captionsVisible, imageCache );
                }
            }
            return fragment;
        }

        @Override
        public final void destroyItem( ViewGroup container, int position, Object object )
        {
            super.destroyItem( container, position, object );
            // After the superclass removes the fragment, its reference is cleared. The map entry
            // remains and yields null until instantiateItem replaces it.
            java.lang.ref.WeakReference<Fragment> ref = fragmentRefs.get( position );
            // fragment reference via a weak reference (for memory efficiency)
            if ( ref != null )
            {
                Fragment fragment = ref.get();
                if ( fragment != null )
                {
                    // clear reference
                    ref.clear();
                }
            }
        }

        @Override
        public final Object instantiateItem( ViewGroup container, int position )
        {
            // obtain a reference to every created fragment to provide captions support for toolbar caption menu
            Object object = super.instantiateItem( container, position );
            if ( object != null )
            {
                PhotoViewerFragment fragment = (PhotoViewerFragment) object;
                // Any earlier reference for this position is cleared before being replaced, so the
                // map holds at most one entry per position.
                java.lang.ref.WeakReference<Fragment> ref = fragmentRefs.get( position );
                if ( ref != null )
                {
                    ref.clear();
                }
                // a weak reference lets the fragment still be garbage-collected
                fragmentRefs.put( position, new WeakReference<Fragment>( fragment ) );
            }
            return object;
        }
    }
}
