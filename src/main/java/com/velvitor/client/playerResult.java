/*
 * Serializable record sent over RPC that holds a player's credentials, game ids, timing and one
 * round's answer: a line, four deleted-word slots, an added-word string and the original text. The
 * text setters for the line, deleted slots and original text strip non-breaking spaces, and so do
 * the getters for the deleted slots and the added string. The compare methods score another
 * player's words against this record word by word. An added word earns 25, slot 1 earns 20, slots
 * 2 to 4 earn 15 each, and slots 2 to 4 merged earn 10. compareLine adds 10 for each reordered
 * word pair and 5 for each moved first or last word.
 */
package com.velvitor.client;

import com.google.gwt.user.client.rpc.IsSerializable;

public class playerResult implements IsSerializable{

	String userName;
	String passWord;
	
	String resultLine;
	String resultDeleted1;
	String resultDeleted2;
	String resultDeleted3;
	String resultDeleted4;
	String resultAdded;
	
	/**
	 * A playerID of 0 marks a player with no id yet, which is the case isNew tests for.
	 */
	int playerID = 0;
	String originalText;
	int Score;
	int wait;
	Article article;
	
	int currentLine;
	int gameID;

	
	int gameMode;
	
	
	public long globalTime;
	public long sentenceTime;
	public playerResult(){
		
	}
	
	
	/**
	 * Only pid is stored; pLine, pDeleted and pAdded are ignored, and every text field starts as a
	 * single space.
	 */
	public playerResult(String pLine, String pDeleted, String pAdded, int pid){
		
		playerID=pid;
		
		resultDeleted1= " ";
		resultDeleted2= " ";
		resultDeleted3= " ";
		resultDeleted4= " ";
		resultAdded= " ";
		resultLine= " ";
		
		originalText= " ";
		Score=0; 
		wait=0;
		gameMode=0;
		
		globalTime = 0;
		sentenceTime = 0;
		
	}
	
	public boolean isNew(){
		if(playerID==0){
			return true;
		}
		else {
			return false;
		}
	}
	
	public void setResultLine(String pLine){
		// Removes every U+00A0 non-breaking space; a null argument throws NullPointerException.
		resultLine=pLine.replace("\u00A0","");
	}
	
	//whichOne; 1, 2, 3, 4
	public void setResultDeleted(String pDeleted, int whichOne){
		
		
		// Any whichOne outside 1 to 4 leaves all slots unchanged.
		switch(whichOne)
		{
			case 1: resultDeleted1= pDeleted.replace("\u00A0","");
				break;
			case 2: resultDeleted2= pDeleted.replace("\u00A0","");
				break;
			case 3: resultDeleted3= pDeleted.replace("\u00A0","");
				break;
			case 4: resultDeleted4= pDeleted.replace("\u00A0","");
		}
		
		
	}

	public void setResultAdded(String pAdded){
		// Stored as given, unlike the other text setters; getResultAdded strips non-breaking
		// spaces when the value is read.
		resultAdded=pAdded;
		
	}
	
	public void setPid(int playID){
		playerID=playID;
		
	}
	public void setWait(int time){
		wait=time;
		
	}
	public int getWait(){
		return wait;
		
	}
	
	public void setArticle(Article a){
		article = a;
		
	}
	public Article getArticle(){
		return article;
		
	}
	
	public String getResultLine(){
		return resultLine;
		
	}
	
	public String getResultDeleted(int whichOne){
		// Returned only when whichOne is outside 1 to 5.
		String value = "Error";
		switch(whichOne)
		{
			
			case 1: return resultDeleted1.replace("\u00A0","");
			case 2: return resultDeleted2.replace("\u00A0","");
			case 3: return resultDeleted3.replace("\u00A0","");
			case 4: return resultDeleted4.replace("\u00A0","");
			// Joins slots 2 to 4 with single spaces: "a", "b" and "c" give "a b c".
			case 5: return (resultDeleted2.replace("\u00A0","") + " " + resultDeleted3.replace("\u00A0","") + " " + resultDeleted4.replace("\u00A0",""));
		}
		return value;
		
	}
	
