/*
 * Builds an options screen. Two clause rows open ClauseActivity with a page address and a title
 * passed as extras, a return icon closes the screen, and two switch icons toggle boolean flags in
 * the "DeepBackSaveInfo" preferences. Each switch handler reads its stored flag, writes the
 * opposite value and swaps the icon to match. After the listeners are attached, onCreate reads
 * both flags once so the icons show the stored state when the screen opens; a flag missing from
 * the store counts as off.
 */
package com.zalvilia.deepblack;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class ActivityOptions extends BaseActivity {

	public static final String PRIVACY_CLAUSE = "http://www.app-site.example/privacy.html";
	public static final String USEAGE_CLAUSE  = " http://www.app-site.example/terms.html";

	/**
	 * Extra keys for the clause address and title; ClauseActivity must read them under these same
	 * keys.
	 */
	public static final String BANNER_URL      = "adv_url";
	public static final String BANNER_TITELE   = "adv_name";

	private ImageView imgReturn;
	private ImageView imgSaveSrcImage;
	private ImageView imgSaveProduct;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_options);

		findViewById(R.id.privacy_clause).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent it = new Intent(ActivityOptions.this, ClauseActivity.class);
				it.putExtra(BANNER_URL, PRIVACY_CLAUSE);
				it.putExtra(BANNER_TITELE, "隐私政策 ");
				startActivity(it);

			}
		});

		findViewById(R.id.usage_clause).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent it = new Intent(ActivityOptions.this, ClauseActivity.class);
				it.putExtra(BANNER_URL, USEAGE_CLAUSE);
				it.putExtra(BANNER_TITELE, "使用条款");
				startActivity(it);

			}
		});

		imgReturn = (ImageView) findViewById(R.id.options_return);
		imgReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		imgSaveSrcImage = (ImageView) findViewById(R.id.options_scrimage);
		imgSaveSrcImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The preference file name and the keys "SaveSrcImage" and "SaveProduct" must
				// match in the handlers and in onCreate, or the icons and stored flags drift
				// apart.
				SharedPreferences SaveInfo = getSharedPreferences("DeepBackSaveInfo", MODE_PRIVATE);

				// A stored true becomes false with the off icon, and a missing or false flag
				// becomes true with the on icon. commit writes synchronously, so a reopened screen
				// reads the new value.
				Boolean bSave = SaveInfo.getBoolean("SaveSrcImage", false);
				if (bSave) {
					imgSaveSrcImage.setImageResource(R.drawable.switchoff);
					SharedPreferences.Editor editor = SaveInfo.edit();
					editor.putBoolean("SaveSrcImage", false);
					editor.commit();
				}
				else {
					imgSaveSrcImage.setImageResource(R.drawable.switchon);
					SharedPreferences.Editor editor = SaveInfo.edit();
					editor.putBoolean("SaveSrcImage", true);
					editor.commit();
				}

			}
		});

		imgSaveProduct = (ImageView) findViewById(R.id.options_productimg);
		imgSaveProduct.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same toggle as the source-image switch, applied to the "SaveProduct" key.
				SharedPreferences SaveInfo = getSharedPreferences("DeepBackSaveInfo", MODE_PRIVATE);

				Boolean bSave = SaveInfo.getBoolean("SaveProduct",false);
				if (bSave) {
					imgSaveProduct.setImageResource(R.drawable.switchoff);
					SharedPreferences.Editor editor = SaveInfo.edit();
					editor.putBoolean("SaveProduct", false);
					editor.commit();
				}
				else {
					imgSaveProduct.setImageResource(R.drawable.switchon);
					SharedPreferences.Editor editor = SaveInfo.edit();
					editor.putBoolean("SaveProduct", true);
					editor.commit();
				}
			}
		});


		// Runs after both ImageView fields are assigned above, because it sets their icons.
		SharedPreferences SaveInfo = getSharedPreferences("DeepBackSaveInfo", MODE_PRIVATE);
		if (SaveInfo != null) {
			Boolean bSaveScrImage = SaveInfo.getBoolean("SaveSrcImage",false);
			if (bSaveScrImage) {
				imgSaveSrcImage.setImageResource(R.drawable.switchon);
			}
			else {
				imgSaveSrcImage.setImageResource(R.drawable.switchoff);
			}

			Boolean bSaveProduct = SaveInfo.getBoolean("SaveProduct",false);
			if (bSaveProduct) {
				imgSaveProduct.setImageResource(R.drawable.switchon);
			}
			else {
				imgSaveProduct.setImageResource(R.drawable.switchoff);
			}
		}
		else {
			imgSaveSrcImage.setImageResource(R.drawable.switchoff);
			imgSaveProduct.setImageResource(R.drawable.switchoff);
		}
	}
}
