/*
 * Two kinds of username, mobile number or email, carrying no extra data.
 */
package cn.talreno.esign.tsignlivenesssdk.enums;

public enum EnumUsernameType { 

	Mobile, 

	Email,  
}
