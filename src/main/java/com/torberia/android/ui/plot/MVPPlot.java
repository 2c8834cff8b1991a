/*
 * Draws the calculator's series as a gradient-filled area, with a green vertical marker at the
 * current time, over a time window that can be scrolled sideways. The window lives in
 * mDomBoundary: setBasicDomainBoundaries picks its ends, drag and fling gestures shift it, and
 * clampToDomainBoundaries pushes it into the plot as fixed bounds and tells the listener. Nothing
 * is built until a layout reports a height, because resetSeries returns early while mLastHeight is
 * zero and the fill gradient is sized from that height. After that, setCalculator or resetSeries
 * rebuild all series, and externalResetCurrPositionSeries only moves the marker to now.
 */
package com.torberia.android.ui.plot;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import com.androidplot.ui.AnchorPosition;
import com.androidplot.ui.SizeLayoutType;
import com.androidplot.ui.SizeMetrics;
import com.androidplot.ui.XLayoutStyle;
import com.androidplot.ui.YLayoutStyle;
import com.androidplot.util.Mapping;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.androidplot.xy.XYStepMode;
import com.zalrolix.android.util.PathUtil;
import com.zalrolix.android.util.TimeUtil;
import com.zalrolix.android.util.TypeUtil;
import com.torberia.android.R;
import com.torberia.android.calculator.MVPCalculator;
import com.torberia.android.fragment.GraphFragment;
import com.torberia.android.shared.enums.TypefaceEnum;
import com.torberia.android.shared.util.TypefaceUtil;
import com.torberia.android.util.LogUtil;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Arrays;
import java.util.Calendar;

@SuppressLint("NewApi")
public class MVPPlot extends XYPlot {
	private static final String BASIC_TAG = MVPPlot.class.getName();

	/**
	 * Range labels at or above this value get the red paint, and getMaxY compares the calculator's
	 * maximum against it.
	 */
	private static final double LEGAL_LIMIT = 0.08;

	private MVPCalculator mCalculator;
	private XYSeries mGraphSeries;
	private XYSeries mCurrPosSeries;
	private XYSeries mLimitSeries;

	/**
	 * Visible time window in epoch milliseconds. setBasicDomainBoundaries replaces it, while
	 * scrolling and flinging change it in place.
	 */
	private DomainBoundary mDomBoundary;

	private GestureDetector mGestureDetector;
	/**
	 * Animates a fling in pixels of a virtual scroll surface; computeScroll turns its position
	 * back into time.
	 */
	private OverScroller mScroller;

	private Resources mRes;
	private int mMainBlueColor;
	private int mOverLimitColor;
	private int mMainRedColor;
	/**
	 * Zero until a layout gives a height. It serves both as the ready flag for resetSeries and as
	 * the gradient's height in pixels.
	 */
	private int mLastHeight;

	private OnDomainBoundaryChangeListener mOnDomainBoundaryChangeListener;

	public MVPPlot(Context context, AttributeSet attributes) {
		super(context, attributes);

		init();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// A build is triggered only by the first layout that finds mLastHeight at zero.
		// setCalculator calls made earlier did nothing, because resetSeries was waiting for a
		// height.
		boolean initDraw = (mLastHeight == 0);

		// Later layouts only store the new height. The existing gradient keeps the old height
		// until resetSeries runs again.
		mLastHeight = bottom - top;

		if (initDraw) {
			resetSeries();
		}
	}

	private void init() {
		mRes = getResources();

		mGestureDetector = new GestureDetector(getContext(), new PlotGestureListener());
		mScroller = new OverScroller(getContext());

		// Colors are read before basicSetup because its paints and the range label mapping use
		// them.
		initColors();

		basicSetup();
	}

	private void initColors() {
		mMainBlueColor = mRes.getColor(R.color.main_blue);
		mOverLimitColor = mRes.getColor(R.color.over_limit_graph);
		mMainRedColor = mRes.getColor(R.color.main_red);
	}

	private void basicSetup() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		// Remove border
		setBorderStyle(BorderStyle.NONE, null, null);

