/*
 * Holds a three-axis cube as inCoreData[sample][line][band] floats, with a MetaDataManager for its
 * PVL label and an AncillaryDataManager for suffix planes. One initialize builds an empty cube and
 * prototype label from sizes. The other parses a label from file and derives axis order and sizes
 * from it. If the estimated size stays under memoryThreshold, it reads the pixels in BIL or BSQ
 * order and stores suffix values in the ancillary manager. The plane, skewer and value accessors
 * work on inCoreData, and write emits the label, a blank history record and the cube, padded to
 * 512-byte records.
 */
package talvevan.imageio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.Vector;

import nom.tam.util.BufferedDataOutputStream;

public class HyperSpectralImage {

    public MetaDataManager metaDataManager;
    public AncillaryDataManager ancillaryDataManager;
    protected boolean keepInMemory = true; //whether or not the whole cube is kept in memory
    protected int iWidth, iHeight, iDepth;
    protected float[][][] inCoreData;
    /**
     * Byte limit, shared by all instances, below which initialize(String) loads the cube into
     * memory.
     */
    protected static long memoryThreshold = (long)(2.0e9);
    protected static long blobThreshold = 100000;

    // HyperSpectralImage constructor
    public HyperSpectralImage()
    {
        metaDataManager = new MetaDataManager();
        ancillaryDataManager = new AncillaryDataManager();
    }

