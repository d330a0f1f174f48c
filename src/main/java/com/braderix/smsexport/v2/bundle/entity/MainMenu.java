/*
 * Pairs a menu entry's name with its description text, set either through the constructor or
 * through the setters; neither field is checked for null.
 */
package com.braderix.smsexport.v2.bundle.entity;

public class MainMenu {
	String menuName;
	String desciption;
	public MainMenu(){
	}
	
	public MainMenu(String menuname,String desciption){
		this.menuName = menuname;
		this.desciption = desciption;
	}
	
	public String getMenuName() {
		return menuName;
	}
	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}
	public String getDesciption() {
		return desciption;
	}
	public void setDesciption(String desciption) {
		this.desciption = desciption;
	}
	
}
