/*
 * Payment method constants, each carrying the lowercase string code that value() returns.
 */
package cn.talreno.esign.tsignlivenesssdk.enums;

/**
 * <br><b>功能：</b>支付方式
 */
public enum EnumPayWay {
	AliPay("alipay"),
	TenPay("tenpay"),
	LlPay("llpay");

	private String value;

	EnumPayWay(String value) {
		this.value = value;
	}
	public String value(){
		return this.value;
	}
}
