import talvevan.imageio.HyperSpectralImage;
import talvevan.imutil.ByteScaler;
import talvevan.imutil.FastLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.File;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ShowIm extends JPanel {

	private static final long serialVersionUID = 1L;

	//Show images in JScrollPane.
    public ImagePanel imagePane; 
    public JScrollPane imDisp;
    
    
    
    //viewer state
    protected int iWidth, iHeight, iDepth;
    private String tmp;
	private File fileName;  //full pathname
	protected int zoom;     //enlargement factor for display
	protected int band;     //display plane
	protected float z1, z2;
	protected JTextArea infoArea;
	protected boolean autoscale;
	protected boolean bicubic;
		
	public ShowIm(File im, int inband,
				boolean inautoscale,
				float inz1, float inz2,
				int inzoom, boolean inbicubic) {
		//pass in fully qualified pathname
		this.fileName = im;
		
		band = inband;
		autoscale = inautoscale;
		z1 = inz1;
		z2 = inz2;
		zoom = inzoom;
		bicubic = inbicubic;
		 //This class needs to be more elegant.
	
		setLayout(new BorderLayout());

		// The viewer fields must be set above this line, since the panel constructor calls
		// update(), which reads fileName, band, zoom and the scale settings.
		imagePane = new ImagePanel();  //creates a panel
		imagePane.setBackground(Color.black);
		imDisp = new JScrollPane(imagePane); //creates a scrollpane and render panel inside it
		imDisp.getViewport().setPreferredSize(new Dimension(128,128)); //shows 128x128, scrolls the rest
		
		infoArea = new JTextArea(); //text area for banner info
		
		FastLabel fl = new FastLabel(fileName.getAbsolutePath());
		infoArea.setText(null);
		infoArea.append( fileName.getName() + '\n');
	      
		//get fields from a cube file quickly
	    tmp=fl.find("SAMPLING_MODE_ID");
	    infoArea.append(tmp + '\n');
	    fl.rewind();
	    tmp=fl.find("CORE_ITEMS");
	    infoArea.append(tmp + '\n');
	    fl.rewind();
	    tmp=fl.find("EXPOSURE_DURATION");
	    infoArea.append(tmp + '\n');
	    fl.close();


		
	    add(imDisp, BorderLayout.NORTH);
		add(infoArea, BorderLayout.SOUTH);
		setVisible(true);
	} //end constructor
	
	//--------------------------------------------------------------  
	class ImagePanel extends JPanel {
		private static final long serialVersionUID = 1L;

		private BufferedImage bufim;
	    private BufferedImage bufim2;
	    private AffineTransformOp op;
	    float[][] blueBand; 
	    int xOffset, yOffset;
	  
	    public ImagePanel() {
		  setPreferredSize(new Dimension(128,128));  //until update() fits it to the zoomed image
		  update();
	    }
	    //----------------------------------------------------
	    @Override
	    public void paintComponent(Graphics g) {
	    	super.paintComponent(g);  //Component method
	    	Graphics2D g2 = (Graphics2D) g;
	    	g2.drawImage(bufim2, null, xOffset, yOffset);
	    }  
       //----------------------------------------------------
        public void setBand(int bnd) {
    	   band = bnd;
           }
	   public void setZ1(float az1) {
		   z1=az1;
	   }
	   public void setZ2(float az2) {
		   z2=az2;
	   }
	   public void setAutoscale(boolean as) {
		   autoscale=as;
	   }
	   
	   //----------------------------------------------------
	   //empties objects and recreates on call
      public void update() {
    	
    	// The cube file is read again on every update, so changing the band means a full reload.
    	HyperSpectralImage hsi = new HyperSpectralImage();
  		hsi.initialize( fileName.getAbsolutePath());
		iWidth = hsi.getWidth();
		iHeight = hsi.getHeight();
		iDepth = hsi.getDepth();
		
		System.out.println("updateing z1,z2 = " + z1 + ", " + z2);
  		
		blueBand = hsi.getXYPlane(band);  //extract band
		//TODO thus call for lower case pixel info
		
		hsi=null;  //save some memory?
		
	    bufim=new BufferedImage(iWidth,iHeight, BufferedImage.TYPE_BYTE_GRAY);

	    
      	ByteScaler bs;
      	if (autoscale) {
      		bs = new ByteScaler();  //empty will autoscale
      	}else{
      		bs = new ByteScaler(z1,z2);  //manual crop
      	}
      	int[] bluescaledMap = bs.scale(blueBand);
	     
	    WritableRaster wr = bufim.getRaster();
	    // The scaled map fills the raster row by row and must hold iWidth*iHeight samples.
	    wr.setSamples(0,0,iWidth,iHeight,0,bluescaledMap);
		bufim.setData(wr); //put the raster into the image	    
	    
	    //scale the bufim
	    AffineTransform transform=AffineTransform.getScaleInstance(zoom,zoom);
	    if (bicubic){ //setup for bicubic or nearest neigh
	    	op = new AffineTransformOp(transform, AffineTransformOp.TYPE_BICUBIC);
	    } else {
	    	op = new AffineTransformOp(transform, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);	
	    }

	    // A null destination makes filter create a new image sized for the zoomed result, so each
	    // update gets a fresh buffer.
	    bufim2=null;		         
	    bufim2=op.filter(bufim, bufim2);  //filter the image from bufim to bufim2
	    
	    //setOffsets
	    int thisWidth = zoom * iWidth;
	    int thisHeight = zoom * iHeight;
	    int imPaneWidth = 128;
	    int imPaneHeight = 128;
	    // This centres the image in the 128x128 view. A 64 pixel width at zoom 1 gives an
	    // offset of 32; at zoom 4 it spans 256 and the offset clamps to 0.
	    xOffset = (imPaneWidth - thisWidth) / 2;
	    yOffset = (imPaneHeight -thisHeight) / 2;
	    if (xOffset<0) {xOffset=0;}
	    if (yOffset<0) {yOffset=0;}
	    setPreferredSize(new Dimension(Math.max(thisWidth,imPaneWidth), Math.max(thisHeight,imPaneHeight)));
	    //NOTE: Offsets must be in positive coordinates for scrollbars to work..
	    
	    repaint();
	    // This is the visible 128x128 area, drawn at once instead of waiting for the queued
	    // repaint.
	    paintImmediately(0, 0, imPaneWidth, imPaneHeight);
	  }
   } // end JPanel ImagePanel
} // end JPanel ShowIm
