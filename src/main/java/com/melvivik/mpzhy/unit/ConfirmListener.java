/*
 * Callback for CommonUtils.ShowConfirm, called after the dialog closes with the tapped button.
 */
package com.melvivik.mpzhy.unit;

public interface ConfirmListener {
	public void onOk();
	public void onCancel();

}
