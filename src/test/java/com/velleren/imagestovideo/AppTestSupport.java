package com.velleren.imagestovideo;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared set-up of the tests: the app's static state cleared, storage in a fresh folder, images
 * written as real files, and the main looper run.
 */
abstract class AppTestSupport {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    // The app's folder in storage, which the activities create
    protected File root;

    /**
     * Points external storage at a fresh folder, whose path is lower case as Util.GetThumbPath
     * expects, and clears the state that AppShared, the adapters and the activities keep between
     * screens.
     */
    @Before
    public void ResetApp() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(storage.getRoot().toPath());
        root = new File(storage.getRoot(), "imagestovideo");
        AppShared.FileInfoListForVideo.clear();
        AppShared.SelectedFilePath = null;
        AppShared.gPreferences = null;
        MyListAdapters2.FileInfoListRootFile = null;
        MyListAdapters2.FileInfoArrayList = new ArrayList<>();
        Main2Activity.bitmap = null;
        for (Class<?> c : new Class<?>[]{AppFilesActivity.class, AppFileExplorer.class}) {
            Field sortMode = c.getDeclaredField("SortModeFiles");
            sortMode.setAccessible(true);
            sortMode.setInt(null, 0);
        }
    }

    static File Image(File folder, String name, int width, int height, int color) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    static File TextFile(File folder, String name) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(name.getBytes());
        }
        return file;
    }

    static void Idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The names of the listed files, in the order of the list.
     */
    static List<String> Names(List<MyListAdapters2.FileInfo> list) {
        List<String> names = new ArrayList<>();
        for (MyListAdapters2.FileInfo fileInfo : list) {
            names.add(fileInfo.GetFile().getName());
        }
        return names;
    }
}