		// Let the graph fill the whole plot
		getGraphWidget().setSize(new SizeMetrics(0f, SizeLayoutType.FILL, 0f, SizeLayoutType.FILL));

		// Set the plot position
		getGraphWidget().position(0, XLayoutStyle.ABSOLUTE_FROM_LEFT, 0, YLayoutStyle.ABSOLUTE_FROM_TOP, AnchorPosition.LEFT_TOP);

		// Setup range & domain lines color
		Paint domainsPaint = new Paint();
		domainsPaint.setColor(mMainBlueColor);
		domainsPaint.setStrokeWidth(TypeUtil.convertDpiToPixels(getContext(), 1));
		// Domain grid lines are dashed 1dp on, 2dp off.
		domainsPaint.setPathEffect(new DashPathEffect(new float[] { TypeUtil.convertDpiToPixels(getContext(), 1), TypeUtil.convertDpiToPixels(getContext(), 2) }, 0));
		getGraphWidget().setDomainGridLinePaint(domainsPaint);
		getGraphWidget().setDomainSubGridLinePaint(domainsPaint);
		getGraphWidget().getDomainOriginLinePaint().setColor(Color.TRANSPARENT);

		Paint rangesPaint = new Paint();
		rangesPaint.setColor(mMainBlueColor);
		rangesPaint.setStrokeWidth(TypeUtil.convertDpiToPixels(getContext(), .5));
		getGraphWidget().setRangeGridLinePaint(rangesPaint);
		getGraphWidget().setRangeSubGridLinePaint(rangesPaint);

		// Setup range & domain labels paint
		Paint rangesLabelPaint = new Paint();
		rangesLabelPaint.setColor(mMainBlueColor);
		rangesLabelPaint.setTypeface(TypefaceUtil.getTypeface(getContext(), TypefaceEnum.IDEALIST_SANS_OTF));
		rangesLabelPaint.setTextSize(TypeUtil.convertDpiToPixels(getContext(), 16));
		rangesLabelPaint.setAntiAlias(true);
		rangesLabelPaint.setTextAlign(Paint.Align.LEFT);
		getGraphWidget().setRangeLabelPaint(rangesLabelPaint);

		Paint domainLabelPaint = new Paint();
		domainLabelPaint.setColor(Color.WHITE);
		domainLabelPaint.setTypeface(TypefaceUtil.getTypeface(getContext(), TypefaceEnum.IDEALIST_SANS_OTF));
		domainLabelPaint.setTextSize(TypeUtil.convertDpiToPixels(getContext(), 12));
		domainLabelPaint.setAntiAlias(true);
		getGraphWidget().setDomainLabelPaint(domainLabelPaint);

		// Remove legend, Title, range & domain labels
		getLayoutManager().remove(getLegendWidget());
		getLayoutManager().remove(getTitleWidget());
		getLayoutManager().remove(getRangeLabelWidget());
		getLayoutManager().remove(getDomainLabelWidget());

		// Shift range labels to the left
		getGraphWidget().setRangeLabelHorizontalOffset(-TypeUtil.convertDpiToPixels(getContext(), 5));

		// Range values are only formatted, never parsed, so parseObject returns null. Each label's
		// text comes from GraphFragment.getBACFormatted.
		setRangeValueFormat(new Format() {

			@Override
			public StringBuffer format(Object object, StringBuffer buffer, FieldPosition field) {
				double number = ((Number) object).doubleValue();
				String str = GraphFragment.getBACFormatted(number);
				return new StringBuffer(str);
			}

			@Override
			public Object parseObject(String string, ParsePosition position) {
				return null;
			}

		});

		setDomainValueFormat(new Format() {
			// One Calendar is reused for every domain label. Each X value is treated as epoch
			// milliseconds and printed as a time without seconds.
			Calendar cal = Calendar.getInstance();

			@Override
			public StringBuffer format(Object object, StringBuffer buffer, FieldPosition field) {
				long dateLong = (((Number) object).longValue());
				cal.setTimeInMillis(dateLong);

				String date = TimeUtil.getFormatedDate(cal, TimeUtil.DATE_PATTERN_TIME_ONLY_NO_SECONDS);
				buffer.append(date);
				return buffer;
			}

			@Override
			public Object parseObject(String string, ParsePosition position) {
				return null;
			}
		});

