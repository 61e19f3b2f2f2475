/*
 * Checks prefix matching: trimmed, case-insensitive, results trimmed and in list order; the blank
 * item never comes back, empty input matches every other item, and no match gives an empty array.
 */
package com.velvitor.client;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class SimpleAutoCompletionItemsTest {

  @Test
  public void givesTheItemsThatStartWithTheInputIgnoringCaseAndBlanks() {
    CompletionItems items = new SimpleAutoCompletionItems(new String[] {" Elma", "", "su", "elma ağacı "});
    assertArrayEquals(new String[] {"Elma", "elma ağacı"}, items.getCompletionItems(" el"));
    assertArrayEquals(new String[] {"Elma", "su", "elma ağacı"}, items.getCompletionItems(""));
    assertArrayEquals(new String[0], items.getCompletionItems("x"));
  }
}
