/*
 * Callback that receives the position of a selected item.
 */
package com.tallalix.moodlockscreen.widget;

public interface ItemSelectListener {
  public void onItemSelected(int position);
}
