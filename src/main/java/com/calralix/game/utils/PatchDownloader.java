/*
 * Downloads a zipped patch over HTTP into the app's files directory and unpacks it into a
 * subdirectory. Progress and a final error code go to the script side as JSON messages through
 * NativeCall. downloadPatch records the URL and the target directory, then _startDownloadTask
 * posts work to the UI thread. That work picks a resume offset from any leftover temporary file
 * and enqueues an OkHttp call, whose callback writes the body, renames the temporary file and
 * hands off to _unzipPatchFile, which unpacks on a new thread. The singleton's fields carry state
 * across these threads, and init must be called before downloadPatch because the task reads the
 * activity's files directory.
 */
package com.calralix.game.utils;

import android.app.Activity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state of one download; each accepted downloadPatch call overwrites it, and
 * _isProcessing turns away further calls while a download is in flight.
 */
public class PatchDownloader {
    private static String TAG = "PatchDownloader";
    private static PatchDownloader _instance = null;

    private OkHttpClient _httpClient = null;
    /**
     * Set true when a task starts and cleared by _onFinish for every code except 2003, so a
     * rejected duplicate request leaves the running download marked busy.
     */
    private boolean _isProcessing = false;
    
    private String _patchUrl = null;
    /**
     * Last path segment of the URL, used as the on-disk name of the patch; for example
     * "a/b/v2.zip" gives "v2.zip", and a query string would stay part of the name.
     */
    private String _patchFileName = null;
    /**
     * Path relative to the files directory that the zip is unpacked into.
     */
    private String _cacheDir = null;
    /**
     * The download is written to "<name>.temp" and renamed only when complete, so an interrupted
     * transfer leaves a partial file that the next attempt resumes from.
     */
    private String _tempFileNameSuffix = ".temp";
    private String _patchDirName = "patch";
    private Activity _mContext = null;

    /**
     * Lazily created; synchronized so concurrent first calls share one instance.
     */
    synchronized public static PatchDownloader getInstance() {
        if (_instance == null) {
            _instance = new PatchDownloader();
        }
        return _instance;
    }

    /**
     * The activity is used for files-directory lookups and for posting to the UI thread.
     */
    public void init(Activity context) {
        _mContext = context;
    }

    /**
     * Returns at once; the outcome arrives later as a patchFinish message. A call made while busy
     * only reports 2003 and changes no state.
     */
    public void downloadPatch(final String url, final String cacheDir) {
        if (_isProcessing) {
            _onFinish(2003);   // 2003: downloading
            return;
        }

        _patchUrl = url;
        _cacheDir = cacheDir;
        int offset = url.lastIndexOf("/");
        if (offset != -1) {
            _patchFileName = url.substring(offset+1);
        } else {
            _patchFileName = "patch_unknown";
        }

        // Built once and reused for later downloads; redirects are followed, including those
        // between HTTP and HTTPS.
        if (_httpClient == null) {
            _httpClient = new OkHttpClient().newBuilder().followRedirects(true).followSslRedirects(true).build();
        }

        _startDownloadTask(this);
    }

