/*
 * Queues font downloads and runs them one at a time. The companion's invoke puts a FontData into
 * an Intent and starts the service, and onStartCommand adds it to queue unless it is already
 * there, then calls download(). download() takes the head of the queue and runs DownloadTask on an
 * IO thread. When the main-thread subscriber finishes, it removes that entry, clears the flag and
 * calls itself for the next font. DownloadTask streams the body into a temp file, posting percent
 * progress, then moves the file to the font's final path.
 */
package com.ixdatia.browser.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.FontData
import com.ixdatia.browser.manager.AddressSelection
import com.ixdatia.browser.subscriber.EmptySubscriber
import com.ixdatia.browser.utils.DownloadPaths
import com.ixdatia.browser.utils.ToastUtils
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func1
import rx.schedulers.Schedulers
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.Serializable

/**
 * Description:下载字体文件的Service
 */
class DownloadFontService : Service() {

    /**
     * Pending fonts in arrival order, with the head being the one in progress. The duplicate check
     * depends on how FontData defines equality.
     */
    private val queue = mutableListOf<FontData>()

    /**
     * Stops a second download from starting while one runs. In this code it and queue are only
     * touched on the main thread, from onStartCommand and the subscriber callbacks.
     */
    private var downloading = false     //当前是否在下载

    companion object S {

        private const val fontDataExtra = "FONT_DATA"

        /**
         * Called as DownloadFontService(context, data). The cast makes putExtra use its
         * Serializable overload.
         */
        operator fun invoke(context: Context, data: FontData) {
            val intent = Intent(context, DownloadFontService::class.java)
            intent.putExtra(fontDataExtra, data as Serializable)
            context.startService(intent)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        if (intent != null) {
            intent.getSerializableExtra(fontDataExtra).let {
                if (it != null) {
                    if (it is FontData) {
                        if (queue.contains(it)) {
                            ToastUtils.showToast("已经在下载队列")
                        } else {
                            queue.add(it)
                        }

                    }
                    // Runs for duplicates too. This does no harm, because download() either
                    // returns while a download runs or starts the current head.
                    download()
                }
            }
        }

        return super.onStartCommand(intent, flags, startId)
    }

    private fun download() {

        if (downloading) {
            return
        }

        if (queue.size == 0) {
            return
        }

        // The entry stays in the queue until onFinish, so a repeat request for the same font
        // counts as a duplicate meanwhile.
        val data = queue[0]
        downloading = true

        val downloadTask: Func1<Void, String> = DownloadTask(data)

        // The single null item only triggers the chain: map runs DownloadTask on the IO scheduler,
        // and the callbacks run on the main thread.
        Observable.just<Void>(null)
                .observeOn(Schedulers.io())
                .map(downloadTask)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : EmptySubscriber<String>() {
                    override fun onSuccess(t: String?) {

                    }

                    override fun onFailure(msg: String?) {
                        ToastUtils.showToast("下载失败")
                    }

                    override fun onFinish(success: Boolean, t: String?, throwable: Throwable?) {
                        // This order matters: removing the entry and clearing the flag lets the
                        // recursive download() pass its guards and start the next font. Without it
                        // the queue would stall.
                        queue.remove(data)
                        downloading = false
                        download()
                    }

                })
    }

    override fun onBind(intent: Intent?): IBinder? = null


    private class DownloadTask(private val data: FontData) : Func1<Void, String> {
        override fun call(v: Void?): String? {

            var ins: InputStream? = null

            var ous: OutputStream? = null

            //新建一个文件进行写入，最后需要将下载好的文件改个名
            val downloadFile = DownloadPaths.getFontTempFile()

            // The request happens before the try, so an exception here leaves call() rather than
            // becoming a null result.
            val responseBody = BookApi.getInstance().downloadFile(data.url)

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
                        // For example, 2048 of 8192 bytes gives 2048*100/8192 = 25. Multiplying
                        // first keeps integer precision, and the contentLength > 0 check avoids
                        // dividing by zero.
                        progress = (sum * 100 / contentLength).toInt()

                        AddressSelection.postDownloadProgress(data.type, progress)
                    }
                }

                ous?.flush()

                val finalFile = DownloadPaths.getFontFile(data.type)

                // Any existing font file is deleted before the temp file is renamed onto its path.
                finalFile?.delete()

                if (finalFile != null) {
                    downloadFile.renameTo(finalFile)
                }

                // If getFontFile gave null, this throws and the catch turns it into a null result.
                resultPath = finalFile!!.absolutePath

            } catch (e: Exception) {

                resultPath = null
            } finally {
                // A close failure returns null from finally, replacing resultPath even after a
                // complete download.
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

    }
}
