package net.peldebex.toyzone;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Side menu holder: its first child is the menu, its second the content. The menu is hidden until
 * toggle opens it; the content then moves aside by the menu's width so the menu shows.
 */
public class SlideHolder extends FrameLayout {

	private View mMenu;
	private View mContent;
	private int mDirection = 1;
	private boolean mOpened = false;

	public SlideHolder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mMenu = getChildAt(0);
		mContent = getChildAt(1);
		mMenu.setVisibility(View.GONE);
		setDirection(mDirection);
	}

	/**
	 * A negative direction opens the menu from the left, a positive one from the right.
	 */
	public void setDirection(int direction) {
		mDirection = direction;
		((LayoutParams) mMenu.getLayoutParams()).gravity = direction < 0 ? Gravity.LEFT : Gravity.RIGHT;
		mMenu.requestLayout();
	}

	/**
	 * The menu opens and closes only through toggle: there is no drag gesture, so nothing of the
	 * children's touches is intercepted, whether allowed or not.
	 */
	public void setAllowInterceptTouch(boolean allow) {
	}

	public boolean isOpened() {
		return mOpened;
	}

	public void toggle() {
		mOpened = !mOpened;
		mMenu.setVisibility(mOpened ? View.VISIBLE : View.GONE);
		mContent.setTranslationX(mOpened ? -mDirection * mMenu.getLayoutParams().width : 0);
	}
}
