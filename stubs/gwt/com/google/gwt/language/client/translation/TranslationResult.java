/* Stand-in for the Google Language API for GWT: the JSON reply of the dictionary stand-in's /translate. */
package com.google.gwt.language.client.translation;

import com.google.gwt.core.client.JavaScriptObject;

public class TranslationResult extends JavaScriptObject {
  protected TranslationResult() {
  }

  public final native String getError() /*-{
    return this.error || null;
  }-*/;

  public final native String getTranslatedText() /*-{
    return this.translatedText;
  }-*/;
}
