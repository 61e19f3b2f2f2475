/* Stand-in for the Google Language API for GWT: receives the result of Translation.translate(). */
package com.google.gwt.language.client.translation;

public abstract class TranslationCallback {
  protected abstract void onCallback(TranslationResult result);
}
