/*
 * Draws a radar screen of filled and stroked rings, axis and diagonal lines, a scan bitmap and
 * icons for found points. onMeasure fixes all geometry once from the first measured size, and
 * onDraw paints from it. While searching is set, each frame turns the scan image 3 more degrees
 * and calls invalidate, so drawing repeats until setSearching(false). Dots build up as "x/y"
 * strings, one random position per frame, until there are pointCount of them.
 */
package cyvirix.neonmusicplayer.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cyvirix.neonplayer.neonmusicplayer.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@SuppressLint("DrawAllocation")
public class RadarView extends View {//雷达扫描

	private Context context;
	
	private boolean searching = false;
	
	private int angle = 0;
	
	public List<String> dots = new ArrayList<String>();//用户坐标集
	//用户总数
	public int pointCount = 0;

	int radius;

	int padding;

	int centerX;

	int centerY;

	int ringStep;

	private Bitmap scanBitmap;

	private Bitmap defaultPointBitmap;

	private Bitmap lightPointBitmap;

	private int viewWidth, viewHeight; // view宽高

	private Random random = new Random();
	
	private Paint paint = new Paint();

	public RadarView(Context context, AttributeSet attrs) {//初始化Canvas
		super(context, attrs);
		this.context = context;
		// Each icon is decoded once here and reused on every frame.
		defaultPointBitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(
				this.context.getResources(),
                R.drawable.set_radar_default_point_ico));
        lightPointBitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(
                this.context.getResources(),
                R.drawable.set_radar_light_point_ico));

	}
	
	/**
	 * 根据测量模式确定尺寸：AT_MOST取较小值，UNSPECIFIED取默认值，其余取所设尺寸
	 */
	private static int measureSize(int measureSpec, int defaultSize) {
		int result;
		int specSize = MeasureSpec.getSize(measureSpec);
		switch (MeasureSpec.getMode(measureSpec)) {
		case MeasureSpec.AT_MOST:
			result = Math.min(specSize, defaultSize);
			break;
		case MeasureSpec.UNSPECIFIED:
			result = defaultSize;
			break;
		case MeasureSpec.EXACTLY:
		default:
			result = specSize;
			break;
		}
		return result;
	}
	
    @Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		
		//背景
		paint.setColor(0xffb8dcfc);
		// The pale disc spans the full width, and the darker disc of radius 4 * ringStep covers
		// the scan area inside it.
		canvas.drawCircle(centerX, centerY, radius, paint);
		paint.setColor(0xff3278b4);
		canvas.drawCircle(centerX, centerY, ringStep * 4, paint);
		//// 第二步，绘制雷达系统直线与圆环
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xff31c9f2);
		
		canvas.drawCircle(centerX, centerY, ringStep * 3, paint);
		canvas.drawCircle(centerX, centerY, ringStep * 2, paint);
		canvas.drawCircle(centerX, centerY, ringStep * 1, paint);

		// Both axes stop padding / 2 short of the view's edges.
		canvas.drawLine(padding / 2, centerY, viewWidth - padding / 2, centerY, paint);
		canvas.drawLine(centerX, viewHeight - padding / 2, centerX, padding / 2, paint);
		double radians;
		radians = Math.toRadians(45);
		// The two diagonals cross the centre and end on the outer ring, at 45 to 225 degrees and
		// 135 to 315 degrees.
		canvas.drawLine(
				(int) (centerX + ringStep * 4 * Math.cos(radians)),
				(int) (centerY + ringStep * 4 * Math.sin(radians)),
                (int) (centerX + ringStep * 4 * Math.cos(Math.toRadians(225))),
                (int) (centerY + ringStep * 4 * Math.sin(Math.toRadians(225))), paint);
		canvas.drawLine(
				(int) (centerX + ringStep * 4 * Math.cos(Math.toRadians(135))),
				(int) (centerY + ringStep * 4 * Math.sin(Math.toRadians(135))),
                (int) (centerX + ringStep * 4 * Math.cos(Math.toRadians(315))),
                (int) (centerY + ringStep * 4 * Math.sin(Math.toRadians(315))), paint);

		//// 第三步，绘制扫描点。
		canvas.save();//保存信息

		if (searching) {
			canvas.rotate(angle, centerX, centerY);
			canvas.drawBitmap(scanBitmap, centerX - scanBitmap.getWidth() / 2, centerY-scanBitmap.getHeight() / 2, null);
            // The angle grows by 3 for each frame, so the sweep speed follows the frame rate.
            angle += 3;
		} else {
			canvas.drawBitmap(scanBitmap, centerX - scanBitmap.getWidth() / 2, centerY - scanBitmap.getHeight() / 2, null);
		}

		canvas.restore();
		
		if (pointCount > 0) {
			// 随机产生坐标
			if (pointCount > dots.size()) {
                // Each coordinate falls in [ringStep, 7 * ringStep) and places the icon's top-left
                // corner; with width 400, ringStep is 45, so the range is 45 to 359.
                int maxR = ringStep * 6;
                int y = ringStep + random.nextInt(maxR);
                int x = ringStep + random.nextInt(maxR);
                dots.add(x + "/" + y);
			}

			for (int i = 0; i < dots.size(); i++) {
				String[] location = dots.get(i).split("/");
				canvas.drawBitmap(
                        i < dots.size() - 3 ? defaultPointBitmap : lightPointBitmap,
                        Integer.parseInt(location[0]),
                        Integer.parseInt(location[1]), null);
			}
		}
		if (searching) {
			invalidate();
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 初始化相关数据
		if (viewWidth == 0 || viewHeight == 0) {
			int defaultWidth = getSuggestedMinimumWidth();
			int defaultHeight = getSuggestedMinimumHeight();

			viewWidth = measureSize(widthMeasureSpec, defaultWidth);
			viewHeight = measureSize(heightMeasureSpec, defaultHeight);

			Bitmap tempScanBitmap = BitmapFactory.decodeResource(
                    this.context.getResources(),
					R.drawable.set_radar_scan_img);
            // Padding is a tenth of the width, and the scan bitmap is scaled to a square of side
            // width - padding.
            padding = viewWidth / 10;
			scanBitmap = Bitmap.createScaledBitmap(tempScanBitmap, viewWidth - padding,
					viewWidth - padding, false);

			centerX = viewWidth / 2;
			centerY = viewHeight / 2;
			radius = viewWidth / 2;
			// Dividing the scan diameter by 8 makes four ring steps equal the scan radius; width
			// 400 gives 360 / 8 = 45, so the outer ring has radius 180.
			ringStep = (viewWidth - padding) / 4 / 2;
		}
	}

	public void setSearching(boolean searching) {
		this.searching = searching;
		// The invalidate triggers a redraw, which starts the animation loop when searching is
		// true.
		invalidate();
	}
}
