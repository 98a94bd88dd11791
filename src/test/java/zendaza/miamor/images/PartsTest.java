/*
 * Exercises pieces of the app one at a time under Robolectric. Each test builds its object
 * directly or through a minimal activity instead of going through taps on the index. The measure
 * and columnsOnScreen helpers set up a known parent size, so the tests can state exact pixel sizes
 * and column counts.
 */
package zendaza.miamor.images;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class PartsTest {

    /**
     * Base URI of the app's asset provider; a photo's URI is this prefix followed by its asset
     * path.
     */
    static final String PROVIDER = "content://zendaza.miamor.images.provider.FileAssetProvider/";

    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void providerServesThePhotosToTheAppThatReceivesAShare() throws Exception {
        // The provider must be exported because the app receiving a share opens the URI from its
        // own process.
        assertTrue(app.getPackageManager().resolveContentProvider("zendaza.miamor.images.provider.FileAssetProvider", 0).exported);
        ContentResolver resolver = app.getContentResolver();
        Uri photo = Uri.parse(PROVIDER + GalleryIndexTest.PHOTOS + "sea.jpg");
        byte[] bytes;
        try (InputStream asset = app.getAssets().open(GalleryIndexTest.PHOTOS + "sea.jpg")) {
            bytes = asset.readAllBytes();
        }
        // The plain open and the typed open must both give the asset's exact bytes.
        try (AssetFileDescriptor plain = resolver.openAssetFileDescriptor(photo, "r");
             AssetFileDescriptor typed = resolver.openTypedAssetFileDescriptor(photo, "image/*", null)) {
            assertArrayEquals(bytes, plain.createInputStream().readAllBytes());
            assertArrayEquals(bytes, typed.createInputStream().readAllBytes());
        }
        assertEquals("image/jpeg", resolver.getType(photo));
        try (Cursor cursor = resolver.query(photo, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("sea.jpg", cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)));
            assertEquals(bytes.length, cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE)));
            assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)));
            // DATA holds only the file name, not a path.
            assertEquals("sea.jpg", cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)));
        }

        // For a missing asset, the query still returns a row with the name but no SIZE column,
        // while opening the URI throws FileNotFoundException.
        Uri missing = Uri.parse(PROVIDER + GalleryIndexTest.PHOTOS + "none.jpg");
        try (Cursor cursor = resolver.query(missing, null, null, null, null)) {
            assertEquals(-1, cursor.getColumnIndex(MediaStore.MediaColumns.SIZE));
            assertTrue(cursor.moveToFirst());
            assertEquals("none.jpg", cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)));
        }
        try {
            resolver.openAssetFileDescriptor(missing, "r");
            fail();
        } catch (FileNotFoundException e) {
            assertEquals("Unable to open file " + missing, e.getMessage());
        }
    }

    @Test
    public void glideStartsWithTheModuleFromTheManifest() throws Exception {
        // getDecodeFormat is private, so reflection reads the format Glide was built with.
        Method decodeFormat = Glide.class.getDeclaredMethod("getDecodeFormat");
        decodeFormat.setAccessible(true);
        assertEquals(DecodeFormat.PREFER_ARGB_8888, decodeFormat.invoke(Glide.get(app)));
    }

    /** An AspectRatioImageView with the given attributes, showing a 100 x 50 picture, measured in the space given. */
    AspectRatioImageView measure(int width, int height, String fit, String... parentRatio) {
        // fit is given as its attribute string, such as width|height.
        Robolectric.AttributeSetBuilder attributes = Robolectric.buildAttributeSet().addAttribute(R.attr.fit, fit);
        if (parentRatio.length > 0) {
            // With a ratio, the view takes the named captions ancestor as the size the ratio
            // applies to.
            attributes.addAttribute(R.attr.parentViewId, "@id/captions")
                    .addAttribute(R.attr.widthRatio, parentRatio[0]).addAttribute(R.attr.heightRatio, parentRatio[1]);
        }
        AspectRatioImageView view = new AspectRatioImageView(app, attributes.build());
        GradientDrawable picture = new GradientDrawable();
        picture.setSize(100, 50);
        view.setImageDrawable(picture);
        // The ancestor carrying the captions id sits two levels up, with a plain parent between,
        // and has a fixed 400 x 400 layout size.
        FrameLayout ancestor = new FrameLayout(app);
        ancestor.setId(R.id.captions);
        ancestor.setLayoutParams(new FrameLayout.LayoutParams(400, 400));
        FrameLayout parent = new FrameLayout(app);
        ancestor.addView(parent);
        parent.addView(view);
        // Both specs are EXACTLY, yet the view may end up smaller, measuring to the picture's 2:1
        // shape within the space.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        return view;
    }

    static void assertSize(int width, int height, View view) {
        // Comparing a single string reports both dimensions together on failure.
        assertEquals(width + " x " + height, view.getMeasuredWidth() + " x " + view.getMeasuredHeight());
    }

    @Test
    public void aspectRatioImageViewFitsThePictureShape() {
        // With both fits in 300 x 300, width limits: 300 wide at 2:1 gives 150 high.
        assertSize(300, 150, measure(300, 300, "width|height"));
        // With fit width, the width of 300 sets a height of 150 even though only 100 was given.
        assertSize(300, 150, measure(300, 100, "width"));
        // With fit height, the height of 60 sets a width of 120.
        assertSize(120, 60, measure(300, 60, "height"));
        // The named ancestor, 400 x 400, caps the space at half of it.
        assertSize(200, 100, measure(1000, 1000, "width|height", "0.5", "0.5"));
    }

    /** A grid asking for 3 columns in a RecyclerView 1600 px wide, on a screen 1200 px wide. */
    int columnsOnScreen() {
        // A bare Activity hosts the grid, so only the layout manager's own logic sets the count.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recycler = new RecyclerView(activity);
        ColumnGridLayoutManager grid = new ColumnGridLayoutManager(activity, 3);
        recycler.setLayoutManager(grid);
        FrameLayout frame = new FrameLayout(activity);
        // At mdpi the 1200 dp screen is 1200 px, narrower than this 1600 px recycler.
        frame.addView(recycler, new FrameLayout.LayoutParams(1600, 100));
        activity.setContentView(frame);
        // Attached before its first layout, with a width of 0: the count waits for the layout.
        assertEquals(0, recycler.getWidth());
        // Idling runs the first layout, after which getSpanCount holds the final count.
        shadowOf(Looper.getMainLooper()).idle();
        return grid.getSpanCount();
    }

    @Test
    @Config(qualifiers = "w1200dp-h800dp-mdpi")
    public void gridOnATabletFitsItsColumnsToTheScreen() {
        // 1200 x 800 dp has a smallest width of 800 dp, and here the grid shows 4 columns instead
        // of the 3 asked for.
        assertEquals(4, columnsOnScreen());
    }

    @Test
    @Config(qualifiers = "w1200dp-h500dp-mdpi")
    public void gridOnAPhoneKeepsTheColumnsAskedFor() {
        // The smallest width here is 500 dp, and the 3 columns asked for stay.
        assertEquals(3, columnsOnScreen());
    }

    @Test
    public void recyclerDropsItsAdapterWhenTheIndexIsDestroyed() {
        // setup runs through to resume; pause, stop and destroy then follow in order.
        ActivityController<Gallery214511> index = Robolectric.buildActivity(Gallery214511.class).setup();
        RecyclerView recycler = index.get().findViewById(R.id.recycler);
        index.pause().stop().destroy();
        // The recycler reference was taken before destroy, so this checks the adapter was unset on
        // that same view.
        assertNull(recycler.getAdapter());
    }

    @Test
    public void audioItemTravelsThroughAParcel() {
        // Reading from an empty parcel yields an item built from default values.
        AudioItem item = AudioItem.CREATOR.createFromParcel(Parcel.obtain());
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so it must be rewound before reading back.
        parcel.setDataPosition(0);
        // createFromParcel must build a new object, not hand back the one that was written.
        assertNotSame(item, AudioItem.CREATOR.createFromParcel(parcel));
        // newArray must return an array of the requested length.
        assertEquals(3, AudioItem.CREATOR.newArray(3).length);
    }
}
