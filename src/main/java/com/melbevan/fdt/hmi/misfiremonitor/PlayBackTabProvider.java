/*
 * Supplies the playback tab of the misfire monitor view. createTabItem builds a PlaybackTabItem
 * from the tab options of the view singleton. Each colour getter returns null, and dispose does
 * nothing.
 */
package com.melbevan.fdt.hmi.misfiremonitor;

import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItem;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItemViewProvider;
import com.melbevan.fdt.hmi.powerbalance.PlaybackTabItem;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

/**
 * Creates the playback tab of the misfire monitor view with the view's tab options; it supplies no
 * per-tab colours.
 */
public class PlayBackTabProvider implements TabItemViewProvider
{
   @Override
   public TabItem createTabItem(TabBar tabBar, String tabTitle, String tabImage, Object data)
   {
      // The tab options are read from the view singleton each time a tab is created, without a
      // null check, so the singleton must already exist.
      return new PlaybackTabItem(tabBar, SWT.NONE,
         MisfireMonitorApplicationView.getSingleton().getTabOptions(), tabTitle, tabImage);
   }

   @Override
   public Color getTabItemBackgroundColor(TabItem tabItem)
   {
      // This provider sets no colour of its own; this getter and the four below all return null.
      return null;
   }

   @Override
   public Color getTabItemForegroundColor(TabItem tabItem)
   {
      return null;
   }

   @Override
   public Color getTabItemSelectedBackgroundColor(TabItem tabItem)
   {
      return null;
   }

   @Override
   public Color getTabItemSelectedForegroundColor(TabItem tabItem)
   {
      return null;
   }

   @Override
   public Color getTabItemBorderColor(TabItem tabItem)
   {
      return null;
   }

   @Override
   public void dispose()
   {
   }
}