		// Change range labels that are above legal limit to red
		getGraphWidget().setRangeLabelPaintMap(new Mapping<Paint, Number>() {
			private Paint customPaint = new Paint();
			{
				this.customPaint.setColor(mMainRedColor);
				this.customPaint.setTypeface(TypefaceUtil.getTypeface(getContext(), TypefaceEnum.IDEALIST_SANS_OTF));
				this.customPaint.setTextSize(TypeUtil.convertDpiToPixels(getContext(), 16));
				this.customPaint.setAntiAlias(true);
				this.customPaint.setTextAlign(Paint.Align.LEFT);
			}

			@Override
			public Paint get(Number key) {
				// Values at or above LEGAL_LIMIT get the red paint. For all others null is
				// returned, leaving them to the blue range label paint set above.
				if (key.doubleValue() >= LEGAL_LIMIT) {
					return customPaint;
				}

				return null;
			}
		});

		setDomainTicks();
	}

	/**
	 * The calculator has to be set before a layout gives this view a height, since resetSeries
	 * reads mCalculator once mLastHeight is positive.
	 */
	public void setCalculator(MVPCalculator calculator) {
		mCalculator = calculator;

		resetSeries();
	}

	public void resetSeries() {
		if (mLastHeight > 0) {
			resetGraphSeries();
			resetCurrPositionSeries();
			resetRangeTicks();

			// Series and range ticks are rebuilt first. calculateMinMaxVals then refreshes the
			// plot's computed extents from the new series, which getPlotXDiff and the scroll
			// mapping rely on, before the window is set.
			calculateMinMaxVals();

			setBasicDomainBoundaries();
			clampToDomainBoundaries();
		}
	}

	private void setBasicDomainBoundaries() {
		final String TAG = PathUtil.buildPath(BASIC_TAG, "setBasicDomainBoundaries");

		long start = 0;
		long end = 0;

		// The window runs from the drinking start to the calculator's max X only when the series
		// has points and the start is not -1. Otherwise it is the 12 hours ending now.
		if (mGraphSeries != null && mGraphSeries.size() > 0) {
			long drinkingTime = mCalculator.getStartDrinkingTime();
			if (drinkingTime == -1) {
				end = System.currentTimeMillis();
				// 12 hours
				start = end - 43200000L;
			} else {
				start = drinkingTime;
				end = mCalculator.getMaxX();
			}
		} else {
			end = System.currentTimeMillis();
			// 12 hours
			start = end - 43200000L;
		}

		LogUtil.log(Log.INFO, TAG, String.format("start: %s, end: %s", TimeUtil.getFormatedDate(start, TimeUtil.DATE_PATTERN_FULL_DATE), TimeUtil.getFormatedDate(end, TimeUtil.DATE_PATTERN_FULL_DATE)));

		mDomBoundary = new DomainBoundary(start, end);
	}

	/**
	 * Applies the current window as fixed plot bounds and notifies the listener on every call,
	 * including each scroll and fling step.
	 */
	private void clampToDomainBoundaries() {
		// The range is pinned from 0 to getMaxY, the same height the marker line reaches.
		setRangeBoundaries(0, getMaxY(), BoundaryMode.FIXED);
		setDomainBoundaries(mDomBoundary.getStart(), mDomBoundary.getEnd(), BoundaryMode.FIXED);
		redraw();

		if (mOnDomainBoundaryChangeListener != null) {
			mOnDomainBoundaryChangeListener.onDomainBoundaryChange(mDomBoundary.getStart(), mDomBoundary.getEnd());
		}
	}

	private void resetGraphSeries() {
		final String TAG = PathUtil.buildPath(BASIC_TAG, "resetGraphSeries");

		if (mGraphSeries != null) {
			removeSeries(mGraphSeries);
		}

		mGraphSeries = mCalculator.getGraphXYSeries();

		// The vertical gradient runs from 0 to mLastHeight pixels. With a height of 300, the
		// over-limit color holds down to 90px, blends to blue by 210px, then blends to white at
		// the bottom.
		int[] colors = new int[] { mOverLimitColor, mMainBlueColor, Color.WHITE };
		float[] positions = new float[] { .30f, .70f, 1.f };
		LogUtil.log(Log.INFO, TAG, String.format("last height: %s", mLastHeight));
		Paint linePaint = new Paint();
		linePaint.setAlpha(128);
		linePaint.setShader(new LinearGradient(0, 0, 0, mLastHeight, colors, positions, Shader.TileMode.MIRROR));

		// Zero colors make the line and vertices invisible, so only the fill paint set next shows.
		LineAndPointFormatter formatter = new LineAndPointFormatter(0, 0, 0, null);
		formatter.setFillPaint(linePaint);

		addSeries(mGraphSeries, formatter);
	}

	private void resetCurrPositionSeries() {
		if (mCurrPosSeries != null) {
			removeSeries(mCurrPosSeries);
		}

		long currXValue = System.currentTimeMillis();

		// Two points at the same X (now), from 0 to getMaxY, form a vertical line.
		Number[] xCurrPosValues = new Number[] { currXValue, currXValue };
		Number[] yCurrPosValues = new Number[] { 0, getMaxY() };
		mCurrPosSeries = new SimpleXYSeries(Arrays.asList(xCurrPosValues), Arrays.asList(yCurrPosValues), "Curr position");

		LineAndPointFormatter currPosSeriesFormat = new LineAndPointFormatter(mRes.getColor(R.color.main_green), 0, 0, null);

		addSeries(mCurrPosSeries, currPosSeriesFormat);
	}

	public void externalResetCurrPositionSeries() {
		// Does nothing until resetSeries has built the marker at least once. After that it moves
		// the marker to the current time and redraws.
		if (mCurrPosSeries != null) {
			resetCurrPositionSeries();
			redraw();
		}
	}

	private void resetRangeTicks() {
		setTicksPerRangeLabel(1);
		// Five steps per range. A getMaxY of 0.1 gives labels at 0, 0.02, 0.04 and so on up to
		// 0.1, because every tick gets a label.
		setRangeStep(XYStepMode.INCREMENT_BY_VAL, getMaxY() / 5d);
	}

	private void setDomainTicks() {
		// Domain ticks are spaced in pixels, so label density on screen stays the same however
		// long the window is.
		setDomainStep(XYStepMode.INCREMENT_BY_PIXELS, TypeUtil.convertDpiToPixels(getContext(), 40));
	}

	private double getMaxY() {
		// The top is raised to 0.1 only when the calculator's maximum is below LEGAL_LIMIT. For
		// example, 0.05 gives 0.1, 0.09 stays 0.09 and 0.15 stays 0.15.
		return (mCalculator.getMaxY() >= LEGAL_LIMIT) ? mCalculator.getMaxY() : 0.1;
	}

	private long getPlotXDiff() {
		// Width of the plot's computed X extent, in milliseconds.
		return (getCalculatedMaxX().longValue() - getCalculatedMinX().longValue());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The GestureDetector sees every event first. Because onDown returns true, the view keeps
		// receiving the rest of the gesture.
		boolean handled = mGestureDetector.onTouchEvent(event);
		return handled || super.onTouchEvent(event);
	}

	private void doScroll(long dx) {
		final String TAG = PathUtil.buildPath(BASIC_TAG, "doScroll");

		// dx is in milliseconds. Both ends move by the same amount, so the window keeps its width.
		long start = mDomBoundary.getStart() + dx;
		long end = mDomBoundary.getEnd() + dx;

		mDomBoundary.setStart(start);
		mDomBoundary.setEnd(end);

		clampToDomainBoundaries();

		ViewCompat.postInvalidateOnAnimation(this);
	}

	public void doFling(int velocityX) {
		final String TAG = PathUtil.buildPath(BASIC_TAG, "doFling");

		// Maps the window start to a pixel offset on the scroll surface. On an 800px surface, a
		// window starting 6h into a 24h extent gives a startX of 200.
		int startX = (int) (computeScrollSurfaceWidth() * (mDomBoundary.getStart() - getCalculatedMinX().longValue()) / getPlotXDiff());

		mScroller.forceFinished(true);
		// X may run from 0 to the surface width minus the view width, so the window can travel to
		// the surface's far end. Y is held between 0 and 1 and is not read back.
		mScroller.fling(startX, 1, velocityX, velocityX, 0, computeScrollSurfaceWidth() - getWidth(), 0, 1);

		ViewCompat.postInvalidateOnAnimation(this);
	}

	@Override
	public void computeScroll() {
		super.computeScroll();

		if (mScroller.computeScrollOffset()) {
			int currXpos = mScroller.getCurrX();
			// Inverse of the mapping in doFling: pixel 200 on an 800px surface over a 24h extent
			// gives min X plus 6h. The width is read before setStart, so the window keeps its
			// size.
			long currXValue = getCalculatedMinX().longValue() + getPlotXDiff() * currXpos / computeScrollSurfaceWidth();

			long currWidth = mDomBoundary.width();

			mDomBoundary.setStart(currXValue);
			mDomBoundary.setEnd(currXValue + currWidth);

			clampToDomainBoundaries();

			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	private int computeScrollSurfaceWidth() {
		// View width scaled by how many windows fit in the extent. A 400px view with a 24h extent
		// and a 12h window gives 800px.
		return (int) ((getWidth() * ((float) getPlotXDiff() / mDomBoundary.width())));
	}

	private long getScrollDistance(int dxInPixels) {
		// Converts pixels to milliseconds over the computed extent. 100px on a 400px view with a
		// 1h extent gives 900000 ms.
		return dxInPixels * getPlotXDiff() / getWidth();
	}

	public void setOnDomainBoundaryChangeListener(OnDomainBoundaryChangeListener onDomainBoundaryChangeListener) {
		mOnDomainBoundaryChangeListener = onDomainBoundaryChangeListener;
	}

	private class DomainBoundary {
		private long start;
		private long end;

		private DomainBoundary(long start, long end) {
			this.start = start;
			this.end = end;
		}

		public long getStart() {
			return start;
		}

		public void setStart(long start) {
			this.start = start;
		}

		public long getEnd() {
			return end;
		}

		public void setEnd(long end) {
			this.end = end;
		}

		public long width() {
			return end - start;
		}
	}

	private class PlotGestureListener extends GestureDetector.SimpleOnGestureListener {
		private final String CLASS_TAG = PlotGestureListener.class.getName();

		@Override
		public boolean onDown(MotionEvent e) {
			final String TAG = PathUtil.buildPath(CLASS_TAG, "onDown");
			LogUtil.log(Log.INFO, TAG, "is called");

			// A touch stops any running fling, so a drag continues from wherever the window has
			// stopped.
			mScroller.forceFinished(true);

			ViewCompat.postInvalidateOnAnimation(MVPPlot.this);

			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			final String TAG = PathUtil.buildPath(CLASS_TAG, "onScroll");

			LogUtil.log(Log.INFO, TAG, String.format("distanceX: %s, distanceY: %s", distanceX, distanceY));

			// distanceX is the previous X minus the current X. Dragging left gives a positive
			// value and moves the window later in time.
			doScroll(getScrollDistance((int) distanceX));

			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			final String TAG = PathUtil.buildPath(CLASS_TAG, "onFling");

			LogUtil.log(Log.INFO, TAG, String.format("velocityX: %s, velocityY: %s", velocityX, velocityY));

			// Negated because the scroller's X grows as the window moves later, which is the
			// opposite of the finger's direction.
			doFling((int) -velocityX);

			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Returns to the default window without rebuilding any series.
			setBasicDomainBoundaries();
			clampToDomainBoundaries();
			return true;
		}
	}

	public interface OnDomainBoundaryChangeListener {
		public void onDomainBoundaryChange(long start, long end);
	}
}
