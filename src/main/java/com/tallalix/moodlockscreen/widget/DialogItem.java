/*
 * Holds one dialog entry. The name stays null until setName is called, and the description starts
 * as null.
 */
package com.tallalix.moodlockscreen.widget;

public final class DialogItem {
  private String name;
  private String description = null;

  public final String getName() {
    return name;
  }

  public final void setName(String value) {
    this.name = value;
  }

  public final String getDescription() {
    return description;
  }

  public final void setDescription(String value) {
    this.description = value;
  }
}
