/*
 * Tests IFPlayAssetDeliveryManager against packs offered from a temporary folder named by the
 * "assetpacks.dir" system property. startHalfway builds a two-file pack, starts its download and
 * runs main-looper tasks until progress moves. The tests then check progress, readiness, location,
 * removal, cancelling and failure for unknown packs. Packs are named either short, as "lv1", or
 * with the "if_remote_pack_" prefix, and both forms give the same answers.
 */
package com.garlavel.ifpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixnorel.cooking.diner.home.restaurant.AppTestBase;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** Play asset packs fetched with progress, then ready with a location; unknown packs fail. */
public class IFPlayAssetDeliveryManagerTest extends AppTestBase {
    @Rule
    public TemporaryFolder offer = new TemporaryFolder();

    @After
    public void clearOffer() {
        // The property is cleared after each test so that later tests do not read this folder.
        System.clearProperty("assetpacks.dir");
    }

    /** Offers a two-file pack, sets up the manager as the game does, starts the download and copies one file. */
    private IFPlayAssetDeliveryManager startHalfway(String pack) throws Exception {
        // The offered pack is a folder named with the prefix that holds an assets subfolder.
        File assets = offer.newFolder("if_remote_pack_" + pack, "assets");
        Files.write(new File(assets, "a.txt").toPath(), new byte[]{1});
        Files.write(new File(assets, "b.txt").toPath(), new byte[]{2});
        System.setProperty("assetpacks.dir", offer.getRoot().getPath());
        IFPlayAssetDeliveryManager.InitInstance(activity);
        IFPlayAssetDeliveryManager pad = IFPlayAssetDeliveryManager.GetInstance();
        pad.SetCallbackGameObjectName("Pad");
        // The cancel test counts one cancel log line despite two cancel calls, so this cancel
        // before any download logs none.
        pad.CancelDownloading(pack);
        pad.DownloadPack(pack);
        // Runs at most five main-looper tasks, stopping once progress leaves 0. With one of the
        // two files copied, progress reads 50.
        for (int i = 0; i < 5 && pad.GetDownloadProgressPercentage(pack) == 0; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        return pad;
    }

    @Test
    public void downloadsAPackWithProgressThenReady() throws Exception {
        assertNull(IFPlayAssetDeliveryManager.GetInstance());
        IFPlayAssetDeliveryManager pad = startHalfway("lv1");
        assertEquals(Arrays.asList("Pad OnAndroidSetCallbackGameObjectNameCallback success"), unity());
        // Halfway through, the pack is neither ready nor located.
        assertEquals(50, pad.GetDownloadProgressPercentage("if_remote_pack_lv1"));
        assertFalse(pad.IsPackReady("lv1"));
        assertEquals("", pad.GetPackLocation("lv1"));
        idle();
        assertTrue(pad.IsPackReady("if_remote_pack_lv1"));
        assertEquals(100, pad.GetDownloadProgressPercentage("lv1"));
        String location = pad.GetPackLocation("lv1");
        // A ready pack is located under the files dir at assetpacks/<prefixed name>/assets.
        assertEquals(new File(activity.getFilesDir(), "assetpacks/if_remote_pack_lv1/assets").getPath(), location);
        assertTrue(new File(location, "b.txt").isFile());

        // An unknown pack fails, and the failure callback carries its prefixed name.
        pad.DownloadPack("nope");
        idle();
        assertEquals(Arrays.asList("if_remote_pack_nope"), unity("OnAndroidPackDownloadFailedCallback"));

        // A fresh instance finds the pack already on disk and reports it ready.
        IFPlayAssetDeliveryManager.InitInstance(activity);
        IFPlayAssetDeliveryManager.GetInstance().SetCallbackGameObjectName("Pad");
        assertTrue(IFPlayAssetDeliveryManager.GetInstance().IsPackReady("lv1"));
    }

    @Test
    public void aRemovedPackIsNoLongerReadyAndDownloadsAgain() throws Exception {
        IFPlayAssetDeliveryManager pad = startHalfway("lv3");
        idle();
        String location = pad.GetPackLocation("lv3");
        // Removing deletes the folder, resets progress to 0 and the location to "". Downloading
        // again restores the files.
        pad.RemovePack("lv3");
        idle();
        assertFalse(new File(location).exists());
        assertFalse(pad.IsPackReady("lv3"));
        assertEquals(0, pad.GetDownloadProgressPercentage("lv3"));
        assertEquals("", pad.GetPackLocation("if_remote_pack_lv3"));
        pad.DownloadPack("lv3");
        idle();
        assertTrue(pad.IsPackReady("lv3"));
        assertTrue(new File(location, "a.txt").isFile());
    }

    @Test
    public void aCancelledDownloadStaysStoppedUntilDownloadedAgain() throws Exception {
        IFPlayAssetDeliveryManager pad = startHalfway("lv2");
        // Cancelling mid-download logs one cancel and one fetch and leaves the pack unready until
        // DownloadPack runs again.
        pad.CancelDownloading("lv2");
        idle();
        assertEquals(1, logs("AssetPacks").stream().filter(l -> l.startsWith("cancel")).count());
        assertEquals(1, logs("AssetPacks").stream().filter(l -> l.startsWith("fetch")).count());
        assertFalse(pad.IsPackReady("lv2"));
        pad.DownloadPack("lv2");
        idle();
        assertTrue(pad.IsPackReady("lv2"));
    }
}
