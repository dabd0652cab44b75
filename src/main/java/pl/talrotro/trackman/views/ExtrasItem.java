/*
 * A clickable vertical tile that inflates an icon-and-label layout into itself and fills it from
 * the src and text attributes. The constructors inflate the layout and read the attributes, the
 * stored image and text are applied once the children are found, and the pressed state is passed
 * on to the icon.
 */
package pl.talrotro.trackman.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.talrotro.androidcommons.utils.ContextUtils;
import pl.talrotro.trackman.R;

public class ExtrasItem extends LinearLayout {
	/**
	 * Bottom padding in dp, converted to pixels in inflateView.
	 */
	public static final int PADDING_BOTTOM_DP = 0;
	private int imageResource;
	private String text;
	private ImageView iv;
	private TextView tv;

	public ExtrasItem(Context context) {
		// Without attributes, imageResource stays 0 and text stays null when onFinishInflate
		// applies them.
		super(context);
		inflateView(LayoutInflater.from(context));
		onFinishInflate();
	}

	public ExtrasItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateView(LayoutInflater.from(context));
		readAttributes(attrs);
	}

	public ExtrasItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		inflateView(LayoutInflater.from(context));
		readAttributes(attrs);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ExtrasItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		inflateView(LayoutInflater.from(context));
		readAttributes(attrs);
	}

	private void readAttributes(AttributeSet attrs) {
		TypedArray a = getContext().getTheme().obtainStyledAttributes(
				attrs,
				new int[] { R.attr.src, R.attr.text },
				0,
				0);
		// Indexes 0 and 1 follow the order of the attribute array above, and a missing src yields
		// -1. The TypedArray must be recycled after reading.
		imageResource = a.getResourceId(0, -1);
		text = a.getString(1);
		a.recycle();
	}

	protected void inflateView(LayoutInflater inflater) {
		inflater.inflate(R.layout.custom_extras_item, this, true);
		setOrientation(VERTICAL);
		setClickable(true);
		setBackgroundResource(R.drawable.extras_button_bg);
		setPadding(0, 0, 0, ContextUtils.dpToPx(getContext(), PADDING_BOTTOM_DP));
	}

	/**
	 * The children are looked up here rather than in the constructor, after the attributes have
	 * been read. A tile made in code calls this from its constructor.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		iv = (ImageView)findViewById(R.id.extras_item_iv);
		tv = (TextView)findViewById(R.id.extras_item_tv);
		iv.setImageResource(imageResource);
		tv.setText(text);
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		// The icon keeps its own pressed state in step with the tile, so its drawable reacts to
		// presses anywhere on the tile.
		iv.setPressed(pressed);
	}
}
