/*
 * Runs Robolectric tests on the photo viewer, Gallery214511_Content, reaching it the way a user
 * does. tapOnIndex builds the index screen, lets its main looper idle, clicks a row, and builds
 * the viewer from the intent that click started. It keeps that viewer's controller so a test can
 * recreate the screen. setUp routes MediaStore queries to mediaStore, where the wallpaper tests
 * read back what was saved. The page and text helpers read a pager page's views through the
 * adapter, so assertions can check pages that are not on screen.
 */
package zendaza.miamor.images;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {

    Application app;
    /**
     * JUnit makes a new test instance for each test method, so each test starts with a fresh
     * mediaStore.
     */
    MediaStoreStandIn mediaStore = new MediaStoreStandIn();
    /**
     * Set by tapOnIndex. The captions test needs it to recreate the same viewer with its saved
     * state.
     */
    ActivityController<Gallery214511_Content> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // From here on, content resolver calls for the MediaStore authority reach mediaStore, so
        // the wallpaper tests can check the paths it recorded.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, mediaStore);
    }

    /** Opens the viewer as a tap on the index does. */
    Gallery214511_Content tapOnIndex(int position) throws Exception {
        Gallery214511 index = Robolectric.buildActivity(Gallery214511.class).setup().get();
        // Runs the work posted to the main looper, so the recycler has child views before one is
        // clicked by position.
        shadowOf(Looper.getMainLooper()).idle();
        ((android.view.ViewGroup) index.findViewById(R.id.recycler)).getChildAt(position).performClick();
        // Robolectric records the started intent but does not launch it. Building the viewer from
        // that intent gives it the same extras a real launch would.
        controller = Robolectric.buildActivity(Gallery214511_Content.class, shadowOf(index).getNextStartedActivity()).setup();
        return controller.get();
    }

    static View page(Gallery214511_Content viewer, int position) {
        // Gets the page's Fragment from the adapter and returns its root view, whether or not that
        // page is the current item.
        return ((Fragment) viewer.pagerAdapter.instantiateItem(viewer.photoPager, position)).getView();
    }

    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void opensOnTheTappedPhotoAndPagesToTheOthers() throws Exception {
        // Position 1 is the second row, so the viewer should open on its second page, "Meadow".
        Gallery214511_Content viewer = tapOnIndex(1);
        assertEquals(1, viewer.photoPager.getCurrentItem());
        View page = page(viewer, 1);
        assertEquals("Meadow", text(page, R.id.title));
        assertEquals("The walk in spring", text(page, R.id.caption));
        ImageView photo = page.findViewById(R.id.photo);
        GalleryIndexTest.settle(() -> photo.getDrawable() != null);
        assertEquals(240, photo.getDrawable().getIntrinsicWidth());
        // Shown at the photo's own shape.
        assertTrue(photo instanceof AspectRatioImageView && photo.getWidth() > 0);
        // Cross-multiplies, so no division is needed, to check that width and height keep the
        // 240:320 shape. A delta of 320*2 lets the width be off by up to two pixels. For example,
        // a view 300 wide passes with any height from 398 to 402.
        assertEquals(240 * photo.getHeight(), 320 * photo.getWidth(), 320 * 2);

        viewer.photoPager.setCurrentItem(2);
        // Idles so the pager creates and attaches page 2 before its title is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sea", text(page(viewer, 2), R.id.title));
    }

    @Test
    public void captionsMenuHidesAndShowsTheCaptionsOnEveryPage() throws Exception {
        Gallery214511_Content viewer = tapOnIndex(0);
        shadowOf(viewer).clickMenuItem(R.id.captions);
        assertEquals(View.GONE, page(viewer, 0).findViewById(R.id.captions).getVisibility());
        assertEquals(View.GONE, page(viewer, 1).findViewById(R.id.captions).getVisibility());
        // A page made later follows, and so does the screen made anew.
        viewer.photoPager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, page(viewer, 2).findViewById(R.id.captions).getVisibility());
        // recreate destroys the activity and builds it again from its saved state, so hidden
        // captions must survive a new activity instance.
        viewer = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, page(viewer, 2).findViewById(R.id.captions).getVisibility());

        // A second click on the same item switches the captions back on, for pages made before and
        // after the recreate.
        shadowOf(viewer).clickMenuItem(R.id.captions);
        assertEquals(View.VISIBLE, page(viewer, 2).findViewById(R.id.captions).getVisibility());
        assertEquals(View.VISIBLE, page(viewer, 1).findViewById(R.id.captions).getVisibility());
    }

    @Test
    public void shareActionSharesTheCurrentPhoto() throws Exception {
        Gallery214511_Content viewer = tapOnIndex(2);
        View share = viewer.findViewById(R.id.share);
        assertNotNull(share);
        share.performClick();
        Intent intent = GalleryIndexTest.chosen(viewer, Intent.ACTION_SEND);
        // The expected URI is the provider authority plus the asset path of the third photo,
        // sea.jpg.
        assertEquals(Uri.parse("content://zendaza.miamor.images.provider.FileAssetProvider/" + GalleryIndexTest.PHOTOS + "sea.jpg"), intent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void setsTheCurrentPhotoAsWallpaperFromTheMenuAndTheContextMenu() throws Exception {
        Gallery214511_Content viewer = tapOnIndex(2);
        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        // Robolectric does not answer permission requests on its own. The test grants the
        // permission, then calls onRequestPermissionsResult with the same request code, 2.
        assertEquals(2, shadowOf(viewer).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(GalleryIndexTest.WRITE);
        viewer.onRequestPermissionsResult(2, new String[]{GalleryIndexTest.WRITE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The first save is the first insert into mediaStore, so it gets id 1.
        assertEquals(Uri.parse("content://media/external/images/media/1"), GalleryIndexTest.chosen(viewer, Intent.ACTION_ATTACH_DATA).getData());
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Feliz Aniversario mi Amor");
        try (InputStream asset = app.getAssets().open(GalleryIndexTest.PHOTOS + "sea.jpg")) {
            // The saved wallpaper must be a byte-for-byte copy of the asset.
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(new File(folder, "wallpaper.jpg").toPath()));
        }

        // The second save comes from the context menu on the same photo. wallpaper.jpg already
        // exists, so this file is named wallpaper1.jpg, and it is the second path in mediaStore.
        GalleryIndexTest.longPressAndPick(page(viewer, 2).findViewById(R.id.photo), 0);
        assertEquals(Uri.parse("content://media/external/images/media/2"), GalleryIndexTest.chosen(viewer, Intent.ACTION_ATTACH_DATA).getData());
        assertEquals(new File(folder, "wallpaper1.jpg").getAbsolutePath(), mediaStore.paths.get(1));
    }

    /** Gives the screen photo files named without a dot. */
    static void namesWithoutADot(AppCompatActivity activity) throws Exception {
        Resources real = activity.getResources();
        // AppCompatActivity keeps its own Resources in the private field mResources, and its
        // getResources returns that field when it is set. Swapping the field changes later lookups
        // only.
        Field resources = AppCompatActivity.class.getDeclaredField("mResources");
        resources.setAccessible(true);
        resources.set(activity, new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
            @Override
            public String[] getStringArray(int id) {
                // Only the photo file list is replaced. Every other array id falls through to
                // Resources built on the same assets, metrics and configuration.
                return id == R.array.Gallery214511_photo_files ? new String[]{"sunset", "meadow", "sea"} : super.getStringArray(id);
            }
        });
    }

    @Test
    public void wallpaperOfAPhotoNamedWithoutADotDoesNotCrashEitherScreen() throws Exception {
        // The permission is granted up front, so both screens go straight to saving without a
        // permission request.
        shadowOf(app).grantPermissions(GalleryIndexTest.WRITE);
        Gallery214511_Content viewer = tapOnIndex(2);
        // The names are swapped after the viewer is set up, so only the wallpaper lookup sees
        // files without a dot.
        namesWithoutADot(viewer);
        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        Gallery214511 index = Robolectric.buildActivity(Gallery214511.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        namesWithoutADot(index);
        // Long-presses the third row of the index and picks the first context menu item, the same
        // action the viewer's menu took.
        GalleryIndexTest.longPressAndPick(((android.view.ViewGroup) index.findViewById(R.id.recycler)).getChildAt(2), 0);
        // No such asset here, so nothing is offered.
        assertNull(shadowOf(viewer).getNextStartedActivity());
        assertNull(shadowOf(index).getNextStartedActivity());
    }

    @Test
    public void upReturnsToThePhotoIndex() throws Exception {
        Gallery214511_Content viewer = tapOnIndex(0);
        // DISPLAY_HOME_AS_UP is one bit of the display options mask, so a nonzero AND means the Up
        // arrow is shown.
        assertTrue((viewer.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(viewer).clickMenuItem(android.R.id.home);
        // Up must start the index screen explicitly and also finish the viewer.
        assertEquals(Gallery214511.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void viewerTakesThePinnedDetailStyle() throws Exception {
        Gallery214511_Content viewer = tapOnIndex(0);
        assertEquals(R.style.DetailOverrides_PinnedNoImage, viewer.getDetailOverridesResId());
        TypedValue background = new TypedValue();
        viewer.getTheme().resolveAttribute(android.R.attr.windowBackground, background, true);
        // windowBackground resolves to a color, and TypedValue.data holds it as an ARGB int.
        assertEquals(Color.BLACK, background.data);
    }
}
