/*
 * Lists three logo display modes, each holding an int code from 0 to 2.
 */
package cn.talreno.esign.tsignlivenesssdk.enums;

public enum EnumLogo {
	icon(0),text(1),none(2);
	private int value;
	private EnumLogo(int value){
		this.value = value;
	}
}
