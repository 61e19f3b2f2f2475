/*
 * Supplies the completion strings that match a given user input.
 */
package com.velvitor.client;

interface CompletionItems
  {
    public String[] getCompletionItems(String userInput);
}
