/*
 * A File subclass with convenience checks used around downloaded data. It gives the size as an
 * int, an MD5 string that is "" on failure, a check that the path is an existing regular file,
 * creation of the path as a directory, and parsing of the whole file as a JSON array.
 */
package maxwin.com.busapp.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URI;

import org.json.JSONArray;
import org.json.JSONException;

public class YumeFile extends File {

    private static final long serialVersionUID = 7507847856944951331L;


    public YumeFile(File dir, String filename) {
        super(dir, filename);
    }

    public YumeFile(String filename) {
        super(filename);
    }

    public YumeFile(String path, String filename) {
        super(path, filename);
    }

    public YumeFile(URI uri) {
        super(uri);
    }

    public int size()
    {
        // length() is a long, so files over Integer.MAX_VALUE bytes wrap when cast.
        return (int)length();
    }

    /**
     * Checksum signals failure with NullPointerException, and this method turns that into "".
     */
    public String checksum()
    {
        try {
            return Checksum.checksum(this);
        } catch (NullPointerException e) {
            return "";
        }
    }

    public boolean checkFileExist()
    {
        // Returns false for directories as well as for missing paths.
        return this.exists() && this.isFile();
    }

    public boolean checkFileSize(int aSize)
    {
        return size() == aSize;
    }

    public void ensureDirectory() {
        // Creates this path itself as a directory, along with any missing parents.
        if (!exists())
            this.mkdirs();
    }

    /**
     * Reads the file's characters in 1024-char chunks and parses the complete text, which must be
     * a JSON array.
     */
    public JSONArray parseJsonArray() throws JSONException, IOException {
        StringBuffer sb = new StringBuffer();
        BufferedReader br = new BufferedReader(new FileReader(this));
        char[] chars = new char[1024];
        int len;
        while ((len = br.read(chars)) != -1) {
            sb.append(String.valueOf(chars, 0, len));
        }
        br.close();
        return new JSONArray(sb.toString());
    }
}
