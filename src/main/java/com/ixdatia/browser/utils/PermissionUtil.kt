/*
 * Asks for phone-state and storage permissions through AndPermission. A confirmation dialog is
 * shown first when the library asks for a rationale. When some permissions stay denied and at
 * least one is marked "never ask again", a second dialog offers to open the system settings.
 * Whichever way the request ends, the caller's listener is invoked, so callers carry on whether or
 * not the permissions were granted.
 */
package com.ixdatia.browser.utils

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.PermissionListener
import com.yanzhenjie.permission.Rationale
import com.yanzhenjie.permission.RationaleListener
import com.yanzhenjie.permission.SettingService

object PermissionUtil {
    /**
     * Only the rationale and failure handlers check this code; REQUEST_SETTING is passed to the
     * settings dialog only.
     */
    private var REQUEST_CODE_PERMISSION = 778
    private var REQUEST_SETTING = 779
    private val permissions = arrayOf(
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * The listener runs on success, on a plain failure, or when the settings dialog is dismissed,
     * so it marks the end of the flow and not a grant.
     */
    fun requestRuntimePermissions(activity: Activity, listener: (() -> Unit)?) {
        AndPermission.with(activity)
                .requestCode(REQUEST_CODE_PERMISSION)
                .permission(permissions)
                .rationale(object : RationaleListener {
                    override fun showRequestPermissionRationale(requestCode: Int, rationale: Rationale) {
                        if (requestCode == REQUEST_CODE_PERMISSION) {
                            val dialog = AlertDialog.Builder(activity)
                                    .setTitle("申请权限")
                                    .setMessage("老大，我需要几个权限才能正常使用")
                                    .setPositiveButton("授权", object : DialogInterface.OnClickListener {
                                        override fun onClick(dialog: DialogInterface, which: Int) {
                                            dialog.dismiss()
                                            // resume continues the pending request and cancel
                                            // abandons it, so the request is never left waiting on
                                            // this dialog.
                                            rationale.resume()
                                        }
                                    })
                                    .setNegativeButton("不授权", object : DialogInterface.OnClickListener {
                                        override fun onClick(dialog: DialogInterface, which: Int) {
                                            dialog.dismiss()
                                            rationale.cancel()
                                        }
                                    })
                            // Without this, the back button could close the dialog without calling
                            // resume or cancel.
                            dialog.setCancelable(false)
                            dialog.show()
                        }
                    }
                })
                .callback(object : PermissionListener {
                    // Runs for any successful result, without looking at which permissions came
                    // back.
                    override fun onSucceed(requestCode: Int, grantPermissions: List<String>) {
                        listener?.invoke()
                    }

                    override fun onFailed(requestCode: Int, deniedPermissions: List<String>) {
                        if (requestCode == REQUEST_CODE_PERMISSION) {
                            // The settings route is offered only when the system will no longer
                            // prompt: some permissions are still missing and at least one has been
                            // denied permanently.
                            if (!AndPermission.hasPermission(activity, *permissions) && AndPermission.hasAlwaysDeniedPermission(activity, permissions.asList())) {
                                val settingService: SettingService = AndPermission.defineSettingDialog(activity, REQUEST_SETTING)
                                val dialog = AlertDialog.Builder(activity)
                                        .setTitle("权限申请失败")
                                        .setMessage("部分权限未授权，会影响部分功能的使用")
                                        .setPositiveButton("好，去设置", object : DialogInterface.OnClickListener {
                                            override fun onClick(dialog: DialogInterface, which: Int) {
                                                settingService.execute()
                                            }
                                        })
                                        .setNegativeButton("不设置", object : DialogInterface.OnClickListener {
                                            override fun onClick(dialog: DialogInterface, which: Int) {
                                                settingService.cancel()
                                            }
                                        })
                                // The AlertDialog buttons dismiss the dialog, and this dialog can
                                // also be cancelled with back, so every way out leads here and the
                                // listener fires once. The return stops the listener at the end
                                // from firing a second time.
                                dialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
                                    override fun onDismiss(dialog: DialogInterface) {
                                        listener?.invoke()
                                    }
                                })
                                dialog.show()
                                return
                            }
                        }
                        // Failures that are not permanent denials, or that have another request
                        // code, go straight to the listener with no dialog.
                        listener?.invoke()
                    }
                })
                .start()
    }
}
