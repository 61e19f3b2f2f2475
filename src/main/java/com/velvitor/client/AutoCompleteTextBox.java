/*
 * Shows a popup list, under the box, of the completion items that match its text. The list is
 * rebuilt on each key release. onKeyUp sends arrow keys to the selection, Enter to complete, and
 * Escape to hide the list. Any other key, or an arrow or Enter while the list is hidden, rebuilds
 * the list from the CompletionItems source. A list click also ends in complete(), which copies the
 * selected item into the box.
 */
package com.velvitor.client;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.TextBox;

/**
 * A TextBox that lists, under itself, the completion items that match what the user types:
 * the arrow keys move in the list, Enter or a click puts the chosen item into the box,
 * Escape or no match hides the list.
 */
class AutoCompleteTextBox extends TextBox implements KeyUpHandler, ClickHandler {
  private final PopupPanel choicesPopup = new PopupPanel(true);
  private final ListBox choices = new ListBox();
  /**
   * An empty source lets key handling work before setCompletionItems is called.
   */
  private CompletionItems items = new SimpleAutoCompletionItems(new String[0]);

  public AutoCompleteTextBox() {
    addKeyUpHandler(this);
    choices.addClickHandler(this);
    choices.addStyleName("AutoCompleteTextBox-list");
    choicesPopup.add(choices);
  }

  public void setCompletionItems(CompletionItems items) {
    this.items = items;
  }

  public void onKeyUp(KeyUpEvent event) {
    int key = event.getNativeKeyCode();
    if (choicesPopup.isShowing() && (key == KeyCodes.KEY_DOWN || key == KeyCodes.KEY_UP)) {
      int index = choices.getSelectedIndex() + (key == KeyCodes.KEY_DOWN ? 1 : -1);
      // Clamps the moved index to the list; with 3 items, Down at index 2 gives min(3, 2) = 2, so
      // it stays.
      choices.setSelectedIndex(Math.max(0, Math.min(index, choices.getItemCount() - 1)));
    } else if (choicesPopup.isShowing() && key == KeyCodes.KEY_ENTER) {
      complete();
    } else if (key == KeyCodes.KEY_ESCAPE) {
      choicesPopup.hide();
    } else {
      choices.clear();
      for (String item : items.getCompletionItems(getText())) {
        choices.addItem(item);
      }
      if (choices.getItemCount() == 0) {
        choicesPopup.hide();
        return;
      }
      // At least two rows, so a single match still renders as a list, not a drop-down.
      choices.setVisibleItemCount(Math.max(2, choices.getItemCount()));
      choices.setSelectedIndex(0);
      choicesPopup.setPopupPosition(getAbsoluteLeft(), getAbsoluteTop() + getOffsetHeight());
      choicesPopup.show();
    }
  }

  public void onClick(ClickEvent event) {
    complete();
  }

  private void complete() {
    setText(choices.getSelectedItemText());
    choicesPopup.hide();
    // Returns focus to the box after a click on the list took it.
    setFocus(true);
  }
}
