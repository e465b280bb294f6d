/*
 * Tests the encrypted photo vault at the file level. It checks that reading a hidden photo leaves
 * no file handles open and that the vault folder matches the hidden path FileUtils reports. It
 * also checks that a hidden file decrypts only under the name derived from its original path.
 * Hidden files are made with hide and listed with vault, and restoring goes through
 * EncryptionHelper.cryptoDecrypt.
 */
package com.WeldeTec.WhatsAppLock.vault;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.WeldeTec.WhatsAppLock.Security.Base64Utils;
import android.os.Environment;

import com.WeldeTec.WhatsAppLock.Security.CryptoHolder;
import com.WeldeTec.WhatsAppLock.Security.Decrypt;
import com.WeldeTec.WhatsAppLock.Security.EncryptStreamFetcher;
import com.WeldeTec.WhatsAppLock.Security.EncryptionHelper;
import com.WeldeTec.WhatsAppLock.Security.FileUtils;
import com.bumptech.glide.Priority;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

public class VaultCryptoTest extends VaultTestBase {

    @Test
    public void readersOfAHiddenPhotoReleaseItsFileAndTheVaultPathIsTheFolderUsed() throws Exception {
        hide(images("Camera", 1));
        File hidden = vault()[0];
        int open = 0;
        // Both rounds run the same reads, but the handle count is taken only before the second
        // round, so handles opened once during class loading are not counted.
        for (int round = 0; round < 2; round++) {
            if (round == 1) {
                open = openFiles(); // the first round loads classes
            }
            Decrypt.decryptToBitmap(hidden.getPath());
            EncryptStreamFetcher fetcher = new EncryptStreamFetcher(hidden);
            fetcher.loadData(Priority.NORMAL);
            fetcher.cleanup();
        }
        // Equal counts after the second round mean decryptToBitmap and the fetcher's loadData and
        // cleanup closed what they opened.
        assertEquals(open, openFiles());

        // With external storage reported as mounted, the hidden path the app reports must be the
        // folder hide wrote into.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(hidden.getParent(), FileUtils.getHiddenFilePath(RuntimeEnvironment.getApplication()));
    }

    private static int openFiles() {
        // Counts this process's open file descriptors; /proc/self/fd on Linux lists one entry per
        // open descriptor.
        return new File("/proc/self/fd").list().length;
    }

    @Test
    public void hiddenFileIsBoundToItsNameAndSurvivesARestart() throws Exception {
        File image = images("Camera", 2).get(1);
        // hide returns the original bytes keyed by absolute path.
        byte[] plain = hide(Collections.singletonList(image)).get(image.getAbsolutePath());
        File hidden = vault()[0];
        assertFalse(image.exists());
        byte[] sealed = Files.readAllBytes(hidden.toPath());
        // The last plain.length bytes of the vault file must differ from the plaintext, so the
        // content is not stored unchanged at the end.
        assertFalse(Arrays.equals(plain, Arrays.copyOfRange(sealed, sealed.length - plain.length, sealed.length)));

        // A restart makes a new key chain, over the keys it stored.
        CryptoHolder.init(RuntimeEnvironment.getApplication());

        // Under another vault name the file does not decrypt, stays, and gives out no plaintext.
        File other = new File(tmp.getRoot(), "other.jpg");
        // Vault names are the Base64 form of the original absolute path, so this name claims the
        // file came from other.jpg.
        File renamed = new File(hidden.getParentFile(), Base64Utils.androidEncode(other.getAbsolutePath().getBytes()));
        assertTrue(hidden.renameTo(renamed));
        try {
            // cryptoDecrypt is expected to throw IOException here; the empty listener ignores
            // progress.
            EncryptionHelper.cryptoDecrypt(Collections.singletonList(renamed), (all, current, path) -> { });
            fail("decrypted under another name");
        } catch (IOException expected) {
        }
        assertTrue(renamed.exists());
        // length is 0 for a missing file as well, so this shows nothing was written to other.jpg.
        assertEquals(0, other.length());

        // Back under its own name it restores byte for byte and leaves the vault.
        assertTrue(renamed.renameTo(hidden));
        // Returns the original paths it restored to.
        String[] restored = EncryptionHelper.cryptoDecrypt(Collections.singletonList(hidden), (all, current, path) -> { });
        assertArrayEquals(new String[]{image.getAbsolutePath()}, restored);
        assertArrayEquals(plain, Files.readAllBytes(image.toPath()));
        // A restored file no longer stays in the vault.
        assertEquals(0, vault().length);
    }
}
