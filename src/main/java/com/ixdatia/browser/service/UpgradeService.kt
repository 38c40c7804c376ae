/*
 * Downloads an APK from a URL and opens the system installer for it. The companion's invoke passes
 * the URL in an Intent. onStartCommand stores it in url and calls download(), or shows a toast if
 * an upgrade is already running. download() streams the body into the APK file on an IO thread,
 * posting UpgradeDownloadEvent progress. It then hands the path to a main-thread subscriber that
 * launches an ACTION_VIEW intent, or shows a toast and posts UpgradeFailEvent on failure.
 * upgrading is set at the start and cleared in onFinish.
 */
package com.ixdatia.browser.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.support.v4.content.FileProvider
import android.text.TextUtils
import com.ixdatia.browser.XsApp
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.support.UpgradeDownloadEvent
import com.ixdatia.browser.bean.support.UpgradeFailEvent
import com.ixdatia.browser.manager.AddressSelection
import com.ixdatia.browser.subscriber.EmptySubscriber
import com.ixdatia.browser.utils.DownloadPaths
import com.ixdatia.browser.utils.ToastUtils
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func1
import rx.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

class UpgradeService : Service() {

    /**
     * True from download() until the subscriber's onFinish, which stops a concurrent second
     * download.
     */
    private var upgrading = false

    /**
     * The map function reads this field when it runs on the IO thread, not when download() is
     * called.
     */
    private var url: String? = null

    companion object Factory {

        private const val urlExtra = "URL"

        operator fun invoke(context: Context, url: String?) {
            val intent = Intent(context, UpgradeService::class.java)
            intent.putExtra(urlExtra, url)
            context.startService(intent)
        }

    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The base return value is kept and returned unchanged. url is replaced on every start,
        // even while upgrading.
        val superCommand = super.onStartCommand(intent, flags, startId)

        url = intent?.getStringExtra(urlExtra)

        // A missing or empty URL does nothing.
        if (!TextUtils.isEmpty(url)) {
            if (upgrading) {
                ToastUtils.showToast("正在升级中...")
            } else {
                download()
            }
        }

        return superCommand

    }

    private fun download() {

        upgrading = true

        // A single null item triggers the chain: network and file work run on Schedulers.io(), and
        // the result arrives on the main thread.
        Observable.just<Void>(null)
                .observeOn(Schedulers.io())
                .map(object : Func1<Void, String> {
                    override fun call(v: Void?): String? {
                        var ins: InputStream? = null

                        var ous: OutputStream? = null

                        //新建一个文件进行写入
                        val downloadFile = DownloadPaths.getApkFile()

                        // This request sits outside the try, so an exception here does not become
                        // a null result.
                        val responseBody = BookApi.getInstance().downloadFile(url)

                        val contentLength = responseBody.contentLength()

                        val byteArray = ByteArray(1024 * 4)

                        var count: Int

                        var sum = 0L

                        var progress: Int

                        var resultPath: String?

                        try {

                            ins = responseBody.byteStream()

                            ous = FileOutputStream(downloadFile)

                            while (true) {

                                count = ins!!.read(byteArray)

                                if (count == -1) {
                                    break
                                }

                                ous?.write(byteArray, 0, count)

                                sum += count.toLong()
                                if (contentLength > 0) {
                                    // For example, with contentLength 10000 and sum 4096, progress
                                    // is 409600/10000 = 40. An unknown or zero length skips the
                                    // event.
                                    progress = (sum * 100 / contentLength).toInt()

                                    AddressSelection.postEvent(UpgradeDownloadEvent(progress))
                                }
                            }

                            ous?.flush()

                            // onSuccess turns this absolute path into an install URI.
                            resultPath = downloadFile.absolutePath

                        } catch (e: Exception) {

                            resultPath = null

                        } finally {

                            // A close failure returns null from finally, replacing resultPath even
                            // after a complete download.
                            try {
                                ins?.close()
                            } catch (e: IOException) {
                                e.printStackTrace()
                                return null
                            }

                            try {
                                ous?.close()
                            } catch (e: IOException) {
                                e.printStackTrace()
                                return null
                            }

                        }

                        return resultPath
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : EmptySubscriber<String>() {
                    override fun onSuccess(t: String?) {
                        // A null path from a read, write or close failure goes to the same failure
                        // handling, with msg null.
                        if (t == null) {
                            onFailure(null)
                            return
                        }
                        t.let {
                            val uri: Uri

                            val intent = Intent(Intent.ACTION_VIEW)

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                                // NEW_TASK is required because the activity is started from a
                                // Service context rather than an Activity.
                                intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK

                                uri = FileProvider.getUriForFile(XsApp.getInstance(), "com.ixdatia.browser.fileprovider", File(it))

                                intent.setDataAndType(uri, "application/vnd.android.package-archive")

                            } else {

                                // Older versions accept a plain file URI.
                                uri = Uri.fromFile(File(it))

                                intent.setDataAndType(uri, "application/vnd.android.package-archive")

                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                            }

                            startActivity(intent)
                        }
                    }

                    override fun onFailure(msg: String?) {
                        ToastUtils.showToast("升级失败")
                        AddressSelection.postEvent(UpgradeFailEvent())
                    }

                    override fun onFinish(success: Boolean, t: String?, throwable: Throwable?) {
                        // Only the flag is reset, so url keeps the last value until the next
                        // start.
                        upgrading = false
                    }

                })
    }

    override fun onBind(intent: Intent?): IBinder? = null

}
