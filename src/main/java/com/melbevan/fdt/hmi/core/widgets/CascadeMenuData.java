/*
 * Models one node of a cascade menu tree, holding child menus and menu items, each linked back to
 * its parent. The setters and add methods set that back-link, which getNestingLevel and isRootMenu
 * walk. With field access NONE, JAXB binds only the annotated id, displayName and the two wrapped
 * lists; Jackson skips the parent link, which would otherwise lead back up the tree.
 */
package com.melbevan.fdt.hmi.core.widgets;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement (name = "cascadeMenu") 
@XmlAccessorType(XmlAccessType.NONE)
public class CascadeMenuData {
  // Not annotated, so JAXB ignores it; null marks a root.
  private CascadeMenuData parentMenuData;
  
  @XmlElement(required = false)
  private String id;

  @XmlElement(required = false)
  private String displayName;
  
  // Both lists may stay null when absent from the XML or never added to.
  @XmlElementWrapper
  @XmlElement(name ="menu",required = false)
  private ArrayList<CascadeMenuData> subMenus;
  
  @XmlElementWrapper
  @XmlElement(name = "menuItem",required = false)
  private ArrayList<CascadeMenuItemData> menuItems;
  
  @JsonIgnore
  public CascadeMenuData getParentMenuData() {
    return parentMenuData;
  }

  @JsonIgnore
  public void setParentMenuData(CascadeMenuData parentMenuData) {
    this.parentMenuData = parentMenuData;
  }

  // Any node whose parent was never set reports as root, including one not yet added to a tree.
  @JsonIgnore
  public boolean isRootMenu() {
    return parentMenuData == null;
  }
  
  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public ArrayList<CascadeMenuData> getSubMenus() {
    return this.subMenus;
  }

  // Stores the given list itself and points each child's parent at this node; a null list clears
  // the children.
  public void setSubMenus(ArrayList<CascadeMenuData> subMenus) {
    this.subMenus = subMenus;
    
    if(subMenus != null) {
      for(CascadeMenuData subData : subMenus) {
        subData.setParentMenuData(this);
      }
    }
  }
  
  public ArrayList<CascadeMenuItemData> getMenuItems() {
    return menuItems;
  }

  public void setMenuItems(ArrayList<CascadeMenuItemData> menuItems) {
    this.menuItems = menuItems;
    
    if(menuItems != null) {
      for(CascadeMenuItemData menuItemData : menuItems) {
        menuItemData.setParentMenuData(this);
      }
    }
  }

  // Creates the list on first use; the same node can be added twice, and its parent link is simply
  // overwritten.
  public void addMenu(CascadeMenuData subMenu) {
    if(this.subMenus == null) {
      this.subMenus = new ArrayList<>();
    }
    this.subMenus.add(subMenu);
    subMenu.setParentMenuData(this);
  }

  public void addMenuItem(CascadeMenuItemData menuItemData) {
    if(this.menuItems == null) {
      this.menuItems = new ArrayList<>();
    }
    this.menuItems.add(menuItemData);
    menuItemData.setParentMenuData(this); 
  }
  
  // Counts parent links up to the root: the root is 0, its children 1, their children 2.
  public int getNestingLevel() {
    // count the nesting level of the menu data
    int nestingLevel = 0;
    CascadeMenuData currentParent = parentMenuData;
    while(currentParent != null) {
      nestingLevel++;
      currentParent = currentParent.getParentMenuData();
    }
    
    return nestingLevel;
  }
  
  @Override
  public String toString() {
    String text = null;
    
    // if this is the root menu data object then say so, other wise give name details
    if(this.isRootMenu()) {
      text = "CascadeMenuData: {ROOT}";
    }
    else {
      text = String.format("CascadeMenuData: {%s, %s}", id, displayName);
    }
    
    // Children are indented two spaces per level below this node, e.g. children of the root get
    // two spaces, grandchildren four, since each child's own toString indents its children
    // further.
    int nestingLevel = getNestingLevel() + 1;
    
    // add two spaces for each level of nesting
    StringBuilder builder = new StringBuilder();
    while(nestingLevel-- > 0) {
      builder.append("  ");
    }
    
    if(subMenus != null) {
      for(CascadeMenuData subMenu : subMenus) {
        text += "\n" + builder.toString() + subMenu.toString();
      }
    }
    
    if(menuItems != null) {
      for(CascadeMenuItemData menuItem : menuItems) {
        text += "\n" + builder.toString() + menuItem.toString();
      }
    }
    
    return text;
  }
  
  // Has no XML annotation, so JAXB skips it, and Jackson ignores it; it starts at -1.
  @JsonIgnore
  private int maxSelection = -1;

  public final int getMaxSelection() {
	return maxSelection;
  }

  public final void setMaxSelection(int maxSelection) {
	this.maxSelection = maxSelection;
  }
}
