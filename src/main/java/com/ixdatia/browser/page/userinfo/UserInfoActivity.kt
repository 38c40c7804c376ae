/*
 * Shows the signed-in user's profile and lets them change nickname, birthday, sex and avatar.
 * initDatas loads the profile from the server into the row views, and each row's desc text then
 * serves both as what is shown and as the source that the save button reads back into the update
 * request. Nickname edits come back from a separate screen through onActivityResult, while
 * birthday and sex come from pickers. An avatar change goes from the bottom menu through a
 * permission check to CropImageUtils, then to crop, upload and a second update request that
 * carries only the uploaded file path. Row text "未设置" marks an unset value, and the save step
 * leaves it out of the request.
 */
package com.ixdatia.browser.page.userinfo

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.support.v4.app.ActivityCompat
import android.text.TextUtils
import android.view.View
import com.baidu.tts.tools.FileTools
import com.bigkoo.pickerview.OptionsPickerView
import com.bigkoo.pickerview.TimePickerView
import com.blankj.utilcode.util.KeyboardUtils
import com.ixdatia.browser.BaseActivity
import com.ixdatia.browser.R
import com.ixdatia.browser.UiStrings
import com.ixdatia.browser.XsApp
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.bean.UserInfoResp
import com.ixdatia.browser.commonViews.BottomDialog
import com.ixdatia.browser.commonViews.TitleView
import com.ixdatia.browser.manager.AddressSelection
import com.ixdatia.browser.manager.UserManager
import com.ixdatia.browser.page.login.LoginActivity
import com.ixdatia.browser.page.personalinfo.UpDateUserInfoActivity
import com.ixdatia.browser.subscriber.EmptySubscriber
import com.ixdatia.browser.utils.CropImageUtils
import com.ixdatia.browser.utils.ResponseChecker
import com.ixdatia.browser.utils.ToastUtils
import com.ixdatia.browser.utils.imgloader.ImgLoader
import kotlinx.android.synthetic.main.activity_userinfo.*
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * 用户信息页面
 */
class UserInfoActivity : BaseActivity(), View.OnClickListener, BottomDialog.OnBottomMenuItemClickListener {

    /**
     * 请求相册（存储）权限Code
     */
    val REQUEST_PERMISSION_GRANTED = 1

    /**
     * 请求相机权限Code
     */
    val REQUEST_PERMISSION_STORAGE = 2

    /**
     * Path of the most recently cropped image, written in cropPictureFinish and read back there to
     * show the local preview before the upload finishes.
     */
    private var pathUrl: String? = null


    override fun getPageName(): String {
        return "个人资料页面"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_userinfo
    }


    companion object Factory {

        /**
         * Opens the profile only when UserManager.isPhone() is true and otherwise opens
         * LoginActivity; each branch records the same event name with a different value, so
         * analytics can tell the two routes apart.
         */
        fun invoke(context: Activity) {
            if (UserManager.isPhone()) {
                context.startActivity(Intent(context, UserInfoActivity::class.java))
                context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
                XsApp.getInstance().trackEventWithValue(UiStrings.EVENT_USER_INFO, UiStrings.VALUE_TO_USER_INFO)
            } else {
                XsApp.getInstance().trackEventWithValue(UiStrings.EVENT_USER_INFO, UiStrings.VALUE_TO_LOGIN)
                context.startActivity(Intent(context, LoginActivity::class.java))
                context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
            }
        }
    }

    /**
     * The title bar's back action finishes the page without saving, so edits not sent with the
     * save button are dropped.
     */
    override fun configViews() {
        mBirthdayTv.setOnClickListener(this)
        mSexTv.setOnClickListener(this)
        mNameTv.setOnClickListener(this)
        mSaveBtn.setOnClickListener(this)
        mHeadLayout.setOnClickListener(this)
        title_bar.setOnClickLeftListener(object : TitleView.OnLeftClickListener {
            override fun onLeftClick() {
                finish()
            }
        })
    }

