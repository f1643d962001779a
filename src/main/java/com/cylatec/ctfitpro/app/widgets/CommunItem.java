/*
 * Displays one labeled reading (an icon, title, value and unit, each in its own TextView) as a
 * vertical compound view inflated from a layout resource. Every constructor first inflates and
 * looks up the four TextViews, then applies any XML attributes, which call the same public setters
 * that code can call later. The setters null-check their TextView, but setCommunStyle does not. An
 * integer style preset hides views and restyles the value and unit text.
 */
package com.cylatec.ctfitpro.app.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cylatec.ctfitpro.R;
import app.ralnovan.assistant.uitableview.DimensionUtils;

public class CommunItem extends LinearLayout {

	private TextView mIconTextView;
	private TextView mValueTextView;
	private TextView mTitleTextView;
	private TextView mUnitTextView;

	private int textStyle;

	/**
	 * Set in initWithAttrs before any attribute is applied, so a style given in XML can already
	 * load the font asset and convert dp sizes.
	 */
	private Context mContext;

	public CommunItem(Context context) {
		super(context);
		init();
		initWithAttrs(context,null, 0);
	}

	public CommunItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		initWithAttrs(context,attrs, 0);
	}

	public CommunItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
		initWithAttrs(context,attrs, defStyleAttr);
	}

	private void init() {
		setOrientation(VERTICAL);
		// Passing this as the root attaches the layout's children directly to this LinearLayout,
		// so the findViewById calls below must come after it.
		inflate(getContext(), R.layout.item_commun_view,this);
		mIconTextView = (TextView) findViewById(R.id.InfoItem_textView_icon);
		mTitleTextView = (TextView) findViewById(R.id.InfoItem_textView_title);
		mValueTextView = (TextView) findViewById(R.id.InfoItem_textView_value);
		mUnitTextView = (TextView) findViewById(R.id.InfoItem_textView_unit);
	}



	private void initWithAttrs(Context context,AttributeSet attrs, int defStyleAttr) {
		this.mContext = context;
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs,
					R.styleable.CommunItem, defStyleAttr, 0);
			int indexCount = a.getIndexCount();
			// Only attributes actually present in the XML are visited, so any attribute left out
			// keeps the value from the inflated layout.
			for (int i = 0; i < indexCount; i++) {
				int attr = a.getIndex(i);
				switch (attr) {
					case R.styleable.CommunItem_ctf_commun_icon:
						Drawable drawable = a.getDrawable(attr);
						if (drawable != null) {
							setCommunIcon(drawable);
						}
						break;
					case R.styleable.CommunItem_ctf_commun_title:
						setCommunTitle(a.getText(attr));
						break;
					case R.styleable.CommunItem_ctf_commun_unit:
						setCommunUnit(a.getText(attr));
						break;
					case R.styleable.CommunItem_ctf_commun_style:
						// A missing style value reads as 0, which changes nothing.
						setCommunStyle(a.getInteger(attr, 0));
						break;
					case R.styleable.CommunItem_ctf_commun_value:
						String value = a.getString(attr);
						setCommunValue(value);
						break;
				}
			}
			// Returns the TypedArray for reuse, so it must not be read after this call.
			a.recycle();
		}
	}






	/**
	 * A null drawable clears the icon, because it still reaches setCompoundDrawables.
	 */
	public void setCommunIcon(Drawable drawable) {
		if (mIconTextView != null) {
			if (drawable != null) {
				// setCompoundDrawables draws with the bounds the drawable already has, so they are
				// set to its intrinsic size first; without bounds it would have no size. The icon
				// is placed in the bottom slot.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
			}
			mIconTextView.setCompoundDrawables(null, null, null, drawable);
		}
	}

	public void setCommunIcon(int resId) {
		setCommunIcon(ContextCompat.getDrawable(getContext(), resId));
	}

	public void setCommunTitle(CharSequence text) {
		if (mTitleTextView != null) {
			mTitleTextView.setText(text);
		}
	}

	/**
	 * The int is read as a string resource id, not as text.
	 */
	public void setCommunTitle(int resId) {
		if (mTitleTextView != null) {
			mTitleTextView.setText(resId);
		}
	}

	public void setCommunValue(String value) {
		if (mValueTextView != null) {
			mValueTextView.setText(value);
		}
	}

	/**
	 * Unlike the int overloads for title and unit, this int is the number to show; for example, 42
	 * is shown as the text "42".
	 */
	public void setCommunValue(int value) {
		if (mValueTextView != null) {
			mValueTextView.setText(String.valueOf(value));
		}
	}


	public void setCommunUnit(CharSequence text) {
		if (mUnitTextView != null) {
			mUnitTextView.setText(text);
		}
	}

	public void setCommunUnit(int resId) {
		if (mUnitTextView != null) {
			mUnitTextView.setText(resId);
		}
	}

	public void setCommunStyle(int resId) {
		int value = resId;
		// Cases 1 and 4 make the same changes. Case 2 hides the title and unit, case 3 hides the
		// icon and unit and changes only the font, and case 5 shows the icon and hides the unit.
		// Any other value changes nothing.
		switch (value){
			case 0://default
				break;
			case 1:
				mIconTextView.setVisibility(GONE);
				Typeface typeface = Typeface.createFromAsset(mContext.getAssets(),"OSWALD-LIGHT-TTF.SFD.TTF");
				mValueTextView.setTypeface(typeface);
				mValueTextView.setTextColor(getResources().getColor(R.color.color_tabbar_selected));
				mValueTextView.setTextSize(DimensionUtils.dp2px(mContext,7));
				mUnitTextView.setTextSize(DimensionUtils.dp2px(mContext,4));
				break;
			case 2:
				mTitleTextView.setVisibility(GONE);
				mUnitTextView.setVisibility(GONE);
				break;
			case 3:
				mIconTextView.setVisibility(GONE);
				mUnitTextView.setVisibility(GONE);
				typeface = Typeface.createFromAsset(mContext.getAssets(),"OSWALD-LIGHT-TTF.SFD.TTF");
				mValueTextView.setTypeface(typeface);
				break;
			case 4:
				mIconTextView.setVisibility(GONE);

				typeface = Typeface.createFromAsset(mContext.getAssets(),"OSWALD-LIGHT-TTF.SFD.TTF");
				mValueTextView.setTypeface(typeface);
				mValueTextView.setTextColor(getResources().getColor(R.color.color_tabbar_selected));
				mValueTextView.setTextSize(DimensionUtils.dp2px(mContext,7));
				mUnitTextView.setTextSize(DimensionUtils.dp2px(mContext,4));
				break;
			case 5:
				mIconTextView.setVisibility(VISIBLE);
				mUnitTextView.setVisibility(GONE);
				break;
		}
	}

	//显示出_用于显示总次数
	public void hideTotalTV() {
		// Makes the icon visible again, undoing the GONE that styles 1, 3 and 4 set.
		if(mIconTextView!=null){
			mIconTextView.setVisibility(VISIBLE);
		}
	}
}
