/*
 * Keeps screens and nested groups in an ordered list and picks the next or previous one that
 * matches the group's name, wrapping around at the ends. linkChildren only sees children added
 * before it runs; it tells each screen its group or parentGroup, depending on mode. navigate finds
 * where the current item sits, either directly or through that item's group, then steps through at
 * most one full cycle. matchIndex is the shared cursor, and when a nested group is chosen, that
 * group's cursor is moved to its selected child.
 */
package unnamed;

import java.util.Vector;

public final class NavigationGroup
{
  private int mode;
  public Vector children;
  public BaseScreen selected;
  private int matchIndex;
  private String name;
  public NavigationGroup parent = null;

  private NavigationGroup()
  {
  }

  public NavigationGroup(int groupType, String name) {
    this.children = new Vector();
    this.mode = groupType;
    this.selected = null;
    this.matchIndex = -1;
    this.name = name;
  }

  public final void addItem(BaseScreen component) {
    this.children.addElement(component);
  }

  public final void addGroup(NavigationGroup group) {
    this.children.addElement(group);
  }

  public final BaseScreen navigate(int direction, BaseScreen currentItem)
  {
    if (this.children.size() == 0) {
      return null;
    }
    // If the current item is not a direct child, modes 0 and 1 look up its group instead; any
    // other mode, or no match at all, returns null.
    this.matchIndex = this.children.indexOf(currentItem);
    if ((this.matchIndex < 0) && (this.mode == 0)) {
      this.matchIndex = this.children.indexOf(currentItem.group);
    }
    else if ((this.matchIndex < 0) && (this.mode == 1)) {
      this.matchIndex = this.children.indexOf(currentItem.group);
    }

    if (this.matchIndex < 0)
    {
      return null;
    }

    // Each attempt moves one step with wraparound, so at most size positions are tried, including
    // the starting one; with 3 children at index 2 moving forward, indices 0, 1, 2 are checked.
    for (int attempt = 0; attempt < this.children.size(); attempt++)
    {
      if (direction >= 0) {
        this.matchIndex += 1;
        if (this.matchIndex >= this.children.size())
          this.matchIndex = 0;
      }
      else
      {
        this.matchIndex -= 1;
        if (this.matchIndex < 0) {
          this.matchIndex = (this.children.size() - 1);
        }
      }
      if (null != this.children.elementAt(this.matchIndex))
        if ((this.children.elementAt(this.matchIndex) instanceof NavigationGroup))
        {
          NavigationGroup subGroup = (NavigationGroup)this.children.elementAt(this.matchIndex);
          // A subgroup counts only through its selected screen: one whose name matches, or, when
          // this group is named "default", one flagged isDefault.
          if ((null != subGroup.selected) && (subGroup.selected.matchesName(this.name)))
          {
            subGroup.syncSelection();
            return subGroup.selected;
          }
          if ((null != subGroup.selected) && (subGroup.selected.isDefault) && (this.name.equals("default")))
          {
            subGroup.syncSelection();
            return subGroup.selected;
          }
        }
        else if ((this.children.elementAt(this.matchIndex) instanceof BaseScreen))
        {
          BaseScreen component = (BaseScreen)this.children.elementAt(this.matchIndex);
          if (component.matchesName(this.name)) {
            return component;
          }
          // In a group named "default", a screen qualifies when it matches its own navName.
          if ((component.matchesName(component.navName)) && (this.name.equals("default")))
          {
            return component;
          }
        }
    }
    return null;
  }

  /**
   * Points matchIndex at the selected child's position so the cursor is consistent the next time
   * this group is navigated; it is left unchanged when selected is null or not found.
   */
  private void syncSelection() {
    if (null == this.selected) {
      return;
    }
    int size = this.children.size();
    for (int idx = 0; idx < size; idx++)
    {
      if (this.selected.equals(this.children.elementAt(idx)))
      {
        this.matchIndex = idx;
        return;
      }
    }
  }

  public final void linkChildren()
  {
    for (int idx = 0; idx < this.children.size(); idx++)
    {
      if ((this.children.elementAt(idx) instanceof BaseScreen))
      {
        BaseScreen component = (BaseScreen)this.children.elementAt(idx);
        // Mode 1 records this as the screen's group and passes on the parent, if any; other modes
        // record this as the screen's parentGroup.
        if (this.mode == 1)
        {
          component.group = this;
          if (null != this.parent)
            component.parentGroup = this.parent;
        }
        else
        {
          component.parentGroup = this;
        }
      } else {
        if (!(this.children.elementAt(idx) instanceof NavigationGroup)) {
          continue;
        }

        NavigationGroup group = (NavigationGroup)this.children.elementAt(idx);
        if (null != this.parent) {
          group.parent = this.parent;
        }
        // In mode 1 with a parent, a nested group's screens keep their parentGroup; otherwise they
        // get this group, one level deep only.
        if ((this.mode == 1) && (null != this.parent))
          continue;

        for (int subIdx = 0; subIdx < group.children.size(); subIdx++) {
          if (!(group.children.elementAt(subIdx) instanceof BaseScreen))
            continue;
          ((BaseScreen)group.children.elementAt(subIdx)).parentGroup = this;
        }
      }
    }
  }
}
