/*
 * Maps the integer document-category codes 0 to 13 to constants with Chinese display labels, and
 * maps them back through parseToEnum.
 */
package cn.talreno.esign.tsignlivenesssdk.enums;

public enum EnumDocumentType {
	Deleted(0,"删除的文档"), Draft(1,"草稿箱"), Complete(2,"已完成签署"), Cloud(3,"云文件"), WaitForMe(4,"待我签署"), WaitForTA(5,"待他人签署"), InSigning(6,"签署过程中"), Template(7,"模板"), FileSaved(8,"文档保全"), NoFlow(9,"无流程文档"),SendBack(10,"退回的文档"), FileCLosed(11,"关闭的文件"),ISendBack(12,"我退回的"),OtherSendBack(13,"被退回的文档");
	private int value=0;
	private String text = "";
	EnumDocumentType(int value, String text) {
		this.value = value;
		this.text = text;
	}
	/**
	 * Each code from 0 to 13 returns the constant declared with that same value; for example,
	 * parseToEnum(5) gives WaitForTA, whose value() is 5.
	 */
	public static EnumDocumentType parseToEnum(int value) {
		switch (value) {
		case 0:
			return EnumDocumentType.Deleted;
		case 1:
			return EnumDocumentType.Draft;
		case 2:
			return EnumDocumentType.Complete;
		case 3:
			return EnumDocumentType.Cloud;
		case 4:
			return EnumDocumentType.WaitForMe;
		case 5:
			return EnumDocumentType.WaitForTA;
		case 6:
			return EnumDocumentType.InSigning;
		case 7:
			return EnumDocumentType.Template;
		case 8:
			return EnumDocumentType.FileSaved;
		case 9:
			return EnumDocumentType.NoFlow;
		case 10:
			return EnumDocumentType.SendBack;
		case 11:
			return EnumDocumentType.FileCLosed;
		case 12:
			return EnumDocumentType.ISendBack;
		case 13:
			return EnumDocumentType.OtherSendBack;
		// Any other code, such as -1 or 14, falls back to Draft instead of failing, so
		// parseToEnum(99).value() returns 1, not 99.
		default:
			return EnumDocumentType.Draft;

		}
	}

	public int value(){
		return this.value;
	}
	
	public String text(){
		return this.text;
	}
}
