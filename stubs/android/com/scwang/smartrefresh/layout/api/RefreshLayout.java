// Stand-in for SmartRefreshLayout 1.1.x RefreshLayout (com.scwang.smartrefresh): the refresh layout type handed to listeners.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
