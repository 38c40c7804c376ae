// Stand-in for MagicIndicator IPagerNavigator (net.lucode.hackware.magicindicator): the view a MagicIndicator shows.
package net.lucode.hackware.magicindicator.abs;

public interface IPagerNavigator {
    void onPageSelected(int position);

    void notifyDataSetChanged();
}
