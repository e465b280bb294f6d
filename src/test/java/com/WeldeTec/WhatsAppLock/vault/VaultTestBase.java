/*
 * Gives the vault tests a Robolectric device where the app's own vault code runs on real files.
 * Before each test, IMAGES is emptied and the Media provider is registered, and AsyncTasks run on
 * the calling thread. After each test, the vault's files and folders are deleted. A test writes
 * sources with images(), which also makes Media list them, and hides them with hide(). It then
 * opens the screen with openVault() and presses dialog buttons with press() or confirm(). Each of
 * these UI steps idles the main looper so that posted work has run before the next assertion.
 */
package com.WeldeTec.WhatsAppLock.vault;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;

import com.WeldeTec.WhatsAppLock.R;
import com.WeldeTec.WhatsAppLock.Security.Base64Utils;
import com.WeldeTec.WhatsAppLock.Security.Const;
import com.WeldeTec.WhatsAppLock.Security.EncryptionHelper;
import com.WeldeTec.WhatsAppLock.Security.FileInfo;
import com.WeldeTec.WhatsAppLock.Security.FileUtils;
import com.WeldeTec.WhatsAppLock.activities.MainActivitys;
import com.WeldeTec.WhatsAppLock.fragments.PhotoFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * The device's part for the vault tests: MediaStore images from a registered provider, write
 * permission, AsyncTasks run in line; source images in a temporary folder, the vault emptied and
 * its folders removed afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class VaultTestBase {
    /** Image files the media provider lists (MediaStore DATA column) while they exist. */
    static final List<File> IMAGES = new ArrayList<>();

    /**
     * Each test gets a fresh folder, deleted afterwards, so the source images never outlive the
     * test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void device() {
        // IMAGES is static and lives as long as the JVM, so without this an earlier test's files
        // would still appear in Media's queries.
        IMAGES.clear();
        // Any content resolver query under the media authority now reaches Media.query, which
        // lists only the files in IMAGES.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // The executor runs each task's work inline on the thread that starts it, not on a pool
        // thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Without this grant, the app's check for write access to external storage would fail
        // under Robolectric.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void clearVault() {
        // vault() gives an empty array when the vault folder is missing, so this loop also works
        // after a test that hid nothing.
        for (File f : vault()) {
            f.delete();
        }
        File dir = new File(Const.HIDDEN_ENCRYPT_PATH);
        // Walks up three levels from the vault folder; File.delete removes a directory only when
        // it is empty, so any folder still holding other files stays.
        for (int i = 0; i < 3; i++, dir = dir.getParentFile()) {
            dir.delete(); // encrypt and the two folders above it, made by the app
        }
    }

    /** Writes count distinct files (sizes across the cipher's 64 KiB pieces) into a new folder. */
    List<File> images(String folder, int count) throws IOException {
        File dir = tmp.newFolder(folder);
        // Seeding with count makes the bytes repeatable for a given count while keeping each file
        // different.
        Random random = new Random(count);
        List<File> made = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            File f = new File(dir, "img" + i + ".jpg");
            // Sizes grow by 70000 per file: 3000, then 73000 (past one 65536-byte piece), then
            // 143000 (past two), and so on.
            byte[] data = new byte[3000 + 70000 * i];
            random.nextBytes(data);
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(data);
            }
            made.add(f);
        }
        // From here on, Media lists these files for as long as each one exists on disk.
        IMAGES.addAll(made);
        return made;
    }

    /** Hides the images through EncryptionHelper, as the chooser's task does; returns their bytes by path. */
    static Map<String, byte[]> hide(List<File> images) throws Exception {
        Map<String, byte[]> originals = new HashMap<>();
        List<FileInfo> infos = new ArrayList<>();
        for (File image : images) {
            // The plaintext is read before cryptoEncrypt runs, so later comparisons don't depend
            // on what becomes of the source file.
            originals.put(image.getAbsolutePath(), Files.readAllBytes(image.toPath()));
            FileInfo info = new FileInfo();
            info.path = image.getAbsolutePath();
            infos.add(info);
        }
        // Called before encrypting; its return value is not used here.
        FileUtils.getHiddenFile();
        // The progress callback receives (all, current, path) and is ignored.
        EncryptionHelper.cryptoEncrypt(infos, (all, current, path) -> { });
        // The map is keyed by absolute path, the same string origin() gives back for each vault
        // file.
        return originals;
    }

    /** Opens the phone main screen and its drawer's photo vault. */
    static PhotoFragment openVault() {
        // setup() drives the activity through create, start and resume before the looper is idled.
        MainActivitys main = Robolectric.buildActivity(MainActivitys.class).setup().get();
        idle();
        // The idle after the click lets the fragment change finish before getCurrentFragment is
        // read.
        main.findViewById(R.id.photoVault).performClick();
        idle();
        return (PhotoFragment) main.getCurrentFragment();
    }

    /** The original path a vault file is named by. */
    static String origin(File hidden) {
        // A vault file's name is the Base64 of its original path, so this decodes the name into
        // the key used by hide()'s map.
        return new String(Base64Utils.androidDecode(hidden.getName()));
    }

    static File[] vault() {
        File[] files = new File(Const.HIDDEN_ENCRYPT_PATH).listFiles();
        // listFiles returns null when the folder doesn't exist or is not a directory; callers get
        // an empty array instead.
        return files == null ? new File[0] : files;
    }

    static Set<File> vaultSet() {
        // A set lets tests compare the vault's contents before and after an action, whatever order
        // listFiles gives.
        return new HashSet<>(Arrays.asList(vault()));
    }

    /** Presses a button of the dialog shown last. */
    static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling runs whatever the click posted to the main looper before the caller asserts.
        idle();
    }

    static void confirm() {
        press(DialogInterface.BUTTON_POSITIVE);
    }

    static void idle() {
        // Runs only messages already due; delayed ones wait until the clock is advanced.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only at the runtime class, so a field declared in a superclass
        // throws NoSuchFieldException.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        // The cast is unchecked, so a wrong T shows up as a ClassCastException where the caller
        // uses the value.
        return (T) f.get(owner);
    }

    public static class Media extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Columns follow the caller's projection; selection, args and sort are ignored, so
            // every existing image comes back in IMAGES order.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (File f : IMAGES) {
                // Files that are deleted, for example by hiding, drop out of the next query.
                if (f.exists()) {
                    Object[] row = new Object[projection.length];
                    for (int c = 0; c < projection.length; c++) {
                        String col = projection[c];
                        // DATA gets the absolute path and DISPLAY_NAME gets the file name. Any
                        // other column gets the file's index in IMAGES as a long, so the second
                        // image's id is 1.
                        row[c] = MediaStore.Images.Media.DATA.equals(col) ? f.getAbsolutePath()
                                : MediaStore.Images.Media.DISPLAY_NAME.equals(col) ? f.getName() : (Object) (long) IMAGES.indexOf(f);
                    }
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not kept: insert returns null, and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
