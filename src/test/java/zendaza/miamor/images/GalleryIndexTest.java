/*
 * Drives Gallery214511 under Robolectric. startIndex builds the activity and waits until its three
 * grid cells have thumbnails; tests then tap, long-press or bind cells directly. longPressAndPick
 * opens and answers context menus, and chosen unwraps the intent a chooser carries. setUp
 * registers a MediaStoreStandIn under the MediaStore authority so the wallpaper copy can be looked
 * up and inserted, and one test installs WallpaperService as a shadow to read back the wallpaper
 * the app sets.
 */
package zendaza.miamor.images;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GalleryIndexTest {

    /**
     * Asset folder holding the photos; the share and provider checks build their expected paths
     * and URIs from it.
     */
    static final String PHOTOS = "Gallery214511/gallery_1022414_870830_214511/";
    static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    Application app;
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh provider whose paths
     * list starts empty, and inserted rows get ids 1, 2 and so on.
     */
    MediaStoreStandIn mediaStore = new MediaStoreStandIn();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registered before any activity starts, so the app's MediaStore queries and inserts reach
        // this provider.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, mediaStore);
    }

    /** Runs the main thread until the cache's decoder has handed over what is awaited. */
    static void settle(BooleanSupplier arrived) throws InterruptedException {
        // Polls at most 500 times with 10 ms sleeps, about five seconds, and idles the main looper
        // each time so posted callbacks run. On timeout it returns quietly and leaves the failure
        // to the assertions.
        for (int i = 0; i < 500 && !arrived.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The device's wallpaper service: Robolectric's own fails to load on SDK 35. */
    @Implements(WallpaperManager.class)
    public static class WallpaperService {
        static Bitmap wallpaper;

        @Implementation
        protected int setStream(InputStream data, Rect visibleCrop, boolean allowBackup, int which) {
            // Decodes the stream so a test can inspect the bitmap the app passed, and returns 1, a
            // non-zero wallpaper id.
            wallpaper = BitmapFactory.decodeStream(data);
            return 1;
        }
    }

    /** Long-presses the view and picks an item of the context menu that opens. */
    static android.app.AlertDialog longPressAndPick(View view, int item) {
        // performLongClick returns true only if the long click was consumed, so the assert fails
        // if no menu opens.
        assertTrue(view.performLongClick());
        // The menu is a framework AlertDialog, not the support one imported above, hence the fully
        // qualified type.
        android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(menu.getListView()).performItemClick(item);
        // Runs whatever the item click posted before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
        return menu;
    }

    static Intent chosen(Activity activity, String chooserAction) {
        // getNextStartedActivity also removes the intent from the queue, so each call sees the
        // next start.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(chooserAction, target.getAction());
        return target;
    }

    Gallery214511 startIndex() throws InterruptedException {
        Gallery214511 activity = Robolectric.buildActivity(Gallery214511.class).setup().get();
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        // The wait is for the third thumbnail's drawable, not just for three cells, because the
        // thumbnails arrive asynchronously.
        settle(() -> recycler.getChildCount() == 3 && ((ImageView) recycler.getChildAt(2).findViewById(R.id.thumbnail)).getDrawable() != null);
        return activity;
    }

    View photo(Activity activity, int position) {
        // A child index equals the photo position only while every cell is on screen and none is
        // scrolled away.
        return ((RecyclerView) activity.findViewById(R.id.recycler)).getChildAt(position);
    }

    @Test
    public void startsOnThePhotoIndexWithItsPhotos() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Checks through the manifest that the launcher intent resolves to this activity.
        assertEquals(Gallery214511.class.getName(), app.getPackageManager().resolveActivity(main, 0).activityInfo.name);
        Gallery214511 activity = startIndex();
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        assertTrue(recycler instanceof DetachingRecyclerView);
        assertTrue(recycler.getLayoutManager() instanceof ColumnGridLayoutManager);
        assertEquals(3, recycler.getChildCount());
        for (int i = 0; i < 3; i++) {
            ImageView thumbnail = recycler.getChildAt(i).findViewById(R.id.thumbnail);
            assertNotNull(thumbnail.getDrawable());
            // Equal width and height mean the thumbnails are square.
            assertEquals(thumbnail.getWidth(), thumbnail.getHeight());
        }
        // Cells are spaced apart.
        assertTrue(recycler.getChildAt(1).getLeft() > recycler.getChildAt(0).getRight());
        // Root screen: its own title, no Up.
        ActionBar actionBar = activity.getSupportActionBar();
        assertEquals("Photos", actionBar.getTitle());
        assertEquals(0, actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        // The ad stand-in shows nothing and the grid still takes taps.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.contentAdLayout)).getChildCount());
        assertTrue(photo(activity, 0).performClick());
    }

    @Test
    public void thumbnailsArriveFromTheCacheAndNeverOnARecycledCell() throws Exception {
        // Built on its own with a null third argument, so cells can be bound one at a time without
        // a RecyclerView.
        Gallery214511.PhotoAdapter adapter = new Gallery214511.PhotoAdapter(app, 100, null);
        Gallery214511.PhotoAdapter.PhotoViewHolder cell = (Gallery214511.PhotoAdapter.PhotoViewHolder) adapter.onCreateViewHolder(new FrameLayout(app), 0);
        Gallery214511.PhotoAdapter.PhotoViewHolder probe = (Gallery214511.PhotoAdapter.PhotoViewHolder) adapter.onCreateViewHolder(new FrameLayout(app), 0);
        adapter.onBindViewHolder(cell, 0);
        // Not decoded on the main thread: nothing yet.
        assertNull(cell.thumbnail.getDrawable());
        // Once the second photo is in the cache, it comes at once; the first waits for the main thread.
        for (int i = 0; i < 500 && probe.thumbnail.getDrawable() == null; i++) {
            Thread.sleep(10);
            // Decodes run in request order, so by the time photo 1 is cached, photo 0's callback
            // is already posted. It is still held because this loop never idles the main looper.
            adapter.onBindViewHolder(probe, 1);
        }
        // The cell is recycled for the second photo before the first is handed over.
        adapter.onBindViewHolder(cell, 1);
        assertNull(cell.thumbnail.getTag());
        // Idling delivers photo 0's callback, but its path no longer matches the tag. The cell
        // keeps photo 1, whose width is the 240 asserted.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(240, cell.thumbnail.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void tapOpensTheViewerOnThatPhoto() throws Exception {
        Gallery214511 activity = startIndex();
        photo(activity, 2).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery214511_Content.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("index_position", -1));
    }

    @Test
    public void longPressSharesThePhoto() throws Exception {
        Gallery214511 activity = startIndex();
        // Item 1 of the two-item menu is share; item 0, used by the wallpaper tests, is wallpaper.
        android.app.AlertDialog menu = longPressAndPick(photo(activity, 1), 1);
        assertEquals("Photo", shadowOf(menu).getTitle());
        assertEquals(2, menu.getListView().getCount());
        Intent share = chosen(activity, Intent.ACTION_SEND);
        assertEquals("image/jpeg", share.getType());
        // The stream is a content URI on the app's asset provider, not a file path, so the
        // receiving app reads the photo through that provider.
        assertEquals(Uri.parse("content://zendaza.miamor.images.provider.FileAssetProvider/" + PHOTOS + "meadow.jpg"), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void wallpaperAsksForPermissionThenOffersTheCopyToSetAs() throws Exception {
        Gallery214511 activity = startIndex();
        // Without the permission, picking wallpaper requests it with code 2, the code later passed
        // to onRequestPermissionsResult.
        longPressAndPick(photo(activity, 0), 0);
        // Held so a later pick can be shown to have issued a fresh request or not.
        Object request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);

        // With a rationale: Cancel does nothing, OK asks again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        for (int button : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            // At the start of each round no new request has been made, so after Cancel the
            // original request is still the last one.
            assertEquals(request, shadowOf(activity).getLastRequestedPermission());
            longPressAndPick(photo(activity, 0), 0);
            AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
            rationale.getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only OK issued a new request, again with code 2.
        assertNotEquals(request, shadowOf(activity).getLastRequestedPermission());
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(WRITE);
        // Both halves of the grant are simulated: the shadow grants WRITE, and the activity's
        // result method is called directly.
        activity.onRequestPermissionsResult(2, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The copy goes into a folder under the public Pictures directory and must match the asset
        // byte for byte.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Feliz Aniversario mi Amor");
        File copy = new File(folder, "wallpaper.jpg");
        try (InputStream asset = app.getAssets().open(PHOTOS + "sunset.jpg")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(copy.toPath()));
        }
        Intent setAs = chosen(activity, Intent.ACTION_ATTACH_DATA);
        // Set-as points at the MediaStore row inserted for the copy; as the first insert, it has
        // id 1.
        assertEquals(Uri.parse("content://media/external/images/media/1"), setAs.getData());
        assertEquals("image/*", setAs.getType());
        assertEquals(copy.getAbsolutePath(), mediaStore.paths.get(0));

        // Granted: straight to the copy, beside the first, and to its MediaStore row if it has one.
        mediaStore.paths.add(new File(folder, "wallpaper1.jpg").getAbsolutePath());
        longPressAndPick(photo(activity, 0), 0);
        assertEquals(Uri.parse("content://media/external/images/media/2"), chosen(activity, Intent.ACTION_ATTACH_DATA).getData());
        assertEquals(2, mediaStore.paths.size());
    }

    @Test
    @Config(shadows = WallpaperService.class)
    public void wallpaperWithoutSetAsAppGoesToThePickerOrIsSetByTheApp() throws Exception {
        // With activity checking on, starting an intent no activity handles throws, so the app has
        // to find a handler first.
        shadowOf(app).grantPermissions(WRITE);
        shadowOf(app).checkActivities(true);
        Gallery214511 activity = startIndex();
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new android.content.pm.ActivityInfo();
        picker.activityInfo.packageName = "picker";
        picker.activityInfo.name = "Picker";
        // No activity handles ACTION_ATTACH_DATA here, but this picker does handle
        // ACTION_SET_WALLPAPER, so the wallpaper item falls back to the picker.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);
        longPressAndPick(photo(activity, 2), 0);
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());

        // With the picker gone too, the app sets the wallpaper itself; the shadow captures a
        // bitmap 300 pixels wide for the third photo.
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), "picker");
        longPressAndPick(photo(activity, 2), 0);
        assertEquals(300, WallpaperService.wallpaper.getWidth());
        // The change that follows shows "wallpaper set" once; later changes show nothing.
        for (int i = 0; i < 2; i++) {
            // Idling after each broadcast lets the receiver run on the main thread before the next
            // broadcast is sent.
            app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
    }
}
