/*
 * Collects dialog settings in package-visible fields that the TallalixDialog constructor reads
 * directly. create builds a new dialog from the current values each time it is called.
 */
package com.tallalix.moodlockscreen.widget;

import android.content.Context;

import java.util.List;

public class TallalixDialog$Builder
{

    Context context;
    String title;
    /**
     * When non-null, the dialog builds its list from these names instead of from itemList.
     */
    String[] items;
    ItemSelectListener dismissListener;
    int type;
    String content;
    List<DialogItem> itemList;
    String positiveText;
    String negativeText;
    int selectedIndex;
    PreviewListener buttonListener;

    /**
     * The defaults give a normal dialog (type 1) with empty content, no button texts and the first
     * item selected; title and listeners start null.
     */
    public TallalixDialog$Builder(Context context)
    {
        type = 1;
        content = "";
        itemList = null;
        positiveText = null;
        negativeText = null;
        selectedIndex = 0;
        buttonListener = null;
        this.context = context;
    }

    public final TallalixDialog create()
    {
        return new TallalixDialog(this);
    }

    public final void setType(int type)
    {
        this.type = type;
    }

    public final void setButtonListener(PreviewListener buttonListener)
    {
        this.buttonListener = buttonListener;
    }

    public final void setDismissListener(ItemSelectListener dismissListener)
    {
        this.dismissListener = dismissListener;
    }

    public final void setTitle(String title)
    {
        this.title = title;
    }

    /**
     * Sets itemList, not the string array items.
     */
    public final void setItems(List<DialogItem> items)
    {
        itemList = items;
    }

    public final void setSelectedIndex(int selectedIndex)
    {
        this.selectedIndex = selectedIndex;
    }

    public final void setContent(String content)
    {
        this.content = content;
    }

    public final void setPositiveText(String positiveText)
    {
        this.positiveText = positiveText;
    }

    public final void setNegativeText(String negativeText)
    {
        this.negativeText = negativeText;
    }
}
