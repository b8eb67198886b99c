/*
 * Holds up to three ancillary cubes, one per axis, each as a float[first][second][plane] array,
 * and hands out single planes of them. A setter stores the caller's array and records its three
 * extents. The matching getter uses those extents to copy one plane index into a new
 * first-by-second array. Only the X and Z depths have accessors.
 */
package talvevan.imageio;

public class AncillaryDataManager
{
    float[][][] xAncillary = null;
    float[][][] yAncillary = null;
    float[][][] zAncillary = null;
    int xAWidth=0;
    int xAHeight=0;
    int xADepth=0;
    int yAWidth=0;
    int yAHeight=0;
    int yADepth=0;
    int zAWidth=0;
    int zAHeight=0;
    int zADepth=0;

    /**
     * Loop counters shared by all three getters, reset at the start of each loop.
     */
    int i,j;

    public float[][] getXAncillary(int ordinal)
    {
        // Before setXAncillary the extents are 0, so this returns an empty array; an ordinal
        // outside 0..xADepth-1 throws ArrayIndexOutOfBoundsException.
        float[][] xa=new float[xAWidth][xAHeight];
        for(i=0;i<xAWidth;i++)
        {
            for(j=0;j<xAHeight;j++)
            {
                xa[i][j]=xAncillary[i][j][ordinal];
            }
        }
        return xa;
    }

    public float[][] getYAncillary(int ordinal)
    {
        float[][] ya=new float[yAWidth][yAHeight];
        for(i=0;i<yAWidth;i++)
        {
            for(j=0;j<yAHeight;j++)
            {
                ya[i][j]=yAncillary[i][j][ordinal];
            }
        }
        return ya;
    }

    public float[][] getZAncillary(int ordinal)
    {
        float[][] za=new float[zAWidth][zAHeight];
        for(i=0;i<zAWidth;i++)
        {
            for(j=0;j<zAHeight;j++)
            {
                za[i][j]=zAncillary[i][j][ordinal];
            }
        }
        return za;
    }

    public int getZADepth()
    {
        return zADepth;
    }

    public int getXADepth()
    {
        return xADepth;
    }

    public int setXAncillary(float[][][] xa)
    {
        xAncillary=xa;
        // Extents come from elements [0] and [0][0], so the array is taken as rectangular; an
        // empty outer or middle array throws at those indexes. Always returns 0.
        xAWidth=xAncillary.length;
        xAHeight=xAncillary[0].length;
        xADepth=xAncillary[0][0].length;
        return 0;
    }
    public int setYAncillary(float[][][] ya)
    {
        yAncillary=ya;
        yAWidth=yAncillary.length;
        yAHeight=yAncillary[0].length;
        yADepth=yAncillary[0][0].length;
        return 0;
    }
    public int setZAncillary(float[][][] za)
    {
        zAncillary=za;
        zAWidth=zAncillary.length;
        zAHeight=zAncillary[0].length;
        zADepth=zAncillary[0][0].length;
        return 0;
    }
}
