/*
 * Shows the signed-in user's profile (avatar, ID, nickname, sex, birthday, slogan, phone) from
 * UserManager and lets each field be edited. Taps open a bottom dialog, a date picker or a child
 * screen. Child screens report back through onActivityResult, which sends a one-field update to
 * BookApi. A successful server reply is stored in UserManager, and initDatas then redraws every
 * view from it. Avatar changes go through a permission check, then CropImageUtils takes or selects
 * a picture and crops it, and the cropped file is previewed locally before it is uploaded.
 */
package com.ixdatia.browser.page.personalinfo

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.support.annotation.RequiresApi
import android.support.v4.app.ActivityCompat
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.ixdatia.browser.BaseActivity
import com.ixdatia.browser.R
import com.ixdatia.browser.XsApp
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.UserInfoResp
import com.ixdatia.browser.commonViews.BottomDialog
import com.ixdatia.browser.commonViews.CustomDatePicker
import com.ixdatia.browser.commonViews.TitleView
import com.ixdatia.browser.manager.UserManager
import com.ixdatia.browser.page.settings.BindMobActivity
import com.ixdatia.browser.rxjava.SimpleEasySubscriber
import com.ixdatia.browser.utils.CropImageUtils
import com.ixdatia.browser.utils.ResponseChecker
import com.ixdatia.browser.utils.ToastUtils
import com.ixdatia.browser.utils.imgloader.ImgLoader
import kotlinx.android.synthetic.main.activity_personal_info.*

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

class PersonalInfoActivity : BaseActivity(), View.OnClickListener, BottomDialog.OnBottomMenuItemClickListener {
    override fun getPageName(): String {
        return "个人信息页面"
    }

    /**
     * Request codes passed to requestPermissions: 1 for the gallery (storage) and 2 for the
     * camera. onRequestPermissionsResult branches on them to resume the action that asked.
     */
    val REQUEST_PERMISSION_STORAGE = 0X01 // sd卡
    val REQUEST_PERMISSION_GRANTED = 0X02 // 相机权限

    /**
     * Snapshot read from UserManager in initDatas. While it is null, initView leaves every field
     * untouched.
     */
    private var  userInfo : UserInfoResp.UserInfo? =null

    companion object S {
        /**
         * The invoke operator lets callers write PersonalInfoActivity(activity). With a null
         * activity nothing starts, and the slide-in animation pairs with the slide-out in finish.
         */
        operator fun invoke(context: Activity?) {
            context?.startActivity(Intent(context, PersonalInfoActivity::class.java))
            context?.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
        }
    }

