/*
 * Shows the settings screen: toggles for night mode, automatic purchase and message push, a
 * bookshelf sort choice, cache size and clearing, an upgrade check, three policy web pages,
 * feedback and logout. configViews binds the rows and wires their click handlers. initDatas then
 * paints each row from PrefsManager and the app version, so it relies on the fields configViews
 * has set. Each toggle reads the stored flag, flips it and repaints the row icon through a helper
 * shared with initDatas. Cache size is computed on an IO thread and posted back to the main
 * thread, both at start and after a clear.
 */
package com.ixdatia.browser.page.settings;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixdatia.browser.BaseActivity;
import com.ixdatia.browser.R;
import com.ixdatia.browser.XsApp;
import com.ixdatia.browser.commonViews.TitleView;
import com.ixdatia.browser.manager.AddressSelection;
import com.ixdatia.browser.manager.CacheManager;
import com.ixdatia.browser.manager.PrefsManager;
import com.ixdatia.browser.manager.UserManager;
import com.ixdatia.browser.page.feedback.FeedbackActivity;
import com.ixdatia.browser.page.upgrade.PromptDialog;
import com.ixdatia.browser.page.website.WebsiteActivity;
import com.ixdatia.browser.rxjava.SimpleEasySubscriber;
import com.ixdatia.browser.utils.ToastUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SettingsActivity extends BaseActivity {

    TitleView mTitleView;

    /**
     * Starts the screen and replaces the default transition: the new screen slides in from the
     * right while the caller holds still.
     */
    public static void invoke(Activity context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300);
    }

    @Override
    public String getPageName() {
        return "设置页面";
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_old;
    }

    @Override
    public void initDatas() {
        // Each row painter writes to view fields, so this must run after configViews. The upgrade
        // row shows the running version name as its description.
        setNightSv(PrefsManager.isNightModel());
        setSortType();
        setCacheSize();
        setPayAutoSv(PrefsManager.isAutoBuy());
        setPostMessageSv(PrefsManager.isPostMessage());
        mUpgradeSv.setDesc(XsApp.getInstance().getVersionName());
    }

    SetItemView mSortSv;
    SetItemView mNightSv;
    SetItemView mcleanSv;
    SetItemView mUpgradeSv;
    SetItemView mStatementSv;
    SetItemView mAgreementSv;
    SetItemView mMianzeSv;
    SetItemView mFeedbackSv;
    SetItemView mWebsiteSv;
    SetItemView mPayAutoSv;
    SetItemView sv_message;
    TextView mLogoutBtn;

    @Override
    public void configViews() {
        mTitleView = findViewById(R.id.view_title);
        mSortSv = findViewById(R.id.sv_sort);
        mNightSv = findViewById(R.id.sv_night);
        mcleanSv = findViewById(R.id.sv_clean);
        mUpgradeSv = findViewById(R.id.sv_upgrade);
        sv_message = findViewById(R.id.sv_message);
        mStatementSv = findViewById(R.id.sv_statement);
        mAgreementSv = findViewById(R.id.sv_agreement);
        mMianzeSv = findViewById(R.id.sv_mianze);
        mFeedbackSv = findViewById(R.id.sv_feedback);
        mPayAutoSv = findViewById(R.id.mPayAutoSv);
        mLogoutBtn = findViewById(R.id.mLogoutBtn);
        mTitleView.setOnClickLeftListener(new TitleView.OnLeftClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }
        });

        mSortSv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap. When the order changes, the row label is
                // re-read from PrefsManager and AddressSelection is told the shelf changed.
                SortTypeDialog dialog = new SortTypeDialog(SettingsActivity.this);
                dialog.setOnSortChangedListener(new SortTypeDialog.OnSortChangedListener() {
                    @Override
                    public void onSortChanged() {
                        setSortType();
                        AddressSelection.onShelfChanged();
                    }
                });
                dialog.show();
            }
        });

        mNightSv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Night mode is flipped from the stored value rather than the icon. The new value
                // goes to XsApp.updateNightModel instead of being written here, unlike the two
                // toggles below.
                boolean isNight = PrefsManager.isNightModel();
                isNight = !isNight;
                setNightSv(isNight);
                XsApp.updateNightModel(isNight);
            }
        });

        mPayAutoSv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads, negates, stores, then repaints, so the icon matches what PrefsManager
                // holds after the tap.
                boolean isAutoBuy = PrefsManager.isAutoBuy();
                isAutoBuy = !isAutoBuy;
                PrefsManager.setAutoBuy(isAutoBuy);
                setPayAutoSv(isAutoBuy);
            }
        });

        sv_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isPostMessage = PrefsManager.isPostMessage();
                isPostMessage = !isPostMessage;
                PrefsManager.setPostMessage(isPostMessage);
                setPostMessageSv(isPostMessage);
            }
        });

        mcleanSv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The runnable given to clearCache re-measures the cache so the row shows the new
                // size, then shows a confirmation toast.
                CacheManager.getInstance().clearCache(new Runnable() {
                    @Override
                    public void run() {
                        setCacheSize();
                        ToastUtils.showToast("网络缓存已经清理");
                    }
                });
            }
        });

        mUpgradeSv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PromptDialog.UpgradeChecker.check(SettingsActivity.this, true);
            }
        });

        mStatementSv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each policy row opens an in-app web page with a fixed address and a page title:
                // privacy policy here, then user agreement and disclaimer below.
                WebsiteActivity.start(SettingsActivity.this, "http://www.browser.example/protocol/iosagreement.html", "隐私政策");

            }
        });

        mAgreementSv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebsiteActivity.start(SettingsActivity.this, "http://www.browser.example/protocol/user_protocol.html", "用户协议");
            }
        });
        mMianzeSv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebsiteActivity.start(SettingsActivity.this, "http://www.browser.example/protocol/mianze.html", "免责声明");
            }
        });

        mLogoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout is delegated to the static helper on SettingActivity, with this screen as
                // the context.
                SettingActivity.logout(SettingsActivity.this);
            }
        });

        mFeedbackSv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackActivity.Factory.invoke(SettingsActivity.this);
            }
        });

        // Runs last, after mLogoutBtn is bound, so setting its visibility has a view to act on.
        initLogoutBtn();
    }

    private void setSortType() {
        // Sort type 2 labels the row as sorted by update time; any other stored value shows most
        // recently read.
        if (PrefsManager.getBookSortType() == 2) {
            mSortSv.setDesc("更新时间");
        } else {
            mSortSv.setDesc("最近阅读");
        }
    }

    private void setCacheSize() {
        // just(null) only triggers the chain: getCacheSize runs on an IO thread, off the main
        // thread, and the text is set back on the main thread where views may be changed.
        Observable.just(null).observeOn(Schedulers.io()).map(new Func1<Object, String>() {
            @Override
            //计算缓存的大小
            public String call(Object o) {
                return CacheManager.getInstance().getCacheSize();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleEasySubscriber<String>() {
            @Override
            public void onSuccess(String s) {
                mcleanSv.setDesc(s);
            }
        });
    }

    /**
     * The night, auto-buy and message painters share the same open and close switch drawables and
     * differ only in the row they update.
     */
    private void setNightSv(boolean isNight) {
        if (isNight) {
            mNightSv.setRightSrc(R.drawable.bt_status_open);
        } else {
            mNightSv.setRightSrc(R.drawable.bt_status_close);
        }
    }

    private void setPayAutoSv(boolean isPayAutoSvt) {
        if (isPayAutoSvt) {
            mPayAutoSv.setRightSrc(R.drawable.bt_status_open);
        } else {
            mPayAutoSv.setRightSrc(R.drawable.bt_status_close);
        }
    }

    private void setPostMessageSv(boolean isPostMessage) {
        if (isPostMessage) {
            sv_message.setRightSrc(R.drawable.bt_status_open);
        } else {
            sv_message.setRightSrc(R.drawable.bt_status_close);
        }
    }

    private void initLogoutBtn() {
        // The logout button is shown only when UserManager reports a phone login, and is removed
        // from the layout otherwise.
        if (UserManager.INSTANCE.isPhone()) {
            mLogoutBtn.setVisibility(View.VISIBLE);
        } else {
            mLogoutBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Plays the mirror of invoke's transition: this screen slides out to the right while the
        // previous one holds still.
        overridePendingTransition(R.anim.stay_300, R.anim.out_to_right);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
