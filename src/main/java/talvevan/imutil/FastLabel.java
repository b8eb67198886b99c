package talvevan.imutil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;

public class FastLabel {
// FastLabel implements a simple, fast reader for PDS labels
// NOTE: FastLabel does not respect any label formatting except that keywords
// and values should be on the same line.  It is able to search for both PDS
// and CALIFORNIA style labels.  Data are returned as strings - all coercions
// (which may fail) etc must be done by the caller.

      private String filename;
      private String keyword;
      private String value;
      private String line;
      private BufferedReader f=null;

      public FastLabel(String infilename) {
            line="";
            filename = infilename;
            try {
                 f =  new BufferedReader(new FileReader(filename));
            } 

            catch (FileNotFoundException e) {
                 System.err.println(e);
                 // a missing file reads as an empty label, so every find gives "none"
                 f = new BufferedReader(new StringReader(""));
            }

            try {
                 // The mark lets rewind return to the start, but a BufferedReader can only reset
                 // if fewer than 20000 characters have been read since.
                 f.mark(20000);
            } 
            catch (IOException e) {
                 System.err.println(e);
            }

      }

      /**
       * The search runs forward from the current position, so keywords earlier in the file need a
       * rewind first. Once an END line is read, line keeps it and later calls return "none" at
       * once.
       */
      public String find(String keywordin) {
      // Go till we find one that matches
            while (!line.trim().equals("END")) {
                  try {
                        line=f.readLine();
                  }
                  catch (IOException e) {
                        System.err.println(e);
                  }
                  // End of file reached without an END line
                  if (line == null) {
                        line = "";
                        break;
                  }
                  // Want the value to be a string no matter what
                  // so knock out quotes
                  line=line.replace('"',' ');
                  // Requiring more than zero skips lines that start with '=', since they have no
                  // keyword.
                  if (line.indexOf("=") > 0) {
                        // Record keyword and value, trimed
                        keyword = line.substring(0,line.indexOf("=")).trim();
                        // Values are upper-cased, while keywords are matched case-sensitively.
                        value = line.substring(line.indexOf("=")+1,line.length()).trim().toUpperCase();
                        if (keyword.equals(keywordin)) {
                              return value;
                        }
                  }

            }
           return "none";
      }

      public void rewind() {
            // Clearing line lets find loop again after an earlier END.
            line="";
            try {
                  f.reset();
            }
            catch (IOException e) {
                  // The mark is lost after 20000 characters, so the file is opened again.
                  try {
                        BufferedReader reopened = new BufferedReader(new FileReader(filename));
                        f.close();
                        f = reopened;
                        f.mark(20000);
                  }
                  catch (IOException e2) {
                        System.err.println(e2);
                  }
            }
      }

      // Releases the file; call it after the last find.
      public void close() {
            try {
                  f.close();
            }
            catch (IOException e) {
                  System.err.println(e);
            }
      }
}
