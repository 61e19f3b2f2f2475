/* Stand-in for the Google Language API for GWT: the languages that the game translates between. */
package com.google.gwt.language.client.translation;

public enum Language {
  ENGLISH("en"), TURKISH("tr");

  final String code;

  Language(String code) {
    this.code = code;
  }
}