    private void _startDownloadTask(final PatchDownloader downloader) {
        // Marked busy before posting, so a downloadPatch arriving before the runnable runs is
        // already rejected with 2003.
        downloader._isProcessing = true;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Paths resolve to files/patch/<name> and files/patch/<name>.temp.
                final String patchDirPath = downloader._mContext.getFilesDir().getAbsolutePath() + "/" + downloader._patchDirName + "/";
                final String patchFilePath = patchDirPath + downloader._patchFileName;
                final String temporaryFilePath = patchFilePath + downloader._tempFileNameSuffix;

                final File temporaryFile = new File(temporaryFilePath);
                // A directory at either path would make the output stream or the rename fail, so
                // both cases report 2004 up front.
                if (temporaryFile.isDirectory()) {
                    downloader._onFinish(2004);     // 2004: temporary file is a directory
                    return;
                }
                final File patchFile = new File(patchFilePath);
                
                if (patchFile.isDirectory()) {
                    downloader._onFinish(2004);
                    return;
                }
                
                final long startPos;
                // With no temporary file this is a fresh download: the whole patch directory,
                // including any earlier complete patch, is removed and the transfer starts at byte
                // 0. Otherwise the saved length is the resume offset; for example 150000 bytes on
                // disk sends "bytes=150000-".
                if (!temporaryFile.exists()) {
                    Util.deleteDirectory(patchDirPath);
                    startPos = 0;
                } else {
                    startPos = temporaryFile.length();
                }
                // Recreates the patch directory, which may just have been deleted; 2005 if it
                // cannot be made.
                if (!temporaryFile.getParentFile().isDirectory() && !temporaryFile.getParentFile().mkdirs()) {
                    downloader._onFinish(2005);
                    return;
                }
                
                Request.Builder builder = new Request.Builder().url(downloader._patchUrl);

                // Only a resumed download asks for a byte range; HTTP header names are
                // case-insensitive.
                if (startPos > 0) {
                    builder.addHeader("RANGE", "bytes=" + startPos + "-");
                }
                Request request = builder.build();

                downloader._httpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Logger.exception(TAG, e);
                        downloader._onFinish( 2002);     // 2002: download exception
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        byte[] buffer = new byte[4096];
                        InputStream inputStream = null;
                        FileOutputStream fileOutputStream = null;
                        try {
                            int httpCode = response.code();
                            Logger.debug(TAG,"download http response code = " + httpCode);
                            // A 404 gets its own code, 2000; any other status outside 200..206
                            // gets 2001.
                            if (httpCode == 404) {
                                downloader._onFinish(2000);  // 2000: download error
                                return;
                            }
                            if (response.code() < 200 || response.code() > 206) {
                                downloader._onFinish(2001);  // 2001: download HTTP error
                                return;
                            }
                            
                            // Only a 206 means the range was honoured; a 200 restarts at zero, and
                            // the file is then opened in overwrite mode. For example startPos
                            // 150000 with a 206 carrying 50000 bytes reports progress up to
                            // 200000. OkHttp returns -1 for an unknown length, which makes
                            // totalSize one less than the starting count.
                            long currentSize = httpCode == 206 ? startPos : 0;    // a 200 brings the whole file
                            long totalSize = currentSize + response.body().contentLength();
                            inputStream = response.body().byteStream();
                            
                            if (currentSize > 0) {
                                fileOutputStream = new FileOutputStream(temporaryFile, true);    // append
                            } else {
                                fileOutputStream = new FileOutputStream(temporaryFile, false);    // overwrite
                            }

                            // One patchProgress message is sent per buffer read of up to 4096
                            // bytes.
                            for (;;) {
                                int length = inputStream.read(buffer);
                                if (length == -1)
                                    break;
                                currentSize += length;
                                fileOutputStream.write(buffer, 0, length);
                                
                                downloader._onProgress(currentSize, totalSize);
                            }
                            fileOutputStream.flush();
                            // The previous complete patch must be removed for renameTo to succeed;
                            // a failure to delete or to rename reports 2006.
                            if (patchFile.exists() && !patchFile.delete()){
                                downloader._onFinish(2006);     // patch already exists, delete it failed!
                                return;
                            }
                            if (!temporaryFile.renameTo(patchFile)) {
                                downloader._onFinish(2006);
                                return;
                            }
                            // Unpacking continues on another thread, and _isProcessing stays true
                            // until it reports.
                            downloader._unzipPatchFile(patchFile);
                        } catch (IOException e) {
                            downloader._onFinish(2002);     // 2002: download exception
                        } finally {
                            response.close();
                            try {
                                if (inputStream != null) {
                                    inputStream.close();
                                }
                                if (fileOutputStream != null) {
                                    fileOutputStream.close();
                                }
                            } catch (IOException e) {
                                Logger.exception(TAG, e);
                                downloader._onFinish(2002);     // 2002: download exception
                            }
                        }
                    }
                });
            }
        };

        // Posted rather than run inline, so path checks and the enqueue happen on the UI thread.
        downloader._mContext.runOnUiThread(runnable);
    }

    /**
     * Logs the files tree, then unpacks on a new thread in two passes over the zip. The first pass
     * counts regular-file entries that resolve inside the target, giving a total for progress, and
     * the second extracts them. Reports 0 on success and 2007 on any failure.
     */
    private void _unzipPatchFile(final File patchFile) {
        Logger.debug(TAG,"[download done] -------------------------------");
        Util.browserDir(_mContext, _mContext.getFilesDir());  // print files in the app files dir
        Logger.debug(TAG,"-------------------------------");
        
        final PatchDownloader downloader = this;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ZipInputStream zipStream = null;
                try {
                    // Has no trailing separator; _isInsideDir compares canonical forms, so this
                    // does not matter.
                    final String cacheDirPath = downloader._mContext.getFilesDir().getAbsolutePath() + "/" + downloader._cacheDir;
                    final File cacheDirFile = new File(cacheDirPath);
                    // count file
                    zipStream = new ZipInputStream(new FileInputStream(patchFile));
                    int total = 0;
                    while (true) {
                        ZipEntry zipEntry = zipStream.getNextEntry();
                        if (zipEntry == null) {
                            break;
                        }
                        Logger.debug(TAG,zipEntry.getName());
                        if (zipEntry.isDirectory())
                            continue;
                        // An entry whose canonical path leaves the target, such as "../x", is
                        // neither counted nor written.
                        if (!_isInsideDir(cacheDirFile, new File(cacheDirPath, zipEntry.getName())))
                            continue;
                        total++;
                    }
                    zipStream.close();
                    zipStream = null;
                    
                    // unzip
                    zipStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(patchFile)));
                    int current = 0;
                    byte[] buffer = new byte[1024 * 1024];
                    int length = -1;
                    while (true) {
                        ZipEntry zipEntry = zipStream.getNextEntry();
                        if (zipEntry == null) {
                            break;
                        }
                        // make dir
                        File file = new File(cacheDirPath, zipEntry.getName());
                        if (!_isInsideDir(cacheDirFile, file)) {
                            Logger.debug(TAG, zipEntry.getName() + " is outside of " + cacheDirPath);
                            continue;
                        }
                        // A file entry needs its parent directory, a directory entry needs itself;
                        // failing to create it throws, which becomes 2007.
                        File decompressDirFile = file;
                        if (!zipEntry.isDirectory()) {
                            decompressDirFile = file.getParentFile();
                        }
                        if (!decompressDirFile.isDirectory() && !decompressDirFile.mkdirs()) {
                            throw new FileNotFoundException("Failed to ensure directory: " + decompressDirFile.getAbsolutePath());
                        }

                        if (zipEntry.isDirectory()) {
                            Logger.debug(TAG, zipEntry.getName() + " is directory");
                            continue;
                        }

                        // Existing files are overwritten. current counts only files written, so it
                        // reaches total when every counted entry extracts.
                        FileOutputStream fos = new FileOutputStream(file);
                        try {
                            Logger.debug(TAG,"unzipping file " + file.getAbsolutePath());
                            while ((length = zipStream.read(buffer)) != -1) {
                                fos.write(buffer, 0, length);
                            }
                            current++;
                            downloader._onZipProgress(current, total);
                        } catch (Exception e) {
                            downloader._onFinish(2007);     // 2007: unzip failed
                            return;
                        } finally {
                            fos.close();
                        }
                    }
                    
                    // Code 0 means both download and unpack succeeded, and it clears
                    // _isProcessing.
                    downloader._onFinish(0);
                } catch (Exception e) {
                    Logger.exception(TAG, e);
                    downloader._onFinish(2007);     // 2007: unzip failed
                } finally {
                    try {
                        if (zipStream != null) zipStream.close();
                    } catch (IOException e) {
                        Logger.exception(TAG, e);
                    }
                }
            }
        };
        new Thread(runnable).start();
    }

    /**
     * True when file is baseDir itself or lies below it once ".." and links are resolved; adding
     * the separator keeps a sibling such as "cache2" from matching the base "cache".
     */
    private static boolean _isInsideDir(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.equals(basePath) || filePath.startsWith(basePath + File.separator);
    }

    /**
     * Sends {"msg":"patchProgress","args":{"current":..,"total":..}}; a JSON error is only logged.
     */
    private void _onProgress(long curSize, long totalSize) {
        try {
            JSONObject msgJson = new JSONObject();
            msgJson.put("msg", "patchProgress");
            JSONObject argsJson = new JSONObject();
            argsJson.put("current", curSize);
            argsJson.put("total", totalSize);
            msgJson.put("args", argsJson);
            NativeCall.getInstance().callJs(msgJson.toString());
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Same message shape under "patchUnzipProgress", counting entries rather than bytes.
     */
    private void _onZipProgress(int current, int total) {
        try {
            JSONObject msgJson = new JSONObject();
            msgJson.put("msg", "patchUnzipProgress");
            JSONObject argsJson = new JSONObject();
            argsJson.put("current", current);
            argsJson.put("total", total);
            msgJson.put("args", argsJson);
            NativeCall.getInstance().callJs(msgJson.toString());
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Terminal message: 0 is success and 2000 to 2007 are failures. Every code except 2003 clears
     * _isProcessing, because 2003 goes to a duplicate caller while the first download is still
     * running.
     */
    private void _onFinish(int errcode) {
        try {
            Logger.debug(TAG,String.format("_onFinish errcode = %d", errcode));
            if (errcode != 2003) _isProcessing = false;
            JSONObject msgJson = new JSONObject();
            msgJson.put("msg", "patchFinish");
            JSONObject argsJson = new JSONObject();
            argsJson.put("errcode", errcode);
            msgJson.put("args", argsJson);
            NativeCall.getInstance().callJs(msgJson.toString());
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }
}
