package net.peldebex.toyzone;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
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
	private boolean mAllowInterceptTouch = true;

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
	 * When allowed, a touch on the uncovered content closes the open menu.
	 */
	public void setAllowInterceptTouch(boolean allow) {
		mAllowInterceptTouch = allow;
	}

	public boolean isOpened() {
		return mOpened;
	}

	public void toggle() {
		mOpened = !mOpened;
		mMenu.setVisibility(mOpened ? View.VISIBLE : View.GONE);
		mContent.setTranslationX(mOpened ? -mDirection * mMenu.getLayoutParams().width : 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mAllowInterceptTouch && mOpened
				&& (ev.getX() < mMenu.getLeft() || ev.getX() > mMenu.getRight());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mAllowInterceptTouch && mOpened) {
			if (ev.getAction() == MotionEvent.ACTION_UP)
				toggle();
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
