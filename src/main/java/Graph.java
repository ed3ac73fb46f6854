import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;

/**
*plot pairs of x,y-values on a surface
*/
public class Graph {
	/**
	 * Dirty flag: setters set it, drawImage clears it, and getImage renders only when it is set.
	 */
	boolean bupdate = false;
	boolean boverlay = false;
	boolean bxmajor = false, bxminor = false, bxlabels = false;
	boolean bymajor = false, byminor = false, bylabels = false;
	float[] data = { 0, 0 };
	float[] datao = { 0, 0 };
	float dmin = 0, dres = 0;
	float domin = 0, dores = 0;
	float xmin = 0, xmax = 0, xscale = 0;
	float ymin = 0, ymax = 0, yscale = 0;
	int width = 0, height = 0;
	String xunit = "", yunit = "";
	Color cbackg = Color.black;
	Color cgraph = Color.red;
	Color cgover = new Color(150,150,255);
	Color cmajor = Color.white;
	Color cminor = Color.darkGray;
	Color ctext = Color.white;
	Container con;
	Image image;
	
	public Graph(Container c) {
		con = c;
	}
	
	/**
	*returns the coordinate for a given datapoint
	*@param x
	*/
	public int getCoordinate(int x) {
		return getYCoordinate(getValue(x));
	}
	
	/**
	*returns the graph image (rerenders if necessary)
	*/
	public Image getImage() {
		if (bupdate)
			drawImage();
		return image;
	}
	
	/**
	*returns the x-value according to x-coordinate
	*@param x
	*/
	public float getXValue(int x) {
		// xscale is set only in drawImage, so this returns xmin before the first render.
		return xmin + x * xscale;
	}
	
	/**
	*returns the interpolated value for a given x-value
	*@return 0 if no resolution was given
	*@param x
	*/
	public float getValue(int x) {
		if (dres == 0)
			return 0;
		
		// f is a fractional data index. For example, dmin 0, dres 0.5 and x-value 1.25 give f 2.5,
		// halfway between data[2] and data[3].
		float f = (getXValue(x) - dmin) / dres;
		// Interpolation needs data[(int)f+1], so values outside the data, and the last point
		// itself, read as 0.
		if ((int)f < 0 || (int)f+1 > data.length-1)
			return 0;
		return data[(int)f] + (data[(int)f+1] - data[(int)f]) * (f - (int)f);
	}
	
	/**
	*stops overlaying the datapoints
	*note: you can reenable it by calling saveOverlay once again
	*/
	public void hideOverlay() {
		boverlay = false;
		bupdate = true;
	}
	
	/**
	*saves the current set of datapoints and overlays them with
	*an optionally different color to the next (new) set of data
	*/
	public void saveOverlay() {
		int dl = data.length;
		datao = new float[dl];
		System.arraycopy(data, 0, datao, 0, dl);
		domin = dmin;
		dores = dres;
		
		boverlay = true;
		bupdate = true;
	}
	
	/**
	*sets the colors of the graph
	*@param bkg - background color
	*@param grp - color of the graph itself
	*@param ovr - color of the overlay (to previous graph)
	*@param maj - color of the major grid (+ axis)
	*@param min - color of the minor grid (+ axis)
	*@param txt - color of labels
	*/
	public void setColors(Color bkg, Color grp, Color ovr, Color maj, Color min, Color txt) {
		cbackg = bkg;
		cgraph = grp;
		cgover = ovr;
		cmajor = maj;
		cminor = min;
		ctext = txt;
		bupdate = true;
	}
	
	/**
	*sets the datapoints of the graph
	*@param d - array of datapoints
	*@param min - minimum value for first dimension
	*@param res - resolution/section of first dimension
	*for x-axis: 20 min, 0.5 res = 20, 20.5, 21, 21.5 ...
	*/
	public void setData(float[] d, float min, float res) {
		int dl = d.length;
		data = new float[dl];
		// The array is copied so the caller may reuse or change its buffer.
		System.arraycopy(d, 0, data, 0, dl);
		dmin = min;
		dres = res;
		bupdate = true;
	}

