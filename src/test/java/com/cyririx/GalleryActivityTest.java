/*
 * Tests the gallery screen against a media store the test controls: MediaStoreProvider is
 * registered under the media store authority and answers every query with the paths a test gives
 * it, one per row. writePhoto puts small real JPEG files under DCIM, and openGallery reaches the
 * gallery from the home screen with storage granted. The tests check that a tapped photo opens the
 * photo screen and that an empty store gives an empty grid.
 */
package com.cyririx;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    // the media store, listing image files that the test wrote
    public static class MediaStoreProvider extends ContentProvider {
        String[] paths;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Each row holds only the path, so the gallery must ask for exactly one column; with
            // more, addRow rejects the row for its length.
            MatrixCursor cursor = new MatrixCursor(projection);
            // paths must be set through mediaStore before any query; selection and sort order are
            // ignored, so rows come in the order given.
            for (String path : paths) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    static String writePhoto(String name) throws IOException {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(CameraShadows.jpeg(640, 480));
        }
        return file.getAbsolutePath();
    }

    static void mediaStore(String... paths) {
        // Building the provider registers it under that authority for the rest of the test, and
        // its paths are set right after creation.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY).get().paths = paths;
    }

    static GalleryActivity openGallery(String... paths) {
        mediaStore(paths);
        HomeActivity home = Screens.home();
        home.findViewById(R.id.button_gallery).performClick();
        Screens.answer(home, true);
        return Screens.open(Screens.nextStarted(home), GalleryActivity.class);
    }

    @Test
    public void tappedPhotoOpensPhotoScreen() throws IOException {
        String newest = writePhoto("b.jpg");
        // b.jpg is passed first, so it is grid item 0, the one tapped below.
        GalleryActivity gallery = openGallery(newest, writePhoto("a.jpg"));
        GridView grid = gallery.findViewById(R.id.gridGallery);
        assertEquals(2, grid.getAdapter().getCount());

        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent intent = Screens.nextStarted(gallery);
        assertEquals(PhotoShowActivity.class.getName(), intent.getComponent().getClassName());
        // The gallery hands over the file path itself as photoUri and finishes after starting the
        // photo screen.
        assertEquals(newest, intent.getStringExtra("photoUri"));
        assertEquals("gallery", intent.getStringExtra("activity"));
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void noPhotosGiveAnEmptyGrid() {
        GalleryActivity gallery = openGallery();
        assertEquals(0, ((GridView) gallery.findViewById(R.id.gridGallery)).getAdapter().getCount());
    }
}
