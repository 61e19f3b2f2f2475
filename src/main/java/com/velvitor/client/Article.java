package com.velvitor.client;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Sent over GWT RPC, which needs the no-argument constructor below.
 */
public class Article implements IsSerializable{

	/* Article Object 	
	 * Stores the name, description, ID and line count of an article.
	 */	

	String name;
	String description;
	
	/* Id and name of the article.
	 */
	
	int id;
	/**
	 * Stays 0 until setNoLines is called.
	 */
	int numberOfLines;
	
	public Article(int ID){
		id = ID;
	}
	public Article(){
		
	}
	
	public void setDescription(String desc){
		description = desc;
		
	}
	
	public String getDescription(){
		return description;
	}
	
	public void setNoLines(int count){
		numberOfLines = count;
		
	}
	public void setID(int newID){
		id = newID;
		
	}
	public int getNoLines(){
		return numberOfLines;
	}
	
	public void setName(String name){
		this.name = name;

	}
	
	public String getName(){
		return name;
		
	}
	public int getID(){
		return id;
	}
}
