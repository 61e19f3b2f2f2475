/*
 * Reacts to widgets dropped on a bin by handing each one to the bin and then acting on the last
 * word the bin ate, with the controller's id choosing the action. For ids 2 and 3 the word goes to
 * the server's sesliSozluk call, and the text of the returned HTML fills outLabel and the text
 * box's completion items. If that text holds the word followed by a colon, the word is instead
 * translated from Turkish to English and the translation is looked up. For id 1 the word becomes
 * the text box's content and its only completion. Enter and leave toggle a style and the bin's
 * engaged flag.
 */
package com.velvitor.client;

import com.allen_sauer.gwt.dnd.client.DragContext;
import com.allen_sauer.gwt.dnd.client.VetoDragException;
import com.allen_sauer.gwt.dnd.client.drop.SimpleDropController;
import com.google.gwt.core.client.GWT;
import com.google.gwt.language.client.translation.Language;
import com.google.gwt.language.client.translation.Translation;
import com.google.gwt.language.client.translation.TranslationCallback;
import com.google.gwt.language.client.translation.TranslationResult;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.CaptionPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

/**
 * A simple DropController for a bin.
 */
final class BinDropController extends SimpleDropController {
private static final String CSS_DEMO_BIN_DRAGGABLE_ENGAGE = "demo-bin-draggable-engage";
  
/**
 * GWT.create builds the RPC proxy for GreetingService, one per controller.
 */
final private GreetingServiceAsync greetingService = GWT
	.create(GreetingService.class);
  private Bin bin;
  private AutoCompleteTextBox textBox;
  private Label outLabel;
  private CaptionPanel cp;
  private int id;

  /**
   * Bin drop controller.
   * 
   * @param bin the bin widget
   */
  public BinDropController(final Bin bin, final AutoCompleteTextBox text, final Label outLabel, final CaptionPanel cp, final int id) {
    super(bin);
    this.bin = bin;
    this.textBox = text;
    this.outLabel = outLabel;
    this.cp = cp;
    this.id = id;
  }
  
  /**
   * Leaves outLabel and cp unset; the id 1 branch in onDrop uses only the bin and the text box.
   */
  public BinDropController(final Bin bin, final AutoCompleteTextBox text, final int id) {
	    super(bin);
	    this.bin = bin;
	    this.textBox = text;
	    this.id = id;

  }


  @Override
  public void onDrop(DragContext context) {
    for (final Widget draggable : context.selectedWidgets) {
      this.bin.eatWidget(draggable);
      // The callbacks call bin.getLastEaten() again when they run rather than reuse the word that
      // was sent.
      if(id == 3 || id == 2){
    	  
    	  greetingService.sesliSozluk(this.bin.getLastEaten().trim(),
				new AsyncCallback<String>() {
		// Failures are ignored, so the caption panel and label keep their previous state.
		public void onFailure(Throwable caught) {
                      
		}
		public void onSuccess(String result) {
			
			cp.setVisible(true);
			
			HTML label = new HTML(result);
			if(!label.getText().contains(bin.getLastEaten()+":")){
			outLabel.setText(bin.getLastEaten().trim()+" : "
					+ label.getText());
			
		    // Period plus space becomes a bare period, then the text is split on periods: "a. b.c"
		    // gives "a", "b" and "c".
		    textBox.setCompletionItems(new SimpleAutoCompletionItems(label.getText().replaceAll("\\. ", "\\.").split("\\.")));

			}
			
			else{
				// No dictionary entry for the word: translate it from Turkish to English and look that up instead
				TranslationCallback transCall = new TranslationCallback(){

					@Override
					protected void onCallback(TranslationResult result) {

						// On a translation error nothing further runs and the label is left as it
						// was.
						if (result.getError() == null) {
							greetingService.sesliSozluk(result.getTranslatedText(),
										new AsyncCallback<String>() {
	                                    
								public void onFailure(Throwable caught) {}
								public void onSuccess(String trans) {
									HTML label = new HTML(trans);

								    textBox.setCompletionItems(new SimpleAutoCompletionItems(label.getText().replaceAll("\\. ", "\\.").split("\\.")));
									
									// Compares the raw response, not its text, with the word plus
									// a colon; an exact match clears the label.
									if(trans.equals(bin.getLastEaten()+":")){
									outLabel.setText("");
									}
									else {
									outLabel.setText(bin.getLastEaten().trim()+" : "
											+ label.getText());
									}
																				
								}
							});
						}
				    	}
			    };
					// Runs asynchronously; its callback makes a second sesliSozluk call with the
					// translated text.
					Translation.translate(bin.getLastEaten().trim(), Language.TURKISH, Language.ENGLISH, transCall);
			}
		    }
		});
      }
      // Ids are distinct, so at most one of the two branches runs for each widget.
      if(id == 1){
    	  this.textBox.setText(this.bin.getLastEaten().trim());
    	  String[] items = {this.bin.getLastEaten()};
    	  this.textBox.setCompletionItems(new SimpleAutoCompletionItems(items));
      }
    }
    // Runs once, after every selected widget has been handed to the bin.
    super.onDrop(context);
  }

  @Override
  public void onEnter(DragContext context) {
    super.onEnter(context);
    for (final Widget draggable : context.selectedWidgets) {
      draggable.addStyleName(CSS_DEMO_BIN_DRAGGABLE_ENGAGE);
    }
    this.bin.setEngaged(true);
  }

  @Override
  public void onLeave(DragContext context) {
    for (final Widget draggable : context.selectedWidgets) {
      draggable.removeStyleName(CSS_DEMO_BIN_DRAGGABLE_ENGAGE);
    }
    // Cleared after the style is removed from every widget, mirroring onEnter.
    this.bin.setEngaged(false);
    super.onLeave(context);
  }

  @Override
  public void onPreviewDrop(DragContext context) throws VetoDragException {
    super.onPreviewDrop(context);
    // Throwing here cancels the drop, so onDrop never runs for a bin that does not eat widgets.
    if (!this.bin.isWidgetEater()) {
      throw new VetoDragException();
    }
  }
}
