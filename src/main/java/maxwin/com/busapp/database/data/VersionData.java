/*
 * Holder for an md5 string and a version string, both starting empty.
 */
package maxwin.com.busapp.database.data;

public class VersionData {
    public String md5;
    public String version;

    public VersionData(){
        md5 = "";
        version = "";

    }


}
