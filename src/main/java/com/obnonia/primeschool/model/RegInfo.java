/*
 * Bundles a nickname and a sex label, set once by the constructor, in package-visible fields that
 * have no getters.
 */
package com.obnonia.primeschool.model;

/**
 * 注册类
 */
public class RegInfo {
	String nickname;
	String sexname;
	
	public RegInfo(String nickname,String sexname){
		this.nickname = nickname;
		this.sexname = sexname;
	}
}