	/**
	*sets the (requested) dimension for the graph
	*will become invalid if dimensions are below crucial size (36 pixels)
	*@param w - width
	*@param h - height
	*/
	public void setSize(int w, int h) {
		width = w;
		height = h;
		// The bottom 36 pixels are reserved for x labels, so a smaller height would leave no plot
		// area.
		if (w > 0 && h > 36) {
			image = con.createImage(w,h);
			bupdate = true;
		} else
			image = null;
	}
	
	/**
	*sets the x-axis part of the graph
	*@param fmin - minimum value for first dimension
	*@param fmax - maximum value for first dimension
	*set to min=max for auto-scroll
	*@param bmaj - enable major grid/axis
	*@param bmin - enable minor grid/axis
	*@param blab - enable labels/numbers
	*@param s - label for first dimension
	*/
	public void setXAxis(float fmin, float fmax, boolean bmaj, boolean bmin,
			boolean blab, String s) {
		xmin = fmin;
		xmax = fmax;
		bxmajor = bmaj;
		bxminor = bmin;
		bxlabels = blab;
		xunit = " "+s;
		bupdate = true;
	}
	
	/**
	*sets the y-axis part of the graph
	*@param fmin - minimum value for second dimension
	*@param fmax - maximum value for second dimension
	*set to min=max to scale up to the highest datapoint
	*@param bmaj - enable major grid/axis
	*@param bmin - enable minor grid/axis
	*@param blab - enable labels/numbers
	*@param s - label for second dimension
	*/
	public void setYAxis(float fmin, float fmax, boolean bmaj, boolean bmin,
			boolean blab, String s) {
		ymin = fmin;
		ymax = fmax;
		bymajor = bmaj;
		byminor = bmin;
		bylabels = blab;
		yunit = " "+s;
		bupdate = true;
	}
	
	//PRIVATE PART
	