	public String getResultAdded(){
		return resultAdded.replace("\u00A0","");
		
	}
	
	public Integer getPid(){
		return playerID;
		
	}
	
	public void setOriginalText(String o){
		originalText = o.replace("\u00A0","");
	}
	public String getOriginalText(){
		return originalText;
	}
	public Integer compareAdded(String PlayerA){
		
		// Empty input, an empty stored string, or input that is one space scores 0.
		if ( !PlayerA.isEmpty() && !this.resultAdded.isEmpty() && !PlayerA.contentEquals(" ")) {     
	        	int points = 0;
				String[] partsA = PlayerA.trim().split(" ");
		        
		         
		        for (int c = 0; c < partsA.length; c++) {
		        		 // The leading space makes a word match only at the start of a stored
		        		 // word, and a prefix is enough: against "big red", the input "red car"
		        		 // scores 25 for " red", as "re" would. Repeats score again, so "red red"
		        		 // scores 50.
		        		 if((" " + this.resultAdded).replace("\u00A0","").contains((" " + partsA[c]))){
		        			 points+=25;
		        		 }
		        	}
		        
		    return points;
		}
		else{
			
		    return 0;
		}
		
	}
	
	/**
	 * whichOne picks the slot and the weight per matching word: 1 gives 20, 2 to 4 give 15, 5
	 * gives 10 over slots 2 to 4 merged, and any other value gives 0.
	 */
	public Integer compareDeleted(String PlayerA, int whichOne){
		
		
		switch(whichOne)
		{
			case 1:
				if ( !PlayerA.isEmpty() && !this.resultDeleted1.isEmpty() && !PlayerA.contentEquals(" ")) {     
			        	int points = 0;
						// The input is not trimmed here: " red" splits into "" and "red", and the
						// empty part matches the slot's leading space, so both parts score.
						String[] partsA = PlayerA.split(" ");
				        
				         
				        for (int c = 0; c < partsA.length; c++) {
				        		if ((" " + this.resultDeleted1).replace("\u00A0","").contains((" " + partsA[c]))){
				        			 points+=20;
				        		 }
				        	}
				        
				    return points;
				}
				else{
				    return 0;
				}
			case 2:
				if ( !PlayerA.isEmpty() && !this.resultDeleted2.isEmpty() && !PlayerA.contentEquals(" ")) {     
		        	int points = 0;
					String[] partsA = PlayerA.split(" ");
			        
			         
			        for (int c = 0; c < partsA.length; c++) {
			        		 if ((" " + this.resultDeleted2).replace("\u00A0","").contains((" " + partsA[c]))){
			        			 points+=15;
			        		 }
			        	}
			        
			    return points;
				}
				else{
				    return 0;
				}
		
			case 3:
				if ( !PlayerA.isEmpty() && !this.resultDeleted3.isEmpty() && !PlayerA.contentEquals(" ")) {     
		        	int points = 0;
					String[] partsA = PlayerA.split(" ");
			        
			         
			        for (int c = 0; c < partsA.length; c++) {
			        		 if ((" " + this.resultDeleted3).replace("\u00A0","").contains((" " + partsA[c]))){
			        			 points+=15;
			        		 }
			        	}
			        
			    return points;
				}
				else{
				    return 0;
				}
			case 4:
				if ( !PlayerA.isEmpty() && !this.resultDeleted4.isEmpty() && !PlayerA.contentEquals(" ")) {     
		        	int points = 0;
					String[] partsA = PlayerA.split(" ");
			        
			         
			        for (int c = 0; c < partsA.length; c++) {
			        		 if ((" " + this.resultDeleted4).replace("\u00A0","").contains((" " + partsA[c]))){
			        			 points+=15;
			        		 }
			        	}
			        
			    return points;
				}
				else{
				    return 0;
				}
			
			case 5:
				// Each slot is trimmed and the slots are joined behind a leading space, so any
				// word in them can match at a word start.
				String merge = (" " + this.resultDeleted2.trim()) + " " + this.resultDeleted3.trim() + " " + this.resultDeleted4.trim();
				// The input is trimmed first, so an input of only spaces scores 0 here.
				if ( !PlayerA.trim().isEmpty() && !merge.trim().isEmpty()) {     
		        	int points = 0;
					// Splitting on runs of spaces drops empty parts, so doubled spaces in the
					// input add no points.
					String[] partsA = PlayerA.trim().split(" +");
			        
			         
			        for (int c = 0; c < partsA.length; c++) {
			        		 if (merge.replace("\u00A0","").contains((" " + partsA[c]))){
			        			 points+=10;
			        		 }
			        	}
			        
			    return points;
				}
				else{
				    return 0;
				}
			default:
				return 0;
		}
		
		
		
	}
	
