package com.velvitor.client;

import java.util.ArrayList;
import java.util.List;

/**
 * Completion items from a fixed list: those that start with the input, ignoring case and
 * surrounding blanks.
 */
class SimpleAutoCompletionItems implements CompletionItems {
  private String[] items;

  public SimpleAutoCompletionItems(String[] items) {
    this.items = items;
  }

  public String[] getCompletionItems(String userInput) {
    String input = userInput.trim().toLowerCase();
    List<String> matches = new ArrayList<String>();
    for (String item : items) {
      String candidate = item.trim();
      if (!candidate.isEmpty() && candidate.toLowerCase().startsWith(input)) {
        matches.add(candidate);
      }
    }
    return matches.toArray(new String[matches.size()]);
  }
}
