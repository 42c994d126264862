/*
 * Base for model classes, holding the IBaseModel given at construction and a tag named after the
 * runtime subclass.
 */
package cn.talreno.esign.tsignlivenesssdk.model;

import cn.talreno.esign.tsignlivenesssdk.model.Interface.IBaseModel;

public class BaseModel {
	protected final String TAG=getClass().getSimpleName();

	protected IBaseModel mIMode;

	public BaseModel(IBaseModel iModel) {
		mIMode=iModel;
	}
}
