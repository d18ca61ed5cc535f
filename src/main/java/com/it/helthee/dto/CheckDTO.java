package com.it.helthee.dto;

/**
 * Plain holder of one string; the value stays null until setCheck is called.
 */
public class CheckDTO {
	String check;
	
	/**
	 * @return the check
	 */
	public String getCheck() {
		return check;
	}

	/**
	 * @param check the check to set
	 */
	public void setCheck(String check) {
		this.check = check;
	}
}
