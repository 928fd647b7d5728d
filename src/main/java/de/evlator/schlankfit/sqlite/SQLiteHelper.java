/*
 * Prepares a database shipped as an app asset and opens it through a native library loaded when
 * the class initializes. openDB copies the asset into a databases folder under the app's files
 * directory unless a file of that name already exists. It then passes folder and name to native
 * code and counts the returned text as success only if it matches DB_OPEN_OK. getData and closeDB
 * forward to native code. One instance is kept; the no-argument GetInstance returns null until the
 * Context version has run once.
 */
package de.evlator.schlankfit.sqlite;

import android.content.Context;
import android.content.res.AssetManager;

import de.evlator.schlankfit.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SQLiteHelper
{
  public static final String DB_OPEN_OK = "Open DataBase OK";
  private static final String DB_PREFERENCES = "database";
  private static final String DB_NAME = "schlankundfit";

  private static SQLiteHelper m_pInstance;
  private Context aContext;

  private SQLiteHelper(Context context)
  {
    this.aContext = context;
  }

  public synchronized static SQLiteHelper GetInstance(Context c)
  {
    // Only the first Context is stored; later calls return the same instance and ignore their
    // argument.
    if (m_pInstance == null)
    {
      m_pInstance = new SQLiteHelper(c);
    }
    return m_pInstance;
  }

  public static SQLiteHelper GetInstance()
  {
    return m_pInstance;
  }

  public boolean openDB()
  {
    Log.d(this, "try to open DB");
    return setupDB();
  }

  public void closeDB()
  {
    Log.d(this, "closeDB");
    nativeCloseDB();
  }

  public String getData(String key)
  {
    return nativeGetData(key);
  }

  private native String nativeStartDB(String p1, String p2);

  private native void nativeCloseDB();

  private native String nativeGetData(String key);

  static
  {
    // Runs when the class initializes, so the native methods are linked before any instance
    // exists; a missing library makes class initialization fail.
    System.loadLibrary("sqlitedb");
  }
  
  private boolean setupDB() 
  {
    boolean result = false;
    // The database ends up as <files dir>/databases/schlankundfit.
    File iDatabasePath = new File(aContext.getFilesDir().getPath() + "/" + "databases");
    
    InputStream iDatabaseStream = null;
    
    AssetManager iAssetManager = aContext.getAssets();  
    try {  
      iDatabaseStream = iAssetManager.open(DB_NAME);  
    } catch (IOException e) {  
      e.printStackTrace();  
      Log.e(this,"error during creating db from asset");
      // Returns false without calling native code when the asset cannot be opened.
      return result;
    }  
    
    File iRes = createDB(iDatabaseStream,DB_NAME,iDatabasePath);
    if (iRes != null)
    {
      Log.d(this,"creating db from asset complete");
      Log.d(this,"start db");
      String i_ret = nativeStartDB(iDatabasePath.getAbsolutePath(),DB_NAME);  
      // matches treats the constant as a regular expression over the whole returned text; it holds
      // no special characters, so this is an exact comparison.
      if (i_ret.matches(DB_OPEN_OK))
      {
        Log.d(this,"starting db complete");
        result = true;
      }
      else
      {
        Log.e(this,"starting db complete failed");      
      }      
    }
    else
    {
      Log.e(this,"error during creating db from asset");
    }

    return result;
  }

  private File createDB(InputStream asset, String sFilename, File mDatabasePath)
  {
    File iRet = null;
    
    try
    {        
      String mPath = mDatabasePath.getAbsolutePath() + "/" + sFilename;
      
      File f = new File(mPath);

      // Copy the asset only if the file does not exist yet
      if(!f.exists())  
      {
        final String parent = f.getParent();

        if (parent != null)
        {
          final File parentFile = new File(parent);

          if (!parentFile.isDirectory())
          {
            // The result of mkdirs is not checked; a failure shows up when the output stream
            // cannot be created.
            parentFile.mkdirs();
          }
        }
        
        // The copy goes to a side file that becomes the database only once complete, so a
        // failed copy is made again on the next start.
        File tmp = new File(mPath + ".tmp");
        FileOutputStream f_out = new FileOutputStream(tmp);               
        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        // read returns -1 at the end of the stream, which ends the loop.
        while ((len = asset.read(buf)) > 0) {
          f_out.write(buf, 0, len);
        }
        f_out.close();
        asset.close();
        // A failed rename throws, so the catch below makes the method return null.
        if (!tmp.renameTo(f)) throw new IOException("cannot move " + tmp + " to " + f);

        iRet = f;
      }
      else
      {        
        // An existing file is reused without comparing it to the asset, so a changed asset does
        // not replace it.
        asset.close();
        iRet = f;
      }
    }
    catch(IOException e)
    {      
      // Any IOException leaves the result null, which setupDB reports as a failure.
      e.printStackTrace();
    }

    return iRet;
  }
}
