/*
 * Shows a full-screen translucent popup with a supplied image that opens a given link, plus two
 * close images and a toggleable check box. The constructor only stores the bitmap and URL.
 * onCreate inflates the layout, wires each clickable view to one shared listener and swaps two
 * images for the Korean locale. Tapping the image opens the link, stores the show-off flag and
 * then runs the close path. Closing with the check mark visible stores the flag and the current
 * time through SharedPreferencesUtil before dismissing.
 */
package org.cocos2dx.lib;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalrorio.spacewartd.R;
import com.util.SharedPreferencesUtil;

import java.util.Locale;

public class Cocos2dxCrossPopupDialog extends Dialog{
	
	private Bitmap bitmap;
	private String link_url;
	private RelativeLayout check_box;
	private ImageView btn_popup_close, check_box_check, popup_show_off, img_popup_close, img_popup;
	private Dialog dialog;
	public static final String url = "https://play.google.com/store/apps/details?id=com.jalrorio.st200&hl=ko";
	
	
	public Cocos2dxCrossPopupDialog(Context pContext, Bitmap bitmap, String link_url) {
		// The translucent, no-title fullscreen theme lets the layout draw over the game; onCreate
		// later widens the window to its parent.
		super(pContext, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.bitmap = bitmap;
		this.link_url = link_url;
	}
	
	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		this.setContentView(R.layout.cross_popup_dialog);
		
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Only the width is forced to MATCH_PARENT; the height stays as the layout requests.
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(lp);
		
		this.img_popup = (ImageView)this.findViewById(R.id.popup_img);
		this.img_popup.setScaleType(ImageView.ScaleType.FIT_XY);
		// A null bitmap leaves whatever image the layout defines, and tapping it still opens the
		// link.
		if(bitmap != null)
			this.img_popup.setImageBitmap(bitmap);
		// clickListener is a field initializer, so it is already set when onCreate runs after
		// construction.
		this.img_popup.setOnClickListener(this.clickListener);
		this.btn_popup_close = (ImageView)this.findViewById(R.id.btn_popup_close);
		this.btn_popup_close.setOnClickListener(this.clickListener);
		this.img_popup_close = (ImageView)this.findViewById(R.id.img_popup_close);
		this.img_popup_close.setOnClickListener(this.clickListener);
		this.check_box = (RelativeLayout)this.findViewById(R.id.check_box);
		this.check_box.setOnClickListener(this.clickListener);
		this.check_box_check = (ImageView)this.findViewById(R.id.check_box_check);
		this.popup_show_off = (ImageView)this.findViewById(R.id.popup_show_off);
		
		// Only a country of exactly "KR" switches the close button and show-off text to the Korean
		// drawables; every other country keeps the layout defaults.
		Locale systemLocale = getContext().getResources().getConfiguration().locale;
        String strCountry = systemLocale.getCountry();
        Log.e("Contry Code", "Country : " + strCountry);
        
        if(strCountry.equals("KR")) {
            this.btn_popup_close.setImageResource(R.drawable.close_button_kr);
            this.popup_show_off.setImageResource(R.drawable.showofftoday_text_kr);
        }
        
        // Stored so the anonymous listener can dismiss this dialog.
        dialog = this;
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
				case R.id.check_box:
					// Toggles the check mark only; nothing is saved until a close path reads its
					// visibility.
					if(check_box_check.getVisibility() == View.VISIBLE)
						 check_box_check.setVisibility(View.GONE);
					 else
						 check_box_check.setVisibility(View.VISIBLE);
					
					break;
					
				case R.id.popup_img:
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link_url));
					getContext().startActivity(i);
					// The flag is stored here whatever the check box shows, then control continues
					// into the close case below.
					SharedPreferencesUtil.putShowOffPopupPreferences(getContext(), true);
					// falls through: opening the link also closes the popup
					
				case R.id.btn_popup_close:
				case R.id.img_popup_close:
					// The flag and a millisecond timestamp are saved only when the check mark is
					// visible; an unchecked close just dismisses.
					if(check_box_check.getVisibility() == View.VISIBLE) {
						SharedPreferencesUtil.putShowOffPopupPreferences(getContext(), true);
						SharedPreferencesUtil.putCurrentTimePreferences(getContext(), System.currentTimeMillis());
					}
					
					dialog.dismiss();
					break;
			}
		}
    };
    
    @Override
    public void onBackPressed() {
    	// Not calling super keeps the back key from dismissing the popup, so only the close images
    	// or the link image close it.
    	return;
    }
}
