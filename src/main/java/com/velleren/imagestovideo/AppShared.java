package com.velleren.imagestovideo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.Display;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * The app's shared static state: the current context, device and camera state, settings, folders
 * and the file lists that the activities, views and Util read and write.
 */
public class AppShared {
    public static Context gContext = null;
    public static Activity gActivity = null;
    public static Resources gResources = null;
    public static SharedPreferences gPreferences = null;
    public static Display display = null;

    //# Folders and files
    public static String RootFolder = "";
    public static String SelectedFilePath = null;
    public static String SelectedGpsPath = null;
    public static int FileViewPrevious = 0;
    public static ArrayList<File> FileInfoListForVideo = new ArrayList<>();
    // Milliseconds each image stays in the video
    public static int ImageInterval = 1000;
    public static SimpleDateFormat FormatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    //# Settings
    public static boolean ShowAdView = true;
    public static long ShowAdCheckTime = -1;
    public static boolean EnableErrorLogTextFile = false;

    //# Display and rotation
    public static int DisplayWidth = 0;
    public static int DisplayHeight = 0;
    public static int DisplayOrientation = 0;
    public static int gRotation = 0;
    public static int gDegrees = 0;
    public static boolean gDeviceUpsideDown = false;

    //# Camera
    public static String CameraFacing = "back";
    public static int CameraId = 0;
    public static int CameraRotation = 0;
    public static boolean EnableContinuousFocus = false;
    public static boolean EnableContinuousFocus2 = false;
    public static int TimelapseInterval = 0;
    public static int gPreviewWidth = 0;
    public static int gPreviewHeight = 0;
    public static int[] gPreviewDataInt = null;
    public static Bitmap TempImage = null;

    //# File filters
    // Every entry
    public static FileFilter FileListFilter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            return true;
        }
    };

    // Folders and .jpg/.png images
    public static FileFilter ImageListFilter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            String name = file.getName().toLowerCase();
            return file.isDirectory() || name.endsWith(".jpg") || name.endsWith(".png");
        }
    };

    // Folders, .mp4 videos and .gps tracks
    public static FileFilter GpsFileListFilter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            String name = file.getName().toLowerCase();
            return file.isDirectory() || name.endsWith(".mp4") || name.endsWith(".gps");
        }
    };
}
