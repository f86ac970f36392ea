/*
 * Robolectric tests that run the gallery with real bitmap decoding and check what a user sees and
 * starts. They cover the thumbnail grid, the photo screen with Up, the wallpaper item through a
 * set-as chooser or WallpaperManager, and sharing through FileAssetProvider. Before each test a
 * LegacyMediaStore takes the MediaStore authority, so the wallpaper export can insert a row with
 * its _data path and find it again. Photos are told apart by their centre colour, and helpers idle
 * the main looper while thumbnails decode on ThumbnailCache's worker thread.
 */
package com.WeltaRel.HappyMonday;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

    /**
     * The wallpaper export needs this permission to write its copy under the public Pictures
     * folder, so each wallpaper test grants or denies it first.
     */
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    // The colours of the placeholder photos photo1.jpg to photo4.jpg
    private static final int[] COLOURS = {0xD32F2F, 0x388E3C, 0x1976D2, 0xFBC02D};
    /**
     * Row positions in the long-press dialog, passed to clickOnItem.
     */
    private static final int WALLPAPER_ITEM = 0;
    private static final int SHARE_ITEM = 1;

    /**
     * Each test gets a new application, so ThumbnailCache.getInstance also builds a fresh cache
     * for it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test object for each test, so the cursor list starts empty every time.
     */
    private final LegacyMediaStore mediaStore = new LegacyMediaStore();

    @Before
    public void useTheMediaStoreOfTheAppsTargetSdk() {
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, mediaStore);
    }

    // Runs the main looper until done, while thumbnails load in the background.
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Runs up to 250 rounds of 20 ms, about five seconds. Running out of rounds returns
        // quietly and leaves the failure to the caller's assertions. The sleep gives the worker
        // thread time, and idle() runs what it posted to the main looper.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static ImageView thumbnail(Gallery97110 gallery, int position) {
        // The child index equals the photo position because all four cells are laid out, as the
        // first test checks.
        return gallery.recyclerView.getChildAt(position).findViewById(R.id.thumbnail);
    }

    private static Bitmap shown(ImageView view) {
        // The cast holds for drawables from ThumbnailCache and for setImageBitmap, which wraps the
        // bitmap in a BitmapDrawable.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static void assertColour(int colour, Bitmap bitmap) {
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // Shifts of 0, 8 and 16 pick blue, green and red and ignore alpha. A tolerance of 8 per
        // channel absorbs JPEG rounding, so red 0xD3 (211) passes for any value from 203 to 219.
        for (int shift = 0; shift <= 16; shift += 8) {
            assertEquals(colour >> shift & 0xFF, pixel >> shift & 0xFF, 8.0);
        }
    }

    // The asset streams that are open, as the AssetManager counts them (one for itself)
    private static int openAssetStreams(Gallery97110 gallery) throws ReflectiveOperationException {
        // The tests compare counts before and after an action, so the base value does not matter.
        Field refs = AssetManager.class.getDeclaredField("mNumRefs");
        refs.setAccessible(true);
        return refs.getInt(gallery.getAssets());
    }

    private byte[] asset(String name) throws IOException {
        return app.getAssets().open("Gallery97110/gallery_1/" + name).readAllBytes();
    }

    private Gallery97110 startGallery() throws InterruptedException {
        Gallery97110 gallery = Robolectric.buildActivity(Gallery97110.class).setup().get();
        // ThumbnailLoadTask clears a cell's tag once it has shown its image, so a null tag on the
        // fourth cell ends the wait.
        idleUntil(() -> thumbnail(gallery, 3).getTag() == null);
        return gallery;
    }

    private void chooseFromContextMenu(Gallery97110 gallery, int position, int item) {
        gallery.recyclerView.getChildAt(position).performLongClick();
        // The long click opens the item dialog, and clickOnItem picks a row as if it were tapped.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    // The intent that the activity's last chooser offers
    private static Intent chosen(Gallery97110 gallery) {
        // Each call takes an intent off the started-activity queue, so a second call sees the next
        // start, or null.
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void startingTheAppShowsEachPhotoInTheGridUnderTheToolbar() throws Exception {
        Gallery97110 gallery = startGallery();

        assertEquals(gallery.getString(R.string.Gallery97110_activity_title), gallery.getSupportActionBar().getTitle());
        // The gallery is its own parent: no Up arrow.
        assertEquals(0, gallery.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        // One cell per placeholder photo, in the order of COLOURS.
        assertEquals(COLOURS.length, gallery.recyclerView.getChildCount());
        for (int i = 0; i < COLOURS.length; i++) {
            assertColour(COLOURS[i], shown(thumbnail(gallery, i)));
        }
    }

    @Test
    public void aLoadedThumbnailIsCachedAndALateLoadLeavesARecycledViewAlone() throws Exception {
        ThumbnailCache cache = ThumbnailCache.getInstance(app);
        String path = "Gallery97110/gallery_1/photo2.jpg";
        String otherPath = "Gallery97110/gallery_1/photo3.jpg";
        ImageView recycled = new ImageView(app);
        ImageView waiting = new ImageView(app);
        recycled.setTag(path);
        // The path is not cached yet, so null comes back and a decode is queued.
        assertNull(cache.loadThumbnail(path, new ThumbnailLoadTask(recycled, path)));
        // Rebound to another photo before its load ended
        recycled.setTag(otherPath);
        waiting.setTag(path);
        // A second decode of the same path is queued, and its result is delivered after the first.
        assertNull(cache.loadThumbnail(path, new ThumbnailLoadTask(waiting, path)));

        idleUntil(() -> waiting.getDrawable() != null);
        assertColour(COLOURS[1], shown(waiting));
        assertNull(waiting.getTag());
        // The first load came back for photo2 while this view was waiting for photo3, so
        // ThumbnailLoadTask left it untouched.
        assertNull(recycled.getDrawable());
        assertEquals(otherPath, recycled.getTag());
        // Now that it is cached, the drawable comes back at once; it is the one shown in waiting
        // because that load was stored last.
        assertSame(waiting.getDrawable(), cache.loadThumbnail(path, new ThumbnailLoadTask(recycled, path)));
    }

    @Test
    public void tappingAThumbnailOpensItsPhotoWithUpBackToTheGallery() throws Exception {
        Gallery97110 gallery = startGallery();
        gallery.recyclerView.getChildAt(1).performClick();
        Intent opened = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery97110_Content.class.getName(), opened.getComponent().getClassName());
        // The tapped cell's position travels as the index that the photo screen reads.
        assertEquals(1, opened.getIntExtra("index_position", -1));

        Gallery97110_Content content = Robolectric.buildActivity(Gallery97110_Content.class, opened).setup().get();
        assertColour(COLOURS[1], shown(content.findViewById(R.id.photo)));
        // The photo screen's parent list names the gallery, so Up is shown here.
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP,
                content.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        shadowOf(content).clickMenuItem(android.R.id.home);
        assertEquals(Gallery97110.class.getName(),
                shadowOf(content).getNextStartedActivity().getComponent().getClassName());
        // Up starts the parent and also finishes this screen.
        assertTrue(content.isFinishing());
    }

    @Test
    public void withStoragePermissionTheWallpaperItemOffersTheExportedCopyToSetAs() throws Exception {
        shadowOf(app).grantPermissions(WRITE);
        Gallery97110 gallery = startGallery();
        chooseFromContextMenu(gallery, 0, WALLPAPER_ITEM);

        Intent setAs = chosen(gallery);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        // The set-as data is the MediaStore row Uri for the exported copy, not the asset itself.
        assertTrue(setAs.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Happy Monday");
        assertArrayEquals(asset("photo1.jpg"), Files.readAllBytes(new File(folder, "wallpaper.jpg").toPath()));

        chooseFromContextMenu(gallery, 1, WALLPAPER_ITEM);
        // A second export gets a new name instead of overwriting wallpaper.jpg.
        assertArrayEquals(asset("photo2.jpg"), Files.readAllBytes(new File(folder, "wallpaper1.jpg").toPath()));
        // The app makes one _data lookup per export, and it must close each cursor.
        assertEquals(2, mediaStore.cursors.size());
        for (Cursor cursor : mediaStore.cursors) {
            assertTrue(cursor.isClosed());
        }
    }

    @Test
    public void whenThePhotoCannotBeCopiedTheWallpaperItemSaysSo() throws Exception {
        shadowOf(app).grantPermissions(WRITE);
        // A file where the folder for the copy should be
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        folder.mkdirs();
        // This file blocks creating the folder, so the copy cannot be written.
        new File(folder, "Happy Monday").createNewFile();
        Gallery97110 gallery = startGallery();
        chooseFromContextMenu(gallery, 0, WALLPAPER_ITEM);

        // No chooser is started; instead a toast reports the failure.
        assertNull(shadowOf(gallery).getNextStartedActivity());
        assertEquals(gallery.getString(R.string.failed_to_set_wallpaper), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutStoragePermissionTheWallpaperItemAsksForItAndAGrantSetsTheWallpaper() throws Exception {
        shadowOf(app).denyPermissions(WRITE);
        Gallery97110 gallery = startGallery();
        chooseFromContextMenu(gallery, 0, WALLPAPER_ITEM);
        ShadowActivity.PermissionsRequest direct = shadowOf(gallery).getLastRequestedPermission();
        // Without a rationale to show, the permission is requested at once, with request code 2.
        assertEquals(2, direct.requestCode);

        shadowOf(gallery.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        chooseFromContextMenu(gallery, 0, WALLPAPER_ITEM);
        // With a rationale due, the second click shows a dialog and requests nothing yet.
        assertSame(direct, shadowOf(gallery).getLastRequestedPermission());
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the button's handling finish before the request is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
        assertNotSame(direct, request);
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[] {WRITE}, request.requestedPermissions);

        // Feeding a grant back continues the export as if the item had been chosen with the
        // permission held.
        gallery.onRequestPermissionsResult(2, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_ATTACH_DATA, chosen(gallery).getAction());
    }

    @Test
    public void withNoActivityToSetAsThePhotoGoesToWallpaperManagerAndOnlyThatChangeIsAnnounced() throws Exception {
        shadowOf(app).grantPermissions(WRITE);
        // With checkActivities on, starting an activity that nothing handles fails, so the app has
        // to fall back to WallpaperManager.
        shadowOf(app).checkActivities(true);
        Gallery97110 gallery = startGallery();
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // A wallpaper change that the app did not make shows no toast.
        assertEquals(0, ShadowToast.shownToastCount());

        gallery.recyclerView.getChildAt(2).performLongClick();
        int openBefore = openAssetStreams(gallery);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(WALLPAPER_ITEM);
        // Equal counts before and after show that the wallpaper path closed every asset stream it
        // opened.
        assertEquals(openBefore, openAssetStreams(gallery));
        // The system wallpaper now holds the third photo.
        assertColour(COLOURS[2], shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(gallery.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // The third broadcast adds no toast, because only the change right after the app's own set
        // is announced.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void theShareItemSendsAUriThatTheAppsProviderServes() throws Exception {
        Gallery97110 gallery = startGallery();
        chooseFromContextMenu(gallery, 3, SHARE_ITEM);

        Intent send = chosen(gallery);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The provider authority followed by the asset path, which is the form FileAssetProvider
        // expects.
        assertEquals("content://com.WeltaRel.HappyMonday.provider.FileAssetProvider/Gallery97110/gallery_1/photo4.jpg",
                stream.toString());
        // Reading through the content resolver goes to FileAssetProvider and must return the
        // asset's exact bytes.
        assertArrayEquals(asset("photo4.jpg"), app.getContentResolver().openInputStream(stream).readAllBytes());
        assertEquals("image/jpeg", app.getContentResolver().getType(stream));
    }
}