	/*
	*render the image (line for every pixel)
	*/
	private void drawImage() {
		if (image == null)
			return;
		
		//declaration of variables
		bupdate = false;
		float xmajor = 1, xminor = 1, ymajor = 1, yminor = 1;
		int x, y1, y2;
		Graphics g = image.getGraphics();
		g.setColor(cbackg);
		g.fillRect(0, 0, width, height);
		
		//------
		//x-axis
		//------
		xscale = (xmin != xmax) ? ((xmax-xmin) / width) : dres;
		
		//------
		//y-axis
		//------
		if (ymin == ymax) {
			// The auto y-scale uses the largest value across the visible pixels, not the whole
			// data array.
			float max = getValue(0);
			for (x=1; x<width; x++)
				max = Math.max(max, getValue(x));
			yscale = (max - ymin) / (height - 36);
		} else
			yscale = (ymax - ymin) / (height - 36);
		
		//------
		//x-grid
		//------
		if (bxlabels || bxmajor || bxminor) {
			// Adding 2.3 aims for major lines about 200 pixels (10^2.3) apart, and the fraction
			// picks a step of 1, 2 or 5 times a power of ten. For example, xscale 0.02 gives
			// 0.601, so major is 2 and minor is 0.5.
			float xl = (float)(Math.log(xscale) / Math.log(10)) + 2.3f;
			float xli = (int)Math.floor(xl), xlf = (float)Math.pow(10,xli), xlr = xl - xli;
			if (xlr < 0.3) {
				xmajor = xlf; xminor = xlf*0.2f;
			} else if (xlr < 0.7) {
				xmajor = xlf*2; xminor = xlf*0.5f;
			} else {
				xmajor = xlf*5; xminor = xlf;
			}
		}
		
		//------
		//y-grid
		//------
		if (bylabels || bymajor || byminor) {
			float yl = (float)(Math.log(yscale) / Math.log(10)) + 2.3f;
			float yli = (int)Math.floor(yl), ylf = (float)Math.pow(10,yli), ylr = yl - yli;
			if (ylr < 0.3) {
				ymajor = ylf; yminor = ylf*0.2f;
			} else if (ylr < 0.7) {
				ymajor = ylf*2; yminor = ylf*0.5f;
			} else {
				ymajor = ylf*5; yminor = ylf;
			}
		}
		
		//----------
		//paint grid
		//----------
		//x-minor grid
		g.setColor(cminor);
		if (bxminor) {
			// IEEEremainder can be negative, so min is moved up to the first gridline at or above
			// xmin. For example, xmin 20 and step 50 give 50.
			float min = xmin - (float)Math.IEEEremainder(xmin, xminor);
			if (min < xmin)
				min += xminor;
			// max is the x-value at the right edge.
			float max = xmin + xscale * width;
			for (float f=min; f<max; f+=xminor)
				g.drawLine(getXCoordinate(f), 0, getXCoordinate(f), height-36);
		}
		
		//y-minor grid
		if (byminor) {
			float min = ymin - (float)Math.IEEEremainder(ymin, yminor);
			if (min < ymin)
				min += yminor;
			float max = ymin + yscale * (height - 36);
			for (float f=min; f<max; f+=yminor)
				g.drawLine(0, getYCoordinate(f), width-1, getYCoordinate(f));
		}
	
		//x-major grid & labels
		if (bxmajor || bxlabels) {
			float min = xmin - (float)Math.IEEEremainder(xmin, xmajor);
			if (min < xmin)
				min += xmajor;
			float max = xmin + xscale * width;
			if (bxlabels) {
				g.setColor(ctext);
				for (float f=min; f<max; f+=xmajor)
					g.drawString(""+f+xunit, getXCoordinate(f), height-20);
			}
			if (bxmajor) {
				g.setColor(cmajor);
				for (float f=min; f<max; f+=xmajor)
					g.drawLine(getXCoordinate(f), 0, getXCoordinate(f), height-36);
			}
		}
		//y-major grid & labels
		if (bymajor || bylabels) {
			float min = ymin - (float)Math.IEEEremainder(ymin, ymajor);
			if (min < ymin)
				min += ymajor;
			float max = ymin + yscale * (height - 36);
			if (bymajor) {
				g.setColor(cmajor);
				for (float f=min; f<max; f+=ymajor)
					g.drawLine(0, getYCoordinate(f), width-1, getYCoordinate(f));
			}
			if (bylabels) {
				g.setColor(ctext);
				for (float f=min; f<max; f+=ymajor)
					g.drawString(""+f+yunit, 0, getYCoordinate(f));
			}
		}
		
		//paint overlay (if needed)
		if (boverlay) {
			// The overlay keeps its own dmin and dres but shares the current axes.
			g.setColor(cgover);
			y1 = getOverlayCoordinate(0);
			for (x=1; x<width; x++) {
				y2 = getOverlayCoordinate(x);
				g.drawLine(x-1, y1, x, y2);
				y1 = y2;
			}
		}
		
		//paint the graph
		g.setColor(cgraph);
		// The graph is drawn last so it lies on top of the grid and overlay.
		y1 = getCoordinate(0);
		for (x=1; x<width; x++) {
			y2 = getCoordinate(x);
			g.drawLine(x-1, y1, x, y2);
			y1 = y2;
		}
	}
	
	/*
	*returns the coordinate for a given datapoint (overlay)
	*@param x
	*/
	private int getOverlayCoordinate(int x) {
		return getYCoordinate(getOverlayValue(x));
	}
	
	/**
	*returns the interpolated value for a given x-value (overlay)
	*@return 0 if no resolution was given
	*@param x
	*/
	private float getOverlayValue(int x) {
		if (dores == 0)
			return 0;
		
		float f = (getXValue(x) - domin) / dores;
		if ((int)f < 0 || (int)f+1 > datao.length-1)
			return 0;
		return datao[(int)f] +
				(datao[(int)f+1] - datao[(int)f]) * (f - (int)f);
	}
	
	/*
	*converts values to coordinates
	*/
	private int getXCoordinate(float x) {
		return (xscale == 0) ? 0 : Math.round((x - xmin) / xscale);
	}
	
	private int getYCoordinate(float y) {
		// y is flipped so that ymin lands on the bottom of the plot area, height-36. A zero scale
		// maps everything to 0.
		return (yscale == 0) ? 0 : Math.round((height - 36) - (y - ymin) / yscale);
	}
}
