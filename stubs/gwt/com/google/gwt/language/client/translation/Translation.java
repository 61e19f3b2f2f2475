/*
 * Stand-in for the Google Language API for GWT: asks the dictionary stand-in (stubs/DictionaryServer.java,
 * port 8099 of the page's host) by JSONP to translate a word.
 */
package com.google.gwt.language.client.translation;

import com.google.gwt.http.client.URL;
import com.google.gwt.jsonp.client.JsonpRequestBuilder;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;

public class Translation {
  public static void translate(String text, Language from, Language to, final TranslationCallback callback) {
    String url = "http://" + Window.Location.getHostName() + ":8099/translate?q=" + URL.encodeQueryString(text)
        + "&langpair=" + URL.encodeQueryString(from.code + "|" + to.code);
    new JsonpRequestBuilder().requestObject(url, new AsyncCallback<TranslationResult>() {
      public void onFailure(Throwable caught) {
      }

      public void onSuccess(TranslationResult result) {
        callback.onCallback(result);
      }
    });
  }
}
