/*
 * Keeps one Fragment per tab in a single container and swaps them with FragmentManager
 * transactions as TabHost reports tab changes. setup() must come before any addTab(), because
 * addTab uses the stored context and manager. While the view is detached, tab changes only update
 * TabHost and reach the outer listener. onAttachedToWindow() then links each tab to any fragment
 * the manager holds under its tag and switches to the current tab in one transaction. lastTab
 * names the tab whose fragment is attached, and both doTabChanged and the attach pass read and
 * update it.
 */
package com.dradenix.tcl.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;

/**
 * 以 android.app.Fragment 为内容的 TabHost
 * <p>
 * Each tab names a Fragment class. The current tab's fragment is created in the container given
 * to setup() under the tab's tag (so findFragmentByTag(tag) finds it); switching tabs detaches
 * the old fragment and attaches (or creates) the new one. Fragments that the FragmentManager
 * restored are found again by their tags.
 */
public class MojiFragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {

    /**
     * 一个页签
     */
    static final class TabInfo {
        final String tag;
        final Class<?> clss;
        final Bundle args;
        /**
         * Null until doTabChanged creates it or a lookup by tag finds a fragment the manager
         * already holds.
         */
        Fragment fragment;

        TabInfo(String tag, Class<?> clss, Bundle args) {
            this.tag = tag;
            this.clss = clss;
            this.args = args;
        }
    }

    /**
     * TabHost 需要的占位内容：一个空视图，真正的内容是 Fragment
     */
    static class DummyTabFactory implements TabHost.TabContentFactory {
        private final Context context;

        DummyTabFactory(Context context) {
            this.context = context;
        }

        @Override
        public View createTabContent(String tag) {
            // A zero-size empty view, so TabHost's own content frame shows nothing over the
            // fragment container.
            View v = new View(context);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    private final ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();
    private Context context;
    private FragmentManager fragmentManager;
    private int containerId;
    private TabHost.OnTabChangeListener onTabChangeListener;
    /**
     * The tab whose fragment is attached to the container; null until the first switch, so nothing
     * is detached then.
     */
    private TabInfo lastTab;
    /**
     * True only between onAttachedToWindow and onDetachedFromWindow; onTabChanged runs fragment
     * transactions only while it is true.
     */
    private boolean attached;

    public MojiFragmentTabHost(Context context) {
        super(context);
    }

    public MojiFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param containerId 放 Fragment 的容器 id
     */
    public void setup(Context context, FragmentManager manager, int containerId) {
        // TabHost needs setup() before tabs are added when it is inflated from a layout.
        super.setup();
        this.context = context;
        this.fragmentManager = manager;
        this.containerId = containerId;
        // TabHost's change events come here; the overridden setOnTabChangedListener stores an
        // outside listener instead, so that listener runs after the fragment switch.
        super.setOnTabChangedListener(this);
    }

    @Override
    public void setOnTabChangedListener(TabHost.OnTabChangeListener listener) {
        onTabChangeListener = listener;
    }

    public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
        // Uses the context stored by setup(), so setup() has to run first.
        tabSpec.setContent(new DummyTabFactory(context));
        String tag = tabSpec.getTag();
        TabInfo info = new TabInfo(tag, clss, args);

        if (attached) {
            // 已经有恢复出来的 Fragment 时先分离，交给 onTabChanged 决定是否显示
            info.fragment = fragmentManager.findFragmentByTag(tag);
            if (info.fragment != null && !info.fragment.isDetached()) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.detach(info.fragment);
                ft.commit();
            }
        }

        tabs.add(info);
        // The TabInfo is already in the list when TabHost's addTab runs, so a tab change reported
        // during that call can find it.
        addTab(tabSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        String currentTag = getCurrentTabTag();

        // 找回 FragmentManager 恢复的 Fragment，不是当前页签的先分离
        FragmentTransaction ft = null;
        for (TabInfo tab : tabs) {
            tab.fragment = fragmentManager.findFragmentByTag(tab.tag);
            if (tab.fragment != null && !tab.fragment.isDetached()) {
                if (tab.tag.equals(currentTag)) {
                    lastTab = tab;
                } else {
                    if (ft == null) {
                        ft = fragmentManager.beginTransaction();
                    }
                    ft.detach(tab.fragment);
                }
            }
        }

        // Set before the switch so later onTabChanged calls run their own transactions.
        attached = true;
        // The detaches above and the add or attach of the current fragment share one transaction.
        // If the current tab's fragment was found, lastTab already equals it and doTabChanged adds
        // nothing.
        ft = doTabChanged(currentTag, ft);
        if (ft != null) {
            ft.commit();
            // Runs the commit at once, so the current fragment exists before attaching finishes.
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    @Override
    public void onTabChanged(String tabId) {
        if (attached) {
            FragmentTransaction ft = doTabChanged(tabId, null);
            if (ft != null) {
                ft.commit();
            }
        }
        if (onTabChangeListener != null) {
            onTabChangeListener.onTabChanged(tabId);
        }
    }

    private FragmentTransaction doTabChanged(String tabId, FragmentTransaction ft) {
        TabInfo newTab = null;
        // With duplicate tags the last matching tab wins.
        for (TabInfo tab : tabs) {
            if (tab.tag.equals(tabId)) {
                newTab = tab;
            }
        }
        if (newTab == null) {
            // An unknown tag changes nothing and returns the caller's transaction, which may be
            // null.
            return ft;
        }
        if (lastTab != newTab) {
            if (ft == null) {
                ft = fragmentManager.beginTransaction();
            }
            if (lastTab != null && lastTab.fragment != null) {
                ft.detach(lastTab.fragment);
            }
            if (newTab.fragment == null) {
                // Created from the class name and args, and added under the tag so a later
                // findFragmentByTag returns it.
                newTab.fragment = Fragment.instantiate(context, newTab.clss.getName(), newTab.args);
                ft.add(containerId, newTab.fragment, newTab.tag);
            } else {
                // A fragment kept from an earlier visit, or restored and detached, is reattached
                // instead of being built again.
                ft.attach(newTab.fragment);
            }
            lastTab = newTab;
        }
        return ft;
    }
}
