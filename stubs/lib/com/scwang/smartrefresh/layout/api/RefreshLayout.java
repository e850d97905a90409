/*
 * Stand-in for SmartRefreshLayout's RefreshLayout (com.scwang.smartrefresh), which the registry
 * does not serve: the layout that the refresh and load-more listeners are handed.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
