package com.velleren.imagestovideo.util;

/**
 * Ad helpers. Only the banner fragment's type is used: AppFileExplorer keeps a field of it.
 */
public class AdService {
    public static class BannerFragment {
    }
}
