/*
 * Plots the public values list as a line graph, scaling each value against totalValue. onDraw
 * spreads the values across the width after a left margin and maps each one to a height under
 * marginTop. It then joins neighbouring points with straight segments or cubic Bézier curves, and
 * draws a dot on each point. Width, height, the left margin and the default baseline are taken
 * only on the first onSizeChanged. Any exception from missing or empty data is caught, so that
 * stage is skipped and the view stays blank.
 */
package cyvirix.neonmusicplayer.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import cyvirix.neonplayer.neonmusicplayer.R;

import java.util.ArrayList;

public class LineGraphicView extends View {
    public int unusedCount;
	public int totalValue; //总值
	private int marginLeft;
	public ArrayList<Double> values; //通过设置values的值进一步计算坐标点的位置（二者地位等同）
	private LineStyle style = LineStyle.Curve; //折线风格
	private int baseHeight = 0; //直线柱状高/坐标点Y轴向可移动最大距离（即基线）
	private int viewWidth, viewHeight;
	private boolean firstLayout = true;
	private int marginTop = 20;
	private int marginBottom = 40;
	private Paint paint;
	private Context context;
	private Resources resources;
    
    /**
     * Rebuilt on every onDraw from values and xCoords, and null when values is empty.
     */
    public Point[]points; // Values的值导致坐标点的变化直接影响绘图，所以设为共有
    
    private ArrayList<Integer> xCoords = new ArrayList<Integer>();

	public LineGraphicView(Context context, AttributeSet attrs) {//构造函数，必须
		super(context, attrs);

		this.context = context;
		resources = context.getResources();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        metrics = new DisplayMetrics();
                WindowManager wm = (WindowManager) context
                        .getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(metrics);
            
	}

    private DisplayMetrics metrics;

    private int dpToPx(float dp) {
        return (int) (dp * metrics.density);
    }
    
	/**
	 * 画线
	 */
	private void drawLines(Canvas canvas) {
		try {
			Point last = new Point();
			Point cur = new Point();
			// Each pass joins point i to point i+1, so n points give n-1 segments; a null points
			// array throws here and is caught below.
			for (int i = 0; i < points.length - 1 ; i++) {
				cur = points[i];
				last = points[i + 1];
				canvas.drawLine(cur.x, cur.y, last.x, last.y, paint);
            }
        } catch (Exception ignored) {
        }
	}
	
	/**
	 * obtain a set of point
	 */
	private Point[] getPoints() {
		if (values.size() == 0) {
			return null;
		}
		Point[] result = new Point[values.size()];
			for (int i = 0 ; i < values.size() ; i++) {
				// A value equal to totalValue lands at marginTop and zero lands on the baseline;
				// for example, with marginTop 20, baseHeight 200, total 100 and value 25, y = 20 +
				// 200 - 50 = 170.
				result[i] = new Point(xCoords.get(i), marginTop + baseHeight - (int) (baseHeight * (values.get(i) / totalValue)));
			}
		return result;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int i;
		paint.setColor(resources.getColor(R.color.eq_ling_bg));
		int n;
		try{
			xCoords.clear();
			// The step uses integer division and starts at marginLeft; for example, width 330,
			// marginLeft 30 and 3 values give x = 30, 130, 230, so the last point stays short of
			// the right edge.
			for (n = 0;n<values.size();n++) {
				xCoords.add(marginLeft + (viewWidth - marginLeft) / 
						values.size() * n);
			}
		} catch(Exception ignored){}
		
		try{
			points = getPoints();
		} catch(Exception ignored) {}
		
		paint.setColor(resources.getColor(R.color.def_reached_color));
		paint.setStrokeWidth(dpToPx(2.5f));
		paint.setStyle(Paint.Style.STROKE);
		
		if (style == LineStyle.Curve) {//贝塞尔曲线风格
			try{
				Point last = new Point();
				Point cur = new Point();
				
				for (i = 0; i < points.length - 1; i++) {
					cur = points[i];
					last = points[i + 1];
					// Both control points sit on the midpoint x and keep their own end's y, so
					// each curve leaves and enters its points level.
					int med = (cur.x + last.x) / 2;
					Point p1 = new Point();
					Point p2 = new Point();
					p1.y = cur.y;
					p1.x = med;
					p2.y = last.y;
					p2.x = med;
					Path path = new Path();
					path.moveTo(cur.x, cur.y);
					path.cubicTo(p1.x, p1.y, p2.x, p2.y, last.x, last.y);
					
					canvas.drawPath(path, paint);
				}
			}catch (Exception ignored) {}

		} else {
			drawLines(canvas);
		}
		paint.setStyle(Paint.Style.FILL);
		//描点
		try {
			// The dot radius is 5 raw pixels and is not scaled by density.
			for (i = 0; i < points.length; i++)
				canvas.drawCircle(points[i].x, points[i].y, 5, paint);
		} catch (Exception ignored) {}
		
	}

	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		// Later size changes are ignored, so all geometry keeps the first measured size.
		if(firstLayout) {
			viewHeight = getHeight();
			viewWidth = getWidth();
			// A baseHeight set through setBheight before the first layout is kept; otherwise the
			// baseline sits marginBottom above the view's bottom.
			if (baseHeight == 0) {
				baseHeight = viewHeight - marginBottom;
			}
			marginLeft = dpToPx(30f); // 实现左对齐
		firstLayout = false;
		}
	}

	public void setBheight(int bheight) {
		baseHeight = bheight;
	}
	public void setMarginb(int value) {
		marginBottom = value;
	}
	public void setMargint(int value) {
		marginTop = value;
	}
	
	public void setMstyle(LineStyle mychar) {
		style = mychar;
	}
	
	public void setPjvalue(int pjvalue) {}

	public void setTotalvalue(int tvalue) {
		totalValue = tvalue;
	}

	enum LineStyle {
		Line,Curve //二者可选其一：直线风格or贝塞尔曲线风格
	}
}
