/*
 * One marquee entry that Gson parses in Updater; only message is used when the entries are joined.
 */
package maxwin.com.busapp.Network.update;

public class Marquee {
    public int id;
    public String message;
}
