/*
 * Main screen that gathers images into AppShared.FileInfoListForVideo and turns them into a video.
 * Images arrive from the picker's OK result and from camera photos saved as JPEG, and each arrival
 * rebuilds the horizontal list. StartVideo sizes every frame from the first image, puts the first
 * frame in the static bitmap, starts Util's encoding and starts the timer dial. On each tick the
 * dial's callback swaps in the image for the elapsed time, and at 100 percent it stops encoding.
 * StartVideo, LoadFrame and that callback share the static fields VideoWidth, VideoHeight,
 * FrameIndex and VideoRunning.
 */
package com.velleren.imagestovideo;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velleren.imagestovideo.util.Util;

import java.io.File;
import java.util.ArrayList;

/**
 * The main screen: the camera preview with its Photo button, the images chosen for the video, the
 * picker and the explorer, and the video made from the images with MyTimerView as its dial.
 */
public class Main2Activity extends AppCompatActivity {
    /**
     * The frame that Util's encoder draws into the video.
     */
    public static Bitmap bitmap = null;

    /**
     * Request code for the picker; onActivityResult reloads the list only for this code with
     * RESULT_OK.
     */
    private static final int RequestPickImages = 1;
    private MyListAdapters2 myListAdapters = null;
    private RecyclerView recyclerViewImages;
    private MyImageView imageViewFrame;
    private MyTimerView timerView;
    /**
     * Static because the static LoadFrame reads them; StartVideo sets them before it loads any
     * frame.
     */
    private static int VideoWidth, VideoHeight;
    /**
     * Index of the image now held in bitmap; the timer callback compares against it so it decodes
     * only when the index changes.
     */
    private static int FrameIndex = 0;
    /**
     * Gate for the timer callback: StartVideo sets it before starting the dial, and the 100
     * percent tick clears it before stopping the encoder.
     */
    private static boolean VideoRunning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);

        //# Loading base context/info and preferences
        AppShared.gActivity = this;
        AppShared.gContext = this;
        AppShared.gResources = getResources();
        Util.LoadPreferenceSetting(this);
        // Before storage is granted this may not create anything; onRequestPermissionsResult calls
        // it again.
        Util.CheckAndCreateAppFolders();
        Util.LoadDeviceRotation(this);
        // Request code 0 is never checked: the result callback ignores both the code and the grant
        // results.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);

        ((FrameLayout) findViewById(R.id.layoutCameraPreview)).addView(new CameraPreview(this));
        // Field initializers run before onCreate, so cameraEvents and timerEvents are already set
        // when they are handed over here.
        CameraPreview.SetCameraEvents(cameraEvents);

        imageViewFrame = (MyImageView) findViewById(R.id.imageViewFrame);
        timerView = (MyTimerView) findViewById(R.id.timerView);
        timerView.SetTimerEvent(timerEvents);

        recyclerViewImages = (RecyclerView) findViewById(R.id.recyclerViewImages);
        recyclerViewImages.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Needs recyclerViewImages, assigned just above: LoadImagesList calls setAdapter on it.
        LoadImagesList();

        findViewById(R.id.buttonImages).setOnClickListener(buttonClickListener);
        findViewById(R.id.buttonFiles).setOnClickListener(buttonClickListener);
        findViewById(R.id.buttonPhoto).setOnClickListener(buttonClickListener);
        findViewById(R.id.buttonVideo).setOnClickListener(buttonClickListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any outcome, granted or not, leads to the folder retry below.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The folders cannot be made before storage is granted.
        Util.CheckAndCreateAppFolders();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the list as it was.
        if (requestCode == RequestPickImages && resultCode == RESULT_OK) {
            LoadImagesList();
        }
    }

    /**
     * One listener serves all four buttons, told apart by view id; an exception is only printed,
     * so a failing button does nothing visible.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                int id = v.getId();
                if (id == R.id.buttonImages) {
                    // Started for a result, so returning with OK reloads the images list.
                    startActivityForResult(new Intent(Main2Activity.this, AppFilesActivity.class), RequestPickImages);
                } else if (id == R.id.buttonFiles) {
                    // Not started for a result: coming back from the explorer does not reload the
                    // list.
                    startActivity(new Intent(Main2Activity.this, AppFileExplorer.class));
                } else if (id == R.id.buttonPhoto) {
                    CameraPreview.TakePhoto();
                } else if (id == R.id.buttonVideo) {
                    StartVideo();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Rebuilds the images list from AppShared.FileInfoListForVideo.
     */
    private void LoadImagesList() {
        try {
            // The adapter instance is fetched once and kept; FileInfo and ImagesListAdapter are
            // inner classes, so creating them needs this outer instance.
            if (myListAdapters == null) {
                myListAdapters = MyListAdapters2.getInstance();
            }
            // A fresh list replaces the static one on each call, so removed files do not linger;
            // every entry starts unselected.
            MyListAdapters2.ImagesArrayList = new ArrayList<>();
            for (File f : AppShared.FileInfoListForVideo) {
                MyListAdapters2.ImagesArrayList.add(myListAdapters.new FileInfo(f, false));
            }
            // A new adapter is set on each call instead of notifying the old one.
            recyclerViewImages.setAdapter(myListAdapters.new ImagesListAdapter(this, MyListAdapters2.ImagesArrayList));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The video size is the first image's, scaled to 640 wide; each image is shown for
     * AppShared.ImageInterval milliseconds.
     */
    private void StartVideo() {
        if (AppShared.FileInfoListForVideo == null || AppShared.FileInfoListForVideo.size() < 1) {
            Toast.makeText(this, "No images for the video, please add images first.", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the first image is measured; later images are scaled to its video size whatever
        // their own shape.
        Point size = Util.GetImageSize(AppShared.FileInfoListForVideo.get(0).getAbsolutePath());
        int[] videoSize = Util.GetOptimalScaledSizeToSendRemote(size.x, size.y);
        VideoWidth = videoSize[0];
        VideoHeight = videoSize[1];
        // The index and the first frame are set before encoding starts, so the encoder's first
        // draw has a frame of the new video.
        FrameIndex = 0;
        bitmap = LoadFrame(FrameIndex);
        imageViewFrame.setImageBitmap(bitmap);

        // Set before StartTimer, so the dial's first tick is not dropped by the gate in the
        // callback.
        VideoRunning = true;
        Util.StartMediaEncoding();
        // Whole seconds with integer division: 5 images at 1000 ms give 5, and 3 images at 1500 ms
        // give 4500 / 1000 = 4, cutting off the last half second.
        timerView.SetTimerValue(AppShared.FileInfoListForVideo.size() * AppShared.ImageInterval / 1000);
        timerView.StartTimer();
    }

    // The image at the index, scaled to the video size
    private static Bitmap LoadFrame(int index) {
        // The index must be in range; the timer callback clamps it to the list size.
        String path = AppShared.FileInfoListForVideo.get(index).getAbsolutePath();
        return Util.GetScaledBitmap2(Util.GetImageForPlayer(path, VideoWidth), VideoWidth, VideoHeight);
    }

    MyTimerView.MyTimerEvents timerEvents = new MyTimerView.MyTimerEvents() {
        @Override
        public void CurrentTime(float time, float percentage) {
            try {
                // Only a video in the making follows the dial.
                if (!VideoRunning) return;
                // The encoder draws an interval after it starts and each interval after that, so
                // the next image comes halfway through an interval: each draw falls well inside it.
                int index = Math.min(Math.max(0, (int) ((time * 1000 - AppShared.ImageInterval / 2f) / AppShared.ImageInterval)),
                        AppShared.FileInfoListForVideo.size() - 1);
                // Worked index above with ImageInterval 1000: time 0.4 s gives (400 - 500) / 1000
                // = -0.1, which becomes 0; 1.5 s gives 1; 2.49 s gives 1.99, so still 1; 10 s with
                // 5 images gives 9.5, clamped to 4.
                if (index != FrameIndex) {
                    FrameIndex = index;
                    bitmap = LoadFrame(FrameIndex);
                    imageViewFrame.setImageBitmap(bitmap);
                }
                // The index update above runs first in the same tick, so the last image is in
                // place before the stop. Clearing VideoRunning first makes any later tick return
                // at once.
                if (percentage >= 100) {
                    VideoRunning = false;
                    Util.StopMediaEncoding();
                    timerView.ResetTimer();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void TimerLeftString(String time) {
        }

        @Override
        public void OnTouch(MotionEvent event) {
        }
    };

    CameraPreview.CameraEvents cameraEvents = new CameraPreview.CameraEvents() {
        @Override
        public void NewPhotoReady(Bitmap imgTemp) {
            try {
                // RootFolder is joined without a separator, so it has to end in one. The
                // millisecond name keeps photos apart unless two are saved in the same
                // millisecond.
                String path = AppShared.RootFolder + "images/" + String.valueOf(System.currentTimeMillis()) + ".jpg";
                // The file is added and the list rebuilt only when the save reports success; a
                // failed save leaves the video list unchanged.
                if (Util.SaveBitmapToFile(imgTemp, path, Bitmap.CompressFormat.JPEG, 90)) {
                    AppShared.FileInfoListForVideo.add(new File(path));
                    LoadImagesList();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void NewPhotoDataReady(byte[] jpeg) {
        }

        @Override
        public void IntervalElapsed() {
        }

        @Override
        public void PreviewDataReady(byte[] imageData) {
        }
    };
}
