/*
 * Holds the single text shown in one dialog list row.
 */
package com.motorola.Camera;

public class DialogListData 
{
	private String text;
	
	public DialogListData( String input)
	{
		text = input;
	}
	
	public String getText()
	{
		return text;
	}	
}