    // initialize from xyz dimensions
    public int initialize(int x, int y, int z)
    {
        // The label keeps its prototype axis order (SAMPLE,LINE,BAND) with CORE_ITEMS set to
        // (x,y,z), matching the [x][y][z] array allocated next; keepInMemory keeps its default of
        // true, so the accessors use this array.
        metaDataManager.initialize(x, y, z);
        inCoreData = new float[x][y][z];
        iWidth = x;
        iHeight = y;
        iDepth = z;
        return 0;
    }
    // initialize from file assumed to be a Label (VICAR file with ISIS label)
    public int initialize(String filename)
    {
        // Starts false so that a label failing the checks below leaves the pixels unread; the
        // method then still returns 0 with only the sizes set.
        keepInMemory = false;
        if(metaDataManager.initialize(filename)!=0) return -1;
        Vector axis_name = (Vector)metaDataManager.getKeywordValue("AXIS_NAME");
        Vector core_items = (Vector)metaDataManager.getKeywordValue("CORE_ITEMS");
        // Position of each axis name within AXIS_NAME, used to pick the matching CORE_ITEMS entry.
        // E.g. AXIS_NAME (SAMPLE,BAND,LINE) with CORE_ITEMS (100,224,50) gives order {0,2,1}, so
        // width 100, height 50, depth 224. A missing axis name gives -1, and get then throws
        // before any reading.
        int[] order = {axis_name.indexOf("SAMPLE"),
                       axis_name.indexOf("LINE"),
                       axis_name.indexOf("BAND")};
        long[] coreDims = {((Long)core_items.get(order[0])).longValue(),
                    ((Long)core_items.get(order[1])).longValue(),
                    ((Long)core_items.get(order[2])).longValue()};
        Long qube_pt = (Long)metaDataManager.getKeywordValue("^QUBE");
        String core_item_type =(String) metaDataManager.getKeywordValue("CORE_ITEM_TYPE");
        Long core_item_bytes = (Long)metaDataManager.getKeywordValue("CORE_ITEM_BYTES");
        Vector suffix_items = (Vector)metaDataManager.getKeywordValue("SUFFIX_ITEMS");
        Long suffix_bytes = (Long)metaDataManager.getKeywordValue("SUFFIX_BYTES");

        iWidth = (int)coreDims[0];
        iHeight = (int)coreDims[1];
        iDepth = (int)coreDims[2];

        // Side planes are the suffix count on the sample axis and back planes the count on the
        // band axis; the line-axis suffix count is not read.
        long sidePlanes = ((Long)suffix_items.get(order[0])).longValue();
        long backPlanes = ((Long)suffix_items.get(order[2])).longValue();
        // Width is capped at Integer.MAX_VALUE/4 because the row buffer below is sized 4*iWidth
        // bytes as an int.
        boolean validLabel = core_item_bytes.longValue()>0
                && coreDims[0]>0 && coreDims[0]<=Integer.MAX_VALUE/4
                && coreDims[1]>0 && coreDims[1]<=Integer.MAX_VALUE
                && coreDims[2]>0 && coreDims[2]<=Integer.MAX_VALUE
                && sidePlanes>=0 && sidePlanes<=Integer.MAX_VALUE
                && backPlanes>=0 && backPlanes<=Integer.MAX_VALUE;
        // estimate in floating point so that large label values cannot wrap around
        double totalCoreBytes = ((double)iWidth)*iHeight*iDepth*core_item_bytes.longValue();
        // Suffix bytes count 4 per value: side planes hold one per line and band, back planes one
        // per sample and line. E.g. 1000x1000x200 at 4 bytes is 8e8 core bytes; 2 side planes and
        // 1 back plane add 4*1000*(400+1000) = 5.6e6, under the default 2e9, so the cube is
        // loaded.
        double totalSuffixBytes = 4.0*iHeight*(((double)sidePlanes)*iDepth+((double)backPlanes)*iWidth);
        if(validLabel && totalCoreBytes+totalSuffixBytes<memoryThreshold) keepInMemory = true;

        String dataType = "FLOAT";
        boolean doswap = true; // PC byte swapping NOT handled automatically by Java
        if(keepInMemory)
        {
            inCoreData = new float[iWidth][iHeight][iDepth];
            // PC types are read little-endian and SUN types big-endian. INTEGER types are read as
            // 16-bit shorts. Any other type falls back to little-endian floats.
            if(core_item_type.equals("PC_REAL")){doswap = true;}
            else if(core_item_type.equals("PC_INTEGER")){doswap = true;dataType = "SHORT";}
            else if(core_item_type.equals("SUN_REAL")){doswap = false;}
            else if(core_item_type.equals("SUN_INTEGER")){doswap = false;dataType = "SHORT";}
            String dataOrder = "BSQ";
            // Only the exact axis order (SAMPLE,BAND,LINE) is read as BIL; every other order,
            // including (SAMPLE,LINE,BAND), takes the BSQ path.
            if(order[0]==0 && order[1]==2 && order[2]==1) dataOrder = "BIL";
            int numSidePlanes = ((Long)suffix_items.get(order[0])).intValue();
            int numBackPlanes = ((Long)suffix_items.get(order[2])).intValue();
            int i,j,k,l;
            // Reusable buffers: a row of 4-byte values, a row of 2-byte values, and one 4-byte
            // suffix value. Each is flipped after a read and cleared or rewound before the next,
            // so the channel refills it from the start.
            ByteBuffer ibb = ByteBuffer.allocateDirect(4*iWidth);
            ByteBuffer isbb = ByteBuffer.allocateDirect(2*iWidth);
            ByteBuffer ifbb = ByteBuffer.allocateDirect(4);
            // One-element placeholders for a zero suffix count; they reach the ancillary manager
            // only when the count is positive. Side values are stored as [band][line][plane], so
            // the manager's X width is the band count.
            float xAD[][][] = {{{-1}}};
            float zAD[][][] = {{{-1}}};
            if(numSidePlanes>0)xAD = new float[iDepth][iHeight][numSidePlanes];
            if(numBackPlanes>0)zAD = new float[iWidth][iHeight][numBackPlanes];
            try(FileInputStream fis = new FileInputStream(new File(filename))){
                FileChannel ic = fis.getChannel();
                // ^QUBE is a 1-based record number of 512 bytes, so ^QUBE = 3 starts reading at
                // byte 1024.
                ic.position((qube_pt.longValue()-1)*512);
                // BIL layout: for each line, each band's row of samples is followed by its
                // side-plane values. After all bands come that line's back-plane rows, each
                // followed by side-plane slots.
                if(dataOrder.equals("BIL"))
                {
                    if(dataType.equals("SHORT"))
                    {
                        for(j=0;j<iHeight;j++)
                        {
                            for(k=0;k<iDepth;k++)
                            {
                                ic.read(isbb);
                                isbb.flip();
                                // Byte order is set after flip and before the get calls; clear and
                                // flip keep it, so once little-endian the buffer stays so.
                                if(doswap)isbb.order(ByteOrder.LITTLE_ENDIAN);
                                for(i=0;i<iWidth;i++)
                                {
                                    inCoreData[i][j][k] = isbb.getShort();
                                }
                                isbb.clear();// read side planes
                                for(l=0;l<numSidePlanes;l++)
                                {
                                    // 2-byte suffix values are skipped by moving the channel;
                                    // 4-byte ones are read as ints and stored as floats.
                                    if(suffix_bytes.intValue()==2)
                                    {
                                        ic.position(ic.position()+2);
                                    }
                                    else
                                    {
                                        ic.read(ifbb);
                                        ifbb.flip();
                                        if(doswap) ifbb.order(ByteOrder.LITTLE_ENDIAN);
                                        xAD[k][j][l] = ifbb.getInt();
                                        ifbb.clear();
                                    }
                                }
                            }
                            for(k=0;k<numBackPlanes;k++)	// read back planes
                            {
                                if(suffix_bytes.intValue()==2)
                                {
                                    // With 2-byte suffixes the row is read only to advance the
                                    // channel by 2*iWidth bytes; rewind readies the buffer for its
                                    // next read without using the contents.
                                    ic.read(isbb);
                                    isbb.rewind();
                                }
                                else
                                {
                                    ic.read(ibb);
                                    ibb.flip();
                                    if(doswap) ibb.order(ByteOrder.LITTLE_ENDIAN);
                                    for(i=0;i<iWidth;i++)
                                    {
                                        zAD[i][j][k] = ibb.getInt();
                                    }
                                    ibb.clear();
                                }
                                // The slots where a back-plane row meets the side planes are
                                // skipped, 2 or 4 bytes each.
                                for(l=0;l<numSidePlanes;l++)
                                {
                                    if(suffix_bytes.intValue()==2)
                                    {
                                        ic.position(ic.position()+2);
                                    }
                                    else
                                    {
                                        ic.position(ic.position()+4);
                                    }
                                }
                            }
                        }
                    }
                    else // dataType.equals("FLOAT")
                    {
                        for(j=0;j<iHeight;j++)
                        {
                            for(k=0;k<iDepth;k++)
                            {
                                ic.read(ibb);
                                ibb.flip();
                                if(doswap)ibb.order(ByteOrder.LITTLE_ENDIAN);
                                for(i=0;i<iWidth;i++)
                                {
                                    inCoreData[i][j][k] = ibb.getFloat();
                                }
                                ibb.clear();// read side planes
                                for(l=0;l<numSidePlanes;l++)
                                {
                                    if(suffix_bytes.intValue()==2)
                                    {
                                        ic.position(ic.position()+2);
                                    }
                                    else
                                    {
                                        ic.position(ic.position()+4);
                                    }
                                }
                            }
                            for(k=0;k<numBackPlanes;k++)	// read back planes
                            {
                                // Float cubes read each back-plane value one sample at a time as a
                                // float; 2-byte suffixes only advance the channel by 2.
                                for(i=0;i<iWidth;i++)
                                {
                                    if(suffix_bytes.intValue()==2)
                                    {
                                        ic.position(ic.position()+2);
                                    }
                                    else
                                    {
                                        ic.read(ifbb);
                                        ifbb.flip();
                                        if(doswap) ifbb.order(ByteOrder.LITTLE_ENDIAN);
                                        zAD[i][j][k] = ifbb.getFloat();
                                        ifbb.clear();
                                    }
                                }
                                for(l=0;l<numSidePlanes;l++)
                                {
                                    if(suffix_bytes.intValue()==2)
                                    {
                                        ic.position(ic.position()+2);
                                    }
                                    else
                                    {
                                        ic.position(ic.position()+4);
                                    }
                                }
                            }
                        }
                    }
                }
                else // handle other file formats (BSQ & BIL only at this point)
                {
                    if(dataType.equals("SHORT"))
                    {
                        // BSQ layout: band by band, each line's row followed by its side-plane
                        // slots, which are skipped rather than stored; short cubes read no back
                        // planes.
                        for(k=0;k<iDepth;k++)
                        {
                            for(j=0;j<iHeight;j++)
                            {
                                ic.read(isbb);
                                isbb.flip();
                                if(doswap)isbb.order(ByteOrder.LITTLE_ENDIAN);
                                for(i=0;i<iWidth;i++)
                                {
                                    inCoreData[i][j][k] = isbb.getShort();
                                }
                                isbb.clear();// read side planes
                                for(l=0;l<numSidePlanes;l++)
                                {
                                    if(suffix_bytes.intValue()==2)
                                    {
                                        ic.position(ic.position()+2);
                                    }
                                    else
                                    {
                                        ic.position(ic.position()+4);
                                    }
                                }
                            }
                        }
                    }
                    else
                    {
                        for(k=0;k<iDepth;k++)
                        {
                            for(j=0;j<iHeight;j++)
                            {
                                ic.read(ibb);
                                ibb.flip();
                                if(doswap)ibb.order(ByteOrder.LITTLE_ENDIAN);
                                for(i=0;i<iWidth;i++)
                                {
                                    inCoreData[i][j][k] = ibb.getFloat();
                                }
                                ibb.clear();// read side planes
                                for(l=0;l<numSidePlanes;l++)
                                {
                                    if(suffix_bytes.intValue()==2)
                                    {
                                        ic.position(ic.position()+2);
                                    }
                                    else
                                    {
                                        ic.position(ic.position()+4);
                                    }
                                }
                            }
                        }
                        // Back planes follow the whole core: each is read a line at a time as
                        // floats into zAD through the 4*iWidth buffer, with the side-plane slots
                        // after each row skipped.
                        for(k=0;k<numBackPlanes;k++)	// read back planes
                        {
                            for(j=0;j<iHeight;j++)
                            {
                                ic.read(ibb);
                                ibb.flip();
                                if(doswap)ibb.order(ByteOrder.LITTLE_ENDIAN);
                                for(i=0;i<iWidth;i++)
                                {
                                    zAD[i][j][k] = ibb.getFloat();
                                }
                                ibb.clear();// read side planes
                                for(l=0;l<numSidePlanes;l++)
                                {
                                    if(suffix_bytes.intValue()==2)
                                    {
                                        ic.position(ic.position()+2);
                                    }
                                    else
                                    {
                                        ic.position(ic.position()+4);
                                    }
                                }
                            }
                        }
                    }
                }
                // Ancillary cubes are registered only after every read returns; on an exception
                // the method prints the trace and returns -1, leaving inCoreData partly filled.
                if(numSidePlanes>0)ancillaryDataManager.setXAncillary(xAD);
                if(numBackPlanes>0)ancillaryDataManager.setZAncillary(zAD);
                }catch (Exception e){e.printStackTrace();System.out.println("error");return -1;}
        }
        return 0;
    }
    // Function specifically for building an input cube and writing it to a file.
    public void write(File file, String dataOrder) throws IOException
    {
        // The label is written twice: once to measure its length, then again from position 0 after
        // the record keywords are filled in.
        FileOutputStream fos = new FileOutputStream(file);
        metaDataManager.write(fos);
        // readjust the record keywords once the label size is known
        long pos = 0;
        try{pos = fos.getChannel().position();}catch(IOException e){e.printStackTrace();}
        // One record beyond what the label fills, leaving room for keyword values to grow on the
        // rewrite. E.g. a 1300-byte label gives headrecs 3, ^HISTORY 4 and ^QUBE 5. Data then
        // starts at byte (5-1)*512 = 2048, where initialize(String) seeks.
        long headrecs = pos/512+1;
        metaDataManager.setKeywordValue("LABEL_RECORDS",headrecs);
        metaDataManager.setKeywordValue("^HISTORY",headrecs+1);
        metaDataManager.setKeywordValue("^QUBE", headrecs+2);
        // Data records for 4-byte floats: 64x64x20x4 = 327680 bytes gives 640+1 = 641, and with
        // headrecs 3, FILE_RECORDS = 3+1+641 = 645.
        long datarecs = ((long)iWidth)*iHeight*iDepth*4/512+1;
        metaDataManager.setKeywordValue("FILE_RECORDS",headrecs+1+datarecs);

        try
        {
            fos.getChannel().position(0);
            if(metaDataManager.write(fos)!=0) throw new IOException("label not written");
            pos = fos.getChannel().position();
            // Equals headrecs*512-pos, the zeros that bring the label to the end of its last
            // record; the next 512 zeros form the history record.
            long padding = (headrecs*512-(pos-1))-1;
            for(long i=0;i<padding;i++)fos.write(0);
            for(long i=0;i<512;i++)fos.write(0); // empty history record
            System.out.println(fos.getChannel().position());
            int i,j,k;

            // Values go out sample-fastest, then line, then band, as big-endian floats, matching
            // the (SAMPLE,LINE,BAND) axes and SUN_REAL type of the prototype label; inCoreData
            // must hold the cube.
            BufferedDataOutputStream dos = new BufferedDataOutputStream(fos);
            // consider overflow with large cubes
            for(k=0;k<iDepth;k++) // BSQ begin
                for(j=0;j<iHeight;j++)
                    for(i=0;i<iWidth;i++)
                        dos.writeFloat(inCoreData[i][j][k]);
            dos.flush();
            System.out.println(fos.getChannel().position());
            pos = fos.getChannel().position();
            // Zeros run from the last float to the end of record headrecs+1+datarecs, so the file
            // length is FILE_RECORDS*512 bytes.
            padding = ((headrecs+1+datarecs)*512-pos);
            for(long ip=0;ip<padding;ip++)fos.write(0);
            fos.close();
        }catch(IOException e){e.printStackTrace();fos.close();throw e;}
    }

