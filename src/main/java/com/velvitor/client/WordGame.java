/*
 * Runs the game page in the browser. onModuleLoad builds the login row, the four bins and the send
 * form, and a successful log-in leads to match(), which asks the server for a partner and then for
 * the article text. The text becomes an array of non-blank lines. showLine lays one line out as
 * draggable word labels, and send() packs the bins, the added words and the edited line into the
 * player object and posts it. Every server reply replaces player, so later reads such as the score
 * and game mode come from the latest copy. A repeating timer polls the server while a game runs.
 */
package com.velvitor.client;

import java.util.ArrayList;
import java.util.List;

import com.allen_sauer.gwt.dnd.client.PickupDragController;
import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CaptionPanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * The game page: logs the player in, has the server match a partner, plays each line of the
 * article through the bins and shows the scores.
 */
public class WordGame implements EntryPoint {
  private final GreetingServiceAsync greetingService = GWT.create(GreetingService.class);
  /**
   * Starts as three blank strings and 0; the log-in handler sets its username and password, and
   * the matchPlayer and nextLine replies replace the whole object.
   */
  private playerResult player = new playerResult(" ", " ", " ", 0);
  private final Label status = id(new Label(), "status");
  private final Label partner = id(new Label(), "partner");
  private final HTML hiScores = id(new HTML(), "hiscores");
  /**
   * Boundary panel of dragController: word labels can only be dragged inside it.
   */
  private final AbsolutePanel gamePanel = new AbsolutePanel();
  private final FlowPanel words = id(new FlowPanel(), "words");
  /**
   * Index k - 1 holds the bin of deleted level k, for k from 1 to 4; send() reads them in that
   * order.
   */
  private final Bin[] bins = new Bin[4];
  private final Label meaningLabel = id(new Label(), "meaning");
  private final CaptionPanel meaningPanel = new CaptionPanel("Meaning");
  private final AutoCompleteTextBox addedBox = id(new AutoCompleteTextBox(), "added");
  private final TextBox lineBox = id(new TextBox(), "line");
  private final PickupDragController dragController = new PickupDragController(gamePanel, false);
  private final Button sendButton = id(new Button("Send the line", new ClickHandler() {
    public void onClick(ClickEvent event) {
      send();
    }
  }), "send");
  /**
   * Scheduled by match() every 3 seconds. The reply's first character is a flag and the rest is
   * HTML: "1<table>" shows the partner notice and the table. Any other first character leaves the
   * notice as it was, and showLine clears it for each new line.
   */
  private final Timer waitTimer = new Timer() {
    public void run() {
      greetingService.waitCall(player, new Reply<String>() {
        public void onSuccess(String reply) {
          if (reply.startsWith("1")) {
            partner.setText("Your partner has sent this line and waits for you.");
          }
          hiScores.setHTML(reply.substring(1));
        }
      });
    }
  };
  /**
   * The article's trimmed non-blank lines; line is the 1-based number of the shown one, so its
   * text is lines[line - 1].
   */
  private String[] lines;
  private int line;
  /**
   * Clock readings in milliseconds; send() subtracts them from the current time to get globalTime
   * and sentenceTime.
   */
  private long gameStart;
  private long lineStart;

  /** Shows a failed call in the status line. */
  private abstract class Reply<T> implements AsyncCallback<T> {
    public void onFailure(Throwable caught) {
      status.setText("Server error: " + caught.getMessage());
    }
  }

  public void onModuleLoad() {
    final TextBox user = id(new TextBox(), "user");
    final PasswordTextBox pass = id(new PasswordTextBox(), "pass");
    final HorizontalPanel login = new HorizontalPanel();
    login.add(user);
    login.add(pass);
    login.add(id(new Button("Log in", new ClickHandler() {
      public void onClick(ClickEvent event) {
        player.setUsername(user.getText());
        player.setPassword(pass.getText());
        greetingService.greetServer(player, new Reply<String>() {
          public void onSuccess(String reply) {
            // A reply beginning with a digit means success. Anything else, an empty reply
            // included, is a message shown as it is, and the login row stays for another try.
            // Trace: "0750 x" gives "Welcome back! Total score: 750".
            if (reply.isEmpty() || !Character.isDigit(reply.charAt(0))) {
              status.setText(reply);
              return;
            }
            login.setVisible(false);
            status.setText((reply.startsWith("1") ? "Welcome! " : "Welcome back! ") + "Total score: "
                + reply.substring(1).split(" ")[0] + ". Waiting for a partner...");
            match();
          }
        });
      }
    }), "login"));

    HorizontalPanel binPanel = new HorizontalPanel();
    // Ids bin1 to bin4 are what the page tests drop words on.
    for (int k = 1; k <= 4; k++) {
      bins[k - 1] = id(new Bin(), "bin" + k);
      VerticalPanel column = new VerticalPanel();
      column.add(new Label("Deleted " + k));
      column.add(bins[k - 1]);
      binPanel.add(column);
    }
    // Bins 1 and 4 get controllers built from the added-words box and their level only; bins 2 and
    // 3 also get the meaning label and its panel, which starts hidden.
    dragController.registerDropController(new BinDropController(bins[0], addedBox, 1));
    dragController.registerDropController(new BinDropController(bins[1], addedBox, meaningLabel, meaningPanel, 2));
    dragController.registerDropController(new BinDropController(bins[2], addedBox, meaningLabel, meaningPanel, 3));
    dragController.registerDropController(new BinDropController(bins[3], addedBox, 4));
    meaningPanel.setContentWidget(meaningLabel);
    meaningPanel.setVisible(false);
    lineBox.setVisibleLength(80);

    VerticalPanel game = new VerticalPanel();
    game.add(words);
    game.add(binPanel);
    game.add(meaningPanel);
    game.add(new Label("Added words:"));
    game.add(addedBox);
    game.add(new Label("Your line:"));
    game.add(lineBox);
    game.add(sendButton);
    gamePanel.add(game);
    gamePanel.setVisible(false);
    HorizontalPanel page = new HorizontalPanel();
    page.add(gamePanel);
    page.add(hiScores);

    RootPanel.get().add(login);
    RootPanel.get().add(status);
    RootPanel.get().add(partner);
    RootPanel.get().add(page);
  }

