package com.zenmebex.android;

/**
 * The same list fragment base under the name BasicListFragment uses.
 */
public class ListFragment extends SupportListFragment {
}
