package com.velvitor.client;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class playerResultTest {

  private static playerResult player(String original, String line) {
    playerResult player = new playerResult(" ", " ", " ", 0);
    player.setOriginalText(original);
    player.setResultLine(line);
    return player;
  }

  @Test
  public void compareLineScoresNewWordPairsAndAMovedFirstWord() {
    playerResult player = player("bir iki üç dört", "üç bir iki dört");
    // "üç bir" and "iki dört" are new pairs of this line (10 each), "üç" is its new first word (5)
    assertEquals(25, (int) player.compareLine("üç bir iki dört"));
    // pairs that this line does not hold, and the original's first and last words, score nothing
    assertEquals(0, (int) player.compareLine("iki bir üç dört"));
    assertEquals(0, (int) player.compareLine(""));
    // a new last word counts against the last words of the original and of this line, whatever their lengths
    assertEquals(25, (int) player("bir iki üç dört", "bir iki dört üç").compareLine("iki dört üç"));
  }

  @Test
  public void compareAddedScoresEachAddedWordOfTheOtherPlayer() {
    playerResult player = player("bir", "bir");
    player.setResultAdded("elma kitap");
    // Each of the other player's added words that this player also added scores 25: "kitap" alone
    // gives 25, both words give 50.
    assertEquals(25, (int) player.compareAdded("kitap su"));
    assertEquals(50, (int) player.compareAdded(" elma kitap "));
    assertEquals(0, (int) player.compareAdded(" "));
    assertEquals(0, (int) player.compareAdded(""));
  }

  @Test
  public void compareDeletedWeighsEachLevel() {
    playerResult player = player("bir", "bir");
    for (int level = 1; level <= 4; level++) {
      player.setResultDeleted("elma kitap", level);
    }
    // Level 1 weighs 20 per shared word and levels 2 to 4 weigh 15. Only "kitap" is shared here.
    assertEquals(20, (int) player.compareDeleted("kitap su", 1));
    for (int level = 2; level <= 4; level++) {
      assertEquals(15, (int) player.compareDeleted("kitap su", level));
      assertEquals(0, (int) player.compareDeleted("su", level));
      assertEquals(0, (int) player.compareDeleted(" ", level));
    }
    assertEquals(0, (int) player.compareDeleted("", 1));
    // level 5, levels 2 to 4 together: 10 for each word of the other player's levels 2 to 4 that this player deleted
    player.setResultDeleted("", 3);
    player.setResultDeleted("", 4);
    playerResult other = player("bir", "bir");
    other.setResultDeleted("kitap", 2);
    other.setResultDeleted("elma", 3);
    other.setResultDeleted("", 4);
    // This player's levels 2 to 4 now hold only "elma kitap", at level 2, so both of the other
    // player's words count: 2 × 10 = 20.
    assertEquals(20, (int) player.compareDeleted(other.getResultDeleted(5), 5));
    assertEquals(0, (int) player.compareDeleted("su", 5));
    assertEquals(0, (int) player.compareDeleted("  ", 5));
  }
}