	public Integer compareLine(String PlayerA){
		/*
         * Runs a comparison between the splitted result lines
         * Returns similarity score
         */
		if ( !PlayerA.isEmpty() && !this.resultLine.isEmpty()) {      

        	int points = 0;
			System.err.print("LINE");
			// Splitting an empty string gives one empty element, so index 0 of each array exists.
			String[] partsO = this.originalText.replace("\u00A0","").trim().split(" ");
	        String[] partsL = this.resultLine.replace("\u00A0","").trim().split(" ");
	         
	        String line = (" " + this.resultLine.trim());
	        String original = (" " + this.originalText.trim());
	         
	        String originalPrime = "";
	        String linePrime = "";
	                 
	        for (int i = (partsO.length - 1); i >= 0; i--) {
	            originalPrime += (" " + partsO[i].trim());
	        }
	         
	        // Builds this line's words in reverse order, each behind a space: "a b c" gives " c b
	        // a".
	        for (int j = (partsL.length - 1); j >= 0; j--) {
	            linePrime += (" " + partsL[j].trim());
	        }
	         
	        String[] partsA = PlayerA.trim().split(" ");
	        System.err.print("2");
	         
	        // Example: original "the cat sat", line "cat the sat", input "cat the sat". Neither
	        // pair appears in the original; both appear in the line, so the pairs score 20. The
	        // first word "cat" differs from "the" and matches the line, adding 5, and the last
	        // word matches the original, so the total is 25.
	        for (int c = 0; c < partsA.length - 1; c++) {
	             
	             
	            if (!original.contains(" " + partsA[c] + " " + partsA[c+1])) { 
	                 
	                if (line.contains(" " + partsA[c] + " " + partsA[c+1])) {
	                    points += 10;
	                }
	                else if (linePrime.contains(" " + partsA[c+1] + " " + partsA[c])) {
	                    points += 10;
	                }
	            }
	        }
	        System.err.print("4");

	         // An exception is printed to standard error, and the pair points already earned are
	         // still returned.
	         try{
	        // A first word that differs from the original's but equals this line's first word
	        // earns 5; the same test on the last word can earn another 5.
	        if(!partsA[0].contentEquals(partsO[0])){
	        	if(partsA[0].contentEquals(partsL[0])){
	        		points += 5;
	        	}
	        }
	        if(!partsA[partsA.length - 1].contentEquals(partsO[partsO.length - 1])){
	        	if(partsA[partsA.length - 1].contentEquals(partsL[partsL.length - 1])){
	        		points += 5;
	        	}
	        }
	         }
	         catch(Exception e){
	        	 System.err.print(e.toString());
	         }
	         System.err.print("3");
	         
	        return points;
		}
		else{
		    return 0;
		}
	}


	public Integer getScore(){
		return Score;
	}
	/**
	 * Like the other Integer setters below, a null argument throws NullPointerException when it is
	 * unboxed.
	 */
	public void setScore(Integer x){
		Score = x;
	}
	public String getUsername(){
		return userName;
	}
	public void setUsername(String x){
		userName = x;
	}
	public String getPassword(){
		return passWord;
	}
	public void setPassword(String x){
		passWord = x;
	}
	public Integer getCurrentLine(){
		return currentLine;
	}
	public void setCurrentLine(Integer x){
		currentLine = x;
	}
	public Integer getGameID(){
		return gameID;
	}
	public void setGameID(Integer x){
		gameID = x;
	}
	public Integer getGameMode(){
		return gameMode;
	}
	public void setGameMode(Integer x){
		gameMode = x;
	}
	
}
