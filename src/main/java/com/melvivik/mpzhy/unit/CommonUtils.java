/*
 * Static helpers that URL-encode text and turn amounts, money strings and epoch seconds into
 * display text. Two more show dialogs built from custom layouts: in both, the buttons dismiss the
 * dialog, and in the confirm dialog they also report the choice to a ConfirmListener. The methods
 * share no state.
 */
package com.melvivik.mpzhy.unit;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.melvivik.mpzhy.R;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonUtils {
	
    /**
     * Same behaviour as the private encoder in AuthUtils: null input, empty input and any encoding
     * exception all yield "".
     */
    public static String toURLEncoded(String input) {
        String encoded = "";
        if (input == null || input.equals("")) {
            return encoded;
        }
        try {
            encoded = URLEncoder.encode(new String(input.getBytes(), "UTF-8"), "UTF-8");
        } catch (Exception e) {
        }

        return encoded;
    }
    
	/**
	 * Scales to 万 or 千 with two decimals rounded half up, and String.valueOf drops trailing zeros
	 * but keeps one. So 12345 gives title+"1.23万", 1500 gives "1.5千", 10000 gives "1.0万" and 999
	 * gives "999.0". amount is unboxed, so null throws NullPointerException, and negative values
	 * fall to the last branch.
	 */
	public static String shortAmount(Integer amount, String title) {
		double damount = 0.0;
		String weight = "";
		if(amount >= 10000) {
			damount = amount * 1.0 / 10000.0;
			BigDecimal b = BigDecimal.valueOf(damount);
			damount = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			weight = "万";
		} else if(amount >= 1000) {
			damount = amount * 1.0 / 1000.0;
			BigDecimal b = BigDecimal.valueOf(damount);
			damount = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			weight = "千";
		} else {
			BigDecimal b = new BigDecimal(amount.intValue());
			damount = b.setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue();
		}
		return title + String.valueOf(damount) +weight;
	}
	
	/**
	 * Parses amount as a double, so non-numeric input throws NumberFormatException, then formats
	 * it as Chinese-locale currency: "12.5" becomes the yuan sign followed by 12.50.
	 */
	public static String getMoneyType(String amount ){
			Double numDouble = Double.parseDouble(amount);
			NumberFormat format = NumberFormat.getCurrencyInstance(Locale.CHINA);
			return format.format(numDouble);
	}
	
	/**
	 * Takes Unix seconds and multiplies by 1000 to get the milliseconds Date expects, then formats
	 * in the device's default time zone. A new SimpleDateFormat per call avoids sharing that
	 * non-thread-safe class.
	 */
	public static String formatDateTime(long seconds) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date dt = new Date(seconds * 1000);   
		return sdf.format(dt);
	}
	
	/**
	 * Shows a one-button dialog with a fixed title and an OK label; tapping the button only
	 * dismisses it.
	 */
	public static void ShowAlert(final String msg, Context context)
	{

		final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		Window window = alertDialog.getWindow();
		// show() must come before setContentView, because AlertDialog installs its own content
		// when first shown and that would replace a layout set earlier.
		alertDialog.show();
		
 		//set alert dialog layout style
 		window.setContentView(R.layout.layout_alert);
 		TextView tv_title;
 		TextView tv_msg;
 		TextView tv_ok;
 		
 		// Views are looked up in the dialog's window, so layout_alert must contain these ids or
 		// the setText calls throw.
 		tv_title = (TextView) window.findViewById(R.id.tv_dialog_title);
 		tv_title.setText("众阅见闻");
 		
 		tv_msg = (TextView) window.findViewById(R.id.tv_dialog_message);
 		tv_msg.setText(msg);
 		
 		tv_ok = (TextView) window.findViewById(R.id.id_tv_ok);
 		tv_ok.setText("确定");
		tv_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();			
			}
		});
	}
	
	
	/**
	 * Two-button variant with labels chosen by the caller; with a null listener both buttons only
	 * dismiss.
	 */
	public static void ShowConfirm(final String msg, final String ok, final String cancel, Context context, final ConfirmListener listener)
	{

		final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		Window window = alertDialog.getWindow();
		alertDialog.show();
		
 		//set alert dialog layout style
 		window.setContentView(R.layout.layout_confirm);
 		TextView tv_title;
 		TextView tv_msg;
 		TextView tv_ok;
 		TextView tv_cancel;
 		
 		tv_title = (TextView) window.findViewById(R.id.tv_dialog_title);
 		tv_title.setText("众阅见闻");
 		
 		tv_msg = (TextView) window.findViewById(R.id.tv_dialog_message);
 		tv_msg.setText(msg);
 		
 		tv_ok = (TextView) window.findViewById(R.id.id_tv_ok);
 		tv_ok.setText(ok);
		tv_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismisses before notifying, so the listener always runs with the dialog already
				// closed.
				alertDialog.dismiss();
				if(listener != null){
					listener.onOk();
				}
			}
		});
		
		tv_cancel = (TextView) window.findViewById(R.id.id_tv_cancel);
		tv_cancel.setText(cancel);
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				if(listener != null){
					listener.onCancel();
				}
			}
		});
		
	}
}
