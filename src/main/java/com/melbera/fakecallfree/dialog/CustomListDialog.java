package com.melbera.fakecallfree.dialog;

import android.content.Context;

/**
 * In this dialog list items with calendar and clock item will be added
 */
public class CustomListDialog extends ListDialog {
  
  /**
   * Adds nothing to ListDialog; the parent copies the array into its own list.
   */
  public CustomListDialog(Context context,String[] items) {
    super(context,items);
  }
  
}