    /**
     * Takes effect for later initialize(String) calls, where it is compared with the estimated
     * core plus suffix bytes.
     */
    public static void setMemoryThreshold(long threshold)
    {
        memoryThreshold = threshold;
    }
    public static void setBlobThreshold(long threshold)
    {
        blobThreshold = threshold;
    }
    /**
     * Copies band z into a new [sample][line] array; if the cube was not loaded the result is all
     * zeros rather than an error.
     */
    public float[][] getXYPlane(int z)
    {
        float[][] rArray = new float[iWidth][iHeight];
        if (keepInMemory)
        {
            for (int i=0;i<iWidth;i++)
            {
                for (int j=0;j<iHeight;j++)
                {
                    rArray[i][j] = inCoreData[i][j][z];
                }
            }
        }
        return rArray;
    }

    /**
     * data must be at least iWidth by iHeight; when the cube is not in memory the values are
     * dropped, and 0 is returned either way.
     */
    public int setXYPlane(int z, float[][] data)
    {
        if (keepInMemory)
        {
            for (int i=0;i<iWidth;i++)
            {
                for (int j=0;j<iHeight;j++)
                {
                    inCoreData[i][j][z]=data[i][j];
                }
            }
        }
        return 0;
    }

    /**
     * Copies line y as [sample][band]; zeros when the cube is not in memory.
     */
    public float[][] getXZPlane(int y)
    {
        float[][] rArray = new float[iWidth][iDepth];
        if (keepInMemory)
        {
            for (int i=0;i<iWidth;i++)
            {
                for (int k=0;k<iDepth;k++)
                {
                    rArray[i][k] = inCoreData[i][y][k];
                }
            }
        }
        return rArray;
    }