    /**
     * Handles only the avatar source dialog, because the sex dialog sets its own listener. A null
     * view matches no branch.
     */
    override fun onBottomMenuItemClick(dialog: BottomDialog?, view: View?) {
        when (view?.id) {
            R.id.tv_open_phone -> {
                checkCameraPermission()
            }
            R.id.tv_open_gallery -> { // 打开图库
                checkGalleryPermission()
            }
            R.id.tv_cancel -> dialog?.dismiss()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_personal_info
    }

    override fun configViews() {
        mTitleView.setOnClickLeftListener {
            finish()
        }
        // Copies whatever ID text is currently shown, not the stored value. Returning false
        // reports the long press as not consumed.
        UserIDLl.setOnLongClickListener {
            val cm:ClipboardManager = XsApp.getInstance().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val view: TextView = findViewById(R.id.UserIDTv) as TextView
            cm.setText(view.text)
            ToastUtils.showSingleToast("已复制ID")
            false
        }
        llChangeUserImg.setOnClickListener(this)
        UserNickNameLl.setOnClickListener(this)
        UserSexLl.setOnClickListener(this)
        UserBirLl.setOnClickListener(this)
        UserSloganLl.setOnClickListener(this)
        UserTelLl.setOnClickListener(this)
    }

    /**
     * Rereads the stored user and repaints. It runs again after each accepted server reply and
     * after phone binding, so UserManager is what the screen mirrors.
     */
    override fun initDatas() {
        userInfo = UserManager.getUserInfo()
        initView()
    }

    private fun initView() {
        userInfo?.let {
            val viewUserImg: SimpleDraweeView? = findViewById(R.id.UserImgIv) as SimpleDraweeView?
            if (viewUserImg != null) {
                viewUserImg.setImageURI(userInfo?.avatar)
            }

            val viewUserID: TextView = findViewById(R.id.UserIDTv) as TextView
            viewUserID.setText(userInfo?.id.toString())

            val viewUserNickName: TextView = findViewById(R.id.UserNicknameTv) as TextView
            viewUserNickName.setText(userInfo?.nickname)

            val viewUserSex: TextView = findViewById(R.id.UserSexTv) as TextView
            // Only a sex value of exactly 1 shows 男; 0, null or any other number shows 女.
            viewUserSex.setText(if (userInfo?.sex != null && userInfo?.sex == 1) "男" else "女")

            val viewUserBir: TextView = findViewById(R.id.UserBirTv) as TextView
            viewUserBir.setText(userInfo?.birthday)

            val viewUserSlogan: TextView = findViewById(R.id.UserSloganTv) as TextView
            viewUserSlogan.setText(userInfo?.slogan)
            UserTelTv.text = userInfo?.mobile
        }
    }

    /**
     * Overridden so every exit, including the title bar's back action, plays the animation that
     * mirrors the entry in invoke.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.stay_300, R.anim.out_to_right)
    }

    override fun onClick(v: View?) {
        // The views are compared by identity against the synthetic layout views, so only the rows
        // registered in configViews reach these branches.
        if (v == llChangeUserImg) {
            // 更换头像
            var dialog: BottomDialog = BottomDialog(this, R.layout.dialog_bottom_layout,
                    intArrayOf(R.id.tv_open_phone, R.id.tv_open_gallery, R.id.tv_cancel))

            // The activity itself is the listener, so the choice comes back through
            // onBottomMenuItemClick.
            dialog.setListener(this)
            dialog.show()

        } else if (v == UserNickNameLl) {
            // 更新昵称
            UpDateUserInfoActivity(this, 11, UserNicknameTv.text.toString())

        } else if (v == UserSexLl) {
            // 更换性别
            var dialog: BottomDialog = BottomDialog(this, R.layout.dialog_sex_layout,
                    intArrayOf(R.id.tvMan, R.id.tvWomen, R.id.tv_cancel))

            // The choice is sent at once as "sex" with "1" for male or "0" for female; the shown
            // text changes only after the reply is saved and initDatas runs.
            dialog.setListener(object : BottomDialog.OnBottomMenuItemClickListener {
                override fun onBottomMenuItemClick(dia: BottomDialog, view: View) {
                    when (view.id) {
                        R.id.tvMan -> {
                            updateUserInfo("sex", 1.toString())
                        }
                        R.id.tvWomen -> {
                            updateUserInfo("sex", 0.toString())
                        }
                        R.id.tv_cancel -> dia.dismiss()
                    }
                }
            })
            dialog.show()
        } else if (v == UserBirLl) {
            // 更换出生日期
            showDataChoose()

        } else if (v == UserSloganLl) {
            // 更新座右铭
            UpDateUserInfoActivity(this, 22, UserSloganTv.text.toString())

        } else if (v == UserTelLl) {
            // 更换手机
            if (UserTelTv.text.equals("")){
                // 要绑手机
                BindMobActivity(this, 33)
            }else{
                // An empty phone text opens the bind flow with 33, otherwise the change flow with
                // 44. onActivityResult reloads on either result code.
                BindMobActivity(this, 44)
            }
        }
    }

    /**
     * Sends a map with one entry, keyed by the server field name, for example {"birthday":
     * "1995-06-12"}. type must not be null, because of the !!. Success goes to showSavedUserInfo,
     * failure shows a toast, and onFinish closes the loading dialog either way.
     */
    private fun updateUserInfo(type: String?, contont: String?) {
        val params = HashMap<String, String>()
        params[type!!] = contont + ""
        BookApi.getInstance().updateUserInfo(params).subscribe(object : SimpleEasySubscriber<UserInfoResp>() {
            override fun onSuccess(t: UserInfoResp?) {
                showSavedUserInfo(t)
            }

            override fun onFail(reason: String?) {
                ToastUtils.showSingleToast("信息修改失败")
            }

            override fun onFinish(suc: Boolean, result: UserInfoResp?, throwable: Throwable?) {
                dismissLoadingDialog()
            }
        })
    }

    /**
     * * 检查拍照权限
     */
    protected fun checkCameraPermission() {
        // Missing camera access asks for the camera and, if also missing, storage in one prompt
        // under code 2. The result handler checks only the first grant, which is the camera. When
        // the camera is already granted, the photo starts without checking storage.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
                        , REQUEST_PERMISSION_GRANTED)
            } else {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA)
                        , REQUEST_PERMISSION_GRANTED)
            }
        } else {
            CropImageUtils.getInstance().takePhoto(this)
        }
    }

    /**
     * * 获取相册权限
     */
    protected fun checkGalleryPermission() {
        // Storage alone is enough to open the album; a denial leads to the toast in
        // onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
                    , REQUEST_PERMISSION_STORAGE)
        } else {
            CropImageUtils.getInstance().openAlbum(this)
        }
    }

    /**
     * An empty grantResults array, as when the prompt is interrupted, falls into the failure toast
     * rather than indexing past the end.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            REQUEST_PERMISSION_GRANTED -> {
                if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    CropImageUtils.getInstance().takePhoto(this)
                } else {
                    ToastUtils.showSingleToast("打开相机权限授予失败")
                }
            }
            REQUEST_PERMISSION_STORAGE -> {
                if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    CropImageUtils.getInstance().openAlbum(this)
                } else {
                    ToastUtils.showSingleToast("手机sd卡权限授予失败")
                }
            }
        }
    }

    /**
     * Path of the last cropped avatar, written in cropPictureFinish and read by showUserIcon for
     * the local preview.
     */
    var pathUrl: String? = null
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // CropImageUtils sees every result first and chains the steps: a photo or a gallery pick
        // goes to cropping, and the crop result arrives in cropPictureFinish. The request-code
        // checks below then handle the child screens.
        super.onActivityResult(requestCode, resultCode, data)
        CropImageUtils.getInstance().onActivityResult(this, requestCode, resultCode, data, object : CropImageUtils.OnResultListener {
            override fun takePhotoFinish(path: String?) {
                CropImageUtils.getInstance().cropPicture(this@PersonalInfoActivity, path)
            }

            override fun selectPictureFinish(path: String?) {
                CropImageUtils.getInstance().cropPicture(this@PersonalInfoActivity, path)
            }

            override fun cropPictureFinish(path: String?) {
                pathUrl = path
                val file = File(path)
                // Nothing is uploaded unless the cropped file exists. The local preview shows
                // right away, and the server's reply later replaces it through showSavedUserInfo
                // and initDatas.
                if (file.exists()) {
                    showUserIcon()
                    BookApi.getInstance().updateUserImg(file).subscribe(object : SimpleEasySubscriber<UserInfoResp>() {
                        override fun onSuccess(t: UserInfoResp?) {
                            showSavedUserInfo(t)
                        }

                        override fun onFail(reason: String?) {
                            ToastUtils.showSingleToast("头像上传失败")
                        }

                        override fun onFinish(suc: Boolean, result: UserInfoResp?, throwable: Throwable?) {
                            dismissLoadingDialog()
                        }
                    })
                }
            }

        })

        // Both codes must be 11: the request code says which screen was opened, and the result
        // code shows it returned content rather than being backed out of.
        if (requestCode == 11 && resultCode == 11) {
            // 更新昵称
            updateUserInfo("nickname", data?.getStringExtra("content"))
        } else if (requestCode == 22 && resultCode == 22) {
            // 更新座右铭
            updateUserInfo("slogan", data?.getStringExtra("content"))
        } else if (resultCode == 33 || resultCode == 44) {
            // 绑定手机
            initDatas()
        }


    }

    /** The server answers a change with the user's info: it is stored and shown. */
    private fun showSavedUserInfo(resp: UserInfoResp?) {
        // The reply is saved only when ResponseChecker accepts its code and result is present.
        // Otherwise nothing is stored or redrawn and no message appears.
        if (ResponseChecker.isSuccess(resp?.code) && resp?.result != null) {
            UserManager.saveUserInfo(resp.result)
            initDatas()
        }
    }

    fun showUserIcon() {
        // 加载头像
        if (!TextUtils.isEmpty(pathUrl)) {
            // Needs both a non-empty path and an existing file. The emptiness check also keeps a
            // null path away from isFileExist.
            if (isFileExist(pathUrl)) {
                val userImg: SimpleDraweeView = findViewById(R.id.UserImgIv) as SimpleDraweeView
                ImgLoader.loadLocalImg(userImg, pathUrl)
            }
        }
    }

    fun isFileExist(iconPath: String?): Boolean {
        // The path is wrapped in a File and checked only for existence, not for being a readable
        // image.
        val file = File(iconPath)
        return file.exists()
    }

    private fun showDataChoose() {
        // Upper bound of the picker is the current time in the same "yyyy-MM-dd HH:mm" pattern as
        // the lower bound "1900-01-01 00:00".
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
        val now = sdf.format(Date())
        val customDatePicker1: CustomDatePicker
        customDatePicker1 = CustomDatePicker(this, object : CustomDatePicker.ResultHandler {
            override fun handle(time: String) { // 回调接口，获得选中的时间
                val viewUserBir: TextView = findViewById(R.id.UserBirTv) as TextView
                // The picker returns date and time, for example "1995-06-12 00:00". Splitting on
                // the space and taking the first piece gives "1995-06-12", which is shown at once
                // and then sent as birthday.
                viewUserBir.setText(time.split(" ").dropLastWhile { it.isEmpty() }.toTypedArray()[0])
                updateUserInfo("birthday",time.split(" ").dropLastWhile { it.isEmpty() }.toTypedArray()[0])
            }
        }, "1900-01-01 00:00", now)
        // The time columns are hidden and scrolling wraps around, so only the date is picked.
        customDatePicker1.showSpecificTime(false)
        customDatePicker1.setIsLoop(true) // 允许循环滚动

        // With no birthday shown, the picker opens at 1990-01-01. Otherwise it opens at the
        // displayed date string.
        if (UserBirTv.text.toString().equals("")){
            customDatePicker1.show("1990-01-01 00:00")
        }else{
            customDatePicker1.show(UserBirTv.text.toString())
        }
    }
}
