/*
 * Imports .txt books from device storage. initDatas walks the external storage tree on the io
 * thread and hands the found files to the adapter. The search box re-filters the list on every
 * edit. importBooks runs the selected files through TransBookAction on the io thread while a
 * TransferingDialog shows, then closes the page on success.
 */
package com.ixdatia.browser.page.localbook

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.text.format.Formatter
import android.widget.EditText
import android.widget.TextView
import com.ixdatia.browser.BaseActivity
import com.ixdatia.browser.R
import com.ixdatia.browser.bean.DocBean
import com.ixdatia.browser.subscriber.EmptySubscriber
import com.ixdatia.browser.utils.ToastUtils
import com.ixdatia.browser.utils.TransBookAction
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.io.File

/**
 * Local TXT import: lists the .txt files on the device storage, filters them by name, and imports
 * the picked ones onto the shelf (TransBookAction) while TransferingDialog shows.
 */
class LocalBookActivity : BaseActivity() {
    private lateinit var adapter: LocalBookAdapter

    override fun getLayoutId() = R.layout.activity_local_book

    override fun getPageName() = "本地书籍"

    override fun configViews() {
        adapter = LocalBookAdapter(this)
        findViewById<RecyclerView>(R.id.mLocalBookRv).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.mLocalBookRv).adapter = adapter
        findViewById<EditText>(R.id.mSearchEt).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Every edit re-filters the list, clearing the box included; a null Editable passes
            // null to doSearch.
            override fun afterTextChanged(s: Editable?) = adapter.doSearch(s?.toString())
        })
        findViewById<TextView>(R.id.mImportTv).setOnClickListener { importBooks() }
    }

    override fun initDatas() {
        val root = Environment.getExternalStorageDirectory()
        // One mutable list is shared through the whole recursion, so every directory appends to
        // the same result.
        Observable.fromCallable { findTxtFiles(root, mutableListOf()) }
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : EmptySubscriber<List<DocBean>>() {
                    override fun onSuccess(list: List<DocBean>?) = adapter.setData(list)
                })
    }

    private fun findTxtFiles(dir: File?, found: MutableList<DocBean>): List<DocBean> {
        // listFiles gives null for unreadable directories or missing storage, and the safe call
        // skips those instead of failing.
        dir?.listFiles()?.forEach {
            // The extension match ignores case, so a.TXT is found. Each hit stores its name
            // without extension, its absolute path and a readable size such as 1.2 MB.
            if (it.isDirectory) findTxtFiles(it, found)
            else if (it.name.endsWith(".txt", true)) found.add(DocBean(it.nameWithoutExtension, it.absolutePath, Formatter.formatFileSize(this, it.length())))
        }
        return found
    }

    private fun importBooks() {
        val selected = adapter.getSelectedDatas()
        // With nothing selected, no dialog is shown and no import starts.
        if (selected.isEmpty()) {
            ToastUtils.show("请选择要导入的书籍")
            return
        }
        val dialog = TransferingDialog(this)
        dialog.show()
        Observable.just<List<DocBean>>(selected).map(TransBookAction)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : EmptySubscriber<Int>() {
                    override fun onSuccess(failed: Int?) {
                        ToastUtils.show("导入成功")
                        finish()
                    }

                    override fun onFailure(message: String?) = ToastUtils.showError("导入失败")

                    // onFinish closes the dialog after both success and failure; success also
                    // finishes the page.
                    override fun onFinish(ok: Boolean, failed: Int?, e: Throwable?) = dialog.dismiss()
                })
    }

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, LocalBookActivity::class.java))
        }
    }
}
