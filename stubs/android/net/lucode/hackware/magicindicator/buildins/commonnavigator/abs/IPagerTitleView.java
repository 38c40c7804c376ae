// Stand-in for MagicIndicator IPagerTitleView (net.lucode.hackware.magicindicator): a tab title told when it is selected.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);
}