    /**
     * Until the server response arrives, the rows keep whatever text the layout gives them.
     */
    override fun initDatas() {
        getUserInfo()
    }

    /**
     * Views are matched by identity against the synthetic view references. The name row starts the
     * editor with request code 11 and the current nickname; the save row calls updateUserInfo with
     * its default empty avatar, which selects the profile-fields branch.
     */
    override fun onClick(view: View?) {
        when {
            view === mNameTv -> {
                UpDateUserInfoActivity.invoke(this, 11, mNameTv.desc);
            }

            view === mBirthdayTv -> {
                showBirthday();
            }

            view === mSexTv -> {
                showSex();
            }

            view === mSaveBtn -> {
                updateUserInfo();
            }
            view === mHeadLayout -> {
                // The three item ids passed here are the ones onBottomMenuItemClick switches on.
                val menu = BottomDialog(this, R.layout.dialog_bottom_layout, intArrayOf(R.id.tv_open_phone, R.id.tv_open_gallery, R.id.tv_cancel))
                menu.setListener(this)
                menu.show()
            }
        }
    }

    override fun onBottomMenuItemClick(dialog: BottomDialog?, view: View?) {
        when (view?.id) {
            R.id.tv_open_phone -> checkCameraPermission()
            R.id.tv_open_gallery -> checkGalleryPermission()
            R.id.tv_cancel -> dialog?.dismiss()
        }
    }

    private fun getUserInfo() {
        BookApi.getInstance().userInfo.subscribe(object : EmptySubscriber<UserInfoResp>() {
            override fun onSuccess(t: UserInfoResp) {
                // Rows are filled only when the body has a result and the code counts as success;
                // otherwise the page keeps its current text and shows no message.
                if (t.result != null && ResponseChecker.isSuccess(t.code)) {
                    val result = t.result
                    mNameTv.desc = result?.nickname ?: "未设置"
                    //id
                    mIDTv.desc = result?.user_number.toString()
                    //生日
                    mBirthdayTv.desc = result?.birthday ?: "未设置"
                    //性别
                    val sex = result?.sex
                    // Sex code 0 shows 女 and 1 shows 男; any other value, null included, shows the
                    // unset placeholder. updateUserInfo maps these texts back to the same codes.
                    when (sex) {
                        0 -> mSexTv.desc = "女"
                        1 -> mSexTv.desc = "男"
                        else -> mSexTv.desc = "未设置"
                    }
                    //用户图像
                    ImgLoader.loadAvatar(mImg, result?.avatar)

                }

            }
        })
    }

