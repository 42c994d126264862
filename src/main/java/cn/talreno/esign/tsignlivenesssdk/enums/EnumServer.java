/*
 * Server environment choices, each exposing an int code from 0 to 2 through value().
 */
package cn.talreno.esign.tsignlivenesssdk.enums;

public enum EnumServer {
	official(0),
	test(1),//测试
	simulation(2);//仿真
	private int value;

	EnumServer(int value) {
		this.value = value;
	}

	public int value(){
		return this.value;
	}
}
