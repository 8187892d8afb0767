/*
 * Downloads an APK from a URL into an "apks" folder under the app's files directory, then launches
 * the system package installer on it. An interrupted download resumes from its ".temp" file
 * through a Range header. Progress and outcome go to the JavaScript side as JSON messages through
 * NativeCall: "apkUpdateProgress", and "apkUpdateFinish" carrying an errcode, where 0 means the
 * installer was launched. One shared instance holds the current URL, the file name, the HTTP
 * client and a busy flag. init must be called with an Activity before installRemoteApk or
 * isReadyToInstall, because both read that activity's files directory.
 */
package com.calralix.game.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ApkInstaller {
    private static String TAG = "ApkInstaller";

    private static ApkInstaller _instance;

    /**
     * Lazily creates the single shared instance; the method is synchronized so that concurrent
     * first calls still produce one instance.
     */
    public static synchronized ApkInstaller getInstance() {
        if (_instance == null) _instance = new ApkInstaller();
        return _instance;
    }

    /**
     * Built on the first install request and reused by later requests.
     */
    private OkHttpClient _httpClient = null;

    /**
     * Set when a download task starts and cleared by _onFinish for every code except 2003.
     */
    private boolean _isProcessing = false;

    /**
     * Supplies the files directory, the UI thread the task is posted to, and the context used to
     * start the installer.
     */
    private Activity _mContext = null;
    public void init(Activity context) {
        _mContext = context;
    }

    private String _apkUrl = null;
    private String _apkFileName = null;
    private String _tempFileNameSuffix = ".temp";
    private String _apkDirName = "apks";

    private String _getApkFileName(String url) {
        String ret = url;
        int lastIndex = ret.lastIndexOf("/");
        if (lastIndex != -1) {
            ret = ret.substring(lastIndex + 1);
        }
        return ret;
    }

    public void installRemoteApk(final String url) {
        // A second request while one is running is refused with 2003, which leaves the first
        // download's busy flag set.
        if (_isProcessing) {
            _onFinish(2003);
            return;
        }

        _apkUrl = url;
        _apkFileName = _getApkFileName(url);

        if (_httpClient == null) {
            // The client follows redirects, including ones that switch between http and https, so
            // a download URL that redirects still reaches the file.
            _httpClient = new OkHttpClient().newBuilder()
                    .followRedirects(true)
                    .followSslRedirects(true).build();
        }

        _startDownloadTask(this);
    }

    /**
     * Checks only for the finished file, which exists only after a full download has been renamed
     * from its ".temp" file, so a partial download returns false.
     */
    public boolean isReadyToInstall(String url) {
        String apkDirPath = _mContext.getFilesDir().getAbsolutePath() + "/" + _apkDirName + "/";
        String apkPath = apkDirPath + _getApkFileName(url);
        File file = new File(apkPath);
        return file.exists();
    }

    /**
     * Sets the busy flag, then posts the task to the UI thread. The HTTP call is enqueued, so
     * onResponse runs on an OkHttp worker thread, not the UI thread.
     */
    private void _startDownloadTask(final ApkInstaller installer) {
        installer._isProcessing = true;

        Runnable task = new Runnable() {
            @Override
            public void run() {
                Activity activity = installer._mContext;

                File filesDir = activity.getFilesDir();
                String apkDirPath = filesDir.getAbsolutePath() + "/" + installer._apkDirName + "/";
                String apkPath = apkDirPath + installer._apkFileName;
                String apkTempPath = apkPath + installer._tempFileNameSuffix;

                File apkTempFile = new File(apkTempPath);
                // Reports 2004 if either the temporary path or the final path is occupied by a
                // directory.
                if (apkTempFile.isDirectory()) {
                    installer._onFinish(2004);
                    return;
                }

                File apkFile = new File(apkPath);
                if (apkFile.isDirectory()) {
                    installer._onFinish(2004);
                    return;
                }

                long downloadStart = 0;
                // A finished file from an earlier run is installed right away, with no network
                // request.
                if (apkFile.exists()) {
                    installer._installApk(apkFile);
                    return;
                } else if (apkTempFile.exists()) {
                    // The length of the partial file becomes the resume offset.
                    downloadStart = apkTempFile.length();
                } else {
                    // With neither file present, the apk directory is passed to
                    // Util.deleteDirectory before a fresh download starts.
                    Util.deleteDirectory(apkDirPath);
                }

                // Creates the apk directory if it is missing; if it cannot be created, reports
                // 2005.
                if ( !(apkTempFile.getParentFile().isDirectory() || apkTempFile.getParentFile().mkdirs())) {
                    installer._onFinish(2005);
                    return;
                }

                Logger.debug(TAG, "[prepare done] -------------------------------");
                Util.browserDir(activity, filesDir);
                Logger.debug(TAG, "-------------------------------");

                Request.Builder builder = new Request.Builder().url(installer._apkUrl);
                if (downloadStart > 0) {
                    // For example, a 1048576-byte temporary file sends "bytes=1048576-".
                    builder.addHeader("RANGE", "bytes=" + downloadStart + "-");

                }
                Request request = builder.build();

                // Copies the offset into a final local so the anonymous Callback can read it.
                final long _downloadStart = downloadStart;
                installer._httpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Logger.exception(TAG, e);

                        installer._onFinish(2002);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        InputStream inputStream = null;
                        FileOutputStream fileOutputStream = null;

                        long downloadedLen = _downloadStart;

                        try {
                            int httpResponseCode = response.code();
                            Logger.debug(TAG, "download http response code = " + httpResponseCode);
                            // A 404 reports 2000; any other code outside 200 to 206 reports 2001.
                            if (httpResponseCode == 404) {
                                // file not found
                                installer._onFinish(2000);
                                return;
                            }

                            if (!(response.code() >= 200 && response.code() <= 206)) {
                                installer._onFinish(2001);
                                return;
                            }

                            int n;
                            byte[] buf = new byte[4096];

                            // Only a 206 means the server honoured the range. Any other success
                            // code carries the whole file, so the count restarts at 0 and the file
                            // is rewritten rather than appended.
                            if (httpResponseCode != 206) downloadedLen = 0;   // the server sent the whole file
                            long remoteLen = response.body().contentLength();
                            // For example, 500 bytes already on disk plus a 1500-byte remaining
                            // body gives a total of 2000. If the server gives no length,
                            // contentLength is -1, and the total ends up one less than the resume
                            // offset.
                            long totalLen = downloadedLen + remoteLen;

                            inputStream = response.body().byteStream();
                            if (downloadedLen > 0) {
                                fileOutputStream = new FileOutputStream(apkTempFile, true);   //append
                            } else {
                                fileOutputStream = new FileOutputStream(apkTempFile, false);   //rewrite
                            }
                            // Sends one progress message for each chunk read, with a chunk of up
                            // to 4096 bytes.
                            while ( (n = inputStream.read(buf)) != -1) {
                                downloadedLen += n;
                                fileOutputStream.write(buf, 0, n);
                                installer._onProgress(downloadedLen, totalLen);
                            }

                            // download succ
                            fileOutputStream.flush();

                            // Deletes any existing target before the rename; if the delete or the
                            // rename fails, reports 2006.
                            if (apkFile.exists()) {
                                if (!apkFile.delete()) {
                                    installer._onFinish(2006);
                                    return;
                                }
                            }

                            if (!apkTempFile.renameTo(apkFile)) {
                                installer._onFinish(2006);
                                return;
                            }

                            installer._installApk(apkFile);

                        } catch (IOException e) {
                            // A read or write failure reports 2002. The temporary file keeps the
                            // bytes already written, so a later call resumes from them.
                            installer._onFinish(2002);

                        } finally {
                            response.close();
                            try {
                                if (inputStream != null) inputStream.close();
                                if (fileOutputStream != null) fileOutputStream.close();
                            } catch (IOException e) {
                                Logger.exception(TAG, e);
                                // A failure while closing the streams is also reported as 2002.
                                installer._onFinish(2002);
                            }
                        }
                    }
                });
            }
        };

        installer._mContext.runOnUiThread(task);
    }

    private void _installApk(final File apkFile) {
        if (_doInstallApk(apkFile)) _onFinish(0);
    }

    /**
     * Returns true once the install activity has started. On failure it has already reported 4001
     * itself, so _installApk does not also send 0.
     */
    private boolean _doInstallApk(final File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // From Android N on, the file is shared as a content URI from the provider with authority
        // "<package>.ApkFileProvider", with temporary read permission. Earlier versions pass a
        // plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);  //添加这一句表示对目标应用临时授权该Uri所代表的文件
            String apkFileProviderName = String.format("%s.ApkFileProvider", _mContext.getPackageName());
            Uri contentUri = FileProvider.getUriForFile(_mContext, apkFileProviderName, apkFile);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }

        try {
            _mContext.startActivity(intent);
            return true;
        } catch (Exception e) {
            Logger.exception(TAG, e);
            _onFinish(4001);
            return false;
        }
    }

    /**
     * Sends {"msg":"apkUpdateProgress","args":{"current":c,"total":t}}, and a JSON error is only
     * logged.
     */
    private void _onProgress(long current, long total) {
        try {
            Logger.debug(TAG, String.format("_onProgress %d %d", current, total));
            JSONObject ret = new JSONObject();
            ret.put("msg", "apkUpdateProgress");

            JSONObject args = new JSONObject();
            args.put("current", current);
            args.put("total", total);
            ret.put("args", args);

            NativeCall.getInstance().callJs(ret.toString());
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    private void _onFinish(int errCode) {
        try {
            Logger.debug(TAG, String.format("_onFinish errcode = %d", errCode));

            // 2003 answers a refused duplicate request while the first download is still running,
            // so the flag must stay set for that download.
            if (errCode != 2003) _isProcessing = false;

            JSONObject ret = new JSONObject();
            ret.put("msg", "apkUpdateFinish");

            JSONObject args = new JSONObject();
            args.put("errcode", errCode);
            ret.put("args", args);

            NativeCall.getInstance().callJs(ret.toString());
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }
}