  /** Has the server match a partner, then gets the article: the partner is released by greetServer2. */
  private void match() {
    greetingService.matchPlayer(player, new Reply<playerResult>() {
      public void onSuccess(playerResult reply) {
        player = reply;
        greetingService.greetServer2(player, new Reply<String>() {
          public void onSuccess(String text) {
            List<String> sentences = new ArrayList<String>();
            // Blank lines are dropped, so line numbers count only the kept ones: "a b\n\n c \n"
            // gives ["a b", "c"].
            for (String sentence : text.split("\n")) {
              if (!sentence.trim().isEmpty()) sentences.add(sentence.trim());
            }
            lines = sentences.toArray(new String[sentences.size()]);
            // Mode 1 means alone; every other value is shown as playing with a partner.
            status.setText(player.getGameMode() == 1 ? "No partner came: you play alone." : "You play with a partner.");
            gameStart = System.currentTimeMillis();
            gamePanel.setVisible(true);
            waitTimer.scheduleRepeating(3000);
            showLine(1);
          }
        });
      }
    });
  }

  /**
   * n is 1-based. Bins are emptied first so that labels of the previous line are not sent again,
   * and the line box starts with the original line for the player to edit.
   */
  private void showLine(int n) {
    line = n;
    player.setCurrentLine(n);
    words.clear();
    for (Bin bin : bins) {
      bin.clear();
    }
    for (String word : lines[n - 1].split(" ")) {
      Label label = new Label(word);
      dragController.makeDraggable(label);
      words.add(label);
    }
    meaningPanel.setVisible(false);
    addedBox.setText("");
    lineBox.setText(lines[n - 1]);
    partner.setText("");
    lineStart = System.currentTimeMillis();
  }

  /**
   * Each bin's labels are joined with spaces per level, so a bin holding "kitap" and "defter"
   * sends "kitap defter", and an empty bin sends "". The send button stays disabled until nextLine
   * answers.
   */
  private void send() {
    player.setResultLine(lineBox.getText());
    player.setResultAdded(addedBox.getText());
    for (int k = 1; k <= 4; k++) {
      String deleted = "";
      // Iterating a FlowPanel yields its child widgets; the cast holds because every label made
      // draggable in showLine is a Label.
      for (Widget word : bins[k - 1]) {
        deleted += " " + ((Label) word).getText();
      }
      player.setResultDeleted(deleted.trim(), k);
    }
    player.setOriginalText(lines[line - 1]);
    long now = System.currentTimeMillis();
    player.sentenceTime = now - lineStart;
    player.globalTime = now - gameStart;
    player.setWait(1);
    sendButton.setEnabled(false);
    if (player.getGameMode() == 2) status.setText("Waiting for your partner...");
    greetingService.nextLine(player, new Reply<playerResult>() {
      public void onSuccess(playerResult reply) {
        // From here on the server's copy, with its score and game mode, is the player.
        player = reply;
        String score = "Score: " + player.getScore() + (player.getGameMode() == 1 ? ". You go on alone." : ".");
        if (line < lines.length) {
          status.setText(score);
          sendButton.setEnabled(true);
          showLine(line + 1);
        } else {
          waitTimer.cancel();
          status.setText("The article is finished. " + score);
        }
      }

      // Shows the error, then re-enables send so the same line can be sent again.
      public void onFailure(Throwable caught) {
        super.onFailure(caught);
        sendButton.setEnabled(true);
      }
    });
  }

  /**
   * Sets the DOM id that the browser tests find elements by, and returns the same widget so a
   * field can be built and tagged in one expression.
   */
  private static <W extends Widget> W id(W widget, String id) {
    widget.getElement().setId(id);
    return widget;
  }
}