    /**
     * data must be at least iWidth by iDepth; ignored when the cube is not in memory.
     */
    public int setXZPlane(int y, float[][] data)
    {
        if (keepInMemory)
        {
            for (int i=0;i<iWidth;i++)
            {
                for (int k=0;k<iDepth;k++)
                {
                    inCoreData[i][y][k]=data[i][k];
                }
            }
        }
        return 0;
    }

    /**
     * Copies sample x as [line][band]; zeros when the cube is not in memory.
     */
    public float[][] getYZPlane(int x)
    {
        float[][] rArray = new float[iHeight][iDepth];
        if (keepInMemory)
        {
            for (int j=0;j<iHeight;j++)
            {
                for (int k=0;k<iDepth;k++)
                {
                    rArray[j][k] = inCoreData[x][j][k];
                }
            }
        }
        return rArray;
    }

    /**
     * Each skewer copies one axis at fixed indexes on the other two, zero-filled when the cube is
     * not in memory; getZSkewer gives one pixel across all bands.
     */
    public float[] getXSkewer(int y, int z)
    {
        float[] rArray = new float[iWidth];
        if (keepInMemory)
        {
            for (int i=0;i<iWidth;i++)
            {
                rArray[i] = inCoreData[i][y][z];
            }
        }
        return rArray;
    }

    public float[] getYSkewer(int x, int z)
    {
        float[] rArray = new float[iHeight];
        if (keepInMemory)
        {
            for (int j=0;j<iHeight;j++)
            {
                rArray[j] = inCoreData[x][j][z];
            }
        }
        return rArray;
    }

    public float[] getZSkewer(int x, int y)
    {
        float[] rArray = new float[iDepth];
        if (keepInMemory)
        {
            for (int k=0;k<iDepth;k++)
            {
                rArray[k] = inCoreData[x][y][k];
            }
        }
        return rArray;
    }

    /**
     * Reads inCoreData without the keepInMemory check, so it needs a cube from
     * initialize(int,int,int) or a file load that passed the memory test.
     */
    public float getXYZValue(int x, int y, int z)
    {
        return inCoreData[x][y][z];
    }

    public int getWidth()
    {
        return iWidth;
    }

    public int getHeight()
    {
        return iHeight;
    }

    public int getDepth()
    {
        return iDepth;
    }
}
