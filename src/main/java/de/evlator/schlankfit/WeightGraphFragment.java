/*
 * Draws all stored weights as a line over time and shows a fixed window 30.25 days wide.
 * Horizontal drags scroll this window between the first and last entries. Dates are seconds since
 * the epoch. currentMaxX is the window's right edge, kept between fullMinX and fullMaxX. The
 * plot's tag carries the label TextView, and updateLabel writes the shown date span into it after
 * setup and after each scroll. Both the axis formatter and the label reuse the static
 * Weight.calendar.
 */
package de.evlator.schlankfit;

import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidplot.Plot;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.androidplot.xy.XYStepMode;

import de.evlator.schlankfit.data.Entity;
import de.evlator.schlankfit.data.Weight;
import de.evlator.schlankfit.model.WeightManager;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Calendar;

public class WeightGraphFragment extends Fragment implements
		OnTouchListener {

	/**
	 * Indexed by Calendar.MONTH, which counts from 0 for January.
	 */
	private static final String[] arrStrMonth = {"Januar", "Februar", "März", "April", "Mai", "Juni", "Juli", "August", "September", "Oktober", "November", "Dezember"};
	
	private VelocityTracker aVelocityTracker;
	private PointF aPoint = new PointF();
	/**
	 * These three fields are window right edges in seconds: the lowest allowed, the current one
	 * and the highest allowed.
	 */
	private float fullMinX;
	private float currentMaxX;
	private float fullMaxX;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_weight_graph,
				container, false);
		final XYPlot plot = (XYPlot) rootView.findViewById(R.id.graph);
		// The range label travels as the plot's tag, so updateLabel can find it from the view
		// passed to onTouch.
		plot.setTag(rootView.findViewById(R.id.graph_range_label));
		final Entity<Weight>[] weights = WeightManager.getWeights();
		final ArrayList<Float> range = new ArrayList<Float>();
		final ArrayList<Integer> domain = new ArrayList<Integer>();
		
		float minRange = Float.NaN;
		float maxRange = Float.NaN;

		for (final Entity<Weight> weight : weights) {
			float v = ((Weight) weight).getWeight();
			if(minRange != Float.NaN) {
				minRange = Math.min(minRange, v);
				maxRange = Math.max(maxRange, v);
			}
			range.add(v);
			domain.add(((Weight) weight).getIntDate());
		}

		// Domain and range lists are filled in the same loop, so index i pairs the date and weight
		// of one entry.
		final XYSeries series = new SimpleXYSeries(domain, range, "Series");

		final LineAndPointFormatter seriesFormat = new LineAndPointFormatter();
		seriesFormat.configure(getActivity(), R.xml.line_point_formatter);

		plot.addSeries(series, seriesFormat);

		plot.setDrawRangeOriginEnabled(false);
		// One domain tick per day (86400 seconds). Three ticks per label, set below, puts a
		// day-of-month label on every third day.
		plot.setDomainStep(XYStepMode.INCREMENT_BY_VAL, 86400);
	
		plot.setDomainValueFormat(new Format() {
			private static final long serialVersionUID = 1L;

			@Override
			public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
				// Domain values are seconds, so they are multiplied by 1000 for the calendar's
				// milliseconds.
				Weight.calendar.setTimeInMillis(((Number) obj).intValue() * 1000L);
				return new StringBuffer(String.format("%02d", Weight.calendar.get(Calendar.DAY_OF_MONTH)));
			}
			
			@Override
			public Object parseObject(String source, ParsePosition pos) {
				return null;
			}
		});
		
		plot.setRangeStep(XYStepMode.SUBDIVIDE, 3);
		plot.setRangeValueFormat(new DecimalFormat("#.0 kg"));
		plot.setBorderStyle(Plot.BorderStyle.NONE, 0f, 0f);

		plot.getGraphWidget().getDomainSubGridLinePaint().setColor(Color.BLUE);
		plot.getGraphWidget().getBackgroundPaint().setColor(Color.TRANSPARENT);
		
		plot.getGraphWidget().getGridBackgroundPaint().setColor(Color.TRANSPARENT);
		plot.getGraphWidget().setRangeAxisPosition(false, false, 5, "   ");

		plot.getGraphWidget().getRangeGridLinePaint().setColor(Color.TRANSPARENT);
		plot.getGraphWidget().getDomainSubGridLinePaint().setColor(Color.TRANSPARENT);
		
		plot.setTicksPerDomainLabel(3);
		plot.redraw();
		
		// Without weights the plot has no bounds to read: the log opens empty.
		if (weights.length == 0) {
			return rootView;
		}
		plot.calculateMinMaxVals();
		// The right edge sits six hours past the last entry, so the newest point is not drawn on
		// the border.
		currentMaxX = fullMaxX = plot.getCalculatedMaxX().floatValue() + 6*3600;
		// fullMinX is the lowest right edge for the window. Take a window W of 30.25 days. If the
		// data spans less than W, min() picks fullMaxX - W, and adding W gives fullMaxX, so no
		// scrolling is possible. Otherwise it is minX + W, so the left edge can reach the first
		// entry.
		fullMinX = Math.min(plot.getCalculatedMinX().floatValue(), fullMaxX - 30.25f*86400f)+30.25f*86400f;
		
		plot.setDomainBoundaries(fullMaxX - 30.25f*86400f, currentMaxX = fullMaxX, BoundaryMode.FIXED);
		plot.setRangeBoundaries(plot.getCalculatedMinY().floatValue(), plot.getCalculatedMaxY().floatValue(), BoundaryMode.FIXED);
				
		plot.redraw();
		
		updateLabel(plot);
		
		plot.setOnTouchListener(this);

		return rootView;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if( aVelocityTracker == null ){
		    aVelocityTracker = VelocityTracker.obtain();
		}
		
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			aPoint.set(event.getX(), event.getY());
			break;

		case MotionEvent.ACTION_MOVE:
			// deltaX is the previous x minus the new x, so moving the finger left gives a positive
			// value and scrolls toward later dates.
			scrollBy(v, aPoint.x-event.getX());
			aPoint.set(event.getX(), event.getY());
			break;
			
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if( aVelocityTracker != null ){
			    aVelocityTracker.recycle();
			    aVelocityTracker = null;
			}
			break;
		}
		// Returning true consumes ACTION_DOWN, so the plot keeps receiving the ACTION_MOVE events
		// that drive scrolling.
		return true;
	}

	private void scrollBy(View view, float deltaX) {
		final XYPlot plot = (XYPlot) view;
		// the grid width covers the visible domain span, so pixels map linearly to seconds
		float nextMaxX =  currentMaxX + deltaX/plot.getGraphWidget().getGridRect().width()*30.25f*86400f;
		// Clamps the new right edge between fullMinX and fullMaxX.
		nextMaxX = Math.max(fullMinX, Math.min(fullMaxX, nextMaxX));
		
		// When the clamp leaves the edge unchanged, there is no redraw or label update.
		if(nextMaxX != currentMaxX) {
			currentMaxX = nextMaxX;
			plot.setDomainBoundaries(currentMaxX - 30.25f*86400f, currentMaxX, BoundaryMode.FIXED);
			plot.redraw();
			updateLabel(view);
		}
	}
	
	private void updateLabel(View view) {
		final Object tag = view.getTag();
		
		if(tag instanceof TextView) {
			final StringBuilder sb = new StringBuilder();
		
			Weight.calendar.setTimeInMillis((long)(currentMaxX * 1000));
			// The label spans from 30 calendar days before the right edge up to the right edge
			// itself.
			Weight.calendar.add(Calendar.DAY_OF_YEAR, -30);
			int month = Weight.calendar.get(Calendar.MONTH);
			int day = Weight.calendar.get(Calendar.DAY_OF_MONTH);
			
			sb.append(arrStrMonth[month]).append(' ').append(String.format("%02d", day)).append(" - ");
			Weight.calendar.add(Calendar.DAY_OF_YEAR, 30);
			month = Weight.calendar.get(Calendar.MONTH);
			day = Weight.calendar.get(Calendar.DAY_OF_MONTH);
			sb.append(arrStrMonth[month]).append(' ').append(String.format("%02d", day));
			((TextView)tag).setText(sb.toString());
		}
	}
}
