package com.melbevan.fdt.hmi.core.widgets;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * A selectable leaf item of a {@link CascadeMenuData}. The item keeps its own selected state.
 */
@XmlAccessorType(XmlAccessType.NONE)
public class CascadeMenuItemData {
  // Back-reference to the enclosing menu, set when the item is added to it.
  private CascadeMenuData parentMenuData;

  @XmlElement(required = false)
  private String id;

  @XmlElement(required = false)
  private String displayName;

  @XmlElement(required = false)
  private boolean selected;

  @JsonIgnore
  public CascadeMenuData getParentMenuData() {
    return parentMenuData;
  }

  @JsonIgnore
  public void setParentMenuData(CascadeMenuData parentMenuData) {
    this.parentMenuData = parentMenuData;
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

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  @Override
  public String toString() {
    return String.format("CascadeMenuItemData: {%s, %s, %s}", id, displayName, selected);
  }
}
