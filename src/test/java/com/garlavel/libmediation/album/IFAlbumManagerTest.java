/*
 * Drives IFAlbumManager on the launched UnityPlayerActivity. save() writes a three-byte PNG to the
 * cache and passes its path to saveToAlbum, which inserts a MediaStore row and streams the bytes
 * into it. A permission result 888 delivered to the activity makes the manager save again by
 * copying the file into a garlaVel folder and broadcasting a media scan. Both paths report through
 * the shared listener, whose "ok" and "failed" entries pile up in results, so each check on that
 * list counts every save made so far in the test.
 */
package com.garlavel.libmediation.album;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.garlavel.libmediation.R;
import com.ixnorel.cooking.diner.home.restaurant.AppTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Saving an image to the album through MediaStore; the permission result (888) handed on. */
public class IFAlbumManagerTest extends AppTestBase {
    private static final String[] PERMS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final List<String> results = new ArrayList<>();
    /**
     * Receives whatever the manager writes to the registered MediaStore URI, so the saved bytes
     * can be compared with the source file.
     */
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private final IAlbumListener listener = new IAlbumListener() {
        @Override
        public void onSucceed() {
            results.add("ok");
        }

        @Override
        public void onFailed() {
            results.add("failed");
        }
    };

    /** Saves a 3-byte image. The first MediaStore row gets id 1; its stream is recorded (JDK 17 can't close Robolectric's). */
    private String save() throws Exception {
        File png = new File(activity.getCacheDir(), "shot.png");
        Files.write(png.toPath(), new byte[]{1, 2, 3});
        // The manager's output stream for the new row only lands in written if that exact URI is
        // registered beforehand, so this must run before saveToAlbum.
        shadowOf(activity.getContentResolver()).registerOutputStream(
                Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), written);
        IFAlbumManager.getInstance(activity).saveToAlbum(png.getPath(), listener);
        return png.getPath();
    }

    @Test
    public void savesThroughMediaStoreAndFailsForAMissingFile() throws Exception {
        save();
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        ContentValues row = resolver.getInsertStatements().get(0).getContentValues();
        // The first insert the shadow resolver recorded carries the album folder, the PNG type and
        // a name made of digits plus .png.
        assertEquals("Pictures/garlaVel/", row.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        assertEquals("image/png", row.getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertTrue(row.getAsString(MediaStore.Images.Media.DISPLAY_NAME).matches("\\d+\\.png"));
        assertArrayEquals(new byte[]{1, 2, 3}, written.toByteArray());
        // Once the bytes are written, an update sets IS_PENDING back to 0 on the row.
        assertEquals(0, (int) resolver.getUpdateStatements().get(0).getContentValues().getAsInteger(MediaStore.Images.Media.IS_PENDING));
        // A path with no file behind it adds "failed" instead of "ok".
        IFAlbumManager.getInstance(activity).saveToAlbum("/no/such.png", listener);
        assertEquals(Arrays.asList("ok", "failed"), results);
        // Listing an asset folder that does not exist yields 0.
        assertEquals(0, IFAlbumManager.getInstance(activity).listAssetFiles("no_such_folder"));
    }

    @Test
    public void permissionResult888ReachesTheAlbumManager() throws Exception {
        save();
        // A grant under request code 887 goes elsewhere, so nothing checked here changes.
        activity.onRequestPermissionsResult(887, PERMS, new int[]{0});
        // An empty grant array under 888 shows no alert.
        activity.onRequestPermissionsResult(888, PERMS, new int[0]);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A denial (-1) under 888 shows an alert with the permission_failed text, and the test
        // closes it with its negative button.
        activity.onRequestPermissionsResult(888, PERMS, new int[]{-1});
        AlertDialog denied = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.permission_failed), shadowOf(denied).getMessage().toString());
        denied.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        // With the permission granted to the application, a positive 888 result copies the file
        // into a folder ending in garlaVel; the last broadcast is the media-scan intent whose data
        // path names that copy.
        shadowOf(activity.getApplication()).grantPermissions(PERMS);
        activity.onRequestPermissionsResult(888, PERMS, new int[]{0});
        idle();
        // The first save's ok, one failed from the denial path, then the ok of the granted retry.
        assertEquals(Arrays.asList("ok", "failed", "ok"), results);
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        Intent scan = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        File copy = new File(scan.getData().getPath());
        assertTrue(copy.getParent().endsWith("/garlaVel"));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(copy.toPath()));
    }
}
