/*
 * Supplies a pager with three record fragments: recharge, purchase and pay records, in that order.
 * The constructor builds them once and getItem returns those same instances, while getCount and
 * getPageTitle read the caller's title list, so the titles must follow the fragment order.
 */
package com.ixdatia.browser.page.myaccount;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixdatia.browser.page.myaccount.paysrecrd.PayRecordFragment;
import com.ixdatia.browser.page.myaccount.purchaserecord.PurchaseHistroyFragment;
import com.ixdatia.browser.page.myaccount.rechargerecord.RechargeHistroyFragment;

import java.util.ArrayList;
import java.util.List;

public class AccountPageAdapter extends FragmentPagerAdapter {

    private List<String> list;
    private List<Fragment> fragments = new ArrayList<>();


    public AccountPageAdapter(FragmentManager fm, List<String> list) {
        super(fm);
        this.list = list;
        fragments.add(new RechargeHistroyFragment());
        fragments.add(new PurchaseHistroyFragment());
        fragments.add(new PayRecordFragment());
    }

    @Override
    public Fragment getItem(int position) {
        // Positions index the fixed three-fragment list, so the title list must not hold more than
        // three entries.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    @Nullable
    public CharSequence getPageTitle(int position) {
        return list.get(position);
    }
}
