/*
 * Records the screen to an MP4 file in the app's files through the media projection API, then
 * shares or saves the latest recording. Starting takes two steps: startRecord asks the user for
 * capture permission, and the activity's onActivityResult must pass the answer back here, where
 * the recorder, projection and virtual display are built. stopRecord finalizes the file, keeps it
 * as the recent video for getRecentVideoUri and saveToPhoto, and frees the capture objects through
 * _release. One instance lives per game activity.
 */
package com.calralix.game.recorder;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.calralix.game.utils.Consts;
import com.calralix.game.utils.FileProvider;
import com.calralix.game.utils.Logger;

import org.cocos2dx.javascript.AppActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ScreenRecorder {
    private static String TAG = "ScreenRecorder";
    private static ScreenRecorder _instance = null;

    private Activity _mContext;
    private MediaProjectionManager _mProjectionMgr;
    private StartRecordListener _mListener = null;

    private MediaProjection _mProjection = null;
    private MediaRecorder _mRecorder = null;
    private VirtualDisplay _mDisplay = null;
    private File _mRecordingFile = null;
    private File _mRecentVideo = null;

    /**
     * This is a non-static inner class, so instances are made from a recorder instance; the
     * default reply only logs the outcome.
     */
    public class StartRecordListener {
        public void onComplete(boolean success) {
            Logger.debug(TAG, "start record: " + success);
        }
    }

    // null where the device can't record; a new game activity gets a new recorder
    public synchronized static ScreenRecorder getInstance() {
        AppActivity activity = AppActivity.getInstance();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || activity == null) {
            return null;
        }

        // The recorder is rebuilt when the game activity has been replaced, because the old one
        // holds the previous activity as its context and result target.
        if (_instance == null || _instance._mContext != activity) {
            MediaProjectionManager mgr = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            _instance = mgr == null ? null : new ScreenRecorder(activity, mgr);
        }
        return _instance;
    }

    private ScreenRecorder(Activity activity, MediaProjectionManager mgr) {
        _mContext = activity;
        _mProjectionMgr = mgr;
    }

    // asks Android for screen capture; the answer comes back through onActivityResult
    public void startRecord(StartRecordListener listener) {
        _mListener = listener;
        _mContext.startActivityForResult(_mProjectionMgr.createScreenCaptureIntent(), Consts.REQUEST_PRJ_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other requests, and results that arrive with no start pending, are ignored.
        if (requestCode != Consts.REQUEST_PRJ_CODE || _mListener == null) {
            return;
        }

        StartRecordListener listener = _mListener;
        // The pending listener is cleared before replying, so a repeated result cannot report
        // twice.
        _mListener = null;
        // Because of the short-circuit &&, _record runs only when the user granted capture; a
        // refusal reports false without touching the recorder.
        listener.onComplete(resultCode == Activity.RESULT_OK && _record(resultCode, data));
    }

    // ends the recording and keeps its file as the recent video
    public void stopRecord() {
        if (_mRecorder == null) {
            return;
        }

        try {
            _mRecorder.stop();
            // Only a recording that stopped cleanly becomes the recent video; a failed stop leaves
            // the previous recent video in place.
            _mRecentVideo = _mRecordingFile;
        }
        catch (RuntimeException e) {
            // stopped before any frame was written: no video
            Logger.exception(TAG, e);
            _mRecordingFile.delete();
        }
        _release();
    }

    public Uri getRecentVideoUri() {
        if (_mRecentVideo == null) {
            return null;
        }
        return FileProvider.getUriForFile(_mContext, _mContext.getPackageName() + ".ApkFileProvider", _mRecentVideo);
    }

    // copies the recent video into the device's videos
    public void saveToPhoto() {
        if (_mRecentVideo == null) {
            return;
        }

        ContentResolver resolver = _mContext.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, _mRecentVideo.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

        // Both streams close when the block ends; the file is copied in 8 KB chunks.
        try (InputStream in = new FileInputStream(_mRecentVideo); OutputStream out = resolver.openOutputStream(uri)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            Logger.debug(TAG, "saved to " + uri);
        }
        catch (IOException e) {
            Logger.exception(TAG, e);
        }
    }

    // the screen mirrored on a virtual display drawn into the recorder's surface, written to files/records/<time>.mp4
    private boolean _record(int resultCode, Intent data) {
        try {
            _mProjection = _mProjectionMgr.getMediaProjection(resultCode, data);
            if (_mProjection == null) {
                return false;
            }

            File dir = new File(_mContext.getFilesDir(), "records");
            dir.mkdirs();
            // The file is named by the start time in milliseconds, so each recording gets its own
            // file.
            _mRecordingFile = new File(dir, System.currentTimeMillis() + ".mp4");

            DisplayMetrics metrics = _mContext.getResources().getDisplayMetrics();
            // Each side is rounded down to an even number for the H.264 encoder; for example, 1081
            // becomes 1080.
            int width = metrics.widthPixels / 2 * 2;
            int height = metrics.heightPixels / 2 * 2;

            _mRecorder = new MediaRecorder();
            _mRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            _mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            _mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            _mRecorder.setVideoSize(width, height);
            _mRecorder.setVideoFrameRate(30);
            // The bit rate is four bits per pixel per second: 1080 by 2340 gives 10,108,800 bits
            // per second.
            _mRecorder.setVideoEncodingBitRate(width * height * 4);
            _mRecorder.setOutputFile(_mRecordingFile.getAbsolutePath());
            // prepare must follow all the setters and come before getSurface below, which has a
            // surface only after prepare.
            _mRecorder.prepare();

            // the system may end the capture itself (and from Android 14 a callback must be there before capturing)
            _mProjection.registerCallback(new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    stopRecord();
                }
            }, null);
            // The virtual display mirrors the screen into the recorder's input surface at the
            // screen's density, and recording begins with start right after.
            _mDisplay = _mProjection.createVirtualDisplay(TAG, width, height, metrics.densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, _mRecorder.getSurface(), null, null);
            _mRecorder.start();
            return true;
        }
        catch (Exception e) {
            // Any failure undoes whatever was already set up and leaves the recorder idle.
            Logger.exception(TAG, e);
            _release();
            return false;
        }
    }

    /**
     * Objects are freed in reverse order of setup. The recorder is nulled before the projection
     * stops, so if the onStop callback comes back into stopRecord, it returns at once.
     */
    private void _release() {
        if (_mDisplay != null) {
            _mDisplay.release();
            _mDisplay = null;
        }
        if (_mRecorder != null) {
            _mRecorder.release();
            _mRecorder = null;
        }
        if (_mProjection != null) {
            _mProjection.stop();
            _mProjection = null;
        }
    }
}
