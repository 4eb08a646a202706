/*
 * Robolectric tests of AppFileExplorer, driven through its real views with the main looper idled
 * after each step. The helpers find a row by its title and click the row or a button in it.
 * chosen() reads the chooser intent that a tap starts and returns the intent wrapped inside it.
 * The tests cover browsing and opening folders, view and share intents with their MIME types,
 * one-image pick mode, the four sort orders, deletes confirmed through a Snackbar, and emptying
 * the thumbs folder. Each test starts from AppTestSupport's reset: a fresh root folder and sort
 * mode 0.
 */
package com.velleren.imagestovideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/**
 * The tall screen gives these short lists room for every row, since row() only searches children
 * that are laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class AppFileExplorerTest extends AppTestSupport {
    private static AppFileExplorer start(Intent intent) {
        // setup() runs the activity through create, start and resume; the idle lets work it posts
        // finish before the test looks.
        AppFileExplorer activity = Robolectric.buildActivity(AppFileExplorer.class, intent).setup().get();
        Idle(60);
        return activity;
    }

    private static View row(Activity activity, String name) {
        // Idles first so a list rebuilt by the last action is laid out before its children are
        // searched.
        Idle(60);
        RecyclerView list = activity.findViewById(R.id.recyclerViewFileList);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.textViewItemTitle)).getText().toString().equals(name)) {
                return row;
            }
        }
        // Fails the test outright when no row matches, rather than returning null.
        throw new AssertionError(name + " is not listed");
    }

    /**
     * buttonId 0 means the row itself; any other id clicks that button inside the row.
     */
    private static void click(Activity activity, String name, int buttonId) {
        View row = row(activity, name);
        (buttonId == 0 ? row : row.findViewById(buttonId)).performClick();
        Idle(60);
    }

    // The intent that a tap on the file, or its share button, hands to the chooser
    private static Intent chosen(Activity activity, String name, int buttonId) {
        // getNextStartedActivity consumes the intent, so each call sees only the activity started
        // by its own click.
        click(activity, name, buttonId);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    // The Snackbar's action button, when one shows
    private static View snackbarAction(Activity activity) {
        // A longer idle than elsewhere, so a Snackbar shown after the click is in the window;
        // findViewById returns null when none shows.
        Idle(300);
        return activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action);
    }

    @Test
    public void browsesEveryFileOpensFoldersAndFilesAndShowsTheBanner() throws Exception {
        // The listing starts at root, where the activity's start-up has also created images and
        // thumbs.
        TextFile(root, "notes.txt");
        Image(root, "a.jpg", 40, 30, Color.RED);
        TextFile(new File(root, "docs"), "d.pdf");
        AppFileExplorer activity = start(new Intent());
        assertEquals(root.getPath() + "/", ((TextView) activity.findViewById(R.id.textViewFolderName)).getText().toString());
        // Folders come first, then files, each group by name: docs, images, thumbs, then a.jpg,
        // notes.txt.
        assertEquals(Arrays.asList("docs", "images", "thumbs", "a.jpg", "notes.txt"), Names(MyListAdapters2.FileInfoArrayList));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());

        // Tapping a file offers it to a chooser as an ACTION_VIEW of its file Uri.
        Intent view = chosen(activity, "notes.txt", 0);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(new File(root, "notes.txt")), view.getData());
        assertEquals("text/plain", view.getType());

        // Tapping a folder makes it the selected path and lists it.
        click(activity, "docs", 0);
        assertEquals(new File(root, "docs").getPath(), AppShared.SelectedFilePath);
        assertEquals(Arrays.asList("d.pdf"), Names(MyListAdapters2.FileInfoArrayList));
    }

    @Test
    public void picksOneImageFromTheStartFolder() throws Exception {
        File pics = new File(root, "pics");
        TextFile(pics, "notes.txt");
        File image = Image(pics, "b.png", 40, 30, Color.RED);
        // REQUESTFILEPATH 1 puts the explorer in pick mode, and STARTFOLDER picks the folder shown
        // first.
        Intent intent = new Intent().putExtra("REQUESTFILEPATH", 1).putExtra("STARTFOLDER", pics.getPath());
        AppFileExplorer activity = start(intent);
        assertEquals(Arrays.asList("b.png", "notes.txt"), Names(MyListAdapters2.FileInfoArrayList));

        // In pick mode a non-image tap neither finishes nor starts anything.
        click(activity, "notes.txt", 0);
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The folder stays the one shown: sorting lists it again.
        shadowOf(activity).clickMenuItem(R.id.action_sort);
        assertEquals(pics.getPath(), ((TextView) activity.findViewById(R.id.textViewFolderName)).getText().toString());
        // One sort click moves from name ascending to descending.
        assertEquals(Arrays.asList("notes.txt", "b.png"), Names(MyListAdapters2.FileInfoArrayList));

        // Picking the image stores its path and finishes with RESULT_OK.
        click(activity, "b.png", 0);
        assertEquals(image.getPath(), AppShared.SelectedFilePath);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sortMenuCyclesNameAndTimeOrdersWithFoldersFirst() throws Exception {
        File folder = new File(root, "sorted");
        // Modification times rise in the order 10.txt, b.txt, 2.txt, so the time orders differ
        // from both name orders.
        TextFile(folder, "10.txt").setLastModified(1000000000000L);
        TextFile(folder, "b.txt").setLastModified(1100000000000L);
        TextFile(folder, "2.txt").setLastModified(1200000000000L);
        new File(folder, "zdir").mkdirs();
        // Presetting the selected path makes the explorer open in this folder.
        AppShared.SelectedFilePath = folder.getPath();
        AppFileExplorer activity = start(new Intent());

        // Name order puts 2 before 10, so numbers compare by value, and zdir leads every mode as a
        // folder. The fifth row shows that the cycle wraps back to name ascending.
        String[][] orders = {
                {"zdir", "2.txt", "10.txt", "b.txt"},
                {"zdir", "b.txt", "10.txt", "2.txt"},
                {"zdir", "10.txt", "b.txt", "2.txt"},
                {"zdir", "2.txt", "b.txt", "10.txt"},
                {"zdir", "2.txt", "10.txt", "b.txt"}};
        for (int i = 0; i < orders.length; i++) {
            // The first pass checks the order at start, before any click.
            if (i > 0) shadowOf(activity).clickMenuItem(R.id.action_sort);
            assertEquals(Arrays.asList(orders[i]), Names(MyListAdapters2.FileInfoArrayList));
        }
    }

    @Test
    public void deletesOnlyOnDeleteAndRefusesAFolderHoldingAFolder() throws Exception {
        File file = TextFile(root, "old.txt");
        File folder = new File(root, "full");
        TextFile(folder, "x.txt");
        new File(folder, "inner").mkdirs();
        File flat = new File(root, "flat");
        TextFile(flat, "y.txt");
        AppFileExplorer activity = start(new Intent());

        // The delete button alone only asks; the file is removed when the Snackbar action is
        // clicked.
        click(activity, "old.txt", R.id.buttonItemDelete);
        assertTrue(file.exists());
        snackbarAction(activity).performClick();
        Idle(60);
        assertFalse(file.exists());
        assertFalse(Names(MyListAdapters2.FileInfoArrayList).contains("old.txt"));

        // A folder that holds a folder is refused with a toast and no Snackbar, and its files
        // stay.
        click(activity, "full", R.id.buttonItemDelete);
        assertEquals("Folder has sub folder (directory), please delete sub folder(s) and try again.", ShadowToast.getTextOfLatestToast());
        assertNull(snackbarAction(activity));
        assertTrue(new File(folder, "x.txt").exists());

        // A folder holding only files is deleted together with them.
        click(activity, "flat", R.id.buttonItemDelete);
        snackbarAction(activity).performClick();
        Idle(60);
        assertFalse(flat.exists());
    }

    @Test
    public void viewAndShareChooseTheFilesMimeType() throws Exception {
        Image(root, "a.jpg", 4, 4, Color.RED);
        TextFile(root, "track.gps");
        TextFile(root, "doc.pdf");
        TextFile(root, "raw.dng");
        AppFileExplorer activity = start(new Intent());

        String[][] types = {{"a.jpg", "image/jpeg"}, {"track.gps", "text/plain"}, {"doc.pdf", "application/pdf"}, {"raw.dng", "image/*"}};
        for (String[] type : types) {
            assertEquals(type[1], chosen(activity, type[0], 0).getType());
            // Share sends the same type, with the file Uri as EXTRA_STREAM.
            Intent send = chosen(activity, type[0], R.id.buttonItemShare);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(type[1], send.getType());
            assertEquals(Uri.fromFile(new File(root, type[0])), send.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        // A folder is not shared.
        click(activity, "images", R.id.buttonItemShare);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void deleteThumbsEmptiesTheThumbsFolder() throws Exception {
        File thumbs = new File(root, "thumbs");
        Image(thumbs, "t1.jpg", 4, 4, Color.RED);
        Image(thumbs, "t2.jpg", 4, 4, Color.RED);
        File kept = Image(root, "keep.jpg", 4, 4, Color.RED);
        AppFileExplorer activity = start(new Intent());

        shadowOf(activity).clickMenuItem(R.id.action_delete_thumbs);
        // list() returns an array rather than null, so the folder itself stays and only its
        // content goes.
        assertEquals(0, thumbs.list().length);
        assertTrue(kept.exists());
    }
}
