/*
 * Captures mono 16-bit signed little-endian audio at 44100 Hz on a background thread. Each read is
 * converted to floats and cut to the largest power-of-two sample count. The samples go through
 * FFT.transform, and both the samples and the magnitudes are handed to two Graph objects. The
 * canvas paints the waveform graph on top and the spectrum graph below, plus a readout at the
 * mouse x position. A left click toggles capture, a right click opens a menu that rescales the
 * axes or saves and clears overlays, and closing the window exits.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.TargetDataLine;

/**
*audio input + display of timedomain + fourier transform
<br>requires a microphone
*/
public class FourierAnalyzer extends Frame implements ActionListener,
		ComponentListener, MouseListener, MouseMotionListener, WindowListener {
	/**
	 * With framesize 2 bytes per sample, each read asks for 8192 frames, or 16384 bytes.
	 */
	final int datalength = 8192;
	final int framesize = 2;
	final int samplingfreq = 44100;
	
	/**
	 * Written on the event thread and read by the capture loop, hence volatile.
	 */
	volatile boolean pause = false;
	/**
	 * -1 means no cursor, which hides the readout and markers.
	 */
	int xmouse = -1;
	
	AudioCanvas ac;
	// the thread that captures now; a replaced one ends after its current read
	volatile AudioThread audio;
	Dimension acSize;
	/**
	 * Offscreen buffer. It stays null until the canvas has a positive size, and paint does nothing
	 * until then.
	 */
	Image image;
	Graph waveform, frequency;
	
	PopupMenu popup;
	MenuItem mwdefault;
	MenuItem mw10, mw20, mw50;
	MenuItem madefault;
	MenuItem ma2, ma5, ma10;
	MenuItem mfdefault;
	MenuItem mf2000, mf5000, mf10000;
	MenuItem mosave;
	MenuItem moclear;
	
	public static void main(String[] args) {
		new FourierAnalyzer();
	}
	
	public FourierAnalyzer() {
		super("Fourier Analyzer");
		
		add(popup = new PopupMenu());
			popup.add(mwdefault = new MenuItem("Set Waveform to Default Timescale"));
			popup.add(mw10 = new MenuItem("Set Waveform to 10 ms"));
			popup.add(mw20 = new MenuItem("Set Waveform to 20 ms"));
			popup.add(mw50 = new MenuItem("Set Waveform to 50 ms"));
			popup.add(madefault = new MenuItem("Set Waveform to Default Amplitude"));
			popup.add(ma2 = new MenuItem("Set Waveform to 2x Amplitude"));
			popup.add(ma5 = new MenuItem("Set Waveform to 5x Amplitude"));
			popup.add(ma10 = new MenuItem("Set Waveform to 10x Amplitude"));
			popup.add(mfdefault = new MenuItem("Set Frequency to Default"));
			popup.add(mf2000 = new MenuItem("Set Frequency to 2000 Hz"));
			popup.add(mf5000 = new MenuItem("Set Frequency to 5000 Hz"));
			popup.add(mf10000 = new MenuItem("Set Frequency to 10000 Hz"));
			popup.add(mosave = new MenuItem("Save Data"));
			popup.add(moclear = new MenuItem("Clear Saved Data"));
		
		mwdefault.addActionListener(this);
		mw10.addActionListener(this);
		mw20.addActionListener(this);
		mw50.addActionListener(this);
		madefault.addActionListener(this);
		ma2.addActionListener(this);
		ma5.addActionListener(this);
		ma10.addActionListener(this);
		mfdefault.addActionListener(this);
		mf2000.addActionListener(this);
		mf5000.addActionListener(this);
		mf10000.addActionListener(this);
		mosave.addActionListener(this);
		moclear.addActionListener(this);
		
		add(ac = new AudioCanvas());
		ac.setBackground(Color.black);
		ac.setForeground(Color.white);
		ac.addComponentListener(this);
		ac.addMouseListener(this);
		ac.addMouseMotionListener(this);
		addWindowListener(this);
		
		//top: time domain
		waveform = new Graph(this);
		// Equal min and max make Graph use the data resolution as the x scale, so one sample is
		// drawn per pixel.
		waveform.setXAxis(0,0,true,true,true,"ms");
		// 256^2 / 2 gives plus or minus 32768, the full signed 16-bit range.
		waveform.setYAxis(-(float)Math.pow(256,framesize)/2,
							(float)Math.pow(256,framesize)/2,
							true,true,false,"");
		//bottom: frequency domain
		frequency = new Graph(this);
		// Equal bounds again: the spectrum starts at 20 Hz and steps one FFT bin per pixel.
		frequency.setXAxis(20,20,true,true,true,"Hz");
		// Equal y bounds make Graph scale up to the highest visible magnitude.
		frequency.setYAxis(0,0,true,true,false,"");
		
		setSize(600,500);
		// If the canvas has no size yet, image stays null until componentResized calls this again.
		handleResize();
		setVisible(true);
		
		(audio = new AudioThread()).start();
	}
	
	class AudioCanvas extends Canvas {
		/**
		 * Skips AWT's default background clear, since paint fills the whole buffer itself.
		 */
		public void update(Graphics g) {
			paint(g);
		}
		public void paint(Graphics acg) {
			if (image == null)
				return;
			
			// Composes the frame offscreen and copies it to the screen in one drawImage call at
			// the end.
			Graphics g = image.getGraphics();
			g.setColor(getBackground());
			g.fillRect(0, 0, acSize.width, acSize.height);
			
			g.drawImage(waveform.getImage(), 0, 0, this);
			g.drawImage(frequency.getImage(), 0, acSize.height/2, this);
			
			//display amplitude
			g.setColor(getForeground());
			if (xmouse != -1) {
				// Rounding times 100 and dividing by 100f keeps two decimals, so 12.3456 ms shows
				// as 12.35.
				g.drawString("time: " +
						Math.round(waveform.getXValue(xmouse)*100)/100f +
						" ms, amplitude: " +
						Math.round(waveform.getValue(xmouse)),
					0, acSize.height/2 - 5);
				g.drawString("frequency: " +
						Math.round(frequency.getXValue(xmouse)) +
						" Hz, magnitude: " +
						Math.round(frequency.getValue(xmouse)*1000)/1000f,
					0, acSize.height - 5);
				
				int y = waveform.getCoordinate(xmouse);
				g.drawLine(xmouse-3,y-3,xmouse+3,y+3);
				g.drawLine(xmouse-3,y+3,xmouse+3,y-3);
				
				// Offset by half the height because the spectrum image is drawn in the lower half.
				y = frequency.getCoordinate(xmouse) + acSize.height/2;
				g.drawLine(xmouse-3,y-3,xmouse+3,y+3);
				g.drawLine(xmouse-3,y+3,xmouse+3,y-3);
			}
			
			acg.drawImage(image, 0, 0, this);
		}
	}
	
	class AudioThread extends Thread {
		byte[] temp = new byte[datalength * framesize];
		float[] wdata, fdata;
		// the thread this one replaces, which must close the line before it is opened again
		Thread last = audio;
		
		public void run() {
			try {
				// Waits until the old thread has stopped and closed its line.
				if (last != null)
					last.join();
				last = null;
				//start recording
				AudioFormat af = new AudioFormat(samplingfreq, 16, 1, true, false);
				TargetDataLine tdl =
					(TargetDataLine)AudioSystem.getLine(new DataLine.Info(TargetDataLine.class, af));
				tdl.open(af);
				tdl.start();
				
				// A left click sets pause to end this loop and close the line; the next click
				// starts a new AudioThread, which also ends this loop if the pause came too late.
				while (!pause && audio == this) {
					int c = tdl.read(temp, 0, temp.length);
					if (c > 0) {
						int dl = 1;
						// Bytes to frames, then rounded down to a power of two for the FFT. A
						// 3000-byte read gives 1500 frames, and dl becomes 1024.
						c /= framesize;
						while (dl*2 <= c)
							dl *= 2;
						
						wdata = new float[dl];
						for (int i=0; i<framesize; i++) {
							float p = (float)Math.pow(256, i);
							for (int j=0; j<dl; j++) {
								// Low byte first: bytes 0x34, 0xFF give 52 + (-1 * 256) = -204.
								int b = temp[j*framesize+i];
								if (i < framesize-1)
									b &= 0xFF; //only the highest byte carries the sign
								wdata[j] += b * p;
							}
						}
						
						fdata = new float[dl];
						FFT.transform(wdata, fdata);
						// The time step is 1000 / 44100, about 0.0227 ms per sample. The bin
						// spacing is 44100 / dl, about 5.38 Hz when dl is 8192.
						waveform.setData(wdata, 0, 1000f / samplingfreq);
						frequency.setData(fdata, 0, (float)samplingfreq / dl);
						// Graph re-renders lazily in getImage when the canvas paints.
						ac.repaint();
					}
				}
				
				tdl.stop();
				tdl.close();
			} catch(Exception e) {
				// Any failure, such as no available capture line, ends the program.
				e.printStackTrace();
				System.exit(0);
			}
		}
	}
	
	public void handleResize() {
		acSize = ac.getSize();
		if (acSize.width > 0 && acSize.height > 0) {
			image = createImage(acSize.width, acSize.height);
			waveform.setSize(acSize.width,acSize.height/2);
			// The bottom half takes the remainder, so a height of 401 splits 200 / 201.
			frequency.setSize(acSize.width,acSize.height-acSize.height/2);
		}
	}
	
	//AWT-Methods
	public void update(Graphics g) {
		ac.repaint();
	}
	public void paint(Graphics g) {
		ac.repaint();
	}
	
	//EventHandling
	//EventHandling - ActionListener
	public void actionPerformed(ActionEvent e) {
		// Amplitude items shrink the full range: 2x gives plus or minus 16384, and 10x gives plus
		// or minus 3276.8.
		if (e.getSource() == mwdefault)
			waveform.setXAxis(0,0,true,true,true,"ms");
		else if (e.getSource() == mw10)
			waveform.setXAxis(0,10,true,true,true,"ms");
		else if (e.getSource() == mw20)
			waveform.setXAxis(0,20,true,true,true,"ms");
		else if (e.getSource() == mw50)
			waveform.setXAxis(0,50,true,true,true,"ms");
		else if (e.getSource() == madefault)
			waveform.setYAxis(-(float)Math.pow(256,framesize)/2,
					(float)Math.pow(256,framesize)/2,true,true,false,"");
		else if (e.getSource() == ma2)
			waveform.setYAxis(-(float)Math.pow(256,framesize)/4,
					(float)Math.pow(256,framesize)/4,true,true,false,"");
		else if (e.getSource() == ma5)
			waveform.setYAxis(-(float)Math.pow(256,framesize)/10,
					(float)Math.pow(256,framesize)/10,true,true,false,"");
		else if (e.getSource() == ma10)
			waveform.setYAxis(-(float)Math.pow(256,framesize)/20,
					(float)Math.pow(256,framesize)/20,true,true,false,"");
		else if (e.getSource() == mfdefault)
			frequency.setXAxis(20,20,true,true,true,"Hz");
		else if (e.getSource() == mf2000)
			frequency.setXAxis(20,2000,true,true,true,"Hz");
		else if (e.getSource() == mf5000)
			frequency.setXAxis(20,5000,true,true,true,"Hz");
		else if (e.getSource() == mf10000)
			frequency.setXAxis(20,10000,true,true,true,"Hz");
		else if (e.getSource() == mosave) {
			// Saves both graphs, so time and frequency overlays stay paired.
			waveform.saveOverlay();
			frequency.saveOverlay();
		} else if (e.getSource() == moclear) {
			waveform.hideOverlay();
			frequency.hideOverlay();
		}
		ac.repaint();
	}
	//EventHandling - ComponentListener
	public void componentHidden(ComponentEvent e) {
	}
	public void componentMoved(ComponentEvent e) {
	}
	public void componentResized(ComponentEvent e) {
		handleResize();
		// Requests a repaint within 50 ms.
		ac.repaint(50);
	}
	public void componentShown(ComponentEvent e) {
		ac.repaint();
	}
	//EventHandling - MouseListener, MouseMotionListener
	public void mouseClicked(MouseEvent e) {
	}
	public void mouseDragged(MouseEvent e) {
		mouseMoved(e);
	}
	public void mouseEntered(MouseEvent e) {
	}
	public void mouseExited(MouseEvent e) {
		// No repaint here, so the readout disappears with the next captured frame.
		xmouse = -1;
	}
	public void mouseMoved(MouseEvent e) {
		xmouse = e.getX();
		ac.repaint(50);
	}
	public void mousePressed(MouseEvent e) {
		// Opens the popup on the platform popup trigger or on button 3. Any other press toggles
		// pause, and resuming starts a thread that first joins the old one.
		if (e.isPopupTrigger() || (e.getModifiers() & InputEvent.BUTTON3_MASK) != 0)
			popup.show(e.getComponent(), e.getX(), e.getY());
		else {
			pause = !pause;
			if (!pause)
				(audio = new AudioThread()).start();
		}
	}
	public void mouseReleased(MouseEvent e) {
	}
	//EventHandling - WindowListener
	public void windowActivated(WindowEvent e) {
	}
	public void windowClosed(WindowEvent e) {
	}
	public void windowClosing(WindowEvent e) {
		dispose();
		// Ending the process also stops the capture thread.
		System.exit(0);
	}
	public void windowDeactivated(WindowEvent e) {
	}
	public void windowDeiconified(WindowEvent e) {
	}
	public void windowIconified(WindowEvent e) {
	}
	public void windowOpened(WindowEvent e) {
	}
}
