/*
 * Sizes an image view so its drawable keeps its own proportions, scaling one or both dimensions to
 * fit the space the layout offers. The constructor reads the fit mode, an optional ancestor id and
 * two ratios from XML attributes. onMeasure then narrows the available space to a fraction of that
 * ancestor's size and derives the final dimensions from the drawable's intrinsic size. Any case it
 * cannot compute falls back to the standard ImageView measurement.
 */
package zendaza.miamor.images;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {
	private final boolean fitWidth;
	private final boolean fitHeight;
	private final int parentViewId;
	/**
	 * Fractions of the matched ancestor's width and height that cap the content area; both default
	 * to 1.0, and when both are 1.0 no ancestor is consulted.
	 */
	private final double widthRatio;
	private final double heightRatio;

	public AspectRatioImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// load styles
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView, defStyle, 0);
		// fit is a bit field: 1 fits width, 2 fits height, and 3 fits both.
		fitWidth = (a.getInt(R.styleable.AspectRatioImageView_fit, 0) & 1) == 1;
		fitHeight = (a.getInt(R.styleable.AspectRatioImageView_fit, 0) & 2) == 2;
		// NO_ID means no ancestor is consulted.
		parentViewId = a.getResourceId(R.styleable.AspectRatioImageView_parentViewId, View.NO_ID);
		widthRatio = a.getFloat(R.styleable.AspectRatioImageView_widthRatio, 1.0f);
		heightRatio = a.getFloat(R.styleable.AspectRatioImageView_heightRatio, 1.0f);
		// The TypedArray must be recycled after reading; every value needed has already been
		// stored in the final fields.
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Check available space
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthLimit = MeasureSpec.getSize(widthMeasureSpec);
		int heightLimit = MeasureSpec.getSize(heightMeasureSpec);

		// Get paddings
		int horizontalPadding = getPaddingLeft() + getPaddingRight();
		int verticalPadding = getPaddingTop() + getPaddingBottom();

		// Available space without padding
		double availableWidth = MeasureSpec.getSize(widthMeasureSpec) - horizontalPadding;
		double availableHeight = MeasureSpec.getSize(heightMeasureSpec) - verticalPadding;

		if (parentViewId != View.NO_ID && (widthRatio != 1.0 || heightRatio != 1.0)) {

			// try looking up parent
			ViewParent p = this.getParent();
			// Walks up the hierarchy to the first ancestor with the configured id; if none
			// matches, the available space stays unchanged.
			while (p instanceof View) {
				View parent = (View) p;
				if (parent.getId() == parentViewId) {

					// Adjust to parent's size
					ViewGroup.LayoutParams pp = parent.getLayoutParams();
					if (pp != null) {
						// A positive fixed layout size wins over the measured one. Example: an
						// ancestor 800 wide with ratio 0.5 and 20 of horizontal padding gives 380.
						double parentWidth = (pp.width > 0 ? pp.width : parent.getMeasuredWidth()) * widthRatio - horizontalPadding;
						double parentHeight = (pp.height > 0 ? pp.height : parent.getMeasuredHeight()) * heightRatio - verticalPadding;

						// Limit available space to the parent's size
						if (parentWidth > 0 && availableWidth > parentWidth)
							availableWidth = parentWidth;
						// Only a positive result may shrink the space, so an ancestor that has not
						// been measured yet never collapses the view.
						if (parentHeight > 0 && availableHeight > parentHeight)
							availableHeight = parentHeight;
					}
					break;
				}
				p = parent.getParent();
			}
		}

		// Get drawable
		Drawable d = getDrawable();

		if (d != null) {
			if (fitWidth && fitHeight) {
				// Get ratio
				double iWidth = d.getIntrinsicWidth();
				double iHeight = d.getIntrinsicHeight();
				// Drawables without an intrinsic size report -1, which leaves no proportions to
				// keep.
				if (iWidth <= 0 || iHeight <= 0) {
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
					return;
				}
				// The smaller scale keeps the drawable inside both limits. Example: 300 by 300
				// available and a 100x50 drawable give scales 3 and 6, so 3 is used and the result
				// is 300 by 150 plus padding.
				double ratio = Math.min(Math.abs(availableWidth / iWidth), Math.abs(availableHeight / iHeight));

				// Set space
				int newWidth = (int) (iWidth * ratio + 0.5) + horizontalPadding;
				int newHeight = (int) (iHeight * ratio + 0.5) + verticalPadding;
				super.onMeasure(MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY));
				return;
			}

			if (fitWidth) {
				// Get intrinsic width
				double dWidth = d.getIntrinsicWidth();
				if (dWidth <= 0) {
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
					return;
				}

				// Calculate the proportional size
				// Example: 300 available width and a 100x50 drawable give 150 plus vertical
				// padding.
				int newHeight = (int) (0.5 + availableWidth * d.getIntrinsicHeight() / dWidth) + verticalPadding;

				// Set space
				super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY));
				return;
			}

			if (fitHeight) {
				// Get intrinsic height
				double dHeight = d.getIntrinsicHeight();
				if (dHeight <= 0) {
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
					return;
				}

				// Calculate the proportional size
				int newWidth = (int) (0.5 + availableHeight * d.getIntrinsicWidth() / dHeight) + horizontalPadding;

				// Set space
				super.onMeasure(MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
				return;
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
