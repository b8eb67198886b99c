/*
 * Wraps a PVL label as a Parameter tree and gives keyword-level access to it. The label comes
 * either from a built-in prototype with CORE_ITEMS replaced by the requested sizes, or from
 * parsing a file. getKeywordValue turns a keyword's value into Java objects, setKeywordValue
 * replaces it, and write serializes the tree to a stream. Every method after the two initialize
 * calls reads source, so one of those must run first.
 */
package talvevan.imageio;

import PIRL.PVL.PVL_Exception;
import PIRL.PVL.Parameter;
import PIRL.PVL.Parser;
import PIRL.PVL.Value;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;
import java.util.Vector;

public class MetaDataManager
{
    /**
     * Root of the parsed label; replaced by each successful initialize.
     */
    Parameter source;

    public int initialize(int x, int y, int z)
    {
        // Prototype label: axes in (SAMPLE,LINE,BAND) order, 4-byte SUN_REAL items, no suffix
        // planes, and record keywords left at 0 for the writer to fill in.
        String protoLabel = "CCSD3ZF0000100000001NJPL3IF0PDS200000001 = SFDU_LABEL\n"+
        "/* File Structure */\n"+
        "RECORD_TYPE = FIXED_LENGTH\n"+
        "RECORD_BYTES = 512\n"+
        "FILE_RECORDS = 0\n"+
        "LABEL_RECORDS = 0\n"+
        "FILE_STATE = CLEAN\n"+
        "^HISTORY = 0\n"+
        "OBJECT = HISTORY\n"+
        "END_OBJECT = HISTORY\n"+
        "^QUBE = 0\n"+
        "OBJECT = QUBE\n"+
        "AXES = 3\n"+
        "AXIS_NAME = (SAMPLE,LINE,BAND)\n"+
        "/* Core description. */\n"+
        "CORE_ITEMS = (64,64,20)\n"+
        "CORE_ITEM_BYTES = 4\n"+
        "CORE_ITEM_TYPE = SUN_REAL\n"+
        "CORE_BASE = 0.0\n"+
        "CORE_MULTIPLIER = 1.0\n"+
        "BAND_BIN_CENTER = (1.0,2.0,3.0)\n"+
        "/* Suffix description. */\n"+
        "SUFFIX_ITEMS = (0,0,0)\n"+
        "SUFFIX_BYTES = 4\n"+
        "END_OBJECT = QUBE\n"+
        "END\n";
        StringReader sr = new StringReader(protoLabel);
        try
        {
            source = new Parameter(new Parser(sr));
        }catch(PVL_Exception e){e.printStackTrace();}
        // The three sizes are added to one array Value, so the keyword reads back as (x,y,z).
        Parameter ci = source.Find("CORE_ITEMS");
        Value val = new Value();
        try
        {val.Add(new Value(x));val.Add(new Value(y));val.Add(new Value(z));}catch(PVL_Exception e){e.printStackTrace();}
        ci.Value(val);

        return 0;
    }

    public int initialize(String filename)
    {
        try
        {
            // A parse failure prints the message and returns -1, leaving source as it was.
            source = new Parameter(filename,new Parser(new File(filename)));
        }catch(PVL_Exception exception){System.out.println(exception.getMessage()+"\n");return -1;}
        return 0;
    }

    /**
     * Returns 0 on success and -1 after printing a PVL or I/O error.
     */
    public int write(FileOutputStream fos)
    {
        try
        {
            source.Write(fos);
        }catch(PVL_Exception e){e.printStackTrace();return -1;}
        catch(IOException e){e.printStackTrace();return -1;}

        return 0;
    }

    public Object getKeywordValue(String keyword)
    {
        Value v;
        Parameter param = source.Find(keyword);
        if(param==null){System.out.println("keyword not found!\n");return null;}
        // Only assignments carry a value; any other classification prints a message and gives
        // null.
        if(param.Classification()==Parameter.ASSIGNMENT)
        {
            try
            {
                v = param.Value();
                if(v.Is_Array())
                {
                    Vector<Long> lrv = new Vector<Long>();
                    Vector<Double> drv = new Vector<Double>();
                    Vector<String> srv = new Vector<String>();
                    Vector<Object> orv = new Vector<Object>();
                    Value j;
                    {
                    // The first element decides the result type. Integers are also copied into the
                    // double list so mixed arrays keep every position. (1,2.5,3) gives longs [1,3]
                    // and doubles [1.0,2.5,3.0]; the sizes differ, so the doubles are returned. A
                    // string-first array returns only its string elements.
                    Value test = v.Get(0);
                    Iterator i = v.iterator();
                    while(i.hasNext())
                    {
                        j = (Value)i.next();
                        if(j.Is_Integer())
                        {
                            lrv.addElement(j.Long_Data());
                            drv.addElement(j.Double_Data()); // in case reals follow
                        }
                        else if(j.Is_Real())
                        {
                            drv.addElement(j.Double_Data());
                        }
                        else if(j.Is_String())
                        {
                            srv.addElement(j.String_Data());
                        }
                        else
                        {
                            orv.addElement(j);
                        }
                    }
                    if(test.Is_Integer() && lrv.size()==drv.size()) return lrv;
                    else if(test.Is_Integer() || test.Is_Real()) return drv;
                    else if(test.Is_String()) return srv;
                    else return orv;
                    }
                }
                else
                {
                    // Scalars are returned as Value.Data() gives them; the cube reader casts them
                    // to Long or String.
                    return v.Data();
                }
            }catch(PVL_Exception exception){System.out.println(exception.getMessage()+"\n");return null;}
        }
        else
        {
            System.out.println("parameter not an assignment!\n");return null;
        }
    }

    public void setKeywordValue(String kw, Object val)
    {
        Value value;
        Parameter param = source.Find(kw);
        if(param==null){System.out.println("keyword not found!\n");return;}
        // The object is wrapped in a new Value, e.g. a long record number from write; a missing
        // keyword prints a message and leaves the label unchanged.
        try{value = new Value(val);param.Value(value);}catch(PVL_Exception e){e.printStackTrace();}
    }
}
