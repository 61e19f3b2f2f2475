package com.velvitor.client;

import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

/**
 * A bin, the drop target of one deleted level: the word labels dropped on it stay in it,
 * visible and draggable on to another bin.
 */
class Bin extends FlowPanel {
  private static final String CSS_DEMO_BIN_ENGAGE = "demo-bin-engage";

  private String lastEaten = "";

  public Bin() {
    addStyleName("demo-bin");
  }

  public void eatWidget(Widget widget) {
    add(widget);
    lastEaten = ((Label) widget).getText();
  }

  public String getLastEaten() {
    return lastEaten;
  }

  public boolean isWidgetEater() {
    return true;
  }

  public void setEngaged(boolean engaged) {
    setStyleName(CSS_DEMO_BIN_ENGAGE, engaged);
  }
}