    /**
     * Runs in two modes. With an empty avatarUrl it sends nickname, birthday and sex taken from
     * the rows. With a non-empty one it sends only the avatar field. For example, rows holding
     * nickname A, birthday 未设置 and sex 男 give the map {nickname=A, sex=1}. An empty nickname stops
     * the method with a toast before any request is sent.
     */
    private fun updateUserInfo(avatarUrl: String = "") {
        val map= HashMap<String,String>()
        if(TextUtils.isEmpty(avatarUrl)){
            if(TextUtils.isEmpty(mNameTv.desc)){
                com.blankj.utilcode.util.ToastUtils.showShort("昵称不能为空")
                return
            }
            map.put("nickname",mNameTv.desc)
            if("未设置" != mBirthdayTv.desc){
                map.put("birthday",mBirthdayTv.desc)
            }
            // A sex row still showing the placeholder matches neither branch, so no sex key is
            // sent.
            when(mSexTv.desc){
                "男"->map.put("sex","1")
                "女"->map.put("sex","0")
            }
        }else{
            map.put("avatar",avatarUrl)
        }


        BookApi.getInstance().updateUserInfo(map).subscribe(object : EmptySubscriber<UserInfoResp>() {
            override fun onSuccess(t: UserInfoResp) {
                // A response with no result returns here silently, even when its code is a success
                // code.
                val result = t.result ?: return
                if (ResponseChecker.isSuccess(t.code)) {
                    // Profile saves show a toast and close the page. Avatar saves reload the image
                    // from the URL the server returns and keep the page open. In both cases the
                    // lines after this still run, because finish does not stop the method.
                    if(TextUtils.isEmpty(avatarUrl)) {
                        com.blankj.utilcode.util.ToastUtils.showShort("修改成功")
                        finish()
                    }else{
                        com.blankj.utilcode.util.ToastUtils.showShort("头像上传成功")
                        ImgLoader.loadAvatar(mImg, result.avatar)
                    }
                    UserManager.saveUserInfo(result)
                    AddressSelection.setUpdated(true)

                } else {
                    com.blankj.utilcode.util.ToastUtils.showShort(t.message)
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result goes through CropImageUtils first. It calls back when a photo is taken or a
        // picture is picked, and both of those go straight to cropping; the crop result then
        // drives the upload.
        CropImageUtils.getInstance().onActivityResult(this, requestCode, resultCode, data, object : CropImageUtils.OnResultListener{
            override fun takePhotoFinish(rawPhotoPath: String?) {
                CropImageUtils.getInstance().cropPicture(this@UserInfoActivity,rawPhotoPath)
            }

            override fun selectPictureFinish(result: String?) {
                CropImageUtils.getInstance().cropPicture(this@UserInfoActivity,result)
            }

            // The local crop is shown right away, and the file is then uploaded. A successful
            // upload calls updateUserInfo with the returned filepath, so the avatar needs two
            // requests: the file upload, then the profile update that points at it.
            override fun cropPictureFinish(pathUrl: String?) {
                this@UserInfoActivity.pathUrl = pathUrl
                val file = File(pathUrl!!)
                if (file.exists()) {
                    if (!TextUtils.isEmpty(this@UserInfoActivity.pathUrl) && FileTools.isFileExist(this@UserInfoActivity.pathUrl)) {
                        ImgLoader.loadLocalImg(mImg, this@UserInfoActivity.pathUrl!!)
                    }
                    BookApi.getKupInstance().uploadUserImage(file).subscribe(object : EmptySubscriber<UserInfoResp?>() {
                        override fun onSuccess(resp: UserInfoResp?) {
                            if (ResponseChecker.isSuccess(resp?.code)) {
                                // 上传成功后用服务器返回的地址更新头像
                                resp?.result?.filepath?.let { updateUserInfo(it) }

                            } else {
                                com.blankj.utilcode.util.ToastUtils.showShort(resp?.message)
                            }
                        }

                        override fun onFailure(s: String?) {
                            ToastUtils.show("头像上传失败")
                        }

                        // dismissLoading is called from onFinish, which ignores its flag, response
                        // and error.
                        override fun onFinish(z: Boolean, resp: UserInfoResp?, e: Throwable?) {
                            dismissLoading()
                        }
                    })
                }
            }

        })
        // Request 11 matches the nickname editor launched from the name row. The new nickname
        // arrives in the "content" extra only when resultCode is also 11. CropImageUtils sees every
        // result first, so this check runs after it.
        if (requestCode == 11) {
            if (resultCode == 11) {
                mNameTv.desc = data?.getStringExtra("content")
            }
        }

    }

    /**
     * 选择性别
     */
    private fun showSex() {

        KeyboardUtils.hideSoftInput(this)
        val sexes = ArrayList<String>()
        sexes.clear()
        sexes.add("男")
        sexes.add("女")

        // The picked index selects from sexes, so index 0 gives 男 and 1 gives 女. The list text
        // must stay the same as the strings updateUserInfo maps to codes 1 and 0.
        val pvOptions = OptionsPickerView.Builder(this, OptionsPickerView.OnOptionsSelectListener { optionsIndex, option2, options3, v -> mSexTv.desc = sexes[optionsIndex] })
                .setTitleText("请选择性别")
                .setSubmitColor(resources.getColor(R.color.blue))
                .setCancelColor(resources.getColor(R.color.blue))
                .setSubCalSize(15)
                .setTitleSize(20)
                .setTitleColor(Color.BLACK)
                .build()

        pvOptions.setPicker(sexes)
        pvOptions.show()
    }

    /**
     * 选择日期
     */
    @SuppressLint("SimpleDateFormat")
    private fun showBirthday() {

        KeyboardUtils.hideSoftInput(this)
        val selectedDate = Calendar.getInstance()
        val birthday = mBirthdayTv.desc
        // Text containing a hyphen is parsed as yyyy-MM-dd. For example, 1999-03-07 gives
        // set(1999, 2, 7), because Calendar months start at zero. Any other text, such as the
        // placeholder, preselects 2005-12-31, since month 11 is December.
        if (birthday.indexOf("-") != -1) {
            val date: Date
            date = SimpleDateFormat("yyyy-MM-dd").parse(mBirthdayTv.desc)
            selectedDate.set(SimpleDateFormat("yyyy").format(date).toInt(), SimpleDateFormat("MM").format(date).toInt() - 1, SimpleDateFormat("dd").format(date).toInt())
        } else {
            selectedDate.set(2005, 11, 31)
        }
        // The range runs from 1970-01-01 up to the current moment, because getInstance returns
        // now. Dates outside that span cannot be picked.
        val startDate = Calendar.getInstance()
        startDate.set(1970, 0, 1)
        val endDate = Calendar.getInstance()

        val pvTime = TimePickerView.Builder(this, TimePickerView.OnTimeSelectListener { date, v ->
            val day = formatDate(date)
            // The picked date is stored in the same yyyy-MM-dd form that showBirthday parses and
            // updateUserInfo sends as the birthday.
            mBirthdayTv.desc = day
        }) //选中事件回调
                .setType(TimePickerView.Type.YEAR_MONTH_DAY)
                .setSubmitColor(resources.getColor(R.color.blue))
                .setCancelColor(resources.getColor(R.color.blue))
                .setSubCalSize(15)
                .setTitleSize(20)
                .setContentSize(20)
                .setTitleText("请选择时间")
                .setOutSideCancelable(true)
                .isCyclic(true)
                .setTitleColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .isCenterLabel(false)
                .build()
        pvTime.show()

    }

    /**
     * For example, 7 March 1999 becomes 1999-03-07.
     */
    private fun formatDate(date: Date): String {
        val s = SimpleDateFormat("yyyy-MM-dd").format(date)
        return s
    }

    /**
     * Only CAMERA is checked, but the request asks for CAMERA and READ_EXTERNAL_STORAGE under code
     * 2, which onRequestPermissionsResult sends on to takePhoto.
     */
    protected fun checkCameraPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE), REQUEST_PERMISSION_STORAGE) // 打开摄像头

        } else {
            // Permission has already been granted
            CropImageUtils.getInstance().takePhoto(this)
        }
    }

    /**
     * Code 1 is routed back to openAlbum in onRequestPermissionsResult once storage access is
     * granted.
     */
    protected fun checkGalleryPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), REQUEST_PERMISSION_GRANTED)

        } else {
            // Permission has already been granted
            CropImageUtils.getInstance().openAlbum(this)

        }
    }

    /**
     * Only the first grant result is checked. For code 2 that is CAMERA, the first permission
     * asked, so the photo flow starts whatever the storage answer is. An empty result array counts
     * as a denial and shows the failure toast.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_PERMISSION_STORAGE) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                CropImageUtils.getInstance().takePhoto(this)
            } else {
                ToastUtils.show("打开相机权限授予失败")

            }

        } else if (requestCode == REQUEST_PERMISSION_GRANTED) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                CropImageUtils.getInstance().openAlbum(this)
            } else {
                ToastUtils.show("手机sd卡权限授予失败")
            }
        }

    }
}
