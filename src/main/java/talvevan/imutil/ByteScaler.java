package talvevan.imutil;

import java.util.Arrays;

//
// Class to linearly scale a floating point image array into a 0-255 range
// for output to 8-bit monochrome display.
//
// The scaled array is returned in a 1-dimensional array.  Values beyond a set
// floor or ceiling are clipped in the input array itself; otherwise the caller
// is responsible for determing black and white levels.  If a floor is set
// the getMin method will return that value, otherwise the minimum is determined
// by sort.
//
public class ByteScaler {


      /**
       * The use flags decide whether each bound applies. mmin and mmax hold the bounds from the
       * last scale call and stay 0 until it runs.
       */
      protected float     minValue, maxValue;
      protected boolean   useMin, useMax;
      protected float     mmin, mmax;

      // Set up defaults
      public ByteScaler() {

            minValue = 0.0f;
            maxValue = 0.0f;
            useMin = false;
            useMax = false;

            }


      // Set a floor and scale the data so we use all the levels from the floor up
      public ByteScaler(float min) {

            minValue = min;
            maxValue = 0.0f;
            useMin = true;
            useMax = false;

            }

      // Set both floor and ceiling, so scaling covers only a specific range
      public ByteScaler(float min, float max) {

            minValue = min;
            maxValue = max;
            useMin = true;
            useMax = true;

            }


      // Do the work
      // Returned raster is 1-D
      public int[] scale(float [][] array) {

            float[] fArray;
            int i, j, k;
            float scaleFactor;
            int[] returnArray;
            int iW, iH;
            i = j = k = 0;

            // The array is indexed [x][y], so the outer length is the width. Every column is taken
            // to be as long as the first.
            iW = array.length;
            iH = array[0].length;

            // Get a sorted 1D array
            fArray = new float[iW * iH];
            k = 0;
            // Deal with the anomalies first
            if (useMin && useMax) {
                  for (j = 0; j < iH; j++) {
                        for (i = 0; i < iW; i++) {
                              // Clipping writes into the caller's array, so those values stay
                              // changed after scale returns.
                              if (array[i][j] < minValue) array[i][j] = minValue;
                              if (array[i][j] > maxValue) array[i][j] = maxValue;
                        }
                  }
            } else if (useMin) {
                  for (j = 0; j < iH; j++) {
                        for (i = 0; i < iW; i++) {
                              if (array[i][j] < minValue) array[i][j] = minValue;
                              fArray[k++] = array[i][j];
                        }
                  }
            } else {
                  for (j = 0; j < iH; j++)
                        for (i = 0; i < iW; i++)
                              fArray[k++] = array[i][j];
            }
            // Unless both are set, we do have to sort
            if (!useMin || !useMax) {
                  // After sorting, the data minimum and maximum sit at the two ends of the array.
                  // They are read only for a bound that was not given.
                  Arrays.sort(fArray);
            }
            
            int npts = fArray.length;

            // Now compute the scale factor - units are of stored levels
            // per present units
            scaleFactor = 1.0f;
            if (useMin) mmin = minValue;
            else mmin = fArray[0];
            if (useMax) mmax = maxValue;
            else mmax = fArray[npts - 1];
            // Equal bounds leave scaleFactor at 1. For example, mmin 10 and mmax 265 give 255/255
            // = 1, so 265 maps to 255 and 10 maps to 0.
            if (mmax > mmin) scaleFactor = 255f / (mmax - mmin);

            // Now build an array that we will return
            returnArray = new int[iW * iH];
            // Output is row-major, with pixel (i, j) at j*iW + i. The int cast truncates toward
            // zero.
            for (j = 0; j< iH; j++)
                  for (i = 0; i < iW; i++)
                        returnArray[(j * iW) + i] = (int)(((array[i][j]) - mmin) * scaleFactor);

            return returnArray;
    }

      // Allow access to min/max
      public float getMin() {
            // This is only meaningful after scale has run.
            return mmin;
            }
      public float getMax() {
            return mmax;
            }


}
