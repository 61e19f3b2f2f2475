/*
 * Browser tests that drive the game page at localhost:8080 through Selenium, with one WebDriver
 * per player, and check the results both on the page and in the wordgame database over JDBC.
 * Helpers log in, wait for text in an element found by id, drag word labels into bins and read the
 * score from the status line. The test names carry numbers so that the name order fixes the run
 * order, and every browser opened during a test is quit after it.
 */
package com.velvitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * The game page in headless Chromium, served by Jetty 6 from MariaDB with the dictionary stand-in running.
 * Runs in name order: the player alone takes the server's first wait, the login test leaves a player waiting.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WordGameIT {
  /**
   * The last six digits of the start time, e.g. 1700000123456 % 1000000 = 123456, appended to
   * every user name so that reruns against the same database do not meet earlier players.
   */
  private static final String RUN = Long.toString(System.currentTimeMillis() % 1000000);
  private final List<WebDriver> browsers = new ArrayList<WebDriver>();

  @Test
  public void test1PlayerAloneIsScoredAgainstAnExperiencedPlayer() throws Exception {
    // Seeds an experienced player with a total of 6000 and one sentence row where user1 and user2
    // are both that player; in column order it stores the added word, deleted levels 1 to 4, the
    // line, pts_line 0 and total_pts 6000.
    String expert = "expert" + RUN, user = "alone" + RUN;
    try (Connection db = db()) {
      update(db, "INSERT INTO players (user,pass,totalscore) VALUES (?,'x',6000)", expert);
      update(db, "INSERT INTO sentences (user1,user2,article_id,sentence_id,added,deleted1,deleted2,deleted3,deleted4,"
          + "line,pts_line,total_pts) VALUES (?,?,1,1,'Ali','Ali','internet','kitap','','sabah sitesinden bir aldı.',0,6000)",
          expert, expert);
    }
    WebDriver page = browser();
    login(page, user, "pw");
    waitForText(page, "status", "No partner came: you play alone.");

    // A word dropped on bin 2 must bring its meanings into the meaning panel, and typing one
    // letter in the added box must then offer one of them as a select option.
    drag(page, "internet", "bin2");
    waitForText(page, "meaning", "internet : internet. ağ");
    page.findElement(By.id("added")).sendKeys("a");
    new WebDriverWait(page, Duration.ofSeconds(10))
        .until(ExpectedConditions.visibilityOfElementLocated(By.xpath("//select/option[text()='ağ']")));
    drag(page, "kitap", "bin3");
    waitForText(page, "meaning", "kitap : kitap. defter");
    // A word dropped on bin 1 is expected to become the added box's value.
    drag(page, "Ali", "bin1");
    assertEquals("Ali", page.findElement(By.id("added")).getAttribute("value"));

    page.findElement(By.id("send")).click();
    waitForText(page, "status", "You go on alone.");
    assertTrue(score(page) > 0);
    try (Connection db = db()) {
      // The lone player's sentence row must name the seeded player as user2.
      assertEquals(expert, select(db, "SELECT user2 FROM sentences WHERE user1=?", user).get(0));
      // the article's score adds up its lines, whatever the player's total
      update(db, "UPDATE players SET totalscore=1000 WHERE user=?", user);
      // Waiting for send to be enabled again means the second reply arrived with lines left, since
      // send stays disabled after an article's last line; so the article must have more than two
      // lines.
      page.findElement(By.id("send")).click();
      new WebDriverWait(page, Duration.ofSeconds(30)).until(d -> d.findElement(By.id("send")).isEnabled());
      assertEquals(select(db, "SELECT SUM(total_pts) FROM sentences WHERE user1=?", user),
          select(db, "SELECT score FROM articles WHERE user=?", user));
    }
  }

  @Test
  public void test2TwoPlayersAreMatchedAndScoredByAgreeing() throws Exception {
    // The second name holds tags; the later hiscores checks compare rendered text, so they pass
    // only if the name shows as literal text.
    String[] users = {"anna" + RUN, "<i>bora" + RUN + "</i>"};
    WebDriver first = browser(), second = browser();
    login(first, users[0], "pw");
    // The first player must already be waiting when the second logs in, so that the two are
    // paired.
    waitForText(first, "status", "Waiting for a partner");
    login(second, users[1], "pw");
    waitForText(first, "status", "You play with a partner.");
    waitForText(second, "status", "You play with a partner.");
    List<String> words = words(first);
    assertEquals(words, words(second));

    // Both players make the same choices, so their results agree and must score the same.
    String line = String.join(" ", words.subList(2, words.size()));
    for (WebDriver page : new WebDriver[] {first, second}) {
      drag(page, words.get(0), "bin1");
      drag(page, words.get(1), "bin4");
      page.findElement(By.id("added")).sendKeys(" yeni");
      page.findElement(By.id("line")).clear();
      page.findElement(By.id("line")).sendKeys(line);
    }
    first.findElement(By.id("send")).click();
    waitForText(first, "status", "Waiting for your partner");
    // Seen only after a waitCall poll, which comes every 3 seconds; waitForText allows 60.
    waitForText(second, "partner", "Your partner has sent this line and waits for you.");
    second.findElement(By.id("send")).click();
    waitForText(first, "status", "Score: ");
    waitForText(second, "status", "Score: ");
    assertTrue(score(first) > 0);
    assertEquals(score(first), score(second));

    try (Connection db = db()) {
      for (String user : users) {
        // Each player's first dragged word must be stored as level 1 and the second as level 4.
        assertEquals(words.get(0), select(db, "SELECT deleted1 FROM sentences WHERE user1=?", user).get(0));
        assertEquals(words.get(1), select(db, "SELECT deleted4 FROM sentences WHERE user1=?", user).get(0));
      }
    }
    waitForText(second, "hiscores", users[0]);
    waitForText(second, "hiscores", users[1]);
  }

  @Test
  public void test3LogIn() throws Exception {
    String user = "lale" + RUN;
    WebDriver page = browser();
    login(page, user, "secret");
    // The first log-in creates the account, so the total score is 0.
    waitForText(page, "status", "Welcome! Total score: 0.");
    login(page, user, "wrong");
    waitForText(page, "status", "wrong password");
    try (Connection db = db()) {
      // The stored password must not contain the typed one.
      assertTrue(!select(db, "SELECT pass FROM players WHERE user=?", user).get(0).contains("secret"));
    }
    // Only the status is checked; which player becomes the partner is not.
    login(page, user, "secret");
    waitForText(page, "status", "You play with a partner.");
    login(page, "nopass" + RUN, "");
    waitForText(page, "status", "enter a password");
  }

  /**
   * Runs after every test, failing ones too, so no browser outlives its test.
   */
  @After
  public void quitBrowsers() {
    for (WebDriver browser : browsers) {
      browser.quit();
    }
  }

  /**
   * Each browser gets a new temporary profile directory, so sessions share no cookies or storage.
   */
  private WebDriver browser() throws Exception {
    System.setProperty("webdriver.chrome.driver", "/usr/bin/chromedriver");
    ChromeOptions options = new ChromeOptions().setBinary("/usr/bin/chromium");
    options.addArguments("--headless=new", "--no-sandbox", "--disable-gpu", "--disable-quic", "--no-first-run",
        "--disable-background-networking", "--disable-component-update", "--disable-sync",
        "--user-data-dir=" + Files.createTempDirectory("chromium"));
    WebDriver browser = new ChromeDriver(options);
    browsers.add(browser);
    return browser;
  }

  /**
   * Loads the page afresh, dropping any earlier page state in that browser, and waits up to 30
   * seconds for the module to make the log-in button clickable.
   */
  private static void login(WebDriver page, String user, String password) {
    page.get("http://localhost:8080/");
    new WebDriverWait(page, Duration.ofSeconds(30)).until(ExpectedConditions.elementToBeClickable(By.id("login")));
    page.findElement(By.id("user")).sendKeys(user);
    page.findElement(By.id("pass")).sendKeys(password);
    page.findElement(By.id("login")).click();
  }

  private static void waitForText(WebDriver page, String id, String text) {
    new WebDriverWait(page, Duration.ofSeconds(60))
        .until(ExpectedConditions.textToBePresentInElementLocated(By.id(id), text));
  }

  /**
   * The label is found by its exact text among the word labels. The small move after the press
   * starts the drag before the pointer heads for the bin, and the wait ends when the bin holds a
   * label with that text.
   */
  private static void drag(WebDriver page, String word, String bin) {
    WebElement label = page.findElement(By.xpath("//div[@id='words']/div[text()='" + word + "']"));
    new Actions(page).clickAndHold(label).moveByOffset(5, 5).moveToElement(page.findElement(By.id(bin)))
        .release().perform();
    new WebDriverWait(page, Duration.ofSeconds(10)).until(ExpectedConditions.presenceOfElementLocated(
        By.xpath("//div[@id='" + bin + "']/div[text()='" + word + "']")));
  }

  /**
   * Texts of the word labels in page order.
   */
  private static List<String> words(WebDriver page) {
    List<String> words = new ArrayList<String>();
    for (WebElement label : page.findElements(By.cssSelector("#words > div"))) {
      words.add(label.getText());
    }
    return words;
  }

  /**
   * Reads the first run of digits after "Score: " in the status line; the test fails if there is
   * none.
   */
  private static int score(WebDriver page) {
    Matcher score = Pattern.compile("Score: (\\d+)").matcher(page.findElement(By.id("status")).getText());
    assertTrue(score.find());
    return Integer.parseInt(score.group(1));
  }

  private static Connection db() throws Exception {
    return DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/wordgame?useUnicode=true&characterEncoding=utf8", "wordgame", "");
  }

  /**
   * Binds params as strings to the placeholders in order.
   */
  private static void update(Connection db, String sql, String... params) throws Exception {
    PreparedStatement statement = db.prepareStatement(sql);
    for (int i = 0; i < params.length; i++) statement.setString(i + 1, params[i]);
    statement.executeUpdate();
  }

  /**
   * Returns the first column of every row as strings, in result order, or an empty list, on which
   * get(0) throws.
   */
  private static List<String> select(Connection db, String sql, String user) throws Exception {
    PreparedStatement statement = db.prepareStatement(sql);
    statement.setString(1, user);
    List<String> values = new ArrayList<String>();
    for (ResultSet rows = statement.executeQuery(); rows.next(); ) values.add(rows.getString(1));
    return values;
  }
}
